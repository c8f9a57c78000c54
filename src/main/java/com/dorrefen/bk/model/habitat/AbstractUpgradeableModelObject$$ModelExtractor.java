/*
 * Reads back the keys that AbstractUpgradeableModelObject.toPlist() writes, so an object that is
 * written and read again keeps its list order, build cost, build time, gold speed-up cost and
 * storage volume.
 */
package com.dorrefen.bk.model.habitat;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

/**
 * Fills the order and build costs after the base fields; a missing key keeps the field's current
 * value.
 */
public class AbstractUpgradeableModelObject$$ModelExtractor<T extends AbstractUpgradeableModelObject> extends AbstractModelObject$$ModelExtractor<T> {

    @Override
    public void extract(T modelObject, NSObject nsObject, INSExtractor extractor, ExtractionContext extractionContext) {
        // The base keys are read first, and even when nsObject is not a dictionary; the base
        // extractor then changes nothing either.
        super.extract(modelObject, nsObject, extractor, extractionContext);
        if (nsObject instanceof NSDictionary) {
            NSDictionary nsDict = (NSDictionary) nsObject;
            modelObject.order = extractor.getInt(nsDict, "order", modelObject.order);
            // toPlist() writes this dictionary with each int key as a decimal string, so resource
            // 2 costing 150 arrives as "2" -> 150.
            modelObject.buildResourceDictionary = extractor.getSparseIntArray(nsDict, "buildResourceDictionary", modelObject.buildResourceDictionary);
            modelObject.buildDuration = extractor.getInt(nsDict, "buildDuration", modelObject.buildDuration);
            modelObject.buildSpeedupCost = extractor.getInt(nsDict, "buildSpeedupCost", modelObject.buildSpeedupCost);
            modelObject.volumeResource = extractor.getInt(nsDict, "volumeResource", modelObject.volumeResource);
            modelObject.volumeAmount = extractor.getInt(nsDict, "volumeAmount", modelObject.volumeAmount);
        }
    }
}
