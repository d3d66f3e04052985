/*
 * Fetches a JSON game catalog from a URL on a background thread and turns each entry of the first
 * "Content" element's "HTML5" array into a GamesCategoryNew holding that category's games. Along
 * the way it collects favorite games and their ids. getGames fills the static fields that the
 * inner ContentApi task reads, then starts the task. The task shows a progress dialog before the
 * request and dismisses it in every outcome. Results leave through static fields
 * (MainActivityNew.lc_AllGames, FavoritesActivity.games) and the TinyDB list "ALLFAV"; on success
 * MainActivityNew is started and the calling activity finishes.
 */
package com.valledor.gamesbox.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mob.sdk.utilities.MA_JSONParser;
import com.valledor.gamesbox.FavoritesActivity;
import com.valledor.gamesbox.MainActivityNew;
import com.valledor.gamesbox.R;
import com.valledor.gamesbox.objects.Category;
import com.valledor.gamesbox.objects.Game;
import com.valledor.gamesbox.objects.GamesCategoryNew;
import com.valledor.gamesbox.objects.TinyDB;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamesFromAPI {
    /**
     * Used as the log tag and also passed to the JSON parser with each request.
     */
    public String tag = "GamesFromAPI";

    /**
     * Holds the caller code passed to getGames, expected to be one of the From_ constants below.
     */
    public static int mFrom = 0;
    public static final int From_MainActivity = 0;
    public static final int From_GameDetailedActivity = 1;
    public static final int From_GamesListActivity = 2;
    public static final int From_FavoritesActivity = 3;

    /**
     * mContext and activity refer to the same object; they are static so the inner tasks and a
     * fresh GamesFromAPI instance can reach them.
     */
    public static Context mContext;
    public static Activity activity;
    public static GamesFromAPI gamesFromAPI;
    /**
     * Reassigned for every category in doInBackground, so after a run it holds only the last
     * category's games.
     */
    public static ArrayList<Game> gamesArray;

    public static ArrayList<Category> categories;
    /**
     * Shared by both inner tasks; it is set in the ContentApi constructor and dismissed by either
     * task's onPostExecute.
     */
    private Dialog dialog;

    /**
     * The context must be an Activity, or the cast throws ClassCastException. Each call replaces
     * all static state, so an earlier task that is still running reads the new values.
     */
    public static void getGames(String url, Context context, int from) {
        mContext = context;
        activity = (Activity) mContext;

        mFrom = from;
        gamesFromAPI = new GamesFromAPI();
        gamesArray = new ArrayList<>();
        categories = new ArrayList<>();
        // ContentApi is an inner class and needs an enclosing instance; execute passes url to
        // doInBackground as url[0].
        gamesFromAPI.new ContentApi().execute(url);
    }


    public class ContentApi extends AsyncTask<String, Void, ArrayList<GamesCategoryNew>> {
        public ContentApi() {
            // The dialog is built here so onPreExecute can show it before the request starts.
            dialog = Utility.createDialog(mContext);
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<GamesCategoryNew> doInBackground(String... url) {
            MA_JSONParser jsonParser = new MA_JSONParser();
            try {
                TinyDB tinyDB = new TinyDB(activity);
                ArrayList<String> Allfav = new ArrayList<>();
                categories = new ArrayList<>();
                ArrayList<GamesCategoryNew> lc_AllGames = new ArrayList<>();
                ArrayList<Game> favGames = new ArrayList<>();

                JSONObject json = jsonParser.getJSONFromUrl(tag, activity, url[0]);

                if (json.has("Content")) {

                    JSONArray json_array = json.getJSONArray("Content");
                    // Only the first element of the Content array is read; any further elements
                    // are ignored.
                    JSONObject json_Results = json_array.getJSONObject(0);

                    if (json_Results.has("HTML5")) {
                        JSONArray html5Array = json_Results.getJSONArray("HTML5");
                        JSONObject jsonObject;

                        // Example: two HTML5 entries, A with three games of which id "7" is
                        // flagged favorite and B with no Content, yield two GamesCategoryNew (B
                        // with an empty list), and Allfav ends as ["7"].
                        for (int i = 0; i < html5Array.length(); i++) {
                            jsonObject = html5Array.getJSONObject(i);
                            Category category = Category.getCategory(jsonObject);
                            categories.add(category);
                            // a category without a Content array has no games
                            gamesArray = new ArrayList<>();

                            // The isNull check also skips a Content key whose value is JSON null.
                            if (jsonObject.has("Content") && !jsonObject.isNull("Content")) {

                                JSONArray games = jsonObject.getJSONArray("Content");
                                gamesArray = Game.getGames(games, category.getName(), "" + category.getId());

                                // Collect each favorite game once across all categories
                                for (int j = 0; j < gamesArray.size(); j++) {
                                    Game game = gamesArray.get(j);
                                    // The favorite flag is a string and must equal "True" exactly;
                                    // "true" does not match.
                                    if (game.getIsFavorite() != null && game.getIsFavorite().equals("True"))
                                        if (!Allfav.contains(game.getId())) {
                                            Allfav.add(game.getId());
                                            favGames.add(game);
                                        }
                                }


                            }

                            // The fields default to empty strings when their keys are missing;
                            // they are read from the raw JSON, not from the Category built above.
                            String ID = "";
                            String Name = "";
                            String Icon = "";
                            if (jsonObject.has("ID")) {
                                ID = jsonObject.getString("ID");
                            }

                            if (jsonObject.has("Name")) {
                                Name = jsonObject.getString("Name");
                            }


                            if (jsonObject.has("Icon")) {
                                Icon = jsonObject.getString("Icon");
                            }

                            GamesCategoryNew gc = new GamesCategoryNew(ID, Name, Icon, gamesArray);

                            lc_AllGames.add(gc);

                            // These are rewritten on every pass, so after the loop they hold the
                            // full accumulated favorites. An empty HTML5 array writes nothing.
                            FavoritesActivity.games = favGames;
                            tinyDB.putListString("ALLFAV", Allfav);
                        }
                        Logcat.e(tag, "GamesArray loaded " );

                    }
                    return lc_AllGames;
                } else
                    return null;
            } catch (Exception e) {
                Logcat.e(tag, "ContentApi Error doInBackground: " + e.toString());

            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<GamesCategoryNew> lc_AllGames) {
            try {
                if (lc_AllGames != null && lc_AllGames.size() > 0) {
                    Utility.removeDialog(dialog);

                    // Set before startActivity so MainActivityNew can read the list when it
                    // starts.
                    MainActivityNew.lc_AllGames = lc_AllGames;
                    Intent intent = new Intent(mContext, MainActivityNew.class);
                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();
                } else {
                    Utility.removeDialog(dialog);
                    Logcat.e(tag, "ContentApi Error ");
                    Toast.makeText(mContext, R.string.api_not_responding, Toast.LENGTH_LONG).show();

                }

            } catch (Exception e) {
                Utility.removeDialog(dialog);

                Logcat.e(tag, "ContentApi Error : " + e.toString());
            }
            super.onPostExecute(lc_AllGames);
        }
    }


    public class SaveGamesToDB extends AsyncTask<ArrayList<Game>, Integer, String> {
        /**
         * Shadows the outer static categories; inside this task the name means the list given to
         * the constructor.
         */
        ArrayList<Category> categories = new ArrayList<>();

        public SaveGamesToDB(ArrayList<Category> categories) {
            this.categories = categories;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ArrayList<Game>... params) {
            ArrayList<Game> allGamesArray = params[0];
            if (allGamesArray != null) {
                int totalgames = allGamesArray.size();


            }

            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            try {
                Utility.removeDialog(dialog);
            } catch (Exception e) {
                Logcat.e(tag, e.getMessage());
            }

            Intent intent = new Intent(mContext, MainActivityNew.class);
            mContext.startActivity(intent);
            ((Activity) mContext).finish();

            super.onPostExecute(aVoid);
        }
    }


}
