/*
 * PIN listener for the transfer path. When the entered PIN matches Utils.getUser_mdp, it builds a
 * transfer map with the total as transaction_montant, "F" as receiver type, the receiver contact
 * taken from Utils.sous_service.Frs_contact, and the fragment's rib as details. It then posts the
 * map through Utils.api_call, and CarteDetailsActivityFragment$8$1 handles the reply. The base
 * amount and card digits are not sent; the callback reads them through this listener.
 */
package com.welberix.bnixfree;

import android.widget.Toast;

import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

public final class CarteDetailsActivityFragment$8 implements PinLockListener {
    public final CarteDetailsActivityFragment owner;
    public final PinLockView pin_lock_view;
    public final String mtTotal;
    public final String frais;
    public final String montant;
    public final String last4digit;

    /**
     * The argument order is str as mtTotal, str2 as frais, str3 as montant and str4 as last4digit,
     * which differs from CarteDetailsActivityFragment$5.
     */
    public CarteDetailsActivityFragment$8(CarteDetailsActivityFragment carteDetailsActivityFragment, PinLockView pinLockView, String str, String str2, String str3, String str4) {
        this.owner = carteDetailsActivityFragment;
        this.pin_lock_view = pinLockView;
        this.mtTotal = str;
        this.frais = str2;
        this.montant = str3;
        this.last4digit = str4;
    }

    @Override
    public final void onComplete(String pin) {
        // The view is cleared before the comparison, so it is ready for new input after a wrong
        // PIN.
        this.pin_lock_view.resetPinLockView();
        try {
            if (pin.equals(Utils.getUser_mdp())) {
                if (this.owner.getActivity() != null) {
                    ((MainActivity) this.owner.getActivity()).progressDialog.show();
                } else if (this.owner.getContext() != null) {
                    ((MainActivity) this.owner.getContext()).progressDialog.show();
                }
                HashMap<String, String> hashMap = new HashMap<>();
                // The total mtTotal is sent here, unlike the pending request in
                // CarteDetailsActivityFragment$5, which sends montant.
                hashMap.put("transaction_montant", this.mtTotal);
                hashMap.put("transaction_frais", this.frais);
                hashMap.put("sous_service_id", Utils.sous_service.Id_sous_service);
                hashMap.put("trans_type", "C");
                hashMap.put("id_client", Utils.user_data.client_id);
                hashMap.put("trans_type_recepteur", "F");
                hashMap.put("client_contact_recepteur", Utils.sous_service.Frs_contact);
                hashMap.put("trans_dss_id", "");
                // owner.rib is read when the PIN is completed, so it must already be set on the
                // fragment.
                hashMap.put("trans_details", this.owner.rib);
                hashMap.put("client_contact", Utils.user_data.client_contact);
                if (this.owner.getActivity() != null) {
                    ((MainActivity) this.owner.getActivity()).progressDialog.show();
                } else if (this.owner.getContext() != null) {
                    ((MainActivity) this.owner.getContext()).progressDialog.show();
                }
                Utils.api_call(this.owner.getContext(), "https://internal.example/v4-003/transfert.php", 1, hashMap, new CarteDetailsActivityFragment$8$1(this));
            } else {
                Toast.makeText(this.owner.getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception, such as a null Utils.sous_service or Utils.user_data, is only
            // printed.
            e.printStackTrace();
        }
    }

    @Override
    public final void onEmpty() {
    }

    @Override
    public final void onPinChange() {
    }
}
