/*
 * Lets a user change their password: a button click checks the three password fields, then an
 * AsyncTask sends the phone number, the old and new passwords and the language as query parameters
 * of a GET through MA_JSONParser.getJSONFromUrl and acts on the "error" field of the JSON answer.
 * Utility.setLanguage runs before setContentView, so the layout is inflated after the language
 * call.
 */
package com.valledor.gamesbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mob.sdk.objects.MA_BInfo;
import com.mob.sdk.utilities.MA_JSONParser;
import com.valledor.gamesbox.objects.PreferenceData;
import com.valledor.gamesbox.utils.Logcat;
import com.valledor.gamesbox.utils.Utility;

import org.json.JSONObject;

import java.net.URLEncoder;

public class ChangePasswordActivity extends AppCompatActivity {
    private String tag = ChangePasswordActivity.class.getSimpleName();
    private Context mContext;
    private EditText mEditTextOldPassword;
    private EditText mEditTextNewPassword;
    private EditText mEditTextConfirmPassword;
    private Button mButtonChangePassword;
    String mLanguage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLanguage(this);
        setContentView(R.layout.activity_change_password);
        // mContext must be set before initGloble, because the click listener and the task both use
        // it.
        mContext = this;
        setupActionbar();
        initGloble();
    }

    private void initGloble() {
        mButtonChangePassword = findViewById(R.id.button_update_password);
        mEditTextNewPassword = findViewById(R.id.edittext_new_password);
        mEditTextOldPassword = findViewById(R.id.edittext_old_password);
        mEditTextConfirmPassword = findViewById(R.id.edittext_confirm_password_signup);

        // Checks run in order: online, old non-empty, new non-empty, new longer than 2, confirm
        // non-empty, old differs from new, new equals confirm. An empty new password gets a field
        // error, while one of 1 or 2 characters such as "ab" gets the length toast.
        mButtonChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isOnline(mContext)) {
                    if (mEditTextOldPassword.getText().toString().trim().length() > 0) {
                        if (mEditTextNewPassword.getText().toString().trim().length() > 0) {
                            if (mEditTextNewPassword.getText().toString().trim().length() > 2) {
                                if (mEditTextConfirmPassword.getText().toString().trim().length() > 0) {

                                    // Lengths are checked on trimmed text but these comparisons
                                    // use the raw text, so old "abc" and new "abc " count as
                                    // different.
                                    if (!mEditTextOldPassword.getText().toString().equals(mEditTextNewPassword.getText().toString())) {
                                        if (mEditTextNewPassword.getText().toString().equals(mEditTextConfirmPassword.getText().toString())) {

                                            // Reading the language selected by the user
                                            String lang_selected = PreferenceData.getStringPref("language", mContext);

                                            // Falling back to the phone number stored by the app
                                            String user_phoneNumber = MA_BInfo.getCorrectedPhoneNumber(ChangePasswordActivity.this);
                                            // The number from getCorrectedPhoneNumber is used
                                            // unless it is null or empty.
                                            if (user_phoneNumber == null || user_phoneNumber.isEmpty()) {
                                                user_phoneNumber = Utility.getPhoneNumber(ChangePasswordActivity.this);
                                            }

                                            // UPDATING THE PASSWORD HERE WITH THE RESPECTIVE API
                                            new UpdatePassword().execute(user_phoneNumber, mEditTextOldPassword.getText().toString(), mEditTextNewPassword.getText().toString(), lang_selected);
                                        } else {
                                            Toast.makeText(mContext, R.string.password_not_matched, Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        Toast.makeText(mContext, R.string.old_password_different, Toast.LENGTH_LONG).show();
                                    } //  Please enter both the old password and new password differently..


                                } else {
                                    mEditTextConfirmPassword.setError("" + mEditTextConfirmPassword.getHint().toString());
                                }
                            } else {
                                Toast.makeText(mContext, R.string.password_character_length, Toast.LENGTH_LONG).show(); // Error Message : Password must be alteast 3 or above characters...
                            }
                        } else {
                            mEditTextNewPassword.setError("" + mEditTextNewPassword.getHint().toString());
                        }
                    } else {
                        mEditTextOldPassword.setError("" + mEditTextOldPassword.getHint().toString());
                    }
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.api_didnot_respond_due_to_nointernet), Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    //--------------------------------------------------------------------------------------------//
    public void setupActionbar() {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        this.setTitle(getString(R.string.change_password));
    }

    //--------------------------------------------------------------------------------------------//
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }


    /**
     * Shows a non-cancelable progress dialog while the request runs on a background thread, then
     * handles the JSON answer on the main thread.
     */
    public class UpdatePassword extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;
        String lang = "";

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(mContext);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
            Logcat.e(tag, "Change Password onPreExecute");
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            Logcat.e(tag, "Login doInBackground");
            // A null or empty language falls back to "en".
            lang = strings[3];
            if (lang == null || lang.equals("")) {
                lang = "en";
            }

            // Only the passwords are URL-encoded, so an old password "a&b" is sent as "a%26b" and
            // cannot split the query; the phone number and language are appended as they are.
            String updatePasswordUrl = "https://api.example/gamesbox/Apis/UpdatePassword?apisource=0&packageid=com.valledor.gamesbox&platformId=0&phonenumber=" + strings[0] + "&oldpassword=" + URLEncoder.encode(strings[1]) + "&language=" + lang + "&newpassword=" + URLEncoder.encode(strings[2]) +
                    "&isActiveUser=" + Utility.isActiveUser + "&isPremium=" + Utility.isPremium + "&isOrganic=" + Utility.isOrganic(ChangePasswordActivity.this);

            // Only the endpoint is logged, the query holds the passwords
            Logcat.e(tag, "Login url: " + updatePasswordUrl.substring(0, updatePasswordUrl.indexOf('?')));
            // Uses a fresh parser rather than getInstance, and passes tag where the package name
            // is expected, so error reports carry the class name.
            MA_JSONParser jsonParser = new MA_JSONParser();
            Logcat.e(tag, "url : " + updatePasswordUrl.substring(0, updatePasswordUrl.indexOf('?')));
            // Returns null on network, read or parse failure; a non-200 answer that parses is
            // still returned.
            return jsonParser.getJSONFromUrl(tag, mContext, updatePasswordUrl);
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            Logcat.e(tag, "Login result: " + result);
            if (pd != null && pd.isShowing())
                pd.dismiss();

            if (result != null) {
                try {

                    // An error value of 1 shows the server's "result" text, 0 shows success and
                    // closes the screen, and any other number only logs. A missing or null "error"
                    // shows the generic retrieval error. A non-numeric "error" or a missing
                    // "result" throws and lands in the catch.
                    if (result.has("error") && !result.isNull("error")) {

                        int error = result.getInt("error");
                        if (error == 1) {
                            Utility.alert(mContext, getString(R.string.error), result.getString("result"));
                        }

                        if (error == 0) {
                            Toast.makeText(ChangePasswordActivity.this, R.string.password_success, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        Utility.alert(mContext, getString(R.string.error), getString(R.string.error_retrieving_user));
                    }
                    Logcat.e(tag, "PastExecute :" + result.toString());

                } catch (Exception e) {
                    Utility.alert(mContext, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
                }
            } else {
                // A null result, which covers network, read and parse failures, gets the same
                // message as an answer with no "error" field.
                Utility.alert(mContext, getString(R.string.error), getString(R.string.error_retrieving_user));
            }
            super.onPostExecute(result);
        }
    }
}
