/*
 * Runs the phone-number sign-in and sign-up screen, where two tabs share one layout. Each submit
 * checks the fields, strips '+', spaces and dashes from the number, and sends a Login request on a
 * background task. For organic installs, sign-in first runs an MA_Lookup status check, and its
 * result code decides whether to log in, start MA_BActivity for a result, or close the screen. A
 * successful login or a positive MA_BActivity result leads to ContentApi, which parses game
 * categories into static fields of other screens and opens MainActivityNew. The isBack preference
 * controls the up button and the back key; the launching intent and each login outcome rewrite it.
 */
package com.valledor.gamesbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mob.sdk.MA_BActivity;
import com.mob.sdk.MA_Lookup;
import com.mob.sdk.interfaces.MA_OnLookUp;
import com.mob.sdk.objects.MA_BInfo;
import com.mob.sdk.objectsToPost.MA_DeviceInfo;
import com.mob.sdk.utilities.MA_JSONParser;
import com.mob.sdk.utilities.MA_PreferenceData;
import com.valledor.gamesbox.objects.Category;
import com.valledor.gamesbox.objects.Game;
import com.valledor.gamesbox.objects.GamesCategoryNew;
import com.valledor.gamesbox.objects.PreferenceData;
import com.valledor.gamesbox.objects.TinyDB;
import com.valledor.gamesbox.utils.Logcat;
import com.valledor.gamesbox.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the Google API client's connection listener and the MA_OnLookUp receiver, so
 * MA_Lookup calls lookupResult on this instance after callLookup starts it.
 */
public class SignInUpActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, MA_OnLookUp {

    /**
     * Request code for MA_BActivity, started from lookupResult; onActivityResult matches it before
     * reading MA_BInfo status.
     */
    private final int B_CODE = 111;

    private static final String tag = "SignInUpActivity";
    private Dialog dialog;
    /**
     * Delay in milliseconds that showKeyboard waits before focusing a field and asking for the
     * soft keyboard.
     */
    static final int POST_DELAY = 250;
    /**
     * Request code for the credential hint picker launched by showHintPhone and handled in
     * onActivityResult.
     */
    private static final int RC_HINT_PHONE = 11;
    private Context mContext;
    private RelativeLayout mLayoutLoginHeader, mLayoutSignUpHeader, mLayoutLoginBG, mLayoutSignUpBG,
            mLayoutLogin, mLayoutSignUpMain;
    private Button mButtonSignIn, mButtonSignUp;
    private TextView mTextViewForgotPassword;
    private EditText mEditTextPhoneLogin, mEditTextPasswordLogin;
    private EditText mEditTextPhoneNumber, mEditTextPassword, mEditTextConfirmPassword;

    /**
     * handler and manager are assigned only in setupHintNumber; showKeyboard and hideKeyboard use
     * them.
     */
    private Handler handler;
    private InputMethodManager manager;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Holds 'signin' or 'signup'. The sign-up click and Login.doInBackground write it, and Login's
     * success dialog reads it to choose the next screen.
     */
    String type = "";
    /**
     * Wait dialog shown by callLookup and dismissed in lookupResult.
     */
    ProgressDialog pdialog;

    /**
     * Normalized number captured by the sign-in click, so that lookupResult, which arrives later,
     * can pass it to Login.
     */
    String phoneNumberForAlreadyPremium;

    private boolean checkLogin = false;
    /**
     * Set from the disableSignup intent extra; when true, the sign-up tab header is hidden.
     */
    private boolean disableSignup = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLanguage(SignInUpActivity.this);
        setContentView(R.layout.activity_signin_up);
        mContext = this;

        initGloble();


        setupActionbar();


    }


    /**
     * Builds an auto-managed Google API client with the Credentials API, which showHintPhone
     * needs, and creates the handler and input manager the keyboard helpers use. initGloble calls
     * it only when no phone number is stored.
     */
    public void setupHintNumber(){
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.CREDENTIALS_API)
                .build();

        handler = new Handler();
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);




    }

    /**
     * Binds the views and wires the tab and submit listeners. It then picks the first tab from the
     * intent, applies the intent flags, and finally fills in or prepares the phone fields.
     */
    public void initGloble() {

        mLayoutLoginHeader = findViewById(R.id.layout_login_header);
        mLayoutSignUpHeader = findViewById(R.id.layout_signup_header);
        mLayoutLoginBG = findViewById(R.id.layout_login_bg);
        mLayoutSignUpBG = findViewById(R.id.layout_signup_bg);
        mLayoutLogin = findViewById(R.id.layout_login);
        mLayoutSignUpMain = findViewById(R.id.layout_signup_main);

        mButtonSignIn = findViewById(R.id.button_signin);
        mTextViewForgotPassword = findViewById(R.id.textview_forgot_password);
        mEditTextPhoneLogin = findViewById(R.id.edittext_phonenumber_signin);
        mEditTextPasswordLogin = findViewById(R.id.edittext_password);

        mButtonSignUp = findViewById(R.id.button_signup);
        mEditTextPhoneNumber = findViewById(R.id.edittext_phonenumber);
        mEditTextPassword = findViewById(R.id.edittext_password_signup);
        mEditTextConfirmPassword = findViewById(R.id.edittext_confirm_password_signup);


        mLayoutLoginHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginViewSetup();
            }
        });

        mLayoutSignUpHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpViewSetup();
            }
        });

        // Tapping a phone field refocuses it; if the field is empty, setupFouceView also opens the
        // hint picker.
        mEditTextPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupFouceView(mEditTextPhoneLogin);
            }
        });
        mEditTextPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupFouceView(mEditTextPhoneNumber);
            }
        });


        mButtonSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in a fixed order and stop at the first failure: network, phone
                // present, phone longer than five characters, password present, confirmation
                // present, password longer than two characters, and then the two passwords equal.
                if ((Utility.isOnline(SignInUpActivity.this))) {

                    if (mEditTextPhoneNumber.getText().toString().trim().length() > 0) {


                        // Length is measured on the trimmed raw text before separators are
                        // stripped, so '+1 2-3' meets the six-character minimum but normalizes to
                        // '123'.
                        if (mEditTextPhoneNumber.getText().toString().trim().length() > 5) {



                            if (mEditTextPassword.getText().toString().trim().length() > 0) {
                                if (mEditTextConfirmPassword.getText().toString().trim().length() > 0) {

                                    if (mEditTextPassword.getText().toString().trim().length() > 2) {

                                        // Equality compares the untrimmed text while the length
                                        // checks trim it, so 'abc' and 'abc ' count as different.
                                        if (mEditTextPassword.getText().toString().equals(mEditTextConfirmPassword.getText().toString())) {
                                            String phoneNumber = mEditTextPhoneNumber.getText().toString().trim();

                                            // Every '+', space and dash is removed in turn: '+1
                                            // 555-0100' becomes '1 555-0100', then '1555-0100',
                                            // then '15550100'.
                                            if (phoneNumber.contains("+"))
                                                phoneNumber = phoneNumber.replace("+", "");

                                            if (phoneNumber.contains(" "))
                                                phoneNumber = phoneNumber.replace(" ", "");

                                            if (phoneNumber.contains("-"))
                                                phoneNumber = phoneNumber.replace("-", "");


                                            // When MA_BInfo already knows a corrected number, the
                                            // sign-up request goes out directly; the number sent
                                            // is the typed one, not the MA_BInfo value.
                                            if(MA_BInfo.getCorrectedPhoneNumber(SignInUpActivity.this)!= null && !MA_BInfo.getCorrectedPhoneNumber(SignInUpActivity.this).equals("")){
                                                String paasword = mEditTextPassword.getText().toString().trim();
                                                String language = PreferenceData.getStringPref("language", mContext);
                                                type = "signup";
                                                // Login reads its arguments by position: 0 number, 1
                                                // password, 2 language, 3 type.
                                                new Login().execute(phoneNumber, paasword, language, "signup", MA_BInfo.getCorrectedPLMN(SignInUpActivity.this));
                                            }else {
                                                // Without an MA_BInfo number, the password and
                                                // number are saved through Utility and OTPActivity
                                                // opens with viewType '1'. This activity finishes,
                                                // so back does not return to it.
                                                Utility.savePassword(mContext, mEditTextPassword.getText().toString().trim());
                                                Utility.savePhoneNumber(mContext, phoneNumber);
                                                Intent load_OTP_Activity = new Intent(SignInUpActivity.this, OTPActivity.class);
                                                load_OTP_Activity.putExtra("viewType", "1");
                                                startActivity(load_OTP_Activity);
                                                finish();
                                            }



                                        } else {
                                            Toast.makeText(mContext, R.string.password_not_matched, Toast.LENGTH_LONG).show();
                                        }


                                    } else {

                                        Toast.makeText(mContext, R.string.password_character_length, Toast.LENGTH_LONG).show();
                                    }


                                } else {
                                    // An empty field shows its own hint text as the error message.
                                    mEditTextConfirmPassword.setError(mEditTextConfirmPassword.getHint().toString() + "");
                                }

                            } else {
                                mEditTextPassword.setError(mEditTextPassword.getHint().toString() + "");
                            }


                        } else {
                            mEditTextPhoneNumber.setError(getString(R.string.phone_number_invalid));
                        }

                    } else {
                        mEditTextPhoneNumber.setError(mEditTextPhoneNumber.getHint().toString() + "");
                    }
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.no_network_connection_detected), Toast.LENGTH_LONG).show();
                }


            }
        });

        mButtonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-in form runs the same ordered checks as sign-up, without the
                // confirmation and equality steps.
                if ((Utility.isOnline(SignInUpActivity.this))) {

                    if (mEditTextPhoneLogin.getText().toString().trim().length() > 0) {

                        if (mEditTextPhoneLogin.getText().toString().trim().length() > 5) {


                            if (mEditTextPasswordLogin.getText().toString().trim().length() > 0) {


                                if (mEditTextPasswordLogin.getText().toString().trim().length() > 2) {

                                    String phoneNumber = mEditTextPhoneLogin.getText().toString().trim();
                                    String password = mEditTextPasswordLogin.getText().toString().trim();
                                    String language = PreferenceData.getStringPref("language", mContext);

                                    if (phoneNumber.contains("+"))
                                        phoneNumber = phoneNumber.replace("+", "");

                                    if (phoneNumber.contains(" "))
                                        phoneNumber = phoneNumber.replace(" ", "");

                                    if (phoneNumber.contains("-"))
                                        phoneNumber = phoneNumber.replace("-", "");

                                    // Organic installs go through callLookup first, and the login
                                    // request waits for lookupResult. Other installs send it at
                                    // once with MA_BInfo's corrected PLMN.
                                    if (Utility.isOrganic(SignInUpActivity.this)) {
                                        phoneNumberForAlreadyPremium = phoneNumber;
                                        callLookup(phoneNumber, password);
                                    } else {
                                        new Login().execute(phoneNumber, password, language, "signin", MA_BInfo.getCorrectedPLMN(SignInUpActivity.this));
                                    }

                                } else {

                                    Toast.makeText(mContext, R.string.password_character_length, Toast.LENGTH_LONG).show();
                                }


                            } else {
                                mEditTextPasswordLogin.setError(mEditTextPasswordLogin.getHint().toString() + "");
                            }

                        } else {
                            mEditTextPhoneLogin.setError(getString(R.string.phone_number_invalid));
                        }

                    } else {
                        mEditTextPhoneLogin.setError(mEditTextPhoneLogin.getHint().toString() + "");
                    }

                } else {
                    Toast.makeText(SignInUpActivity.this, getResources().getString(R.string.no_network_connection_detected), Toast.LENGTH_LONG).show();
                }
            }
        });

        mTextViewForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number to send is chosen in this order: MA_BInfo's corrected number, then
                // the number Utility stored, then the typed login field, normalized. The first and
                // last paths check the field; the stored-number path does not.
                String phonenumber = MA_BInfo.getCorrectedPhoneNumber(SignInUpActivity.this);
                if (phonenumber != null && !phonenumber.isEmpty())
                {
                    // Here the field only gates the request; the MA_BInfo number is sent whatever
                    // was typed. These length checks do not trim, so spaces count.
                    if (mEditTextPhoneLogin.getText().toString().length() > 0){
                            if (mEditTextPhoneLogin.getText().toString().length() > 5)
                                new forgetPasswordAPI().execute(phonenumber);
                            else
                                mEditTextPhoneLogin.setError(SignInUpActivity.this.getString(R.string.phone_number_invalid));

                    }else {
                        mEditTextPhoneLogin.setError(mEditTextPhoneLogin.getHint().toString() + "");
                        Utility.alert(SignInUpActivity.this.mContext, SignInUpActivity.this.getString(R.string.forgetpassword_title), SignInUpActivity.this.getString(R.string.no_phonenumber));
                    }

                }else
                {
                    String phonenumberUtility = Utility.getPhoneNumber(SignInUpActivity.this);
                    Logcat.e(tag,"phonenumberUtility:" + phonenumberUtility);
                    if (phonenumberUtility == null || phonenumberUtility.isEmpty()){
                        Logcat.e(tag,"edit:" + mEditTextPhoneLogin.getText());
                        if (mEditTextPhoneLogin.getText().toString().trim().length() > 0){
                            if (mEditTextPhoneLogin.getText().toString().length() > 5){
                                    // The typed number is normalized like the submit paths before
                                    // it is sent.
                                    String phoneNumber = mEditTextPhoneLogin.getText().toString();
                                    if (phoneNumber.contains("+"))
                                        phoneNumber = phoneNumber.replace("+", "");

                                    if (phoneNumber.contains(" "))
                                        phoneNumber = phoneNumber.replace(" ", "");

                                    if (phoneNumber.contains("-"))
                                        phoneNumber = phoneNumber.replace("-", "");

                                    new forgetPasswordAPI().execute(phoneNumber);
                            }else {
                                mEditTextPhoneLogin.setError(SignInUpActivity.this.getString(R.string.phone_number_invalid));
                            }

                        }else {
                            mEditTextPhoneLogin.setError(mEditTextPhoneLogin.getHint().toString() + "");
                            Utility.alert(SignInUpActivity.this.mContext, SignInUpActivity.this.getString(R.string.forgetpassword_title), SignInUpActivity.this.getString(R.string.no_phonenumber));
                        }
                    } else {
                        // A stored number is sent as it is, with no field check or normalization.
                        new forgetPasswordAPI().execute(phonenumberUtility);
                    }
                }
            }
        });

        // tab_type '1' opens sign-up. Any other integer, or text that fails to parse, opens login
        // and also prepares the sign-up phone field. With no extra, sign-up opens.
        if (getIntent().hasExtra("tab_type")) {
            try {
                int tab_type = Integer.parseInt(getIntent().getStringExtra("tab_type"));
                if (tab_type == 1) {

                    signUpViewSetup();
                } else {
                    loginViewSetup();
                    setSignUpPhoneNumberView();
                }
            } catch (Exception ignore) {
                loginViewSetup();
                setSignUpPhoneNumberView();
            }
        } else {
            signUpViewSetup();
        }

        // isAlreadyUser is copied into isBack, which later enables the up arrow and lets back and
        // up close this screen.
        if (getIntent().hasExtra("isAlreadyUser"))
        {
            Logcat.e(tag, "isAlreadyUser :" + getIntent().getExtras().getBoolean("isAlreadyUser"));
            PreferenceData.setBooleanPref("isBack", this, getIntent().getExtras().getBoolean("isAlreadyUser"));
        }

        if (getIntent().hasExtra("checkLogin")) {

            checkLogin = true;

        }

        if (getIntent().hasExtra("disableSignup")) {
                Logcat.e(tag,"disableSignup");
                disableSignup = getIntent().getExtras().getBoolean("disableSignup");
        }

        // Hiding the sign-up header removes the only way to switch to the sign-up tab by tapping.
        if (disableSignup) {
            mLayoutSignUpHeader.setVisibility(View.GONE);

        }

        // An empty stored number sets up the hint picker. Otherwise both phone fields show the
        // stored number and become read-only, because the key listener, focus and click handling
        // are removed. Any exception in this block is ignored.
        try{
            if (Utility.getPhoneNumber(SignInUpActivity.this).equals("")) {
                setupHintNumber();
            } else {
                Logcat.e(tag, "phoneNumber :" + Utility.getPhoneNumber(SignInUpActivity.this));
                mEditTextPhoneLogin.setText(Utility.getPhoneNumber(SignInUpActivity.this));
                mEditTextPhoneNumber.setText(Utility.getPhoneNumber(SignInUpActivity.this));
                mEditTextPhoneLogin.setKeyListener(null);
                mEditTextPhoneLogin.setFocusable(false);
                mEditTextPhoneLogin.setFocusableInTouchMode(false);
                mEditTextPhoneLogin.setClickable(false);
                mEditTextPhoneNumber.setKeyListener(null);
                mEditTextPhoneNumber.setFocusable(false);
                mEditTextPhoneNumber.setFocusableInTouchMode(false);
                mEditTextPhoneNumber.setClickable(false);
            }


        }catch (Exception exa){}


    }


    /**
     * Marks the login tab with the accent color and the sign-up tab white, shows the login form
     * and prepares its phone field.
     */
    public void loginViewSetup() {

        mLayoutLoginBG.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        mLayoutSignUpBG.setBackgroundColor(getResources().getColor(R.color.white));

        mLayoutLogin.setVisibility(View.VISIBLE);
        mLayoutSignUpMain.setVisibility(View.GONE);
        setSignInPhoneNumberLoginView();
    }

    /**
     * The mirror of loginViewSetup: the sign-up tab gets the accent color, its form is shown and
     * its phone field is prepared.
     */
    public void signUpViewSetup() {

        mLayoutLoginBG.setBackgroundColor(getResources().getColor(R.color.white));
        mLayoutSignUpBG.setBackgroundColor(getResources().getColor(R.color.colorAccent));

        mLayoutLogin.setVisibility(View.GONE);
        mLayoutSignUpMain.setVisibility(View.VISIBLE);
        setSignUpPhoneNumberView();
    }

    /**
     * Enables and focuses the field; the hint picker opens only when the field is empty, so a
     * filled field keeps its text.
     */
    public void setupFouceView(EditText editText) {
        editText.setEnabled(true);
        editText.requestFocus();
        if (TextUtils.isEmpty(editText.getText().toString())) {
            showHintPhone();
        }
    }


    /**
     * Hides the keyboard if the sign-up phone field has focus, then launches the phone-number hint
     * picker with a cancel button. The choice returns to onActivityResult under RC_HINT_PHONE; a
     * failure to launch is ignored.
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
            startIntentSenderForResult(intent.getIntentSender(), RC_HINT_PHONE, null, 0, 0, 0);
        }catch (Exception ig){}
    }

    /**
     * Posts the focus and soft-keyboard request on handler to run POST_DELAY milliseconds later;
     * SHOW_IMPLICIT marks it as a soft request.
     */
    public void showKeyboard(final EditText editText) {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, POST_DELAY);
    }


    /**
     * Hides the keyboard only when the given field is the one that holds focus.
     */
    public void hideKeyboard(EditText editText) {
        View v = getCurrentFocus();
        if (v.equals(editText)) {
            manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * If Utility.isOpenBActivity is set and MA_BInfo has a corrected number, the sign-up field is
     * locked to that number. In every other case the field is made editable and focused, which may
     * open the hint picker. Exceptions are swallowed.
     */
    public void setSignUpPhoneNumberView() {
        try {
            if (Utility.isOpenBActivity(SignInUpActivity.this))
            {
                String number = MA_BInfo.getCorrectedPhoneNumber(SignInUpActivity.this);
                Logcat.e(SignInUpActivity.class.getSimpleName(), " setSignUpPhoneNumberView phone number:" + number);
                if (number != null && !number.equals("")) {
                    Logcat.e(SignInUpActivity.class.getSimpleName(), "phone number: if");
                    mEditTextPhoneNumber.setKeyListener(null);
                    mEditTextPhoneNumber.setText(number);
                    mEditTextPhoneNumber.setFocusable(false);
                    mEditTextPhoneNumber.setFocusableInTouchMode(false);
                    mEditTextPhoneNumber.setClickable(false);
                } else {
                    Logcat.e(SignInUpActivity.class.getSimpleName(), "phone number: if");
                    mEditTextPhoneNumber.setFocusable(true);
                    mEditTextPhoneNumber.setFocusableInTouchMode(true);
                    mEditTextPhoneNumber.setClickable(true);
                    setupFouceView(mEditTextPhoneNumber);
                }
            } else {
                mEditTextPhoneNumber.setFocusable(true);
                mEditTextPhoneNumber.setFocusableInTouchMode(true);
                mEditTextPhoneNumber.setClickable(true);
                setupFouceView(mEditTextPhoneNumber);
            }
        }catch (Exception ig){}
    }

    /**
     * Same rule as setSignUpPhoneNumberView, applied to the login phone field.
     */
    public void setSignInPhoneNumberLoginView() {
        try {
            if (Utility.isOpenBActivity(SignInUpActivity.this))
            {
                String number = MA_BInfo.getCorrectedPhoneNumber(SignInUpActivity.this);
                Logcat.e(SignInUpActivity.class.getSimpleName(), " setSignInPhoneNumberLoginView phone number:" + number);
                if (number != null && !number.equals("")) {

                    Logcat.e(SignInUpActivity.class.getSimpleName(), "phone number: if");
                    mEditTextPhoneLogin.setKeyListener(null);
                    mEditTextPhoneLogin.setText(number);
                    mEditTextPhoneLogin.setFocusable(false);
                    mEditTextPhoneLogin.setFocusableInTouchMode(false);
                    mEditTextPhoneLogin.setClickable(false);

                } else {
                    Logcat.e(SignInUpActivity.class.getSimpleName(), "phone number: else");
                    mEditTextPhoneLogin.setFocusable(true);
                    mEditTextPhoneLogin.setFocusableInTouchMode(true);
                    mEditTextPhoneLogin.setClickable(true);
                    setupFouceView(mEditTextPhoneLogin);

                }
            } else {
                mEditTextPhoneLogin.setFocusable(true);
                mEditTextPhoneLogin.setFocusableInTouchMode(true);
                mEditTextPhoneLogin.setClickable(true);
                setupFouceView(mEditTextPhoneLogin);
            }

        }catch (Exception ig){}
    }

    /**
     * onPause and onResume pass the lifecycle to the Adjust SDK so its session tracking follows
     * this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }


    /**
     * Sets the app name as the title and shows an active up arrow only when the isBack preference
     * is true.
     */
    public void setupActionbar() {
        Logcat.e(SignInUpActivity.class.getSimpleName(), "setupActionbar");
        final ActionBar ab = getSupportActionBar();
        ab.setTitle(getString(R.string.app_name));
        if (!PreferenceData.getBooleanPref("isBack", this)) {
            Logcat.e(SignInUpActivity.class.getSimpleName(), "setupActionbar false");
            ab.setHomeButtonEnabled(false);
            ab.setDisplayHomeAsUpEnabled(false);
        } else {
            Logcat.e(SignInUpActivity.class.getSimpleName(), "setupActionbar true");
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Handles three request codes: the hint picker, MA_BActivity under B_CODE, and code 3 for the
     * lookup. super is always called last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logcat.e(SignInUpActivity.class.getSimpleName(), "onActivityResult");
        if (requestCode == RC_HINT_PHONE) {
            if (resultCode == RESULT_OK) {
                // The picked credential's id holds the phone number. It is normalized the same way
                // as typed input and placed in whichever form is visible; the sign-up form takes
                // priority.
                Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                if (credential.getId() != null) {
                    String number = credential.getId();

                    if (number.contains("+"))
                        number = number.replace("+", "");

                    if (number.contains(" "))
                        number = number.replace(" ", "");

                    if (number.contains("-"))
                        number = number.replace("-", "");

                    if (mLayoutSignUpMain.getVisibility() == View.VISIBLE) {

                        mEditTextPhoneNumber.setText(number);
                    } else if (mEditTextPhoneLogin != null) {

                        mEditTextPhoneLogin.setText(number);
                    }
                } else {
                    // With no id, a cancelled picker or any other result code, the keyboard is
                    // shown on the visible phone field instead.
                    if (mLayoutSignUpMain.getVisibility() == View.VISIBLE) {
                        showKeyboard(mEditTextPhoneNumber);
                    } else if (mEditTextPhoneLogin != null) {
                        showKeyboard(mEditTextPhoneLogin);
                    }
                }
            } else {
                if (mLayoutSignUpMain.getVisibility() == View.VISIBLE) {
                    showKeyboard(mEditTextPhoneNumber);
                } else if (mEditTextPhoneLogin != null) {
                    showKeyboard(mEditTextPhoneLogin);
                }
            }
        }

        if (requestCode == B_CODE) {


            // If MA_BInfo reports that the app needs an update, the screen closes before the
            // result code is read.
            if (MA_BInfo.isAppNeedsUpdate(SignInUpActivity.this)) {
                finish();
                return;
            }

            if (resultCode == RESULT_OK) {

                Logcat.e(SignInUpActivity.class.getSimpleName(), "OnActivityResult :" + MA_BInfo.getBStatus(SignInUpActivity.this));
                // A positive MA_BInfo status marks the user premium and active, clears isBack,
                // sets isLogin and fetches content. A negative status clears both flags and closes
                // the screen.
                if (MA_BInfo.getBStatus(SignInUpActivity.this)) {
                    Utility.isPremium = true;
                    Utility.isActiveUser = true;
                    PreferenceData.setBooleanPref("isBack", SignInUpActivity.this, false);
                    PreferenceData.setBooleanPref("isLogin", SignInUpActivity.this, true);
                    callContentAPI();
                } else {
                    Utility.isPremium = false;
                    Utility.isActiveUser = false;
                    finish();
                }

            }

            // RESULT_CANCELED is 0, so a cancelled MA_BActivity clears both flags and closes the
            // screen.
            if (resultCode == 0)
            {
                Logcat.e("", "Result: Payment Unsucess");
                Utility.isActiveUser = false;
                Utility.isPremium = false;
                finish();
            }

        } else if (requestCode == 3) {
            // result of the lookup's credential read request
            Logcat.e("", "onActivityResult: requestCode == MA_Lookup.RC_READ");
            if (lookup != null) {
                lookup.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The up button is always consumed here, but it closes the screen only when isBack is true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case android.R.id.home:
                if (PreferenceData.getBooleanPref("isBack", this)) {
                    onBackPressed();
                    finish();
                }
                return true;

        }


        return super.onOptionsItemSelected(item);
    }


    /**
     * The back key does nothing unless isBack is true, which keeps the user on this screen until
     * the intent extra or a login outcome allows leaving.
     */
    @Override
    public void onBackPressed() {
        if (PreferenceData.getBooleanPref("isBack", this)) {
            finish();
        }
    }

    /**
     * Stores isVerifyMSISDN and BNumber in MA_PreferenceData, shows a wait dialog that cannot be
     * cancelled, and starts MA_Lookup. The outcome returns through lookupResult, which reads the
     * password from the field again.
     */
    private void callLookup(String phoneNumber, String passcode) {
        MA_PreferenceData.setBooleanPref("isVerifyMSISDN", this, true);
        MA_PreferenceData.setStringPref("BNumber", this, phoneNumber);
        pdialog = new ProgressDialog(this);
        pdialog.setMessage(getString(R.string.please_wait));
        pdialog.setCancelable(false);
        pdialog.setCanceledOnTouchOutside(false);
        pdialog.show();
        lookup = new MA_Lookup(this);
        lookup.LookUpUserStatus(this);
    }

    /**
     * Kept in a field so onActivityResult can pass request code 3 on to the running lookup.
     */
    MA_Lookup lookup;

    @Override
    public void lookupResult(int i, String s, Boolean aBoolean, String s1, String s2) {
        Logcat.e("AlreadyPremiumActivity", "User status: " + i + " description: " + s);

        Logcat.e("AlreadyPremiumActivity", "lookupResult: Adjust.onPause()");
        Log.e("lookupResult", "lookupResult : " + i);
        try {
            if (pdialog != null && pdialog.isShowing()) {
                pdialog.dismiss();
            }

            Utility.setLookUpResult(SignInUpActivity.this, String.valueOf(i));

            if (i == 0) {
                String passcode = mEditTextPasswordLogin.getText().toString().trim();

                String language = PreferenceData.getStringPref("language", mContext);
                // The password is read from the field now, not at the click, so any edit made
                // during the lookup is what gets sent.
                new Login().execute(phoneNumberForAlreadyPremium, passcode, language, "signin", MA_DeviceInfo.getPLMN(SignInUpActivity.this));

            } else if (i == 1) {

                // Code 1 also writes the normalized number back to BNumber before signing in.
                MA_PreferenceData.setStringPref("BNumber", SignInUpActivity.this, phoneNumberForAlreadyPremium);

                String passcode = mEditTextPasswordLogin.getText().toString().trim();
                String language = PreferenceData.getStringPref("language", mContext);

                new Login().execute(phoneNumberForAlreadyPremium, passcode, language, "signin", MA_DeviceInfo.getPLMN(SignInUpActivity.this));

            } else if (i == 2) {
                Utility.isPremium = false;
                Utility.isActiveUser = false;
                // After setOpenBActivity is set, a later successful sign-in goes to callContentAPI
                // instead of the splash screen, and the phone-field setup methods lock to
                // MA_BInfo's number.
                Utility.setOpenBActivity(SignInUpActivity.this, true);
                // When offline, only a toast is shown and the user stays on this screen.
                if (Utility.isOnline(SignInUpActivity.this)) {
                    startActivityForResult(new Intent(this, MA_BActivity.class), B_CODE);
                } else {
                    Toast.makeText(SignInUpActivity.this, getString(R.string.no_network_connection_detected), Toast.LENGTH_SHORT).show();
                }

            } else if (i == 3) {
                Logcat.e("SignInUpActivity", "lookup 3");
                Utility.isPremium = false;
                Utility.isActiveUser = false;

                // The dialog cannot be cancelled; its OK button dismisses it and finishes the
                // activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.account_not_found));
                builder.setCancelable(false);

                builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logcat.e("SignInUpActivity", "lookup click");
                        dialog.dismiss();
                        finish();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }

        } catch (Exception e) {
            // Any exception in the branches above clears the premium and active flags and shows
            // subscription_not_found.
            Utility.isPremium = false;
            Utility.isActiveUser = false;
            alertDialog(SignInUpActivity.this, "", getString(R.string.subscription_not_found));
        }

    }

    /**
     * Builds a message dialog that cannot be cancelled and whose OK only dismisses it; an empty
     * title is skipped, so no title appears.
     */
    public void alertDialog(Context context, String title, String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        if (title.length() != 0)
            alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setNeutralButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    // Encodes a user-entered value for use as a URL query parameter
    private static String encodeParam(String value) {
        // null is returned unchanged; 'a b&c' becomes 'a+b%26c'. If encoding throws, the raw value
        // is returned.
        if (value == null)
            return null;
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Clears the ALLFAV and ALLRAT lists in TinyDB, builds a signed content request and runs
     * ContentApi. When offline, it shows a toast and closes the screen.
     */
    private void callContentAPI() {
        if (Utility.isOnline(this)) {
            TinyDB tinyDB = new TinyDB(SignInUpActivity.this);
            tinyDB.remove("ALLFAV");
            tinyDB.remove("ALLRAT");
            // Each request gets a fresh UUID, and HashSignature is the MD5 of the ClientGuid
            // string resource followed by that UUID, so the signature changes on every call.
            String transactionId = UUID.randomUUID().toString();
            String signatureStringBase = getString(R.string.ClientGuid) + transactionId;
            String md5Hash = Utility.getMD5Hash(signatureStringBase);
            String plmn;

            // The number falls back from MA_BInfo's corrected value to the one Utility stored, and
            // the country from MA_BInfo to the device locale.
            String phonenumber = MA_BInfo.getCorrectedPhoneNumber(SignInUpActivity.this);
            if (phonenumber == null || phonenumber.isEmpty())
                phonenumber = Utility.getPhoneNumber(SignInUpActivity.this);


            String country = MA_BInfo.getCountry(SignInUpActivity.this);
            if (country == null || country.equals(""))
                country = MA_DeviceInfo.getCountryFromLocale(SignInUpActivity.this);

            try {

                // MA_DeviceInfo's PLMN replaces the corrected one when it is null, empty or '-1',
                // or when reading it throws.
                plmn = MA_BInfo.getCorrectedPLMN(SignInUpActivity.this);
                if (plmn == null || plmn.isEmpty() || plmn.equalsIgnoreCase("-1"))
                    plmn = MA_DeviceInfo.getPLMN(SignInUpActivity.this);
            } catch (Exception ex) {
                plmn = MA_DeviceInfo.getPLMN(SignInUpActivity.this);
            }

            // The request carries the Utility premium and active flags as they stand now, which
            // onActivityResult may have just set.
            String url = "https://appsapi.example/gamesbox/Apis/getContent?apisource=0&packageid=com.valledor.gamesbox&platformId=0&TransactionID=" + transactionId + "&HashSignature=" + md5Hash + "&ClientKey=" +
                    getString(R.string.ClientKey) + "&isPremium=" + Utility.isPremium+  "&isActive=" + Utility.isActiveUser + "&isOrganic=" + Utility.isOrganic(SignInUpActivity.this) + "&phonenumber=" + phonenumber + "&country=" + country + "&plmn=" + plmn + "&apisource=0";
            Logcat.e(tag,
                    "url: " + url);
            new ContentApi().execute(url);

        } else {
            Toast.makeText(SignInUpActivity.this, R.string.no_internet_connexion, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * A dialog that cannot be cancelled and whose OK finishes the activity; ContentApi uses it
     * when no content arrives.
     */
    private void showErrorMessageDialog(String errorMessage) {


        android.support.v7.app.AlertDialog.Builder alertDialog2 = new android.support.v7.app.AlertDialog.Builder(SignInUpActivity.this, R.style.MyAlertDialogStyle);


        alertDialog2.setMessage(errorMessage);
        alertDialog2.setCancelable(false);

        alertDialog2.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        android.support.v7.app.AlertDialog alert2 = alertDialog2.create();
        alert2.show();

    }

    /**
     * Sends the forgot-password request for the number passed as its only argument, with a
     * progress dialog that cannot be cancelled shown meanwhile.
     */
    public class forgetPasswordAPI extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
            Logcat.e(SignInUpActivity.class.getSimpleName(), "Login onPreExecute");
        }

        @Override
        protected JSONObject doInBackground(String... data) {
            Logcat.e(SignInUpActivity.class.getSimpleName(), "Login doInBackground");
            // The signature and PLMN fallback follow the same rules as in callContentAPI.
            String transactionId = UUID.randomUUID().toString();
            String signatureStringBase = getString(R.string.ClientGuid) + transactionId;
            String md5Hash = Utility.getMD5Hash(signatureStringBase);
            String plmn;
            try {

                plmn = MA_BInfo.getCorrectedPLMN(SignInUpActivity.this);
                if (plmn == null || plmn.isEmpty() || plmn.equalsIgnoreCase("-1"))
                    plmn = MA_DeviceInfo.getPLMN(SignInUpActivity.this);
            } catch (Exception ex) {
                plmn = MA_DeviceInfo.getPLMN(SignInUpActivity.this);
            }

            // Only the phone number goes through encodeParam; the request also reports the stored
            // language and the current Utility flags.
            String url = "https://appsapi.example/gamesbox/Apis/ForgetPassword?apisource=0&packageid=com.valledor.gamesbox&platformId=0&TransactionID=" + transactionId + "&HashSignature=" + md5Hash + "&plmn=" +
                    plmn +"&phonenumber=" + encodeParam(data[0]) + "&isPremium=" + Utility.isPremium + "&language=" + PreferenceData.getStringPref("language", SignInUpActivity.this) + "&isOrganic=" + Utility.isOrganic(SignInUpActivity.this) + "&isActiveUser=" + Utility.isActiveUser;
            Logcat.e(SignInUpActivity.class.getSimpleName(), "Login url: " + url);

            MA_JSONParser jsonParser = new MA_JSONParser();

            Logcat.e(SignInUpActivity.class.getSimpleName(), "url : " + url);

            // MA_JSONParser fetches and parses the response; onPostExecute treats a null result as
            // a connection failure.
            JSONObject json = jsonParser.getJSONFromUrl("SignInUpActivity",SignInUpActivity.this.mContext, url);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            Logcat.e(SignInUpActivity.class.getSimpleName(), "Login result: " + result);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (result != null) {


                try {
                    // The server's result text is shown whenever both the error and result keys
                    // are present, whatever the error value. Any other shape gives a generic
                    // error, and an exception gives the no-connection message.
                    if (result != null && result.has("error") && result.has("result")) {

                       Utility.alert(SignInUpActivity.this.mContext, SignInUpActivity.this.getString(R.string.forgetpassword_title), result.getString("result"));

                    }
                    else {

                        Utility.alert(SignInUpActivity.this.mContext, SignInUpActivity.this.getString(R.string.error), SignInUpActivity.this.getString(R.string.something_went_wrong_please_try_later));
                    }

                } catch (Exception ex) {
                    Utility.alert(SignInUpActivity.this.mContext, getString(R.string.forgetpassword_title), getString(R.string.no_internet_cnx_found));
                }

            } else {
                Utility.alert(mContext, getString(R.string.error), getString(R.string.no_internet_cnx_found));
            }

            super.onPostExecute(result);
        }
    }


    /**
     * Sends the sign-in or sign-up request and, after the user confirms success, saves the
     * credentials and moves on to the next screen.
     */
    public class Login extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;
        /**
         * Copies of the request values, kept for the success dialog, which runs after
         * doInBackground has returned.
         */
        String phoneNumb = "";
        String passcode = "";
        String lang = "";

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
            Logcat.e(SignInUpActivity.class.getSimpleName(), "Login onPreExecute");
        }

        @Override
        protected JSONObject doInBackground(String... data) {
            Logcat.e(SignInUpActivity.class.getSimpleName(), "Login doInBackground");
            // Writing the outer type field here lets the success dialog read the type this task
            // used.
            type = data[3];
            passcode = data[1];
            lang = data[2];
            // A null or empty language falls back to 'en'.
            if (lang == null || lang.equals(""))
                lang = "en";


            String plmn;
            try {

                plmn = MA_BInfo.getCorrectedPLMN(SignInUpActivity.this);
                if (plmn == null || plmn.isEmpty() || plmn.equalsIgnoreCase("-1"))
                    plmn = MA_DeviceInfo.getPLMN(SignInUpActivity.this);
            } catch (Exception ex) {
                plmn = MA_DeviceInfo.getPLMN(SignInUpActivity.this);
            }


            // The password fragment is built once, so the exact same string can be swapped for a
            // mask in the logged copy.
            String passwordParam = "&password=" + encodeParam(data[1]);
            String url = "https://appsapi.example/gamesbox/Apis/Login?apisource=0&packageid=com.valledor.gamesbox&platformId=0&type=" + type + "&phonenumber=" + encodeParam(data[0]) + passwordParam +
                    "&language=" + lang + "&plmn=" + plmn+ "&isOrganic=" + Utility.isOrganic(SignInUpActivity.this)+ "&isPremium=" + Utility.isPremium + "&isActiveUser=" + Utility.isActiveUser;

            // the password is masked in the logged url
            String logUrl = url.replace(passwordParam, "&password=***");
            Logcat.e(SignInUpActivity.class.getSimpleName(), "Login url: " + logUrl);
            phoneNumb = data[0];
            MA_JSONParser jsonParser = new MA_JSONParser();
            // getting JSON string from URL
            Logcat.e(SignInUpActivity.class.getSimpleName(), "url : " + logUrl);

            // The unmasked url is the one sent.
            JSONObject json = jsonParser.getJSONFromUrl("SignInUpActivity",mContext, url);
            return json;
        }

        @Override
        protected void onPostExecute(final JSONObject result) {

            Logcat.e(SignInUpActivity.class.getSimpleName(), "Login result: " + result);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (result != null) {


                try {
                    // An error value of 0 means success. Any other value shows the server's result
                    // text, and a response with no error key shows a generic message.
                    if (result != null && result.has("error")) {

                        if (result.getInt("error") == 0) {

                            // The credentials are saved only when the user presses OK on this
                            // dialog, not when the response arrives.
                            AlertDialog.Builder builder = new AlertDialog.Builder(SignInUpActivity.this);
                            builder.setMessage(getString(R.string.successfull_login));

                            builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Utility.savePassword(mContext, passcode);
                                    Utility.savePhoneNumber(mContext, phoneNumb);
                                    // Success sets isBack true and isLogin false, so back and up
                                    // can leave the screen afterwards.
                                    PreferenceData.setBooleanPref("isBack", SignInUpActivity.this, true);
                                    PreferenceData.setBooleanPref("isLogin", SignInUpActivity.this, false);
                                    if (result.has("userId")) {
                                        // If the userId cannot be read as an int, 0 is saved
                                        // instead.
                                        int userId = 0;
                                        try {
                                            userId = result.getInt("userId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Logcat.e(SignInUpActivity.class.getSimpleName(), "user Id: " + userId);
                                        Utility.saveUserId(mContext, userId);
                                    }
                                    // A sign-in without the isOpenBActivity flag restarts at
                                    // SplashScreenActivity and clears activities above it. A
                                    // sign-up, or a sign-in after MA_BActivity, goes straight to
                                    // callContentAPI.
                                    if (type.equalsIgnoreCase("signin") && !Utility.isOpenBActivity(SignInUpActivity.this)) {
                                        Intent SplashScreen = new Intent(getApplicationContext(), SplashScreenActivity.class);
                                        SplashScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(SplashScreen);
                                        finish();
                                    } else {
                                        callContentAPI();
                                    }

                                }
                            });

                            AlertDialog dialog = builder.create();
                            dialog.show();

                        } else {
                            // On a failed login, isBack is cleared if a phone number or a password
                            // is already stored, so back and up no longer leave this screen.
                            if (Utility.getPhoneNumber(SignInUpActivity.this)!= null && !Utility.getPhoneNumber(SignInUpActivity.this).equals("")){
                                PreferenceData.setBooleanPref("isBack", SignInUpActivity.this, false);
                            }
                            if (Utility.getPassword(SignInUpActivity.this)!= null && !Utility.getPassword(SignInUpActivity.this).equals("")){
                                PreferenceData.setBooleanPref("isBack", SignInUpActivity.this, false);
                            }
                            Utility.alert(mContext, getString(R.string.error), result.getString("result"));
                            Logcat.e(SignInUpActivity.class.getSimpleName(), "Login error message:  " + result.getString("result"));
                        }
                    } else {
                        Utility.alert(mContext, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
                    }

                } catch (Exception ex) {
                    Utility.alert(mContext, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
                }

            } else {
                // A null response from MA_JSONParser shows error_retrieving_user.
                Utility.alert(mContext, getString(R.string.error), getString(R.string.error_retrieving_user));
            }

            super.onPostExecute(result);
        }
    }


    /**
     * Downloads the game content; on success it hands the categories to MainActivityNew and closes
     * this screen.
     */
    public class ContentApi extends AsyncTask<String, Void, ArrayList<GamesCategoryNew>> {
        /**
         * The constructor builds the progress dialog into the outer dialog field, on whichever
         * thread creates the task.
         */
        public ContentApi() {
            dialog = Utility.createDialog(SignInUpActivity.this);
        }


        protected void onPreExecute() {
            try {
                if (dialog != null)
                    dialog.show();

            } catch (Exception e) {

            }
            super.onPreExecute();
        }

        @Override
        protected ArrayList<GamesCategoryNew> doInBackground(String... urls) {

            JSONArray c_items = null;
            JSONObject json = null;
            MA_JSONParser jsonParser = new MA_JSONParser();
            JSONArray contentArray = null;
            try {
                TinyDB tinyDB = new TinyDB(SignInUpActivity.this);
                ArrayList<String> favIdsArray = new ArrayList<>();
                ArrayList<GamesCategoryNew> contentList = new ArrayList<>();
                ArrayList<Game> gamesArrayFav = new ArrayList<>();

                // getting JSON string from URL
                json = jsonParser.getJSONFromUrl("SignInUpActivity",SignInUpActivity.this, urls[0]);

                // Only the first element of Content is read; its HTML5 array holds one object per
                // category.
                if (json.has("Content")) {
                    contentArray = json.getJSONArray("Content");
                    JSONObject contentObj = contentArray.getJSONObject(0);
                    if (contentObj.has("HTML5")) {
                        c_items = contentObj.getJSONArray("HTML5");

                        for (int i = 0; i < c_items.length(); i++) {
                            JSONObject data = c_items.getJSONObject(i);

                            Category category = Category.getCategory(data);
                            // a category without a Content array has no games
                            SplashScreenActivity.gamesArray = new ArrayList<>();
                            if (data.has("Content") && !data.isNull("Content")) {
                                JSONArray g_content = data.getJSONArray("Content");
                                SplashScreenActivity.gamesArray = Game.getGames(g_content, category.getName(), category.getId() + "");
                                for (int g = 0; g < SplashScreenActivity.gamesArray.size(); g++) {
                                    Game g_obj = SplashScreenActivity.gamesArray.get(g);
                                    // A game counts as a favorite only when isFavorite is exactly
                                    // 'True'; favIdsArray stops the same id being added twice
                                    // across categories.
                                    if (g_obj.getIsFavorite() != null && g_obj.getIsFavorite().equals("True") && !favIdsArray.contains(g_obj.getId())) {
                                        favIdsArray.add(g_obj.getId());
                                        gamesArrayFav.add(g_obj);
                                    }
                                }

                            }
                            // A missing ID, Name or Icon key leaves an empty string.
                            String id = "", Title = "", Icon = "";
                            if (data.has("ID"))
                                id = data.getString("ID");

                            if (data.has("Name"))
                                Title = data.getString("Name");

                            if (data.has("Icon"))
                                Icon = data.getString("Icon");


                            // Each GamesCategoryNew keeps its own list reference even though the
                            // static gamesArray is replaced for the next category. After the loop,
                            // the static field holds the last category's games.
                            contentList.add(new GamesCategoryNew(id, Title, Icon, SplashScreenActivity.gamesArray));

                        }

                        // Favorites go to FavoritesActivity, and their ids are saved under ALLFAV,
                        // which callContentAPI cleared before the request.
                        FavoritesActivity.games = gamesArrayFav;
                        tinyDB.putListString("ALLFAV", favIdsArray);
                        Logcat.e(tag,"GamesArray loaded ");

                    }

                    // Without an HTML5 key the list is empty, and onPostExecute treats that as a
                    // failure, the same as null.
                    return contentList;
                } else {
                    return null;
                }
            } catch (Exception e) {
                Logcat.e(tag,"ContentApi Error doInBackground: " + e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<GamesCategoryNew> lc_AllGames) {
            try {
                // A null or empty list shows api_not_responding, whose OK closes the screen.
                if (lc_AllGames == null || lc_AllGames.size() <= 0) {
                    Utility.removeDialog(dialog);
                    Logcat.e(tag,"ContentApi Error ");
                    showErrorMessageDialog(getResources().getString(R.string.api_not_responding));
                } else {
                    // The list reaches MainActivityNew through its static field, which is set
                    // before the activity starts.
                    MainActivityNew.lc_AllGames = lc_AllGames;
                    Utility.removeDialog(dialog);
                    Intent MainActivityIntent = new Intent(SignInUpActivity.this, MainActivityNew.class);
                    startActivity(MainActivityIntent);
                    finish();
                }
            } catch (Exception e) {
                Utility.removeDialog(dialog);
                Logcat.e(tag,"ContentApi Error : " + e.toString());
            }


            super.onPostExecute(lc_AllGames);
        }
    }

}
