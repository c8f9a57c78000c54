/*
 * Contract for objects that expose a title through getTitle.
 */
package com.dorrefen.bk.ext;

public interface Titled {
    
    String getTitle();
}
