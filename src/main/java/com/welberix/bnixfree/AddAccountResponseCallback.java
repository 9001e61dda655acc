/*
 * Handles the reply to the account-creation request sent by ConfirmAddClickListener. A true
 * "status" switches the main container to SuccessSimpleActivityFragment, and a false one toasts
 * the server's "msg". Every path, errors included, dismisses the progress dialog, which it reaches
 * through the fragment held by confirmListener.loginCallback.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddAccountResponseCallback implements Utils.ResponseCallback {
    /**
     * Through its LoginResponseCallback, gives access to the AjouterCompteFinActivityFragment
     * whose host activity owns the progress dialog.
     */
    public final ConfirmAddClickListener confirmListener;
    @Override
    public void OnSuccess(String result) {
        try {
            Log.i("ChoixCompteFragment", "result compte ajouté: " + result);
            JSONObject jsonobject2 = new JSONObject(result);
            if (jsonobject2.getBoolean("status")) {
                // The fragment's context is cast straight to MainActivity, without the null checks
                // used for the dialog below, so the fragment must still be attached when the reply
                // arrives.
                Utils.switchFragmentWithAnimation(R.id.target_container, new SuccessSimpleActivityFragment(), (MainActivity) confirmListener.loginCallback.fragment.getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                Log.i("ChoixCompteFragment", "compte ajouté: " + jsonobject2.getString("msg"));
                if(confirmListener.loginCallback.fragment.getActivity() != null)
                    ((MainActivity)confirmListener.loginCallback.fragment.getActivity()).progressDialog.dismiss();
                else if(confirmListener.loginCallback.fragment.getContext() != null)
                    ((MainActivity)confirmListener.loginCallback.fragment.getContext()).progressDialog.dismiss();
            } else {
                if(confirmListener.loginCallback.fragment.getActivity() != null)
                    ((MainActivity)confirmListener.loginCallback.fragment.getActivity()).progressDialog.dismiss();
                else if(confirmListener.loginCallback.fragment.getContext() != null)
                    ((MainActivity)confirmListener.loginCallback.fragment.getContext()).progressDialog.dismiss();
                // If "msg" is missing, getString throws here, after the dialog is already gone,
                // and the catch only logs, so the user sees no message.
                Toast.makeText(confirmListener.loginCallback.fragment.getContext(), jsonobject2.getString("msg"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // Malformed JSON gives the user no message; the spinner is simply removed.
            if(confirmListener.loginCallback.fragment.getActivity() != null)
                ((MainActivity)confirmListener.loginCallback.fragment.getActivity()).progressDialog.dismiss();
            else if(confirmListener.loginCallback.fragment.getContext() != null)
                ((MainActivity)confirmListener.loginCallback.fragment.getContext()).progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    public void OnError(String error) {
        // A network error only dismisses the dialog and shows no toast, unlike
        // LoginResponseCallback.
        if(confirmListener.loginCallback.fragment.getActivity() != null)
            ((MainActivity)confirmListener.loginCallback.fragment.getActivity()).progressDialog.dismiss();
        else if(confirmListener.loginCallback.fragment.getContext() != null)
            ((MainActivity)confirmListener.loginCallback.fragment.getContext()).progressDialog.dismiss();
    }

    public AddAccountResponseCallback(final ConfirmAddClickListener confirmListener) {
        this.confirmListener=confirmListener;
    }
}
