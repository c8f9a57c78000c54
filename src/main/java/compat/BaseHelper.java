/*
 * Empty base class with only a public no-argument constructor.
 */
package compat;

class BaseHelper {
    public BaseHelper() {}
}
