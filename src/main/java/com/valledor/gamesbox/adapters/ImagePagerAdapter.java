/*
 * Gives a ViewPager one TouchImageView per screenshot URL, each loaded through Glide with a
 * pattern drawable as its placeholder and error image. instantiateItem builds the view, adds it to
 * the container and returns it as the page key. isViewFromObject matches that key by identity, and
 * destroyItem removes the same view.
 */
package com.valledor.gamesbox.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valledor.gamesbox.R;
import com.valledor.gamesbox.objects.TouchImageView;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private ArrayList<String> screenshotsUrl;
    private Context context;

    public ImagePagerAdapter(Context context, ArrayList<String> screenshotsUrl) {
        this.screenshotsUrl = screenshotsUrl;
        this.context = context;
    }

    @Override
    public int getCount() {
        return screenshotsUrl.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is built for every page shown; page views are not recycled between positions.
        TouchImageView imageView = new TouchImageView(context);

        // Only a non-empty URL is loaded. An empty one shows the placeholder. Either way the view
        // is added to the pager.
        if ((screenshotsUrl.size() > 0) && (screenshotsUrl.get(position).length() > 0)) {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.bg_pattern_splash)
                    .error(R.drawable.bg_pattern_splash);

            Glide.with(this.context).load(screenshotsUrl.get(position))
                    .apply(requestOptions)
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.bg_pattern_splash);
        }
        container.addView(imageView, 0);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so removing it undoes the earlier
        // addView.
        container.removeView((ImageView) object);
    }

}
