/*
 * Waits for a full PIN on a PinLockView and compares it with Utils.getUser_mdp(). On a match it
 * shows the host's progress dialog and builds the parameters for a pending transaction. It posts
 * them through Utils.api_call with a CarteDetailsActivityFragment$11$1 callback, which handles the
 * rest of the flow. On a mismatch it only shows a Toast. The amount, fee and total given to the
 * constructor are carried through to that callback.
 */
package com.welberix.bnixfree;

import android.widget.Toast;

import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;
import java.util.Map;

public final class CarteDetailsActivityFragment$11 implements PinLockListener {
    public final CarteDetailsActivityFragment owner;
    public final PinLockView pin_lock_view;
    public final String montant;
    public final String frais;
    public final String mtTotal;

    @Override
    public final void onComplete(String pin) {
        // The entered digits are cleared first, so the view is empty for the next attempt whether
        // or not the PIN matches.
        this.pin_lock_view.resetPinLockView();

        try {
            if (pin.equals(Utils.getUser_mdp())) {
                if (this.owner.getActivity() != null) {
                    ((MainActivity) this.owner.getActivity()).progressDialog.show();
                } else if (this.owner.getContext() != null) {
                    ((MainActivity) this.owner.getContext()).progressDialog.show();
                }

                // The client id and sub-service id come from Utils' static state, not from the
                // fragment; the fixed codes and the empty trans_type are sent as they are.
                Map params = new HashMap();
                params.put("transaction_montant", this.montant);
                params.put("transaction_frais", this.frais);
                params.put("trans_code", "R");
                params.put("sous_service_id", Utils.sous_service.Id_sous_service);
                params.put("trans_type", "");
                params.put("id_client", Utils.user_data.client_id);
                params.put("trans_sens", "C");
                params.put("trans_commentaire", "CB");
                params.put("trans_details", "Compte BNI ( " + this.owner.num_compte + " )");
                if (this.owner.getActivity() != null) {
                    ((MainActivity) this.owner.getActivity()).progressDialog.show();
                } else if (this.owner.getContext() != null) {
                    ((MainActivity) this.owner.getContext()).progressDialog.show();
                }

                // Passing this listener and the map lets the callback reach the fragment and the
                // amounts, and log the request.
                Utils.api_call(this.owner.getContext(), "https://internal.payments.example/v4-003/pending.php",
                        1, params, new CarteDetailsActivityFragment$11$1(this, params));
            } else {
                Toast.makeText(this.owner.getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception, including a failed cast to MainActivity, is only printed; no Toast is
            // shown.
            e.printStackTrace();
        }

    }

    /**
     * Clearing the PIN or typing part of one triggers nothing; only onComplete acts.
     */
    @Override
    public final void onEmpty() {
    }

    @Override
    public final void onPinChange(int pinLength, String intermediatePin) {
    }

    public CarteDetailsActivityFragment$11(CarteDetailsActivityFragment fragment, PinLockView pinLockView, String montant, String frais, String mtTotal) {
        this.owner = fragment;
        this.pin_lock_view = pinLockView;
        this.montant = montant;
        this.frais = frais;
        this.mtTotal = mtTotal;
    }

}
