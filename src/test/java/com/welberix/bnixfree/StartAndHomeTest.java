/*
 * Drives the app through the test rule's robot, from launch to the sign-in form, and checks what
 * the home screen shows and what each of its actions sends to the server. Each test starts from
 * signIn, which launches the app, opens the login form, fills in the number and password, and taps
 * connect. The main client's helper also waits for the home screen and for its favourites to be
 * stored. Session state lives in static fields on Utils (user_data, notesms, sous_service,
 * notifications), so assertions read those fields directly, and a test ends a session by nulling
 * user_data. Server-side effects are checked on the robot's bank records: traces, tickets and
 * client balances.
 */
package com.welberix.bnixfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.models.Favoris;
import com.welberix.bnixfree.services.SoldeUpdateService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** Sign-in, the home screen, sign-out, support, withdrawals menu, note prompt, lock. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    /**
     * JUnit makes a new instance of this class for each test, so every test gets its own robot.
     */
    @Rule
    public final AppRobot robot = new AppRobot();

    /**
     * Leaves the robot wherever the connect reply leads. Callers wait for the screen they expect,
     * because it depends on the account: the home screen, PIN setup, or staying on the form with a
     * refusal.
     */
    private void signIn(String contact, String password) {
        robot.launch();
        robot.click(R.id.login);
        // The start screen's login button only opens the form, so typing waits until the form is
        // shown.
        robot.waitForScreen(LoginActivityFragment.class);
        robot.type(R.id.et_mobile, contact);
        robot.type(R.id.et_mdp, password);
        robot.click(R.id.btn_connexion);
    }

    /** Signs in and lets the home screen's favourites' reply, which reads the session, come in. */
    private void signInAya() {
        signIn("0701020304", "Bfree@2024");
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
        // Favoris reads the local store. Its list for "Mobile Money" and user id "1" fills only
        // after the server's favourites reply has been saved, so a non-empty list marks that reply
        // as handled.
        robot.waitFor("the favourites", () -> !new Favoris(robot.activity).getFavorisBySSandIdU("Mobile Money", "1").isEmpty());
    }

    @Test
    public void signInShowsTheClientsBalanceAndTheNextStartOpensSignInWithTheNumber() {
        signInAya();
        // Balance and bonus show the server's values with thousands spaces and the currency, for
        // example 150000 becomes "150 000 XOF".
        assertEquals("150 000 XOF", robot.text(R.id.tvSolde));
        assertEquals("2 500 XOF", robot.text(R.id.tv_bonus));
        // The session's stored value is not the typed password; it comes from the sign-in reply.
        assertEquals("123456", Utils.getUser_mdp());

        // The favourites' reply reads the session: end it once the reply is in.
        robot.waitFor("the favourites", () -> !new Favoris(robot.activity).getFavorisBySSandIdU("Mobile Money", "1").isEmpty());
        // With the session gone, the next launch lands on the login form with the last number
        // already filled in.
        Utils.user_data = null;
        robot.launch();
        robot.waitForScreen(LoginActivityFragment.class);
        assertEquals("0701020304", robot.text(R.id.et_mobile));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        signIn("0701020304", "mauvais");
        // The refusal arrives as a toast, so polling the latest toast text waits until the reply
        // is handled.
        robot.waitFor("the refusal", () -> "Numéro ou mot de passe incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(robot.current() instanceof LoginActivityFragment);
        assertNull(Utils.user_data);
        // Each failed attempt is counted under "tentative" in the "UserConnexion" preferences. One
        // failure gives 1, and the default of 0 covers a missing key.
        assertEquals(1, robot.activity.getSharedPreferences("UserConnexion", Context.MODE_PRIVATE).getInt("tentative", 0));
    }

    @Test
    public void aClientWithoutPinChoosesOneFirst() {
        // This client has no PIN yet, so connect leads to PIN setup instead of the home screen.
        signIn("0102030405", "Diallo!2024");
        robot.waitForScreen(ConfigPinFragment.class);
    }

    @Test
    public void dashboardShowsPopupsAndAdsAndKeepsTheServersFavouritesOnce() {
        signInAya();
        // The popup is searched for by its title view among all dialogs shown so far, since other
        // dialogs may have opened after it.
        Dialog popup = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.tv_titre_alerte) != null).findFirst().orElse(null);
        assertNotNull("the alert popup", popup);
        assertEquals("Nouveau : paiement des factures", ((TextView) popup.findViewById(R.id.tv_titre_alerte)).getText().toString());
        // The server reply gives exactly one notification and one carousel ad, kept in static
        // lists on Utils.
        assertEquals(1, Utils.notifications.size());
        assertEquals(1, Utils.pub_carousel.size());
        // The ad text shows only once the carousel has loaded, which happens after the lists are
        // filled.
        robot.waitFor("the ads", () -> robot.screen().contains("Rechargez votre compte par Wave"));

        // Going home again reloads the dashboard and fetches the favourites a second time; a count
        // of 1 afterwards shows the same favourite is not stored twice.
        robot.click(R.id.btHome);
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
        robot.waitFor("the favourites", () -> !new Favoris(robot.activity).getFavorisBySSandIdU("Mobile Money", "1").isEmpty());
        assertEquals(1, new Favoris(robot.activity).getFavorisBySSandIdU("Mobile Money", "1").size());
    }

    @Test
    public void theBalanceServiceRunsWithTheDashboardAndFollowsTheServersBalance() {
        signInAya();
        // Reaching the dashboard starts the balance service, and Robolectric records started
        // services on the application.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SoldeUpdateService.class.getName(), started.getComponent().getClassName());

        // Changes the balance in the server's record, then refreshes through a separately set-up
        // service instance; the session's client_solde follows to "99000".
        robot.server.bank.client("0701020304").addProperty("client_solde", "99000");
        SoldeUpdateService service = org.robolectric.Robolectric.setupService(SoldeUpdateService.class);
        service.refresh();
        robot.waitFor("the new balance", () -> "99000".equals(Utils.user_data.client_solde));

        // Pausing and stopping the activity stops the service, which then shows up as the next
        // stopped service.
        robot.controller.pause().stop();
        assertEquals(SoldeUpdateService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void eachDashboardButtonOpensItsScreen() {
        signInAya();
        // LinkedHashMap keeps insertion order, so the buttons are clicked in the listed order.
        Map<Integer, Class<? extends Fragment>> buttons = new LinkedHashMap<>();
        buttons.put(R.id.btRecharger, RechargementActivityFragment.class);
        buttons.put(R.id.bt_transfert, TransfertActivityFragment.class);
        buttons.put(R.id.bt_erecharge, AirtimeActivityFragment.class);
        buttons.put(R.id.bt_loyer, LoyerActivityFragment.class);
        buttons.put(R.id.bt_finance, TelevisionActivityFragment.class);
        buttons.put(R.id.bt_assurance, AssuranceActivityFragment.class);
        buttons.put(R.id.bt_scolarite, ScolariteActivityFragment.class);
        buttons.put(R.id.bt_taxe, TaxeActivityFragment.class);
        buttons.put(R.id.bt_transport, TransportActivityFragment.class);
        buttons.put(R.id.bt_don, DevotionActivityFragment.class);
        buttons.put(R.id.ln_cpte, CompteActivityFragment2.class);
        buttons.put(R.id.ln_invite, ParrainageFragment.class);
        buttons.put(R.id.btCartes, CartesActivityFragment.class);
        buttons.put(R.id.btOperations, OperationsActivityFragment.class);
        for (Map.Entry<Integer, Class<? extends Fragment>> button : buttons.entrySet()) {
            robot.click(button.getKey());
            robot.waitForScreen(button.getValue());
            // Popping to the named dashboard entry with flag 0 removes everything above it but
            // keeps the dashboard itself, so the next button is clicked from the home screen.
            robot.activity.getSupportFragmentManager().popBackStack("DashboardParticulierActivityFragment", 0);
            robot.waitForScreen(DashboardParticulierActivityFragment.class);
        }
    }

    @Test
    public void signOutLeavesATraceClearsTheSessionAndStepsBack() {
        signInAya();
        // Sign-out returns to the login form, nulls the session, and posts one trace carrying the
        // action text and user id "1".
        robot.click(R.id.ib_sign_out);
        robot.waitForScreen(LoginActivityFragment.class);
        assertNull(Utils.user_data);
        robot.waitFor("the trace", () -> robot.server.bank.traces.size() == 1);
        JsonObject trace = robot.server.bank.traces.get(0);
        assertEquals("Client Déconnecté", trace.get("trace_action").getAsString());
        assertEquals("1", trace.get("user_id").getAsString());
    }

    @Test
    public void supportRequestGoesToTheHelpdeskAsATicket() {
        signInAya();
        robot.click(R.id.ib_help);
        // The support form is the most recent dialog after the help button is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_Theme)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.sp_priority)).setSelection(3);
        // Settling lets the spinners' selection callbacks run before the message is set. Topic
        // position 1 becomes the subject "Problème de rechargement", and priority position 3 is
        // sent as 4.
        robot.settle();
        ((EditText) dialog.findViewById(R.id.et_msgDemd)).setText("Mon rechargement n'est pas arrivé");
        dialog.findViewById(R.id.btnEnvoyer).performClick();

        // The ticket reaches the server asynchronously, so the test polls until one is recorded.
        robot.waitFor("the ticket", () -> robot.server.bank.tickets.size() == 1);
        JsonObject ticket = robot.server.bank.tickets.get(0);
        assertEquals("Problème de rechargement", ticket.get("subject").getAsString());
        assertEquals(4, ticket.get("priority").getAsInt());
        assertEquals("aya.kouassi@mail.example", ticket.get("email").getAsString());
        robot.waitFor("the confirmation", () -> robot.screen().contains("Demande envoyée avec succès"));
    }

    @Test
    public void withdrawalMenuOpensTheCardlessAndTheCashDeskScreens() {
        signInAya();
        // Option 0 opens the cardless withdrawal screen and sets the current sub-service id to
        // "105". Popping the back stack once returns to the dashboard before option 1 opens the
        // cash-desk screen.
        chooseWithdrawal(0);
        robot.waitForScreen(RetraitGabFragment.class);
        assertEquals("105", Utils.sous_service.Id_sous_service);
        robot.activity.getSupportFragmentManager().popBackStack();
        robot.waitForScreen(DashboardParticulierActivityFragment.class);

        chooseWithdrawal(1);
        robot.waitForScreen(RetraitCaisseFragment.class);
    }

    private void chooseWithdrawal(int option) {
        robot.click(R.id.ln_scan_retrait);
        // The menu is a list AlertDialog. The item is clicked by position through the ListView's
        // shadow, then settling lets the chosen screen open.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        shadowOf(items).performItemClick(option);
        robot.settle();
    }

    @Test
    public void notePromptAsksForThePasswordAndOnlyTheRightOneClosesIt() {
        // This client signs in with a pending note, which shows as Utils.notesms being "1".
        signIn("0505060708", "Yao#2024a");
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
        assertEquals("1", Utils.notesms);

        androidx.appcompat.app.AlertDialog prompt = notePrompt();
        assertEquals("Un retrait de 10 000 XOF attend votre confirmation.",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // Confirming the note resets notesms to "0" and opens a password dialog.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        robot.settle();
        assertEquals("0", Utils.notesms);

        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = password.findViewById(R.id.edit1);
        // A wrong password puts an error on the field and leaves the dialog open; only "654321"
        // closes it.
        field.setText("000000");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Mot de passe incorrect", field.getError().toString());
        assertTrue(password.isShowing());
        field.setText("654321");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(password.isShowing());
    }

    @Test
    public void notePromptCancelClearsTheNote() {
        signIn("0505060708", "Yao#2024a");
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
        androidx.appcompat.app.AlertDialog prompt = notePrompt();
        // Cancel also resets notesms to "0" and closes the prompt, without asking for the
        // password.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        robot.settle();
        assertEquals("0", Utils.notesms);
        assertFalse(prompt.isShowing());
    }

    /** The next start of the app with the session open shows the note. */
    private androidx.appcompat.app.AlertDialog notePrompt() {
        // The reduce keeps the last match, meaning the most recently shown app-compat alert that
        // has a message. orElseThrow fails the test if none is showing.
        robot.launch();
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()
                        && d.findViewById(android.R.id.message) != null).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    public void leavingTheAppArmsTheLockAndComingBackWithin20SecondsDisarmsIt() throws Exception {
        signInAya();
        MainActivity activity = robot.activity;
        // Pausing sets the activity's timer, and resuming clears it back to null.
        robot.controller.pause();
        assertNotNull(activity.timer);
        robot.controller.resume();
        assertNull(activity.timer);

        // Runs the timer's task directly instead of waiting out its delay; the task sends the app
        // back to the login form.
        activity.new LogOutTimerTask().run();
        robot.waitForScreen(LoginActivityFragment.class);
    }
}
