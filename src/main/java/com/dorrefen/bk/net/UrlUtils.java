package com.dorrefen.bk.net;

import com.dorrefen.regionmap.CloseableUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public abstract class UrlUtils {

  /**
   * Builds a base url from an existing url.
   *
   * @param url The url to create the base url from.
   * @return Returns the created base url.
   */
  static String buildBaseUrl(URL url) {
    final String urlPort = url.getPort() == -1 ? "" : ":" + url.getPort();
    // Query and fragment are dropped; only protocol, host, port and path are kept.
    return url.getProtocol() + "://" + url.getHost() + urlPort + url.getPath();
  }

  /**
   * Encodes a url key-value-pair map to a String.
   *
   * @param parameters The pairs to encode.
   * @return Returns the encoded String.
   */
  static String encodeParameters(final Map parameters) {
    try {
      StringBuilder buffer = new StringBuilder();
      boolean first = true;
      // Entries are joined as key=value with '&', e.g. {a=1, b=x y} gives "a=1&b=x+y"; order
      // follows the map's iteration order.
      for (Map.Entry<String, String> entry : ((Set<Map.Entry<String, String>>) parameters.entrySet())) {
        if (first) {
          first = false;
        } else {
          buffer.append('&');
        }
        buffer.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
        buffer.append('=');
        buffer.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
      }
      return buffer.toString();
    } catch (final UnsupportedEncodingException usex) {
      // UTF-8 is always supported in Java, so this is not expected to happen.
      throw rethrowUnchecked(usex);
    }
  }

  /**
   * Reads a stream and returns its content as a string.
   */
  public static String readStreamAsString(final InputStream stream) throws IOException {
    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      byte[] data = new byte[1024];
      while (true) {
        // The stream is read until end of stream; the caller still owns and closes it.
        int read = stream.read(data, 0, data.length);
        if (read == -1) {
          break;
        } else {
          bos.write(data, 0, read);
        }
      }
    } finally {
      CloseableUtils.closeQuietly(bos);
    }
    // Bytes are decoded as UTF-8 only after the whole stream has been read, so multi-byte
    // characters split across buffers decode correctly.
    return bos.toString("UTF-8");
  }

  /**
   * Encode parameters and append it onto the url in the <tt>?key=value&k2=v2</tt> format
   */
  public static String appendQuery(String url, Map params) {
    return url + '?' + encodeParameters(params);
  }

  /**
   * Rethrows a checked exception unchanged without declaring it.
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // Unchecked cast lets a checked exception escape without being declared; the return type only
    // lets callers write "throw".
    throw (T) thrown;
  }
}
