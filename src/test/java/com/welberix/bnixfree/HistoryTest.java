/*
 * Exercises the operations history and the screens that end a payment, using the same AppRobot
 * rule and fake server. Sign-in waits until the favourites are stored locally, because the
 * transfer path taps that list. Opening the history then waits for the net balance line. Date
 * search drives the real DatePickerDialog, and the purchase tests relaunch the main activity with
 * notification extras. The payment tests fill a transfer, accept the recap dialog and key the PIN,
 * then check the success or failure screen, its receipt and its share intent.
 */
package com.welberix.bnixfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.models.Favoris;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The operations history, receipts, and the screens that end a payment. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Rule
    public final AppRobot robot = new AppRobot();

    private void signInAya() {
        robot.signIn("0701020304", "Bfree@2024");
        // The local favourites table fills after sign-in. Polling it with service "Mobile Money"
        // and user id "1" until it is non-empty ensures the later favourite tap finds a row.
        robot.waitFor("the favourites", () -> !new Favoris(robot.activity).getFavorisBySSandIdU("Mobile Money", "1").isEmpty());
    }

    private void openHistory() {
        signInAya();
        robot.click(R.id.btOperations);
        robot.waitForScreen(OperationsActivityFragment.class);
        // The balance text gains its "XOF" suffix only once the operations are rendered, so that
        // suffix is the load signal.
        robot.waitFor("the operations", () -> robot.text(R.id.tv_solde).contains("XOF"));
    }

    /** Sets a date field of the search dialog through its date picker. */
    private void pickDate(int field, int year, int month, int day) {
        robot.click(field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so callers pass 1 to 12 and this subtracts one; for
        // example, 12 becomes 11. settle lets the dialog's listener write the field before the
        // next click.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        robot.settle();
    }

    @Test
    public void historyShowsTheClientsOperationsWithTheirNetAndExportsThemAsAPicture() {
        openHistory();
        // Sent 25 000 and 12 120, received 5 000; the zero-amount operation is left out.
        assertEquals("-32 120 XOF", robot.text(R.id.tv_solde));
        RecyclerView list = robot.view(R.id.recycler_view);
        assertEquals(6, list.getAdapter().getItemCount());

        robot.click(R.id.ib_export);
        // Export starts a chooser. The real share intent is its EXTRA_INTENT, whose stream must
        // come from the app's file provider, and the PNG written under cache/images must not be
        // empty.
        Intent chooser = shadowOf(robot.activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.welberix.bnixfree.provider", picture.getAuthority());
        assertTrue(new File(robot.activity.getCacheDir(), "images/image.png").length() > 0);
    }

    @Test
    public void searchKeepsThePeriodAndServiceChosenAndSaysWhenNothingMatches() {
        openHistory();
        robot.click(R.id.ib_search);
        pickDate(R.id.ed_date_deb, 2026, 12, 1);
        pickDate(R.id.ed_date_fin, 2026, 12, 4);
        robot.click(R.id.ed_svce);
        robot.waitFor("the services", () -> ((RecyclerView) robot.view(R.id.rv_svce)).getAdapter() != null);
        // Position 6 of the service list is checked through the text it writes into the field.
        robot.tapRow(R.id.rv_svce, 6);
        assertEquals("Factures", robot.text(R.id.ed_svce));
        robot.click(R.id.btn_search_svce);
        // The header start date in dd-MM-yyyy followed by " au" shows the search has been applied.
        // The net then falls to -12 120 over two rows.
        robot.waitFor("the search", () -> robot.text(R.id.tv_dateDebut).equals("01-12-2026 au"));
        assertEquals("-12 120 XOF", robot.text(R.id.tv_solde));
        assertEquals(2, ((RecyclerView) robot.view(R.id.recycler_view)).getAdapter().getItemCount());

        robot.click(R.id.ib_search);
        pickDate(R.id.ed_date_deb, 2026, 11, 1);
        pickDate(R.id.ed_date_fin, 2026, 11, 30);
        robot.click(R.id.btn_search_svce);
        // A period with no data shows a toast and keeps the previous result, so the balance keeps
        // the last search's value.
        robot.waitFor("the refusal", () -> "Pas de données disponible pour cette periode".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("-12 120 XOF", robot.text(R.id.tv_solde));
    }

    @Test
    public void aRowOpensItsReceiptAVisaCardOperationTheCardReceipt() {
        openHistory();
        // Row 1 is a card operation, so it opens the card receipt with its location. Row 3 later
        // opens the general receipt, whose total is 12 000 plus a fee of 120, that is 12 120.
        robot.tapRow(R.id.recycler_view, 1);
        robot.waitForScreen(Digital_reciept_operation_visaFragment.class);
        assertEquals("A1B2C3", robot.text(R.id.tv_ref));
        assertEquals("Abidjan, CI", robot.text(R.id.tv_localisation));
        assertEquals("25 000", robot.text(R.id.tv_mt_operation));

        // Pending server replies are allowed to finish before the back stack is popped.
        robot.waitForAnswers();
        robot.activity.getSupportFragmentManager().popBackStackImmediate();
        robot.waitForScreen(OperationsActivityFragment.class);
        robot.waitFor("the operations again", () -> robot.text(R.id.tv_solde).contains("XOF"));
        robot.tapRow(R.id.recycler_view, 3);
        robot.waitForScreen(Digital_reciept_operationFragment.class);
        assertEquals("BF100002", robot.text(R.id.tv_ref));
        assertEquals("CIE-0012345", robot.text(R.id.tv_destinataire));
        assertEquals("12 000", robot.text(R.id.tv_mt_operation));
        assertEquals("120", robot.text(R.id.tv_mtFraisOperat));
        assertEquals("12 120", robot.text(R.id.tv_mtTotalOperat));
    }

    /** The host starts the app on a purchase, as the purchase's notification does. */
    private void openPurchase(String validity) {
        // The extras name the details fragment to open and carry the purchase fields. Only
        // date_validite differs between the two calls.
        Intent notification = new Intent(robot.activity, MainActivity.class)
                .putExtra("fragmentDetailsInbox", "InboxDetailsActivityFragment").putExtra("frs_id", 1)
                .putExtra("frs_name", "SOTRA").putExtra("service", "Transport").putExtra("ss_service", "SOTRA")
                .putExtra("lib_details", "Ticket bus ligne 12").putExtra("cout_details", "300")
                .putExtra("date_achat", "2026-12-14 08:30:00").putExtra("date_validite", validity);
        robot.launch(notification);
        robot.waitForScreen(InboxDetailsActivityFragment.class);
    }

    @Test
    public void aPurchasesNotificationOpensItsDetailAndItsTicketQrWhileValid() {
        signInAya();
        openPurchase("2026-01-01 00:00:00");
        assertEquals("Ticket bus ligne 12", robot.text(R.id.tv_lib_details));
        // The shown validity is five days after the purchase time at the same hour, not the
        // date_validite extra.
        assertEquals("19/12/2026 08:30:00", robot.text(R.id.tv_date_validite));
        robot.click(R.id.bt_generer);
        robot.settle();
        // With a past validity, the generate button leaves the details screen in place.
        assertTrue("an expired ticket gets no QR", robot.current() instanceof InboxDetailsActivityFragment);

        openPurchase("2099-12-19 08:30:00");
        robot.click(R.id.bt_generer);
        robot.waitForScreen(QrGenerateTicketFragment.class);
        String qr = robot.current().getArguments().getString("Qr");
        // The payload joins the extras with pipes in a fixed order and ends with further content
        // that this assertion does not pin.
        assertTrue(qr, qr.startsWith("1|SOTRA|Ticket bus ligne 12|300 XOF|2026-12-14 08:30:00|2099-12-19 08:30:00|"));
    }

    /** A mobile-money transfer to the favourite Maman, as the transfer screen pays it, up to its PIN. */
    private void transferToMaman(String amount) {
        robot.click(R.id.bt_transfert);
        robot.waitForScreen(TransfertActivityFragment.class);
        robot.waitFor("the transfer types", () -> ((RecyclerView) robot.view(R.id.recycler_view)).getChildCount() > 1);
        // Row 1 of the transfer types leads to the favourites, and bt_recherche then opens the
        // payment form.
        robot.tapRow(R.id.recycler_view, 1);
        robot.waitForScreen(FavorisFragment.class);
        robot.click(R.id.bt_recherche);
        robot.waitForScreen(PaiementFragment.class);
        EditText mt = robot.view(R.id.et_mt);
        // Each field gets focus before its text is set, as happens when a user types into it.
        mt.requestFocus();
        mt.setText(amount);
        EditText motif = robot.view(R.id.et_motif);
        motif.requestFocus();
        motif.setText("Loyer");
        robot.click(R.id.bt_payer);
        // The recap is a custom dialog, and waiting for its accept button ensures it has been
        // inflated.
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_accept) != null);
        robot.dialog().findViewById(R.id.btn_accept).performClick();
        robot.settle();
        View pad = robot.view(R.id.pin_lock_viewD);
        // Each pad key is found through its content description equal to the digit and clicked in
        // order, six times.
        for (char c : "123456".toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            pad.findViewsWithText(keys, String.valueOf(c), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            keys.get(0).performClick();
        }
        robot.settle();
    }

    @Test
    public void aPaymentEndsOnItsSuccessScreenWhichRefreshesTheBalanceAndSharesItsReceipt() {
        signInAya();
        transferToMaman("5000");
        robot.waitForScreen(SuccessActivityFragment.class);
        // An amount of 5000 plus a fee of 50 gives 5050, shown with the currency first. The stored
        // balance then drops by 5050 to 144950, from 150000.
        assertEquals("XOF 5050", robot.text(R.id.tv_montant));
        robot.waitFor("the new balance", () -> "144950".equals(Utils.user_data.client_solde));

        robot.click(R.id.bt_retour_one);
        robot.waitForScreen(DigitalReceiptActivityFragment.class);
        assertEquals("Reference: BF100005", robot.text(R.id.tv_nom_operation));
        assertEquals("50", robot.text(R.id.tv_montantFrais));
        assertEquals("5050", robot.text(R.id.tv_montantTotal));
        robot.click(R.id.bt_share);
        Intent chooser = shadowOf(robot.activity).getNextStartedActivity();
        Uri receipt = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.welberix.bnixfree.provider", receipt.getAuthority());
        robot.click(R.id.bt_next);
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
    }

    @Test
    public void aRefusedPaymentEndsOnTheFailureScreenWhichGoesBackHome() {
        signInAya();
        // The amount is far above the balance, so the payment is refused and ends on the failure
        // screen with the insufficient-balance message.
        transferToMaman("200000");
        robot.waitForScreen(CancelFragment.class);
        assertEquals("Votre solde est insuffisant", robot.text(R.id.tv_msg));
        robot.click(R.id.bt_retour_c);
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
    }
}
