package com.welberix.bnixfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welberix.bnixfree.Util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** Area C: the account menu, profile, card aliases, number migration, referral, contacts. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private AppRobot robot;

    @Before
    public void start() throws Exception {
        Utils.user_data = null;
        Utils.notesms = "0";
        robot = new AppRobot();
    }

    @After
    public void stop() {
        robot.stop();
    }

    private void signIn(String contact, String password) {
        robot.launch();
        robot.click(R.id.login);
        robot.waitForScreen(LoginActivityFragment.class);
        robot.type(R.id.et_mobile, contact);
        robot.type(R.id.et_mdp, password);
        robot.click(R.id.btn_connexion);
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
    }

    /** Signs in and opens the account menu from the home screen. */
    private void openAccount(String contact, String password) {
        signIn(contact, password);
        robot.click(R.id.ln_cpte);
        robot.waitForScreen(CompteActivityFragment2.class);
    }

    private String text(int id) {
        return ((TextView) robot.view(id)).getText().toString();
    }

    private RecyclerView list(int id) {
        RecyclerView list = robot.view(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private String row(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void accountMenuShowsTheClientAndSupportAndEachRowOpensItsScreen() {
        openAccount("0701020304", "Bfree@2024");
        robot.waitFor("the support number", () -> text(R.id.tv_supportContact).endsWith("0707070707"));
        assertEquals("*Besoin d'aide ? Contactez-nous au 0707070707", text(R.id.tv_supportContact));
        assertEquals("KOUASSI Aya", text(R.id.tv_nomUser));
        assertEquals("0701020304", text(R.id.tv_numUser));
        assertEquals(View.GONE, robot.view(R.id.ll_migration_10).getVisibility());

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
            robot.activity.getSupportFragmentManager().popBackStack("CompteActivityFragment2", 0);
            robot.waitForScreen(CompteActivityFragment2.class);
        }
    }

    @Test
    public void anEightDigitNumberMovesToTenDigitsWithItsOperatorsPrefix() {
        openAccount("07123456", "Toure@2024");
        assertEquals(View.VISIBLE, robot.view(R.id.ll_compte_non_verif).getVisibility());
        robot.click(R.id.ll_migration_10);
        robot.waitFor("the migration dialog", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.tv_prefix_num) != null);
        assertEquals("07 ", text(R.id.tv_prefix_num));
        assertEquals("07123456", text(R.id.tv_new_num));

        robot.click(R.id.bt_valider);
        robot.waitFor("the confirmation", () -> "Votre numéro est désormais le 0707123456".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0707123456", Utils.user_data.client_contact);
        assertEquals("0707123456", robot.server.bank.clientById("31").get("client_contact").getAsString());
        assertEquals("0707123456", robot.activity.getSharedPreferences("UserConnexion", Context.MODE_PRIVATE).getString("mobile", ""));
    }

    @Test
    public void referralScreenShowsTheRateAndSharesTheCode() {
        signIn("0701020304", "Bfree@2024");
        robot.click(R.id.ln_invite);
        robot.waitForScreen(ParrainageFragment.class);
        robot.waitFor("the rate", () -> text(R.id.tv_text_parr).startsWith("Gagnez"));
        assertEquals("Gagnez 2% pour chaque transaction effectuée par un ami parrainé", text(R.id.tv_text_parr));
        assertEquals("AYA001", text(R.id.tv_code_parrainage));

        robot.click(R.id.tv_partage);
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
        assertEquals(null, list(R.id.recycler_view).getAdapter());
    }
}
