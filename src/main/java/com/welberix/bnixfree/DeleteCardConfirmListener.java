/*
 * On confirmation, sends a card delete request with action=d for owner.id_carte and
 * owner.client_id, both read when the button is pressed. The reply goes to
 * DeleteCardResponseCallback, which gets this listener and reaches the fragment through its public
 * owner field.
 */
package com.welberix.bnixfree;

import android.content.DialogInterface;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

/**
 * Confirm button of the card delete dialog.
 */
public final class DeleteCardConfirmListener implements DialogInterface.OnClickListener {
    public final CarteDetailsActivityFragment owner;

    public DeleteCardConfirmListener(CarteDetailsActivityFragment owner) {
        this.owner = owner;
    }

    /**
     * Runs on the dialog's positive button. The dialog and which arguments are not used.
     */
    public void onClick(DialogInterface dialog, int which) {
        HashMap<String, String> param = new HashMap();
        param.put("client_id", this.owner.client_id);
        param.put("id_carte", this.owner.id_carte);
        // The dialog is shown before the call, and DeleteCardResponseCallback dismisses it
        // on every outcome.
        if (this.owner.getActivity() != null) {
            ((MainActivity) this.owner.getActivity()).progressDialog.show();
        } else if (this.owner.getContext() != null) {
            ((MainActivity) this.owner.getContext()).progressDialog.show();
        }
        // Sends client_id and id_carte from the fragment's own fields.
        Utils.api_call(this.owner.getContext(), "https://internal.payapi.example/v4-003/cartes_visa.php?action=d", 1, param, new DeleteCardResponseCallback(this));
    }
}
