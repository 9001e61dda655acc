/*
 * Parses the card delete reply and drives the details screen through listener.owner. Success pops
 * the back stack to leave the screen. A server refusal or an unreadable body shows a toast. A
 * transport error shows nothing.
 */
package com.welberix.bnixfree;

import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to the card delete request. Every path closes the progress dialog that
 * DeleteCardConfirmListener opened.
 */
public final class DeleteCardResponseCallback implements Utils.ResponseCallback {
    public final DeleteCardConfirmListener listener;

    public DeleteCardResponseCallback(DeleteCardConfirmListener listener) {
        this.listener = listener;
    }

    public void OnSuccess(String result) {
        try {
            // A body such as {"success":"1"} also passes, since getInt converts a numeric string.
            // A body with {"success":true} throws and lands in the catch.
            JSONObject jsonObject = new JSONObject(result);
            // Success here means "success" is the integer 1. Any other value shows the server's
            // "message" and keeps this screen.
            if (jsonObject.getInt("success") == 1) {
                // Closed before the pop, since after popBackStackImmediate the fragment may no
                // longer be attached and both lookups could return null.
                if (this.listener.owner.getActivity() != null) {
                    ((MainActivity) this.listener.owner.getActivity()).progressDialog.dismiss();
                } else if (this.listener.owner.getContext() != null) {
                    ((MainActivity) this.listener.owner.getContext()).progressDialog.dismiss();
                }
                // Leaves the details screen once the card is deleted. The return skips the error
                // toast below.
                this.listener.owner.getFragmentManager().popBackStackImmediate();
                return;
            }
            // The message is read before the dismiss, so a reply lacking it throws into the catch,
            // where the dialog is dismissed anyway.
            Toast.makeText(this.listener.owner.getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
            if (this.listener.owner.getActivity() != null) {
                ((MainActivity) this.listener.owner.getActivity()).progressDialog.dismiss();
            } else if (this.listener.owner.getContext() != null) {
                ((MainActivity) this.listener.owner.getContext()).progressDialog.dismiss();
            }
        } catch (JSONException e) {
            // Reached when the body is not JSON, or lacks "success" or "message".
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
     * Only the dialog is closed here, and no message reaches the user.
     */
    public void OnError(String errorMessage) {
        // If the fragment is detached by the time the error arrives, both lookups are null and no
        // dialog is closed.
        if (this.listener.owner.getActivity() != null) {
            ((MainActivity) this.listener.owner.getActivity()).progressDialog.dismiss();
        } else if (this.listener.owner.getContext() != null) {
            ((MainActivity) this.listener.owner.getContext()).progressDialog.dismiss();
        }
    }
}
