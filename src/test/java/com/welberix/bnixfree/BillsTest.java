/*
 * Robolectric tests that drive the app's bill, television, donation and distributor-order payment
 * screens against an in-process fake server, then check what the screens show and what the
 * server's data holds afterwards. Each test signs in and waits for the server's favourites to sync
 * to the phone. It then walks from a dashboard button through a menu row to the favourites screen,
 * and either fills a form or picks a favourite before paying with the PIN. The money checks
 * compare the client's balance string on the server with exact amounts, so each expected figure
 * encodes the debit plus any fee.
 */
package com.welberix.bnixfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.models.Favoris;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Bills, TV and donations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class BillsTest {

    @Rule
    public final AppRobot robot = new AppRobot();

    private void signIn() {
        robot.signIn("0701020304", "Bfree@2024");
        // Sign-in copies the server's favourites into the phone's local store; the tests wait
        // until the local count matches the server list, so a favourite added to the fixture
        // beforehand is already on the phone when its screen opens.
        robot.waitFor("the favourites on the phone", () -> new Favoris(robot.activity).getAllFavoris().size() == robot.server.bank.favoris.size());
        // Dialogs left open after sign-in are closed so that the dialog lookups in later steps
        // find the one the test itself raised.
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
    }

    /** Dashboard button, then the row of the menu's grid, then the favourites screen. */
    private void openFavourites(int button, Class<? extends androidx.fragment.app.Fragment> menu, int row) {
        signIn();
        robot.click(button);
        robot.waitForScreen(menu);
        // The row picks the sub-service: in the bills menu, row 0 leads to CIE (asserted below),
        // row 1 to SODECI and row 2 to the distributor orders.
        robot.tapRow(R.id.recycler_view, row);
        robot.waitForScreen(IntermediaireFragment.class);
    }

    private String balance() {
        // The balance is read back as the server's string, so assertions compare exact text such
        // as "128992" rather than numbers.
        return robot.server.bank.client("0701020304").get("client_solde").getAsString();
    }

    @Test
    public void favouritesOfAServiceOpenItsFormPrefilledAndASwipeDeletesOne() {
        // The favourite is stored on the server before signIn, so only the sync step puts it on
        // the phone; its sub-service CIE ties it to row 0 of the bills menu.
        JsonObject favourite = new JsonObject();
        favourite.addProperty("id_client", "1");
        favourite.addProperty("ss_favoris", "CIE");
        favourite.addProperty("nom_favoris", "Maison Cocody");
        favourite.addProperty("num_favoris", "123456789000");
        robot.server.bank.favoris.add(favourite);
        openFavourites(R.id.bt_loyer, LoyerActivityFragment.class, 0);
        assertEquals("CIE", Utils.sous_service.Lib_sous_service);
        robot.waitFor("the favourite", () -> robot.screen().contains("Maison Cocody"));

        robot.click(R.id.bt_recherche);
        robot.waitForScreen(CieSodeciFragment.class);
        assertEquals("123456789000", robot.text(R.id.ed_numCardFct));
        robot.waitFor("the bills", () -> "2".equals(robot.text(R.id.tv_nbreFacture)));

        // Pending server replies are allowed to finish before the fragment is popped, so no reply
        // arrives for a screen the test has already left.
        robot.waitForAnswers();
        robot.activity.getSupportFragmentManager().popBackStackImmediate();
        robot.waitForScreen(IntermediaireFragment.class);
        robot.click(R.id.bt_nouveau);
        robot.waitForScreen(CieSodeciFragment.class);
        // A new entry opens with an empty number, unlike the favourite, which prefilled it.
        assertEquals("", robot.text(R.id.ed_numCardFct));

        robot.waitForAnswers();
        robot.activity.getSupportFragmentManager().popBackStackImmediate();
        robot.waitForScreen(IntermediaireFragment.class);
        // Swiping the favourite's row asks for confirmation; the positive button triggers deletion
        // on the server, in the local store and in the list.
        robot.swipe("Maison Cocody");
        ((androidx.appcompat.app.AlertDialog) robot.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        robot.waitFor("the deletion on the server", () -> robot.server.bank.favoris.stream()
                .noneMatch(f -> f.get("ss_favoris").getAsString().equals("CIE")));
        assertTrue(new Favoris(robot.activity).getFavorisBySSandIdU("CIE", "1").isEmpty());
        assertEquals(0, ((RecyclerView) robot.view(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void cieBillsTickedAddUpAndArePaidFromTheWallet() {
        openFavourites(R.id.bt_loyer, LoyerActivityFragment.class, 0);
        robot.click(R.id.bt_nouveau);
        robot.waitForScreen(CieSodeciFragment.class);
        robot.type(R.id.ed_numCardFct, "123456789");
        robot.click(R.id.im_serach_fct);
        robot.waitFor("the bills", () -> "20800".equals(robot.text(R.id.tv_soldeFct)));
        // Searching the nine typed digits returns the bill number as the twelve-digit
        // "123456789000".
        assertEquals("123456789000", robot.text(R.id.tv_numFact));
        // The search raises a dialog that would cover the bill rows, so it is dismissed before the
        // rows are ticked.
        robot.dialog().dismiss();
        // Ticking rows adds their amounts: row 0 alone gives 12500, and adding row 1 gives 20800,
        // so that bill is 8300.
        robot.tapRow(R.id.rv_mt_facture, 0);
        assertEquals("12500", robot.text(R.id.ed_mtFacture));
        robot.tapRow(R.id.rv_mt_facture, 1);
        assertEquals("20800", robot.text(R.id.ed_mtFacture));

        robot.click(R.id.bt_payer_facture);
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_Recap_payer) != null);
        assertEquals("20800", robot.text(R.id.tv_recapMt));
        // The fee shown, 208, is one percent of 20800.
        assertEquals("208", robot.text(R.id.tv_resultFrais));
        robot.click(R.id.btn_Recap_payer);
        robot.enterPin("123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        // 128992 is consistent with a starting balance of 150000 less 20800 and the 208 fee.
        assertEquals("128992", balance());
        JsonObject contract = robot.server.bank.list("contrats_factures").get(0);
        // Every bill of the contract must be marked paid, not just the first.
        contract.getAsJsonArray("factures").forEach(b -> assertEquals("1", b.getAsJsonObject().get("payee").getAsString()));
        assertEquals("CIE", robot.server.bank.list("paiements_factures").get(0).get("biller").getAsString());
    }

    @Test
    public void sodeciPaysTheOneBillWithItsOwnTokenAndUnknownOrShortReferencesAreRefused() {
        openFavourites(R.id.bt_loyer, LoyerActivityFragment.class, 1);
        robot.click(R.id.bt_nouveau);
        robot.waitForScreen(CieSodeciFragment.class);
        robot.type(R.id.ed_numCardFct, "98765");
        robot.click(R.id.im_serach_fct);
        // Five digits are refused on the phone, with an error on the field, before any request is
        // sent.
        assertEquals("Votre numero de facture SODECI doit être de 9 chiffres", ((EditText) robot.view(R.id.ed_numCardFct)).getError().toString());
        robot.type(R.id.ed_numCardFct, "111111111");
        robot.click(R.id.im_serach_fct);
        // Nine digits pass the local check, and the server then refuses the unknown reference with
        // a toast.
        robot.waitFor("the refusal", () -> "Référence de contrat inconnue".equals(ShadowToast.getTextOfLatestToast()));

        robot.type(R.id.ed_numCardFct, "987654321");
        robot.click(R.id.im_serach_fct);
        robot.waitFor("the bill", () -> "6400".equals(robot.text(R.id.ed_mtFacture)));
        robot.dialog().dismiss();
        robot.click(R.id.bt_payer_facture);
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_Recap_payer) != null);
        // The recap shows the bill's own reference, and the payment record below must carry the
        // same value.
        assertEquals("S2026110", robot.text(R.id.tv_nomRecapPrdt));
        robot.click(R.id.btn_Recap_payer);
        robot.enterPin("123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        // 143536 is consistent with 150000 less 6400 and a one-percent fee of 64.
        assertEquals("143536", balance());
        JsonObject payment = robot.server.bank.list("paiements_factures").get(0);
        assertEquals("SODECI", payment.get("biller").getAsString());
        assertEquals("S2026110", payment.get("ref_facture").getAsString());
    }

    private void payWithPin(int payButton) {
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(payButton) != null);
        robot.click(payButton);
        robot.enterPin("123456");
    }

    private JsonObject subscriber() {
        return robot.server.bank.list("startimes_abonnes").get(0);
    }

    /**
     * Computes the expected new expiry: the renewal counts from the old end date, or from today
     * when that date has already passed, so a card that expired earlier gets today plus the given
     * days.
     */
    private String renewedFrom(String end, int days) {
        java.time.LocalDate from = java.time.LocalDate.parse(end);
        if (from.isBefore(java.time.LocalDate.now())) from = java.time.LocalDate.now();
        return from.plusDays(days).toString();
    }

    private void searchSmartcard(String number) {
        openFavourites(R.id.bt_finance, TelevisionActivityFragment.class, 0);
        assertEquals("32", Utils.sous_service.Id_sous_service);
        robot.click(R.id.bt_nouveau);
        robot.waitForScreen(TeleDetailFragment.class);
        robot.type(R.id.ed_numAbnTv, number);
        robot.click(R.id.im_serach_tv);
    }

    @Test
    public void startimesRenewalDebitsTheOfferAndItsFeeAndExtendsTheSubscription() {
        // The expected expiry is computed from the fixture before the payment changes it.
        String end = renewedFrom(subscriber().get("expiration_date").getAsString(), 30);
        searchSmartcard("02112233445");
        robot.waitFor("the subscriber", () -> "KOUASSI Aya".equals(robot.text(R.id.tv_nom_abn)));
        assertEquals("Nova", robot.text(R.id.tv_typeAbnm));
        robot.tapRow(R.id.rv_mt_tv, 0);
        // The total is shown as a decimal, so the success screen text below also reads "XOF
        // 2501.0".
        assertEquals("2501.0", robot.text(R.id.tv_resultMtTotal));
        payWithPin(R.id.btn_Recap_payer);
        robot.waitForScreen(SuccessActivityFragment.class);
        assertTrue(robot.screen(), robot.screen().contains("XOF 2501.0"));
        // 147499 is consistent with 150000 less the 2501.0 total.
        assertEquals("147499", balance());
        assertEquals(end, subscriber().get("expiration_date").getAsString());
    }

    @Test
    public void startimesPackageChangeMovesTheCardToTheChosenBouquet() {
        String end = renewedFrom(subscriber().get("expiration_date").getAsString(), 30);
        searchSmartcard("02112233445");
        // The change-package button only becomes visible once the subscriber has loaded, which is
        // why the test waits for it.
        robot.waitFor("the subscriber", () -> robot.view(R.id.bt_change_pack).getVisibility() == View.VISIBLE);
        robot.click(R.id.bt_change_pack);
        robot.waitForScreen(StartimesDetailsFragment.class);
        // Row 1 of the bouquet list opens the "Basique" offers, and its first offer is chosen.
        robot.tapRow(R.id.rv_package_startime, 1);
        robot.waitFor("the offers", () -> "Basique".equals(robot.text(R.id.tv_title_det)));
        robot.tapRow(R.id.rv_mt_package, 0);
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_Recap_payer) != null);
        assertEquals("5050", robot.text(R.id.tv_resultMtTotal));
        payWithPin(R.id.btn_Recap_payer);
        robot.waitForScreen(SuccessActivityFragment.class);
        assertEquals("144950", balance());
        // The card moves to the chosen bouquet and its expiry is extended by 30 days, like a
        // renewal.
        assertEquals("BASIQUE", subscriber().get("bouquet").getAsString());
        assertEquals(end, subscriber().get("expiration_date").getAsString());

        robot.waitForAnswers();
        robot.activity.getSupportFragmentManager().popBackStackImmediate();
        robot.waitForScreen(StartimesDetailsFragment.class);
        // Back on the bouquet list, every server bouquet is listed, and the first bouquet, "Nova",
        // offers two choices.
        assertEquals(robot.server.bank.list("startimes_bouquets").size(), ((RecyclerView) robot.view(R.id.rv_package_startime)).getAdapter().getItemCount());
        robot.tapRow(R.id.rv_package_startime, 0);
        robot.waitFor("the offers", () -> "Nova".equals(robot.text(R.id.tv_title_det)));
        assertEquals(2, ((RecyclerView) robot.view(R.id.rv_mt_package)).getAdapter().getItemCount());
    }

    @Test
    public void donationGoesWithTheChosenReasonAndOtherRecipientsAskForOne() {
        signIn();
        robot.click(R.id.bt_don);
        robot.waitForScreen(DevotionActivityFragment.class);
        // Row 1 is a recipient with no preset reasons, so the reason field stays editable.
        robot.tapRow(R.id.recycler_view, 1);
        robot.waitForScreen(DevotionDetailsActivityFragment.class);
        assertEquals("Croix-Rouge CI", Utils.sous_service.Lib_sous_service);
        assertTrue(robot.view(R.id.et_motif).isEnabled());
        robot.activity.getSupportFragmentManager().popBackStackImmediate();
        robot.waitForScreen(DevotionActivityFragment.class);

        robot.tapRow(R.id.recycler_view, 0);
        // Row 0 goes first to a list of reasons; picking one fills the reason field and locks it.
        robot.waitForScreen(MotifsDonActivityFragment.class);
        robot.tapRow(R.id.recycler_view, 1);
        robot.waitForScreen(DevotionDetailsActivityFragment.class);
        assertEquals("Albinisme", robot.text(R.id.et_motif));
        assertTrue(!robot.view(R.id.et_motif).isEnabled());
        robot.click(R.id.bt_prop2);
        robot.click(R.id.bt_valider);
        payWithPin(R.id.btn_Recap_payer);
        robot.waitForScreen(SuccessActivityFragment.class);
        // 140000 is consistent with 150000 less the amount of the second preset button.
        assertEquals("140000", balance());
        java.util.List<JsonObject> done = robot.server.bank.list("transactions");
        // The newest transaction is the gift, and it must carry the chosen reason and the donation
        // label.
        JsonObject gift = done.get(done.size() - 1);
        assertEquals("Albinisme", gift.get("trans_commentaire").getAsString());
        assertEquals("Dons", gift.get("trans_details").getAsString());
    }

    @Test
    public void foreverOrderIsPaidOnceAndAPaidOrderOrAnUnknownNumberIsRefused() {
        openFavourites(R.id.bt_loyer, LoyerActivityFragment.class, 2);
        robot.click(R.id.bt_nouveau);
        robot.waitForScreen(ForeverFragment.class);
        robot.type(R.id.ed_num_forever, "CI0000");
        robot.click(R.id.im_search_forever);
        // An unknown distributor number is reported in the screen's message view, not in a toast.
        robot.waitFor("the refusal", () -> "Numéro de distributeur inconnu".equals(robot.text(R.id.tv_msg_forever)));

        robot.type(R.id.ed_num_forever, "CI0042");
        robot.click(R.id.im_search_forever);
        robot.tapRow(R.id.recycler_view, 1);
        // Row 1 is an order already paid, and tapping it is refused with a toast.
        assertEquals("Cette commande est déjà payée", ShadowToast.getTextOfLatestToast());
        robot.type(R.id.ed_num_forever, "CI0099");
        robot.tapRow(R.id.recycler_view, 0);
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_accept) != null);
        // The field was changed to "CI0099" after the search, yet the recap still names "CI0042",
        // so the recap uses the searched number, not the field's current text.
        assertEquals("CI0042", robot.text(R.id.tv_recapDest));
        payWithPin(R.id.btn_accept);
        robot.waitForScreen(SuccessActivityFragment.class);
        assertEquals("125255", balance());
        assertTrue(robot.server.bank.list("forever_commandes").get(0).get("paid").getAsBoolean());
    }

    @Test
    public void aForeverOrderPaidWhileTheDistributorCantBeReachedSaysThePaymentWasNotRecorded() {
        openFavourites(R.id.bt_loyer, LoyerActivityFragment.class, 2);
        robot.click(R.id.bt_nouveau);
        robot.waitForScreen(ForeverFragment.class);
        // The distributor's service, told of the payment after the wallet's debit, can't be reached
        robot.server.route("/ws_v2/Forever/setPaiement", null);
        robot.type(R.id.ed_num_forever, "CI0042");
        robot.click(R.id.im_search_forever);
        robot.tapRow(R.id.recycler_view, 0);
        payWithPin(R.id.btn_accept);
        robot.waitFor("the warning", () -> "Erreur de connexion : le paiement n'a pas pu etre enregistre, veuillez contacter le service client".equals(ShadowToast.getTextOfLatestToast()));
        // The wallet is still debited as in the successful case, while the order stays unpaid on
        // the server.
        assertEquals("125255", balance());
        assertFalse(robot.server.bank.list("forever_commandes").get(0).get("paid").getAsBoolean());
    }

    @Test
    public void anUnknownCardOrAWrongPinChangesNothingAndTheServerRefusesAShortBalance() {
        // A 2000 balance is set before sign-in, so the payment below must be refused by the
        // server, not by the phone.
        robot.server.bank.client("0701020304").addProperty("client_solde", "2000");
        // The expiry is captured unchanged to prove that the refused payment does not extend it.
        String end = subscriber().get("expiration_date").getAsString();
        searchSmartcard("99999999999");
        robot.waitFor("the refusal", () -> "Numéro de carte inconnu".equals(ShadowToast.getTextOfLatestToast()));
        robot.type(R.id.ed_numAbnTv, "02112233445");
        robot.click(R.id.im_serach_tv);
        robot.tapRow(R.id.rv_mt_tv, 0);
        robot.click(R.id.btn_Recap_payer);
        robot.enterPin("111111");
        // A wrong PIN is refused on the phone with a toast, and nothing is sent for payment.
        assertEquals("Le PIN est incorrect", ShadowToast.getTextOfLatestToast());
        ArrayList<View> delete = new ArrayList<>();
        // The pad's delete key is found by its content description "Effacer".
        robot.dialog().findViewById(R.id.pin_lock_viewD).findViewsWithText(delete, "Effacer", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // It is pressed six times to clear the six wrong digits before the correct PIN is entered.
        for (int i = 0; i < 6; i++) delete.get(0).performClick();
        robot.enterPin("123456");
        robot.waitFor("the refusal", () -> "Votre solde est insuffisant".equals(ShadowToast.getTextOfLatestToast()));
        // Neither the balance nor the expiry changes after the server's refusal.
        assertEquals("2000", balance());
        assertEquals(end, subscriber().get("expiration_date").getAsString());
    }
}
