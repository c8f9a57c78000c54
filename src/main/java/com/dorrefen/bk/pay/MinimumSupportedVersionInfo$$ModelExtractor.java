/*
 * Extracts a plist model into MinimumSupportedVersionInfo subclasses. The untyped entry point
 * casts the target to T and delegates to the typed overload, which acts only when the input is an
 * NSDictionary.
 */
package com.dorrefen.bk.pay;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class MinimumSupportedVersionInfo$$ModelExtractor <T extends com.dorrefen.bk.pay.MinimumSupportedVersionInfo> implements IModelExtractor {
    @Override
    public void extract(Object rawTarget, NSObject nsObject, INSExtractor nsExtractor, ExtractionContext nsContext) {
        // T erases to MinimumSupportedVersionInfo, so a target of any other type fails here with a
        // ClassCastException.
        final T target = (T) rawTarget;
        extract(target, nsObject, nsExtractor, nsContext);
    }

    public void extract(final T target, final NSObject nsObject, final INSExtractor nsExtractor, final ExtractionContext nsContext) {
        // Any other NSObject kind leaves the target untouched.
        if (nsObject instanceof NSDictionary) {
            final NSDictionary dict = (NSDictionary) nsObject;
            throw null;
        }
    }
}
