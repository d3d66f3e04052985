/*
 * Checks parsing of content JSON, the deep-link flag helpers, MD5 hashing, language choice and the
 * parser's error handling. Most checks call the helpers directly. One test runs a local HTTPS
 * server that answers getContent with a fixed body. Another reads the server log to find the error
 * report sent after a non-200 answer.
 */
package com.valledor.gamesbox;

import android.content.Intent;

import com.mob.sdk.utilities.MA_JSONParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.valledor.gamesbox.objects.Category;
import com.valledor.gamesbox.objects.Game;
import com.valledor.gamesbox.objects.PreferenceData;
import com.valledor.gamesbox.utils.GamesFromAPI;
import com.valledor.gamesbox.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: content parsing, the deep-link flags, hashing, language, errors. */
public class RulesTest extends AppTestSupport {

    @Test
    public void contentWithNullOrAbsentFieldsParsesWithoutThrowing() throws Exception {
        // A numeric ID becomes the string "5". A JSON null Name and an absent Thumbnail both come
        // back as null.
        Category category = Category.getCategory(new JSONObject("{\"ID\":5,\"Name\":null}"));
        assertEquals("5", category.getId());
        assertNull(category.getName());
        assertNull(category.getThumbnail());

        // The second element is an empty object, yet it still becomes a Game, with category name
        // and id taken from the arguments. The string "12" in PlayCount is parsed to the int 12.
        ArrayList<Game> games = Game.getGames(new JSONArray("[{\"ID\":\"8\",\"Title\":null,\"PlayCount\":\"12\"},{}]"), "Arcade", "12");
        assertEquals(2, games.size());
        assertEquals("8", games.get(0).getId());
        assertNull(games.get(0).getTitle());
        assertEquals(12, games.get(0).getPlayCount());
        assertEquals("Arcade", games.get(1).getCategory());
        assertEquals("12", games.get(1).getCategoryId());
        assertNull(games.get(1).getIsFavorite());
    }

    @Test
    public void aCategoryWithoutAContentArrayGetsNoGames() throws Exception {
        // a server of the test's own, with the stand-in's certificate, answers getContent
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        // Loads the keystore named by the trustStore property as PKCS12 key material, so the
        // server presents a certificate held in the same store the client trusts.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which is read back below through
        // getAddress().getPort().
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Two categories: Arcade with a Content array holding one game, and Racing with no Content
        // key at all.
        byte[] content = ("{\"Content\":[{\"HTML5\":[{\"ID\":\"12\",\"Name\":\"Arcade\",\"Content\":[{\"ID\":\"7\",\"Title\":\"Brick Breaker\"}]},"
                + "{\"ID\":\"9\",\"Name\":\"Racing\"}]}]}").getBytes(StandardCharsets.UTF_8);
        // Every path gets the same body. The headers declare its exact length before the bytes are
        // written.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, content.length);
            exchange.getResponseBody().write(content);
            exchange.close();
        });
        server.start();
        try {
            SeeAllActivity screen = start(SeeAllActivity.class, new Intent(app, SeeAllActivity.class));
            // getGames is pointed at the local server's port; the screen finishing is the sign
            // that loading is done.
            GamesFromAPI.getGames("https://api.example:" + server.getAddress().getPort() + "/getContent", screen, 0);
            waitFor(screen::isFinishing);
            // Arcade gets its one game, and Racing gets an empty list instead of failing.
            assertEquals(1, MainActivityNew.lc_AllGames.get(0).getGames_content().size());
            assertTrue(MainActivityNew.lc_AllGames.get(1).getGames_content().isEmpty());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void deepLinkFlagsDefaultToAdsOnAndLogsOff() throws Exception {
        // A null object counts as ads on; "yes" gives true and "FALSE" gives false. An absent
        // showLogs gives false and a boolean true gives true.
        assertTrue(Utility.getFireAD(null));
        assertTrue(Utility.getFireAD(new JSONObject("{\"firead\":\"yes\"}")));
        assertFalse(Utility.getFireAD(new JSONObject("{\"firead\":\"FALSE\"}")));
        assertFalse(Utility.getShowLogs(new JSONObject("{}")));
        assertTrue(Utility.getShowLogs(new JSONObject("{\"showLogs\":true}")));
    }

    @Test
    public void md5HashIsLowerCaseHexWithLeadingZeros() {
        // These are the standard MD5 digests of "" and "a". The second starts with "0c", which
        // shows that each byte keeps its leading zero.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utility.getMD5Hash(""));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Utility.getMD5Hash("a"));
    }

    @Test
    public void languageIsTheStoredOneElseTheDevicesKnownOneElseEnglish() {
        // A stored "it" is applied to the resources configuration as it is.
        PreferenceData.setStringPref("language", app, "it");
        Utility.setLanguage(app);
        assertEquals("it", app.getResources().getConfiguration().locale.getLanguage());

        // Saves the device default and restores it in finally, so later tests see the original
        // locale.
        Locale device = Locale.getDefault();
        try {
            // With an empty stored value the device locale decides: "sv" is kept and stored, while
            // France's "fr" is not, so "en" is stored and applied.
            PreferenceData.setStringPref("language", app, "");
            Locale.setDefault(new Locale("sv", "SE"));
            Utility.setLanguage(app);
            assertEquals("sv", PreferenceData.getStringPref("language", app));

            PreferenceData.setStringPref("language", app, "");
            Locale.setDefault(Locale.FRANCE);
            Utility.setLanguage(app);
            assertEquals("en", PreferenceData.getStringPref("language", app));
            assertEquals("en", app.getResources().getConfiguration().locale.getLanguage());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void aNon200AnswerIsReportedToTheDumpEndpoint() throws Exception {
        // An unknown call gets a 404. The parser returns an object with Error 1 rather than null,
        // and reports the failure to the dump endpoint.
        JSONObject answer = new MA_JSONParser().getJSONFromUrl("RulesTest", app, "https://api.example/gamesbox/Apis/NoSuchCall?x=1");
        assertNotNull(answer);
        assertEquals(1, answer.getInt("Error"));
        // Takes the newest log line starting with "DUMP ", then parses the JSON after that
        // 5-character prefix. csMethodName holds the URL without its query.
        String dump = waitFor(() -> serverLog().stream().filter(line -> line.startsWith("DUMP ")).reduce((a, b) -> b).orElse(null));
        JSONObject info = new JSONObject(dump.substring(5)).getJSONObject("dumpErrorInfo");
        assertEquals("404", info.getString("responseCode"));
        assertEquals("https://api.example/gamesbox/Apis/NoSuchCall", info.getString("csMethodName"));
    }

    @Test
    public void anUnreachableHostGivesNull() {
        // An unreachable host gives null, unlike a non-200 answer, which gives an error object.
        assertNull(new MA_JSONParser().getJSONFromUrl("RulesTest", app, "https://unreachable.invalid/gamesbox/Apis/getContent"));
    }
}
