/*
 * An abstract type with no members that bounds the extractor's type parameter.
 */
package com.dorrefen.bk.pay;

public abstract class MinimumSupportedVersionInfo {
}
