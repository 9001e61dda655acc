package com.welberix.bnixfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welberix.bnixfree.Util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Area D: cards and bank accounts. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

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

    /** Aya's cards (and, with accounts, her BNI accounts) on the bottom bar's cards screen. */
    private RecyclerView openCards(boolean accounts) {
        signIn("0701020304", "Bfree@2024");
        robot.click(R.id.btCartes);
        robot.waitForScreen(CartesActivityFragment.class);
        if (accounts) robot.click(R.id.btn_compte);
        RecyclerView list = robot.view(R.id.recycler_view);
        robot.waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Opens the details of the card or account in this row of the list. */
    private void openRow(RecyclerView list, int position) {
        tapRow(list, position);
        robot.waitForScreen(CarteDetailsActivityFragment.class);
        robot.waitFor("the bank parameters", () -> ((CarteDetailsActivityFragment) robot.current()).versbfree != null);
    }

    private void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        robot.settle();
    }

    private String text(int id) {
        return ((TextView) robot.view(id)).getText().toString();
    }

    private String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    @Test
    public void theCardsScreenListsTheClientsCardsThenHerBankAccounts() {
        RecyclerView list = openCards(false);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("BNIFIC_AYA", rowText(list, 0, R.id.tv_title_carte));
        assertEquals("4590 - 52**-****-4821", rowText(list, 0, R.id.tv_num_carte));
        assertEquals("VISA_AYA", rowText(list, 1, R.id.tv_title_carte));

        robot.click(R.id.btn_compte);
        robot.waitFor("the accounts", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("01001004281700011", rowText(list, 0, R.id.tv_num_carte));
        assertEquals(View.GONE, robot.view(R.id.tv_info_card).getVisibility());
    }

    @Test
    public void listsEmptiedOnTheServerShowTheEmptyLabelAndKeepNoStaleRow() {
        RecyclerView list = openCards(false);
        CartesActivityFragment screen = (CartesActivityFragment) robot.current();
        robot.server.bank.list("cartes").clear();
        robot.click(R.id.btn_carte);
        robot.waitFor("the empty card list", () -> robot.view(R.id.tv_info_card).getVisibility() == View.VISIBLE);
        assertEquals(0, screen.cartes.size());
        assertEquals(0, list.getAdapter().getItemCount());

        robot.click(R.id.btn_compte);
        robot.waitFor("the accounts", () -> list.getAdapter().getItemCount() == 1);
        robot.server.bank.list("comptes_bancaires").clear();
        robot.click(R.id.btn_compte);
        robot.waitFor("the empty account list", () -> robot.view(R.id.tv_info_card).getVisibility() == View.VISIBLE);
        assertEquals(0, screen.comptes.size());
    }

    @Test
    public void aCardOrAccountOpensWithItsDetailsAndTheBanksAccounts() {
        RecyclerView list = openCards(false);
        openRow(list, 0);
        CarteDetailsActivityFragment details = (CarteDetailsActivityFragment) robot.current();
        assertEquals("carteBni", details.val);
        assertEquals("BNIFIC_Aya", text(R.id.tv_libCarte));
        assertEquals("4590 - 52** - **** - 4821", text(R.id.tv_num));
        assertEquals("09/28", text(R.id.tv_date_validite));
        assertEquals("01001000000900001", details.versbfree);
        assertEquals("01001000000900002", details.versbni);
        assertEquals("100245", Utils.custumerId);
        assertEquals("4821", Utils.lastdigits);

        robot.click(R.id.ibBack);
        robot.waitForScreen(CartesActivityFragment.class);
        list = robot.view(R.id.recycler_view);
        RecyclerView cards = list;
        robot.waitFor("the list", () -> cards.getAdapter().getItemCount() == 2);
        robot.click(R.id.btn_compte);
        robot.waitFor("the accounts", () -> cards.getAdapter().getItemCount() == 1);
        openRow(list, 0);
        assertEquals("cptebq", ((CarteDetailsActivityFragment) robot.current()).val);
        assertEquals("SUPPRIMER MON COMPTE", text(R.id.bt_supprimer));
        assertEquals("01001004281700011", text(R.id.tv_num));
    }
}
