/*
 * PIN listener for the recharge flow. When the entered PIN equals Utils.getUser_mdp, it builds a
 * pending-transaction map from the amount, the fees, the current Utils.sous_service and
 * Utils.user_data, then posts it through Utils.api_call with CarteDetailsActivityFragment$5$1 as
 * the callback. A wrong PIN only shows a toast. The card digits and total captured by the
 * constructor are not sent; the callback reads them through this listener.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

public final class CarteDetailsActivityFragment$5 implements PinLockListener {
    public final CarteDetailsActivityFragment owner;
    public final PinLockView pin_lock_view;
    public final String montant;
    public final String frais;
    public final String last4digit;
    public final String mtTotal;

    /**
     * The argument order is str as montant, str2 as frais, str3 as last4digit and str4 as mtTotal,
     * which differs from the order CarteDetailsActivityFragment$8 uses.
     */
    public CarteDetailsActivityFragment$5(CarteDetailsActivityFragment carteDetailsActivityFragment, PinLockView pinLockView, String str, String str2, String str3, String str4) {
        this.owner = carteDetailsActivityFragment;
        this.pin_lock_view = pinLockView;
        this.montant = str;
        this.frais = str2;
        this.last4digit = str3;
        this.mtTotal = str4;
    }

    @Override
    public final void onComplete(String pin) {
        // The view is cleared before the comparison, so the user can type again whether or not the
        // PIN matched.
        this.pin_lock_view.resetPinLockView();
        try {
            if (pin.equals(Utils.getUser_mdp())) {
                if (this.owner.getActivity() != null) {
                    ((MainActivity) this.owner.getActivity()).progressDialog.show();
                } else if (this.owner.getContext() != null) {
                    ((MainActivity) this.owner.getContext()).progressDialog.show();
                }
                HashMap hashMap = new HashMap();
                // The base amount montant is sent here, not the total mtTotal.
                hashMap.put("transaction_montant", this.montant);
                hashMap.put("transaction_frais", this.frais);
                hashMap.put("trans_code", "R");
                hashMap.put("sous_service_id", Utils.sous_service.Id_sous_service);
                hashMap.put("trans_type", "");
                hashMap.put("id_client", Utils.user_data.client_id);
                hashMap.put("trans_sens", "C");
                hashMap.put("trans_commentaire", "BNIFIC");
                hashMap.put("trans_details", "B.Free (" + Utils.user_data.client_contact + ")");
                Log.i("CarteDetails", "param pending: " + hashMap);
                if (this.owner.getActivity() != null) {
                    ((MainActivity) this.owner.getActivity()).progressDialog.show();
                } else if (this.owner.getContext() != null) {
                    ((MainActivity) this.owner.getContext()).progressDialog.show();
                }
                // The listener and the map are passed on, so the callback can reach the captured
                // values and log the parameters.
                Utils.api_call(this.owner.getContext(), "https://internal.example/v4-003/pending.php", 1, hashMap, new CarteDetailsActivityFragment$5$1(this, hashMap));
            } else {
                Toast.makeText(this.owner.getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception, including one from a null Utils.sous_service or Utils.user_data, is
            // only printed, and no toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * Partial PIN entry is ignored; only onComplete acts.
     */
    @Override
    public final void onEmpty() {
    }

    @Override
    public final void onPinChange() {
    }
}
