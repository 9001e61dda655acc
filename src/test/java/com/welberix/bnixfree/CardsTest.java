/*
 * Drives the signed-in client 0701020304 through the cards screen, card and account details,
 * balances, moves between the wallet and a card or account, deletion, and the add, link and order
 * flows. It then checks each result both on screen and in the records held by the robot's server.
 * Every test works through the rule's robot, which signs in, taps views, types, enters PINs and
 * waits on named conditions. Helpers such as openCards, openDetails and recharge chain those steps
 * in the order the screens need. Server lists are read back by name through Bank.text, so balances
 * are compared as text.
 */
package com.welberix.bnixfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.server.Bank;
import com.welberix.bnixfree.server.OtpRoutes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

/** Cards and bank accounts. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own robot and the bank
     * data in its server field.
     */
    @Rule
    public final AppRobot robot = new AppRobot();

    /**
     * Flows that open the cards screen sign in here through openCards; openDirectly signs in on
     * its own.
     */
    private void signIn(String contact, String password) {
        robot.signIn(contact, password);
    }

    /** Aya's cards (and, with accounts, her BNI accounts) on the bottom bar's cards screen. */
    private RecyclerView openCards(boolean accounts) {
        // Each caller signs in as the same client with the same password, so the rows checked
        // below are that client's seeded cards and accounts.
        signIn("0701020304", "Bfree@2024");
        robot.click(R.id.btCartes);
        robot.waitForScreen(CartesActivityFragment.class);
        RecyclerView list = robot.view(R.id.recycler_view);
        CartesActivityFragment screen = (CartesActivityFragment) robot.current();
        // The adapter can still be null or empty when the screen first shows, so the wait runs
        // before any row is read or tapped. The accounts tab is switched to only after this,
        // because showAccounts reads the screen's own comptes list.
        robot.waitFor("the cards", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        if (accounts) showAccounts(screen, list);
        return list;
    }

    /** The accounts tab, once its answer is in (a card answer still on its way would empty it). */
    private void showAccounts(CartesActivityFragment screen, RecyclerView list) {
        robot.click(R.id.btn_compte);
        // Both checks are needed. comptes can be filled while the adapter still holds the cards,
        // and only a matching count shows that the list now displays the accounts.
        robot.waitFor("the accounts", () -> screen.comptes.size() > 0 && list.getAdapter().getItemCount() == screen.comptes.size());
    }

    /** Opens the details of Aya's BNIFIC card (or her BNI account). */
    private CarteDetailsActivityFragment openDetails(boolean account) {
        openCards(account);
        // Row 0 is the first card when account is false and the first account when it is true,
        // because openCards has already switched the tab.
        robot.tapRow(R.id.recycler_view, 0);
        robot.waitForScreen(CarteDetailsActivityFragment.class);
        CarteDetailsActivityFragment details = (CarteDetailsActivityFragment) robot.current();
        // versbfree is filled once the bank parameters arrive. The recharge tests depend on those
        // account numbers, so the details screen is handed back only after this point.
        robot.waitFor("the bank parameters", () -> details.versbfree != null);
        return details;
    }

    private JsonObject carte(String customerId) {
        // Scans cartes_gtp for the entry whose customerid matches and returns null when none does.
        // The balance asserts read its Balance field, which is 35000 for 100245 before any move.
        for (JsonObject carte : robot.server.bank.list("cartes_gtp")) if (Bank.text(carte, "customerid").equals(customerId)) return carte;
        return null;
    }

    private String solde(String account) {
        // Walks each client's comptes array and returns the solde of the first entry whose compte
        // equals the number, or null when no entry matches.
        for (JsonObject client : robot.server.bank.list("banque_clients")) {
            for (com.google.gson.JsonElement e : client.getAsJsonArray("comptes")) {
                if (Bank.text(e.getAsJsonObject(), "compte").equals(account)) return Bank.text(e.getAsJsonObject(), "solde");
            }
        }
        return null;
    }

    private String wallet() {
        // Reads client_solde from the signed-in client's record. It still reads 150000 after moves
        // that fail, which is the base the other tests' wallet numbers follow from.
        return Bank.text(robot.server.bank.client("0701020304"), "client_solde");
    }

    /** From the details screen: a recharge row, the amount, the recap's pay button, then the PIN. */
    private void recharge(int row, String amount, String pin) {
        // The row sets the direction. On a card, ll_rechargeCarte moves from wallet to card and
        // ll_rechargeCpte from card to wallet. On an account the two rows work the other way
        // round, as the balance asserts in the tests show.
        robot.click(row);
        robot.type(R.id.et_mtRecharge, amount);
        robot.click(R.id.btn_valider_recharge);
        robot.click(R.id.btn_Recap_payer);
        robot.enterPin(pin);
    }

    private void backToDetails() {
        // Outstanding answers are let through before the success screen is popped, so the details
        // screen is back on top for the next recharge.
        robot.waitForAnswers();
        robot.activity.getSupportFragmentManager().popBackStackImmediate();
        robot.waitForScreen(CarteDetailsActivityFragment.class);
    }

    /** Confirms the delete dialog of the details screen. */
    private void confirmDelete() {
        robot.click(R.id.bt_supprimer);
        // The delete button opens an AppCompat dialog. Pressing its positive button deletes the
        // item and returns the app to the cards list, which is what the wait checks.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) robot.dialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        robot.waitForScreen(CartesActivityFragment.class);
    }

    /** Types the SMS code the phone received into the four boxes and confirms it. */
    private void typeCode(String number) {
        // The code is read back from the server's OTP records for the number, so the test types
        // exactly what was last sent to that phone.
        robot.enterPin(new OtpRoutes(robot.server.bank).lastCode(number));
        robot.click(R.id.bt_next);
    }

    /** The FAB's add-a-BNIFIC-card row, then the form. */
    private void addBnific(String customerId, String last4) {
        // Passes a valid MM/YY expiry. The three-argument overload lets a test pass one without
        // the slash to reach the form's refusal.
        addBnific(customerId, last4, "11/29");
    }

    private void addBnific(String customerId, String last4, String expiry) {
        openCards(false);
        // The FAB's second item opens the card choice screen, and cad_bnific picks the BNIFIC
        // form. All four fields are typed before bt_ajoutBNI sends them.
        robot.click(R.id.floating_action_menu_item2);
        robot.waitForScreen(CartesPepayerFragment.class);
        robot.click(R.id.cad_bnific);
        robot.waitForScreen(AjoutBNIFICFragment.class);
        // The label is stored with a BNIFIC_ prefix, which gives BNIFIC_Voyage in the add test.
        robot.type(R.id.et_libBNI, "Voyage");
        robot.type(R.id.et_4digits, last4);
        robot.type(R.id.et_exp_date, expiry);
        robot.type(R.id.et_custumerId, customerId);
        robot.click(R.id.bt_ajoutBNI);
    }

    /** The FAB's link-an-account row, the customer number and the SMS code, up to the choice of account. */
    private void linkAccount(String customerNumber) {
        // Stops after btValiderCompte. Callers then wait for either the OTP screen or an error
        // toast, because an unknown customer number never reaches that screen.
        openCards(false);
        robot.click(R.id.floating_action_menu_item3);
        robot.waitForScreen(AjouterCompteActivityFragment.class);
        robot.type(R.id.et_num_client, customerNumber);
        robot.click(R.id.btValiderCompte);
    }

    private void chooseAccount(int row) {
        robot.tapRow(R.id.recycler_view, row);
        ChoixCompteFragment screen = (ChoixCompteFragment) robot.current();
        // The click waits until the validate button is visible and the activity's progress dialog
        // is hidden, the state in which the linked accounts have come in.
        robot.waitFor("the linked accounts", () -> robot.view(R.id.btValiderChoix).getVisibility() == View.VISIBLE
                && !((MainActivity) robot.activity).progressDialog.isShowing());
        robot.click(R.id.btValiderChoix);
    }

    /** Opens a screen that nothing on the way points at (its entry is hidden), as the code would. */
    private void openDirectly(androidx.fragment.app.Fragment screen) {
        // Signs in first so the screen opens over a session. It then replaces target_container
        // with the screen under the tag D, with a slide-down animation, since no visible entry
        // leads there.
        signIn("0701020304", "Bfree@2024");
        Utils.switchFragmentWithAnimation(R.id.target_container, screen, robot.activity, "D", Utils.AnimationType.SLIDE_DOWN);
        robot.waitForScreen(screen.getClass());
    }

    private String rowText(RecyclerView list, int position, int id) {
        // A row's view holder exists only once the row is laid out, so the list scrolls and
        // settles before the lookup. For an off-screen row, findViewHolderForAdapterPosition would
        // give null.
        list.scrollToPosition(position);
        robot.settle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void theCardsScreenListsTheClientsCardsThenHerBankAccounts() {
        RecyclerView list = openCards(false);
        // The list shows the masked number with no spaces inside the mask. The details screen
        // spaces it as 4590 - 52** - **** - 4821.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("BNIFIC_AYA", rowText(list, 0, R.id.tv_title_carte));
        assertEquals("4590 - 52**-****-4821", rowText(list, 0, R.id.tv_num_carte));
        assertEquals("VISA_AYA", rowText(list, 1, R.id.tv_title_carte));

        // After the switch, the single account row replaces both card rows and the empty label
        // stays hidden.
        showAccounts((CartesActivityFragment) robot.current(), list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("01001004281700011", rowText(list, 0, R.id.tv_num_carte));
        assertEquals(View.GONE, robot.view(R.id.tv_info_card).getVisibility());
    }

    @Test
    public void aCardAnswerComingLateNeitherReplacesTheAccountsNorReachesAScreenThePhoneTurnedAway() {
        signIn("0701020304", "Bfree@2024");
        // hold pauses the cards answer until the latch is counted down, so the accounts tab fills
        // while the cards are still outstanding.
        CountDownLatch cards = robot.hold("/v4-003/cartes_visa.php");
        robot.click(R.id.btCartes);
        robot.waitForShown(CartesActivityFragment.class);
        RecyclerView list = robot.view(R.id.recycler_view);
        showAccounts((CartesActivityFragment) robot.current(), list);
        // The cards are released only after the accounts are listed. Row 0 must still be the
        // account, and it must open with val cptebq.
        cards.countDown();
        robot.waitForAnswers();
        assertEquals("01001004281700011", rowText(list, 0, R.id.tv_num_carte));
        robot.tapRow(R.id.recycler_view, 0);
        robot.waitForScreen(CarteDetailsActivityFragment.class);
        assertEquals("cptebq", ((CarteDetailsActivityFragment) robot.current()).val);

        // The phone turns while the cards are on their way back
        cards = robot.hold("/v4-003/cartes_visa.php");
        robot.click(R.id.ibBack);
        robot.waitForShown(CartesActivityFragment.class);
        // Rotating while the held answer is pending, then letting it through, has to end on the
        // dashboard rather than on the cards screen.
        robot.rotate();
        cards.countDown();
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
    }

    @Test
    public void listsEmptiedOnTheServerShowTheEmptyLabelAndKeepNoStaleRow() {
        RecyclerView list = openCards(false);
        CartesActivityFragment screen = (CartesActivityFragment) robot.current();
        // Clearing the server's cartes list and refreshing must empty both the screen's cartes and
        // the adapter and show the empty label, with none of the earlier two rows left.
        robot.server.bank.list("cartes").clear();
        robot.click(R.id.btn_carte);
        robot.waitFor("the empty card list", () -> robot.view(R.id.tv_info_card).getVisibility() == View.VISIBLE);
        assertEquals(0, screen.cartes.size());
        assertEquals(0, list.getAdapter().getItemCount());

        showAccounts(screen, list);
        // The accounts get the same check, this time against comptes_bancaires.
        robot.server.bank.list("comptes_bancaires").clear();
        robot.click(R.id.btn_compte);
        robot.waitFor("the empty account list", () -> robot.view(R.id.tv_info_card).getVisibility() == View.VISIBLE);
        assertEquals(0, screen.comptes.size());
    }

    @Test
    public void aCardOrAccountOpensWithItsDetailsAndTheBanksAccounts() {
        CarteDetailsActivityFragment details = openDetails(false);
        // val tells the details screen what kind of item it shows: carteBni for a BNIFIC card and
        // cptebq for a bank account. The static Utils fields custumerId and lastdigits hold the
        // opened card's values, 100245 and 4821 here.
        assertEquals("carteBni", details.val);
        assertEquals("BNIFIC_Aya", robot.text(R.id.tv_libCarte));
        assertEquals("4590 - 52** - **** - 4821", robot.text(R.id.tv_num));
        assertEquals("09/28", robot.text(R.id.tv_date_validite));
        // In the account top-up test, the versbni account 01001000000900002 ends at 99990000 after
        // a move of 10000.
        assertEquals("01001000000900001", details.versbfree);
        assertEquals("01001000000900002", details.versbni);
        assertEquals("100245", Utils.custumerId);
        assertEquals("4821", Utils.lastdigits);

        robot.click(R.id.ibBack);
        robot.waitForScreen(CartesActivityFragment.class);
        RecyclerView list = robot.view(R.id.recycler_view);
        // Coming back reloads the list, so the wait is for both cards again before the tab is
        // switched.
        robot.waitFor("the cards", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        showAccounts((CartesActivityFragment) robot.current(), list);
        robot.tapRow(R.id.recycler_view, 0);
        robot.waitForScreen(CarteDetailsActivityFragment.class);
        assertEquals("cptebq", ((CarteDetailsActivityFragment) robot.current()).val);
        assertEquals("SUPPRIMER MON COMPTE", robot.text(R.id.bt_supprimer));
        assertEquals("01001004281700011", robot.text(R.id.tv_num));
    }

    @Test
    public void theCardsHistoryShowsLastMonthsMovementsWithTheirAmount() {
        openDetails(false);
        robot.click(R.id.ll_transactRecentes);
        robot.waitForScreen(DetailsBNIFICFragment.class);
        RecyclerView list = robot.view(R.id.recyclerView2);
        robot.waitFor("the movements", () -> list.getAdapter() != null);
        // The last months hold one movement: BF7002 for 20000, with fees of 0.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("BF7002", rowText(list, 0, R.id.tv_titre_op));
        assertEquals("20000", rowText(list, 0, R.id.tv_mt_total_gtp));
        assertEquals("Frais: 0", rowText(list, 0, R.id.tv_fee_gtp));

        // A search over today alone, which holds no movement, says so and empties the list
        robot.click(R.id.ib_search);
        // Tapping Rechercher with the dialog's defaults searches today alone. The toast, the
        // emptied list and the closed dialog must all follow.
        robot.tap("Rechercher");
        robot.waitFor("the empty answer", () -> "Vous n'avez aucune transaction".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse("the search dialog", ((DetailsBNIFICFragment) robot.current()).alertDialog.isShowing());
    }

    @Test
    public void theAccountsOperationsAreListed() {
        openDetails(true);
        robot.click(R.id.ll_transactRecentes);
        robot.waitForScreen(DetailsCompteBanqueFragment.class);
        RecyclerView list = robot.view(R.id.recyclerView2);
        // Credits show a leading plus and debits a minus, followed by XOF. Row 0 is the 350000
        // credit and row 1 the 25000 debit.
        robot.waitFor("the operations", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Rechargementducomptebanquaire", rowText(list, 0, R.id.tv_titre_op));
        assertEquals("VIR1125", rowText(list, 0, R.id.tv_ref_op));
        assertEquals("+350000 XOF", rowText(list, 0, R.id.tv_mt_op_bnk));
        assertEquals("-25000 XOF", rowText(list, 1, R.id.tv_mt_op_bnk));
    }

    @Test
    public void theBalanceShowsInFrancsAndInTheChosenCurrency() {
        openDetails(false);
        robot.click(R.id.ll_solde);
        robot.waitForScreen(SoldeFragment.class);
        // The converted value goes to tv_solde2. tv_solde keeps the francs with a space between
        // thousands, so a balance of 35000 shows as 35 000.
        robot.waitFor("the balance in euros", () -> robot.text(R.id.tv_solde2).equals("53.36"));
        assertEquals("35 000", robot.text(R.id.tv_solde));
        assertEquals("XOF", robot.text(R.id.tv_devise));
        RecyclerView recent = robot.view(R.id.recyclerView2);
        robot.waitFor("the recent movements", () -> recent.getAdapter() != null && recent.getAdapter().getItemCount() == 1);

        robot.click(R.id.ll_convert);
        RecyclerView devises = robot.view(R.id.rv_ville);
        // Four currencies are offered. Setting the query to dollar without submitting filters them
        // down to one row, and tapping that row recomputes tv_solde2 and sets tv_devise2 to USD.
        robot.waitFor("the currencies", () -> devises.getAdapter() != null && devises.getAdapter().getItemCount() == 4);
        ((androidx.appcompat.widget.SearchView) robot.view(R.id.sv_ville)).setQuery("dollar", false);
        assertEquals(1, devises.getAdapter().getItemCount());
        robot.tapRow(R.id.rv_ville, 0);
        robot.waitFor("the balance in dollars", () -> robot.text(R.id.tv_solde2).equals("58.33"));
        assertEquals("USD", robot.text(R.id.tv_devise2));
    }

    @Test
    public void theWalletTopsUpTheCardFromItsBalanceScreen() {
        openDetails(false);
        robot.click(R.id.ll_solde);
        robot.waitForScreen(SoldeFragment.class);
        robot.waitFor("the balance", () -> robot.text(R.id.tv_solde).equals("35 000"));
        robot.click(R.id.ll_ajout);
        robot.type(R.id.et_mtRecharge, "10000");
        robot.click(R.id.btn_valider_recharge);
        // The recap comes as a dialog, so the wait checks that a dialog holding btn_Recap_payer
        // exists before the button is clicked.
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_Recap_payer) != null);
        robot.click(R.id.btn_Recap_payer);
        robot.enterPin("123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        // A move of 10000 lifts the card from 35000 to 45000. The wallet falls from 150000 to
        // 139900, which is 100 more than the amount.
        assertEquals("139900", wallet());
        assertEquals("45000", Bank.text(carte("100245"), "Balance"));
    }

    @Test
    public void theWalletTopsUpTheAccountFromItsBalanceScreen() {
        openDetails(true);
        robot.click(R.id.ll_solde);
        robot.waitForScreen(SoldeFragment.class);
        robot.waitFor("the balance", () -> robot.text(R.id.tv_solde).equals("480 000"));
        robot.click(R.id.ll_ajout);
        robot.type(R.id.et_mtRecharge, "10000");
        robot.click(R.id.btn_valider_recharge);
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_Recap_payer) != null);
        robot.click(R.id.btn_Recap_payer);
        robot.enterPin("123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        // The same numbers apply on the account: 480000 becomes 490000 and the wallet ends at
        // 139900.
        assertEquals("139900", wallet());
        assertEquals("490000", solde("01001004281700011"));
        assertEquals("99990000", solde("01001000000900002"));
    }

    @Test
    public void theWalletAndTheCardPayEachOtherBothWays() {
        CarteDetailsActivityFragment details = openDetails(false);
        recharge(R.id.ll_rechargeCarte, "5000", "123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        // The PIN dialog must be closed once the success screen shows.
        assertFalse("the PIN pad over the success screen", details.alertDialogPaie.isShowing());
        // The wallet goes to 150000 - 5000 = 145000 and the card to 35000 + 5000 = 40000. The way
        // back moves 8000, leaving a wallet of 153000 and a card of 32000.
        assertEquals("145000", wallet());
        assertEquals("40000", Bank.text(carte("100245"), "Balance"));

        backToDetails();
        recharge(R.id.ll_rechargeCpte, "8000", "123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        assertFalse("the PIN pad over the success screen", details.alertDialogPaie.isShowing());
        assertEquals("153000", wallet());
        assertEquals("32000", Bank.text(carte("100245"), "Balance"));
    }

    @Test
    public void theWalletAndTheAccountPayEachOtherBothWays() {
        CarteDetailsActivityFragment details = openDetails(true);
        recharge(R.id.ll_rechargeCpte, "5000", "123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        assertFalse("the PIN pad over the success screen", details.alertDialogPaie.isShowing());
        // On the account, ll_rechargeCpte credits it: 480000 + 5000 = 485000, with the wallet at
        // 145000. ll_rechargeCarte then takes 20000 back, leaving 465000 and a wallet of 165000.
        assertEquals("145000", wallet());
        assertEquals("485000", solde("01001004281700011"));

        backToDetails();
        recharge(R.id.ll_rechargeCarte, "20000", "123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        assertFalse("the PIN pad over the success screen", details.alertDialogPaie.isShowing());
        assertEquals("165000", wallet());
        assertEquals("465000", solde("01001004281700011"));
    }

    @Test
    public void wrongPinsWarnThenLockTheMoves() {
        openDetails(true);
        // Three wrong PINs are entered in a row. After the first no spinner is left, the second
        // warns that one try remains, and the third locks. Even the right PIN afterwards gets the
        // lock message, and neither balance moves.
        recharge(R.id.ll_rechargeCarte, "5000", "111111");
        robot.waitForAnswers();
        assertFalse("the spinner after a first wrong PIN", robot.activity.progressDialog.isShowing());
        recharge(R.id.ll_rechargeCarte, "5000", "222222");
        robot.waitFor("the warning", () -> "Attention vous n'avez qu'une seule tentative".equals(ShadowToast.getTextOfLatestToast()));
        recharge(R.id.ll_rechargeCarte, "5000", "333333");
        robot.waitFor("the lock", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Votre compte a 3 tentatives"));
        // The toast record is cleared, so the next wait can pass only on a fresh lock message from
        // the correct-PIN attempt.
        ShadowToast.reset();
        recharge(R.id.ll_rechargeCarte, "5000", "123456");
        robot.waitFor("the lock", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Votre compte a 3 tentatives"));
        assertEquals("150000", wallet());
        assertEquals("480000", solde("01001004281700011"));
    }

    @Test
    public void aShortAccountOrCardCancelsAndMovesNothing() {
        openDetails(true);
        // 600000 is more than the account's 480000, so the move cancels with the account's toast.
        // Later, 50000 is more than the card's 35000 and cancels with the card's toast. Nothing
        // moves either time.
        recharge(R.id.ll_rechargeCarte, "600000", "123456");
        robot.waitForScreen(CancelFragment.class);
        assertEquals("Solde du compte insuffisant", ShadowToast.getTextOfLatestToast());
        assertEquals("150000", wallet());
        assertEquals("480000", solde("01001004281700011"));

        robot.waitForAnswers();
        // Flag 0 pops down to the entry named CartesActivityFragment and keeps it, which lands
        // back on the list.
        robot.activity.getSupportFragmentManager().popBackStackImmediate("CartesActivityFragment", 0);
        robot.waitForScreen(CartesActivityFragment.class);
        robot.click(R.id.btn_carte);
        RecyclerView list = robot.view(R.id.recycler_view);
        // Both the adapter and the screen's cartes must hold the two cards before row 0 is tapped,
        // so the tap opens the BNIFIC card and not an account row.
        robot.waitFor("the cards", () -> list.getAdapter().getItemCount() == 2 && ((CartesActivityFragment) robot.current()).cartes.size() == 2);
        robot.tapRow(R.id.recycler_view, 0);
        robot.waitForScreen(CarteDetailsActivityFragment.class);
        // As in openDetails, the move starts only once the bank parameters are in.
        robot.waitFor("the bank parameters", () -> ((CarteDetailsActivityFragment) robot.current()).versbni != null);
        recharge(R.id.ll_rechargeCpte, "50000", "123456");
        robot.waitForScreen(CancelFragment.class);
        assertEquals("Solde de la carte insuffisant", ShadowToast.getTextOfLatestToast());
        assertEquals("150000", wallet());
        assertEquals("35000", Bank.text(carte("100245"), "Balance"));
    }

    @Test
    public void deletingTheCardOrTheAccountRemovesItFromTheServerAndTheList() {
        openDetails(false);
        // Deleting the card drops the server's cartes from 2 entries to 1 and leaves VISA_AYA as
        // the only row. Deleting the only account empties comptes_bancaires.
        confirmDelete();
        RecyclerView list = robot.view(R.id.recycler_view);
        robot.waitFor("the remaining card", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("VISA_AYA", rowText(list, 0, R.id.tv_title_carte));
        assertEquals(1, robot.server.bank.list("cartes").size());

        showAccounts((CartesActivityFragment) robot.current(), list);
        robot.tapRow(R.id.recycler_view, 0);
        robot.waitForScreen(CarteDetailsActivityFragment.class);
        confirmDelete();
        assertTrue(robot.server.bank.list("comptes_bancaires").isEmpty());
    }

    @Test
    public void aBnificCardIsAddedAfterTheCodeSentToItsHoldersPhone() {
        // An expiry typed without its slash is refused on the form, with no spinner left
        addBnific("100377", "6604", "1129");
        // The slashless expiry ends in this toast, and the form stays open to be corrected and
        // sent again.
        robot.waitFor("the refusal", () -> "Erreur de connexion".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("the spinner after the refusal", robot.activity.progressDialog.isShowing());
        robot.waitForScreen(AjoutBNIFICFragment.class);
        robot.type(R.id.et_exp_date, "11/29");
        robot.click(R.id.bt_ajoutBNI);
        // A valid form leads to the code screen. The code goes to the client's own phone,
        // 0701020304, which typeCode reads back.
        robot.waitForScreen(ConfirmCodeActivityFragment.class);
        typeCode("0701020304");
        robot.waitForScreen(NewSimpleSuccessFragment.class);
        // Index 2 is the new card, after the two seeded ones. Its number is stored masked, and the
        // typed customer id lands in cle_rib.
        JsonObject carte = robot.server.bank.list("cartes").get(2);
        assertEquals("BNIFIC_Voyage", Bank.text(carte, "libelle_carte"));
        assertEquals("4590 - 52** - **** - 6604", Bank.text(carte, "num_compte"));
        assertEquals("100377", Bank.text(carte, "cle_rib"));
        assertEquals("11/29", Bank.text(carte, "date_exp"));
        robot.click(R.id.bt_retour_ok);
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
    }

    @Test
    public void aBniAccountIsLinkedAfterTheCodeSentToTheBanksNumber() {
        linkAccount("0042817");
        robot.waitForScreen(ConfirmCompteOtpActivityFragment.class);
        typeCode("0701020304");
        robot.waitForScreen(ChoixCompteFragment.class);
        // Row 1 is the account not yet linked, 01001004281700029. It is appended at index 1 of
        // comptes_bancaires with the typed client number and client_id 1.
        chooseAccount(1);
        robot.waitForScreen(SuccessSimpleActivityFragment.class);
        JsonObject compte = robot.server.bank.list("comptes_bancaires").get(1);
        assertEquals("01001004281700029", Bank.text(compte, "num_compte"));
        assertEquals("1", Bank.text(compte, "client_id"));
        assertEquals("0042817", Bank.text(compte, "client_number"));
        robot.click(R.id.bt_retour_ok);
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
    }

    @Test
    public void aVisaCardIsAddedFromItsForm() {
        // The VISA form stores the label as VISA_ plus the typed text and masks the middle digits,
        // so 4000-1234-5678-9012 becomes 4000 - 12** - **** - 9012.
        openDirectly(new AjouterCarteActivityFragment());
        robot.type(R.id.et_libelle_carte, "Voyages");
        robot.type(R.id.et_card_number, "4000-1234-5678-9012");
        robot.type(R.id.et_exp_date, "08/29");
        robot.type(R.id.et_security, "456");
        robot.click(R.id.btValiderCarte);
        robot.waitForScreen(SuccessSimpleActivityFragment.class);
        JsonObject carte = robot.server.bank.list("cartes").get(2);
        assertEquals("VISA_Voyages", Bank.text(carte, "libelle_carte"));
        assertEquals("4000 - 12** - **** - 9012", Bank.text(carte, "num_compte"));
        robot.click(R.id.bt_retour_ok);
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
    }

    @Test
    public void aCardIsOrderedFromTheOffers() {
        openDirectly(new CommanderCarteFragment2());
        robot.click(R.id.btn_cmdCarte);
        // The order needs the confirm dialog's positive button. The waits then check that one
        // order reached the server and that the latest dialog's title reads Succès.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        robot.waitFor("the order", () -> robot.server.bank.list("commandes_cartes").size() == 1);
        robot.waitFor("the confirmation", () -> "Succès".equals(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowTitle()));
        JsonObject commande = robot.server.bank.list("commandes_cartes").get(0);
        assertEquals("VISA prépayée BNIFIC", Bank.text(commande, "nom_carte"));
        assertEquals("0701020304", Bank.text(commande, "mobile_user"));
    }

    private String shadowTitle() {
        // Reads the latest dialog's title through its shadow and returns null when there is none,
        // so the equals in the wait gets a plain string or null.
        CharSequence title = org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle();
        return title == null ? null : title.toString();
    }

    @Test
    public void unknownCardsCustomersAndLinkedAccountsAreRefused() {
        // Customer id 999999 is unknown, so the form is refused and cartes keeps its two entries.
        addBnific("999999", "1111");
        robot.waitFor("the refusal", () -> "Vous ne pouvez pas ajouter cette carte".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, robot.server.bank.list("cartes").size());

        robot.waitForAnswers();
        robot.activity.getSupportFragmentManager().popBackStackImmediate("CartesActivityFragment", 0);
        robot.click(R.id.floating_action_menu_item3);
        robot.waitForScreen(AjouterCompteActivityFragment.class);
        // An unknown client number leaves the form open with a toast, and the same field is then
        // retyped with a known number.
        robot.type(R.id.et_num_client, "0000000");
        robot.click(R.id.btValiderCompte);
        robot.waitFor("the unknown number", () -> "Numéro client inconnu".equals(ShadowToast.getTextOfLatestToast()));
        robot.type(R.id.et_num_client, "0042817");
        robot.click(R.id.btValiderCompte);
        robot.waitForScreen(ConfirmCompteOtpActivityFragment.class);
        typeCode("0701020304");
        robot.waitForScreen(ChoixCompteFragment.class);
        // Row 0 is the account already linked, so choosing it is refused and comptes_bancaires
        // still holds one entry.
        chooseAccount(0);
        robot.waitFor("the refusal", () -> "Ce compte est deja utilisé".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, robot.server.bank.list("comptes_bancaires").size());
    }
}
