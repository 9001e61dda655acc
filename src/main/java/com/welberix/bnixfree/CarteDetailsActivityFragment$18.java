package com.welberix.bnixfree;

import android.content.DialogInterface;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

/**
 * Confirm button of the card delete dialog.
 */
public final class CarteDetailsActivityFragment$18 implements DialogInterface.OnClickListener {
    public final CarteDetailsActivityFragment this$0;

    public CarteDetailsActivityFragment$18(CarteDetailsActivityFragment this$0) {
        this.this$0 = this$0;
    }

    public void onClick(DialogInterface dialog, int which) {
        HashMap<String, String> param = new HashMap();
        param.put("client_id", this.this$0.client_id);
        param.put("id_carte", this.this$0.id_carte);
        // The dialog is shown before the call, and CarteDetailsActivityFragment$18$1 dismisses it
        // on every outcome.
        if (this.this$0.getActivity() != null) {
            ((MainActivity) this.this$0.getActivity()).progressDialog.show();
        } else if (this.this$0.getContext() != null) {
            ((MainActivity) this.this$0.getContext()).progressDialog.show();
        }
        // Sends client_id and id_carte from the fragment's own fields.
        Utils.api_call(this.this$0.getContext(), "https://internal.payapi.example/v4-003/cartes_visa.php?action=d", Integer.valueOf(1), param, new CarteDetailsActivityFragment$18$1(this));
    }
}
