/*
 * Shows the signed-in client's filtered transaction history as a list and opens a receipt screen
 * for the tapped row. onCreateView wires the back button and the list, then makes one API call.
 * Its success callback parses the JSON, rebuilds the transactions field and installs a
 * TicketAdapter over that same list. Row positions from the tap listener index into the field, so
 * they line up with what is displayed. A loader is shown before the request and dismissed on the
 * success, server-refusal, parse-error and network-error paths.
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.TicketAdapter;
import com.welberix.bnixfree.models.Transaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class MesTicketsFragment extends Fragment {
    /**
     * Starts empty and is replaced by a new list on each successful response; the tap listener
     * reads this field by position, so it must stay the same list the adapter was built from.
     */
    public ArrayList<Transaction> transactions=new ArrayList<>();
    public ImageButton ibBack;
    public RecyclerView recycler_view;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view= inflater.inflate(R.layout.fragment_mes_tickets, container, false);
        ibBack=view.findViewById(R.id.ibBack);
        recycler_view=view.findViewById(R.id.recycler_view);

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Casts the host context to MainActivity, so this fragment must be hosted by that
                // activity; popping immediately returns to the previous back-stack entry before
                // the click handler ends.
                FragmentManager fm = ((MainActivity)getContext()).getSupportFragmentManager();

                fm.popBackStackImmediate();
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycler_view.setLayoutManager(layoutManager);
        recycler_view.addItemDecoration(new DividerItemDecoration(recycler_view.getContext(), DividerItemDecoration.VERTICAL));

        // RecyclerTouchListener reports taps as adapter positions; there is no adapter until the
        // response is parsed, so taps are only reported once rows exist.
        recycler_view.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recycler_view, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position indexes transactions directly, which works because the adapter was
                // built from this exact list in the callback below.
                Transaction transaction=transactions.get(position);
                Log.i("Operations","transaction: "+transaction);

                // Copies the chosen transaction into string arguments for the receipt screen; only
                // fields from the transaction are passed, except the currency, which is always the
                // fixed "XOF" value.
                Fragment fragment=new Digital_reciept_operationFragment();
                Bundle bundle = new Bundle();
                bundle.putString("service",  transaction.lib_service);
                bundle.putString("service_id",  transaction.service_id);
                bundle.putString("sous_service",  transaction.lib_sous_service);
                bundle.putString("montantTotal",  transaction.transaction_montant);
                bundle.putString("frais",transaction.transaction_frais);
                bundle.putString("devise","XOF");
                bundle.putString("ref",transaction.trans_reference);
                bundle.putString("approvalCode", transaction.approvalCode);
                bundle.putString("date",transaction.trans_date);
                // trans_details is passed under two keys, numTicket here and destinataire below,
                // so both receive the same text.
                bundle.putString("numTicket",  transaction.trans_details);
                bundle.putString("id_ss",transaction.sous_service_id);
                bundle.putString("destinataire",transaction.trans_details);
                bundle.putString("code",transaction.trans_code);
                bundle.putString("sens",transaction.trans_sens);


                bundle.putString("comment",transaction.trans_commentaire);
                bundle.putString("transactionID",transaction.syca_ref);
                bundle.putString("status",transaction.trans_status);


                fragment.setArguments(bundle);
                // Swaps the receipt fragment into target_container with a slide-left animation,
                // registered under the given tag.
                Utils.switchFragmentWithAnimation(R.id.target_container,fragment,(MainActivity)getContext(),"Digital_reciept_operationFragment", Utils.AnimationType.SLIDE_LEFT);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        // The client id goes both into the request parameters and into the URL's query string.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("client_id", Utils.user_data.client_id) ;
        // The loader must be created with the activity before showLoader; each callback branch
        // below calls dismissLoader so it does not stay on screen.
        Utils.loader(getActivity());
        Utils.showLoader();

        Utils.api_call(getContext(),"https://api.service.example/v4-003/transactions.php?id="+Utils.user_data.client_id, 1, params, new Utils.ResponseCallback() {
            @Override
            public void OnSuccess(String str) {
                try {
                    Log.i("Transactions","OnSuccess");
                    JSONObject jsonObject = new JSONObject(str);
                    // Any value other than 1 goes to the else branch, which shows the server's msg
                    // text as a toast only while the fragment still has a context.
                    if (jsonObject.getInt("success") == 1) {
                        // A fresh list per response means a repeated response replaces rows
                        // instead of appending duplicates.
                        transactions=new ArrayList<>();
                        JSONArray json_data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < json_data.length(); i++) {
                            JSONObject item = json_data.getJSONObject(i);
                            // Keeps only items whose sous_service_id is "70" and whose
                            // trans_status is "S"; everything else is skipped, so a response with
                            // no such items yields an empty list and no message.
                            if(item.getString("sous_service_id").equals("70") && item.getString("trans_status").equals("S") ){

                                Utils.seperateur(item.getString("transaction_montant"));
                                // getString throws JSONException when a key is missing, which
                                // leaves the loop at once; the catch below then runs, so no
                                // adapter is installed for that response.
                                String transaction_id =         item.getString("transaction_id");
                                String transaction_montant =    item.getString("transaction_montant");
                                String transaction_frais =      item.getString("transaction_frais");
                                String trans_date =             item.getString("trans_date");
                                String trans_date_maj =         item.getString("trans_date_maj");
                                String trans_code =             item.getString("trans_code");
                                String sous_service_id =        item.getString("sous_service_id");
                                String trans_reference =        item.getString("trans_reference");
                                String syca_ref =               item.getString("syca_ref");
                                String trans_mobile =           item.getString("trans_mobile");
                                String trans_type =             item.getString("trans_type");
                                String id_client =              item.getString("id_client");
                                String id_caisse =              item.getString("id_caisse");
                                String trans_sens =             item.getString("trans_sens");
                                String trans_status =           item.getString("trans_status");
                                String trans_etat =             item.getString("trans_etat");
                                String trans_details =          item.getString("trans_details");
                                String ent_id =                 item.getString("ent_id");
                                String lib_service =            item.getString("lib_service");
                                String couleur_tag =            item.getString("couleur_tag");
                                String lib_sous_service =       item.getString("lib_sous_service");
                                String  transactionIdentifier =item.getString("transactionIdentifier");
                                String   cardAcceptor_address_city =item.getString("cardAcceptor_address_city");
                                String   cardAcceptor_address_country =item.getString("cardAcceptor_address_country");
                                String  transaction_amount =item.getString("transaction_amount");
                                String    currency_code_alpha =item.getString("currency_code_alpha");
                                String    approvalCode =item.getString("approvalCode");
                                String   merchant_pan =item.getString("merchant_pan");
                                String  service_id =item.getString("service_id");
                                String  trans_commentaire =item.getString("trans_commentaire");
                                String   reference =item.getString("reference");
                                String   token =item.getString("token");
                                String   date_expiration =item.getString("date_expiration");

                                String nom_demandeur ;
                                // If either name part is JSON null, the literal text "null" is
                                // stored; otherwise the parts are joined with a space, e.g.
                                // nom_demandeur "X" and prenom_demandeur "Y" give "X Y".
                                if(item.isNull("nom_demandeur") || item.isNull("prenom_demandeur") ){
                                    nom_demandeur="null";

                                }else{
                                    nom_demandeur = item.getString("nom_demandeur")+" "+item.getString("prenom_demandeur");
                                }

                                String date_naiss_demandeur =item.getString("date_naiss_demandeur");
                                String lieu_naiss_demandeur =item.getString("lieu_naiss_demandeur");
                                String nom_mere;
                                // Same rule as for the requester: a null in either part stores
                                // "null", otherwise both parts are joined with a space.
                                if(item.isNull("nom_mere") || item.isNull("prenoms_mere")){
                                    nom_mere = "null";
                                }else{
                                    nom_mere = item.getString("nom_mere")+ " " + item.getString("prenoms_mere");
                                }

                                // Arguments must follow the Transaction constructor's parameter
                                // order exactly; since all are strings, a swapped pair still
                                // compiles but stores values under the wrong fields.
                                Transaction transaction=new Transaction(transaction_id,transaction_montant,transaction_frais,
                                        trans_date,trans_date_maj,trans_code,sous_service_id,trans_reference,syca_ref,trans_mobile,trans_type,
                                        id_client,id_caisse,trans_sens,trans_status,trans_etat,trans_details
                                        ,ent_id,lib_service,couleur_tag,lib_sous_service,transactionIdentifier,cardAcceptor_address_city,cardAcceptor_address_country,
                                transaction_amount,currency_code_alpha,approvalCode,merchant_pan,service_id,trans_commentaire,reference,token,date_expiration,
                                nom_demandeur,date_naiss_demandeur,lieu_naiss_demandeur,nom_mere);
                                transactions.add(transaction);

                            }


                        }


                        Log.i("Transactions","transactions: "+transactions);
                        Log.i("Transactions","transactions size: "+transactions.size());

                        // The adapter is created only after the whole array is parsed, so every
                        // row appears at once.
                        RecyclerView.Adapter adapter = new TicketAdapter(transactions);
                        recycler_view.setAdapter(adapter);


                        Utils.dismissLoader();

                    } else {
                        Utils.dismissLoader();
                        if (getContext() != null) {
                            Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure only dismisses the loader and logs the stack trace; the user
                    // sees no message and the list stays as it was.
                    Utils.dismissLoader();
                    e.printStackTrace();
                }

            }

            @Override
            public void OnError(String str) {
                // A network error dismisses the loader without any message, leaving the list
                // empty.
                Utils.dismissLoader();
            }
        });
        // Returned before the response arrives; the list is filled later when the callback runs.
        return view;


    }

}
