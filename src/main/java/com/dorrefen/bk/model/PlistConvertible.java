package com.dorrefen.bk.model;

import com.dd.plist.NSObject;

/**
 * Capable of returning a plist representation of the object it characterizes.
 */
public interface PlistConvertible {
    /**
     * Returns the plist form of this object.
     */
    NSObject toPlist();
}
