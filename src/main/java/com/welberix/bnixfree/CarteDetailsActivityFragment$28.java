package com.welberix.bnixfree;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;

/**
 * Confirm button of the transfer summary. It routes on val ("carteBni" or "cptebq") and etat ("T"
 * or "R").
 */
public final class CarteDetailsActivityFragment$28 implements View.OnClickListener {
    public final String val$etat;
    public final String val$frais;
    public final String val$montant;
    public final String val$mtTotal;
    public final String val$val;
    public final Dialog val$dlg2;
    public final CarteDetailsActivityFragment this$0;

    public CarteDetailsActivityFragment$28(CarteDetailsActivityFragment this$0, String str, String str2, String str3, String str4, String str5, Dialog dialog) {
        this.this$0 = this$0;
        this.val$val = str;
        this.val$etat = str2;
        this.val$mtTotal = str3;
        this.val$montant = str4;
        this.val$frais = str5;
        this.val$dlg2 = dialog;
    }

    public void onClick(View view) {
        Log.i("RechargementFragment", "actu_solde: " + Utils.actu_solde);
        try {
            // The "T" paths need actu_solde to be at least mtTotal. For example, balance "5000"
            // against mtTotal "5100" shows the insufficient balance toast.
            if (this.val$val.equals("carteBni") && this.val$etat.equals("T")) {
                if (Integer.parseInt(Utils.actu_solde) >= Integer.parseInt(this.val$mtTotal)) {
                    this.this$0.sendMoneyWalletToBniCard(this.this$0.getContext(), this.val$montant, Utils.lastdigits, this.val$mtTotal, this.val$frais);
                    this.this$0.alertDialog.dismiss();
                } else {
                    Toast.makeText(this.this$0.getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                }
                this.this$0.alertDialog.dismiss();
            } else if (this.val$val.equals("carteBni") && this.val$etat.equals("R")) {
                // The "R" paths go ahead only when plafond is exactly "0". Any other text, "0.0"
                // included, shows the limit reached toast.
                if (this.this$0.plafond.equals("0")) {
                    this.this$0.sendMoneyBniCardToWallet(this.this$0.getContext(), this.val$montant, Utils.lastdigits, this.val$mtTotal, this.val$frais);
                    this.this$0.alertDialog.dismiss();
                } else {
                    Toast.makeText(this.this$0.getContext(), "Votre plafond est atteint", Toast.LENGTH_LONG).show();
                }
                this.this$0.alertDialog.dismiss();
            } else if (this.val$val.equals("cptebq") && this.val$etat.equals("T")) {
                if (Integer.parseInt(Utils.actu_solde) >= Integer.parseInt(this.val$mtTotal)) {
                    this.this$0.sendMoneyWalletToCptBq(this.this$0.getContext(), this.val$montant, this.val$mtTotal, this.val$frais);
                    this.this$0.alertDialog.dismiss();
                    Log.i("RechargementFragment", "On rentre dans wallet To Compte Bank");
                } else {
                    Toast.makeText(this.this$0.getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();
                }
                this.this$0.alertDialog.dismiss();
            } else if (this.val$val.equals("cptebq") && this.val$etat.equals("R")) {
                if (this.this$0.plafond.equals("0")) {
                    this.this$0.sendMoneyCpBqToWallet(this.val$montant, this.val$mtTotal, this.val$frais);
                    this.this$0.alertDialog.dismiss();
                } else {
                    Toast.makeText(this.this$0.getContext(), "Votre plafond est atteint", Toast.LENGTH_LONG).show();
                }
                this.this$0.alertDialog.dismiss();
            }
        } catch (NullPointerException e) {
            Toast.makeText(this.this$0.getContext(), "Oups! petite erreur survenue", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        // Both dialogs close on every path, including a val and etat pair that matches no branch.
        this.val$dlg2.dismiss();
        this.this$0.alertDialog.dismiss();
    }
}
