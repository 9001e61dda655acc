package com.welberix.bnixfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.server.Bank;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** Area I: taxes, public services and schools, from the dashboard through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PublicServicesTest {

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

    private void signIn() {
        robot.launch();
        robot.click(R.id.login);
        robot.waitForScreen(LoginActivityFragment.class);
        robot.type(R.id.et_mobile, "0701020304");
        robot.type(R.id.et_mdp, "Bfree@2024");
        robot.click(R.id.btn_connexion);
        robot.waitForScreen(DashboardParticulierActivityFragment.class);
    }

    /** Opens the taxes menu and taps the sub-service at this position (74, 78, 91, 101). */
    private void openTax(int position) {
        signIn();
        robot.click(R.id.bt_taxe);
        robot.waitForScreen(TaxeActivityFragment.class);
        robot.waitFor("the taxes list", () -> ((TaxeActivityFragment) robot.current()).services.size() == 4);
        robot.tapRow(R.id.recycler_view, position);
    }

    private String text(int id) {
        return ((TextView) robot.view(id)).getText().toString();
    }

    private int balance() {
        return new BigDecimal(Bank.text(robot.server.bank.client("0701020304"), "client_solde")).intValue();
    }

    @Test
    public void passportStampIsPaidAndTheServerGivesItsCode() {
        openTax(1);
        robot.waitForScreen(PasseportFragment.class);
        assertEquals("Pour le compte de : 0701020304", text(R.id.tv_message));
        robot.click(R.id.bt_payer_pass);
        assertEquals("40001.0", text(R.id.tv_resultMtTotal));
        robot.click(R.id.btn_Recap_payer);
        robot.enterPin("123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        JsonObject ticket = robot.server.bank.list("timbres_passeport").get(0);
        assertEquals("0701020304", Bank.text(ticket, "mobile"));
        assertEquals(109999, balance());
        assertTrue(robot.screen().contains(Bank.text(ticket, "code")));
    }
}
