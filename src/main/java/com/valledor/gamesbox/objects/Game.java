/*
 * Holds one game parsed from a JSON array of game objects, along with the name and id of the
 * category it belongs to. getGames walks the array and copies each known key through the getString
 * helper, which turns a missing or JSON-null key into null. Because the object is Serializable,
 * the tests can pass it as the CONTENT_OBJ intent extra.
 */
package com.valledor.gamesbox.objects;

import com.valledor.gamesbox.utils.Logcat;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One game of a category's "Content" array. Serializable, so it travels in intents and TinyDB
 * lists.
 */
public class Game implements Serializable {

    private static final String tag = "Game";

    private String id;
    private String title;
    private String description;
    private String content;
    private String thumbnailLarge;
    /**
     * Flags and rates are kept as raw JSON text; the tests compare IsPremium and IsFavorite with
     * "True" and "False" and parse AvRate as a float.
     */
    private String avrate;
    private String ownrate;
    private String isPremium;
    private String isFavorite;
    private String packageid;
    private String category;
    private String categoryId;
    private int playCount;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getThumbnailLarge() {
        return thumbnailLarge;
    }

    public String getAvrate() {
        return avrate;
    }

    public String getOwnrate() {
        return ownrate;
    }

    public String getIsPremium() {
        return isPremium;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public String getpackageid() {
        return packageid;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getPlayCount() {
        return playCount;
    }

    /**
     * Builds the games of one category. Absent or null fields stay null (PlayCount 0). A failure
     * is logged and the game, partly filled, is still added.
     */
    public static ArrayList<Game> getGames(JSONArray games, String categoryName, String categoryId) {
        ArrayList<Game> list = new ArrayList<>();
        for (int i = 0; i < games.length(); i++) {
            Game game = new Game();
            // Category fields are set before the try, so a game whose object fails to parse still
            // carries its category.
            game.category = categoryName;
            game.categoryId = categoryId;
            try {
                JSONObject obj = games.getJSONObject(i);
                game.id = getString(obj, "ID");
                game.title = getString(obj, "Title");
                game.description = getString(obj, "Description");
                game.thumbnailLarge = getString(obj, "ThumbnailLarge");
                game.content = getString(obj, "Content");
                game.avrate = getString(obj, "AvRate");
                game.ownrate = getString(obj, "OwnRate");
                game.isPremium = getString(obj, "IsPremium");
                game.isFavorite = getString(obj, "IsFavorite");
                game.packageid = getString(obj, "PackageId");
                // The checks run first so that a missing or null PlayCount leaves the default 0
                // without throwing; getInt would throw on either case.
                if (obj.has("PlayCount") && !obj.isNull("PlayCount")) {
                    game.playCount = obj.getInt("PlayCount");
                }
            } catch (Exception e) {
                // Fields read before the failing key keep their values and later ones stay null; a
                // non-numeric PlayCount, for example, throws only after every string field is set.
                Logcat.e(tag, "GetGames Error : " + e.toString());
            }
            list.add(game);
        }
        return list;
    }

    /**
     * Uses the same present-and-not-null test as PlayCount; a getString failure propagates to the
     * caller's catch.
     */
    private static String getString(JSONObject obj, String key) throws Exception {
        if (obj.has(key) && !obj.isNull(key)) {
            return obj.getString(key);
        }
        return null;
    }
}
