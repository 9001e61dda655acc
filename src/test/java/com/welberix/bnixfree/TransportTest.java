/*
 * Drives the transport services under Robolectric from the dashboard menu: bus booking, ticket QR
 * codes, transit card top-ups and bridge badge reloads. Each test then checks the server's bank
 * lists and the wallet balance. openTransport signs in and picks a sub-service by its row in the
 * server-built menu, and openNew continues through the favourites screen for the card-based
 * services. searchTrip fills the bus search form, and bookTicket completes a paid booking that
 * later tests build on. Amounts are checked as plain integers through balance, which parses the
 * server's stored text.
 */
package com.welberix.bnixfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.server.Bank;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

/** Transport, from the dashboard through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    @Rule
    public final AppRobot robot = new AppRobot();

    private void signIn() {
        robot.signIn("0701020304", "Bfree@2024");
    }

    /** Opens the transport menu and taps the sub-service at this position (UTB, FER, SOTRA, PONT HKB, Emirates). */
    private void openTransport(int position) {
        signIn();
        robot.click(R.id.bt_transport);
        robot.waitForScreen(TransportActivityFragment.class);
        // The menu is filled from the server. Waiting for all five entries keeps the row positions
        // used by the callers stable.
        robot.waitFor("the transport list", () -> ((TransportActivityFragment) robot.current()).services.size() == 5);
        robot.tapRow(R.id.recycler_view, position);
    }

    /** SOTRA or PONT HKB: the favourites screen, then "nouveau". */
    private void openNew(int position) {
        openTransport(position);
        robot.waitForScreen(IntermediaireFragment.class);
        robot.click(R.id.bt_nouveau);
    }

    private int balance() {
        // BigDecimal accepts a decimal form of the stored balance text; intValue then gives a
        // plain integer for the assertions.
        return new BigDecimal(Bank.text(robot.server.bank.client("0701020304"), "client_solde")).intValue();
    }

    private int rows(int listId) {
        RecyclerView list = robot.view(listId);
        // Before the adapter is set, the list counts as zero rows, so waitForRows can poll without
        // a null error.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private void waitForRows(int listId, int count) {
        robot.waitFor(count + " rows", () -> rows(listId) == count);
    }

    private void payWithPin(int payButton, String pin) {
        robot.click(payButton);
        robot.enterPin(pin);
    }

    private List<JsonObject> list(String key) {
        return robot.server.bank.list(key);
    }

    private JsonObject lastPayment() {
        List<JsonObject> all = list("transactions");
        // Takes the newest transaction. An empty list would make index −1 throw.
        return all.get(all.size() - 1);
    }

    /** The UTB search form: tomorrow, a departure city and an arrival city picked in their lists, seats. */
    private void searchTrip(int from, int to, String seats) {
        openTransport(0);
        robot.waitForScreen(TransportDetails2Fragment.class);
        robot.click(R.id.ed_date);
        ((DatePickerDialog) robot.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        robot.settle();
        assertEquals(LocalDate.now().plusDays(1).toString(), robot.text(R.id.ed_date));
        robot.click(R.id.ed_depart);
        // The city list loads from the server. The arrival pick reuses the same list id and is
        // tapped by its own index.
        waitForRows(R.id.rv_ville, 3);
        robot.tapRow(R.id.rv_ville, from);
        robot.click(R.id.ed_arrivee);
        robot.tapRow(R.id.rv_ville, to);
        robot.type(R.id.ed_nbreplace, seats);
    }

    @Test
    public void transportMenuListsTheServersSubServicesAndEmiratesOpensItsSite() {
        openTransport(4);
        // Emirates starts an external ACTION_VIEW intent for Utils.urlEmirates instead of opening
        // an in-app screen, so the transport menu stays current.
        Intent browser = shadowOf(robot.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Utils.urlEmirates, browser.getDataString());
        assertTrue(robot.current() instanceof TransportActivityFragment);
    }

    /** Books 2 seats on tomorrow's 14:00 Abidjan - Bouaké departure (the second of two), with the PIN. */
    private void bookTicket() {
        searchTrip(0, 0, "2");
        assertEquals("Abidjan", robot.text(R.id.ed_depart));
        assertEquals("Bouaké", robot.text(R.id.ed_arrivee));
        robot.click(R.id.btn_rechercher);
        robot.waitForScreen(TranspRechFragment.class);
        waitForRows(R.id.recyclerViewLigne, 2);
        robot.tapRow(R.id.recyclerViewLigne, 1);
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_payer) != null);
        // The recap total is for both seats: 16160 in all, 8080 each.
        assertEquals("16160 F CFA", robot.text(R.id.tv_total));
        payWithPin(R.id.btn_payer, "123456");
        robot.waitForScreen(SuccessActivityFragment.class);
    }

    @Test
    public void utbTicketIsBookedOnTheDepartureChosen() {
        bookTicket();
        JsonObject booking = list("utb_reservations").get(0);
        assertEquals("32", Bank.text(booking, "depart_id"));
        assertEquals("2", Bank.text(booking, "qte"));
        // The success screen's argument and the stored booking carry the same ticket number.
        assertEquals("N.Ticket UTB: " + Bank.text(booking, "numero"), robot.current().getArguments().getString("valeur_operation"));
        // The ticket number is written onto the wallet transaction after the booking, so the test
        // waits for it before checking the balance.
        robot.waitFor("the ticket's number on the payment", () -> Bank.text(lastPayment(), "trans_details").equals("N.Ticket UTB: UTB000001"));
        // 150000 − 16160 = 133840.
        assertEquals(133840, balance());
    }

    @Test
    public void myTicketsListsTheUtbTicketPaid() {
        bookTicket();
        robot.waitFor("the ticket's number on the payment", () -> Bank.text(lastPayment(), "trans_details").equals("N.Ticket UTB: UTB000001"));
        // Relaunching returns to the dashboard, so "my tickets" is read from the server's records
        // and not from the booking screens still in memory.
        robot.launch();
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
        robot.click(R.id.ln_cpte);
        robot.waitForScreen(CompteActivityFragment2.class);
        robot.click(R.id.ll_gest_favoris);
        robot.waitForScreen(MesTicketsFragment.class);
        waitForRows(R.id.recycler_view, 1);
        assertEquals("Ticket: N.Ticket UTB: UTB000001", robot.text(R.id.tv_num_ticket));
        assertEquals("Ref: " + Bank.text(lastPayment(), "reference"), robot.text(R.id.tv_num_ref));
        robot.tapRow(R.id.recycler_view, 0);
        robot.waitForScreen(Digital_reciept_operationFragment.class);
        assertEquals("N.Ticket UTB: UTB000001", robot.current().getArguments().getString("numTicket"));
    }

    @Test
    public void ticketQrCodeShowsWhatTheServerSent() throws Exception {
        signIn();
        String today = LocalDate.now().toString();
        // These extras mimic a notification opening the inbox detail screen directly for a bought
        // ticket.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("fragmentDetailsInbox", "InboxDetailsActivityFragment").putExtra("frs_id", 1)
                .putExtra("frs_name", "UTB").putExtra("service", "Transport").putExtra("ss_service", "UTB")
                .putExtra("lib_details", "Abidjan - Bouaké").putExtra("cout_details", "16160")
                .putExtra("date_achat", today + " 09:30:00").putExtra("date_validite", LocalDate.now().plusDays(5) + " 09:30:00");
        robot.launch(push);
        robot.waitForScreen(InboxDetailsActivityFragment.class);
        robot.click(R.id.bt_generer);
        robot.waitForScreen(QrGenerateTicketFragment.class);
        String sent = robot.current().getArguments().getString("Qr");
        // The QR content joins fields with "|", and the purchase date falls in the fifth field.
        assertTrue(sent.startsWith("1|UTB|Abidjan - Bouaké|16160 XOF|" + today));
        Bitmap qr = ((BitmapDrawable) ((ImageView) robot.view(R.id.qr_pay)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Reads the drawn bitmap's pixels and decodes them with ZXing. The assertion then proves
        // the image encodes exactly the string the screen was given.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(sent, new MultiFormatReader().decode(image).getText());
        robot.click(R.id.terminer);
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
    }

    @Test
    public void reverseSearchesTheLineTheOtherWayAndAFullDepartureIsRefused() {
        searchTrip(0, 0, "3");
        robot.click(R.id.ib_reverse);
        // Reverse swaps departure and arrival at once, so the reversed search lists the other
        // direction's single departure.
        assertEquals("Bouaké", robot.text(R.id.ed_depart));
        robot.click(R.id.btn_rechercher);
        robot.waitForScreen(TranspRechFragment.class);
        waitForRows(R.id.recyclerViewLigne, 1);
        assertEquals("08h:00", robot.text(R.id.tv_depart_time));
        robot.click(R.id.ibBack);
        robot.waitForScreen(TransportDetails2Fragment.class);

        // A second reverse restores the original direction and its two departures.
        robot.click(R.id.ib_reverse);
        robot.click(R.id.btn_rechercher);
        robot.waitForScreen(TranspRechFragment.class);
        waitForRows(R.id.recyclerViewLigne, 2);
        robot.tapRow(R.id.recyclerViewLigne, 1);
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_payer) != null);
        payWithPin(R.id.btn_payer, "123456");
        robot.waitForScreen(CancelFragment.class);
        // The same departure that takes 2 seats in bookTicket refuses 3. No reservation is stored.
        assertEquals("Plus assez de places sur ce départ", robot.text(R.id.tv_msg));
        assertTrue(list("utb_reservations").isEmpty());
    }

    @Test
    public void sotraWalletCardIsToppedUp() {
        openNew(2);
        robot.waitForScreen(SotraFragment.class);
        robot.type(R.id.ed_numCardSotra, "SOT10001");
        robot.click(R.id.im_serach_sotra);
        // The balance text appears only after the server answers the card search. Its arrival also
        // fills the amount choices.
        robot.waitFor("the card", () -> robot.text(R.id.tv_solde_sotra).equals("1500 FCFA"));
        waitForRows(R.id.rv_mt_sotra, 4);
        robot.click(R.id.bt_payer_sotra);
        // Without a chosen amount, the pay button shows a toast and stays on this screen.
        assertEquals("Veuillez saisir un montant", ShadowToast.getTextOfLatestToast());
        assertTrue(robot.current() instanceof SotraFragment);
        robot.tapRow(R.id.rv_mt_sotra, 2);
        // Tapping a row copies its amount into the field. Row 2 holds 5000.
        assertEquals("5000", robot.text(R.id.ed_mtSotra));
        robot.click(R.id.bt_payer_sotra);
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_Recap_payer) != null);
        // The recap adds a fee of 50 to 5000.
        assertEquals("5050", robot.text(R.id.tv_resultMtTotal));
        payWithPin(R.id.btn_Recap_payer, "123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        // The card rises from 1500 to 6500, and the wallet pays 5050, leaving 144950.
        assertEquals("6500", Bank.text(list("sotra_cartes").get(0), "cardBalance"));
        assertEquals(144950, balance());
    }

    @Test
    public void sotraSubscriptionIsRenewedAndOtherCardsAreTurnedAway() {
        openNew(2);
        robot.waitForScreen(SotraFragment.class);
        robot.type(R.id.ed_numCardSotra, "SOT00000");
        robot.click(R.id.im_serach_sotra);
        // An unknown card and a card of the wrong type get different refusals. Neither one opens
        // an amount list.
        robot.waitFor("the refusal", () -> "Carte SOTRA inconnue".equals(ShadowToast.getTextOfLatestToast()));
        robot.type(R.id.ed_numCardSotra, "SOT50005");
        robot.click(R.id.im_serach_sotra);
        robot.waitFor("the refusal", () -> "Vous ne pouvez pas recharger ce type de carte".equals(ShadowToast.getTextOfLatestToast()));
        robot.click(R.id.ibBack);

        robot.waitForScreen(IntermediaireFragment.class);
        robot.click(R.id.bt_nouveau);
        robot.waitForScreen(SotraFragment.class);
        robot.type(R.id.ed_numCardSotra, "SOT20002");
        robot.click(R.id.im_serach_sotra);
        // This card offers two amounts. Row 1 is the 13500 renewal that moves the subscription end
        // date stored on the server.
        waitForRows(R.id.rv_mt_sotra, 2);
        robot.tapRow(R.id.rv_mt_sotra, 1);
        assertEquals("13500", robot.text(R.id.ed_mtSotra));
        robot.click(R.id.bt_payer_sotra);
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_Recap_payer) != null);
        payWithPin(R.id.btn_Recap_payer, "123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        assertEquals("2027-03-31", Bank.text(list("sotra_cartes").get(1), "subscriptionEnd"));
    }

    @Test
    public void bridgeBadgeIsReloadedByMultiplesOf500() {
        openNew(3);
        robot.waitForScreen(PontHKBFragment.class);
        robot.type(R.id.ed_numCardFct, "HKB999999");
        robot.click(R.id.im_serach_pont);
        robot.waitFor("the refusal", () -> "Badge inconnu".equals(ShadowToast.getTextOfLatestToast()));
        robot.type(R.id.ed_numCardFct, "HKB000123");
        robot.click(R.id.im_serach_pont);
        robot.waitFor("the badge", () -> robot.text(R.id.tv_soldeHKB).equals("2000"));
        assertEquals("KOUASSI Aya", robot.text(R.id.tv_nomUser));
        robot.type(R.id.ed_mtpont, "1200");
        robot.click(R.id.bt_payer_pont);
        // 1200 is not a multiple of 500, so the field error blocks the recap.
        assertEquals("Ce montant n' est pas requis", ((TextView) robot.view(R.id.ed_mtpont)).getError().toString());
        robot.type(R.id.ed_mtpont, "5000");
        robot.click(R.id.bt_payer_pont);
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_Recap_payer) != null);
        payWithPin(R.id.btn_Recap_payer, "123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        // The badge rises from 2000 to 7000, and the wallet pays 5000 plus a fee of 50.
        assertEquals("7000", Bank.text(list("hkb_badges").get(0), "SOLDE"));
        assertEquals(144950, balance());
    }
}
