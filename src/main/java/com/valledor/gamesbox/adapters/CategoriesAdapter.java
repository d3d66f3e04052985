/*
 * Binds a list of Category objects to grid cells, each showing the category name and a thumbnail
 * loaded with Glide. The grid drives it through getCount, getItem and getView. getView inflates a
 * cell only when it gets no recycled view, and otherwise reuses the ViewHolder kept in the view's
 * tag. The list is held by reference, so the grid sees its size as of each getCount call.
 */
package com.valledor.gamesbox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valledor.gamesbox.R;
import com.valledor.gamesbox.objects.Category;
import com.valledor.gamesbox.utils.Logcat;

import java.util.ArrayList;

public class CategoriesAdapter extends BaseAdapter {

    private static final String tag = "CategoriesAdapter";

    private ArrayList<Category> categories;
    private Context context;
    private LayoutInflater mInflater;

    /**
     * The inflater is taken once from this context, and the same context is later passed to
     * Glide.with for every image load.
     */
    public CategoriesAdapter(ArrayList<Category> categories, Context context) {
        this.categories = categories;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position itself, so ids move whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_games_category_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textTitle = convertView.findViewById(R.id.text_title);
            viewHolder.imageLogo = convertView.findViewById(R.id.image_logo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding, such as a position past the end of the list, is logged, and
        // the cell is returned as far as it was filled.
        try {
            String strTitle = categories.get(position).getName();
            String strImageLogo = categories.get(position).getThumbnail();
            viewHolder.textTitle.setText(strTitle);
            // A null or empty thumbnail skips the load and clears the image a recycled row
            // showed before.
            if (strImageLogo != null && !strImageLogo.isEmpty()) {
                // Thumbnails are center-cropped and decoded at 160 by 160 pixels, and the red
                // color shows both while loading and when the load fails.
                RequestOptions options = new RequestOptions();
                options.centerCrop()
                        .placeholder(R.color.red)
                        .error(R.color.red)
                        .override(160, 160);
                Glide.with(context).load(strImageLogo).apply(options).into(viewHolder.imageLogo);
            } else {
                Glide.with(context).clear(viewHolder.imageLogo);
            }
        } catch (Exception ex) {
            Logcat.e(tag, "getView Error : " + ex.toString());
        }
        return convertView;
    }

    /**
     * Caches the cell's child views so findViewById runs only once per inflated cell, not on every
     * bind.
     */
    public class ViewHolder {
        TextView textTitle, textDescription, textRate;
        ImageView imageLogo, imageFavorite;
    }
}
