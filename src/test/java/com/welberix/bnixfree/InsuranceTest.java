/*
 * Drives each insurer's payment form, and the taxes menu's deposit form, against the robot's
 * in-memory server, then checks the client's balance and the records the server holds. Every test
 * signs in and clears any popups. It then taps through a dashboard button, a menu row, the
 * favourites screen and its "nouveau" button to reach a form. It fills the form, pays through the
 * recap dialog and a PIN, and reads the results back from robot.server.bank. Every expected
 * balance starts from 150000 and loses the premium plus a 1% fee, so 35000 + 350 leaves 114650.
 * The refusal tests check that a wrong code, a wrong PIN or a short balance leaves the bank
 * records as they were.
 */
package com.welberix.bnixfree;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.welberix.bnixfree.Util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Insurance. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class InsuranceTest {

    /**
     * JUnit builds a new test instance per test method, so each test gets its own AppRobot, with
     * its own activity, server and bank data for the helpers below to read.
     */
    @Rule
    public final AppRobot robot = new AppRobot();

    private void signIn() {
        robot.signIn("0701020304", "Bfree@2024");
        // Polls until the phone holds at least one favourite, so that tapping a menu row later
        // leads to the favourites screen that openForm waits for.
        robot.waitFor("the favourites on the phone", () -> !new com.welberix.bnixfree.models.Favoris(robot.activity).getAllFavoris().isEmpty());
        // Closes every dialog shown so far, such as a popup after sign-in, so that the next click
        // reaches the dashboard and not the dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
    }

    /** Dashboard button, the menu's row, the favourites screen, "nouveau": the insurer's form. */
    private void openForm(int button, Class<? extends Fragment> menu, int row, Class<? extends Fragment> form) {
        signIn();
        // Each tap is followed by a wait for its screen, because the screens load from server
        // answers; a tap made too early would land on the previous screen.
        robot.click(button);
        robot.waitForScreen(menu);
        // The row index picks the insurer in the menu's list, so it depends on the order in which
        // the menu shows them.
        robot.tapRow(R.id.recycler_view, row);
        robot.waitForScreen(IntermediaireFragment.class);
        robot.click(R.id.bt_nouveau);
        robot.waitForScreen(form);
    }

    private void openInsurer(int row, Class<? extends Fragment> form) {
        // All insurers sit behind the insurance button. The rows used below are: 0
        // AssuranceDetail2Fragment, 1 AmsaFragment, 2 AssurDetGenericFragment, 3
        // AssuranceAbiFragment, 4 CnamFragment, 5 LoyaleAssurFragment.
        openForm(R.id.bt_assurance, AssuranceActivityFragment.class, row, form);
    }

    private void waitForText(int id, String text) {
        // Polls until the view's text is exactly the given string. The tests use it where a server
        // reply fills a field, such as the amount after a policy lookup.
        robot.waitFor(text, () -> text.equals(robot.text(id)));
    }

    /** The recap's pay button, then the PIN. */
    private void payWithPin() {
        // The recap is a dialog, and its pay button exists only once the dialog is up, so the
        // click waits for it.
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_Recap_payer) != null);
        robot.click(R.id.btn_Recap_payer);
        // This PIN is the one the server accepts for this client; a test below shows that another
        // PIN is refused.
        robot.enterPin("123456");
    }

    private void paidFrom(String balance) {
        robot.waitForScreen(SuccessActivityFragment.class);
        // Reads client_solde from the bank as a string. After the first test's 35000 premium,
        // 150000 - (35000 + 350 fee) gives "114650".
        assertEquals(balance, robot.server.bank.client("0701020304").get("client_solde").getAsString());
    }

    private JsonObject policy(String key, int index) {
        // Returns the record at this position in one of the bank's named lists, in the bank's own
        // order. It throws if the index is past the end.
        return robot.server.bank.list(key).get(index);
    }

    private JsonObject lastPayment() {
        List<JsonObject> payments = robot.server.bank.list("paiements_assurance");
        // The newest payment is the last one in the list; an empty list makes this throw.
        return payments.get(payments.size() - 1);
    }

    @Test
    public void allianzLifePremiumOfTheChosenProductIsPaid() {
        openInsurer(0, AssuranceDetail2Fragment.class);
        // Tapping row 0 stores the chosen sub-service in the global Utils.sous_service, which the
        // form reads.
        assertEquals("ALLIANZ", Utils.sous_service.Lib_sous_service);
        robot.click(R.id.ed_prdt);
        // The product picker reuses the rv_ville list; row 0 is the product the next line checks.
        robot.tapRow(R.id.rv_ville, 0);
        assertEquals("AZ Retraite", robot.text(R.id.ed_prdt));
        robot.type(R.id.ed_numPolice, "V120045");
        // The first tap on btn_validAssur looks the policy up. The button is then relabelled PAYER
        // and the amount is filled in, so the second tap pays.
        robot.click(R.id.btn_validAssur);
        waitForText(R.id.btn_validAssur, "PAYER");
        assertEquals("35000", robot.text(R.id.ed_montant));
        robot.click(R.id.btn_validAssur);
        payWithPin();
        // 150000 - (35000 + 1% fee of 350) = 114650.
        paidFrom("114650");
        // Once the premium is paid, the policy's amount on the server drops to 0.
        assertEquals("0", policy("polices_allianz", 0).get("amount").getAsString());
        assertEquals("V120045", lastPayment().get("police").getAsString());
    }

    @Test
    public void allianzPropertyAndHealthPoliciesAreLookedUpAndAHealthPremiumIsPaid() {
        openInsurer(0, AssuranceDetail2Fragment.class);
        // rb_iard switches the form to property policies; an unknown number is refused with a
        // toast and the form stays open for another try.
        robot.click(R.id.rb_iard);
        robot.type(R.id.ed_numPolice, "A000000");
        robot.click(R.id.btn_validAssur);
        robot.waitFor("the refusal", () -> "Police introuvable".equals(ShadowToast.getTextOfLatestToast()));
        robot.type(R.id.ed_numPolice, "A900123");
        robot.click(R.id.btn_validAssur);
        waitForText(R.id.ed_montant, "62000");
        // The looked-up property policy also fills in its product name.
        assertEquals("Automobile", robot.text(R.id.tv_valPrdt));

        robot.click(R.id.rb_sante);
        robot.type(R.id.ed_numPolice, "CI12345678901");
        robot.click(R.id.btn_validAssur);
        // For health policies the form itself refuses a number without "prefix/" by putting an
        // error on the field, so no lookup happens.
        assertEquals("Le préfixe est manquant. Le numero de police doit être sous cette forme : prefixe/police",
                ((EditText) robot.view(R.id.ed_numPolice)).getError().toString());
        robot.type(R.id.ed_numPolice, "CI123/45678901");
        robot.click(R.id.btn_validAssur);
        waitForText(R.id.ed_montant, "48500");
        robot.click(R.id.btn_validAssur);
        payWithPin();
        // 150000 - (48500 + 485) = 101015.
        paidFrom("101015");
        // Index 2 is the health policy just paid.
        assertEquals("0", policy("polices_allianz", 2).get("amount").getAsString());
    }

    @Test
    public void policyOfSubService27IsCheckedWithItsCodeThenPaid() {
        // This form needs both the policy number and its code; a wrong code is refused with a
        // toast.
        openInsurer(2, AssurDetGenericFragment.class);
        robot.type(R.id.ed_numPoliceGen, "SH-778812");
        robot.type(R.id.ed_codePolice, "0000");
        robot.click(R.id.bt_payer_assur);
        robot.waitFor("the refusal", () -> "Police ou code incorrect".equals(ShadowToast.getTextOfLatestToast()));
        robot.type(R.id.ed_codePolice, "1234");
        robot.click(R.id.bt_payer_assur);
        waitForText(R.id.tv_mt_assur, "30000");
        assertEquals("Multirisque Habitation", robot.text(R.id.tv_nom_prod));
        robot.click(R.id.bt_payer_assur);
        payWithPin();
        // 150000 - (30000 + 300) = 119700.
        paidFrom("119700");
        assertEquals("0", policy("polices_amsa", 1).get("montant_regler").getAsString());
    }

    @Test
    public void abiLifePremiumPaysTheChosenNumberOfPeriods() {
        openInsurer(3, AssuranceAbiFragment.class);
        // Opens the country picker and takes its first row.
        robot.click(R.id.et_pays);
        robot.tapRow(R.id.rv_ville, 0);
        robot.type(R.id.et_num_mobile, "0701020304");
        robot.click(R.id.btn_validAssur);
        // Picks the first premium, whose unpaid periods add up to 15000 FCFA.
        robot.tapRow(R.id.recycler_view, 0);
        assertEquals("15000 FCFA", robot.text(R.id.tv_montant_total));
        robot.type(R.id.et_nb_periode_a_payer, "2");
        robot.click(R.id.bt_choisir_prime);
        payWithPin();
        // 150000 - 139900 = 10100, which is 2 periods of 5000 plus a fee of 100. So each period
        // costs 5000, and the 15000 total covered three periods.
        paidFrom("139900");
        JsonObject prime = policy("abi_assures", 0).getAsJsonArray("vie").get(0).getAsJsonObject();
        // Three unpaid periods less the two paid leaves NB_P_IMPAYE at 1.
        assertEquals("1", prime.get("NB_P_IMPAYE").getAsString());
    }

    @Test
    public void amsaPolicyIsCheckedWithItsAmendmentAndCodeThenPaid() {
        openInsurer(1, AmsaFragment.class);
        // This lookup needs the policy number, the amendment number and the code together.
        robot.type(R.id.ed_numPoliceGen, "AM-2026-0457");
        robot.type(R.id.ed_numAvenant, "2");
        robot.type(R.id.ed_codePolice, "4521");
        robot.click(R.id.bt_payer_assur);
        waitForText(R.id.tv_mt_assur, "45000");
        robot.click(R.id.bt_payer_assur);
        payWithPin();
        // 150000 - (45000 + 450) = 104550.
        paidFrom("104550");
        assertEquals("0", policy("polices_amsa", 0).get("montant_regler").getAsString());
        // The payment record takes the payer's name from the signed-in client.
        assertEquals("KOUASSI Aya", lastPayment().get("payeur").getAsString());
    }

    @Test
    public void cnamFamilyContributionIsPaidAndAnUnknownNumberIsRefused() {
        openInsurer(4, CnamFragment.class);
        robot.type(R.id.ed_numSecu, "CN0000000000");
        // The search icon runs the lookup; an unknown social security number gets a toast, and the
        // same screen is reused for the next number.
        robot.click(R.id.im_serach_cnam);
        robot.waitFor("the refusal", () -> "Numéro de sécurité sociale inconnu".equals(ShadowToast.getTextOfLatestToast()));
        robot.type(R.id.ed_numSecu, "CN0012345678");
        // Chooses the family contribution, so the amount comes from the insured person's family
        // figure.
        robot.click(R.id.rb_Famille);
        robot.click(R.id.im_serach_cnam);
        waitForText(R.id.ed_mtCnam, "9000");
        robot.click(R.id.bt_payer_cnam);
        payWithPin();
        // 150000 - (9000 + 90) = 140910.
        paidFrom("140910");
        assertEquals("0", policy("assures_cnam", 0).get("montant_famille").getAsString());
        // The payment record marks the family contribution with type "F".
        assertEquals("F", lastPayment().get("type").getAsString());
    }

    @Test
    public void bmiDepositFromTheTaxesMenuCreditsTheBmiAccount() {
        // The BMI deposit is row 2 of the taxes menu, reached through the same favourites screen.
        openForm(R.id.bt_taxe, TaxeActivityFragment.class, 2, BmiFragment.class);
        robot.type(R.id.ed_numClt, "BMI00123");
        robot.type(R.id.ed_montant_bmi, "20000");
        robot.click(R.id.bt_payer_bmi);
        payWithPin();
        // 150000 - (20000 + 200) = 129800; the BMI account receives the 20000.
        paidFrom("129800");
        assertEquals("30000", policy("comptes_bmi", 0).get("solde").getAsString());
    }

    @Test
    public void anUnknownBmiClientGetsTheDebitBack() {
        openForm(R.id.bt_taxe, TaxeActivityFragment.class, 2, BmiFragment.class);
        robot.type(R.id.ed_numClt, "BMI99999");
        robot.type(R.id.ed_montant_bmi, "20000");
        robot.click(R.id.bt_payer_bmi);
        payWithPin();
        // For an unknown client, the flow ends on CancelFragment instead of the success screen.
        robot.waitForScreen(CancelFragment.class);
        // The whole debit, fee included, is returned, so the balance is back at its starting
        // 150000.
        assertEquals("150000", robot.server.bank.client("0701020304").get("client_solde").getAsString());
    }

    @Test
    public void loyalePolicyOfSubService88IsCheckedAndPaidOnceTheRightPinIsIn() {
        openInsurer(5, LoyaleAssurFragment.class);
        robot.type(R.id.ed_numPolice, "LY-55012");
        robot.click(R.id.bt_payer_assur);
        // This form shows its amount with the currency suffix.
        waitForText(R.id.tv_mt_assur, "27000 F CFA");
        robot.click(R.id.bt_payer_assur);
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_Recap_payer) != null);
        robot.click(R.id.btn_Recap_payer);
        // A wrong PIN shows a toast, debits nothing, and leaves the PIN entry open for another
        // try.
        robot.enterPin("111111");
        assertEquals("Le PIN est incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals("150000", robot.server.bank.client("0701020304").get("client_solde").getAsString());
        robot.enterPin("123456");
        // 150000 - (27000 + 270) = 122730.
        paidFrom("122730");
        assertEquals("0", policy("polices_loyale", 0).get("montant_regler").getAsString());
    }

    @Test
    public void aShortBalanceIsRefusedBeforeThePin() {
        // Lowers the balance before the flow starts; 20000 is below the 45450 this payment needs.
        robot.server.bank.client("0701020304").addProperty("client_solde", "20000");
        openInsurer(1, AmsaFragment.class);
        robot.type(R.id.ed_numPoliceGen, "AM-2026-0457");
        robot.type(R.id.ed_numAvenant, "2");
        robot.type(R.id.ed_codePolice, "4521");
        robot.click(R.id.bt_payer_assur);
        waitForText(R.id.tv_mt_assur, "45000");
        robot.click(R.id.bt_payer_assur);
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_Recap_payer) != null);
        robot.click(R.id.btn_Recap_payer);
        // The refusal comes when the recap's pay button is tapped, before any PIN is asked for.
        assertEquals("Votre solde est insuffisant", ShadowToast.getTextOfLatestToast());
        // The policy still owes its full 45000.
        assertEquals("45000", policy("polices_amsa", 0).get("montant_regler").getAsString());
    }
}
