package com.welberix.bnixfree;

import android.content.DialogInterface;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import java.util.HashMap;

/**
 * Confirm button of the bank account delete dialog.
 */
public final class CarteDetailsActivityFragment$20 implements DialogInterface.OnClickListener {
    public final CarteDetailsActivityFragment this$0;

    public CarteDetailsActivityFragment$20(CarteDetailsActivityFragment this$0) {
        this.this$0 = this$0;
    }

    public void onClick(DialogInterface dialog, int which) {
        HashMap<String, String> param = new HashMap();
        // client_id comes from the shared Utils.user_data, not the fragment field that the card
        // delete request uses.
        param.put("client_id", Utils.user_data.client_id);
        param.put("num_compte", this.this$0.num_compte);
        if (this.this$0.getActivity() != null) {
            ((MainActivity) this.this$0.getActivity()).progressDialog.show();
        } else if (this.this$0.getContext() != null) {
            ((MainActivity) this.this$0.getContext()).progressDialog.show();
        }
        // The reply goes to CarteDetailsActivityFragment$20$1, which closes the dialog shown
        // above.
        Utils.api_call(this.this$0.getContext(), "https://internal.payapi.example/v4-003/compte_bancaire.php?op=d", Integer.valueOf(1), param, new CarteDetailsActivityFragment$20$1(this));
    }
}
