/*
 * Tests the sign-in and sign-up screen against the server. signUpOnServer creates accounts
 * directly through the parser, so sign-in and password-reset cases have an existing user. type and
 * error drive the edit fields by view id, and pressOk confirms the result dialog and runs pending
 * main-thread work before the stored user is checked. The tests cover field validation order,
 * billing-number paths, the password reminder and the phone hint picker.
 */
package com.valledor.gamesbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintPickerActivity;
import com.mob.sdk.MA_BActivity;
import com.mob.sdk.utilities.MA_JSONParser;
import com.mob.sdk.utilities.MA_PreferenceData;
import com.valledor.gamesbox.utils.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInUpTest extends AppTestSupport {

    /**
     * Tab type "0" opens sign-in and "1" opens sign-up.
     */
    private SignInUpActivity screen(String tabType) {
        return start(SignInUpActivity.class, new Intent(app, SignInUpActivity.class).putExtra("tab_type", tabType));
    }

    private static void type(SignInUpActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static CharSequence error(SignInUpActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /**
     * Returns the server's JSON: userId on success, or an error code, which is 2 for a number
     * already signed up.
     */
    private static JSONObject signUpOnServer(String phone, String password) {
        return new MA_JSONParser().getJSONFromUrl("test", org.robolectric.RuntimeEnvironment.getApplication(),
                "https://api.example/gamesbox/Apis/Login?type=signup&phonenumber=" + phone + "&password=" + password);
    }

    /**
     * Clicks the latest dialog's neutral button, then idles the main looper so work posted by the
     * click runs before the caller asserts.
     */
    private static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInStoresTheUserThenReloadsContent() throws Exception {
        String phone = newPhone();
        // The server-made id is what sign-in must store. The number is typed with "+", yet it is
        // stored without it.
        int userId = signUpOnServer(phone, "secret").getInt("userId");
        // With this flag set, sign-in goes straight to the server; without it, as in
        // organicSignInLooksUpBillingFirst, the billing page opens first.
        Utility.setOpenBActivity(app, true);
        SignInUpActivity activity = screen("0");
        type(activity, R.id.edittext_phonenumber_signin, "+" + phone);
        type(activity, R.id.edittext_password, "secret");
        activity.findViewById(R.id.button_signin).performClick();
        assertEquals(app.getString(R.string.successfull_login), waitForDialogMessage());
        pressOk();
        assertEquals(userId, Utility.getUserId(app));
        assertEquals(phone, Utility.getPhoneNumber(app));
        assertEquals("secret", Utility.getPassword(app));
        waitForStarted(MainActivityNew.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        String phone = newPhone();
        signUpOnServer(phone, "secret");
        Utility.setOpenBActivity(app, true);
        SignInUpActivity activity = screen("0");
        type(activity, R.id.edittext_phonenumber_signin, phone);
        type(activity, R.id.edittext_password, "wrong");
        activity.findViewById(R.id.button_signin).performClick();
        // The server's message is shown as it is, and no user id is stored.
        assertEquals("Wrong phone number or password", waitForDialogMessage());
        assertEquals(0, Utility.getUserId(app));
    }

    @Test
    public void organicSignInLooksUpBillingFirst() throws Exception {
        SignInUpActivity activity = screen("0");
        type(activity, R.id.edittext_phonenumber_signin, newPhone());
        type(activity, R.id.edittext_password, "secret");
        activity.findViewById(R.id.button_signin).performClick();
        waitForStarted(MA_BActivity.class);
        assertTrue(Utility.isOpenBActivity(app));
    }

    @Test
    public void signInFieldChecks() {
        SignInUpActivity activity = screen("0");
        activity.findViewById(R.id.button_signin).performClick();
        assertEquals(app.getString(R.string.hint_phone_number), error(activity, R.id.edittext_phonenumber_signin));
        type(activity, R.id.edittext_phonenumber_signin, "12345");
        activity.findViewById(R.id.button_signin).performClick();
        assertEquals(app.getString(R.string.phone_number_invalid), error(activity, R.id.edittext_phonenumber_signin));
        type(activity, R.id.edittext_phonenumber_signin, "123456");
        activity.findViewById(R.id.button_signin).performClick();
        assertEquals(app.getString(R.string.hint_password), error(activity, R.id.edittext_password));
        type(activity, R.id.edittext_password, "ab");
        activity.findViewById(R.id.button_signin).performClick();
        assertEquals(app.getString(R.string.password_character_length), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpWithoutABillingNumberGoesToTheOtpScreen() throws Exception {
        // The number is typed as "+ddd rest", yet it is stored bare, so the plus and space are
        // dropped. With no MSISDN preference, the screen opens OTP with viewType "1" and saves the
        // number and password.
        String phone = newPhone();
        SignInUpActivity activity = screen("1");
        type(activity, R.id.edittext_phonenumber, "+" + phone.substring(0, 3) + " " + phone.substring(3));
        type(activity, R.id.edittext_password_signup, "secret");
        type(activity, R.id.edittext_confirm_password_signup, "secret");
        activity.findViewById(R.id.button_signup).performClick();
        Intent otp = waitForStarted(OTPActivity.class);
        assertEquals("1", otp.getStringExtra("viewType"));
        assertEquals(phone, Utility.getPhoneNumber(app));
        assertEquals("secret", Utility.getPassword(app));
    }

    @Test
    public void signUpWithABillingNumberCreatesTheAccount() throws Exception {
        String phone = newPhone();
        // A billing number equal to the typed one lets sign-up create the account at once. A later
        // server sign-up for the same number then returns error 2.
        MA_PreferenceData.setStringPref("MSISDN", app, phone);
        SignInUpActivity activity = screen("1");
        type(activity, R.id.edittext_phonenumber, phone);
        type(activity, R.id.edittext_password_signup, "secret");
        type(activity, R.id.edittext_confirm_password_signup, "secret");
        activity.findViewById(R.id.button_signup).performClick();
        assertEquals(app.getString(R.string.successfull_login), waitForDialogMessage());
        pressOk();
        assertTrue(Utility.getUserId(app) > 0);
        assertEquals(2, signUpOnServer(phone, "other").getInt("error"));
    }

    @Test
    public void signUpFieldChecks() {
        SignInUpActivity activity = screen("1");
        type(activity, R.id.edittext_phonenumber, "123456");
        activity.findViewById(R.id.button_signup).performClick();
        assertEquals(app.getString(R.string.hint_password), error(activity, R.id.edittext_password_signup));
        type(activity, R.id.edittext_password_signup, "secret");
        activity.findViewById(R.id.button_signup).performClick();
        assertEquals(app.getString(R.string.hint_confirm_password), error(activity, R.id.edittext_confirm_password_signup));
        type(activity, R.id.edittext_confirm_password_signup, "other");
        activity.findViewById(R.id.button_signup).performClick();
        assertEquals(app.getString(R.string.password_not_matched), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        String phone = newPhone();
        signUpOnServer(phone, "secret");
        SignInUpActivity activity = screen("0");
        type(activity, R.id.edittext_phonenumber_signin, phone);
        activity.findViewById(R.id.textview_forgot_password).performClick();
        // The server logs a line with both the number and its password.
        assertEquals("Your password was sent to you by SMS", waitForDialogMessage());
        assertTrue(serverLog().stream().anyMatch(line -> line.contains(phone) && line.contains("secret")));

        // a number stored on the phone, with no billing number, is the one asked for
        ShadowDialog.getLatestDialog().dismiss();
        String stored = newPhone();
        signUpOnServer(stored, "other");
        Utility.savePhoneNumber(app, stored);
        screen("0").findViewById(R.id.textview_forgot_password).performClick();
        waitFor(() -> serverLog().stream().anyMatch(line -> line.contains(stored) && line.contains("other")));
    }

    @Test
    public void phoneHintPickerFillsTheNumber() throws Exception {
        SignInUpActivity activity = screen("1");
        // a tap focuses the field, then clicks it
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.edittext_phonenumber));
        activity.findViewById(R.id.edittext_phonenumber).performClick();
        waitForStarted(HintPickerActivity.class);
        // Request code 11 with a Credential: "+30 690-000 0000" is filled in as digits only,
        // "306900000000".
        Intent data = new Intent().putExtra("com.google.android.gms.credentials.Credential", new Credential("+30 690-000 0000"));
        activity.onActivityResult(11, android.app.Activity.RESULT_OK, data);
        assertEquals("306900000000", ((EditText) activity.findViewById(R.id.edittext_phonenumber)).getText().toString());

        activity = screen("0");
        // On the sign-in tab the same result fills the sign-in number field.
        activity.onActivityResult(11, android.app.Activity.RESULT_OK, data);
        assertEquals("306900000000", ((EditText) activity.findViewById(R.id.edittext_phonenumber_signin)).getText().toString());
    }
}
