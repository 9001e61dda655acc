package com.welberix.bnixfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welberix.bnixfree.Util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Area F: transfers and airtime. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    private static final int[] KEYS = {R.id.t9_key_0, R.id.t9_key_1, R.id.t9_key_2, R.id.t9_key_3, R.id.t9_key_4,
            R.id.t9_key_5, R.id.t9_key_6, R.id.t9_key_7, R.id.t9_key_8, R.id.t9_key_9};

    private AppRobot robot;

    @Before
    public void start() throws Exception {
        Utils.user_data = null;
        robot = new AppRobot();
    }

    @After
    public void stop() {
        robot.stop();
        Utils.user_data = null;
    }

    private void signIn() {
        robot.launch();
        robot.click(R.id.login);
        robot.waitForScreen(LoginActivityFragment.class);
        robot.type(R.id.et_mobile, "0701020304");
        robot.type(R.id.et_mdp, "Bfree@2024");
        robot.click(R.id.btn_connexion);
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
    }

    /** Taps the row of the list showing this text, as a finger does. */
    private void tapRow(String text) {
        RecyclerView list = robot.view(R.id.recycler_view);
        robot.waitFor("a row " + text, () -> row(list, text) != null);
        View row = row(list, text);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        robot.settle();
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return list.getChildAt(i);
        }
        return null;
    }

    private void dial(String number) {
        for (char c : number.toCharArray()) robot.click(KEYS[c - '0']);
        robot.click(R.id.bt_login);
    }

    private String text(int id) {
        return ((TextView) robot.view(id)).getText().toString();
    }

    @Test
    public void transferTypesComeFromTheServerAndEachOpensItsScreen() {
        signIn();
        robot.click(R.id.bt_transfert);
        robot.waitForScreen(TransfertActivityFragment.class);
        robot.waitFor("the transfer types", () -> robot.screen().contains("Wave"));
        String screen = robot.screen();
        for (String type : new String[]{"B.Free", "Mobile Money", "Compte BNI", "BNIFIC", "VISA", "Wave"}) {
            assertTrue(type, screen.contains(type));
        }
        tapRow("Mobile Money");
        robot.waitForScreen(FavorisFragment.class);
        assertEquals("transfert", robot.current().getArguments().getString("page"));
        assertEquals("2", Utils.sous_service.Id_sous_service);
        assertTrue(robot.screen().contains("Maman"));
        robot.click(R.id.ibBack);

        tapRow("B.Free");
        robot.waitForScreen(FavorisFragment.class);
        assertEquals("visa", robot.current().getArguments().getString("page"));
        assertEquals("B.Free", text(R.id.tv_title_favoris));
    }

    @Test
    public void aFavouritesNumberIsLookedUpAndOpensThePayment() {
        signIn();
        robot.click(R.id.bt_transfert);
        robot.waitForScreen(TransfertActivityFragment.class);
        tapRow("Mobile Money");
        robot.waitForScreen(FavorisFragment.class);
        assertEquals("+2250708091011", text(R.id.tv_num_fav));
        robot.click(R.id.bt_recherche);
        robot.waitForScreen(PaiementFragment.class);
        assertEquals("+2250708091011-transfert-Maman", robot.current().getArguments().getString("page"));
        assertEquals("Orange Côte d'Ivoire", text(R.id.tv_reseau));
        assertEquals("Maman", text(R.id.et_nom));
    }

    @Test
    public void aNumberIsCheckedThenItsOperatorLookedUp() {
        signIn();
        robot.click(R.id.bt_transfert);
        robot.waitForScreen(TransfertActivityFragment.class);
        tapRow("Mobile Money");
        robot.waitForScreen(FavorisFragment.class);
        robot.click(R.id.bt_autreTfrt);
        robot.waitForScreen(KeyboardFragment.class);

        dial("070809");
        assertEquals("Le numero de téléphone saisi doit être de 10 chiffres", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 6; i++) robot.click(R.id.t9_key_clear);

        dial("0908070605");
        robot.waitFor("the refusal", () -> "Une erreur a été rencontrée. veuillez recommencez svp".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(robot.current() instanceof KeyboardFragment);

        for (int i = 0; i < 10; i++) robot.click(R.id.t9_key_clear);
        dial("0708091011");
        robot.waitForScreen(PaiementFragment.class);
        assertEquals("+2250708091011-transfert- ", robot.current().getArguments().getString("page"));
        assertEquals("Orange Côte d'Ivoire", text(R.id.tv_reseau));
        assertEquals("Côte d'Ivoire", text(R.id.tv_paysP));
        assertEquals("+2250708091011", text(R.id.tv_phone));
        assertEquals("RANGE", Utils.reseau.denominationType);
    }

    @Test
    public void theLookupTakesOnlyIvorianNumbersAndTheAirtimePagesTheirOperatorsPrefix() {
        signIn();
        robot.click(R.id.bt_erecharge);
        robot.waitForScreen(AirtimeActivityFragment.class);
        tapRow("MTN");
        robot.waitForScreen(FavorisFragment.class);
        robot.click(R.id.bt_autreTfrt);
        robot.waitForScreen(KeyboardFragment.class);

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
}
