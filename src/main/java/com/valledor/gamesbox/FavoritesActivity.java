package com.valledor.gamesbox;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import com.valledor.gamesbox.adapters.SeeAllAdapter;
import com.valledor.gamesbox.objects.Game;
import com.valledor.gamesbox.utils.Utility;

import java.util.ArrayList;

/**
 * The user's favourite games in a grid; a tap opens their details.
 */
public class FavoritesActivity extends AppCompatActivity {

    public static ArrayList<Game> games = new ArrayList<>();

    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLanguage(this);
        setContentView(R.layout.activity_favorites);
        grid = findViewById(R.id.grid);
        if (!Utility.isPremium) {
            AdMob.showAds(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The details screen may have removed a favourite meanwhile
        grid.setAdapter(new SeeAllAdapter(games, this, 1));
    }
}
