package com.valledor.gamesbox;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.valledor.gamesbox.utils.Logcat;

public class AdMob {

    public static void showAds(Context context) {

        Activity activity = (Activity) context;
        RelativeLayout mAdContainer;

        mAdContainer = activity.findViewById(R.id.relative_layout_ad);

        setupAd(mAdContainer, activity);

    } // showAd Fun end..


    public static void setupAd(RelativeLayout adContainer, Activity mContext) {
        try {

            // Creating an adView for banner
            AdView adView = new AdView(mContext);

            // Set a size of the ad
            adView.setAdSize(AdSize.BANNER);

            // Set adUnitID here
            adView.setAdUnitId(mContext.getString(R.string.banner_ad_unit_id));

            // Adding an adListener for ad's status
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Logcat.e("Globle Activity", "ad closed");
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Logcat.e("Globle Activity", "ad onAdFailedToLoad");
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    Logcat.e("Globle Activity", "ad onAdLeftApplication");
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    Logcat.e("Globle Activity", "ad onAdLoaded");
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that covers the screen.
                    Logcat.e("Globle Activity", "ad onAdOpened");
                    super.onAdOpened();
                }
            });

            // Add adView to our adContainer
            adContainer.addView(adView);

            // Initiating a request to load the ad
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
        } catch (Exception ex) {
            Logcat.e("setupAd", "Exception: " + ex.toString());
        }
    }
}
