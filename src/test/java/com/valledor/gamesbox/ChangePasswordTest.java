/*
 * Drives the change-password screen against the test server. Each test signs up a fresh phone
 * number with password old1, saves that number locally, starts the screen, fills the three fields
 * and taps the update button. Results are read back from toasts, field errors, a dialog message or
 * a fresh sign-in request.
 */
package com.valledor.gamesbox;

import android.content.Intent;
import android.widget.EditText;

import com.mob.sdk.utilities.MA_JSONParser;
import com.valledor.gamesbox.utils.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class ChangePasswordTest extends AppTestSupport {

    private ChangePasswordActivity screen(String phone) throws Exception {
        // Sign-up happens on the server before the screen starts, so old1 is the real current
        // password.
        new MA_JSONParser().getStringFromUrl("https://api.example/gamesbox/Apis/Login?type=signup&phonenumber=" + phone + "&password=old1");
        Utility.savePhoneNumber(app, phone);
        return start(ChangePasswordActivity.class, new Intent(app, ChangePasswordActivity.class));
    }

    private static void fill(ChangePasswordActivity activity, String old, String changed, String confirm) {
        ((EditText) activity.findViewById(R.id.edittext_old_password)).setText(old);
        ((EditText) activity.findViewById(R.id.edittext_new_password)).setText(changed);
        ((EditText) activity.findViewById(R.id.edittext_confirm_password_signup)).setText(confirm);
        // Each fill taps update, so one call checks one combination of inputs.
        activity.findViewById(R.id.button_update_password).performClick();
    }

    private static CharSequence error(ChangePasswordActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void passwordIsUpdatedOnTheServer() throws Exception {
        String phone = newPhone();
        ChangePasswordActivity activity = screen(phone);
        fill(activity, "old1", "new2", "new2");
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.password_success), ShadowToast.getTextOfLatestToast());
        // A sign-in with the new password that returns error 0 shows the server stored it.
        assertEquals(0, new MA_JSONParser().getJSONFromUrl("test", app,
                "https://api.example/gamesbox/Apis/Login?type=signin&phonenumber=" + phone + "&password=new2").getInt("error"));
    }

    @Test
    public void aWrongOldPasswordShowsTheServersMessage() throws Exception {
        ChangePasswordActivity activity = screen(newPhone());
        fill(activity, "bad1", "new2", "new2");
        assertEquals("The old password is wrong", waitForDialogMessage());
    }

    @Test
    public void fieldChecks() throws Exception {
        ChangePasswordActivity activity = screen(newPhone());
        // Each step fixes the previous fault so the next check is reached: empty old, empty new,
        // too-short new, empty confirm, new equal to old, then a mismatch.
        fill(activity, "", "", "");
        assertEquals(app.getString(R.string.hint_old_password), error(activity, R.id.edittext_old_password));
        fill(activity, "old1", "", "");
        assertEquals(app.getString(R.string.hint_new_password), error(activity, R.id.edittext_new_password));
        // "ab" has two characters, short enough to trigger the length toast.
        fill(activity, "old1", "ab", "");
        assertEquals(app.getString(R.string.password_character_length), ShadowToast.getTextOfLatestToast());
        fill(activity, "old1", "new2", "");
        assertEquals(app.getString(R.string.hint_confirm_password), error(activity, R.id.edittext_confirm_password_signup));
        fill(activity, "old1", "old1", "old1");
        assertEquals(app.getString(R.string.old_password_different), ShadowToast.getTextOfLatestToast());
        fill(activity, "old1", "new2", "new3");
        assertEquals(app.getString(R.string.password_not_matched), ShadowToast.getTextOfLatestToast());
    }
}
