/*
 * Shows a grid of the games in one category, picked by the CATEGORY_ID extra from the list
 * MainActivityNew loaded earlier, and offers a premium upgrade. onCreate calls initGlobals, which
 * reads the extras, sets up the action bar and the upgrade button, and then either fills the grid
 * or returns to MainActivityNew and finishes. Each onResume redraws the grid, shows or hides the
 * premium box and banner ad through updateUi, and rebuilds the menu. The menu entry and the button
 * both open a purchase screen. Their result comes back in onActivityResult, which sets the static
 * Utility premium flags and requests new content when the user is confirmed premium.
 */
package com.valledor.gamesbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mob.sdk.MA_BActivity;
import com.mob.sdk.interfaces.EventTrackerListener;
import com.mob.sdk.objects.EventHandler;
import com.mob.sdk.objects.MA_BInfo;
import com.mob.sdk.objectsToPost.MA_DeviceInfo;
import com.valledor.gamesbox.adapters.GamesGridAdapter;
import com.valledor.gamesbox.objects.Game;
import com.valledor.gamesbox.objects.GamesCategoryNew;
import com.valledor.gamesbox.objects.PreferenceData;
import com.valledor.gamesbox.utils.GamesFromAPI;
import com.valledor.gamesbox.utils.Logcat;
import com.valledor.gamesbox.utils.Utility;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class GamesListActivity extends AppCompatActivity {

    /**
     * Request code for the MA_BActivity purchase screen; onActivityResult matches results against
     * it.
     */
    private final int B_CODE = 11;
	/**
	 * Also handled in onActivityResult, though nothing in this class starts an activity with it.
	 */
	public static final int GOOGLE_BILLING_CODE = 1001;
	
	private static final String tag = "GamesListActivity";

	private ActionBar mActionBar;

	private Menu mMenu;

	private GridView gridGames;
	private GamesGridAdapter adapter;
	private ArrayList<Game> games = null;

	private Button mButtonUpgrade;
	RelativeLayout rLayoutAd, relativePremium;

	/**
	 * Empty defaults let categoryId.equals(...) and the title code run when an extra is missing.
	 */
	private String categoryId = "", categoryName = "", categoryLogo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so whatever it sets is in place before the layout is
		// inflated.
		Utility.setLanguage(this);
		setContentView(R.layout.activity_games_grid);
		initGlobals();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}
	@Override
	protected void onResume() {
		// Redraws the same list, so the adapter re-reads any state that changed while the user was
		// away.
		Adjust.onResume();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		updateUi();
		// Makes onCreateOptionsMenu run again, so the premium item follows the current premium
		// state.
		invalidateOptionsMenu();
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		mMenu=menu;
		// Shows or hides the first menu item from the premium check. Both onResume and
		// onActivityResult rely on mMenu having been set here.
		if(Utility.isUserPremium(this)){
			mMenu.getItem(0).setVisible(false);
		}else{
			mMenu.getItem(0).setVisible(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Starts MainActivityNew with no flags and does not finish this activity.
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(GamesListActivity.this, MainActivityNew.class);
			startActivity(intent);
		}  else if (item.getItemId() == R.id.action_settings) {
			Intent intent = new Intent(GamesListActivity.this, SettingsActivity.class);
			startActivity(intent);

		} else if (item.getItemId() == R.id.action_favorites) {
			Intent intent = new Intent(GamesListActivity.this, FavoritesActivity.class);
			startActivity(intent);
		}else if (item.getItemId() == R.id.action_premium) {
			// Utility.isOpenBActivity picks the purchase screen. Only the MA_BActivity route needs
			// a connection; when offline it shows a toast and starts nothing. That result returns
			// with B_CODE.
			if(Utility.isOpenBActivity(this)){
				if(Utility.isOnline(this)==true){
					Intent intent = new Intent(this, MA_BActivity.class);
					intent.putExtra("FromWhere", "InsideApp");
					this.startActivityForResult(intent, B_CODE);
				}else{
					Toast.makeText(GamesListActivity.this, getString(R.string.no_network_connection_detected), Toast.LENGTH_SHORT).show();
				}
			}else{
				Intent intent = new Intent(this, UpgradeToPremiumActivity.class);
				startActivity(intent);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void initGlobals() {
		Intent intent = getIntent();
		// Each extra is read on its own, so a missing one keeps its "" default.
		if(intent != null && intent.hasExtra("CATEGORY_ID")){
			categoryId = intent.getStringExtra("CATEGORY_ID");
		}
		if(intent != null && intent.hasExtra("CATEGORY_NAME")){
			categoryName = intent.getStringExtra("CATEGORY_NAME");
		}
		if(intent != null && intent.hasExtra("CATEGORY_LOGO")){
			categoryLogo = intent.getStringExtra("CATEGORY_LOGO");
		}
		// getSupportActionBar can return null when the theme has no action bar. Any failure in
		// this block is swallowed, so the grid is still set up.
		try{
			mActionBar = getSupportActionBar();
			mActionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + categoryName + "</font>"));
			mActionBar.setHomeAsUpIndicator(R.drawable.ic_appbar_back);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}catch(Throwable t){
		}

		gridGames = findViewById(R.id.grid);
		mButtonUpgrade = findViewById(R.id.button_upgrade);

		rLayoutAd = findViewById(R.id.relative_layout_ad);
		relativePremium=findViewById(R.id.relative_premium);
		// Routes the same way as the action_premium menu item, after sending a tracking event.
		mButtonUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Sending is fire-and-forget. An exception is swallowed, so the upgrade flow
					// below always runs.
					EventHandler.sendEvent("26", "GamesListActivity", new EventTrackerListener() {
						@Override
						public void onSendEventComplete(JSONObject jsonObjectDatas) {
							Logcat.e("GamesListActivity", "Event_upgrade sent sucessfull: " + jsonObjectDatas.toString());
						}

						@Override
						public void onSendEventError(String errorMessage) {
						}
					}, GamesListActivity.this);
				} catch (Exception e) {
				}
				if(Utility.isOpenBActivity(GamesListActivity.this)){
					if(Utility.isOnline(GamesListActivity.this)==true){
						Intent intent = new Intent(GamesListActivity.this, MA_BActivity.class);
						intent.putExtra("FromWhere", "InsideApp");
						startActivityForResult(intent, B_CODE);
					}else{
						Toast.makeText(GamesListActivity.this, getString(R.string.no_network_connection_detected), Toast.LENGTH_SHORT).show();
					}
				}else{
					Intent intent = new Intent(GamesListActivity.this, UpgradeToPremiumActivity.class);
					startActivity(intent);
				}
			}
		});



		games = new ArrayList<>();
		// The games of the category with CATEGORY_ID, from the content the start loaded
		if(MainActivityNew.lc_AllGames != null){
			// The loop does not break, so if two categories share the id, the last one wins.
			// getGames_content may yield null, which the check below handles.
			for(GamesCategoryNew category : MainActivityNew.lc_AllGames){
				if(categoryId.equals(category.getId())){
					games = category.getGames_content();
				}
			}
		}

		// A null or empty list sends the user back to MainActivityNew. The adapter stays null in
		// that case, which is why onResume checks it.
		if(games != null && games.size() > 0){
			fillGamesList();
		}else{
			intent = new Intent(this, MainActivityNew.class);
			startActivity(intent);
			finish();
		}
	}

	private void fillGamesList(){
		// The adapter is given the same list reference as games, along with the category logo.
		adapter = new GamesGridAdapter(games, this, categoryLogo);
		gridGames.setAdapter(adapter);
	}

	/**
	 * Premium users lose both the ad container and the premium box. Other users see the premium
	 * box, and setupAd adds a banner only once. Any exception is swallowed.
	 */
	private void updateUi(){
		try {
			if (Utility.isUserPremium(this) == true) {
				rLayoutAd.setVisibility(View.GONE);
				relativePremium.setVisibility(View.GONE);
			}else{
				relativePremium.setVisibility(View.VISIBLE);
				setupAd();
			}
		} catch (Exception ex) {
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//BILLING B Activity
		if (requestCode == B_CODE) {
			if (resultCode == -1) { //-1 : payment sucess
				// A reported success that the premium check does not confirm only clears the
				// static flags. Nothing is fetched.
				if(Utility.isUserPremium(this)==false){
					Utility.isActiveUser=false;
					Utility.isPremium=false;
				}else{
					if (Utility.isUserPremium(this)) {
						mMenu.getItem(0).setVisible(false);
						Utility.isActiveUser=true;
						Utility.isPremium=true;
						PreferenceData.setBooleanPref("isBack", GamesListActivity.this, false);
						PreferenceData.setBooleanPref("isLogin", GamesListActivity.this, true);
						// A new random id is made for each request, and the MD5 of the ClientGuid
						// resource plus that id is sent with it, so the signature belongs to this
						// one request.
						String transactionID = UUID.randomUUID().toString();
						String hashSignature = Utility.getMD5Hash(getString(R.string.ClientGuid) + transactionID);
						String ApiURL = "https://appsapi.example/gamesbox/Apis/getContent";
						// Each value has a fallback. The phone number falls back to Utility. The
						// country falls back to the device locale. The PLMN falls back to the
						// device value when it is null, empty or "-1", or when reading it throws.
						String phoneNumber = MA_BInfo.getCorrectedPhoneNumber(this);
						if(phoneNumber == null || phoneNumber.isEmpty() == true){
							phoneNumber = Utility.getPhoneNumber(this);
						}
						String country = MA_BInfo.getCountry(this);
						if(country == null || country.equals("")){
							country = MA_DeviceInfo.getCountryFromLocale(GamesListActivity.this);
						}
						String plmn="";
						try{
							plmn = MA_BInfo.getCorrectedPLMN(this);
							if(plmn == null || plmn.isEmpty() == true || plmn.equalsIgnoreCase("-1") == true){
								plmn = MA_DeviceInfo.getPLMN(this);
							}
						}catch(Exception ex){
							plmn = MA_DeviceInfo.getPLMN(this);
						}
						// Values are concatenated without URL encoding. Booleans print as
						// "true"/"false", and a null language pref prints as "null".
						String urlStr = ApiURL + "?apisource=0" +
								"&packageid=com.valledor.gamesbox" +
								"&platformId=0" +
								"&TransactionID=" + transactionID +
								"&HashSignature=" + hashSignature +
								"&ClientKey=" + getString(R.string.ClientKey) +
								"&isPremium=" + Utility.isPremium +
								"&isActive=" + Utility.isActiveUser +
								"&phonenumber=" + phoneNumber +
								"&country=" + country +
								"&plmn=" + plmn +
								"&apisource=0" +
								"&language=" + PreferenceData.getStringPref("language", GamesListActivity.this);
						// Fetches content for the new premium state through GamesFromAPI.
						GamesFromAPI.getGames(urlStr, GamesListActivity.this, 2);
					}

				}
			}
			// A cancelled or failed purchase is only logged. The flags and the menu are left as
			// they were.
			if (resultCode == 0) { // 0 : payment failed
				Logcat.e(tag, "Result: Payment Unsucess");
			}
		}
		//BILLING Google Activity
		else if(requestCode==GOOGLE_BILLING_CODE){
			if(resultCode ==-1){ //payment success
				if(Utility.isUserPremium(this)==false){
					Utility.isActiveUser=false;
					Utility.isPremium=false;
				}else{
					if (Utility.isUserPremium(this)) {
						mMenu.getItem(0).setVisible(false);
						Utility.isActiveUser=true;
						Utility.isPremium=true;
						PreferenceData.setBooleanPref("isBack", GamesListActivity.this, false);
						PreferenceData.setBooleanPref("isLogin", GamesListActivity.this, true);

						String transactionID = UUID.randomUUID().toString();
						String hashSignature = Utility.getMD5Hash(getString(R.string.ClientGuid) + transactionID);
						String ApiURL = "https://appsapi.example/gamesbox/Apis/getContent";
						String phoneNumber = MA_BInfo.getCorrectedPhoneNumber(this);
						if(phoneNumber == null || phoneNumber.isEmpty() == true){
							phoneNumber = Utility.getPhoneNumber(this);
						}
						String country = MA_BInfo.getCountry(this);
						if(country == null || country.equals("")){
							country = MA_DeviceInfo.getCountryFromLocale(GamesListActivity.this);
						}
						String plmn="";
						try{
							plmn = MA_BInfo.getCorrectedPLMN(this);
							if(plmn == null || plmn.isEmpty() == true || plmn.equalsIgnoreCase("-1") == true){
								plmn = MA_DeviceInfo.getPLMN(this);
							}
						}catch(Exception ex){
							plmn = MA_DeviceInfo.getPLMN(this);
						}
						String urlStr = ApiURL + "?apisource=0" +
								"&packageid=com.valledor.gamesbox" +
								"&platformId=0" +
								"&TransactionID=" + transactionID +
								"&HashSignature=" + hashSignature +
								"&ClientKey=" + getString(R.string.ClientKey) +
								"&isPremium=" + Utility.isPremium +
								"&isActive=" + Utility.isActiveUser +
								"&isOrganic=" + Utility.isOrganic(this) +
								"&phonenumber=" + phoneNumber +
								"&country=" + country +
								"&plmn=" + plmn +
								"&apisource=0" +
								"&language=" + PreferenceData.getStringPref("language", GamesListActivity.this);
						GamesFromAPI.getGames(urlStr, GamesListActivity.this, 2);

					}
				}
			}
			if (resultCode == 0) {
				Logcat.e(tag, "Result: Payment Unsucess");
			}
		}

	}
	private void setupAd() {
		try {
			// A banner view is built only while rLayoutAd holds none, so one is kept across
			// resumes. The listener only logs and passes each event to the base class.
			if (rLayoutAd.getChildCount() > 0) {
				return;
			}
			// The banner uses this activity as its context, with the standard banner size and the
			// unit id from resources.
			final AdView mAdView = new AdView(GamesListActivity.this);

			mAdView.setAdSize(AdSize.BANNER);
			mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));

			mAdView.setAdListener(new AdListener() {
			    @Override
			    public void onAdClosed() {
                    Logcat.e(tag, "ad closed");
                    super.onAdClosed();
                }

			    @Override
			    public void onAdFailedToLoad(int errorCode) {
                    Logcat.e(tag, "ad onAdFailedToLoad");
                    super.onAdFailedToLoad(errorCode);
                }

			    @Override
			    public void onAdLeftApplication() {
                    Logcat.e(tag, "ad onAdLeftApplication");
                    super.onAdLeftApplication();
                }

			    @Override
			    public void onAdLoaded() {
                    Logcat.e(tag, "ad onAdLoaded");
                    super.onAdLoaded();
                }

			    @Override
			    public void onAdOpened() {
                    Logcat.e(tag, "ad onAdOpened");
                    super.onAdOpened();
                }
            });

			// The view is added before the request, so the child-count check above sees it on the
			// next resume even if loading fails.
			rLayoutAd.addView(mAdView);

			AdRequest adRequest = new AdRequest.Builder().build();

			mAdView.loadAd(adRequest);
		} catch (Exception ex) {
			// Any failure while building or loading the banner is logged, and the screen keeps
			// working without an ad.
			Logcat.e("setupAd", "Exception: " + ex.toString());
		}
	}
}
