/*
 * Drives the app through an AppRobot rule and its in-process fake server to link a securities
 * account and use it. One helper signs in and reaches the cards screen. Another seeds an
 * already-linked account row into the server's bank list, opens it from the accounts tab and waits
 * for its session menu. Each test then walks one sub-screen and checks either the rendered rows or
 * the rows the server stored. Row reads first wait for the adapter count, because view holders
 * exist only once the list is filled.
 */
package com.welberix.bnixfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.server.Bank;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** BNI Finances securities accounts, linked from the cards screen and opened from its accounts. */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {

    /**
     * JUnit builds a new test instance per method, so every test gets its own robot. The robot
     * holds the activity, the fake server and the polling helpers.
     */
    @Rule
    public final AppRobot robot = new AppRobot();

    /**
     * Signs in with a phone number and password, then moves to the cards screen, which holds both
     * the link button and the accounts tab. The final wait keeps later clicks from landing on the
     * previous screen.
     */
    private void signIn(String contact, String password) {
        robot.signIn(contact, password);
        robot.click(R.id.btCartes);
        robot.waitForScreen(CartesActivityFragment.class);
    }

    /** Koffi, whose securities account is linked, opens it from the accounts tab; its session opens with it. */
    private CompteFinDetailsActivityFragment openAccount() {
        // The row takes the shape the server list stores, with every field as a string property.
        // Type "F" marks a securities account, and client id 2 ties the row to the client who
        // signs in below.
        JsonObject lie = new JsonObject();
        for (String[] field : new String[][]{{"id_compte", "2"}, {"intitule_compte", "BNI Finances (YAO KOFFI)"}, {"client_number", "F0053120"},
                {"num_compte", "BNIF-0053120-01"}, {"etat_compte", "1"}, {"date_ajout", "2025-06-10"}, {"mobile_compte", ""}, {"type_compte", "F"},
                {"login_valoryx", "koffi.yao"}, {"password_valoryx", "Valoryx#25"}, {"client_id", "2"}}) {
            lie.addProperty(field[0], field[1]);
        }
        // The row is added before sign-in, so it is already in the list when the accounts are
        // requested.
        robot.server.bank.list("comptes_bancaires").add(lie);
        signIn("0505060708", "Yao#2024a");
        // The cards' reply empties the accounts: the accounts are asked for once it is in.
        robot.waitFor("the cards", () -> !robot.activity.progressDialog.isShowing());
        robot.click(R.id.btn_compte);
        // Waiting for exactly one entry shows the seeded row has reached the screen's list before
        // row 0 is tapped.
        robot.waitFor("the accounts", () -> ((CartesActivityFragment) robot.current()).comptes.size() == 1);
        robot.tapRow(R.id.recycler_view, 0);
        robot.waitForScreen(CompteFinDetailsActivityFragment.class);
        CompteFinDetailsActivityFragment details = (CompteFinDetailsActivityFragment) robot.current();
        // The menu turns visible only after the session has opened. The tests that follow need
        // that session.
        robot.waitFor("the session", () -> robot.view(R.id.ll_menu_fin).getVisibility() == View.VISIBLE);
        return details;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out yet, so callers
     * wait with waitForRows first.
     */
    private String row(int list, int position, int id) {
        RecyclerView rows = robot.view(list);
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * The null check covers the moment before the new screen sets its adapter. Equality, not a
     * minimum, is required, so a longer list keeps waiting.
     */
    private void waitForRows(int count) {
        robot.waitFor(count + " rows", () -> {
            RecyclerView rows = robot.view(R.id.recyclerView2);
            return rows.getAdapter() != null && rows.getAdapter().getItemCount() == count;
        });
    }

    @Test
    public void aSecuritiesAccountIsLinkedWithItsBrokerLogin() {
        signIn("0701020304", "Bfree@2024");
        robot.click(R.id.floating_action_menu_item4);
        robot.waitForScreen(AjouterCompteFinActivityFragment.class);
        robot.type(R.id.et_login_valoryx, "aya.kouassi");
        robot.type(R.id.et_password_valoryx, "Valoryx#24");
        robot.click(R.id.btValiderCompte);
        // ProgressDialog extends AlertDialog, so the second test excludes the loading spinner and
        // leaves only the confirmation.
        robot.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        robot.waitForScreen(SuccessSimpleActivityFragment.class);

        List<JsonObject> comptes = robot.server.bank.list("comptes_bancaires");
        // A link is appended to the list, so the last element is the new one. Client id 1 is the
        // client signed in at the top of this test.
        JsonObject lie = comptes.get(comptes.size() - 1);
        assertEquals("BNIF-0042817-01", Bank.text(lie, "num_compte"));
        assertEquals("BNI Finances (KOUASSI AYA)", Bank.text(lie, "intitule_compte"));
        assertEquals("F", Bank.text(lie, "type_compte"));
        assertEquals("1", Bank.text(lie, "client_id"));
        robot.click(R.id.bt_retour_ok);
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
    }

    @Test
    public void aWrongBrokerPasswordOrAnEmptyFieldLinksNothing() {
        signIn("0701020304", "Bfree@2024");
        // Counting first lets the last assertion prove that neither attempt added a row.
        int before = robot.server.bank.list("comptes_bancaires").size();
        robot.click(R.id.floating_action_menu_item4);
        robot.waitForScreen(AjouterCompteFinActivityFragment.class);
        robot.type(R.id.et_login_valoryx, "aya.kouassi");
        robot.click(R.id.btValiderCompte);
        // With the password left empty, validation sets an error on that field rather than sending
        // the request.
        assertTrue(((EditText) robot.view(R.id.et_password_valoryx)).getError() != null);

        robot.type(R.id.et_password_valoryx, "mauvais");
        robot.click(R.id.btValiderCompte);
        robot.waitFor("the refusal", () -> "Login ou mot de passe incorrect".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal arrives only as a toast, and the stored list keeps its original size.
        assertEquals(before, robot.server.bank.list("comptes_bancaires").size());
    }

    @Test
    public void theAccountOpensWithItsSessionAndShowsThePortfolio() {
        openAccount();
        assertEquals("BNI Finances (YAO KOFFI)", robot.text(R.id.tv_libCarte));
        // The portfolio lands in the shared static Utils.titres once the session is open. Its two
        // entries must be present before the portfolio screen builds its list.
        robot.waitFor("the portfolio", () -> Utils.titres.size() == 2);
        robot.click(R.id.bt_portefeuille);
        robot.waitForScreen(PortefeuilleFinFragment.class);
        waitForRows(2);
        assertEquals("ORANGE CI", row(R.id.recyclerView2, 1, R.id.tv_titre));
        assertEquals("100", row(R.id.recyclerView2, 1, R.id.tv_quantite));
        assertEquals("14900", row(R.id.recyclerView2, 1, R.id.tv_cours));
    }

    @Test
    public void theCashStatementListsThisYearsMovements() {
        openAccount();
        robot.click(R.id.bt_historique);
        robot.waitForScreen(HistoriqueFinFragment.class);
        waitForRows(2);
        assertEquals("Achat 100 ORANGE CI", row(R.id.recyclerView2, 1, R.id.tv_titre));
        // Movement amounts carry their sign as text, negative for a purchase and "+" for a
        // dividend, as checked in the next test.
        assertEquals("-1490000", row(R.id.recyclerView2, 1, R.id.tv_cours));
        assertEquals("OP3102", row(R.id.recyclerView2, 1, R.id.tv_quantite));
    }

    @Test
    public void theDividendNoticesAreListed() {
        openAccount();
        robot.click(R.id.bt_dividendes);
        robot.waitForScreen(DividendesFinFragment.class);
        waitForRows(1);
        assertEquals("Dividende SONATEL SN", row(R.id.recyclerView2, 0, R.id.tv_titre));
        assertEquals("+64000", row(R.id.recyclerView2, 0, R.id.tv_cours));
    }

    @Test
    public void theAccountManagerIsShownAndAnEndedSessionIsRefused() {
        openAccount();
        robot.click(R.id.bt_gestionnaire);
        robot.waitForScreen(GestionnaireFragment.class);
        robot.waitFor("the manager", () -> "KONE Ibrahim".equals(robot.text(R.id.tv_nom_gestionnaire)));
        assertEquals("ibrahim.kone@bnifinances.example", robot.text(R.id.tv_email_gestionnaire));

        robot.click(R.id.ibBack);
        robot.waitForScreen(CompteFinDetailsActivityFragment.class);
        // Emptying the server's session list makes the session the app still holds unknown, so the
        // next manager request is refused.
        robot.server.bank.list("sessions_fin").clear();
        robot.click(R.id.bt_gestionnaire);
        robot.waitFor("the refusal", () -> "Session inconnue ou expirée".equals(ShadowToast.getTextOfLatestToast()));
    }
}
