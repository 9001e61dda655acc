/*
 * Robolectric tests drive the app through an AppRobot rule that signs in, taps, types and waits
 * for screens, and read its fake server's bank records to check stored transactions and balances.
 * Each test first goes through openWithdrawal to pick an entry of the withdrawals menu. The
 * cardless tests cover input checks, the recap, PIN entry, the receipt and the ticket list. The
 * cash-desk tests cover the request list and its summary screen.
 */
package com.welberix.bnixfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Cardless ATM withdrawal codes, their tickets, and the cash-desk withdrawal requests. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalTest {

    /**
     * JUnit makes a new WithdrawalTest instance for each test, so each test gets its own AppRobot.
     */
    @Rule
    public final AppRobot robot = new AppRobot();

    /** Signs in and picks an entry of the withdrawals menu (0 cardless, 1 cash desk). */
    private void openWithdrawal(String contact, String password, int option) {
        robot.signIn(contact, password);
        robot.click(R.id.ln_scan_retrait);
        // The menu is read back as the latest alert dialog, so the click that opens it must come
        // first. performItemClick then selects the list position given by option.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu.getListView()).performItemClick(option);
        // Settling after the item click lets its effects run before the caller waits for the
        // chosen withdrawal screen.
        robot.settle();
    }

    private List<JsonObject> transactions() {
        // The tests take the last element of this list as the ticket just created.
        return robot.server.bank.list("transactions");
    }

    /**
     * Only fills the form and presses validate. The caller checks whether a toast or the recap
     * follows.
     */
    private void validate(String motif, String montant) {
        robot.type(R.id.et_motif_retrait, motif);
        robot.type(R.id.et_montant, montant);
        robot.click(R.id.btn_valider);
    }

    @Test
    public void cardlessCodeTakesAmountAndFeeFromTheWalletAndShowsTheCodeOnTheReceipt() {
        openWithdrawal("0701020304", "Bfree@2024", 0);
        robot.waitForScreen(RetraitGabFragment.class);
        robot.type(R.id.et_motif_retrait, "Courses");
        robot.click(R.id.bt_prop1);
        robot.click(R.id.btn_valider);
        robot.waitFor("the recap", () -> robot.screen().contains("Confirmation du retrait"));
        // The recap shows a fee of 100 for the amount picked with the first preset button.
        assertEquals("100", robot.text(R.id.tv_resultFrais));
        robot.click(R.id.btn_Recap_payer);
        robot.enterPin("123456");
        robot.waitForScreen(SuccessActivityFragment.class);

        JsonObject ticket = transactions().get(transactions().size() - 1);
        // 10100 is the 10000 withdrawal plus the 100 fee.
        assertEquals("10100", ticket.get("transaction_montant").getAsString());
        assertEquals("Courses", ticket.get("motif_retrait").getAsString());
        // 139900 is the starting balance of 150000, the balance asserted unchanged in the refusal
        // test, minus 10100.
        assertEquals("139900", robot.server.bank.client("0701020304").get("client_solde").getAsString());
        robot.click(R.id.bt_retour_one);
        robot.waitForScreen(DigitalReceiptActivityFragment.class);
        assertTrue(robot.screen(), robot.screen().contains(ticket.get("token").getAsString()));
    }

    @Test
    public void cardlessCodeRefusesAmountsOutsideTheRulesAWrongPinAndAShortBalance() {
        openWithdrawal("0701020304", "Bfree@2024", 0);
        robot.waitForScreen(RetraitGabFragment.class);
        // 7000 is not a multiple of 5000, so validation stops with a toast before any recap.
        validate("Loyer", "7000");
        assertEquals("Le montant saisi doit être multiple de 5000 FCFA", ShadowToast.getTextOfLatestToast());
        // 300000 is a multiple of 5000 but exceeds the 250000 cap.
        validate("Loyer", "300000");
        assertEquals("Le montant saisi doit être inférieur ou égale à 250 000 FCFA", ShadowToast.getTextOfLatestToast());

        // 150000 passes both input rules, so the recap opens. Paying is then refused because the
        // amount plus its fee is more than the balance of 150000.
        validate("Loyer", "150000");
        robot.waitFor("the recap", () -> robot.screen().contains("Confirmation du retrait"));
        robot.click(R.id.btn_Recap_payer);
        assertEquals("Votre solde est insuffisant", ShadowToast.getTextOfLatestToast());

        validate("Loyer", "5000");
        robot.waitFor("the recap", () -> robot.screen().contains("Confirmation du retrait"));
        robot.click(R.id.btn_Recap_payer);
        robot.enterPin("000000");
        assertEquals("Le PIN est incorrect", ShadowToast.getTextOfLatestToast());
        // After the wrong PIN the balance is still 150000, so neither refusal took any money.
        assertEquals("150000", robot.server.bank.client("0701020304").get("client_solde").getAsString());
    }

    @Test
    public void ticketsTabListsTheCodesAndATapShowsTheCodeAndItsExpiry() {
        openWithdrawal("0701020304", "Bfree@2024", 0);
        robot.waitForScreen(RetraitGabFragment.class);
        validate("Pharmacie", "20000");
        robot.waitFor("the recap", () -> robot.screen().contains("Confirmation du retrait"));
        robot.click(R.id.btn_Recap_payer);
        robot.enterPin("123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        JsonObject ticket = transactions().get(transactions().size() - 1);
        // Popping the back stack leaves the success screen and returns to the withdrawal form,
        // where the tickets button lives.
        robot.activity.getSupportFragmentManager().popBackStack();
        robot.waitForScreen(RetraitGabFragment.class);

        robot.click(R.id.btn_liste_tickets);
        RetraitGabFragment screen = (RetraitGabFragment) robot.current();
        // The adapter is only set once the ticket list has loaded, so its presence is the signal
        // to wait for.
        robot.waitFor("the tickets", () -> screen.transactionsAdapter != null);
        assertEquals(1, screen.transactions.size());
        assertTrue(robot.screen(), robot.screen().contains("Pharmacie"));
        // 20200 is the 20000 withdrawal plus a fee of 200.
        assertTrue(robot.screen(), robot.screen().contains("20200"));

        robot.tapRow(R.id.recycler_view, 0);
        assertEquals(ticket.get("token").getAsString(), robot.text(R.id.tv_token));
        assertEquals(ticket.get("date_expiration").getAsString(), robot.text(R.id.tv_date_expiration));
        robot.click(R.id.btn_valider);
        // Pressing validate in the ticket dialog closes it. The check passes whether no dialog
        // exists or the latest one is hidden.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // a row shown again after an expired ticket gets its expiry and reference lines back
        RecyclerView list = robot.view(R.id.recycler_view);
        // The holder is built by hand so the same holder can be bound twice with different
        // statuses.
        RecyclerView.ViewHolder holder = screen.transactionsAdapter.onCreateViewHolder(list, 0);
        screen.transactions.get(0).trans_status = "E";
        screen.transactionsAdapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.tv_reference).getVisibility());
        screen.transactions.get(0).trans_status = "P";
        screen.transactionsAdapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tv_reference).getVisibility());
    }

    @Test
    public void cashDeskRequestsAreListedAndARowOpensItsSummary() {
        openWithdrawal("0701020304", "Bfree@2024", 1);
        robot.waitForScreen(RetraitCaisseFragment.class);
        robot.waitFor("the requests", () -> ((RetraitCaisseFragment) robot.current()).transactionsAdapter != null);
        // The fake bank holds two cash-desk requests for this client.
        assertEquals(2, ((RetraitCaisseFragment) robot.current()).demandes.size());
        // The second row is the request with reference RCA240027, checked on the summary screen.
        robot.tapRow(R.id.recycler_view, 1);
        robot.waitForScreen(ResumeRetraitActivityFragment.class);
        String screen = robot.screen();
        assertTrue(screen, screen.contains("Référence : RCA240027"));
        assertTrue(screen, screen.contains("Effectué le 2026-11-03 10:05:00"));

        // Turning the phone recreates the activity, which rebuilds the summary from its arguments
        // before MainActivity shows the signed-in user's home
        robot.rotate();
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
    }

    @Test
    public void aClientWithoutCashDeskRequestsIsToldSo() {
        openWithdrawal("0505060708", "Yao#2024a", 1);
        robot.waitForScreen(RetraitCaisseFragment.class);
        // This client has no requests, so the test waits for the empty-list toast rather than for
        // an adapter.
        robot.waitFor("the answer", () -> "Aucune demande de retrait".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, robot.view(R.id.tv_empty).getVisibility());
    }
}
