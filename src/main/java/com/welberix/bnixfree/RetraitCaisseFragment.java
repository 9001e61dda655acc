/*
 * Loads the current client's cash withdrawal requests from the API and lists them in a
 * RecyclerView. Tapping a row opens ResumeRetraitActivityFragment for that request. The request
 * sends the client id as a header, shows a loader first, and dismisses it on every response path.
 * Each JSON element of "data" becomes one RetraitCaisse, and a fresh adapter is built over the
 * resulting list. The back button pops the back stack through the activity captured in onAttach.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.adapter.RetraitCaisseAdapter;
import com.welberix.bnixfree.models.RetraitCaisse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetraitCaisseFragment extends Fragment {
    public RecyclerView recyclerView;
    public RetraitCaisseAdapter transactionsAdapter;
    /**
     * Backs both the adapter and the row-click lookup. A successful load replaces this field with
     * a new list, and the click listener reads the field at click time, so it always indexes the
     * list that the current adapter shows.
     */
    public ArrayList<RetraitCaisse> demandes = new ArrayList<RetraitCaisse>();
    public ImageButton ibBack;
    /**
     * Set in onAttach, so it is null until the fragment is attached, and the back button relies on
     * it.
     */
    public FragmentActivity myContext;
    /**
     * Made visible only when the API reports success but returns no data.
     */
    public TextView tv_empty;

    @Override
    public void onAttach(Context activity) {
        // The cast requires the host to be a FragmentActivity; any other host throws
        // ClassCastException here.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_retrait_caisse, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);

        //recycler container
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //recycler click
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Row positions match list indexes because the adapter is built from this same
                // list.
                RetraitCaisse donnees = demandes.get(position);
                Utils.switchFragmentWithAnimation(R.id.target_container, new ResumeRetraitActivityFragment(donnees), getActivity(), "VerifNumberActivityFragment", Utils.AnimationType.SLIDE_DOWN);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        ibBack = v.findViewById(R.id.ibBack);
        tv_empty = v.findViewById(R.id.tv_empty);
        // mEventListener is a field initializer, so it is already set when onCreateView runs.
        ibBack.setOnClickListener(mEventListener);

        if (getArguments() != null) {
            String param1 = getArguments().getString("numCpte");
            String param2 = getArguments().getString("param");

        }

        String url = "https://api.example/v4-003/retraits_caisse.php?action=l";

        // request parameters for this client id
        Map<String, String> headers = new HashMap<>();
        // The client id travels as a header entry rather than in the URL.
        headers.put("id_client", Utils.user_data.client_id);

        //call api
        Utils.loader(getActivity());
        // From here on, each branch of OnSuccess and OnError calls dismissLoader, so the loader
        // never stays on screen after a response.
        Utils.showLoader();
        Utils.api_call(getContext(), url, 1, headers, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String result) {
                try {
                    Log.i("Transactions", "result avec parametre: " + result);
                    JSONObject result_json = new JSONObject(result);

                    // check if there is data error from api
                    if (result_json.getBoolean("statut")) {
                        // isNull is true both when "data" is absent and when it is JSON null.
                        // Either way the server's "msg" is shown with the empty-state text.
                        if (result_json.isNull("data")) {
                            Utils.dismissLoader();
                            Toast.makeText(getContext(), result_json.getString("msg"), Toast.LENGTH_LONG).show();
                            tv_empty.setVisibility(View.VISIBLE);

                        } else {
                            // all transaction
                            demandes = new ArrayList<RetraitCaisse>();
                            JSONArray array_data_transaction = result_json.getJSONArray("data");
                            // For example, a data array of three objects yields three
                            // RetraitCaisse entries, shown as rows 0 to 2.
                            for (int i = 0; i < array_data_transaction.length(); i++) {
                                JSONObject jsonObj = array_data_transaction.getJSONObject(i);
                                RetraitCaisse transactionObj = new RetraitCaisse(jsonObj);
                                demandes.add(transactionObj);
                            }
                            //append the transactions to the adapter

                            transactionsAdapter = new RetraitCaisseAdapter(getActivity(), demandes);
                            // A new adapter is attached on each load instead of updating the old
                            // one.
                            recyclerView.setAdapter(transactionsAdapter);
                            transactionsAdapter.notifyDataSetChanged();

                            Utils.dismissLoader();
                        }
                    } else {
                        Utils.dismissLoader();
                        // When statut is false, only a fixed toast appears and tv_empty stays
                        // hidden.
                        Toast.makeText(getContext(), "Pas de données disponible pour cette periode", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A parse failure leaves demandes and the list on screen as they were.
                    Utils.dismissLoader();
                    e.printStackTrace();
                }
            }

            @Override
            public void OnError(String result) {
                // Network or server errors only remove the loader; the user sees no message.
                Utils.dismissLoader();
            }
        });

        return v;
    }

    /**
     * A shared listener that dispatches on the clicked view's id. In this fragment it is attached
     * only to ibBack.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            switch (id) {
                // This id and tv_new_card both open the card-adding screen with the same animation
                // and tag.
                case R.id.iv_add:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new AjouterCarteActivityFragment(), getActivity(), "AjouterCarteActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;

                case R.id.tv_new_card:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new AjouterCarteActivityFragment(), getActivity(), "AjouterCarteActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;

                case R.id.btn_valider:
                    ArrayList<EditText> edittext_arraylist = new ArrayList<EditText>();
                    edittext_arraylist.add(null);

                    boolean isFormValid = Utils.isformValid(edittext_arraylist);
                    if (isFormValid) {
                        // no input field is bound to read from here
                        throw new NullPointerException();
                    } else {
                        return;
                    }

                case R.id.ibBack:
                    // The pop runs at once rather than being queued, so the previous fragment is
                    // back on screen when onClick returns.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;

                default:
                    break;

            }
        }
    };

}
