/*
 * Drives merchant payments end to end. The scan sheet starts a scanner for result; the test builds
 * that scanner itself with Robolectric, feeds it a gallery picture or a typed merchant, and hands
 * its result back to the main activity. Payment activities started for result are built the same
 * way from their recorded intents, and their results go back through returnToApp. The fields scan
 * and next hold the pending for-result requests. Because returnToApp always answers scan, a test
 * moves next into scan before returning from a payment activity. The checks read balances,
 * transactions and merchant totals from the robot's bank.
 */
package com.welberix.bnixfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.CustomScannerActivity;
import com.welberix.bnixfree.activities.MarchandPaiementActivity;
import com.welberix.bnixfree.activities.QrPaiementActivity;
import com.welberix.bnixfree.activities.QrPaiementBfreeActivity;
import com.welberix.bnixfree.server.Bank;
import com.welberix.bnixfree.server.SessionRoutes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The scan chooser and scanner, merchant payments by QR, alias or PAN, their success and receipt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MerchantPaymentTest {

    @Rule
    public final AppRobot robot = new AppRobot();

    private void signIn() {
        robot.signIn("0701020304", "Bfree@2024");
    }

    /** Signs in, opens the pay-by-scan sheet, picks a mode and gives the scanner the app starts. */
    private CustomScannerActivity openScanner(int mode) {
        signIn();
        return openScannerAgain(mode);
    }

    /**
     * scan is the main activity's request for the scanner, and next is the latest request made
     * after it. returnToApp answers scan, so scan must match the activity that is finishing.
     */
    private ShadowActivity.IntentForResult scan, next;

    private CustomScannerActivity openScannerAgain(int mode) {
        robot.click(R.id.ib_scan);
        robot.click(mode);
        // Robolectric only records started activities. The test takes the recorded intent and
        // builds the scanner from it, and setup() runs the scanner through create, start and
        // resume.
        robot.waitForScreen(ScanZxingActivityFragment.class);
        scan = shadowOf(robot.activity).getNextStartedActivityForResult();
        return Robolectric.buildActivity(CustomScannerActivity.class, scan.intent).setup().get();
    }

    /** The camera gives no frames here: the user picks a picture of the QR from the gallery. */
    private void pickQrPicture(CustomScannerActivity scanner, String content) throws Exception {
        // Puts a picture that encodes the content into the robot's gallery, which the scanner
        // decodes in place of camera frames.
        robot.putQrInGallery(content);
        scanner.findViewById(R.id.pick_from_gallery).performClick();
        // The gallery button starts a picker for result; the test answers it with RESULT_OK and
        // the URI of the newest gallery item.
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(robot.gallery.newest()));
        // The scanner finishes after decoding, so its result can be passed up to the main
        // activity.
        returnToApp(scanner);
    }

    /** Hands what a finished activity sets as its result back to the screen that started it. */
    private void returnToApp(Activity finished) {
        // Only a finishing activity's result is handed back, so this fails early if the activity
        // is still open.
        assertTrue(finished.isFinishing());
        // Delivers the finished activity's result code and intent as the answer to scan.intent.
        // settle() then runs the work this posts, so the main activity reacts before the next
        // check.
        shadowOf(robot.activity).receiveResult(scan.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        robot.settle();
    }

    private JsonObject lastTransaction() {
        java.util.List<JsonObject> all = robot.server.bank.list("transactions");
        // The newest transaction is the last in the list; this throws if there are none.
        return all.get(all.size() - 1);
    }

    private String balance() {
        return Bank.text(robot.server.bank.client("0701020304"), "client_solde");
    }

    @Test
    public void bfreeMerchantQrIsScannedFromTheGalleryAndPaidWithFeeAndPin() throws Exception {
        CustomScannerActivity scanner = openScanner(R.id.iv_bfree);
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.ln_bt).getVisibility());
        pickQrPicture(scanner, "https://pay.bfree.example/v4-003/qr_marchand.php?ref=QBF0001");

        // The QR lookup answers later, so this polls and keeps the first request the main activity
        // starts, which is the payment screen.
        robot.waitFor("the payment screen", () -> (next = shadowOf(robot.activity).getNextStartedActivityForResult()) != null);
        QrPaiementBfreeActivity pay = Robolectric.buildActivity(QrPaiementBfreeActivity.class, next.intent).setup().get();
        assertEquals("Supérette Les Palmiers", ((TextView) pay.findViewById(R.id.tv_nom_marchant)).getText().toString());
        // The merchant's name and the amount 7500 come from the server's record for that QR
        // reference.
        assertEquals("7500", ((TextView) pay.findViewById(R.id.tv_mnt_pay)).getText().toString());

        pay.findViewById(R.id.bt_valid_pay).performClick();
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_accept) != null);
        // The recap total is 7500 plus a 1% fee of 75.
        assertEquals("7575", ((TextView) robot.dialog().findViewById(R.id.tv_resultMtTotal)).getText().toString());
        robot.dialog().findViewById(R.id.btn_accept).performClick();
        robot.enterPin("123456");
        robot.waitFor("the success", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.bt_qr) != null);
        // 150000 - 7575 = 142425.
        assertEquals("142425", balance());
        JsonObject paid = lastTransaction();
        assertEquals("QBF0001", Bank.text(paid, "trans_commentaire"));
        // The transaction stores the QR reference as its comment and is filed under sub-service
        // 175.
        assertEquals("175", Bank.text(paid, "sous_service_id"));

        // bt_qr in the success dialog opens the receipt section inside the same payment activity.
        robot.dialog().findViewById(R.id.bt_qr).performClick();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ln_recu).getVisibility());
        assertEquals(Bank.text(paid, "reference"), ((TextView) pay.findViewById(R.id.tv_trans_id_recu)).getText().toString());
        assertEquals("7575 XOF", ((TextView) pay.findViewById(R.id.tv_mnt_recu)).getText().toString());
        pay.findViewById(R.id.bt_continuer_recu).performClick();
        // The main activity started the payment screen under next, so next becomes scan for
        // returnToApp.
        scan = next;
        returnToApp(pay);
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
    }

    @Test
    public void visaQrRunsToItsParserWhoseHiddenPartsThrow() throws Exception {
        CustomScannerActivity scanner = openScanner(R.id.iv_visa);
        String qr = "0002010102110216412345000000123452045912530395258024CI5920Pharmacie du Plateau6007Abidjan6304A1B2";
        pickQrPicture(scanner, qr);
        // In the iv_visa mode, the scanned text goes unchanged to QrPaiementActivity in the "Qr"
        // extra.
        Intent started = shadowOf(robot.activity).getNextStartedActivityForResult().intent;
        assertEquals(QrPaiementActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(qr, started.getStringExtra("Qr"));
        try {
            // fail() throws an AssertionError, which the catch below does not take, so the test
            // fails if setup returns.
            Robolectric.buildActivity(QrPaiementActivity.class, started).setup();
            fail("the QR parser ran");
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (!(cause instanceof UnsupportedOperationException) && cause.getCause() != null) cause = cause.getCause();
            assertEquals("the QR strings are hidden in this build", cause.getMessage());
        }
    }

    /** In the Visa scanner, the user types a merchant's alias or PAN instead of scanning. */
    private MarchandPaiementActivity typeMerchant(CustomScannerActivity scanner, String merchant) {
        // The custom-merchant entry must be visible in this scanner mode before it is tapped.
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.tv_custom_marchand).getVisibility());
        scanner.findViewById(R.id.tv_custom_marchand).performClick();
        // Runs pending main-looper work so the entry field is in place before text is typed into
        // it.
        robot.settle();
        ((EditText) scanner.findViewById(R.id.et_merchant_pan)).setText(merchant);
        scanner.findViewById(R.id.bt_valider_snack_marchand).performClick();
        // Here the scanner, not the main activity, starts the merchant screen, so next is read
        // from the scanner's shadow.
        robot.waitFor("the merchant", () -> (next = shadowOf(scanner).getNextStartedActivityForResult()) != null);
        // The merchant activity is built from the scanner's recorded intent, the same way the
        // scanner was built.
        return Robolectric.buildActivity(MarchandPaiementActivity.class, next.intent).setup().get();
    }

    /** The amount prompt opens with the screen; Régler sends the payment. */
    private void pay(MarchandPaiementActivity pay, String amount) {
        // The amount prompt is the newest dialog shown, and the cast relies on it being a platform
        // AlertDialog.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.et_montant_dialog)).setText(amount);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until tv_devise reads XOF before tapping Régler, so the tap comes after the
        // entered amount has been taken in.
        robot.waitFor("the currency", () -> "XOF".equals(((TextView) pay.findViewById(R.id.tv_devise)).getText().toString()));
        pay.findViewById(R.id.regler).performClick();
    }

    @Test
    public void visaMerchantFoundByAliasIsPaidThenTheSuccessAndReceiptShowIt() {
        CustomScannerActivity scanner = openScanner(R.id.iv_visa);
        MarchandPaiementActivity pay = typeMerchant(scanner, "PHARMACIE01");
        assertEquals("Pharmacie du Plateau", ((TextView) pay.findViewById(R.id.tv_marchand)).getText().toString());
        // An empty amount is refused, and the amount button asks again.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        robot.settle();
        // The expected text keeps its trailing space, because assertEquals compares exactly.
        assertEquals("Soucis de reception des données ", ShadowToast.getTextOfLatestToast());
        // ib_montant opens the amount prompt again after the refusal.
        pay.findViewById(R.id.ib_montant).performClick();
        pay(pay, "5000");
        // The merchant activity finishes once the payment is done.
        robot.waitFor("the payment", pay::isFinishing);
        // 150000 - 5000 = 145000; this path adds no fee.
        assertEquals("145000", balance());
        assertEquals("5000", Bank.text(robot.server.bank.list("marchands_visa").get(0), "encaisse"));

        // The result returns in two steps. The merchant screen answers the scanner's request
        // (next), and returnToApp then passes the scanner's own result to the main activity.
        shadowOf(scanner).receiveResult(next.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        returnToApp(scanner);
        robot.waitForScreen(SuccessVisaActivityFragment.class);
        assertEquals("Pharmacie du Plateau", robot.text(R.id.tv_marchand));
        assertEquals("XOF 5000", robot.text(R.id.tv_montant));
        assertEquals("Abidjan, CI", robot.text(R.id.tv_localisation));

        // Waits for the client data held in Utils to show the new balance before moving on to the
        // receipt.
        robot.waitFor("the balance", () -> "145000".equals(Utils.user_data.client_solde));
        robot.click(R.id.bt_retour_one);
        robot.waitForScreen(DigitalReceiptVisaActivityFragment.class);
        assertEquals("ID Marchand : 412345....1234", robot.text(R.id.tv_marchand_id));
        assertEquals("Scanner pour Payer", robot.text(R.id.tv_type_paiement));
        robot.click(R.id.bt_next);
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
    }

    @Test
    public void merchantLookupTakesAliasesAndShortPansAndRefusesUnknownOnes() {
        CustomScannerActivity scanner = openScanner(R.id.iv_visa);
        // The back button cancels the scan; the main activity then shows "Cancelled" and returns
        // to the dashboard.
        scanner.findViewById(R.id.ibBack).performClick();
        returnToApp(scanner);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        robot.waitForScreen(DashboardParticulierActivityFragment.class);

        // The session stays open, so the scanner opens again without a new sign-in.
        scanner = openScannerAgain(R.id.iv_visa);
        scanner.findViewById(R.id.tv_custom_marchand).performClick();
        robot.settle();
        ((EditText) scanner.findViewById(R.id.et_merchant_pan)).setText("INCONNU");
        scanner.findViewById(R.id.bt_valider_snack_marchand).performClick();
        // An unknown alias and a PAN that fails validation are both refused with toasts, and
        // neither starts an activity.
        robot.waitFor("the refusal", () -> "Le PAN/ID Marchand n'est pas correct".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) scanner.findViewById(R.id.et_merchant_pan)).setText("4000000000000002");
        scanner.findViewById(R.id.bt_valider_snack_marchand).performClick();
        robot.waitFor("the refusal", () -> "Le PAN Marchand n'est pas valide".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(scanner).getNextStartedActivityForResult());

        // A short PAN is padded with zeros after its first six digits.
        MarchandPaiementActivity pay = typeMerchant(scanner, "476134009876");
        // The 12-digit entry is padded as 476134 + 0000 + 009876, giving 16 digits.
        assertEquals("4761340000009876", next.intent.getStringExtra("RECIPIENT_PRIMARY_ACCOUNT_NUMBER"));
        // The balance drops to 3000 after the merchant screen opens, so the 5000 payment comes up
        // short.
        robot.server.bank.client("0701020304").addProperty("client_solde", "3000");
        pay(pay, "5000");
        robot.waitFor("the refusal", () -> "Votre solde est insuffisant".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3000", balance());
        // Merchant index 1 is the one reached by the padded PAN, and its collected total stays at
        // 0.
        assertEquals("0", Bank.text(robot.server.bank.list("marchands_visa").get(1), "encaisse"));
    }

    @Test
    public void bfreeQrWithoutAmountAsksForOneAndAWrongPinPaysNothing() throws Exception {
        CustomScannerActivity scanner = openScanner(R.id.iv_bfree);
        pickQrPicture(scanner, "https://pay.bfree.example/v4-003/qr_marchand.php?ref=QBF0002");
        // This QR carries no amount, so the app asks for one first.
        robot.waitFor("the amount prompt", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.et_montant_qr) != null);
        robot.type(R.id.et_montant_qr, "0");
        robot.click(R.id.btn_valider_mnt_qr);
        // An amount of 0 is refused with an error on the field.
        assertEquals("Veuillez entrer le montant", ((EditText) robot.view(R.id.et_montant_qr)).getError().toString());
        robot.type(R.id.et_montant_qr, "2000");
        robot.click(R.id.btn_valider_mnt_qr);
        next = shadowOf(robot.activity).getNextStartedActivityForResult();
        // The payment intent carries payload STATIC for this QR.
        assertEquals("STATIC", next.intent.getStringExtra("payload"));
        QrPaiementBfreeActivity pay = Robolectric.buildActivity(QrPaiementBfreeActivity.class, next.intent).setup().get();
        assertEquals("2000", ((TextView) pay.findViewById(R.id.tv_mnt_pay)).getText().toString());
        pay.findViewById(R.id.bt_valid_pay).performClick();
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_accept) != null);
        robot.dialog().findViewById(R.id.btn_accept).performClick();
        robot.enterPin("111111");
        assertEquals("Le PIN est incorrect", ShadowToast.getTextOfLatestToast());
        // The wrong PIN left the balance at its starting 150000.
        assertEquals("150000", balance());
        // The right PIN pays, and the success shows even when the balance can't be read after.
        robot.server.route("/v4-003/recup_solde.php", null);
        robot.enterPin("123456");
        robot.waitFor("the success", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.bt_qr) != null);
        // 150000 - (2000 + 20 fee) = 147980.
        assertEquals("147980", balance());
        // Registers the session routes on the server again, so the rest of the test runs with the
        // balance route answering.
        new SessionRoutes(robot.server.bank).register(robot.server);

        // An unknown reference is refused and the scan screen closes.
        pay.findViewById(R.id.ibBackBfree).performClick();
        // The back button finishes the payment activity, which was started under next, so next
        // becomes scan for returnToApp.
        scan = next;
        returnToApp(pay);
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
        scanner = openScannerAgain(R.id.iv_bfree);
        pickQrPicture(scanner, "https://pay.bfree.example/v4-003/qr_marchand.php?ref=QBF9999");
        // After the unknown reference is refused, the scan flow ends on the dashboard.
        robot.waitFor("the refusal", () -> "Qr code invalide".equals(ShadowToast.getTextOfLatestToast()));
        robot.waitForScreen(DashboardParticulierActivityFragment.class);

        // A QR code whose address the server doesn't know is refused too, and the spinner goes:
        // the dashboard that comes back shows it anew for its own load (a spinner still up would
        // not show again) and its answer takes it away.
        scanner = openScannerAgain(R.id.iv_bfree);
        // The count sits in an array so the listener lambda can change it.
        int[] shown = {0};
        // Counts each time the activity's progressDialog is shown.
        robot.activity.progressDialog.setOnShowListener(d -> shown[0]++);
        pickQrPicture(scanner, "https://x.example/nothing");
        robot.waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Qr code inconnue!"));
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
        // Two shows are needed: one for the QR lookup and one for the dashboard's own load.
        robot.waitFor("the dashboard's spinner", () -> shown[0] >= 2);
        robot.waitFor("the spinner to go", () -> !robot.activity.progressDialog.isShowing());
    }
}
