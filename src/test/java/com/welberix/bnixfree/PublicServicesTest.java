/*
 * Drives the signed-in client 0701020304 through the tax office, passport, ONECI and INPHB
 * school-fee screens with AppRobot, then checks both what the screens show and the records held in
 * robot.server.bank. Each test opens a service from the dashboard, fills its form, opens the recap
 * and pays with a PIN, ending on SuccessActivityFragment or CancelFragment. All balance checks
 * start from 150000: a success removes the recap total, which can exceed the typed amount, and a
 * refusal leaves the balance at 150000. Helpers only chain robot calls, so each one waits for its
 * screen before the next step touches its views.
 */
package com.welberix.bnixfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welberix.bnixfree.server.Bank;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** Taxes, public services and schools, from the dashboard through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PublicServicesTest {

    /**
     * A fresh robot per test, so each test starts from the launch screen with its own server data;
     * this is why every test signs in again.
     */
    @Rule
    public final AppRobot robot = new AppRobot();

    private void signIn() {
        robot.signIn("0701020304", "Bfree@2024");
    }

    /** Opens the taxes menu and taps the sub-service at this position (74, 78, 91, 101). */
    private void openTax(int position) {
        signIn();
        robot.click(R.id.bt_taxe);
        robot.waitForScreen(TaxeActivityFragment.class);
        // The menu rows come in asynchronously, so tapping before all four services are listed
        // could hit a missing row; position 0 is the tax office, 1 the passport stamp and 3 the
        // ONECI stamp.
        robot.waitFor("the taxes list", () -> ((TaxeActivityFragment) robot.current()).services.size() == 4);
        robot.tapRow(R.id.recycler_view, position);
    }

    /** The taxes menu's first row, once the tax office's session is open. */
    private void openTaxOffice() {
        openTax(0);
        robot.waitForScreen(ImpotsFragment.class);
        // The reference search needs the tax office's session, so nothing is typed until auth is
        // set.
        robot.waitFor("the tax office session", () -> ((ImpotsFragment) robot.current()).auth != null);
    }

    private int balance() {
        // The balance is read from the server's client record rather than the screen, and intValue
        // drops any decimals, so 99999.0 compares as 99999.
        return new BigDecimal(Bank.text(robot.server.bank.client("0701020304"), "client_solde")).intValue();
    }

    /** PAYER on the recap, then the PIN. */
    private void payWithPin(String pin) {
        robot.click(R.id.btn_Recap_payer);
        robot.enterPin(pin);
    }

    private String argument(String key) {
        // Reads the arguments the result screen was opened with, such as type_operation, msg or
        // valeur_operation.
        return robot.current().getArguments().getString(key);
    }

    @Test
    public void taxNoticeIsFoundAndPaidInPart() {
        openTaxOffice();
        robot.type(R.id.ed_reference, "AVI-2024-0001");
        robot.type(R.id.ed_ncc, "1234567A");
        robot.click(R.id.bt_payer_imp);
        // The same button first searches and is relabelled "Payer" once a notice is found, so the
        // label change shows that the lookup finished.
        robot.waitFor("the notice", () -> robot.text(R.id.bt_payer_imp).equals("Payer"));
        assertEquals("200000", robot.text(R.id.tv_reste_a_payer));
        robot.type(R.id.ed_montant_impot, "50000");
        robot.click(R.id.bt_payer_imp);
        // The recap total is checked without waiting, because it appears straight after the click;
        // 50000 typed shows as 50001.0, and this 50001 is what leaves the account.
        assertEquals("50001.0", robot.text(R.id.tv_resultMtTotal));
        payWithPin("123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        assertEquals("Paiement impots", argument("type_operation"));
        assertEquals("XOF 50001.0", robot.text(R.id.tv_montant));
        JsonObject notice = robot.server.bank.list("impots_avis").get(0);
        // The notice's paid total and its payment count are read from the server's impots_avis
        // record after the payment.
        assertEquals("100000", Bank.text(notice, "already_paid_amount"));
        assertEquals("2", Bank.text(notice, "payments_already_made"));
        // 150000 - 50001 = 99999, so the balance lost the full recap total, fee included.
        assertEquals(99999, balance());
    }

    @Test
    public void declarationNeedsAKnownReferenceAndTheRightPin() {
        openTaxOffice();
        robot.click(R.id.rb_decla);
        robot.type(R.id.ed_reference, "DEC-2024-9999");
        robot.type(R.id.ed_ncc, "1234567A");
        robot.click(R.id.bt_payer_imp);
        // An unknown reference with a valid NCC is refused with a toast and leaves the form open,
        // so the same fields are reused for the next search.
        robot.waitFor("the refusal", () -> "Aucun avis ne correspond à cette référence et à ce NCC".equals(ShadowToast.getTextOfLatestToast()));

        robot.type(R.id.ed_reference, "DEC-2024-0101");
        robot.click(R.id.bt_payer_imp);
        robot.waitFor("the declaration", () -> robot.text(R.id.bt_payer_imp).equals("Payer"));
        assertEquals("75000", robot.text(R.id.tv_total_amount));
        robot.type(R.id.ed_montant_impot, "75000");
        robot.click(R.id.bt_payer_imp);
        payWithPin("111111");
        // After a wrong PIN the balance is still 150000, so nothing was debited; the PIN entry
        // stays open, which is why the right PIN is entered next without tapping PAYER again.
        assertEquals("Le PIN est incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals(150000, balance());
        robot.enterPin("123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        assertEquals("Paiement Déclarations", argument("type_operation"));
        // The success screen shows 75001.0, while the declaration records 75000 as paid.
        assertEquals("XOF 75001.0", robot.text(R.id.tv_montant));
        assertEquals("75000", Bank.text(robot.server.bank.list("impots_declarations").get(0), "already_paid_amount"));
    }

    @Test
    public void aDeclarationPaidOverWhatIsLeftIsRefusedAndTheDebitGivenBack() {
        openTaxOffice();
        robot.click(R.id.rb_decla);
        robot.type(R.id.ed_reference, "DEC-2024-0101");
        robot.type(R.id.ed_ncc, "1234567A");
        robot.click(R.id.bt_payer_imp);
        robot.waitFor("the declaration", () -> robot.text(R.id.bt_payer_imp).equals("Payer"));
        // 80000 is more than the 75000 left to pay; the refusal only comes from the server after
        // the PIN, as CancelFragment with the remaining amount in its message.
        robot.type(R.id.ed_montant_impot, "80000");
        robot.click(R.id.bt_payer_imp);
        payWithPin("123456");
        robot.waitForScreen(CancelFragment.class);
        assertEquals("Le montant dépasse le reste à payer (75000 XOF)", argument("msg"));
        // The refusal leaves 150000, so nothing stays debited for the refused payment.
        assertEquals(150000, balance());
    }

    @Test
    public void passportStampIsPaidAndTheServerGivesItsCode() {
        openTax(1);
        robot.waitForScreen(PasseportFragment.class);
        // The passport form is already filled for the signed-in number, so PAYER can be tapped
        // with no typing.
        assertEquals("Pour le compte de : 0701020304", robot.text(R.id.tv_message));
        robot.click(R.id.bt_payer_pass);
        assertEquals("40001.0", robot.text(R.id.tv_resultMtTotal));
        payWithPin("123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        JsonObject ticket = robot.server.bank.list("timbres_passeport").get(0);
        assertEquals("0701020304", Bank.text(ticket, "mobile"));
        // The success screen's value is the code the server stored on the new timbres_passeport
        // record, with "code: " in front.
        assertEquals("code: " + Bank.text(ticket, "code"), argument("valeur_operation"));
        assertEquals("XOF 40001.0", robot.text(R.id.tv_montant));
        // 150000 - 40001 = 109999.
        assertEquals(109999, balance());
        // posted as "40001.0", kept in whole francs as the history reads them
        assertEquals("40001", Bank.text(robot.server.bank.list("transactions").get(robot.server.bank.list("transactions").size() - 1), "transaction_montant"));
    }

    @Test
    public void oneciStampNeedsItsAmountThenRegistersTheApplicant() {
        openTax(3);
        robot.waitForScreen(OneciFragment.class);
        // The surname is already filled with KOUASSI when the form opens; only the mother's names
        // and the amount are typed.
        assertEquals("KOUASSI", robot.text(R.id.et_nom));
        robot.type(R.id.et_nom_mere, "KOUASSI");
        robot.type(R.id.et_prenoms_mere, "Akissi");
        robot.click(R.id.bt_payer);
        // With the amount empty, PAYER only sets an error on the field and no recap or PIN
        // follows, so the test is still on OneciFragment.
        assertEquals("Ce champ est obligatoire", ((TextView) robot.view(R.id.et_montant)).getError().toString());
        assertTrue(robot.current() instanceof OneciFragment);

        robot.type(R.id.et_montant, "5000");
        robot.click(R.id.bt_payer);
        payWithPin("123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        JsonObject demande = robot.server.bank.list("demandes_oneci").get(0);
        assertEquals("Akissi", Bank.text(demande, "prenoms_mere"));
        assertEquals(Bank.text(demande, "reference"), argument("valeur_operation"));
        // 150000 - 5000 = 145000, so this stamp is debited the exact typed amount.
        assertEquals(145000, balance());
    }

    @Test
    public void anOneciStampAtAnotherPriceIsRefusedAndTheDebitGivenBack() {
        openTax(3);
        robot.waitForScreen(OneciFragment.class);
        robot.type(R.id.et_nom_mere, "KOUASSI");
        robot.type(R.id.et_prenoms_mere, "Akissi");
        robot.type(R.id.et_montant, "4000");
        robot.click(R.id.bt_payer);
        payWithPin("123456");
        robot.waitForScreen(CancelFragment.class);
        // 4000 gets through the form and the PIN; the price check comes from the server, which
        // answers with the 5000 XOF price and restores the balance.
        assertEquals("Le timbre ONECI coûte 5000 XOF", argument("msg"));
        assertEquals(150000, balance());
    }

    /** Dashboard, school fees, INPHB, "nouveau". */
    private void openInphb() {
        signIn();
        robot.click(R.id.bt_scolarite);
        robot.waitForScreen(ScolariteActivityFragment.class);
        // Waits until the single school row has loaded before tapping it.
        robot.waitFor("the schools", () -> ((ScolariteActivityFragment) robot.current()).services.size() == 1);
        robot.tapRow(R.id.recycler_view, 0);
        robot.waitForScreen(IntermediaireFragment.class);
        // From the intermediate screen, "nouveau" leads to the INPHB search form.
        robot.click(R.id.bt_nouveau);
        robot.waitForScreen(InphbFragment.class);
    }

    @Test
    public void schoolFeesArePaidInPart() {
        openInphb();
        robot.type(R.id.ed_numInphb, "INP24001");
        robot.click(R.id.im_search_inphb);
        // The amount due appears in tv_soldeFct once the matricule is found, so it marks the end
        // of the search.
        robot.waitFor("the student", () -> robot.text(R.id.tv_soldeFct).equals("300000"));
        assertEquals("KONAN Eric", robot.text(R.id.tv_nom_detF));
        robot.type(R.id.ed_mt_inphb, "100000");
        robot.click(R.id.bt_payer_inphb);
        // The recap opens in a dialog, so the wait is over until one is showing and holds the
        // PAYER button.
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_Recap_payer) != null);
        // 100000 typed gives a recap total of 101000.
        assertEquals("101000", robot.text(R.id.tv_resultMtTotal));
        payWithPin("123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        assertEquals("250000", Bank.text(robot.server.bank.list("etudiants_inphb").get(0), "montant_paye"));
        // 150000 - 101000 = 49000.
        assertEquals(49000, balance());
    }

    @Test
    public void schoolFeesRules() {
        openInphb();
        robot.type(R.id.ed_numInphb, "INP99999");
        robot.click(R.id.im_search_inphb);
        // An unknown matricule is refused with a toast and the form stays open for the next
        // search.
        robot.waitFor("the refusal", () -> "Aucun dossier pour ce matricule".equals(ShadowToast.getTextOfLatestToast()));

        robot.type(R.id.ed_numInphb, "INP24001");
        robot.click(R.id.im_search_inphb);
        robot.waitFor("the student", () -> robot.text(R.id.tv_soldeFct).equals("300000"));
        robot.type(R.id.ed_mt_inphb, "300001");
        robot.click(R.id.bt_payer_inphb);
        // 300001 is one franc over the 300000 due, so the field gets an error and no recap opens.
        assertEquals("Veuillez entrer un montant inferieur au montant dû, svp !", ((TextView) robot.view(R.id.ed_mt_inphb)).getError().toString());

        // The competition radio switches the same search to candidate numbers such as CNC24007.
        robot.click(R.id.rb_concours);
        robot.type(R.id.ed_numInphb, "CNC24007");
        robot.click(R.id.im_search_inphb);
        robot.waitFor("the candidate", () -> robot.text(R.id.tv_status_paiement).equals("IMPAYE"));
        // For a candidate the amount field is filled in by the search, so PAYER can be tapped
        // straight away.
        assertEquals("20000", robot.text(R.id.ed_mt_inphb));
        robot.click(R.id.bt_payer_inphb);
        robot.waitFor("the recap", () -> robot.dialog() != null && robot.dialog().findViewById(R.id.btn_Recap_payer) != null);
        payWithPin("123456");
        robot.waitForScreen(SuccessActivityFragment.class);
        // The candidate is the second etudiants_inphb record, and its status_paiement becomes "1"
        // once paid.
        assertEquals("1", Bank.text(robot.server.bank.list("etudiants_inphb").get(1), "status_paiement"));
    }
}
