/*
 * Runs phone-number verification by one-time code. The user enters or picks a number, GetOTP asks
 * the server to send a code, and VerifyOTP checks the typed code. On success, Login signs in with
 * the saved password and stores the number, password and returned user id before the screen
 * closes. setupHintNumber must run before initGloble, because initGloble may open the number
 * picker at once, and that needs the API client, handler and input manager. The three AsyncTask
 * classes share the activity's context and panels; each shows a blocking progress dialog while its
 * HTTP GET runs off the main thread, and reports failures with an alert.
 */
package com.valledor.gamesbox;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mob.sdk.objects.MA_BInfo;
import com.mob.sdk.objectsToPost.MA_DeviceInfo;
import com.mob.sdk.utilities.MA_JSONParser;
import com.valledor.gamesbox.objects.PreferenceData;
import com.valledor.gamesbox.utils.Logcat;
import com.valledor.gamesbox.utils.Utility;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OTPActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private EditText mEditTextPhoneNumber, mEditTextCode;
    private Button mButtonVerify, mButtonSend, mButtonReSend;
    private String tag = "OTPActivity";
    private Context mContext;
    private LinearLayout mLayoutSendVerification, mLayoutVerify;
    /**
     * Parsed from the "userId" string extra; stays 0 when the extra is absent.
     */
    private int mUserId = 0;
    /**
     * Request code that links the picker launched in showHintPhone to its result in
     * onActivityResult.
     */
    private static final int RC_HINT_PHONE = 11;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Milliseconds showKeyboard waits before focusing the field and asking for the soft keyboard.
     */
    static final int POST_DELAY = 250;
    private Handler handler;
    private InputMethodManager manager;
    /**
     * Set in onCreate and read through getInstance; onDestroy clears it only while it still points
     * at this instance, so destroying an older instance never clears a newer one.
     */
    public static OTPActivity sOTPActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is caught and only logged, and the activity stays open with
        // whatever setup had finished.
        try {
            Utility.setLanguage(this);
            setContentView(R.layout.activity_otp);
            sOTPActivity = OTPActivity.this;
            mContext = OTPActivity.this;
            setupActionbar();
            // Must come before initGloble: showHintPhone, reached from initGloble, uses
            // mGoogleApiClient and manager, which are built here.
            setupHintNumber();
            initGloble();

            //auto verify an OTP passed in the intent
            if (getIntent().hasExtra("otp")){
                // An "otp" extra skips manual entry: the code is checked against the number saved
                // through Utility, not the field's text.
                new VerifyOTP().execute(Utility.getPhoneNumber(mContext), getIntent().getExtras().getString("otp"));
            }
        } catch (Exception ex) {
            Logcat.e("setContentView", "Exception : " + ex.toString());
        }
    }

    public void setupActionbar() {
        getSupportActionBar();
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public static OTPActivity getInstance() {
        return sOTPActivity;
    }

    /**
     * Percent-encodes a query value as UTF-8, so "+44 7" becomes "%2B44+7". String.valueOf turns
     * null into the text "null" instead of throwing. The catch returns the raw text.
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public void setupHintNumber() {
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle;
        // the client is only used to build the hint-picker intent.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        // Created on the main thread, so the runnable posted by showKeyboard runs on the UI
        // thread.
        handler = new Handler();
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onResume() {
        // Session tracking is told of resume before super and of pause after super.
        Adjust.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    private void initGloble() {
        mEditTextPhoneNumber = findViewById(R.id.edittext_phoneNo);
        mEditTextCode = findViewById(R.id.edittext_code);
        mButtonVerify = findViewById(R.id.button_verify);
        mButtonSend = findViewById(R.id.button_ok);
        mButtonReSend = findViewById(R.id.button_resend);
        mLayoutSendVerification = findViewById(R.id.layout_sendVerification);
        mLayoutVerify = findViewById(R.id.layout_onVerification);

        if (getIntent().hasExtra("userId")) {
            // Integer.parseInt throws on a non-numeric extra; that is not caught here, so it
            // reaches onCreate's catch and the listeners below are never set.
            mUserId = Integer.parseInt(getIntent().getStringExtra("userId"));
        }

        // A viewType of 1 means the number is already known: it is filled from saved data, a code
        // is requested at once and the verify panel shows. Any other value, a parse failure or no
        // extra shows the number-entry panel.
        if (getIntent().hasExtra("viewType")) {
            try {
                if (Integer.parseInt(getIntent().getStringExtra("viewType")) == 1) {
                    try {
                        mEditTextPhoneNumber.setText(Utility.getPhoneNumber(mContext));
                        // If the saved number is blank this still sends the request; the panels
                        // below are switched regardless of the reply.
                        new GetOTP().execute(mEditTextPhoneNumber.getText().toString().trim());
                    } catch (Exception ex) {
                    }
                    mLayoutSendVerification.setVisibility(View.GONE);
                    mLayoutVerify.setVisibility(View.VISIBLE);
                } else {
                    mLayoutSendVerification.setVisibility(View.VISIBLE);
                    mLayoutVerify.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                mLayoutSendVerification.setVisibility(View.VISIBLE);
                mLayoutVerify.setVisibility(View.GONE);
            }
        } else {
            mLayoutSendVerification.setVisibility(View.VISIBLE);
            mLayoutVerify.setVisibility(View.GONE);
        }

        // Send and resend apply the same checks in the same order: connectivity first, then a
        // non-empty trimmed number.
        mButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utility.isOnline(OTPActivity.this)) {
                    if (mEditTextPhoneNumber.getText().toString().trim().length() > 0) {
                        new GetOTP().execute(mEditTextPhoneNumber.getText().toString().trim());
                    } else {
                        // The field's hint text doubles as the error message, so changing the
                        // layout's hint changes this message too.
                        mEditTextPhoneNumber.setError("" + mEditTextPhoneNumber.getHint().toString());
                    }
                } else {
                    Toast.makeText(OTPActivity.this, getString(R.string.no_network_connection_detected), Toast.LENGTH_SHORT).show();
                }
            }
        });

        /**
         * Resend the OTP to this number.
         */
        mButtonReSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isOnline(OTPActivity.this)) {
                    if (mEditTextPhoneNumber.getText().toString().trim().length() > 0) {
                        new GetOTP().execute(mEditTextPhoneNumber.getText().toString().trim());
                    } else {
                        mEditTextPhoneNumber.setError("" + mEditTextPhoneNumber.getHint().toString());
                    }
                } else {
                    Toast.makeText(OTPActivity.this, "" + getResources().getString(R.string.no_network_connection_detected), Toast.LENGTH_LONG).show();
                }
            }
        });

        /*
        * Verify the entered code.
        * */
        mButtonVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utility.isOnline(OTPActivity.this)) {
                    if (mEditTextCode.getText().toString().trim().length() > 0) {
                        // The number sent is whatever the field holds now, so a number edited
                        // after a code was requested is the one verified.
                        new VerifyOTP().execute(mEditTextPhoneNumber.getText().toString().trim()
                                , mEditTextCode.getText().toString().trim());
                    } else {
                        mEditTextCode.setError("" + mEditTextCode.getHint().toString());
                    }
                } else {
                    Toast.makeText(OTPActivity.this, "" + getResources().getString(R.string.no_network_connection_detected), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The picker opens only when the field is still empty, that is when viewType 1 did not
        // fill it from saved data.
        mEditTextPhoneNumber.setEnabled(true);
        mEditTextPhoneNumber.requestFocus();
        if (TextUtils.isEmpty(mEditTextPhoneNumber.getText().toString())) {
            showHintPhone();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's result is handled here; every request code still passes through to
        // super.
        if (requestCode == RC_HINT_PHONE) {
            if (resultCode == RESULT_OK) {
                // The picked credential's id holds the phone number. "+", spaces and dashes are
                // stripped, so "+1 555-0100" becomes "15550100".
                Credential cred = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                if (cred.getId() != null) {
                    String number = cred.getId();
                    if (number.contains("+")) {
                        number = number.replace("+", "");
                    }
                    if (number.contains(" ")) {
                        number = number.replace(" ", "");
                    }
                    if (number.contains("-")) {
                        number = number.replace("-", "");
                    }
                    mEditTextPhoneNumber.setText(number);
                } else {
                    showKeyboard(mEditTextPhoneNumber);
                }
            } else {
                // Cancel or any other non-OK result falls back to the keyboard for manual entry.
                showKeyboard(mEditTextPhoneNumber);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the keyboard before the picker opens; the cancel button returns a non-OK result. A
     * failure to launch is swallowed, leaving the field empty and focused.
     */
    private void showHintPhone() {
        hideKeyboard(mEditTextPhoneNumber);
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .build())
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(
                mGoogleApiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(),
                    RC_HINT_PHONE, null, 0, 0, 0);
        } catch (Exception e) {
        }
    }

    /**
     * The delay lets focus settle after the picker closes before the keyboard is requested;
     * SHOW_IMPLICIT lets the system decline to show it.
     */
    public void showKeyboard(final EditText etAuthentication) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                etAuthentication.requestFocus();
                manager.showSoftInput(etAuthentication,
                        InputMethodManager.SHOW_IMPLICIT);
            }
        }, POST_DELAY);
    }

    /**
     * Acts only when the given field holds focus, so a keyboard opened for any other view is left
     * alone.
     */
    public void hideKeyboard(EditText etAuthentication) {
        View view = getCurrentFocus();
        if (view != null && view.equals(etAuthentication)) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (sOTPActivity == this) {
            sOTPActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * These callbacks are required by the implemented interfaces and do nothing; the picker only
     * needs the built client.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Request on login when OTP is correct.
     */
    public class Login extends AsyncTask<String, Integer, JSONObject> {
        /**
         * Filled in doInBackground and read in onPostExecute, so the values saved on success are
         * the ones that were sent.
         */
        ProgressDialog pd;
        String phoneNumb = "";
        String passcode = "";
        String lang = "";
        String type = "";

        @Override
        protected void onPreExecute() {
            try {
                pd = new ProgressDialog(mContext);
                pd.setMessage(getString(R.string.please_wait));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            } catch (Exception ex) {
            }
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Expects four parameters in order: phone number, password, language, type. Fewer
            // throws ArrayIndexOutOfBoundsException on the worker thread.
            type = params[3];
            passcode = params[1];
            lang = params[2];

            // A null or empty language falls back to "en", so the query always carries one.
            if (lang == null || lang.equals("")) {
                lang = "en";
            }
            // The corrected network code is preferred; when it is null, empty, "-1" or throws, the
            // device's own reading is used instead.
            String plmn = "";
            try {
                plmn = MA_BInfo.getCorrectedPLMN(OTPActivity.this);
                if(plmn == null || plmn.isEmpty() || plmn.equalsIgnoreCase("-1")){
                    plmn = MA_DeviceInfo.getPLMN(OTPActivity.this);
                }
            }catch (Exception e){
                plmn = MA_DeviceInfo.getPLMN(OTPActivity.this);
            }
            // Only type, phone number, password, language and network code go through encodeParam;
            // the three status flags are appended as they are.
            String url = "https://api.example/gamesbox/Apis/Login?apisource=0&packageid=com.valledor.gamesbox&platformId=0" +
                    "&type=" + encodeParam(type) +
                    "&phonenumber=" + encodeParam(params[0]) + "&password=" + encodeParam(params[1]) + "&language=" + encodeParam(lang)+
                    "&isOrganic="+Utility.isOrganic(OTPActivity.this)+"&isPremium="+ Utility.isPremium
                    +"&isActiveUser="+ Utility.isActiveUser+
                    "&plmn="+encodeParam(plmn);
            phoneNumb = params[0];
            MA_JSONParser jsonParser = new MA_JSONParser();
            // the password is masked in the log
            Logcat.e(tag, "url : " + url.replace("&password=" + encodeParam(params[1]), "&password=***"));
            // Blocks the worker thread until the reply is parsed; a null reply is reported in
            // onPostExecute as a server connection error.
            JSONObject jobj = jsonParser.getJSONFromUrl(tag, mContext, url);
            return jobj;
        }

        @Override
        protected void onPostExecute(JSONObject jobj) {
            super.onPostExecute(jobj);
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception ex) {
            }
            if (jobj != null) {
                try {
                    String result = "";
                    // error starts at 1, so a reply without an "error" key counts as failure and
                    // its result text is replaced by the generic server message. This endpoint
                    // uses lowercase keys, unlike the "Error" and "Result" read by the other two
                    // tasks.
                    int error = 1;
                    if (jobj.has("result")) {
                        result = jobj.getString("result");
                    }
                    if (jobj.has("error")) {
                        error = jobj.getInt("error");
                    } else {
                        result = getString(R.string.error_in_connect_with_server);
                    }
                    // On success the password and number are stored and "isBack" is set before the
                    // activity closes; the user id is saved only when the reply has one.
                    if (error == 0) {
                        Utility.savePassword(mContext, passcode);
                        Utility.savePhoneNumber(mContext, phoneNumb);
                        PreferenceData.setBooleanPref("isBack", OTPActivity.this, true);
                        if (jobj.has("userId")) {
                            int userId = jobj.getInt("userId");
                            Logcat.e(tag, "foldername: " + userId);
                            Utility.saveUserId(mContext, userId);
                        }
                        finish();
                    } else {
                        Utility.alert(mContext, getString(R.string.error), result);
                    }
                } catch (Exception ex) {
                    Utility.alert(mContext, getString(R.string.error), getString(R.string.error_in_connect_with_server));
                }
            } else {
                Utility.alert(mContext, getString(R.string.error), getString(R.string.error_in_connect_with_server));
            }
        }
    }

    /**
     * Verify OTP code.
     */
    public class VerifyOTP extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;
        String phoneNumber = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pd = new ProgressDialog(mContext);
                pd.setMessage(getString(R.string.please_wait));
                pd.setIndeterminate(false);
                pd.setCancelable(false);
                pd.show();
            } catch (Exception ex) {
            }
        }

        @Override
        protected JSONObject doInBackground(String... data) {
            // Kept for onPostExecute, which hands it to Login as the number to sign in with.
            phoneNumber = data[0];
            MA_JSONParser jsonParser = new MA_JSONParser();
            // data holds the number then the code. The language comes straight from preferences
            // with no default here, unlike Login's fallback to "en".
            String url = "https://api.example/gamesbox/Apis/InAppPhoneNumberVerification?" + "MSISDN=" + encodeParam(data[0]) + "&IDService=" + getString(R.string.serviceId) + "&Action=VCODE" +
                    "&pincode=" + encodeParam(data[1]) + "&language=" + encodeParam(PreferenceData.getStringPref("language", OTPActivity.this))+
                    "&isOrganic="+Utility.isOrganic(OTPActivity.this)+"&isActiveUser="+Utility.isActiveUser+
                    "&isPremium="+Utility.isPremium+"&apisource=0&packageid=com.valledor.gamesbox&platformId=0";
            Logcat.e("Verification", "url : " + url);
            JSONObject jobj = jsonParser.getJSONFromUrl(tag, mContext, url);
            return jobj;
        }

        @Override
        protected void onPostExecute(JSONObject jobj) {
            super.onPostExecute(jobj);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            try {
                if (jobj != null) {
                    // A missing "Error" key, a null reply and any parse exception all show the
                    // same generic message; only a non-zero "Error" shows the server's own
                    // "Result" text.
                    if (jobj.has("Error")) {
                        int error = jobj.getInt("Error");
                        if (error == 0) {
                            // Login is sent the password already stored through Utility, not
                            // anything typed on this screen, with type "signup".
                            String password = Utility.getPassword(mContext);
                            String lang = PreferenceData.getStringPref("language", mContext);
                            new Login().execute(phoneNumber, password, lang, "signup");
                        } else {
                            Utility.alert(mContext, "", jobj.getString("Result"));
                        }
                    } else {
                        Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));

                    }
                } else {
                    Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
                }
            } catch (Exception ex) {
                Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
            }
        }
    }

    /**
     * Request an OTP code from the server.
     */
    public class GetOTP extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pd = new ProgressDialog(mContext);
                pd.setMessage(getString(R.string.please_wait));
                pd.setIndeterminate(false);
                pd.setCancelable(false);
                pd.show();
            } catch (Exception ex) {
            }
        }

        @Override
        protected JSONObject doInBackground(String... data) {
            MA_JSONParser jsonParser = new MA_JSONParser();
            // Same endpoint as VerifyOTP, but with Action=OTP and no pincode; data holds only the
            // number.
            String url = "https://api.example/gamesbox/Apis/InAppPhoneNumberVerification?" + "MSISDN=" + encodeParam(data[0]) + "&IDService=" + getString(R.string.serviceId) + "&Action=OTP" +
                    "&language=" + encodeParam(PreferenceData.getStringPref("language", OTPActivity.this))
                    +"&isOrganic="+Utility.isOrganic(OTPActivity.this)+"&isActiveUser="+Utility.isActiveUser+
                    "&isPremium="+Utility.isPremium+"&apisource=0&packageid=com.valledor.gamesbox&platformId=0";
            Logcat.e("GetOTP", "url : " + url);
            JSONObject jobj = jsonParser.getJSONFromUrl(tag, mContext, url);
            return jobj;
        }

        @Override
        protected void onPostExecute(JSONObject jobj) {
            super.onPostExecute(jobj);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            try {
                if (jobj != null) {
                    if (jobj.has("Error")) {
                        int error = jobj.getInt("Error");
                        // Success switches to the code panel. On a non-zero "Error" the server's
                        // "Result" text is shown and the number panel stays.
                        if (error == 0) {
                            mLayoutSendVerification.setVisibility(View.GONE);
                            mLayoutVerify.setVisibility(View.VISIBLE);
                        } else {
                            Utility.alert(mContext, "", jobj.getString("Result"));
                        }
                    } else {
                        Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));

                    }
                } else {
                    Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
                }
            } catch (Exception ex) {
                Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
            }
        }
    }
}
