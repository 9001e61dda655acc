/*
 * Handles a finished PIN entry for a card payment. The entered PIN is checked against
 * Utils.getUser_mdp(). On a match, the amounts captured at construction are sent with user and
 * sub-service data as a transfer request, and the reply goes to CarteDetailsActivityFragment$9$1.
 * On a mismatch, a toast is shown instead.
 */
package com.welberix.bnixfree;

import android.widget.Toast;

import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

public final class CarteDetailsActivityFragment$9 implements PinLockListener {
    public final CarteDetailsActivityFragment owner;
    public final PinLockView pin_lock_view;
    public final String mtTotal;
    public final String frais;
    public final String montant;

    @Override
    public final void onComplete(String pin) {
        // The view is cleared before the check, so it is empty again whether the PIN matches or
        // not.
        pin_lock_view.resetPinLockView();
        try {
            if (pin.equals(Utils.getUser_mdp())) {
                // The dialog is reached through the activity, falling back to the context. Either
                // cast assumes the host is a MainActivity, and a failing cast ends in the catch
                // below.
                if (owner.getActivity() != null) {
                    ((MainActivity) owner.getActivity()).progressDialog.show();
                } else if (owner.getContext() != null) {
                    ((MainActivity) owner.getContext()).progressDialog.show();
                }

                // The total and fee come from the constructor, while client and sub-service values
                // are read from Utils static data at call time.
                HashMap<String, String> params = new HashMap<>();
                params.put("transaction_montant", mtTotal);
                params.put("transaction_frais", frais);
                params.put("sous_service_id", Utils.sous_service.Id_sous_service);
                params.put("trans_type", "C");
                params.put("id_client", Utils.user_data.client_id);
                params.put("trans_type_recepteur", "F");
                params.put("client_contact_recepteur", Utils.sous_service.Frs_contact);
                params.put("trans_dss_id", "");
                params.put("trans_details", owner.num_compte);
                params.put("client_contact", Utils.user_data.client_contact);

                if (owner.getActivity() != null) {
                    ((MainActivity) owner.getActivity()).progressDialog.show();
                } else if (owner.getContext() != null) {
                    ((MainActivity) owner.getContext()).progressDialog.show();
                }

                // The reply listener receives this instance, giving it access to owner and the
                // captured amounts.
                Utils.api_call(owner.getContext(), "https://internal.backend.example/v4-003/transfert.php", 1, params, new CarteDetailsActivityFragment$9$1(this));
            } else {
                Toast.makeText(owner.getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception, including a null pin, is only printed, so the user gets no message.
            e.printStackTrace();
        }
    }

    /**
     * Empty and changed PIN events need no action here.
     */
    @Override
    public final void onEmpty() {

    }

    @Override
    public final void onPinChange() {

    }

    /**
     * Stores the fragment, view and amount strings for use when the PIN is completed.
     */
    public CarteDetailsActivityFragment$9(final CarteDetailsActivityFragment fragment, PinLockView pinLockView, String mtTotal, String frais, String montant) {
        owner = fragment;
        pin_lock_view = pinLockView;
        this.mtTotal = mtTotal;
        this.frais = frais;
        this.montant = montant;
    }
}
