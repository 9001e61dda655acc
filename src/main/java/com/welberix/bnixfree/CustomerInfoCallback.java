/*
 * Handles the reply to the customer-info request that AjoutBNIFICFragment.getCustomerInfo starts.
 * The customer can proceed only when the top-level status is true and content.StatusMessage equals
 * "SUCCESS"; then the returned MobilePhoneNumber is passed to the fragment's sendOtp, which starts
 * the OTP request. Every other outcome shows a toast, and each path then dismisses the host's
 * progress dialog. The context checks let it run without failing when the fragment has already
 * been detached.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class CustomerInfoCallback implements Utils.ResponseCallback {
    /**
     * The held fragment gives access to its context, its MainActivity host and its sendOtp method.
     */
    private final AjoutBNIFICFragment fragment;

    @Override
    public void OnError(String result) {
        // A failed request only dismisses the dialog, falling back to the context when no activity
        // is attached.
        if (fragment.getActivity() != null)
            ((MainActivity) fragment.getActivity()).progressDialog.dismiss();
        else if (fragment.getContext() != null) {
            ((MainActivity) fragment.getContext()).progressDialog.dismiss();
        }
    }

    public CustomerInfoCallback(AjoutBNIFICFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void OnSuccess(String result) {
        try {
            Log.i("AjoutBNIFICFragment", "result getCustomerInfo: " + result);
            JSONObject response = new JSONObject(result);
            // A false status shows the server's "message"; a missing key throws JSONException and
            // is handled in the catch below.
            if (response.getBoolean("status")) {

                JSONObject contentRes = response.getJSONObject("content");
                String contentStatus = contentRes.getString("StatusMessage");
                // The comparison is exact and case-sensitive, so any other StatusMessage is
                // reported as a card that cannot be added.
                if (contentStatus.equals("SUCCESS")) {

                    fragment.sendOtp(response.getJSONObject("content").getString("MobilePhoneNumber"));
                } else {
                    if (fragment.getContext() != null)
                        Toast.makeText(fragment.getContext(), "Vous ne pouvez pas ajouter cette carte", Toast.LENGTH_LONG).show();
                }
                // The dismissal runs after sendOtp has been called, in both the success and the
                // rejection branches.
                if (fragment.getActivity() != null)
                    ((MainActivity) fragment.getActivity()).progressDialog.dismiss();
                else if (fragment.getContext() != null) {
                    ((MainActivity) fragment.getContext()).progressDialog.dismiss();
                }
            } else {
                if (fragment.getContext() != null)
                    Toast.makeText(fragment.getContext(), response.getString("message"), Toast.LENGTH_LONG).show();
                if (fragment.getActivity() != null)
                    ((MainActivity) fragment.getActivity()).progressDialog.dismiss();
                else if (fragment.getContext() != null) {
                    ((MainActivity) fragment.getContext()).progressDialog.dismiss();
                }
            }
        } catch (JSONException e) {
            // Any parsing failure is shown to the user as a connection error.
            if (fragment.getContext() != null)
                Toast.makeText(fragment.getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            if (fragment.getActivity() != null)
                ((MainActivity) fragment.getActivity()).progressDialog.dismiss();
            else if (fragment.getContext() != null) {
                ((MainActivity) fragment.getContext()).progressDialog.dismiss();
            }
        }
    }
}
