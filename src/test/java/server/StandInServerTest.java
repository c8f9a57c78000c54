package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in game server answers worlds and LoginAction/token with binary plists and sets the session cookie. */
public class StandInServerTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(0); // a free loopback port
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void worldListPointsAtTheWorldAndTokenSetsTheSessionCookie() throws Exception {
        HttpURLConnection worlds = post(server.loginUrl() + "/wa/worlds", "lang=de&login=u1&password=p1", null);
        NSDictionary worldsAnswer = (NSDictionary) BinaryPropertyListParser.parse(body(worlds));
        NSDictionary world = (NSDictionary) ((NSArray) worldsAnswer.get("allAvailableWorlds")).objectAtIndex(0);
        String worldUrl = world.get("url").toJavaObject().toString();
        assertEquals(server.worldUrl(), worldUrl);
        assertEquals("de", world.get("language").toJavaObject());

        HttpURLConnection token = post(worldUrl + "/wa/LoginAction/token", "worldId=1&login=u1&password=p1", null);
        NSDictionary tokenAnswer = (NSDictionary) BinaryPropertyListParser.parse(body(token));
        assertNull(tokenAnswer.get("clientCommand"));
        String session = null;
        for (Map.Entry<String, List<String>> header : token.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) { // the JDK server sends "Set-cookie"
                for (String cookie : header.getValue()) {
                    if (cookie.startsWith(StandInServer.SESSION_COOKIE + "=")) {
                        session = cookie.split(";")[0];
                    }
                }
            }
        }
        assertNotNull(session);

        // With the cookie, the session loads the one player's habitat; a mission changes the state.
        NSDictionary login = (NSDictionary) BinaryPropertyListParser.parse(body(post(worldUrl + "/wa/LoginAction/login", "", session)));
        assertEquals(StandInWorld.PLAYER_ID, ((Number) login.get("selectedPlayer").toJavaObject()).intValue());
        NSDictionary mission = (NSDictionary) BinaryPropertyListParser.parse(body(post(worldUrl
                + "/wa/HabitatAction/executeMission", "primaryKey=21&habitatID=" + StandInWorld.HABITAT_ID, session)));
        assertEquals(1, ((NSArray) ((NSDictionary) mission.get("Data")).get("HabitatMission")).count());

        // Unknown requests and requests without the cookie get a clientCommand.
        NSDictionary unknown = (NSDictionary) BinaryPropertyListParser.parse(body(post(worldUrl + "/wa/NoSuchAction/x", "", session)));
        assertTrue(((NSDictionary) unknown.get("clientCommand")).containsKey("message"));
        NSDictionary noCookie = (NSDictionary) BinaryPropertyListParser.parse(body(post(worldUrl + "/wa/SessionAction/update", "", null)));
        assertNotNull(noCookie.get("clientCommand"));
    }

    private static HttpURLConnection post(String url, String form, String cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Accept", "application/x-bplist");
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        return connection;
    }

    private static byte[] body(HttpURLConnection connection) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
