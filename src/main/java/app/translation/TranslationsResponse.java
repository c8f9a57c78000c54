/*
 * Reads translations from a plist response. fromPlist takes the data entry under the TrackingEvent
 * key, decodes its bytes as UTF-16 and parses the text into a key-value map. When that entry is
 * absent it returns null. If decoding fails, translations stays null and the error is logged.
 */
package app.translation;

import app.log.Logger;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse;

import game.text.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public final class TranslationsResponse extends RequestResponse {
  public Map translations;

  private TranslationsResponse(byte[] tracking) {
    try {
      final String json = new String(tracking, "UTF-16");
      this.translations = StringUtils.parseKeyValueMap(json);
    } catch (UnsupportedEncodingException e) {
      Logger.tag("BkServerTranslationsResponse").log(e.getMessage());
    }
  }

  public static TranslationsResponse fromPlist(NSObject rootObject) {
    NSDictionary root = (NSDictionary) rootObject;
    NSData master = (NSData) root.get("TrackingEvent");
    return master != null ? new TranslationsResponse(master.bytes()) : null;
  }
}
