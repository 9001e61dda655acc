/*
 * Exercises the account menu and the screens it leads to: profile edits, photo uploads, card
 * aliases confirmed by a code sent to the number, the move from eight- to ten-digit numbers,
 * referrals, and phone contacts. Tests sign in through the robot, tap views by id, and wait for
 * each screen or for server-filled text. They then compare what is shown with the records in
 * robot.server.bank. RecyclerView rows are read only after list() forces a layout pass, because
 * without it no view holders exist. Helpers such as confirmNumber chain the number screen, its
 * confirmation dialog and the code screen into one step.
 */
package com.welberix.bnixfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welberix.bnixfree.Util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** The account menu, profile, card aliases, number migration, referral, contacts. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public final AppRobot robot = new AppRobot();

    private void signIn(String contact, String password) {
        robot.signIn(contact, password);
    }

    /** Signs in and opens the account menu from the home screen. */
    private void openAccount(String contact, String password) {
        signIn(contact, password);
        robot.click(R.id.ln_cpte);
        // The account menu is the screen the other helpers start from.
        robot.waitForScreen(CompteActivityFragment2.class);
    }

    private RecyclerView list(int id) {
        RecyclerView list = robot.view(id);
        // The test host does not lay out views, so the list is measured and laid out at a fixed
        // 1080x1920. This creates view holders for the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Each call runs the layout again, so a poll that calls list() sees the current adapter
        // and rows.
        return list;
    }

    private String row(RecyclerView list, int position, int id) {
        // The row must have been laid out by list(); a row past the 1920 px height has no view
        // holder, and this call then throws.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void accountMenuShowsTheClientAndSupportAndEachRowOpensItsScreen() {
        openAccount("0701020304", "Bfree@2024");
        // The support number arrives from the server after the menu shows, so the test waits
        // before comparing the full text.
        robot.waitFor("the support number", () -> robot.text(R.id.tv_supportContact).endsWith("0707070707"));
        assertEquals("*Besoin d'aide ? Contactez-nous au 0707070707", robot.text(R.id.tv_supportContact));
        assertEquals("KOUASSI Aya", robot.text(R.id.tv_nomUser));
        assertEquals("0701020304", robot.text(R.id.tv_numUser));
        // A verified client sees the verified row, and the ten-digit migration row is hidden.
        assertEquals(View.VISIBLE, robot.view(R.id.ll_compte_verif).getVisibility());
        assertEquals(View.GONE, robot.view(R.id.ll_migration_10).getVisibility());

        // LinkedHashMap keeps the order in which rows are put in, so each row is visited in a
        // fixed order.
        Map<Integer, Class<? extends Fragment>> rows = new LinkedHashMap<>();
        rows.put(R.id.ll_gerer_alias, AliasActivityFragment.class);
        rows.put(R.id.ll_gest_favoris, MesTicketsFragment.class);
        rows.put(R.id.ln_modifier, EditUserActivityFragment.class);
        rows.put(R.id.ll_modifMdp, ModifMdpFragment.class);
        rows.put(R.id.ll_codeParr, ParrainageFragment.class);
        rows.put(R.id.ll_fieuls, FieulsFragment.class);
        rows.put(R.id.ll_contacts, ContactActivityFragment.class);
        for (Map.Entry<Integer, Class<? extends Fragment>> row : rows.entrySet()) {
            robot.click(row.getKey());
            robot.waitForScreen(row.getValue());
            // Pops back to the CompteActivityFragment2 entry and keeps it (flags 0), so the next
            // row's click lands on the account menu again.
            robot.activity.getSupportFragmentManager().popBackStack("CompteActivityFragment2", 0);
            robot.waitForScreen(CompteActivityFragment2.class);
        }
    }

    @Test
    public void anEightDigitNumberMovesToTenDigitsWithItsOperatorsPrefix() {
        // This client has an eight-digit number, so the account shows as unverified and offers the
        // migration.
        openAccount("07123456", "Toure@2024");
        assertEquals(View.VISIBLE, robot.view(R.id.ll_compte_non_verif).getVisibility());
        robot.click(R.id.ll_migration_10);
        robot.waitFor("the migration dialog", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.tv_prefix_num) != null);
        // The operator prefix "07 " is put in front of the old number, so "07" + "07123456" gives
        // 0707123456.
        assertEquals("07 ", robot.text(R.id.tv_prefix_num));
        assertEquals("07123456", robot.text(R.id.tv_new_num));

        robot.click(R.id.bt_valider);
        robot.waitFor("the confirmation", () -> "Votre numéro est désormais le 0707123456".equals(ShadowToast.getTextOfLatestToast()));
        // The new number must appear in three places: the session in Utils, the server's client
        // record, and the "mobile" entry of the UserConnexion preferences.
        assertEquals("0707123456", Utils.user_data.client_contact);
        assertEquals("0707123456", robot.server.bank.clientById("31").get("client_contact").getAsString());
        assertEquals("0707123456", robot.activity.getSharedPreferences("UserConnexion", Context.MODE_PRIVATE).getString("mobile", ""));
    }

    @Test
    public void referralScreenShowsTheRateAndSharesTheCode() {
        signIn("0701020304", "Bfree@2024");
        robot.click(R.id.ln_invite);
        robot.waitForScreen(ParrainageFragment.class);
        // The referral rate comes from the server, so the test waits for the text before comparing
        // it.
        robot.waitFor("the rate", () -> robot.text(R.id.tv_text_parr).startsWith("Gagnez"));
        assertEquals("Gagnez 2% pour chaque transaction effectuée par un ami parrainé", robot.text(R.id.tv_text_parr));
        assertEquals("AYA001", robot.text(R.id.tv_code_parrainage));

        robot.click(R.id.tv_partage);
        // Sharing starts a chooser, and the real share intent travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(robot.activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Aya KOUASSI vous a envoyé le code de parrainage suivant: AYA001, https://play.google.com/"));
    }

    @Test
    public void referredUsersAreListedWithTheirBonus() {
        openAccount("0701020304", "Bfree@2024");
        robot.click(R.id.ll_fieuls);
        robot.waitForScreen(FieulsFragment.class);
        // Waits for an adapter before reading rows, because the list stays empty until the server
        // answers.
        robot.waitFor("the referred users", () -> list(R.id.recycler_view).getAdapter() != null);
        RecyclerView list = list(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("TOURE Mariam", row(list, 0, R.id.tv_nomF));
        assertEquals("07123456", row(list, 0, R.id.tv_contactF));
        assertEquals("1250 Fcfa", row(list, 0, R.id.tv_bonusF));
        assertEquals("KONE Ibrahim", row(list, 1, R.id.tv_nomF));
    }

    @Test
    public void aClientWithoutReferralsIsToldSo() {
        openAccount("0505060708", "Yao#2024a");
        robot.click(R.id.ll_fieuls);
        robot.waitFor("the message", () -> "Vous n'avez aucun filleul pour le moment".equals(ShadowToast.getTextOfLatestToast()));
        // With no referred users, only the toast appears, and the list never gets an adapter.
        assertEquals(null, list(R.id.recycler_view).getAdapter());
    }

    /** Opens the alias screen and waits for the cards. */
    private RecyclerView openAliases() {
        openAccount("0701020304", "Bfree@2024");
        robot.click(R.id.ll_gerer_alias);
        robot.waitForScreen(AliasActivityFragment.class);
        robot.waitFor("the cards", () -> list(R.id.recycler_view).getAdapter() != null);
        return list(R.id.recycler_view);
    }

    private JsonObject card(String id) {
        // Searches the bank's cards by id_carte and returns null when no card matches.
        for (JsonObject card : robot.server.bank.list("cartes_alias")) if (card.get("id_carte").getAsString().equals(id)) return card;
        return null;
    }

    @Test
    public void cardsAreListedWithTheirAliasAndAnAliasCanBeRemoved() {
        RecyclerView list = openAliases();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("VISA CLASSIC ... 1234", row(list, 0, R.id.tv_num_carte));
        assertEquals("0709080706", row(list, 0, R.id.tv_telephone));
        assertEquals("VISA GOLD ... 5678", row(list, 1, R.id.tv_num_carte));
        // A card without an alias shows an empty phone field.
        assertEquals("", row(list, 1, R.id.tv_telephone));

        robot.tapRow(R.id.recycler_view, 0);
        // Tapping a card stores its PAN in Utils.pan, and the card can then be changed but not
        // given a second alias.
        assertEquals("4590521234561234", Utils.pan);
        assertEquals(View.VISIBLE, robot.view(R.id.bt_modifier).getVisibility());
        assertEquals(View.GONE, robot.view(R.id.bt_ajouter).getVisibility());
        robot.click(R.id.bt_remove);
        // The confirmation dialog is an AppCompat AlertDialog, not the platform one.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) robot.dialog();
        assertEquals("Voulez vous retirer l'alias 0709080706 de la carte Visa Classic ... 1234 ?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After removal the server stores the text "null" in alias, not a JSON null, and
        // getAsString can read it.
        robot.waitFor("the alias removed", () -> "null".equals(card("11").get("alias").getAsString()));
        // Polls until the list shows row 0 with no alias again; list() lays the list out anew on
        // each poll.
        robot.waitFor("the list again", () -> "".equals(row(list(R.id.recycler_view), 0, R.id.tv_telephone)));
    }

    /** Types the number on the number screen, confirms it, then types the code the server sent it. */
    private void confirmNumber(String number, boolean rightCode) {
        robot.waitForScreen(VerifNumberActivityFragment.class);
        robot.type(R.id.et_number, number);
        robot.click(R.id.bt_next);
        ((androidx.appcompat.app.AlertDialog) robot.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        robot.waitForScreen(ConfirmCodeActivityFragment.class);
        // Reads the code the server last recorded for this number, as the client would have
        // received it.
        String code = new com.welberix.bnixfree.server.OtpRoutes(robot.server.bank).lastCode(number);
        // Makes sure the wrong code always differs from the real one: "1111" if the real code is
        // "0000", otherwise "0000".
        if (!rightCode) code = code.equals("0000") ? "1111" : "0000";
        // enterPin types the code into the code screen, and bt_next submits it.
        robot.enterPin(code);
        robot.click(R.id.bt_next);
    }

    @Test
    public void aCardWithoutAliasGetsTheNumberWhoseCodeWasConfirmed() {
        openAliases();
        // Row 1 is the card without an alias, so it offers only the add button.
        robot.tapRow(R.id.recycler_view, 1);
        assertEquals(View.GONE, robot.view(R.id.bt_modifier).getVisibility());
        robot.click(R.id.bt_ajouter);
        assertEquals("Visa Gold ... 5678", robot.text(R.id.tv_libelle_carte));
        confirmNumber("0708091011", true);
        robot.waitForScreen(NewSimpleSuccessFragment.class);
        assertEquals("Alias créé avec succès", ShadowToast.getTextOfLatestToast());
        assertEquals("0708091011", card("12").get("alias").getAsString());
        // The server gives the new alias its id and a non-empty guid.
        assertEquals("102", card("12").get("id_alias").getAsString());
        assertTrue(card("12").get("guid_alias").getAsString().length() > 0);
        // the Visa directory now resolves the number to the card
        assertTrue(robot.server.bank.list("annuaire_visa").stream().anyMatch(e -> e.get("alias").getAsString().equals("0708091011")
                && e.get("pan").getAsString().equals("4590529876545678")));
    }

    @Test
    public void anAliasIsChangedOnlyWithTheRightCode() {
        openAliases();
        robot.tapRow(R.id.recycler_view, 0);
        robot.click(R.id.bt_modifier);
        robot.waitForScreen(VerifNumberActivityFragment.class);
        assertEquals("0709080706", robot.text(R.id.et_number));
        confirmNumber("0708091012", false);
        robot.waitFor("the refusal", () -> "Code incorrect".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong code, the app stays on the code screen and the card keeps its old alias.
        assertTrue(robot.current() instanceof ConfirmCodeActivityFragment);
        assertEquals("0709080706", card("11").get("alias").getAsString());

        // Lets pending server answers finish before the back stack changes, so none of them
        // arrives on a different screen.
        robot.waitForAnswers();
        // Returns to the number screen, which confirmNumber waits for before typing again.
        robot.activity.getSupportFragmentManager().popBackStackImmediate();
        confirmNumber("0708091012", true);
        robot.waitForScreen(NewSimpleSuccessFragment.class);
        assertEquals("Alias modifié avec succès", ShadowToast.getTextOfLatestToast());
        assertEquals("0708091012", card("11").get("alias").getAsString());
    }

    @Test
    public void phoneContactsShowWhoIsAClientAndWhoToInvite() {
        openAccount("0701020304", "Bfree@2024");
        robot.click(R.id.ll_contacts);
        robot.waitForScreen(ContactActivityFragment.class);
        RecyclerView list = list(R.id.recycler_view);
        // The four contacts come from the phone, in alphabetical order.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Fatou Bamba", row(list, 0, R.id.tvContactName));
        assertEquals("0709112233", row(list, 0, R.id.tvPhoneNumber));
        // Each row shows pb_pending while its client check runs, so the test waits until no row
        // shows it.
        robot.waitFor("the checks", () -> {
            RecyclerView l = list(R.id.recycler_view);
            for (int i = 0; i < 4; i++) {
                if (l.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.pb_pending).getVisibility() == View.VISIBLE) return false;
            }
            return true;
        });
        String[] invite = new String[4];
        for (int i = 0; i < 4; i++) {
            View item = list(R.id.recycler_view).findViewHolderForAdapterPosition(i).itemView;
            // Labels each contact "invite" when its invite button is visible and "client"
            // otherwise.
            invite[i] = ((TextView) item.findViewById(R.id.tvContactName)).getText() + (item.findViewById(R.id.bt_inviter).getVisibility() == View.VISIBLE ? " invite" : " client");
        }
        assertEquals("[Fatou Bamba invite, Ibrahim Kone client, Koffi Yao client, Serge Gnahore invite]", java.util.Arrays.toString(invite));
    }

    /** From the transfers, the Mobile Money favourites. */
    private void openMobileMoneyFavourites() {
        signIn("0701020304", "Bfree@2024");
        // with favourites on the phone, Mobile Money opens them (else the number pad)
        robot.waitFor("the favourites", () -> !new com.welberix.bnixfree.models.Favoris(robot.activity).getAllFavoris().isEmpty());
        robot.click(R.id.bt_transfert);
        robot.waitForScreen(TransfertActivityFragment.class);
        // The transfer types come from the server, so the Mobile Money row is found by its text
        // instead of a fixed index.
        robot.waitFor("the transfer types", () -> robot.screen().contains("Mobile Money"));
        RecyclerView types = list(R.id.recycler_view);
        for (int i = 0; i < types.getAdapter().getItemCount(); i++) {
            View item = types.findViewHolderForAdapterPosition(i).itemView;
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            item.findViewsWithText(found, "Mobile Money", View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                robot.tapRow(R.id.recycler_view, i);
                break;
            }
        }
        robot.waitForScreen(FavorisFragment.class);
    }

    @Test
    public void aPickedContactBecomesAFavouriteOrTheNumberDialled() {
        openMobileMoneyFavourites();
        robot.click(R.id.btAjouterFC);
        robot.waitForScreen(AllContactsFragment.class);
        androidx.appcompat.widget.SearchView search = robot.view(R.id.searchView);
        // Filtering by "KO" leaves the two contacts whose names contain it.
        search.setQuery("KO", false);
        robot.settle();
        RecyclerView list = list(R.id.rvContacts);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ibrahim Kone", row(list, 0, R.id.tvContactName));
        assertEquals("Koffi Yao", row(list, 1, R.id.tvContactName));
        // Picking a contact saves it as a favourite under its number on the server, and the app
        // returns to the favourites.
        robot.tapRow(R.id.rvContacts, 1);
        robot.waitForScreen(FavorisFragment.class);
        robot.waitFor("the new favourite", () -> robot.server.bank.favoris.stream().anyMatch(f -> f.get("num_favoris").getAsString().equals("0505060708")));
        assertTrue(robot.screen().contains("Koffi Yao"));

        // The keypad's contact button opens the full, unfiltered list, and picking row 3 puts that
        // contact's number in et_numero.
        robot.click(R.id.bt_autreTfrt);
        robot.waitForScreen(KeyboardFragment.class);
        robot.click(R.id.img_contact);
        robot.waitForScreen(AllContactsFragment.class);
        assertEquals(4, list(R.id.rvContacts).getAdapter().getItemCount());
        robot.tapRow(R.id.rvContacts, 3);
        robot.waitForScreen(KeyboardFragment.class);
        assertEquals("0102778899", robot.text(R.id.et_numero));
    }

    @Test
    public void aNewNameIsSavedAndTheClientSignedOut() {
        openAccount("07123456", "Toure@2024");
        robot.click(R.id.ln_modifier);
        robot.waitForScreen(EditUserActivityFragment.class);
        assertEquals("Mariam TOURE", robot.text(R.id.tv_nomPrenoms));
        robot.click(R.id.ln_nomPrenoms);
        assertEquals("TOURE", robot.text(R.id.ed_nom));
        // A blank first name is refused before anything is sent, so the server keeps the old name.
        robot.type(R.id.ed_prenoms, " ");
        robot.click(R.id.btn_Recap_payer);
        // showedToast matches any toast shown so far, not only the latest one.
        robot.waitFor("the refusal", () -> ShadowToast.showedToast("Nom et prénoms obligatoires"));
        assertEquals("Mariam", robot.server.bank.clientById("31").get("client_prenom").getAsString());

        robot.type(R.id.ed_nom, "TOURE-BAMBA");
        robot.type(R.id.ed_prenoms, "Mariam Awa");
        robot.click(R.id.btn_Recap_payer);
        robot.waitFor("the confirmation", () -> robot.screen().contains("Compte mis à jour avec succès."));
        ((androidx.appcompat.app.AlertDialog) robot.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        robot.settle();
        // Confirming the success dialog signs the client out, which clears the session data in
        // Utils.
        assertEquals(null, Utils.user_data);
        assertEquals("TOURE-BAMBA", robot.server.bank.clientById("31").get("client_name").getAsString());
        assertEquals("Mariam Awa", robot.server.bank.clientById("31").get("client_prenom").getAsString());
        robot.waitFor("the trace", () -> robot.server.bank.traces.stream().anyMatch(t -> t.get("trace_action").getAsString().equals("Client Déconnecté")));

        // back twice: the news popup closes, then the account menu; the home screen, without a session, hands over to the sign-in screen
        robot.dialog().onBackPressed();
        robot.activity.onBackPressed();
        robot.waitForScreen(AccountActivityFragment.class);
        assertTrue(robot.screen().contains("Se connecter"));
    }

    /** A verified account ("A") can't change its profile: an unverified one ("N") opens it. */
    private void openProfile() {
        openAccount("07123456", "Toure@2024");
        robot.click(R.id.ln_modifier);
        robot.waitForScreen(EditUserActivityFragment.class);
        // The upload button stays hidden until a new photo is chosen.
        assertEquals(View.GONE, robot.view(R.id.bt_modif_photo).getVisibility());
    }

    /** Taps "Enregistrer les photos" and waits for the server's answer. */
    private void upload() {
        robot.click(R.id.bt_modif_photo);
        // Waits for the server's success message, accepts its dialog, and expects the app to
        // return to the account menu.
        robot.waitFor("the confirmation", () -> robot.screen().contains("Photo mise à jour avec succès."));
        ((androidx.appcompat.app.AlertDialog) robot.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        robot.waitForScreen(CompteActivityFragment2.class);
    }

    @Test
    public void aNewPhotoFromTheCameraIsUploaded() throws Exception {
        openProfile();
        robot.click(R.id.iv_photo);
        // Item 0 of the photo source list starts the camera for result.
        shadowOf(((androidx.appcompat.app.AlertDialog) robot.dialog()).getListView()).performItemClick(0);
        Intent camera = shadowOf(robot.activity).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // the camera app writes its picture where it was asked to
        java.nio.file.Files.write(new java.io.File(robot.activity.getCacheDir(), "temp.jpg").toPath(), com.android.camera.StandInCamera.picture(800, 600));
        // The result carries no data, because the picture is read from the file written above.
        shadowOf(robot.activity).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        robot.settle();
        upload();
        // A single upload is recorded, stored as the client's photo.
        assertEquals(1, robot.server.bank.list("photos").size());
        assertEquals("client_photo", robot.server.bank.list("photos").get(0).get("type").getAsString());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = com.android.camera.StandInCamera.class)
    public void theIdCardFrontFromTheScannerIsUploaded() throws Exception {
        openProfile();
        robot.click(R.id.iv_edit_cni);
        shadowOf(((androidx.appcompat.app.AlertDialog) robot.dialog()).getListView()).performItemClick(0);
        Intent asked = shadowOf(robot.activity).getNextStartedActivityForResult().intent;
        // The ID scanner is built from the recorded intent; its capture button sets the result
        // that is handed back as the answer to that request.
        com.welberix.bnixfree.activities.IdScannerActivity scanner = org.robolectric.Robolectric.buildActivity(com.welberix.bnixfree.activities.IdScannerActivity.class, asked).setup().get();
        scanner.findViewById(R.id.btnCam).performClick();
        shadowOf(robot.activity).receiveResult(asked, android.app.Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        robot.settle();
        // The captured front appears in fl_preview before the upload.
        assertEquals(View.VISIBLE, robot.view(R.id.fl_preview).getVisibility());
        upload();
        assertEquals(1, robot.server.bank.list("photos").size());
        // The ID card front is stored under its own type, client_photo_cni.
        assertEquals("client_photo_cni", robot.server.bank.list("photos").get(0).get("type").getAsString());
    }
}
