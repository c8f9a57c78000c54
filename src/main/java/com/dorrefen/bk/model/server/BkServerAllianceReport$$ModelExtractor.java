/*
 * Reads an alliance report from a property-list dictionary. It first reads the scalar fields and
 * the date directly, then passes the nested variables dictionary to that class's own extractor.
 * Input that is not a dictionary leaves the report unchanged.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerAllianceReport$$ModelExtractor<T extends BkServerAllianceReport> implements IModelExtractor<T> {

  @Override
  public void extract(T object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
      if (!(nsObject instanceof NSDictionary)) {
          return;
      }
      final NSDictionary dict = (NSDictionary) nsObject;
      object.receivingPlayer = extractor.getInt(dict, "receivingPlayer", object.receivingPlayer);
      // Of the report's own fields, only the date read uses the context.
      object.date = extractor.getDeviceDate(dict, "date", object.date, context);
      object.alliance = extractor.getInt(dict, "alliance", object.alliance);
      object.id = extractor.getInt(dict, "id", object.id);
      object.type = extractor.getInt(dict, "type", object.type);
      object.sendingPlayer = extractor.getInt(dict, "sendingPlayer", object.sendingPlayer);
      NSObject variablesObj = dict.get("variables");
      // A new Variables object replaces the field only when the key is present. Otherwise the
      // field keeps its previous value, which is null on a new report. The same INSExtractor and
      // context are passed down to the nested extractor.
      if (variablesObj != null) {
        object.variables = new BkServerAllianceReport.Variables();
        new BkServerAllianceReport$Variables$$ModelExtractor<BkServerAllianceReport.Variables>().extract(object.variables, variablesObj, extractor, context);
      }
  }

}
