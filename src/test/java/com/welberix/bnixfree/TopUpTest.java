/*
 * Checks each top-up route from the recharge screen through to the server records. Mobile money
 * and Wave go through a cash-in and a status poll, card checkout goes through a web page, and
 * BNIFIC card or BNI account top-ups go through a direct debit. Tests start with choose, which
 * signs in, opens the recharge screen and taps a row in one of its two lists; payWithPin then
 * confirms the recap and enters the PIN. Results are checked on the server's lists and on the
 * client's balance, which starts at 150000, so a 10000 top-up leaves 160000 and a 5000 one leaves
 * 155000.
 */
package com.welberix.bnixfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.WebViewActivity;
import com.welberix.bnixfree.models.RechargeItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Wallet top-up by mobile money, Wave, card checkout, BNIFIC card and BNI account. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

    @Rule
    public final AppRobot robot = new AppRobot();

    private void signInAya() {
        robot.signIn("0701020304", "Bfree@2024");
    }

    /** Signs in, opens the top-up choices and taps one of them. */
    private void choose(int list, int row) {
        signInAya();
        robot.click(R.id.btRecharger);
        robot.waitForScreen(RechargementActivityFragment.class);
        robot.tapRow(list, row);
    }

    private String balance() {
        // Reads the balance as the server holds it, not the session copy shown in the app.
        return robot.server.bank.client("0701020304").get("client_solde").getAsString();
    }

    /** The recap's PAYER, then the PIN. */
    private void payWithPin(String pin) {
        // Waiting for a showing dialog that has the pay button avoids matching an earlier dialog
        // that has already closed.
        robot.waitFor("the recap", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.btn_Recap_payer_R) != null));
        robot.click(R.id.btn_Recap_payer_R);
        robot.enterPin(pin);
    }

    /** The status is asked 15 s after the cash-in starts, while the payer confirms on his phone. */
    private void waitThroughThePoll() {
        robot.waitFor("the success screen", () -> {
            // Each check moves the main looper's clock forward one second, so the status request
            // scheduled 15 s after the cash-in fires after about fifteen checks, with no real
            // waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return robot.current() instanceof SuccessSimpleActivityFragment;
        });
    }

    @Test
    public void mobileMoneyTopUpIsSettledByTheOperatorAndCreditsTheWallet() {
        choose(R.id.recycler_view, 0);
        robot.waitForScreen(RechargementMobileMoneyFragment.class);
        // The first row of the first list sets sub-service id "90".
        assertEquals("90", Utils.sous_service.Id_sous_service);

        robot.type(R.id.etMobile, "0505112233");
        robot.type(R.id.etMontant, "10000");
        robot.click(R.id.btRecharger);
        payWithPin("123456");
        waitThroughThePoll();

        // The cash-in keeps the payer's number, the operator and a 100 fee. The wallet gets the
        // amount without the fee, 150000 + 10000 = 160000, and the last transaction uses the
        // cash-in's orderId as its reference.
        JsonObject cashin = robot.server.bank.list("cashins").get(0);
        assertEquals("0505112233", cashin.get("mobile").getAsString());
        assertEquals("MTN", cashin.get("operator").getAsString());
        assertEquals("100", cashin.get("frais").getAsString());
        assertEquals("160000", balance());
        JsonObject transaction = robot.server.bank.list("transactions").get(robot.server.bank.list("transactions").size() - 1);
        assertEquals(cashin.get("orderId").getAsString(), transaction.get("reference").getAsString());
        assertEquals("10000", transaction.get("transaction_montant").getAsString());

        // The session balance updates after the server's, so the test waits for it before opening
        // the receipt. The receipt total adds the fee: 10000 + 100 = 10100.
        robot.waitFor("the new balance", () -> "160000".equals(Utils.user_data.client_solde));
        robot.click(R.id.bt_retour_ok);
        robot.waitForScreen(DigitalReceiptActivityFragment.class);
        assertTrue(robot.screen(), robot.screen().contains("0505112233"));
        assertEquals("10100", robot.text(R.id.tv_montantTotal));
    }

    @Test
    public void waveTopUpOpensWavesPageAndEndsInSuccessOnceWavePaid() {
        choose(R.id.recycler_view, 1);
        robot.waitForScreen(RechargementWaveMoneyFragment.class);
        robot.type(R.id.etMontant, "5000");
        robot.click(R.id.btRecharger);
        payWithPin("123456");
        waitThroughThePoll();
        // Wave's page opens as a started activity with the checkout link. The sub-service id
        // becomes "174", and the fee is 50 on 5000, which gives the receipt total of 5050.
        assertTrue(shadowOf(robot.activity).getNextStartedActivity().getDataString().startsWith("https://pay.wave.example/c/"));
        assertEquals("174", Utils.sous_service.Id_sous_service);
        assertEquals("155000", balance());
        assertEquals("WAVE", robot.server.bank.list("cashins").get(0).get("operator").getAsString());
        // Pending replies are let in before the success screen's button is used.
        robot.waitForAnswers();
        robot.click(R.id.bt_retour_ok);
        robot.waitForScreen(DigitalReceiptActivityFragment.class);
        assertEquals("5050", robot.text(R.id.tv_montantTotal));
    }

    @Test
    public void visaAndMastercardAreBlockedOnTheChoiceScreen() {
        // Row 2 of the second list shows the unavailable message, and the recharge screen stays on
        // top.
        choose(R.id.recycler_view2, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(robot.screen(), robot.screen().contains("Ce service est temporairement indisponible. Merci"));
        assertTrue(robot.current() instanceof RechargementActivityFragment);
    }

    @Test
    public void mobileMoneyRefusesAWrongPinAndATopUpOverTheWalletCeiling() {
        choose(R.id.recycler_view, 0);
        robot.waitForScreen(RechargementMobileMoneyFragment.class);
        robot.type(R.id.etMobile, "0505112233");
        // 150 is below the 200 minimum, so the field shows the rule and no payment starts.
        robot.type(R.id.etMontant, "150");
        robot.click(R.id.btRecharger);
        assertEquals("Le montant du rechargement doit etre compris entre 200 et 1 000 000 FCFA et multiple de 5",
                ((TextView) robot.view(R.id.etMontant)).getError().toString());

        // 900000 passes the field check, being in range and a multiple of 5, but the server
        // refuses it on the wallet ceiling. No cash-in is stored and the balance stays 150000.
        robot.type(R.id.etMontant, "900000");
        robot.click(R.id.btRecharger);
        payWithPin("111111");
        // A wrong PIN only shows a toast and leaves the PIN entry open, so the right PIN can
        // follow.
        assertEquals("Le PIN est incorrect", ShadowToast.getTextOfLatestToast());
        robot.enterPin("123456");
        robot.waitFor("the refusal", () -> "Le plafond de votre compte ne permet pas cette opération".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, robot.server.bank.list("cashins").size());
        assertEquals("150000", balance());
    }

    /** The browser's part: posts a form to the stand-in and gives the answer (not following redirects). */
    private HttpResponse<String> post(String url, String form) throws Exception {
        // Redirects are not followed, so the gateway's Location header can be read and handed to
        // the web view by hand.
        return HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build().send(
                HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
                        .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    public void visaTopUpPaysOnTheGatewaysPageAndComesBackToTheSuccessScreen() throws Exception {
        // The top-up menu blocks Visa and Mastercard on purpose: the card screen is opened directly
        signInAya();
        // The card item is built directly with sub-service id "104", which the payment record then
        // carries.
        RechargeItem visa = new RechargeItem("2", "Cartes visa", "", R.drawable.visa_logo, "104");
        Utils.switchFragmentWithAnimation(R.id.target_container, new RechargementDetailsActivityFragment(visa), robot.activity,
                "RechargementDetailsActivityFragment", Utils.AnimationType.SLIDE_LEFT);
        robot.waitForScreen(RechargementDetailsActivityFragment.class);
        robot.type(R.id.etMontant, "10000");
        robot.click(R.id.btRecharger);
        // The card route charges a 1% fee: 10000 gives 100, for a total of 10100.
        robot.waitFor("the confirmation", () -> robot.screen().contains("Frais (1%) : 100 FCFA"));
        assertTrue(robot.screen(), robot.screen().contains("Total : 10100 FCFA"));
        robot.click(R.id.btContinue);
        // Continue records the card payment on the server and starts WebViewActivity for a result,
        // with the gateway url and post data as extras.
        robot.waitFor("the checkout", () -> shadowOf(robot.activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(robot.activity).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        JsonObject payment = robot.server.bank.list("paiements_carte").get(0);
        assertEquals("104", payment.get("sous_service_id").getAsString());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        String page = post(Utils.target(started.intent.getStringExtra("url")), started.intent.getStringExtra("postData")).body();
        assertTrue(page, page.contains("Paiement VISA") && page.contains("10000 CFA"));
        // The regex takes the form's action and its hidden token. A short card number gets the
        // invalid-number page back, and a 16-digit one gets a redirect.
        Matcher form = Pattern.compile("action=\"([^\"]+)\".*name=\"token\" value=\"([^\"]+)\"").matcher(page);
        assertTrue(page, form.find());
        String base = System.getProperty(Utils.SERVER_PROPERTY);
        assertTrue(post(base + form.group(1), "token=" + form.group(2) + "&pan=1234").body().contains("Numéro de carte invalide"));
        HttpResponse<String> paid = post(base + form.group(1), "token=" + form.group(2) + "&pan=4000123412341234");
        String next = paid.headers().firstValue("Location").orElseThrow();
        // Passing the redirect target to the web view client makes the activity finish with
        // RESULT_OK.
        shadowOf(web.webview).getWebViewClient().shouldOverrideUrlLoading(web.webview, next);
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

        // Delivering that result to the main activity leads to the success screen. The payment
        // record fetched before checkout now reads "paid".
        shadowOf(robot.activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        robot.waitForScreen(SuccessSimpleActivityFragment.class);
        assertEquals("160000", balance());
        assertEquals("paid", payment.get("etat").getAsString());
    }

    @Test
    public void bnificCardTopUpDebitsTheCardAndCreditsTheWallet() {
        choose(R.id.recycler_view2, 0);
        robot.waitForScreen(RechargementDetailsActivityFragment.class);
        RechargementDetailsActivityFragment screen = (RechargementDetailsActivityFragment) robot.current();
        // The cards arrive asynchronously, so the test waits for the adapter and versbfree before
        // tapping. The top-up button is hidden until then.
        robot.waitFor("the cards", () -> screen.cardCpteAdapter != null && screen.versbfree != null);
        assertEquals(android.view.View.GONE, robot.view(R.id.btRecharger).getVisibility());
        robot.tapRow(R.id.rv_card, 0);
        // Tapping the first card stores its last digits, "4821", in a static field.
        assertEquals("4821", RechargementDetailsActivityFragment.lastdigit);
        robot.type(R.id.etMt, "10000");
        robot.click(R.id.btRecharger);
        robot.waitFor("the confirmation", () -> robot.screen().contains("Total : 10100 FCFA"));
        robot.click(R.id.btContinue);
        robot.waitForScreen(SuccessActivityFragment.class);
        // The card's server record is debited to a Balance of "24900", and the wallet is credited
        // with 10000.
        JsonObject card = robot.server.bank.list("cartes_gtp").get(0);
        assertEquals("100245", card.get("customerid").getAsString());
        assertEquals("24900", card.get("Balance").getAsString());
        assertEquals("160000", balance());
    }

    @Test
    public void bniAccountTopUpDebitsTheAccountAndCreditsTheWallet() {
        choose(R.id.recycler_view2, 1);
        robot.waitForScreen(RechargementDetailsActivityFragment.class);
        RechargementDetailsActivityFragment screen = (RechargementDetailsActivityFragment) robot.current();
        robot.waitFor("the accounts", () -> screen.cardCpteAdapter != null && screen.versbfree != null);
        robot.tapRow(R.id.rv_card, 0);
        robot.type(R.id.etMt, "10000");
        robot.click(R.id.btRecharger);
        robot.waitFor("the confirmation", () -> robot.screen().contains("Total : 10100 FCFA"));
        robot.click(R.id.btContinue);
        robot.waitForScreen(SuccessActivityFragment.class);
        // The first bank client's first account is debited to "469900" while the wallet reaches
        // 160000.
        JsonObject account = robot.server.bank.list("banque_clients").get(0).getAsJsonArray("comptes").get(0).getAsJsonObject();
        assertEquals("01001004281700011", account.get("compte").getAsString());
        assertEquals("469900", account.get("solde").getAsString());
        assertEquals("160000", balance());
    }
}
