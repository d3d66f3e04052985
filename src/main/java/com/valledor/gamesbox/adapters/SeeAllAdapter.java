/*
 * Binds a list of Game objects to grid cells that show a title, a one-word category label, a
 * rating and a thumbnail, using one of two cell layouts picked by a flag. getView reuses recycled
 * cells through the ViewHolder tag, derives the label, loads the image with Glide and attaches a
 * click listener. The listener records the tapped position in lc_position and opens
 * NewGameDetailedActivity with a shared-element animation on the logo. The games list is public
 * and held by reference, so callers can change it directly.
 */
package com.valledor.gamesbox.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valledor.gamesbox.NewGameDetailedActivity;
import com.valledor.gamesbox.R;
import com.valledor.gamesbox.objects.Game;
import com.valledor.gamesbox.objects.objectinterface;
import com.valledor.gamesbox.utils.Logcat;

import java.io.Serializable;
import java.util.ArrayList;

public class SeeAllAdapter extends BaseAdapter implements Serializable{

    private static final String tag = "SeeAllAdapter";
    /**
     * Holds the position of the last tapped row, written inside the click listener; it stays 0
     * until the first tap.
     */
    public int lc_position;

    public ArrayList<Game> games;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Scratch slot for the current row's category label, overwritten on every bind.
     */
    private String firstWord;
    /**
     * Picks the cell layout: 0 uses grid_game_item_main and 1 uses grid_game_item_main_see_all.
     */
    private int flag;
    public objectinterface obj;

    public SeeAllAdapter(ArrayList<Game> games, Context context, int flag) {
        this.games = games;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Game getItem(int i) {
        return games.get(i);
    }

    /**
     * The id is one less than the position, so position 0 gives -1 and position 5 gives 4.
     */
    @Override
    public long getItemId(int i) {
        return i-1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {

            // Both layouts must provide text_game, image_logo, text_rate, relative_info and
            // text_category, since the same lookups follow either choice.
            if(flag == 0)
                convertView = mInflater.inflate(R.layout.grid_game_item_main, null);
            if(flag == 1)
                convertView = mInflater.inflate(R.layout.grid_game_item_main_see_all, null);

            viewHolder = new ViewHolder();
            viewHolder.textGame = convertView.findViewById(R.id.text_game);
            viewHolder.imageLogo = convertView.findViewById(R.id.image_logo);
            viewHolder.textRate = convertView.findViewById(R.id.text_rate);
            viewHolder.relativeInfo = convertView.findViewById(R.id.relative_info);
            viewHolder.textCategory = convertView.findViewById(R.id.text_category);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            String strTitle = games.get(position).getTitle();
            String strImageLogo = games.get(position).getThumbnailLarge();
            // A category that starts with a space, such as " Puzzle", gives an empty label,
            // because the first piece of the split is empty.
            String strCategory = games.get(position).getCategory();
            // The label is the category's first space-separated word, e.g. "Action Games" gives
            // "Action". A null category gives no label.
            if(strCategory == null)
                firstWord = "";
            else if(strCategory.contains(" "))
                 firstWord = strCategory.split(" ")[0];
            else
                firstWord = strCategory;


            viewHolder.textGame.setText(strTitle);
            // The same "rate/5" text as in the other grids, so a rate of 3 shows "3/5".
            viewHolder.textRate.setText(games.get(position).getAvrate() + "/5");
            viewHolder.textCategory.setText(firstWord);

            // A null or empty thumbnail skips the load and clears a recycled row's image.
            if (strImageLogo != null && !strImageLogo.isEmpty()) {
                // Same image treatment as the main grid: center crop, 170 by 180 pixels, and
                // transparent placeholder and error images.
                RequestOptions options = new RequestOptions();
                options.centerCrop()
                        .placeholder(R.color.transparent)
                        .error(R.color.transparent)
                        .override(170, 180);
                Glide.with(context).load(strImageLogo).apply(options).into(viewHolder.imageLogo);
            } else {
                Glide.with(context).clear(viewHolder.imageLogo);
            }

            // The Game is captured at bind time, so a tap sends the object this cell was bound to
            // even if the list changes later. This local obj hides the public field of the same
            // name.
            final Game  obj = games.get(position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded before the activity starts, so code that reads lc_position
                    // afterward sees the row that was tapped.
                    lc_position=position;
                    Intent intent = new Intent(context, NewGameDetailedActivity.class);
                    intent.putExtra("CONTENT_OBJ",  obj);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // The cast requires the adapter to be built with an Activity context, and
                        // the logo view is shared under the transition name "gameicon".
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,viewHolder.imageLogo, "gameicon");
                        ///use transitionName for image
                        context.startActivity(intent,options.toBundle());
                    }
                    else {
                        context.startActivity(intent);
                    }

                }
            });


        } catch (Exception ex) {
            // Failures are only logged, and the cell is returned in whatever state binding
            // reached.
            Logcat.e(tag, "getView Error : " + ex.toString());
        }

        return convertView;
    }

    public class ViewHolder {
        TextView textGame, textRate,textCategory;
        ImageView imageLogo,imageFavorite;
        RelativeLayout relativeInfo;
    }
}
