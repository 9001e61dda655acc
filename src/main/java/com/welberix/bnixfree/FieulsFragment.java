/*
 * Lists the fieuls of the logged-in user. onCreateView posts the user's client_code as
 * client_code_parent to a remote endpoint while the Utils loader is shown. On a true status, each
 * entry of the returned data array becomes a Parrain built from the full name, the contact and
 * total_bonus, and the list is bound through a ParrainAdapter. Each callback dismisses the loader
 * on every path it takes, success, false status, bad JSON or request error. The back button pops
 * the back stack of the host, which it casts to MainActivity.
 */
package com.welberix.bnixfree;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.ParrainAdapter;
import com.welberix.bnixfree.models.Parrain;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieulsFragment extends Fragment {

    public ImageButton ibBack;
    public RecyclerView recycler_view;
    /**
     * Starts empty and is replaced by a new list on each successful response.
     */
    public ArrayList<Parrain> parrains = new ArrayList<>();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_fieuls, container, false);

        ibBack = rootView.findViewById(R.id.ibBack);
        recycler_view = rootView.findViewById(R.id.recycler_view);

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).getSupportFragmentManager().popBackStackImmediate();
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycler_view.setLayoutManager(layoutManager);
        recycler_view.setItemAnimator(new DefaultItemAnimator());

        HashMap<String, String> data = new HashMap<>();
        // Reads the shared user data, so a user must already be loaded when this view is created.
        data.put("client_code_parent", Utils.user_data.client_code);

        // The loader is set up with the activity first, and only then shown.
        Utils.loader(getActivity());
        Utils.showLoader();

        Utils.api_call(getContext(), "https://internal-api.example/v4-003/get_filleules.php", Request.Method.POST, data,
                new Utils.ResponseCallback() {
                    @Override
                    public void OnSuccess(String result) {
                        try {
                            Log.i("Fieuls", "resuly fieuls: " + result);
                            JSONObject response = new JSONObject(result);

                            if (response.getBoolean("status")) {
                                // A fresh list each time, so a repeated response does not
                                // duplicate rows.
                                parrains = new ArrayList<>();

                                JSONArray data = response.getJSONArray("data");

                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject info = data.getJSONObject(i);

                                    // The name is client_name, a space, then client_prenom.
                                    String nom = info.getString("client_name") + " " + info.getString("client_prenom");
                                    String contact = info.getString("client_contact");
                                    // total_bonus is kept as the string the server sent.
                                    String bonus = info.getString("total_bonus");

                                    // Any missing key makes getString throw, which skips the rest
                                    // of the list and goes to the catch.
                                    Parrain parrain = new Parrain(nom, contact, bonus);
                                    parrains.add(parrain);
                                }

                                Log.i("Fieuls", "Fieuls: " + parrains);
                                Log.i("Fieuls", "Fieuls size: " + parrains.size());

                                ParrainAdapter fieulsAdapter;
                                fieulsAdapter = new ParrainAdapter(parrains);
                                recycler_view.setAdapter(fieulsAdapter);

                                // The loader is dismissed only after the adapter is set.
                                Utils.dismissLoader();
                            }
                            else {
                                Utils.dismissLoader();
                                // On a false status the toast shows the text under "msg".
                                Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // Malformed JSON only dismisses the loader and prints the trace; the
                            // user sees no message.
                            Utils.dismissLoader();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void OnError(String result) {
                        // A failed request dismisses the loader and shows nothing.
                        Utils.dismissLoader();
                    }
                });

        return rootView;
    }
}
