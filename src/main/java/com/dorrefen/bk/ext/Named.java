/*
 * Contract for objects that expose a name through getName.
 */
package com.dorrefen.bk.ext;

public interface Named {
    
    String getName();
}
