/*
 * Tests the code-verification screen against a server that writes every SMS it sends to a log.
 * codeSentTo reads the newest code for a number from that log, so a test can type the code the
 * server expects. Users are set up by storing a phone number and password through Utility before
 * the screen starts. Success is judged by a positive user id being stored once the screen
 * finishes.
 */
package com.valledor.gamesbox;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mob.sdk.utilities.MA_JSONParser;
import com.valledor.gamesbox.utils.Utility;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OtpTest extends AppTestSupport {

    /** The code the server last sent by "SMS" to this number, read from its log. */
    private static String codeSentTo(String phone) throws Exception {
        return waitFor(() -> {
            List<String> log = serverLog();
            // Searches from the newest log line back, so after a resend the latest code wins. The
            // code is the text after the last space, e.g. "...: your code is 4821" gives "4821".
            // The lambda returns null while no such line exists yet.
            for (int i = log.size() - 1; i >= 0; i--) {
                if (log.get(i).startsWith("SMS to " + phone + ": your code is ")) {
                    return log.get(i).substring(log.get(i).lastIndexOf(' ') + 1);
                }
            }
            return null;
        });
    }

    /**
     * The stored number and password are what the screen signs up once the code is verified; the
     * number is returned so the caller can look up its SMS.
     */
    private String newUserWaitingForCode() {
        String phone = newPhone();
        Utility.savePhoneNumber(app, phone);
        Utility.savePassword(app, "secret");
        return phone;
    }

    @Test
    public void codeSentFromSignUpIsVerifiedAndSignsUp() throws Exception {
        String phone = newUserWaitingForCode();
        // With viewType "1" the screen opens on the verification layout, and codeSentTo then waits
        // for an SMS to this number to show up in the log.
        OTPActivity otp = start(OTPActivity.class, new Intent(app, OTPActivity.class).putExtra("viewType", "1"));
        assertEquals(View.VISIBLE, otp.findViewById(R.id.layout_onVerification).getVisibility());
        ((EditText) otp.findViewById(R.id.edittext_code)).setText(codeSentTo(phone));
        otp.findViewById(R.id.button_verify).performClick();
        waitFor(otp::isFinishing);
        assertTrue(Utility.getUserId(app) > 0);
    }

    @Test
    public void sendThenResendThenAWrongCodeIsRefusedAndTheRightOneSignsUpThatNumber() throws Exception {
        String phone = newPhone();
        Utility.savePassword(app, "secret");
        OTPActivity otp = start(OTPActivity.class, new Intent(app, OTPActivity.class));
        // Pressing OK with no number puts the phone hint on the field as its error.
        otp.findViewById(R.id.button_ok).performClick();
        assertEquals(app.getString(R.string.hint_phone_number), ((EditText) otp.findViewById(R.id.edittext_phoneNo)).getError());
        ((EditText) otp.findViewById(R.id.edittext_phoneNo)).setText(phone);
        otp.findViewById(R.id.button_ok).performClick();
        String first = codeSentTo(phone);
        waitFor(() -> otp.findViewById(R.id.layout_onVerification).getVisibility() == View.VISIBLE);
        // Verifying with an empty code field puts the code hint on that field as its error.
        otp.findViewById(R.id.button_verify).performClick();
        assertEquals(app.getString(R.string.hint_code), ((EditText) otp.findViewById(R.id.edittext_code)).getError());

        otp.findViewById(R.id.button_resend).performClick();
        // Waits until a second SMS to this number is logged, so the next codeSentTo reads the
        // resent code and not the first one.
        waitFor(() -> serverLog().stream().filter(line -> line.startsWith("SMS to " + phone)).count() == 2);
        // Picks a code sure to differ from the current one: if the current code is "0000" use
        // "1111", otherwise "0000".
        String wrong = codeSentTo(phone).equals("0000") ? "1111" : "0000";
        ((EditText) otp.findViewById(R.id.edittext_code)).setText(wrong);
        otp.findViewById(R.id.button_verify).performClick();
        assertEquals("Wrong code", waitForDialogMessage());
        assertEquals(0, Utility.getUserId(app));

        ((EditText) otp.findViewById(R.id.edittext_code)).setText(codeSentTo(phone));
        otp.findViewById(R.id.button_verify).performClick();
        waitFor(otp::isFinishing);
        assertEquals(phone, Utility.getPhoneNumber(app));
        assertTrue(Utility.getUserId(app) > 0);
    }

    @Test
    public void anOtpExtraIsVerifiedAtOnce() throws Exception {
        String phone = newUserWaitingForCode();
        // Asks the server for a code directly and passes it as the "otp" extra; the screen then
        // verifies it without any click and finishes.
        new MA_JSONParser().getStringFromUrl("https://api.example/gamesbox/Apis/InAppPhoneNumberVerification?MSISDN=" + phone + "&Action=OTP");
        OTPActivity otp = start(OTPActivity.class, new Intent(app, OTPActivity.class).putExtra("otp", codeSentTo(phone)));
        waitFor(otp::isFinishing);
        assertTrue(Utility.getUserId(app) > 0);
    }
}
