package com.valledor.gamesbox.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Lists of strings and of games kept in the default SharedPreferences, as JSON. A stored list is
 * a copy: later changes to the list object are not seen until it is put again.
 */
public class TinyDB {

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public void putListString(String key, ArrayList<String> list) {
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }

    public ArrayList<String> getListString(String key) {
        ArrayList<String> list = gson.fromJson(preferences.getString(key, null), new TypeToken<ArrayList<String>>() {
        }.getType());
        return list != null ? list : new ArrayList<String>();
    }

    public void putListObject(String key, ArrayList<Game> list) {
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }

    /**
     * Returns the games stored under key, empty when absent. The class argument is not used.
     */
    public ArrayList<Game> getListObject(String key, Class<?> mClass) {
        ArrayList<Game> list = gson.fromJson(preferences.getString(key, null), new TypeToken<ArrayList<Game>>() {
        }.getType());
        return list != null ? list : new ArrayList<Game>();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
