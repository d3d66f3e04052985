/*
 * A Serializable category model built like Category, holding an id, a name and a thumbnail URL,
 * plus a list of games that only the four-argument constructor can set. getCategory parses the
 * same three JSON keys, "ID", "Name" and "Icon", and leaves the game list null.
 */
package com.valledor.gamesbox.objects;

import com.valledor.gamesbox.utils.Logcat;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class GamesCategoryNew implements Serializable {



    private static final String tag = "GamesCategoryNew";
    public static String _Id = "id";
    public static String _Name = "name";
    public static String _Thumbnail = "thumbnail";

    private String id;
    private String name;
    private String thumbnail;
    /**
     * There is no setter, so getGames_content returns null for any object made by the no-argument
     * constructor or by getCategory.
     */
    private ArrayList<Game> Games_content;

    public GamesCategoryNew() {

    }

    public GamesCategoryNew(String id, String name, String thumbnail,ArrayList<Game> Games_content) {
        this.id = id;
        this.name = name;
        this.thumbnail = thumbnail;
        this.Games_content = Games_content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public ArrayList<Game> getGames_content() {
        return Games_content;
    }


    /**
     * Missing or JSON-null keys leave their fields null. A failure while reading is logged and the
     * partly filled object is still returned; the object is created before any key is read, so the
     * result is never null.
     */
    public static GamesCategoryNew getCategory(JSONObject obj) {
        GamesCategoryNew category = null;

        try {
            category = new GamesCategoryNew();
            if (obj.has("ID") && !obj.isNull("ID")) {
                category.setId(obj.getString("ID"));
            }

            if (obj.has("Name") && !obj.isNull("Name")) {
                category.setName(obj.getString("Name"));
            }

            if (obj.has("Icon") && !obj.isNull("Icon")) {
                category.setThumbnail(obj.getString("Icon"));
            }

        } catch (Exception e) {
            Logcat.e(tag, "GetCategory Error : " + e.toString());
        }
        return category;
    }

}
