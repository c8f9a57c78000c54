/*
 * Sends each network action as a form-encoded OkHttp POST and returns the whole response body as
 * an in-memory stream. execute builds the URL from the action's host URL and action path,
 * sendRequest adds partial-update headers from the shared session, and addHeaders adds the fixed,
 * session-based, cookie and caller headers. The call runs synchronously on the calling thread. The
 * game context's cookie store sends its cookies with every request and takes new ones from every
 * successful response. Failures reach callers of execute as a NetworkException.
 */
package com.dorrefen.bk.net;

import android.os.Build;

import app.net.parse.HttpConnection;
import app.net.parse.PartialUpdateState;
import app.support.Separator;
import app.support.GameSession;
import app.support.StringIds;

import com.dorrefen.bk.engine.net.ClientCommand;
import com.dorrefen.bk.engine.net.CookieStore;
import com.dorrefen.bk.engine.net.NetworkClientCommand;
import com.dorrefen.bk.engine.net.NetworkException;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;

import game.text.TextFormats;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;


/**
 * {@link HttpConnection} implementation that posts network actions with OkHttp
 * and keeps the session cookies.
 */
public class HttpNetworkClient implements HttpConnection {

  private final String[] userAgentParts;
  private final CookieStore cookieStore;
  private final GameSession gameContext;

  private final OkHttpClient httpClient;

  HttpNetworkClient(UserAgentSource userAgentSource, GameSession gameContext) {
    this.userAgentParts = userAgentSource.getUserAgentParts();
    this.cookieStore = gameContext.cookieStorage;
    // Connecting may take up to 15 seconds and reading up to 40 seconds; past either limit OkHttp
    // raises an IOException.
    httpClient = new OkHttpClient.Builder()
      .readTimeout(40000, TimeUnit.MILLISECONDS)
      .connectTimeout(15000, TimeUnit.MILLISECONDS)
      .build();
    this.gameContext = gameContext;
  }

  private InputStream sendRequest(URL url, String path, Map paramMap, Map headerMap) throws
    IOException {
    String baseUrl = UrlUtils.buildBaseUrl(url);

    Response response;

    // Parameters are URL-encoded into the body in the map's iteration order, so for example a=1
    // and b="x y" become "a=1&b=x+y".
    final RequestBody postBody = RequestBody.create(UrlUtils.encodeParameters(paramMap), HttpConnection.CONTENT_TYPE);
    final URL specificRequestUrl = new URL(baseUrl + path);
    Request.Builder requestBuilder = new Request.Builder()
      .post(postBody)
      .url(specificRequestUrl);
    final PartialUpdateState session = this.gameContext.session;

    // Partial-update headers are sent only when the feature is on, the session holds a since value
    // and no full update is pending. Otherwise the session is marked as wanting a full update, and
    // later requests also skip these headers until that flag is cleared.
    if (GameSession2.getInstance().getDefaultValues().featurePartialUpdate && session.getPartialUpdateSince() != null && !session.isFullUpdateRequested()) {
      // A caller's map is written into directly; a new one is made only when none was passed.
      if (headerMap == null) {
        headerMap = new HashMap<>(2);
      }
      if (session.getPartialTransitUpdateSince() != null) {
        headerMap.put("XYClient-PartialTransitUpdateSince", session.getPartialTransitUpdateSince());
      }
      headerMap.put("XYClient-PartialUpdateSince", session.getPartialUpdateSince());
    } else {
      session.setFullUpdateRequested(true);
    }
    addHeaders(headerMap, requestBuilder);

    final Request request = requestBuilder.build();
    response = httpClient.newCall(request).execute();
    int responseCode = response.code();
    if (!response.isSuccessful()) {
      response.close();
    }

    // A 503 gives the plain maintenance message; any other failed code gets the same text plus a
    // separator and the code, so a 500 ends in "code 500".
    if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
      throw new NetworkClientCommand(ClientCommand.Builder.builder()
        .setMessage("We are currently under maintenance. Please try again later!")
        .setActions(1).setCancelable(false).build());
    } else if (!response.isSuccessful()) {
      throw new NetworkClientCommand(ClientCommand.Builder.builder().setMessage("We are currently under maintenance. Please try again later!" + Separator.SEPARATOR + "code " + responseCode).setActions(1).setCancelable(false).build());
    } else {
      // Cookies are stored only from successful responses, before the body stream is handed back.
      // The body is read whole first: dd-plist's reader stops at the first short read of a network stream.
      cookieStore.storeCookies(response.headers("Set-Cookie"));
      // bytes() also closes the body, so the returned stream holds no connection.
      return new java.io.ByteArrayInputStream(response.body().bytes());
    }
  }

  /**
   * Adds the HTTP headers to the request.
   */
  private void addHeaders(Map headerMap, Request.Builder urlRequest) {
    //accept headers
    urlRequest.addHeader("Accept", "application/x-bplist");
    // Only the language part of the default locale is sent, lower-cased under English rules so
    // device casing rules cannot change it, e.g. "de" for German-Austria.
    urlRequest.addHeader("Accept-Language", Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH));

    //user agent
    if (userAgentParts != null && userAgentParts.length >= 3) {
      // Needs at least three parts: "Game", "Android" and "2.1" on release 13 give
      // "GameAndroid/2.1 (Android 13)". With fewer parts no User-Agent is added here.
      urlRequest.addHeader("User-Agent", String.format("%s%s/%s (Android %s)", userAgentParts[0], userAgentParts[1], userAgentParts[2], Build.VERSION.RELEASE));
    }

    //client capabilities
    urlRequest.addHeader("XYClient-Capabilities", TextFormats.joinNonEmpty(ClientCapabilities.CAPABILITIES));

    //platform header
    urlRequest.addHeader("XYClient-Platform", TextFormats.formatStringPair(ResourceManager.getInstance().getString(StringIds.platform_name), ResourceManager.getInstance().getString(StringIds.platform_variant)));

    // last region cycle id
    if (this.gameContext.session.isConnected() && this.gameContext.session.hasLastRegionCycleId()) {
      urlRequest.addHeader("XYClient-LastRegionCycleID", String.valueOf(this.gameContext.session.getLastRegionCycleId()));
    }

    //player settings version, skipped while unknown (-1)
    if (this.gameContext.session.isConnected() && this.gameContext.session.getPlayer().getSettingsVersion() != -1) {
      urlRequest.addHeader("XY-PlayerSettings-Version", String.valueOf(this.gameContext.session.getPlayer().getSettingsVersion()));
    }

    //cookies
    for (String rawCookie : (List<String>) cookieStore.getCookies()) {
      // Each stored cookie string goes out as its own Cookie header rather than being joined.
      urlRequest.addHeader("Cookie", rawCookie);
    }

    //custom headers
    if (headerMap != null) {
      for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) headerMap.entrySet()) {
        // Caller headers come last and addHeader never replaces, so a name already set above is
        // sent twice.
        urlRequest.addHeader(entry.getKey(), entry.getValue());
      }
    }
  }

  @Override
  public CookieStore getCookieStore() {
    return cookieStore;
  }

  @Override
  public InputStream execute(NetworkAction action, Map headerMap) throws NetworkException {
    try {
      String hostUrl = action.getHostUrl();
      // Action paths sit under "/wa/", so action URL "player/info" is posted to the base URL plus
      // "/wa/player/info".
      String actionUrl = "/wa/" + action.getActionUrl();
      Map paramMap = action.getParameterMap();
      URL url = new URL(hostUrl);
      return sendRequest(url, actionUrl, paramMap, headerMap);
    } catch (Exception e) {
      throw new NetworkException(e, NetworkException.Type.NETWORK);
    }

  }

  interface UserAgentSource {
    String[] getUserAgentParts();
  }

  public abstract static class ClientCapabilities {
    static final String[] CAPABILITIES = {"base", "metropolis", "city", "fortress", "partialUpdate", "simplePlayerReport", "payment", "requestInformation", "starterpack", "tutorialv2", "regions", "subscriptions", "discussionSub"};

    public static String[] getCapabilities() {
      // Returns a copy, so callers cannot change the array the capabilities header is built from.
      return CAPABILITIES.clone();
    }
  }

}
