/*
 * On confirmation, sends the account number owner.num_compte and the client id to the account
 * endpoint with op=d, after showing the activity's progress dialog. Owner is public so that
 * DeleteAccountResponseCallback can reach the fragment through this listener.
 */
package com.welberix.bnixfree;

import android.content.DialogInterface;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

/**
 * Confirm button of the bank account delete dialog.
 */
public final class DeleteAccountConfirmListener implements DialogInterface.OnClickListener {
    public final CarteDetailsActivityFragment owner;

    public DeleteAccountConfirmListener(CarteDetailsActivityFragment owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        HashMap<String, String> param = new HashMap();
        // client_id comes from the shared Utils.user_data, not the fragment field that the card
        // delete request uses.
        param.put("client_id", Utils.user_data.client_id);
        // The account number is read when the button is pressed, from the fragment's current
        // field.
        param.put("num_compte", this.owner.num_compte);
        if (this.owner.getActivity() != null) {
            ((MainActivity) this.owner.getActivity()).progressDialog.show();
        } else if (this.owner.getContext() != null) {
            ((MainActivity) this.owner.getContext()).progressDialog.show();
        }
        // The reply goes to DeleteAccountResponseCallback, which closes the dialog shown
        // above.
        Utils.api_call(this.owner.getContext(), "https://internal.payapi.example/v4-003/compte_bancaire.php?op=d", 1, param, new DeleteAccountResponseCallback(this));
    }
}
