/*
 * Screen for cardless cash withdrawal with two modes that share one layout, switched by the
 * generate and ticket-list buttons. In generate mode the amount and reason fields are checked, the
 * amount is range-checked, and the amount with the sub-service id and client id goes to a fees
 * endpoint. In list mode the client's tickets are fetched from a transactions endpoint into the
 * recycler view. Tapping a ticket row opens a details dialog built from the matching element of
 * transactions. All clickable controls share one listener that dispatches on view id.
 */
package com.welberix.bnixfree;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.CardlessAdapter;
import com.welberix.bnixfree.models.Transaction;

import java.util.ArrayList;
import java.util.HashMap;

public class RetraitGabFragment extends Fragment {

    public Button btn_valider, btn_liste_tickets, btn_generer;
    public EditText et_montant, et_motif_retrait;
    public ImageButton ibBack;
    public Button bt_prop1;
    public Button bt_prop2;
    public Button bt_prop3;
    public Button bt_prop4;
    public CheckBox chk_fav;

    public AlertDialog alertDialog;
    /**
     * Set in onAttach and used to pop the back stack when the back arrow is tapped.
     */
    public FragmentActivity myContext;
    public AlertDialog alertDialog2;
    public AlertDialog alertDialogPaie;

    /**
     * The row tap handler indexes this list by adapter position, so its order and size must match
     * the rows shown, or a tap reads the wrong ticket or throws IndexOutOfBoundsException.
     */
    public ArrayList<Transaction> transactions = new ArrayList<>();
    public RecyclerView recyclerView;
    public CardlessAdapter transactionsAdapter;
    public ConstraintLayout constr_trfrtVisa;

    @Override
    public void onAttach(Context context)
    {
        // The cast throws ClassCastException if the host is not a FragmentActivity; the reference
        // stays valid only while the fragment is attached.
        myContext= (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_retrait_gab, container, false);


        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        constr_trfrtVisa = (ConstraintLayout) root.findViewById(R.id.constr_trfrtVisa);


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Rows are handled through a touch listener on the whole recycler, not through the
        // adapter, so the tapped position is the only link back to the data.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Transaction transaction = transactions.get(position);
                Log.i("Operations", "transaction: "+ transaction);
                Log.i("Operations", "transactions.get(position): "+ transactions.get(position));

                // A row whose reference, expiry date or token holds the text "null" is ignored on
                // tap and no dialog opens, so incomplete tickets cannot be opened.
                if(transaction.reference.equals("null") || transaction.date_exp.equals("null") || transaction.token.equals("null")){
                }
                else {
                    Context context = getContext();
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View view2 = inflater.inflate(R.layout.dialog_cardless_details, null);
                    TextView et_refText, et_refRetr, et_montant, et_date_generation, et_date_expiration, et_motif, et_token;
                    Button btn_Valider;
                    et_refText = view2.findViewById(R.id.tv_ref_bfree);
                    et_refRetr = view2.findViewById(R.id.tv_ref_retrait);
                    et_montant = view2.findViewById(R.id.tv_montant);
                    et_date_generation = view2.findViewById(R.id.tv_date_generation);
                    et_date_expiration = view2.findViewById(R.id.tv_date_expiration);
                    et_motif = view2.findViewById(R.id.tv_motif);
                    et_token = view2.findViewById(R.id.tv_token);
                    btn_Valider = (Button) view2.findViewById(R.id.btn_valider);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setView(view2);
                    et_refText.setText(transaction.trans_reference);
                    et_refRetr.setText(transaction.reference);
                    et_montant.setText(transaction.transaction_montant);
                    et_date_generation.setText(transaction.trans_date);
                    et_date_expiration.setText(transaction.date_exp);
                    et_motif.setText(transaction.trans_commentaire);
                    et_token.setText(transaction.token);

                    // The dialog is kept in the field alertDialog2, which the close listener can
                    // reach through the fragment it receives; each tap replaces the previous
                    // reference.
                    alertDialog2 = alertDialogBuilder.create();
                    alertDialog2.setCancelable(true);
                    alertDialog2.show();
                    btn_Valider.setOnClickListener(new CardlessDetailsCloseListener(RetraitGabFragment.this));
                }
            }

            @Override
            public void onLongClick(View view, int position) {


            }
        }));

        btn_valider = (Button) root.findViewById(R.id.btn_valider);
        et_montant = (EditText) root.findViewById(R.id.et_montant);
        et_motif_retrait = (EditText) root.findViewById(R.id.et_motif_retrait);
        ibBack = (ImageButton) root.findViewById(R.id.ibBack);
        bt_prop1 = (Button) root.findViewById(R.id.bt_prop1);
        bt_prop2 = (Button) root.findViewById(R.id.bt_prop2);
        bt_prop3 = (Button) root.findViewById(R.id.bt_prop3);
        bt_prop4 = (Button) root.findViewById(R.id.bt_prop4);
        chk_fav = (CheckBox) root.findViewById(R.id.chk_fav);
        btn_generer = (Button) root.findViewById(R.id.btn_generer);
        btn_liste_tickets = (Button) root.findViewById(R.id.btn_liste_tickets);



        // Every control routes to mEventListener, so adding a button means registering it here and
        // adding a case for its id.
        btn_valider.setOnClickListener(mEventListener);
        btn_generer.setOnClickListener(mEventListener);
        btn_liste_tickets.setOnClickListener(mEventListener);
        ibBack.setOnClickListener(mEventListener);
        bt_prop1.setOnClickListener(mEventListener);
        bt_prop2.setOnClickListener(mEventListener);
        bt_prop3.setOnClickListener(mEventListener);
        bt_prop4.setOnClickListener(mEventListener);
        chk_fav.setOnClickListener(mEventListener);


        if (getArguments() != null) {
            final Bundle bundle = this.getArguments();
            String num_cpte = bundle.getString("numCpte");
            String from = bundle.getString("param");
        }

        return root;

    }

    public View.OnClickListener mEventListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Cases for iv_add and tv_new_card exist, but only the views registered in
            // onCreateView ever reach this switch.
            switch (v.getId()) {
                case R.id.btn_valider:
                    ArrayList<EditText> form_reg = new ArrayList<EditText>();
                    form_reg.add(et_motif_retrait);
                    form_reg.add(et_montant);
                    Boolean form_valid = Utils.isformValid(form_reg);
                    if (form_valid) {
                        // Spaces are stripped first so grouped input such as "25 000" parses as
                        // 25000; input that is still not digits makes parseLong throw
                        // NumberFormatException.
                        String montant = et_montant.getText().toString().replace(" ", "");

                        // Accepted amounts lie from 5000 to 250000 inclusive and must be multiples
                        // of 5000. For example, 12500 passes the range check but 12500 % 5000 =
                        // 2500, so it gets the multiple error, and 260000 takes the upper-bound
                        // branch below.
                        if(Long.parseLong(montant) >= 5000 && Long.parseLong(montant) <= 250000 ){
                            if(Long.parseLong(montant)%5000 ==0) {
                                // The fee request uses the static Utils.sous_service, which must
                                // already be set before this screen is used.
                                rechargerCard(montant, Utils.sous_service.Id_sous_service);
                            }
                            else {
                                et_montant.setError("Le montant saisi doit être multiple de 5000 FCFA");
                                Toast.makeText(getContext(), "Le montant saisi doit être multiple de 5000 FCFA", Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            if (Long.parseLong(montant) < 5000)
                            {
                                et_montant.setError("Le montant saisi doit être supérieur ou égale à 5000 FCFA");
                                Toast.makeText(getContext(), "Le montant saisi doit être supérieur ou égale à 5000 FCFA", Toast.LENGTH_LONG).show();

                            }
                            else if (Long.parseLong(montant) > 250000)
                            {
                                et_montant.setError("Le montant saisi doit être inférieur ou égale à 250 000 FCFA");
                                Toast.makeText(getContext(), "Le montant saisi doit être inférieur ou égale à 250 000 FCFA", Toast.LENGTH_LONG).show();

                            }
                            else {
                                et_montant.setError("Le montant saisi doit être supérieur ou égale à 5000 FCFA et inférieur ou égale 250 000 FCFA");
                                Toast.makeText(getContext(), "Le montant saisi doit être supérieur ou égale à 5000 FCFA et inférieur ou égale 250 000 FCFA", Toast.LENGTH_LONG).show();

                            }
                        }
                    }
                    break;
                case R.id.ibBack:
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
                case R.id.btn_generer:
                    // Highlights the generate tab and dims the list tab, then shows the form and
                    // hides the list.
                    btn_generer.setBackgroundColor(getContext().getResources().getColor(R.color.colorBackgroundBtnPJ));
                    btn_generer.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
                    btn_liste_tickets.setBackgroundColor(getContext().getResources().getColor(R.color.colorWhite));
                    btn_liste_tickets.setTextColor(getContext().getResources().getColor(R.color.colorBackgroundBtnPJ));

                    // INVISIBLE rather than GONE keeps each view's layout space, so the two modes
                    // do not shift the surrounding layout.
                    recyclerView.setVisibility(View.INVISIBLE);
                    constr_trfrtVisa.setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_liste_tickets:
                    btn_liste_tickets.setBackgroundColor(getContext().getResources().getColor(R.color.colorBackgroundBtnPJ));
                    btn_liste_tickets.setTextColor(getContext().getResources().getColor(R.color.colorWhite));

                    btn_generer.setBackgroundColor(getContext().getResources().getColor(R.color.colorWhite));
                    btn_generer.setTextColor(getContext().getResources().getColor(R.color.colorBackgroundBtnPJ));
                    constr_trfrtVisa.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Tickets are fetched again on every tap of the list tab, not cached between
                    // taps.
                    listeTransactionPJ();
                    break;
                case R.id.iv_add:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new AjouterCarteActivityFragment(),
                            getActivity(), "AjouterCarteActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;

                case R.id.tv_new_card:
                    Utils.switchFragmentWithAnimation(R.id.target_container, new AjouterCarteActivityFragment(),
                            getActivity(), "AjouterCarteActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    break;

                case R.id.bt_prop1:
                    // Preset buttons copy their label into the amount field with spaces removed,
                    // so the value still goes through the same validation when submitted.
                    et_montant.setText(bt_prop1.getText().toString().replace(" ", ""));
                    break;

                case R.id.bt_prop2:
                    et_montant.setText(bt_prop2.getText().toString().replace(" ", ""));
                    break;
                case R.id.bt_prop3:
                    et_montant.setText(bt_prop3.getText().toString().replace(" ", ""));
                    break;
                case R.id.bt_prop4:
                    et_montant.setText(bt_prop4.getText().toString().replace(" ", ""));
                    break;
            }
        }
    };


    /**
     * Sends the amount, sub-service id and client id to the fees endpoint. The result is handled
     * asynchronously by CardlessFeesResponseCallback, which receives this fragment.
     */
    private void rechargerCard(final String montant, String serviceId) {

        try {
            HashMap<String, String> data = new HashMap<>();

            data.put("mt", montant);
            data.put("ss_svces", serviceId);
            // Reads the client id from the static Utils.user_data, so a user session must exist
            // before this runs.
            data.put("id_client", Utils.user_data.client_id);

            Log.i("RechargementFragment", "rechargerCard: " + data);

            // The progress dialog is shown before the call starts. The host activity is tried
            // first, then the context, and either must be a MainActivity or the cast throws.
            if(getActivity()!=null){
                ((MainActivity) getActivity()).progressDialog.show();
            }
            else if (getContext()!=null){
                ((MainActivity) getContext()).progressDialog.show();
            }

            Utils.api_call(getContext(), "https://transport.api.example/ws_v2/BFree/GetFeesDev", 1, data,
                    new CardlessFeesResponseCallback(this));
        } catch (Exception e) {
        }

    }

    private void listeTransactionPJ() {


        // The client id and service filter travel in the query string, which is why the parameter
        // map passed below stays empty.
        String url = "https://internal.api.example/v4-003/transactions.php?id=" + Utils.user_data.client_id + "&service_id=16";

        // The loader is created for the current activity and shown before the request, so it stays
        // up while CardlessListResponseCallback waits for the response.
        Utils.loader(getActivity());
        Utils.showLoader();

        HashMap<String, String> data2 = new HashMap<>();

        Utils.api_call(getContext(), url, 0, data2, new CardlessListResponseCallback(this));


    }

}
