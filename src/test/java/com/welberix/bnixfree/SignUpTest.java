package com.welberix.bnixfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.server.OtpRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Area B: sign-up (terms, number, SMS code, three steps), PIN, password reset and change, ID camera. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private static final String NEW_NUMBER = "0708091011";
    private AppRobot robot;

    @Before
    public void start() throws Exception {
        Utils.user_data = null;
        Utils.notesms = "0";
        robot = new AppRobot();
    }

    @After
    public void stop() {
        robot.stop();
    }

    private String sms(String number) {
        return new OtpRoutes(robot.server.bank).lastCode(number);
    }

    /** From the account screen through the terms to the number screen. */
    private void openNumberScreen() {
        robot.launch();
        robot.click(R.id.register);
        robot.waitForScreen(CoverActivityFragment.class);
        robot.click(R.id.bt_next);
        assertTrue(robot.screen().contains("Conditions générales d'utilisation"));
        robot.click(R.id.btn_valid_cond);
        robot.waitForScreen(VerifNumberActivityFragment.class);
    }

    private void askCode(String number) {
        robot.type(R.id.et_number, number);
        robot.click(R.id.bt_next);
        ((AlertDialog) robot.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void typeCode(String code) {
        robot.type(R.id.etCode1, code.substring(0, 1));
        robot.type(R.id.etCode2, code.substring(1, 2));
        robot.type(R.id.etCode3, code.substring(2, 3));
        robot.type(R.id.etCode4, code.substring(3, 4));
        robot.click(R.id.bt_next);
    }

    /** B1-B3: terms accepted, the number checked, the code the server sent by SMS confirmed. */
    private void confirmNumber() {
        openNumberScreen();
        askCode(NEW_NUMBER);
        robot.waitForScreen(ConfirmCodeActivityFragment.class);
        typeCode(sms(NEW_NUMBER));
        robot.waitForScreen(Inscription1Fragment.class);
    }

    @Test
    public void termsNumberAndTheSmsCodeLeadToTheFirstSignUpStep() {
        confirmNumber();
        assertEquals(NEW_NUMBER, robot.current().getArguments().getString("msisdn"));
        assertEquals("225", Utils.infosInsriptions.indicatif);
    }

    @Test
    public void numberScreenChecksTheLengthAndTheServerRefusesAKnownNumber() {
        openNumberScreen();
        robot.type(R.id.et_number, "070102");
        robot.click(R.id.bt_next);
        assertEquals("Le numero de téléphone doit faire 10 chiffres", ((EditText) robot.view(R.id.et_number)).getError().toString());

        askCode("0701020304");
        robot.waitFor("the refusal", () -> "Ce numéro est déjà associé à un compte B.Free".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(robot.current() instanceof VerifNumberActivityFragment);
        assertTrue(robot.server.bank.list("otps").isEmpty());
    }

    @Test
    public void onlyTheLastCodeSentMatchesAndAResendReplacesIt() {
        openNumberScreen();
        askCode(NEW_NUMBER);
        robot.waitForScreen(ConfirmCodeActivityFragment.class);
        String first = sms(NEW_NUMBER);
        typeCode(first.equals("0000") ? "1111" : "0000");
        robot.waitFor("the refusal", () -> "Code incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(robot.current() instanceof ConfirmCodeActivityFragment);

        robot.click(R.id.resendText);
        robot.waitFor("the resend", () -> "Code renvoyé avec succès".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject otp = robot.server.bank.list("otps").get(0);
        assertEquals(1, robot.server.bank.list("otps").size());
        if (!sms(NEW_NUMBER).equals(first)) {
            typeCode(first);
            robot.waitFor("the old code refused", () -> otp.get("attemptsRemaining").getAsInt() == 2);
        }
        typeCode(sms(NEW_NUMBER));
        robot.waitForScreen(Inscription1Fragment.class);
        assertTrue(otp.get("verified").getAsBoolean());
    }
}
