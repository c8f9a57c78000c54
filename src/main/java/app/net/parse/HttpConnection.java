package app.net.parse;

import com.dorrefen.bk.engine.net.CookieStore;
import com.dorrefen.bk.engine.net.NetworkException;
import com.dorrefen.bk.net.NetworkAction;

import java.io.InputStream;
import java.util.Map;

import okhttp3.MediaType;

/**
 * Sends one network action to its server and hands back the body of the answer.
 */
public interface HttpConnection {

    /**
     * Request bodies are url-encoded form parameters.
     */
    MediaType CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded");

    InputStream execute(NetworkAction action, Map<String, String> headerMap) throws NetworkException;

    CookieStore getCookieStore();
}
