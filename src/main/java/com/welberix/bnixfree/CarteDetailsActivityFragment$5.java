package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

public final class CarteDetailsActivityFragment$5 implements PinLockListener {
    public final CarteDetailsActivityFragment this$0;
    public final PinLockView val$pin_lock_view;
    public final String val$montant;
    public final String val$frais;
    public final String val$last4digit;
    public final String val$mtTotal;

    public CarteDetailsActivityFragment$5(CarteDetailsActivityFragment carteDetailsActivityFragment, PinLockView pinLockView, String str, String str2, String str3, String str4) {
        this.this$0 = carteDetailsActivityFragment;
        this.val$pin_lock_view = pinLockView;
        this.val$montant = str;
        this.val$frais = str2;
        this.val$last4digit = str3;
        this.val$mtTotal = str4;
    }

    @Override
    public final void onComplete(String pin) {
        this.val$pin_lock_view.resetPinLockView();
        try {
            if (pin.equals(Utils.getUser_mdp())) {
                if (this.this$0.getActivity() != null) {
                    ((MainActivity) this.this$0.getActivity()).progressDialog.show();
                } else if (this.this$0.getContext() != null) {
                    ((MainActivity) this.this$0.getContext()).progressDialog.show();
                }
                HashMap hashMap = new HashMap();
                hashMap.put("transaction_montant", this.val$montant);
                hashMap.put("transaction_frais", this.val$frais);
                hashMap.put("trans_code", "R");
                hashMap.put("sous_service_id", Utils.sous_service.Id_sous_service);
                hashMap.put("trans_type", "");
                hashMap.put("id_client", Utils.user_data.client_id);
                hashMap.put("trans_sens", "C");
                hashMap.put("trans_commentaire", "BNIFIC");
                hashMap.put("trans_details", "B.Free (" + Utils.user_data.client_contact + ")");
                Log.i("CarteDetails", "param pending: " + hashMap);
                if (this.this$0.getActivity() != null) {
                    ((MainActivity) this.this$0.getActivity()).progressDialog.show();
                } else if (this.this$0.getContext() != null) {
                    ((MainActivity) this.this$0.getContext()).progressDialog.show();
                }
                Utils.api_call(this.this$0.getContext(), "https://internal.example/v4-003/pending.php", Integer.valueOf(1), hashMap, new CarteDetailsActivityFragment$5$1(this, hashMap));
            } else {
                Toast.makeText(this.this$0.getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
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
