/*
 * Plain model of a category with an id, a name and a thumbnail URL, plus a factory that fills one
 * from a JSON object. The adapters read its name and thumbnail for display.
 */
package com.valledor.gamesbox.objects;

import com.valledor.gamesbox.utils.Logcat;

import org.json.JSONObject;

public class Category {

    private static final String tag = "Category";

    /**
     * These lowercase names are not the keys that getCategory reads, which are "ID", "Name" and
     * "Icon".
     */
    public static String _Id = "id";
    public static String _Name = "name";
    public static String _Thumbnail = "thumbnail";

    private String id;
    private String name;
    private String thumbnail;

    public Category() {

    }

    public Category(String id, String name, String thumbnail) {
        this.id = id;
        this.name = name;
        this.thumbnail = thumbnail;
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

    /**
     * Each key that is missing or holds JSON null leaves its field null. A null obj makes the
     * first has call throw, and that is caught and logged, so the result is an empty Category
     * rather than null.
     */
    public static Category getCategory(JSONObject obj) {
        Category category = null;

        try {
            category = new Category();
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
