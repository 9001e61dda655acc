/*
 * Robolectric UI tests that drive the app's transfer and airtime screens through the AppRobot rule
 * against its fake bank server, then check the server's balances, accounts, cards and favourites.
 * Each test signs in, walks from the home screen through the transfer type, the favourites list or
 * keypad, the payment form, the recap dialog and the PIN, and asserts on the screen reached and on
 * server state. Helpers share the same robot and must be called from the screen each one expects.
 * Between two flows in one test, pending answers are awaited and the back stack is popped to the
 * dashboard.
 */
package com.welberix.bnixfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.models.Favoris;
import com.welberix.bnixfree.models.Paiements_attente;
import com.welberix.bnixfree.services.PaymentService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/** Transfers and airtime. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /**
     * Indexed by digit, so KEYS[7] is the id of key 7.
     */
    private static final int[] KEYS = {R.id.t9_key_0, R.id.t9_key_1, R.id.t9_key_2, R.id.t9_key_3, R.id.t9_key_4,
            R.id.t9_key_5, R.id.t9_key_6, R.id.t9_key_7, R.id.t9_key_8, R.id.t9_key_9};

    /**
     * One robot per test, giving each test its own session and server state.
     */
    @Rule
    public final AppRobot robot = new AppRobot();

    /**
     * Runs after every test but only acts when the test ended on the success screen; it waits
     * until the server's balance matches the client_solde cached in Utils.user_data.
     */
    @After
    public void waitForTheSuccessScreensBalance() {
        if (robot.current() instanceof SuccessActivityFragment) {
            // The success screen asks for the balance again: its answer comes in before the session goes.
            robot.waitFor("the new balance", () -> balance().equals(Utils.user_data.client_solde));
        }
    }

    private void signIn() {
        robot.signIn("0701020304", "Bfree@2024");
    }

    private void dial(String number) {
        // c - '0' turns the character '5' into index 5; any character other than 0 to 9 falls
        // outside the array and throws. bt_login serves as the keypad's validate key.
        for (char c : number.toCharArray()) robot.click(KEYS[c - '0']);
        robot.click(R.id.bt_login);
    }

    /** Types the amount as a user does: into the field, then on to the next one. */
    private void amount(String mt, String motif) {
        EditText field = robot.view(R.id.et_mt);
        // Focus goes to the amount field before its text is set and then moves to the motif field,
        // so whatever reacts to the amount field losing focus runs as it would for a user; settle
        // lets that work finish.
        field.requestFocus();
        field.setText(mt);
        EditText next = robot.view(R.id.et_motif);
        next.requestFocus();
        next.setText(motif);
        robot.settle();
    }

    /** From the home screen to the payment screen of the favourite Maman (Orange). */
    private void payMaman() {
        // Assumes the signed-in user's Mobile Money favourites include Maman, whose number
        // bt_recherche opens directly.
        robot.click(R.id.bt_transfert);
        robot.waitForScreen(TransfertActivityFragment.class);
        robot.tap("Mobile Money");
        robot.waitForScreen(FavorisFragment.class);
        robot.click(R.id.bt_recherche);
        robot.waitForScreen(PaiementFragment.class);
    }

    private void acceptRecap() {
        // The recap is a dialog, so its accept button is found on the dialog rather than on the
        // screen and is only clicked once it exists.
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_accept) != null);
        robot.dialog().findViewById(R.id.btn_accept).performClick();
        robot.settle();
    }

    /**
     * Takes the first mobile account with that operator and number; if none matches, get() throws
     * and the test fails there.
     */
    private JsonObject account(String operateur, String numero) {
        return robot.server.bank.list("comptes_mobiles").stream()
                .filter(a -> a.get("operateur").getAsString().equals(operateur) && a.get("numero").getAsString().equals(numero))
                .findFirst().get();
    }

    /**
     * Reads the balance the server holds, not the app's copy, so it shows what was really debited.
     */
    private String balance() {
        return robot.server.bank.client("0701020304").get("client_solde").getAsString();
    }

    @Test
    public void transferTypesComeFromTheServerAndEachOpensItsScreen() {
        signIn();
        robot.click(R.id.bt_transfert);
        robot.waitForScreen(TransfertActivityFragment.class);
        // Wave is waited for as the sign that the server's list of types has been drawn; the
        // screen text is only read after that.
        robot.waitFor("the transfer types", () -> robot.screen().contains("Wave"));
        String screen = robot.screen();
        for (String type : new String[]{"B.Free", "Mobile Money", "Compte BNI", "BNIFIC", "VISA", "Wave"}) {
            assertTrue(type, screen.contains(type));
        }
        robot.tap("Mobile Money");
        robot.waitForScreen(FavorisFragment.class);
        // Mobile Money opens favourites with page "transfert" and sub-service 2, while B.Free
        // below opens them with page "visa".
        assertEquals("transfert", robot.current().getArguments().getString("page"));
        assertEquals("2", Utils.sous_service.Id_sous_service);
        assertTrue(robot.screen().contains("Maman"));
        robot.click(R.id.ibBack);

        robot.tap("B.Free");
        robot.waitForScreen(FavorisFragment.class);
        assertEquals("visa", robot.current().getArguments().getString("page"));
        assertEquals("B.Free", robot.text(R.id.tv_title_favoris));
    }

    @Test
    public void aFavouritesNumberIsLookedUpAndOpensThePayment() {
        signIn();
        robot.click(R.id.bt_transfert);
        robot.waitForScreen(TransfertActivityFragment.class);
        robot.tap("Mobile Money");
        robot.waitForScreen(FavorisFragment.class);
        assertEquals("+2250708091011", robot.text(R.id.tv_num_fav));
        robot.click(R.id.bt_recherche);
        robot.waitForScreen(PaiementFragment.class);
        // The page argument joins the number, the flow and the favourite's name with dashes.
        assertEquals("+2250708091011-transfert-Maman", robot.current().getArguments().getString("page"));
        assertEquals("Orange Côte d'Ivoire", robot.text(R.id.tv_reseau));
        assertEquals("Maman", robot.text(R.id.et_nom));
    }

    @Test
    public void aNumberIsCheckedThenItsOperatorLookedUp() {
        signIn();
        robot.click(R.id.bt_transfert);
        robot.waitForScreen(TransfertActivityFragment.class);
        robot.tap("Mobile Money");
        robot.waitForScreen(FavorisFragment.class);
        robot.click(R.id.bt_autreTfrt);
        robot.waitForScreen(KeyboardFragment.class);

        // Six digits fail the local ten-digit check, so the toast is there at once with no wait
        // for the server.
        dial("070809");
        assertEquals("Le numero de téléphone saisi doit être de 10 chiffres", ShadowToast.getTextOfLatestToast());
        // One clear per typed digit empties the field before the next number.
        for (int i = 0; i < 6; i++) robot.click(R.id.t9_key_clear);

        dial("0908070605");
        // A well-formed number the server does not know is refused after the lookup, and the
        // keypad stays open.
        robot.waitFor("the refusal", () -> "Une erreur a été rencontrée. veuillez recommencez svp".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(robot.current() instanceof KeyboardFragment);

        for (int i = 0; i < 10; i++) robot.click(R.id.t9_key_clear);
        dial("0708091011");
        robot.waitForScreen(PaiementFragment.class);
        // A number typed on the keypad has no favourite name, so the page ends in a single space
        // where the name would be.
        assertEquals("+2250708091011-transfert- ", robot.current().getArguments().getString("page"));
        assertEquals("Orange Côte d'Ivoire", robot.text(R.id.tv_reseau));
        assertEquals("Côte d'Ivoire", robot.text(R.id.tv_paysP));
        assertEquals("+2250708091011", robot.text(R.id.tv_phone));
        assertEquals("RANGE", Utils.reseau.denominationType);
    }

    @Test
    public void theLookupTakesOnlyIvorianNumbersAndTheAirtimePagesTheirOperatorsPrefix() {
        signIn();
        robot.click(R.id.bt_erecharge);
        robot.waitForScreen(AirtimeActivityFragment.class);
        robot.tap("MTN");
        robot.waitForScreen(FavorisFragment.class);
        robot.click(R.id.bt_autreTfrt);
        robot.waitForScreen(KeyboardFragment.class);

        // An 07 number fails the MTN prefix rule locally, before any lookup.
        dial("0708091011");
        assertEquals("Seulement les numéros MTN (commençant par 05) sont autorisés pour le moment", ShadowToast.getTextOfLatestToast());
        assertTrue(robot.current() instanceof KeyboardFragment);

        for (int i = 0; i < 10; i++) robot.click(R.id.t9_key_clear);
        ((Spinner) robot.view(R.id.ccpPays)).setSelection(6);
        robot.settle();
        dial("0506070809");
        robot.waitFor("the refusal", () -> "Une erreur a été rencontrée. veuillez recommencez svp".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(robot.current() instanceof KeyboardFragment);
    }
    @Test
    public void mobileMoneyTransferGoesToTheNumbersAccountAndIsKeptAsPending() {
        signIn();
        payMaman();
        amount("5000", "Loyer");
        robot.click(R.id.bt_payer);
        acceptRecap();
        robot.enterPin("123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        String screen = robot.screen();
        // The success screen shows 5050 for a 5000 transfer, and 150000 less 5050 gives the 144950
        // checked next, while the receiving account gets only 5000.
        assertTrue(screen, screen.contains("Mobile Money") && screen.contains("XOF 5050"));
        assertEquals("144950", balance());
        assertEquals("5000", account("Orange", "0708091011").get("solde").getAsString());

        // The transfer is also written to the local paiements_attente table through the app's own
        // database helper.
        Paiements_attente pending = new Paiements_attente(robot.activity);
        pending.open();
        Cursor row = pending.database.query("paiements_attente", pending.allColumns, null, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("5000", row.getString(row.getColumnIndexOrThrow("montant")));
        assertEquals("+2250708091011", row.getString(row.getColumnIndexOrThrow("contact_recepteur")));
        row.close();
        ArrayList<String> started = new ArrayList<>();
        // Each call removes one started service from Robolectric's queue, so the loop collects
        // every service started during the test until null.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) started.add(i.getComponent().getClassName());
        assertTrue(started.toString(), started.contains(PaymentService.class.getName()));
    }

    @Test
    public void waveTransferGoesToTheWaveAccountOfTheBareNumber() {
        signIn();
        robot.click(R.id.bt_transfert);
        robot.waitForScreen(TransfertActivityFragment.class);
        robot.tap("Wave");
        robot.waitForScreen(FavorisFragment.class);
        robot.click(R.id.bt_autreTfrt);
        robot.waitForScreen(KeyboardFragment.class);
        dial("0506070809");
        robot.waitForScreen(PaiementFragment.class);
        assertEquals("Wave Côte d'Ivoire", robot.text(R.id.tv_reseau));
        amount("2000", "Cadeau");
        robot.click(R.id.bt_payer);
        acceptRecap();
        robot.enterPin("123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        // 2000 costs 2020: 150000 less 2020 is 147980.
        assertEquals("147980", balance());
        assertEquals("2000", account("Wave", "0506070809").get("solde").getAsString());
    }

    @Test
    public void aTransferNeedsARoundAmountTheRightPinAndTheMoney() {
        signIn();
        payMaman();
        amount("100", "Loyer");
        robot.click(R.id.bt_payer);
        assertEquals("Le montant doit etre superieur ou égal à 200", String.valueOf(((EditText) robot.view(R.id.et_mt)).getError()));
        // Waiting for pending answers first makes the recap check below mean that no recap ever
        // came, not just that it has not come yet.
        robot.waitForAnswers();
        assertTrue("a recap for 100 XOF", robot.dialog() == null || robot.dialog().findViewById(R.id.btn_accept) == null);

        amount("250", "Loyer");
        robot.click(R.id.bt_payer);
        assertEquals("Le montant doit etre multiple de 100 FCFA", ((EditText) robot.view(R.id.et_mt)).getError().toString());

        // 200000 passes both local checks but is more than the 150000 held, so only the server
        // turns it down after the correct PIN.
        amount("200000", "Loyer");
        robot.click(R.id.bt_payer);
        acceptRecap();
        robot.enterPin("111111");
        // A wrong PIN leaves the PIN entry open, so the correct one can be typed next.
        assertEquals("Le PIN est incorrect", ShadowToast.getTextOfLatestToast());
        robot.enterPin("123456");
        robot.waitForScreen(CancelFragment.class);
        assertTrue(robot.screen().contains("Votre solde est insuffisant"));
        assertEquals("150000", balance());
        // Refused transfers leave both sides untouched: the wallet keeps 150000 and the Orange
        // account stays at 0.
        assertEquals("0", account("Orange", "0708091011").get("solde").getAsString());
    }
    /**
     * Like payMaman but through the airtime menu and the keypad, for any operator and number,
     * ending on the payment screen.
     */
    private void airtimeFor(String operator, String number) {
        robot.click(R.id.bt_erecharge);
        robot.waitForScreen(AirtimeActivityFragment.class);
        robot.tap(operator);
        robot.waitForScreen(FavorisFragment.class);
        robot.click(R.id.bt_autreTfrt);
        robot.waitForScreen(KeyboardFragment.class);
        dial(number);
        robot.waitForScreen(PaiementFragment.class);
    }

    @Test
    public void airtimeIsPaidFromTheWalletAndPutOnTheNumber() {
        signIn();
        airtimeFor("Orange", "0708091011");
        assertEquals("Crédit d'appel ORANGE", robot.text(R.id.tv_title_transfert));
        amount("1000", "Crédit");
        robot.click(R.id.bt_payer);
        acceptRecap();
        robot.enterPin("123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        // Airtime takes no extra charge: 1000 leaves exactly 149000, and the amount lands on the
        // line's credit, not its solde.
        assertEquals("149000", balance());
        assertEquals("1000", account("Orange", "0708091011").get("credit").getAsString());
        assertEquals(1, robot.server.bank.list("airtime_tokens").size());

        robot.waitForAnswers();
        // Pending answers are awaited first so none lands on a screen being removed; popBackStack
        // with flag 0 pops down to the dashboard entry and keeps it.
        robot.activity.getSupportFragmentManager().popBackStack("DashboardParticulierActivityFragment", 0);
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
        airtimeFor("MTN", "0506070809");
        amount("500", "Crédit");
        robot.click(R.id.bt_payer);
        acceptRecap();
        robot.enterPin("123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        assertEquals("148500", balance());
        assertEquals("500", account("MTN", "0506070809").get("credit").getAsString());
    }

    @Test
    public void airtimeKeepsItsLimitsAndANumberWithoutLineGetsTheMoneyBack() {
        signIn();
        airtimeFor("MOOV", "0111111111");
        amount("100100", "Crédit");
        robot.click(R.id.bt_payer);
        // 100100 is just above the 100 000 ceiling given in the message.
        assertEquals("Le montant doit etre compris entre 100 FCFA et 100 000 FCFA", ((EditText) robot.view(R.id.et_mt)).getError().toString());

        amount("1000", "Crédit");
        robot.click(R.id.bt_payer);
        acceptRecap();
        robot.enterPin("123456");
        // The number passes every local check, and the server's refusal comes only after the PIN,
        // yet the wallet ends at 150000 again.
        robot.waitForScreen(CancelFragment.class);
        assertTrue(robot.screen().contains("n'est pas un numéro Moov actif"));
        assertEquals("150000", balance());
    }
    /** From the home screen, B.Free, "Autre transfert" and its form to the confirmation screen. */
    private void bfreeTo(String name, String number) {
        robot.click(R.id.bt_transfert);
        robot.waitForScreen(TransfertActivityFragment.class);
        robot.tap("B.Free");
        robot.waitForScreen(FavorisFragment.class);
        robot.click(R.id.bt_autreTfrt);
        robot.type(R.id.ed_name, name);
        robot.type(R.id.ed_num, number);
        robot.click(R.id.bt_suivant_visa);
        robot.waitForScreen(ConfPaieVisaFragment.class);
    }

    @Test
    public void bfreeTransferMovesTheMoneyToTheOtherWallet() {
        signIn();
        bfreeTo("YAO, Koffi", "0505060708");
        assertEquals("YAO, Koffi", robot.text(R.id.tv_nomV));
        robot.type(R.id.ed_mt_visa, "10000");
        robot.type(R.id.et_comment, "Remboursement");
        robot.click(R.id.bt_payVisa);
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_Recap_payer) != null);
        assertEquals("0505060708", ((TextView) robot.dialog().findViewById(R.id.tv_recapNumP)).getText().toString());
        robot.dialog().findViewById(R.id.btn_Recap_payer).performClick();
        robot.settle();
        robot.enterPin("123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        // 10000 costs 10100 here, giving 139900, while the other wallet gains exactly 10000 and
        // shows 30000.
        assertEquals("139900", balance());
        assertEquals("30000", robot.server.bank.client("0505060708").get("client_solde").getAsString());
    }

    @Test
    public void bfreeTransferNeedsAnAmountAnotherNumberAndTheBalance() {
        signIn();
        // The signed-in user's own number, which the app refuses with a toast once an amount is
        // given.
        bfreeTo("Moi", "0701020304");
        robot.click(R.id.bt_payVisa);
        // An empty amount is caught on the field before the number is checked.
        assertEquals("Entrer un montant svp", ((EditText) robot.view(R.id.ed_mt_visa)).getError().toString());
        robot.type(R.id.ed_mt_visa, "1000");
        robot.click(R.id.bt_payVisa);
        assertEquals("Impossible de faire un transfert sur ce numéro", ShadowToast.getTextOfLatestToast());

        robot.waitForAnswers();
        robot.activity.getSupportFragmentManager().popBackStack("DashboardParticulierActivityFragment", 0);
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
        bfreeTo("Koffi", "0505060708");
        // 150000 is the whole balance, and since 10000 cost 10100 above, the charge takes it past
        // what is held; the refusal comes after the recap, before any PIN.
        robot.type(R.id.ed_mt_visa, "150000");
        robot.click(R.id.bt_payVisa);
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_Recap_payer) != null);
        robot.dialog().findViewById(R.id.btn_Recap_payer).performClick();
        robot.settle();
        assertEquals("Votre solde est insuffisant", ShadowToast.getTextOfLatestToast());
        assertEquals("150000", balance());
    }

    /**
     * Fills the VISA P2P form, accepts its recap and enters the correct PIN, leaving the caller to
     * wait for the screen or toast that follows.
     */
    private void visaTo(String recipient, String amount, String name) {
        robot.click(R.id.bt_transfert);
        robot.waitForScreen(TransfertActivityFragment.class);
        robot.tap("VISA");
        robot.waitForScreen(FavorisFragment.class);
        robot.click(R.id.bt_autreTfrt);
        robot.waitForScreen(TransfertVisaP2PFragment.class);
        robot.type(R.id.et_pan_recipient, recipient);
        robot.type(R.id.et_montant, amount);
        robot.type(R.id.et_nom_destinataire, name);
        robot.click(R.id.btn_valider);
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_Recap_payer) != null);
        robot.dialog().findViewById(R.id.btn_Recap_payer).performClick();
        robot.settle();
        robot.enterPin("123456");
    }

    /**
     * Finds a card in the server's Visa directory by PAN; an unknown PAN throws and fails the
     * test.
     */
    private JsonObject visaCard(String pan) {
        return robot.server.bank.list("annuaire_visa").stream().filter(c -> c.get("pan").getAsString().equals(pan)).findFirst().get();
    }

    @Test
    public void visaDirectPushesTheAmountToTheCardOfTheAlias() {
        signIn();
        // A phone number typed as recipient is an alias; the server credits the card listed under
        // it.
        visaTo("0505060708", "10000", "Koffi YAO");
        robot.waitForScreen(SuccessActivityFragment.class);
        assertEquals("139900", balance());
        assertEquals("10000", visaCard("4590520000009930").get("solde").getAsString());
    }

    @Test
    public void visaDirectConvertsTheAmountForACardInAnotherCurrency() {
        signIn();
        visaTo("4111110000001111", "10000", "Jean DUPONT");
        robot.waitForScreen(SuccessActivityFragment.class);
        // The card's solde is in its own currency, so it differs from the 10000 sent.
        assertEquals("15.24", visaCard("4111110000001111").get("solde").getAsString());
    }

    @Test
    public void visaDirectRefusesAnUnknownAliasOrCard() {
        signIn();
        // An alias with no card and a PAN that is not valid each get their own message, and
        // neither debits the wallet.
        visaTo("0909090909", "1000", "Inconnu");
        robot.waitFor("the refusal", () -> "Le PAN/ID Marchand n'est pas correct".equals(ShadowToast.getTextOfLatestToast()));
        robot.waitForAnswers();
        robot.activity.getSupportFragmentManager().popBackStack("DashboardParticulierActivityFragment", 0);
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
        visaTo("4111222233334444", "1000", "Inconnu");
        robot.waitFor("the refusal", () -> "Le PAN Marchand n'est pas valide".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("150000", balance());
    }

    /** From the home screen, the transfer type and the first card or account of the list, to the PIN. */
    private void toBni(String type, String amount) {
        robot.click(R.id.bt_transfert);
        robot.waitForScreen(TransfertActivityFragment.class);
        robot.tap(type);
        robot.waitForScreen(TransfertCpteFragment.class);
        robot.waitFor("the list", () -> ((RecyclerView) robot.view(R.id.rv_card)).getChildCount() > 0);
        robot.tapRow(R.id.rv_card, 0);
        robot.type(R.id.etMt, amount);
        robot.type(R.id.et_comment, "Epargne");
        robot.click(R.id.bt_trfrt_bni);
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_Recap_payer) != null);
        robot.dialog().findViewById(R.id.btn_Recap_payer).performClick();
        robot.settle();
        robot.enterPin("123456");
    }

    @Test
    public void walletToBnificCardAndToBniAccount() {
        signIn();
        toBni("BNIFIC", "10000");
        robot.waitForScreen(SuccessActivityFragment.class);
        assertEquals("139900", balance());
        // The first GTP card goes from 35000, the amount the next test finds after a refusal, to
        // 45000.
        JsonObject card = robot.server.bank.list("cartes_gtp").get(0);
        assertEquals("45000", card.get("Balance").getAsString());

        robot.waitForAnswers();
        robot.activity.getSupportFragmentManager().popBackStack("DashboardParticulierActivityFragment", 0);
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
        toBni("Compte BNI", "5000");
        robot.waitForScreen(SuccessActivityFragment.class);
        // 5000 to the account costs 5050: 139900 less 5050 gives 134850, and the account's first
        // compte gets 5000.
        assertEquals("134850", balance());
        JsonObject compte = robot.server.bank.list("banque_clients").get(0).getAsJsonArray("comptes").get(0).getAsJsonObject();
        assertEquals("485000", compte.get("solde").getAsString());
    }

    @Test
    public void theAccountsComingAfterThePhoneTurnedFindNoScreen() {
        signIn();
        // The latch holds the server's answer for that path until countDown, so the rotation below
        // happens while the list is still loading.
        CountDownLatch accounts = robot.hold("/v4-003/compte_bancaire.php");
        robot.click(R.id.bt_transfert);
        robot.waitForScreen(TransfertActivityFragment.class);
        robot.tap("Compte BNI");
        robot.waitForShown(TransfertCpteFragment.class);
        robot.rotate();
        accounts.countDown();
        // The late answer must not break the app, which ends on the dashboard.
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
    }

    @Test
    public void aBniTransferNeedsAnAmountAndTheBalance() {
        signIn();
        robot.click(R.id.bt_transfert);
        robot.waitForScreen(TransfertActivityFragment.class);
        robot.tap("BNIFIC");
        robot.waitForScreen(TransfertCpteFragment.class);
        robot.waitFor("the list", () -> ((RecyclerView) robot.view(R.id.rv_card)).getChildCount() > 0);
        robot.tapRow(R.id.rv_card, 0);
        robot.click(R.id.bt_trfrt_bni);
        // Tapping transfer with no amount sets this error on the field without reaching the
        // server.
        assertEquals("Entrez un montant correct", ((EditText) robot.view(R.id.etMt)).getError().toString());
        robot.type(R.id.etMt, "200000");
        robot.click(R.id.bt_trfrt_bni);
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_Recap_payer) != null);
        robot.dialog().findViewById(R.id.btn_Recap_payer).performClick();
        robot.settle();
        // The server refuses 200000 after the recap, and the card keeps its 35000.
        assertEquals("Votre solde est insuffisant", ShadowToast.getTextOfLatestToast());
        assertEquals("35000", robot.server.bank.list("cartes_gtp").get(0).get("Balance").getAsString());
    }

    @Test
    public void aFavouriteSwipedAwayAndConfirmedIsDeletedHereAndOnTheServer() {
        signIn();
        robot.click(R.id.bt_transfert);
        robot.waitForScreen(TransfertActivityFragment.class);
        robot.tap("Mobile Money");
        robot.waitForScreen(FavorisFragment.class);
        // Swiping the row asks for confirmation; nothing is deleted before the positive button is
        // clicked.
        robot.swipe("Maman");
        robot.waitFor("the question", () -> robot.screen().contains("Voulez vous Supprimer ce favori ?"));
        ((androidx.appcompat.app.AlertDialog) robot.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is checked both on the server's list and in the local Favoris table for the
        // Mobile Money sub-service and user 1.
        robot.waitFor("the deletion", () -> robot.server.bank.favoris.isEmpty());
        assertTrue(new Favoris(robot.activity).getFavorisBySSandIdU("Mobile Money", "1").isEmpty());
    }

    @Test
    public void aBfreeNumberKeptAsFavouriteOpensItsTransferFromTheList() {
        signIn();
        robot.click(R.id.bt_transfert);
        robot.waitForScreen(TransfertActivityFragment.class);
        robot.tap("B.Free");
        robot.waitForScreen(FavorisFragment.class);
        robot.click(R.id.bt_autreTfrt);
        robot.type(R.id.ed_name, "Koffi");
        robot.type(R.id.ed_num, "0505060708");
        ((android.widget.CheckBox) robot.view(R.id.chk_fav_visa)).setChecked(true);
        robot.click(R.id.bt_suivant_visa);
        robot.waitForScreen(ConfPaieVisaFragment.class);
        // The new favourite is second after the one already there and is stored with the +225
        // prefix.
        robot.waitFor("the server's favourite", () -> robot.server.bank.favoris.size() == 2);
        assertEquals("+2250505060708", robot.server.bank.favoris.get(1).get("num_favoris").getAsString());

        robot.click(R.id.ibBack);
        robot.waitForScreen(FavorisFragment.class);
        robot.activity.getSupportFragmentManager().popBackStack("DashboardParticulierActivityFragment", 0);
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
        robot.click(R.id.bt_transfert);
        robot.waitForScreen(TransfertActivityFragment.class);
        robot.tap("B.Free");
        robot.waitForScreen(FavorisFragment.class);
        robot.click(R.id.bt_recherche);
        robot.waitForScreen(ConfPaieVisaFragment.class);
        // Opened from the list, the saved favourite gives the confirmation screen a page of name
        // and number joined by a comma.
        assertEquals("Koffi,0505060708", robot.current().getArguments().getString("page"));
    }
}
