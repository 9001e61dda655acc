/*
 * Reaches the details fragment through listener.owner and closes the progress dialog that
 * DeleteAccountConfirmListener opened, whatever the reply. A true status pops the back stack. A
 * false status or malformed JSON shows a toast and keeps the screen. The success test is the
 * boolean status, unlike the card delete reply, which tests an integer success.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to the bank account delete request.
 */
public final class DeleteAccountResponseCallback implements Utils.ResponseCallback {
    public final DeleteAccountConfirmListener listener;

    public DeleteAccountResponseCallback(DeleteAccountConfirmListener listener) {
        this.listener = listener;
    }

    public void OnSuccess(String result) {
        try {
            Log.i("CarteDetailFragment", "result delete cpte: " + result);
            JSONObject jsonObject = new JSONObject(result);
            // Success is the boolean "status". False shows the server's "message" and stays on
            // this screen.
            if (jsonObject.getBoolean("status")) {
                // The dialog is closed before the pop, while the fragment is still attached and
                // getActivity() can still reach the host.
                if (this.listener.owner.getActivity() != null) {
                    ((MainActivity) this.listener.owner.getActivity()).progressDialog.dismiss();
                } else if (this.listener.owner.getContext() != null) {
                    ((MainActivity) this.listener.owner.getContext()).progressDialog.dismiss();
                }
                // Returns to the previous screen after the deletion. The return skips the toast
                // below.
                this.listener.owner.getFragmentManager().popBackStackImmediate();
                return;
            }
            // Here the toast comes before the dismiss, the reverse of the success branch. A
            // missing message throws into the catch, which still dismisses the dialog.
            Toast.makeText(this.listener.owner.getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
            if (this.listener.owner.getActivity() != null) {
                ((MainActivity) this.listener.owner.getActivity()).progressDialog.dismiss();
            } else if (this.listener.owner.getContext() != null) {
                ((MainActivity) this.listener.owner.getContext()).progressDialog.dismiss();
            }
        } catch (JSONException e) {
            // Reached when the body is not JSON, or lacks "status", or lacks "message" on failure.
            Toast.makeText(this.listener.owner.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            if (this.listener.owner.getActivity() != null) {
                ((MainActivity) this.listener.owner.getActivity()).progressDialog.dismiss();
            } else if (this.listener.owner.getContext() != null) {
                ((MainActivity) this.listener.owner.getContext()).progressDialog.dismiss();
            }
        }
    }

    /**
     * Only the dialog is closed, so no message reaches the user.
     */
    public void OnError(String errorMessage) {
        // Same dismiss as the other paths: the host is cast to MainActivity through getActivity(),
        // falling back to getContext().
        if (this.listener.owner.getActivity() != null) {
            ((MainActivity) this.listener.owner.getActivity()).progressDialog.dismiss();
        } else if (this.listener.owner.getContext() != null) {
            ((MainActivity) this.listener.owner.getContext()).progressDialog.dismiss();
        }
    }
}
