/*
 * Handles the reply to the route-details request sent by TransportDetails2Fragment. When success
 * is 1, error is 0 and data is present, it copies the first route into the fragment's Ligne. It
 * then builds a ParamsUTB from that route plus the form's current text and opens
 * TranspRechFragment with it. Otherwise it shows the server message or a connection toast. Each
 * branch, including parse failures and network errors, closes the MainActivity progress dialog
 * that the fragment showed before sending.
 */
package com.welberix.bnixfree;

import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.models.ParamsUTB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LigneDetailsCallback implements Utils.ResponseCallback {
    /**
     * Fragment whose form fields and Ligne this callback reads and writes; its host must be a
     * MainActivity for the dialog casts below.
     */
    private final com.welberix.bnixfree.TransportDetails2Fragment owner;

    @Override
    public void OnSuccess(@NonNull String result) {
        try {
            Log.i("TransportDetail", "ligneDetailsUrl: "+result);

            JSONObject jsonObj = new JSONObject(result);

            // getInt throws JSONException when success or error is missing, and the catch turns
            // that into the generic connection toast.
            if (jsonObj.getInt("success") == 1 && jsonObj.getInt("error") == 0 ) {
                if (!jsonObj.isNull("data")) {
                    JSONArray data = jsonObj.getJSONArray("data");
                    // Only the first route is used; an empty data array makes getJSONObject(0)
                    // throw and ends in the catch branch.
                    JSONObject jo  = data.getJSONObject(0);

                    owner.ligne.bus_id = jo.getString("bus_id");
                    owner.ligne.id = jo.getString("id");
                    owner.ligne.status = jo.getString("status");
                    owner.ligne.route_id = jo.getString("route_id");
                    owner.ligne.from_location_id = jo.getString("from_location_id");
                    owner.ligne.to_location_id = jo.getString("to_location_id");
                    owner.ligne.ticket_id = jo.getString("ticket_id");
                    owner.ligne.price = jo.getString("price");


                    // Combines the text now shown in the form (cities, date, seat count) with the
                    // ids, price, bus and ticket from the reply.
                    ParamsUTB paramsUTB = new ParamsUTB(
                            owner.ed_depart.getText().toString(),
                            owner.ed_arrivee.getText().toString(),
                            jo.getString("route_id"),
                            owner.ed_date.getText().toString(),
                            jo.getString("price"),
                            owner.ed_nbreplace.getText().toString(),
                            jo.getString("id"),
                            jo.getString("bus_id"),
                            jo.getString("ticket_id")
                    );

                    // City ids come from the Utils statics set by the city dialogs, not from the
                    // reply.
                    paramsUTB.idVilleD = Utils.idVilleD;
                    paramsUTB.idVilleA = Utils.idVilleA;


                    // Replaces the form in target_container with the results screen, handing it
                    // paramsUTB.
                    Utils.switchFragmentWithAnimationAndobject(R.id.target_container, new TranspRechFragment(), owner.getActivity(), "TranspRechFragment", Utils.AnimationType.SLIDE_LEFT, paramsUTB);

                    // Looks up the host through getActivity, then getContext. If both are null the
                    // dialog stays open; if the host is not a MainActivity the cast throws.
                    if(owner.getActivity()!=null){
                        ((MainActivity)owner.getActivity()).progressDialog.dismiss();
                    }
                    else if(owner.getContext()!=null){
                        ((MainActivity)owner.getContext()).progressDialog.dismiss();
                    }

                }
                else if (jsonObj.isNull("data")) {
                    // getString throws if msg is absent, so such a reply shows the connection
                    // toast from the catch instead.
                    Toast.makeText(owner.getContext(), jsonObj.getString("msg"),  Toast.LENGTH_LONG).show();

                    if(owner.getActivity()!=null){
                        ((MainActivity)owner.getActivity()).progressDialog.dismiss();
                    }
                    else if(owner.getContext()!=null){
                        ((MainActivity)owner.getContext()).progressDialog.dismiss();
                    }
                }
            }
            else {
                // Reached when success is not 1 or error is not 0; optString falls back to the
                // connection message when msg is absent.
                Toast.makeText(owner.getContext(), jsonObj.optString("msg", "Erreur de connexion"),  Toast.LENGTH_LONG).show();

                if(owner.getActivity()!=null){
                    ((MainActivity)owner.getActivity()).progressDialog.dismiss();
                }
                else if(owner.getContext()!=null){
                    ((MainActivity)owner.getContext()).progressDialog.dismiss();
                }
            }

        } catch (JSONException e) {
            Toast.makeText(owner.getContext(), "Erreur de connexion",  Toast.LENGTH_LONG).show();
            e.printStackTrace();

            if(owner.getActivity()!=null){
                ((MainActivity)owner.getActivity()).progressDialog.dismiss();
            }
            else if(owner.getContext()!=null){
                ((MainActivity)owner.getContext()).progressDialog.dismiss();
            }
        }

    }

    @Override
    public void OnError(@NonNull String error) {
        // Transport failures show no message; only the progress dialog is closed.
        if(owner.getActivity()!=null){
            ((MainActivity)owner.getActivity()).progressDialog.dismiss();
        }
        else if(owner.getContext()!=null){
            ((MainActivity)owner.getContext()).progressDialog.dismiss();
        }
    }

    public LigneDetailsCallback(com.welberix.bnixfree.TransportDetails2Fragment owner) {
        this.owner = owner;
    }
}
