/*
 * Fills a map from a property-list dictionary: the "tileArray" list becomes an array of tiles,
 * each extracted and then finished one at a time, and the "frame" dictionary becomes a new frame.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerMap$$ModelExtractor<T extends BkServerMap> implements IModelExtractor<T> {
    @Override
    public void extract(T instance, NSObject obj, INSExtractor extractor, extraction.ExtractionContext context) {
        if(obj instanceof NSDictionary) {
            NSDictionary root = (NSDictionary) obj;

            NSObject innerData = root.get("tileArray");
            if(innerData != null) {
                // A non-array value under "tileArray" makes this cast throw.
                NSArray innerArray = (NSArray)innerData;
                NSObject[] objArray = innerArray.getArray();
                BkServerTile$$ModelExtractor<BkServerTile> mexArray = new BkServerTile$$ModelExtractor<BkServerTile>();
                instance.tileArray = new BkServerTile[innerArray.count()];
                for(int i = 0; i < objArray.length ; i++) {
                    instance.tileArray[i] = new BkServerTile();
                    mexArray.extract(instance.tileArray[i], objArray[i], extractor, context);
                    // Runs right after each tile is filled and before the next tile is read, so it
                    // sees that tile's extracted fields; the frame gets no such call.
                    instance.tileArray[i].onFinishedExtracting();
                }
            }
            innerData = root.get("frame");
            if(innerData != null) {
                instance.frame = new BkServerFrame();
                (new BkServerFrame$$ModelExtractor<BkServerFrame>()).extract(instance.frame, innerData, extractor, context);
            }

        }
    }
}
