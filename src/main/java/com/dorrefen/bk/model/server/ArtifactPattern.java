/*
 * Models an artifact pattern holding a percentage that is extracted and written back as unscaled
 * digits plus scale. loadResources gives it an empty id array and the default artifact name.
 * isValid then depends on the parent check and on ids having been set.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.habitat.AbstractModelObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import galvodex.Extract;

import app.support.StringIds;

public class ArtifactPattern extends AbstractModelObject {

    private final Map patternsByIdentifier = new HashMap(0);
    @Extract
    public BigDecimal percentage = BigDecimal.ZERO;
    private int[] ids;

    @Override
    public NSObject toPlist() {
        NSDictionary dict = (NSDictionary) super.toPlist();

        dict.put("percentageInt", NSObject.wrap(this.percentage.unscaledValue().toString()));
        dict.put("percentageScale", NSObject.wrap(this.percentage.scale()));
        return dict;
    }

    @Override
    protected void loadResources() {
        patternsByIdentifier.get(identifier);
        // An empty array rather than null, so the ids check in isValid passes once resources are
        // loaded.
        ids = new int[0];
        nameResId = StringIds.defaultArtifactName;
    }

    @Override
    public boolean isValid() {
        // ids is null until loadResources runs, so this is false before then.
        return super.isValid() && ids != null;
    }
}
