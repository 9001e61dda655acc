/*
 * Runs a live search over the signed-in client's requests and shows the matches in a list. Each
 * change to the search text sends the query and the client id to the server. Each successful reply
 * rebuilds the shared `demandes` list and a fresh adapter. A tap on a row reads that same list by
 * position, so the rows and the list stay in step. Replies that fail or report no data clear the
 * list and show a placeholder image. The back button pops this screen off the activity's back
 * stack.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SearchView;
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
import com.welberix.bnixfree.adapter.DemandeAdapter;
import com.welberix.bnixfree.models.Demande;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxSearchPageFragment extends Fragment {
    /**
     * Host activity cached in onAttach; used later to reach its support fragment manager for back
     * navigation.
     */
    public FragmentActivity myContext;
    /**
     * Replaced on every search reply, never appended to; the tap listener indexes into whichever
     * list was assigned last.
     */
    public ArrayList<Demande> demandes;

    @Override
    public void onAttach(Context activity) {
        // The host must be a FragmentActivity; any other Context makes this cast throw
        // ClassCastException.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_inbox_search, container, false);

        ImageView iv_no_data = root_view.findViewById(R.id.iv_no_data);
        RecyclerView recyclerView = root_view.findViewById(R.id.recycler_view);

        SearchView simpleSearchView = (SearchView) root_view.findViewById(R.id.searchView2); // inititate a search view
        // Keeps the field expanded from the start, so the user can type without first tapping a
        // search icon.
        simpleSearchView.setIconifiedByDefault(false);
        // Focus is requested before showing the keyboard, because an implicit soft-input request
        // only takes effect for the focused view.
        simpleSearchView.requestFocusFromTouch();

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(simpleSearchView, InputMethodManager.SHOW_IMPLICIT);

        simpleSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves the submit action to SearchView's default handling;
                // results already follow each keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // A new request is sent for every text change, including deletions and an emptied
                // field.
                String STATE_URL = "https://api.wallet.example/v4-003/demandes.php?action=s";
                HashMap<String, String> mp = new HashMap<>();

                // Reads the client id from the shared static user data, so a user must be loaded
                // before this screen is used.
                mp.put("client_id", Utils.user_data.client_id);
                mp.put("search", s);

                Utils.api_call(getContext(), STATE_URL, 1, mp, new Utils.ResponseCallback() {
                    @Override
                    public void OnError(String response) {

                    }

                    @Override
                    public void OnSuccess(String response) {
                        try {
                            JSONObject jsonObject_ = new JSONObject(response);
                            int success_ = jsonObject_.getInt("success");
                            // Only success == 1 is treated as a hit; any other value takes the
                            // empty-result branch.
                            if (success_ == 1) {
                                iv_no_data.setVisibility(View.GONE);
                                // A fresh list is built instead of clearing the old one, so the
                                // adapter set below owns exactly this reply's rows.
                                demandes = new ArrayList<>();
                                JSONArray jsonArray = jsonObject_.getJSONArray("data");
                                // getString throws JSONException if any listed key is missing in
                                // any element; the catch below then logs it and no new adapter is
                                // set.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String id_demande = jsonObject.getString("id_demande");
                                    String initiateur = jsonObject.getString("initiateur");
                                    String destinataire = jsonObject.getString("destinataire");
                                    String montant = jsonObject.getString("montant");
                                    String date_demande = jsonObject.getString("date_demande");
                                    String statut_demande = jsonObject.getString("statut_demande");
                                    String Details_demande = jsonObject.getString("details_demande");
                                    String Lib_service = jsonObject.getString("lib_service");
                                    String Lib_sous_service = jsonObject.getString("lib_sous_service");
                                    String Lib_details = jsonObject.getString("libelle_details");
                                    String Cout_details = jsonObject.getString("cout_details");
                                    String Validite_details = jsonObject.getString("validite_details");
                                    String Trans_date_maj = jsonObject.getString("trans_date_maj");

                                    // Only the recipient, details and service/detail fields go
                                    // into the model; the other values read above are not passed
                                    // on.
                                    Demande infos_demande = new Demande(destinataire, Details_demande, Lib_service, Lib_sous_service, Lib_details, Cout_details, Validite_details, Trans_date_maj);
                                    demandes.add(infos_demande);
                                }

                                DemandeAdapter rvAdapter = new DemandeAdapter(getActivity(), demandes);
                                // Setting a new adapter replaces the whole visible list, rather
                                // than notifying the old adapter of changes.
                                recyclerView.setAdapter(rvAdapter);
                            } else {
                                // The list is emptied and a new empty adapter set, so rows from an
                                // earlier query disappear and a tap cannot read them.
                                demandes = new ArrayList<>();
                                DemandeAdapter rvAdapter = new DemandeAdapter(getActivity(), demandes);
                                recyclerView.setAdapter(rvAdapter);
                                iv_no_data.setVisibility(View.VISIBLE);
                                // The message shown comes from the server's "msg" field.
                                Toast.makeText(getContext(), jsonObject_.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                return false;
            }
        });

        // Vertical linear layout; the item animator adds the default add and remove animations.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Added once: taps read demandes when they happen.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // position matches an index in demandes because both the adapter and this list
                // come from the same reply.
                Demande infos_demande = demandes.get(position);
                // Opens the detail screen in target_container with a slide-left animation, passing
                // 0 and an empty string first and then six fields of the tapped request.
                Utils.switchFragmentWithAnimation(R.id.target_container, InboxDetailsActivityFragment.newInstance(0, "", infos_demande.Lib_service, infos_demande.Lib_sous_service, infos_demande.Lib_details, infos_demande.Cout_details,infos_demande.Trans_date_maj,infos_demande.Validite_details), getActivity(), "InboxDetailsActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                Toast.makeText(getContext(), infos_demande.Details_demande + " is selected!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        ImageButton ibBack = root_view.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops synchronously, so the previous screen is back when this click returns.
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        return root_view;
    }


}
