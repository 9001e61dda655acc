/*
 * Walks a new number through sign-up, from the terms to the finished account. It also covers the
 * number checks, the SMS code and its resend, the three form steps, the first PIN, the mailed
 * password reset, the password change and the ID scanner. openNumberScreen, askCode and typeCode
 * chain into confirmNumber, which the later steps build on. SMS codes are read back from the
 * robot's server records, and entered data is checked both in Utils.infosInsriptions and in the
 * server's client record.
 */
package com.welberix.bnixfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.android.camera.StandInCamera;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.IdScannerActivity;
import com.welberix.bnixfree.activities.PasswordActivity;
import com.welberix.bnixfree.server.OtpRoutes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;


/** Sign-up (terms, number, SMS code, three steps), PIN, password reset and change, ID camera. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * A number with no account yet. 0701020304, by contrast, is refused as already registered.
     */
    private static final String NEW_NUMBER = "0708091011";
    @Rule
    public final AppRobot robot = new AppRobot();

    private String sms(String number) {
        // Returns the last code the server recorded for the number.
        return new OtpRoutes(robot.server.bank).lastCode(number);
    }

    /** From the account screen through the terms to the number screen. */
    private void openNumberScreen() {
        robot.launch();
        robot.click(R.id.register);
        robot.waitForScreen(CoverActivityFragment.class);
        robot.click(R.id.bt_next);
        // The terms screen is the one whose text holds the conditions' title, and accepting the
        // terms leads to the number screen.
        assertTrue(robot.screen().contains("Conditions générales d'utilisation"));
        robot.click(R.id.btn_valid_cond);
        robot.waitForScreen(VerifNumberActivityFragment.class);
    }

    private void askCode(String number) {
        robot.type(R.id.et_number, number);
        // bt_next first opens a confirmation dialog, and its positive button is what requests the
        // code.
        robot.click(R.id.bt_next);
        ((AlertDialog) robot.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void typeCode(String code) {
        robot.enterPin(code);
        robot.click(R.id.bt_next);
    }

    /** Terms accepted, the number checked, the code the server sent by SMS confirmed. */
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
        // The confirmed number reaches step one as its msisdn argument, and the dialling prefix
        // 225 is stored in the sign-up data.
        assertEquals(NEW_NUMBER, robot.current().getArguments().getString("msisdn"));
        assertEquals("225", Utils.infosInsriptions.indicatif);
    }

    @Test
    public void numberScreenChecksTheLengthAndTheServerRefusesAKnownNumber() {
        openNumberScreen();
        // Six digits fail the 10-digit check on the phone itself, so the error sits on the field.
        robot.type(R.id.et_number, "070102");
        robot.click(R.id.bt_next);
        assertEquals("Le numero de téléphone doit faire 10 chiffres", ((EditText) robot.view(R.id.et_number)).getError().toString());

        askCode("0701020304");
        robot.waitFor("the refusal", () -> "Ce numéro est déjà associé à un compte B.Free".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(robot.current() instanceof VerifNumberActivityFragment);
        // A number already tied to an account is refused, and no OTP record is created.
        assertTrue(robot.server.bank.list("otps").isEmpty());
    }

    @Test
    public void onlyTheLastCodeSentMatchesAndAResendReplacesIt() {
        openNumberScreen();
        askCode(NEW_NUMBER);
        robot.waitForScreen(ConfirmCodeActivityFragment.class);
        String first = sms(NEW_NUMBER);
        // The wrong code can never equal the one sent: 1111 is typed if the sent code is 0000, and
        // 0000 otherwise.
        typeCode(first.equals("0000") ? "1111" : "0000");
        robot.waitFor("the refusal", () -> "Code incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(robot.current() instanceof ConfirmCodeActivityFragment);

        robot.click(R.id.resendText);
        robot.waitFor("the resend", () -> "Code renvoyé avec succès".equals(ShadowToast.getTextOfLatestToast()));
        // A count of one after the resend shows the code was replaced rather than a second record
        // added.
        JsonObject otp = robot.server.bank.list("otps").get(0);
        assertEquals(1, robot.server.bank.list("otps").size());
        // The old code can be tried only when the resend drew a different one. It must then be
        // refused and bring attemptsRemaining to 2; if both codes match, the check is skipped.
        if (!sms(NEW_NUMBER).equals(first)) {
            typeCode(first);
            robot.waitFor("the old code refused", () -> otp.get("attemptsRemaining").getAsInt() == 2);
        }
        typeCode(sms(NEW_NUMBER));
        robot.waitForScreen(Inscription1Fragment.class);
        // verified is read from the same record the server holds, now set once the current code
        // was accepted.
        assertTrue(otp.get("verified").getAsBoolean());
    }

    /**
     * Starts from the account screen's login button, so callers must have launched the app first.
     */
    private void signIn(String number, String password) {
        robot.click(R.id.login);
        robot.waitForScreen(LoginActivityFragment.class);
        robot.type(R.id.et_mobile, number);
        robot.type(R.id.et_mdp, password);
        robot.click(R.id.btn_connexion);
    }

    /** The identity form, filled. */
    private void fillIdentity() {
        // The surname is typed in mixed case and stored as KONE, and rb_femme gives sexe F.
        robot.type(R.id.etNom, "Kone");
        robot.type(R.id.etPrenom1, "Awa Marie");
        robot.type(R.id.et_birthday, "12/05/1995");
        robot.type(R.id.et_lieu_naiss, "Korhogo");
        robot.type(R.id.et_ville, "Abidjan");
        robot.type(R.id.et_prof, "Comptable");
        robot.type(R.id.et_mail, "awa.kone@mail.example");
        robot.click(R.id.rb_femme);
        robot.click(R.id.bt_suivant);
        robot.waitForScreen(Inscription2Fragment.class);
    }

    /** The ID document, sent for its check. */
    private void fillDocument(String numero) {
        robot.type(R.id.et_numPiece, numero);
        robot.type(R.id.et_dateDelivery, "2022-03-01");
        robot.type(R.id.et_dateValidity, "2032-02-28");
        robot.type(R.id.et_lieuDelivery, "Abidjan");
        robot.click(R.id.bt_suivant2);
    }

    /** Step 3 goes into step 2's own frame. */
    private Fragment step3() {
        // Step 3 is looked up by container because it sits in step 2's frame. The lookup gives
        // null until the document passes.
        return robot.activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private void reachStep3() {
        confirmNumber();
        fillIdentity();
        fillDocument("C0098765432");
        robot.waitFor("step 3", () -> step3() instanceof Inscription3Fragment && step3().getView() != null);
    }

    @Test
    public void identityStepNeedsTheFormAndKeepsIt() {
        confirmNumber();
        // The support number showing marks step one as loaded before the empty form is sent.
        robot.waitFor("the support number", () -> robot.screen().contains("Contactez-nous au 0707070707"));
        robot.click(R.id.bt_suivant);
        // With every field empty, the first error lands on the surname and the step does not move
        // on.
        assertEquals("Veuillez remplir ce champs", ((EditText) robot.view(R.id.etNom)).getError().toString());
        assertTrue(robot.current() instanceof Inscription1Fragment);

        fillIdentity();
        assertEquals("KONE", Utils.infosInsriptions.nom);
        assertEquals("12/05/1995", Utils.infosInsriptions.dateNaiss);
        assertEquals(NEW_NUMBER, Utils.infosInsriptions.mobile);
        assertEquals("F", Utils.infosInsriptions.sexe);
    }

    @Test
    public void documentStepRefusesADocumentInUseAndShowsStepThree() {
        confirmNumber();
        fillIdentity();
        fillDocument("ci 0012 345678");
        // A document already used by another account is refused, the spinner is hidden and step 3
        // never appears. The valid number that follows shows step 3 and records the document type
        // CNI.
        robot.waitFor("the refusal", () -> "Cette pièce est déjà utilisée par un autre compte ERR".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(robot.activity.progressDialog.isShowing());
        assertNull(step3());

        fillDocument("C0098765432");
        robot.waitFor("step 3", () -> step3() instanceof Inscription3Fragment && step3().getView() != null);
        assertTrue(step3().getView().isShown());
        assertEquals("CNI", Utils.infosInsriptions.piece);
        assertEquals("C0098765432", Utils.infosInsriptions.numPiece);
    }

    @Test
    public void lastStepOpensTheAccountAndTheNewClientSignsIn() {
        reachStep3();
        // check(2) selects the radio button whose id is 2. The server stores it as question_id 2,
        // and the recap shows it as the birthplace question.
        robot.waitFor("the questions", () -> ((RadioGroup) robot.view(R.id.rg_questS)).getChildCount() == 3);
        ((RadioGroup) robot.view(R.id.rg_questS)).check(2);
        robot.type(R.id.et_reponse, "Korhogo");
        robot.type(R.id.etCodePromo, "BIENVENUE25");
        robot.type(R.id.etPassword, "Kone@2025x");
        robot.type(R.id.etPasswordConfirm, "Kone@2025");
        robot.click(R.id.bt_terminer);
        // The confirmation differs from the password by one character, so the form stops on that
        // field.
        assertEquals("Les mots de passe ne correspondent pas", ((EditText) robot.view(R.id.etPasswordConfirm)).getError().toString());

        robot.type(R.id.etPasswordConfirm, "Kone@2025x");
        robot.click(R.id.bt_terminer);
        assertEquals("Dans quelle ville êtes-vous né(e) ?", robot.text(R.id.tv_qstS));
        // The recap's button creates the account. The server keeps the password, question 2 and
        // id_pays 1, while the promo code stays in the phone's sign-up data.
        robot.click(R.id.btn_Recap_inscr);
        robot.waitForScreen(RegisterCompletedActivityFragment.class);
        assertTrue(robot.screen().contains("Félicitations Awa Marie KONE, votre compte B.Free " + NEW_NUMBER + " est ouvert."));
        JsonObject client = robot.server.bank.client(NEW_NUMBER);
        assertEquals("Kone@2025x", client.get("password").getAsString());
        assertEquals("2", client.get("question_id").getAsString());
        assertEquals("1", client.get("id_pays").getAsString());
        assertEquals("BIENVENUE25", Utils.infosInsriptions.promo);

        robot.click(R.id.btn_connexion);
        robot.waitForScreen(LoginActivityFragment.class);
        robot.type(R.id.et_mobile, NEW_NUMBER);
        robot.type(R.id.et_mdp, "Kone@2025x");
        robot.click(R.id.btn_connexion);
        // A fresh account has no PIN, so signing in leads to the PIN setup rather than the
        // dashboard.
        robot.waitForScreen(ConfigPinFragment.class);
    }

    @Test
    public void aClientWithoutPinChoosesAndConfirmsOneThatTheServerKeeps() {
        robot.launch();
        // This seeded client has no PIN either, so sign-in opens the setup screen.
        signIn("0102030405", "Diallo!2024");
        robot.waitForScreen(ConfigPinFragment.class);
        robot.enterPin("246810");
        robot.waitForScreen(ConfirmPinFragment.class);
        robot.enterPin("246811");
        // A confirmation that differs from the first PIN is refused with a toast, and typing the
        // first PIN again is accepted.
        assertEquals("Veuillez entrer le pin précédent", ShadowToast.getTextOfLatestToast());

        robot.enterPin("246810");
        robot.waitFor("the confirmation", () -> robot.screen().contains("PIN configuré avec succes"));
        ((AlertDialog) robot.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
        // The server keeps the PIN as mpin, and Utils.getUser_mdp returns it as well.
        assertEquals("246810", robot.server.bank.client("0102030405").get("mpin").getAsString());
        assertEquals("246810", Utils.getUser_mdp());
        // The phone keeps the PIN only in the form setPin.php is sent it, not in plain text
        assertEquals(Utils.encryptPassword("246810"), robot.activity.getSharedPreferences("UserConnexion", Context.MODE_PRIVATE).getString("pin", ""));
    }

    @Test
    public void theMailedLinkResetsThePasswordOnce() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://bfree.example/password?h=k7Q2mX9pLr4T"));
        // The link must resolve to PasswordActivity through the manifest, as a link opened from a
        // mail would.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(PasswordActivity.class.getName(), target.activityInfo.name);
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class, link).setup().get();
        // ln_succes shows once the link is accepted, which reveals the form.
        robot.waitFor("the form", () -> screen.ln_succes.getVisibility() == View.VISIBLE);

        ((EditText) screen.findViewById(R.id.ed_newMdp)).setText("Yao#2025b");
        ((EditText) screen.findViewById(R.id.ed_newMdpRepeat)).setText("Yao#2025c");
        screen.findViewById(R.id.btn_validMdp).performClick();
        // The two entries differ, so the error is set on the repeat field.
        assertEquals("Vérifiez que vous avez entré le même mot de passe", screen.EdMdp2.getError().toString());

        ((EditText) screen.findViewById(R.id.ed_newMdpRepeat)).setText("Yao#2025b");
        screen.findViewById(R.id.btn_validMdp).performClick();
        // The link belongs to client 0505060708, whose server password becomes the new one.
        robot.waitFor("the confirmation", () -> "Yao#2025b".equals(robot.server.bank.client("0505060708").get("password").getAsString()));
        robot.waitFor("the dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        // Opening the same link again finishes the activity and keeps the form hidden, so the link
        // works only once.
        PasswordActivity again = Robolectric.buildActivity(PasswordActivity.class, link).setup().get();
        robot.waitFor("the refusal", () -> again.isFinishing());
        assertEquals(View.GONE, again.ln_succes.getVisibility());
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordAndSignsOut() {
        robot.launch();
        signIn("0701020304", "Bfree@2024");
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
        robot.click(R.id.ln_cpte);
        robot.waitForScreen(CompteActivityFragment2.class);
        robot.click(R.id.ll_modifMdp);
        robot.waitForScreen(ModifMdpFragment.class);
        // A wrong old password is refused and leaves the server's password as it was.
        robot.type(R.id.ed_ancienMdp, "Bfree@2023");
        robot.type(R.id.ed_newMdp, "Bfree@2025");
        robot.type(R.id.ed_mdp2, "Bfree@2025");
        robot.click(R.id.btn_modifMdp);
        robot.waitFor("the refusal", () -> "Ancien mot de passe incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Bfree@2024", robot.server.bank.client("0701020304").get("password").getAsString());

        robot.type(R.id.ed_ancienMdp, "Bfree@2024");
        robot.click(R.id.btn_modifMdp);
        robot.waitFor("the confirmation", () -> robot.screen().contains("Votre mot de passe a été modifié avec succès."));
        assertEquals("Bfree@2025", robot.server.bank.client("0701020304").get("password").getAsString());
        ((AlertDialog) robot.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        robot.settle();
        // Confirming the success dialog clears Utils.user_data, which signs the client out. The
        // account screen comes back and the server then holds one trace.
        assertNull(Utils.user_data);
        robot.waitForScreen(CompteActivityFragment2.class);
        robot.waitFor("the trace", () -> robot.server.bank.traces.size() == 1);
    }

    /**
     * Native graphics and a fixed xxhdpi screen of 411 by 891 dp give the scanner real bitmaps and
     * a known preview size. The camera is served by the shadow class named in the config.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = StandInCamera.class)
    public void theIdScannerCropsTheFramedDocumentAndHandsItToTheSignUp() throws Exception {
        confirmNumber();
        fillIdentity();
        robot.click(R.id.cv_piece1);
        // Item 0 of the document dialog starts IdScannerActivity for a result, and the test builds
        // the scanner from the very intent the activity asked with.
        shadowOf((android.app.AlertDialog) robot.dialog()).clickOnItem(0);
        Intent asked = shadowOf(robot.activity).getNextStartedActivityForResult().intent;
        IdScannerActivity scanner = Robolectric.buildActivity(IdScannerActivity.class, asked).setup().get();
        // A single press of btnCam captures, crops and finishes with RESULT_OK, leaving the crop
        // in Utils.temp_bitmap.
        scanner.findViewById(R.id.btnCam).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertTrue(scanner.isFinishing());
        // The crop's width is the framing rectangle's width scaled by 1080 over the preview width,
        // so a rectangle half the preview wide gives 540. Its height adds 100 to the rectangle's
        // height before scaling by 1920 over the preview height. The delta of 1 absorbs integer
        // rounding.
        assertEquals(scanner.rectangle.getWidth() * 1080 / scanner.cameraPreview.getWidth(), Utils.temp_bitmap.getWidth(), 1);
        assertEquals((scanner.rectangle.getHeight() + 100) * 1920 / scanner.cameraPreview.getHeight(), Utils.temp_bitmap.getHeight(), 1);

        // Feeding the scanner's result back to the sign-up activity fills imgpiece1 and shows the
        // image 600 pixels wide. It also leaves one file under Phoenix/default in the app's files
        // directory.
        shadowOf(robot.activity).receiveResult(asked, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        robot.settle();
        assertFalse(Utils.infosInsriptions.imgpiece1.isEmpty());
        assertEquals(600, ((BitmapDrawable) ((ImageView) robot.view(R.id.piece1)).getDrawable()).getBitmap().getWidth());
        assertEquals(1, new File(robot.activity.getFilesDir(), "Phoenix/default").list().length);
    }
}
