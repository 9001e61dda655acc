/*
 * Loads one tab of Demande items from the server and lists them. The page tag picks the endpoint
 * variant. On a reply with success 1, each JSON item becomes a Demande, and the list is stored in
 * the shared Repository under the tag and given to a DemandeAdapter. Taps read the item back from
 * the Repository, not from the adapter. A tap on a "Reception" item opens
 * InboxDetailsActivityFragment, and a tap on either tab shows a toast with the item's details.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import com.welberix.bnixfree.models.Repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxListPageFragment extends Fragment {
    /**
     * The system recreates the page with this one; TAG then comes back from the arguments that
     * the tag constructor set.
     */
    public InboxListPageFragment() {
    }

    public String TAG;

    /**
     * The tag is stored both in the field and in the arguments. A page recreated through the empty
     * constructor recovers it from the arguments in onCreateView.
     */
    public InboxListPageFragment(String tag) {
        this.TAG = tag;
        Bundle args = new Bundle();
        args.putString("tag", tag);
        setArguments(args);
    }

    @Override
    public void onAttach(Context activity) {
        FragmentActivity myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_inbox_list_page, container, false);

        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        InboxActivityFragment inbox_fragment =  (InboxActivityFragment)getFragmentManager().findFragmentByTag("InboxActivityFragment");

        // client_id from the shared Utils.user_data is the only parameter sent.
        HashMap<String, String> postParam = new HashMap<>();
        // Parametres
        postParam.put("client_id",Utils.user_data.client_id);

        // TAG is null after recreation. The arguments set by the tag constructor must then be
        // present, or getArguments() returns null and this line throws.
        if (TAG == null) {
            TAG = getArguments().getString("tag");
        }
        String url = "https://api.service.example/v4-003/demandes.php";
        // "Reception" adds action=r, "Envoyees" adds action=e, and any other tag requests the
        // plain URL. The comparison is case-sensitive.
        if(TAG.equals("Reception")) url = "https://api.service.example/v4-003/demandes.php?action=r";
        else if(TAG.equals("Envoyees")) url = "https://api.service.example/v4-003/demandes.php?action=e";
        Utils.api_call(getContext(), url, 1, postParam, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String response) {

                try {
                    JSONObject jObject = new JSONObject(response);
                    int success = jObject.getInt("success");

                    if (success == 1){

                        // On recupere la liste des demandes
                        ArrayList<Demande> demandes = new ArrayList<>();
                        JSONArray mArray = jObject.getJSONArray("data");
                        // Each getString throws JSONException if its key is missing. One bad item
                        // therefore abandons the whole list: no adapter is set and the Repository
                        // is not updated.
                        for(int j = 0; j<mArray.length(); j++){
                            JSONObject obj = mArray.getJSONObject(j);

                            String id_demande 		= obj.getString("id_demande");
                            String initiateur     = obj.getString("initiateur");
                            String destinataire   = obj.getString("destinataire");
                            String montant        = obj.getString("montant");
                            String date_demande 	= obj.getString("date_demande");
                            String statut_demande = obj.getString("statut_demande");
                            String details_demande = obj.getString("details_demande");
                            String lib_service 	= obj.getString("lib_service");
                            String lib_sous_service   = obj.getString("lib_sous_service");
                            String libelle_details 		= obj.getString("libelle_details");
                            String cout_details   = obj.getString("cout_details");
                            String validite_details        = obj.getString("validite_details");
                            String trans_date_maj = obj.getString("trans_date_maj");

                            demandes.add(new Demande(destinataire, details_demande, lib_service, lib_sous_service, libelle_details, cout_details, validite_details, trans_date_maj));
                        }

                        // The Repository keeps the same ArrayList that the adapter receives. Tap
                        // positions therefore index the list the user sees, but only for the tags
                        // "Reception" and "Envoyees".
                        final Repository repository = Repository.getRepository();
                        if(TAG.equals("Reception")) repository.demandes_recues = demandes;
                        else if(TAG.equals("Envoyees")) repository.demandes_envoyees = demandes;

                        final FragmentActivity context = getActivity();
                        DemandeAdapter adapter = new DemandeAdapter(context, demandes);
                        recyclerView.setAdapter(adapter);

                    } else {
                        // When success is not 1, the server's "msg" text is shown as a long toast.
                        // A missing "msg" throws and is caught below.
                        String err = jObject.getString("msg");
                        Toast.makeText(getContext(), err, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnError(String response) {

            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {

                Demande demande = null;
                // For received items, the details screen gets frs_id 0 and an empty frs_name.
                // Trans_date_maj is passed as the purchase date, so the validity shown there is
                // that date plus five days. The cost gets " XOF" appended by newInstance.
                if (TAG.equals("Reception")) {
                    final List<Demande> list = Repository.getRepository().demandes_recues;
                    demande = list.get(position);

                    Utils.switchFragmentWithAnimation(R.id.target_container, InboxDetailsActivityFragment.newInstance(
                            0,
                            "",
                            demande.Lib_service,
                            demande.Lib_sous_service,
                            demande.Lib_details,
                            demande.Cout_details,
                            demande.Trans_date_maj,
                            demande.Validite_details), getActivity(),
                            "InboxDetailsActivityFragment", Utils.AnimationType.SLIDE_LEFT);

                } else if (TAG.equals("Envoyees")) {
                    // Sent items are only looked up, so the toast below has something to show. No
                    // navigation happens for them.
                    final List<Demande> list = Repository.getRepository().demandes_envoyees;
                    demande = list.get(position);
                }

                if (demande != null) {
                    // The toast appears for both tabs, and for "Reception" it comes after the
                    // navigation has been started.
                    Toast.makeText(getContext(), demande.Details_demande + " is selected!", Toast.LENGTH_SHORT).show();
                }
            }

            // Long presses on list items are ignored.
            public void onLongClick(View view, int position) {
            }
        }));

        return view;
    }
}
