/*
 * Single-method contract for loading worlds; implementations must also be Serializable.
 */
package com.dorrefen.bk.ext;

import java.io.Serializable;

public interface ILoginWorldsLoader extends Serializable {

    public void loadWorlds();
}
