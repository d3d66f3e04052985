/*
 * Fills grid cells from a list of Game objects with a title, a rating out of 5 and a large
 * thumbnail, and makes each cell open NewGameDetailedActivity for its game. getView reuses a
 * recycled cell through the ViewHolder in its tag, then rebinds the texts and image. It replaces
 * the click listener on every bind, so a recycled cell never keeps the target of an older row. The
 * game list is held by reference and is read again when a cell is tapped.
 */
package com.valledor.gamesbox.adapters;

import android.content.Context;
import android.content.Intent;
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
import com.valledor.gamesbox.utils.Logcat;

import java.io.Serializable;
import java.util.ArrayList;

public class GamesGridAdapter extends BaseAdapter implements Serializable{

    private static final String tag = "GamesGridAdapter";

    private ArrayList<Game> games;
    private Context context;
    private LayoutInflater mInflater;

    /**
     * Only the list and context are kept; the third argument is not stored. The context also
     * drives Glide and starts the detail activity.
     */
    public GamesGridAdapter(ArrayList<Game> games, Context context, String str) {
        this.games = games;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // The layout must contain text_title, image_logo, text_rate and relative_info, because
            // they are looked up only here, when a cell is first created.
            convertView = mInflater.inflate(R.layout.grid_game_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textTitle = convertView.findViewById(R.id.text_title);
            viewHolder.imageLogo = convertView.findViewById(R.id.image_logo);
            viewHolder.textRate = convertView.findViewById(R.id.text_rate);
            viewHolder.relativeInfo = convertView.findViewById(R.id.relative_info);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {
            String strTitle = games.get(position).getTitle();
            String strImageLogo = games.get(position).getThumbnailLarge();

            viewHolder.textTitle.setText(strTitle);
            // The rate is shown as its string form followed by "/5", so a rate of 4 shows "4/5".
            viewHolder.textRate.setText(games.get(position).getAvrate() + "/5");

            // A null or empty thumbnail skips the load and clears a recycled cell's image.
            if (strImageLogo != null && !strImageLogo.isEmpty()) {
                // Thumbnails are center-cropped and decoded at 170 by 180 pixels, with a
                // transparent placeholder and a transparent error image.
                RequestOptions options = new RequestOptions();
                options.centerCrop()
                        .placeholder(R.color.transparent)
                        .error(R.color.transparent)
                        .override(170, 180);
                Glide.with(context).load(strImageLogo).apply(options).into(viewHolder.imageLogo);
            } else {
                Glide.with(context).clear(viewHolder.imageLogo);
            }

            // The listener calls games.get(position) at tap time, not at bind time, and sends that
            // Game under the "CONTENT_OBJ" extra.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NewGameDetailedActivity.class);
                    intent.putExtra("CONTENT_OBJ", games.get(position));
                    context.startActivity(intent);

                }
            });


        } catch (Exception ex) {
            // A binding failure is only logged, and the cell is still returned, perhaps with no
            // click listener set.
            Logcat.e(tag, "getView Error : " + ex.toString());
        }

        return convertView;
    }

    public class ViewHolder {
        TextView textTitle, textRate;
        ImageView imageLogo;
        RelativeLayout relativeInfo;
    }
}
