/*
 * Confirm-button handler that runs one of four transfers, chosen by val (carteBni or cptebq) and
 * etat (T or R). For T it checks the wallet balance in Utils.actu_solde against the total; for R
 * it requires the fragment's plafond to be "0". The matching send method on the fragment does the
 * transfer. Then both the fragment's alertDialog and the dialog passed in as dlg2 are closed.
 */
package com.welberix.bnixfree;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;

public final class CarteDetailsActivityFragment$28 implements View.OnClickListener {
    public final String etat;
    public final String frais;
    public final String montant;
    public final String mtTotal;
    public final String val;
    public final Dialog dlg2;
    public final CarteDetailsActivityFragment owner;

    /**
     * str is val, str2 etat, str3 mtTotal, str4 montant and str5 frais.
     */
    public CarteDetailsActivityFragment$28(CarteDetailsActivityFragment owner, String str, String str2, String str3, String str4, String str5, Dialog dialog) {
        this.owner = owner;
        this.val = str;
        this.etat = str2;
        this.mtTotal = str3;
        this.montant = str4;
        this.frais = str5;
        this.dlg2 = dialog;
    }

    public void onClick(View view) {
        Log.i("RechargementFragment", "actu_solde: " + Utils.actu_solde);
        try {
            if (this.val.equals("carteBni") && this.etat.equals("T")) {
                // Both sides are parsed as ints, so a balance of "5000" against a total of "5200"
                // fails and shows the insufficient-balance toast instead of sending.
                if (Integer.parseInt(Utils.actu_solde) >= Integer.parseInt(this.mtTotal)) {
                    this.owner.sendMoneyWalletToBniCard(this.owner.getContext(), this.montant, Utils.lastdigits, this.mtTotal, this.frais);
                    this.owner.alertDialog.dismiss();
                } else {
                    Toast.makeText(this.owner.getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                }
                this.owner.alertDialog.dismiss();
            } else if (this.val.equals("carteBni") && this.etat.equals("R")) {
                // Only a plafond of exactly "0" lets the transfer go ahead; any other value shows
                // the limit-reached toast.
                if (this.owner.plafond.equals("0")) {
                    this.owner.sendMoneyBniCardToWallet(this.owner.getContext(), this.montant, Utils.lastdigits, this.mtTotal, this.frais);
                    this.owner.alertDialog.dismiss();
                } else {
                    Toast.makeText(this.owner.getContext(), "Votre plafond est atteint", Toast.LENGTH_LONG).show();
                }
                this.owner.alertDialog.dismiss();
            } else if (this.val.equals("cptebq") && this.etat.equals("T")) {
                if (Integer.parseInt(Utils.actu_solde) >= Integer.parseInt(this.mtTotal)) {
                    this.owner.sendMoneyWalletToCptBq(this.owner.getContext(), this.montant, this.mtTotal, this.frais);
                    this.owner.alertDialog.dismiss();
                    Log.i("RechargementFragment", "On rentre dans wallet To Compte Bank");
                } else {
                    Toast.makeText(this.owner.getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                }
                this.owner.alertDialog.dismiss();
            } else if (this.val.equals("cptebq") && this.etat.equals("R")) {
                if (this.owner.plafond.equals("0")) {
                    // Unlike the other three send methods, this one takes no context.
                    this.owner.sendMoneyCpBqToWallet(this.montant, this.mtTotal, this.frais);
                    this.owner.alertDialog.dismiss();
                } else {
                    Toast.makeText(this.owner.getContext(), "Votre plafond est atteint", Toast.LENGTH_LONG).show();
                }
                this.owner.alertDialog.dismiss();
            }
        } catch (NullPointerException e) {
            // A null val, etat, plafond or alertDialog throws NullPointerException and ends up
            // here.
            Toast.makeText(this.owner.getContext(), "Oups! petite erreur survenue", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        // Reached after whichever branch ran, including none when val and etat match no pair, so
        // dlg2 closes once the click is handled.
        this.dlg2.dismiss();
        this.owner.alertDialog.dismiss();
    }
}
