/*
 * Looks up a transport card by number, shows its holder, type, validity and (for some types)
 * balance, then lets the user pick or enter an amount and pay for a top-up or a subscription.
 * Control runs through getCardInfo, then the pay button, then getFees, which shows a recap dialog,
 * then a six-digit PIN dialog, then a wallet transfer, and finally setCardTopup or
 * setCardSubcription, which opens a success or cancel screen. The steps share state through
 * fields, several of them static: cardTypeCode, operation, id and info are written by the lookup
 * and by row taps and read later in the payment chain. Every network call shows the host
 * MainActivity's progress dialog and each callback path dismisses it.
 */
package com.welberix.bnixfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.CardSotraMtAdapter;
import com.welberix.bnixfree.adapter.MontantStrAdapter;
import com.welberix.bnixfree.models.ChargePossibility;
import com.welberix.bnixfree.models.SotraCardMontant;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are bound in onCreateView and used later by asynchronous callbacks, so those
 * callbacks assume the views from the most recent onCreateView are still the live ones.
 */
public class SotraFragment extends Fragment {
    public RecyclerView rv_mt_sotra;
    public Button bt_payer_sotra;
    public AutoCompleteTextView ed_numCardSotra;
    public ImageButton im_serach_sotra,ibBack;
    /**
     * Captured in onAttach so the back button can reach the activity's fragment manager without
     * calling getActivity.
     */
    public FragmentActivity myContext;
    /**
     * Preset amounts for the card type code C001 branch; rebuilt on every lookup that reaches that
     * branch and read by position when a grid cell is tapped.
     */
    public ArrayList<String> ListMtSotra;
    public LinearLayout ln_nom,ln_numCard,ln_soldeSotra,ln_status,ln_typeCard;
    public TextView tv_msg_sotra,tv_nom_det,tv_typeCard,tv_solde_sotra,tv_status_sotra,tv_operat,tv_idC;
    public CheckBox chk_fav;
    public AlertDialog alertDialog;
    public AlertDialog alertDialogPaie;
    public CardSotraMtAdapter cardSotraMtAdapter;
    /**
     * Static, so it is shared by every instance of this fragment; written by getCardInfo and read
     * by the pay button and by the transfer callback to choose between top-up and subscription. It
     * stays null until a lookup succeeds.
     */
    public static String cardTypeCode;
    @Override
    public void onAttach(@NonNull Context context) {
        // The cast needs a FragmentActivity host; any other Context type throws ClassCastException
        // here.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }
    /**
     * Holds the amount to be paid; the pay button parses it, and in the subscription branch only a
     * row tap fills it because the field is disabled there.
     */
    public EditText ed_mtSotra;

    /**
     * Static, so a number set by an earlier instance remains; onCreateView only overwrites it when
     * arguments are present, and a non-empty value starts a lookup at once.
     */
    public static String num;
    /**
     * The lookup only appends to this list and to sotraCardMontants, one entry each for every
     * active charge possibility, keeping the two in the same order.
     */
    public ArrayList<ChargePossibility> chargePossibilities = new ArrayList<>();
    /**
     * Row models shown by CardSotraMtAdapter; a row's position in this list is the position the
     * touch listener reports.
     */
    public ArrayList<SotraCardMontant> sotraCardMontants = new ArrayList<>();
    /**
     * Raw tier strings from the response; a charge possibility's operation number, minus one,
     * selects its amount from this list.
     */
    public ArrayList<String> tierOfRates = new ArrayList<>();
    /**
     * Static fields set when a subscription row is tapped: operation and id later go to
     * setCardSubcription, and info is shown in the recap dialog.
     */
    public static String operation;
    public static String id;
    public static String info;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_sotra, container, false);
        rv_mt_sotra = root.findViewById(R.id.rv_mt_sotra);
        bt_payer_sotra = root.findViewById(R.id.bt_payer_sotra);
        ed_numCardSotra = root.findViewById(R.id.ed_numCardSotra);
        ed_mtSotra = root.findViewById(R.id.ed_mtSotra);
        im_serach_sotra = root.findViewById(R.id.im_serach_sotra);
        ibBack = root.findViewById(R.id.ibBack);
        tv_msg_sotra = root.findViewById(R.id.tv_msg_sotra);
        ln_nom = root.findViewById(R.id.ln_nom);
        ln_numCard = root.findViewById(R.id.ln_numCard);
        ln_soldeSotra = root.findViewById(R.id.ln_soldeSotra);
        ln_status = root.findViewById(R.id.ln_status);
        ln_typeCard = root.findViewById(R.id.ln_typeCard);
        tv_nom_det = root.findViewById(R.id.tv_nom_det);
        tv_typeCard = root.findViewById(R.id.tv_typeCard);
        tv_msg_sotra = root.findViewById(R.id.tv_msg_sotra);
        tv_operat = root.findViewById(R.id.tv_operat);
        tv_idC = root.findViewById(R.id.tv_idC);
        tv_solde_sotra = root.findViewById(R.id.tv_solde_sotra);
        tv_status_sotra = root.findViewById(R.id.tv_status_sotra);
        chk_fav = root.findViewById(R.id.chk_fav);

        // Only "num" is kept; the other two argument reads discard their results.
        if (getArguments() != null) {
            Bundle args = getArguments();
            num = args.getString("num");
            args.getString("nom");
            args.getString("ss");
        }
        ibBack.setOnClickListener(mEventListener);
        bt_payer_sotra.setOnClickListener(mEventListener);
        im_serach_sotra.setOnClickListener(mEventListener);
        // Start with every result area and the pay button hidden; a successful getCardInfo reveals
        // the parts that fit the card type.
        rv_mt_sotra.setVisibility(View.GONE);
        ed_mtSotra.setVisibility(View.GONE);
        ln_nom.setVisibility(View.GONE);
        ln_typeCard.setVisibility(View.GONE);
        ln_soldeSotra.setVisibility(View.GONE);
        ln_status.setVisibility(View.GONE);
        bt_payer_sotra.setVisibility(View.GONE);
        chk_fav.setVisibility(View.GONE);
        // A pre-filled number (for example from a saved favorite) fills the field and runs the
        // lookup without a search tap.
        if (num != null && !num.equals("")) {
            ed_numCardSotra.setText(num);
            getCardInfo(num);
        }

        // The favorite checkbox opens a dialog for naming the current card number and saving it as
        // a favorite.
        chk_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity= getActivity();
                // Read when the checkbox is tapped, so the saved number is whatever the field
                // holds at that moment; after a lookup the field is disabled and holds the
                // searched number.
                String numSotra = ed_numCardSotra.getText().toString();
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so only the send button or the close image can dismiss it.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_fav);

                final EditText et_NomFav = dialog.findViewById(R.id.et_NomFav);
                final EditText et_NumFav = dialog.findViewById(R.id.et_NumFav);
                et_NumFav.setText(numSotra);
                et_NomFav.setHint("Nom du favoris");
                // The number is shown but locked, so the favorite always stores the number
                // currently in the card field.
                et_NumFav.setEnabled(false);
                Button btnEnvoyer = dialog.findViewById(R.id.btnEnvoyer);
                btnEnvoyer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saved under the current sub-service label and the signed-in client id,
                        // both read from Utils globals at tap time.
                        Utils.setFavoris2(getContext(), Utils.sous_service.Lib_sous_service, et_NomFav.getText().toString(), et_NumFav.getText().toString(), Utils.user_data.client_id);
                        // Marked checked only after saving; closing with the close image leaves
                        // the checkbox state as the tap left it.
                        chk_fav.setChecked(true);
                        dialog.dismiss();
                    }
                });

                ImageView bt_close = dialog.findViewById(R.id.btn_cnl);

                bt_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }

        });
        return root;
    }

    /**
     * Sends the card number to the card-info endpoint and rebuilds the screen from the reply.
     * Valid, unlocked cards of type C001 get a grid of preset amounts and a free amount field;
     * type C005 gets a toast and no way to pay; any other type gets a list of subscription options
     * built from tierOfRates and chargePossibility. Any exception thrown while setting up the
     * request is swallowed by the outer catch.
     */
    public final void getCardInfo(String cardNumber) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("cardNumber", cardNumber);
            Log.i("SotraFragment", "paramgetCardInfos: "+param);
            // The progress dialog lives on MainActivity, so the cast requires that host;
            // getContext is tried only when getActivity is null.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            Utils.api_call(getContext(), "https://transport.service.example/ws_v2/Sotra/getCardInfo",1,param, new Utils.ResponseCallback() {
                @Override
                public void OnError(String error) {
                    // A transport error only hides the progress dialog; the screen keeps its
                    // hidden state and shows no message.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnSuccess(String result) {
                    try {

                        Log.i("SotraFragment", "resultset get CardInfos: "+result);
                        JSONObject jsonResult = new JSONObject(result);
                        // getBoolean throws JSONException when "status" is missing or not a
                        // boolean, which lands in the "Erreur de connexion" handler below.
                        boolean status = jsonResult.getBoolean("status");
                        // On success the details block is shown and the number field is disabled,
                        // so every later step reads the same card number that was looked up.
                        if (status == true) {
                            ed_mtSotra.setVisibility(View.VISIBLE);
                            ln_nom.setVisibility(View.VISIBLE);
                            ln_typeCard.setVisibility(View.VISIBLE);
                            ln_status.setVisibility(View.VISIBLE);
                            chk_fav.setVisibility(View.VISIBLE);
                            tv_msg_sotra.setVisibility(View.GONE);
                            ln_numCard.setVisibility(View.GONE);
                            ed_numCardSotra.setEnabled(false);
                            tv_nom_det.setText(jsonResult.getString("username"));
                            tv_typeCard.setText(jsonResult.getString("cardType"));
                            // Only the validity text depends on cardIsValid here; whether payment
                            // is offered is decided by the combined check below.
                            if (jsonResult.getBoolean("cardIsValid")) {
                                tv_status_sotra.setText("Valide");
                            } else {
                                tv_status_sotra.setText("Non valide");
                            }
                            // Stored before the validity check, so it is set even for cards that
                            // cannot be paid for.
                            cardTypeCode= jsonResult.getString("cardTypeCode");
                            // Amount options are built only when the card is valid and not locked;
                            // otherwise the details stay visible, the pay button stays hidden, and
                            // the dismiss after this block closes the spinner.
                            if (jsonResult.getBoolean("cardIsValid") && jsonResult.getBoolean("cardIsLock") == false) {
                                // C005 hides the amount field and the favorite checkbox and only
                                // shows a toast saying this card type cannot be recharged.
                                if (jsonResult.getString("cardTypeCode").equals("C005")) {
                                    ed_mtSotra.setVisibility(View.GONE);
                                    ln_nom.setVisibility(View.VISIBLE);
                                    ln_typeCard.setVisibility(View.VISIBLE);
                                    ln_status.setVisibility(View.VISIBLE);
                                    chk_fav.setVisibility(View.GONE);
                                    tv_msg_sotra.setVisibility(View.GONE);
                                    ln_numCard.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), "Vous ne pouvez pas recharger ce type de carte",Toast.LENGTH_LONG).show();
                                }  else if (jsonResult.getString("cardTypeCode").equals("C001")) {
                                    bt_payer_sotra.setVisibility(View.VISIBLE);
                                    ln_soldeSotra.setVisibility(View.VISIBLE);
                                    tv_solde_sotra.setText(jsonResult.getString("cardBalance")+" FCFA");
                                    cardTypeCode= jsonResult.getString("cardTypeCode");
                                    FragmentActivity context = getActivity();

                                    // Two columns, so the four presets below form a two by two
                                    // grid.
                                    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 2);
                                    rv_mt_sotra.setLayoutManager(mLayoutManager);
                                    rv_mt_sotra.setItemAnimator(new DefaultItemAnimator());

                                    // Tapping a preset copies its string into ed_mtSotra; the
                                    // field stays editable, so the user can still change it before
                                    // paying.
                                    ListMtSotra = new ArrayList<>();
                                    ListMtSotra.add("500");
                                    ListMtSotra.add("2000");
                                    ListMtSotra.add("5000");
                                    ListMtSotra.add("10000");
                                    MontantStrAdapter montantStrAdapter = new MontantStrAdapter(ListMtSotra);

                                    rv_mt_sotra.setAdapter(montantStrAdapter);
                                    rv_mt_sotra.setVisibility(View.VISIBLE);
                                    // Each lookup that reaches this branch registers one more
                                    // touch listener on the same RecyclerView.
                                    rv_mt_sotra.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rv_mt_sotra, new ClickListener() {
                                        @Override
                                        public void onClick(View view, int position) {
                                            String montant=  ListMtSotra.get(position);
                                            ed_mtSotra.setText(montant);
                                            bt_payer_sotra.setVisibility(View.VISIBLE);
                                        }
                                        @Override
                                        public void onLongClick(View view, int position) {
                                        }
                                    }));
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else {
                                    // Other card types: every tier string is collected first so
                                    // charge possibilities can look up their amount by index.
                                    JSONArray jsonTierOfRates = jsonResult.getJSONArray("tierOfRates");
                                    for (int i = 0; i < jsonTierOfRates.length(); i++) {
                                        String tiers1;
                                        tiers1 = jsonTierOfRates.getString(i);
                                        tierOfRates.add(tiers1);
                                    }
                                    JSONArray jsonChargePossibilities = jsonResult.getJSONArray("chargePossibility");
                                    for (int i = 0; i < jsonChargePossibilities.length(); i++) {
                                        JSONObject jsonChargePossibility = jsonChargePossibilities.getJSONObject(i);
                                        // Inactive possibilities are skipped, so the list and rows
                                        // contain only entries whose "active" equals 1.
                                        if (jsonChargePossibility.getInt("active") == 1) {
                                            ChargePossibility chargePossibility =new ChargePossibility(jsonChargePossibility);
                                            SotraCardMontant sotraCardMontant = new SotraCardMontant();
                                            // operation is one-based: a possibility with operation
                                            // 3 takes tierOfRates.get(2), the third tier string,
                                            // as its amount.
                                            String mtSotra = tierOfRates.get((int) (chargePossibility.operation -1));
                                            sotraCardMontant.id = chargePossibility.id;
                                            sotraCardMontant.label = chargePossibility.label;
                                            sotraCardMontant.operation = chargePossibility.operation;
                                            sotraCardMontant.isSelected = false;
                                            // The sub-object's label becomes the row's info, which
                                            // a tap turns into the "** label" text shown in the
                                            // recap dialog.
                                            sotraCardMontant.info = chargePossibility.souscriptionCase.getString("label");
                                            sotraCardMontant.montantSotra = mtSotra;
                                            Log.i("SotraFragment", "chargePossibilities: "+chargePossibilities);
                                            sotraCardMontants.add(sotraCardMontant);
                                            chargePossibilities.add(chargePossibility);
                                        }
                                    }
                                    FragmentActivity context = getActivity();
                                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
                                    rv_mt_sotra.setLayoutManager(mLayoutManager);
                                    rv_mt_sotra.setItemAnimator(new DefaultItemAnimator());
                                    cardSotraMtAdapter = new CardSotraMtAdapter(sotraCardMontants);
                                    rv_mt_sotra.setAdapter(cardSotraMtAdapter);
                                    rv_mt_sotra.setVisibility(View.VISIBLE);
                                    // The amount field is locked here, so the paid amount can only
                                    // come from tapping a row.
                                    ed_mtSotra.setEnabled(false);
                                    rv_mt_sotra.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rv_mt_sotra, new ClickListener() {
                                        @Override
                                        public void onClick(View view, int position) {

                                            // A row tap copies the row's amount into the field,
                                            // shows the pay button and stores operation, id and
                                            // info in the static fields for the later payment
                                            // steps.
                                            SotraCardMontant sotraMt = sotraCardMontants.get(position);
                                            ed_mtSotra.setText(sotraMt.montantSotra);
                                            bt_payer_sotra.setVisibility(View.VISIBLE);
                                            tv_operat.setText(String.valueOf(sotraMt.operation));
                                            tv_idC.setText(String.valueOf(sotraMt.id));
                                            operation = String.valueOf(sotraMt.operation);
                                            id = String.valueOf(sotraMt.id);
                                            info = "** "+String.valueOf(sotraMt.info);

                                            // Every flag is cleared first, so the check below
                                            // always sees false and sets it true: exactly one row
                                            // ends up selected, and tapping the selected row again
                                            // leaves it selected.
                                            for (SotraCardMontant montant1 : sotraCardMontants)
                                                montant1.isSelected = false;
                                            cardSotraMtAdapter.notifyDataSetChanged();
                                            if (sotraMt.isSelected) {
                                                sotraMt.isSelected = false;
                                            } else {
                                                sotraMt.isSelected = true;
                                            }
                                            // Passing the model as payload asks the adapter for a
                                            // partial rebind of the tapped row after the full
                                            // refresh above.
                                            cardSotraMtAdapter.notifyItemChanged(position, sotraMt);
                                        }

                                        @Override
                                        public void onLongClick(View view, int position) {
                                        }
                                    }));
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                    Log.i("SotraFragment", "chargePossibilities: "+chargePossibilities);
                                    Log.i("SotraFragment", "sotraCardMontants: "+sotraCardMontants);
                                }
                            }
                            // Reached by every success branch, including invalid, locked and C005
                            // cards, so the spinner always closes after a status true reply.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        } else {
                            // A status false reply shows the server's "message" and leaves the
                            // screen in its pre-lookup state.
                            Toast.makeText(getContext(), jsonResult.getString("message"), Toast.LENGTH_LONG).show();
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed or incomplete JSON, including a missing field in any branch,
                        // ends here with a generic message.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }
            }
            );
        } catch (Exception e) {
        }
    }

    /**
     * One listener shared by the back button, the pay button and the search button, dispatched by
     * view id.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibBack:
                    // Pops the top back-stack entry at once, using the activity saved in onAttach.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
                case R.id.bt_payer_sotra:
                   int montant;
                   try {
                       // Parsed as a double, then truncated toward zero: "2500.9" becomes 2500.
                       // Empty or non-numeric text shows a toast and leaves the switch without
                       // calling getFees.
                       montant = (int) Double.parseDouble(ed_mtSotra.getText().toString());
                   } catch (NumberFormatException e) {
                       Toast.makeText(getContext(), "Veuillez saisir un montant", Toast.LENGTH_LONG).show();
                       break;
                   }
                   // C001 amounts must lie in 200 to 100000 inclusive: 150 is refused, 200 and
                   // 100000 pass. Other types skip the range check because the amount comes from a
                   // chosen row.
                   if (cardTypeCode.equals("C001")){
                       if (montant>=200 && montant<=100000){
                           getFees(montant);
                       }else {
                           Toast.makeText(getContext(), "Montant entre 200 et 100000 FCFA", Toast.LENGTH_LONG).show();
                       }
                   }else {
                       getFees(montant);
                   }
                    break;
                case R.id.im_serach_sotra:
                    // An empty number puts an inline error on the field and makes no network call.
                    if (ed_numCardSotra.getText().toString().isEmpty()) {

                        ed_numCardSotra.setError("Ce champs ne doit pas etre vide");
                    } else {
                      // This local num shadows the static field, so a search does not change the
                      // value used by onCreateView.
                      String num=  ed_numCardSotra.getText().toString();
                        getCardInfo(num);
                    }
                    break;
            }
        }
    };

    /**
     * Asks the fees endpoint what the given amount costs for the current sub-service and client,
     * then shows a recap dialog with the amount, fees and total. Its pay button checks the wallet
     * balances and opens the PIN dialog, and a correct PIN sends the transfer whose callback
     * records the top-up or subscription. Exceptions while building the request are swallowed.
     */
    private void getFees(int montant) {
        try {
            HashMap<String, String> param = new HashMap<>();
            // The amount is sent as an integer string, so decimals were already dropped by the pay
            // button parse.
            param.put("mt", Integer.toString(montant));
            String ss_svces= Utils.sous_service.Id_sous_service;
            param.put("ss_svces", ss_svces);
            param.put("id_client", Utils.user_data.client_id);
            Log.i("RechargementFragment", "getFees: "+param);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            Utils.api_call(getContext(), "https://transport.service.example/ws_v2/BFree/GetFeesDev",1,param, new Utils.ResponseCallback() {
                @Override
                public void OnError(String error) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnSuccess(String result) {
                    try {

                        Log.i("SotraFragment", "result rechargerCard: "+result);
                        JSONObject jsonResult = new JSONObject(result);
                        boolean status = jsonResult.getBoolean("status");
                        if (status == true) {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // mtht is the amount shown as the card amount and later sent to the
                            // card endpoints; mtttc is the total checked against the balances and
                            // debited by the transfer; frais is the fee shown and sent with the
                            // transfer.
                            String montant_recu = jsonResult.getJSONObject("data").getString("mtht");
                            String mtTotal = jsonResult.getJSONObject("data").getString("mtttc");
                            String frais = jsonResult.getJSONObject("data").getString("frais");
                            // The recap layout is reused with relabeled rows: card number, card
                            // holder and card type take the place of the layout's default labels.
                            View dialogview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recap_assur, null);
                            TextView tv_recapNumP = dialogview.findViewById(R.id.tv_recapNumP);
                            TextView tv_info = dialogview.findViewById(R.id.tv_info);
                            TextView tv_nomRecapPrdt = dialogview.findViewById(R.id.tv_nomRecapPrdt);
                            TextView tv_nomRecapQtce = dialogview.findViewById(R.id.tv_nomRecapQtce);
                            TextView tv_recapMt = dialogview.findViewById(R.id.tv_recapMt);
                            TextView tv_nomRec = dialogview.findViewById(R.id.tv_nomRec);
                            TextView tv_numRec = dialogview.findViewById(R.id.tv_numRec);
                            TextView tv_text1 = dialogview.findViewById(R.id.tv_text1);
                            TextView tv_text2 = dialogview.findViewById(R.id.tv_text2);
                            TextView tv_text3 = dialogview.findViewById(R.id.tv_text3);
                            TextView tv_resultFrais = dialogview.findViewById(R.id.tv_resultFrais);
                            TextView tv_resultMtTotal = dialogview.findViewById(R.id.tv_resultMtTotal);
                            final Button btn_Recap_payer = dialogview.findViewById(R.id.btn_Recap_payer);
                            final Button btn_refuser = dialogview.findViewById(R.id.btn_refuser);
                            final LinearLayout ln_code = dialogview.findViewById(R.id.ln_code);
                            LinearLayout ln_info = dialogview.findViewById(R.id.ln_info);
                            AlertDialog.Builder regBuilder = new AlertDialog.Builder(getContext());
                            regBuilder.setView(dialogview);
                            tv_text1.setText("Numéro de carte:");
                            tv_text2.setText("Détenteur de la carte:");
                            tv_text3.setText("Type de carte:");
                            btn_Recap_payer.setText("PAYER");
                            // The code row is hidden and the info row shown, carrying the static
                            // info text set by the last subscription row tap.
                            ln_code.setVisibility(View.GONE);
                            ln_info.setVisibility(View.VISIBLE);

                            String num = ed_numCardSotra.getText().toString();
                            tv_recapNumP.setText(num);
                            tv_nomRecapPrdt.setText(tv_nom_det.getText().toString());
                            tv_nomRecapQtce.setText(tv_typeCard.getText().toString());
                            tv_recapMt.setText(montant_recu);
                            // The payer block shows the signed-in client's name and contact from
                            // Utils.user_data.
                            tv_nomRec.setText(Utils.user_data.client_name + " " + Utils.user_data.client_prenom);
                            tv_numRec.setText(Utils.user_data.client_contact);
                            tv_resultFrais.setText(frais);
                            tv_resultMtTotal.setText(String.valueOf(mtTotal));
                            tv_info.setText(info);


                            // Kept in a field because setCardTopup and setCardSubcription dismiss
                            // this same dialog when their reply arrives.
                            alertDialog = regBuilder.create();
                            alertDialog.setCancelable(true);
                            alertDialog.show();
                            btn_Recap_payer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Payment is refused only when both the main and the bonus
                                    // balance are below the total: with balances "1000" and "5000"
                                    // and a total of "2100" the bonus covers it and the PIN dialog
                                    // opens.
                                    if (Integer.parseInt(Utils.actu_solde) < Integer.parseInt(mtTotal) && Integer.parseInt(Utils.actu_solde_bonus) < Integer.parseInt(mtTotal)) {
                                        Toast.makeText(getContext(), "Votre solde est insuffisant", Toast.LENGTH_LONG).show();

                                    } else {
                                        // The PIN dialog is built fresh on every pay tap and
                                        // stored in alertDialogPaie so the transfer callback can
                                        // close it.
                                        View dialogview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pin, null);
                                        IndicatorDots mIndicatorDots = dialogview.findViewById(R.id.indicator_dotsD);
                                        PinLockView view = dialogview.findViewById(R.id.pin_lock_viewD);

                                        AlertDialog.Builder regBuilder = new AlertDialog.Builder(getContext());
                                        regBuilder.setView(dialogview);
                                        alertDialogPaie = regBuilder.create();
                                        alertDialogPaie.setCancelable(true);
                                        alertDialogPaie.show();
                                        view.attachIndicatorDots(mIndicatorDots);
                                        // onComplete fires once six digits are entered.
                                        view.setPinLength(6);

                                        view.setPinLockListener(new PinLockListener() {
                                            @Override
                                            public void onComplete(String pin) {
                                                // Cleared before checking, so the dots empty whether
                                                // the PIN is right or wrong and the user can retry
                                                // in the same dialog.
                                                view.resetPinLockView();
                                                try {

                                                    // Compared with the stored value from
                                                    // Utils.getUser_mdp; a mismatch only shows a toast
                                                    // and leaves the dialog open.
                                                    if (pin.equals(Utils.getUser_mdp())) {

                                                        if (getActivity() != null) {
                                                            ((MainActivity) getActivity()).progressDialog.show();
                                                        } else if (getContext() != null) {
                                                            ((MainActivity) getContext()).progressDialog.show();
                                                        }

                                                        // The transfer debits the total including fees, with
                                                        // trans_type "C" and receiver type "F", credits the
                                                        // sub-service's Frs_contact, and puts the card
                                                        // number in trans_details.
                                                        HashMap<String, String> params = new HashMap<>();
                                                        params.put("transaction_montant", mtTotal);
                                                        params.put("transaction_frais",  frais);
                                                        params.put("sous_service_id", Utils.sous_service.Id_sous_service);
                                                        params.put("trans_type", "C");
                                                        params.put("id_client", Utils.user_data.client_id);
                                                        params.put("trans_type_recepteur", "F");
                                                        params.put("client_contact_recepteur", Utils.sous_service.Frs_contact);
                                                        params.put("trans_dss_id", "");
                                                        params.put("trans_details", ed_numCardSotra.getText().toString());
                                                        params.put("client_contact", Utils.user_data.client_contact);
                                                        if (getActivity() != null) {
                                                            ((MainActivity) getActivity()).progressDialog.show();
                                                        } else if (getContext() != null) {
                                                            ((MainActivity) getContext()).progressDialog.show();
                                                        }

                                                        // The wallet transfer must succeed before the card
                                                        // endpoint is called, because its "data" field
                                                        // supplies the transaction id the card endpoint
                                                        // receives.
                                                        Utils.api_call(getContext(), "https://internal.service.example/v4-003/transfert.php", 1,params, new Utils.ResponseCallback() {
                                                            @Override
                                                            public void OnError(String error) {
                                                                if (getActivity() != null) {
                                                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                } else if (getContext() != null) {
                                                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                                                }
                                                            }

                                                            @Override
                                                            public void OnSuccess(String result) {

                                                                try {
                                                                    // The PIN dialog closes as soon as any reply
                                                                    // arrives, success or not.
                                                                    alertDialogPaie.dismiss();
                                                                    Log.e("TranspRech", "resultPaiement: "+result);
                                                                    JSONObject jsonObject = new JSONObject(result);
                                                                    int success = jsonObject.getInt("success");
                                                                    // Success here is an integer flag in "success", and
                                                                    // a failure's text is read from "msg", unlike the
                                                                    // card and fee endpoints, which use a boolean
                                                                    // "status" and "message".
                                                                    if (success == 1) {
                                                                        jsonObject.getString("data");
                                                                        if (getActivity() != null) {
                                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                        } else if (getContext() != null) {
                                                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                                                        }
                                                                        // Chooses the second call from the static
                                                                        // cardTypeCode: C001 goes to top-up with mtht, every
                                                                        // other type to subscription.
                                                                        if (cardTypeCode.equals("C001")) {
                                                                            setCardTopup(String.valueOf(ed_numCardSotra.getText().toString()), montant_recu, jsonObject.getString("data"),mtTotal,frais);

                                                                        }else {
                                                                            // The tapped row's id is passed as choix and its
                                                                            // operation as nbreMonth; amount, total and fees
                                                                            // only feed the success screen.
                                                                            setCardSubcription(ed_numCardSotra.getText().toString(), jsonObject.getString("data"),id,operation,montant_recu,mtTotal,frais);

                                                                        }

                                                                    } else {
                                                                        Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                                                        if (getActivity() != null) {
                                                                            ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                        } else if (getContext() != null) {
                                                                            ((MainActivity) getContext()).progressDialog.dismiss();
                                                                        }

                                                                    }
                                                                } catch (JSONException e) {
                                                                    Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                                                                    e.printStackTrace();
                                                                    if (getActivity() != null) {
                                                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                                                    } else if (getContext() != null) {
                                                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                                                    }
                                                                }

                                                            }
                                                        });
                                                    } else {
                                                        Toast.makeText(getContext(), "Le PIN est incorrect", Toast.LENGTH_LONG).show();
                                                    }


                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onEmpty() {

                                            }

                                            @Override
                                            public void onPinChange() {

                                            }
                                        });

                                    }
                                    // Runs after every pay tap, so the recap dialog closes even
                                    // when the balance check fails.
                                    alertDialog.dismiss();
                                }
                            });
                            btn_refuser.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Refusing only closes the recap; nothing has been charged at
                                    // this point.
                                    alertDialog.dismiss();
                                }
                            });

                        } else {
                            // On a status false fee reply the spinner is hidden and the server's
                            // message shown; no dialog is created.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            Toast.makeText(getContext(), jsonResult.getString("message"), Toast.LENGTH_LONG).show();

                        }
                    } catch (JSONException e) {
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }
            }
            );
        } catch (Exception e) {
        }
    }

    /**
     * Records a subscription on the card for an already completed transfer, sending the card
     * number, the transfer id, choix and nbreMonth. amount, mtTotal and frais are not sent; they
     * are only passed to the success screen. The result decides between SuccessActivityFragment
     * and CancelFragment.
     */
    public final void setCardSubcription(String cardNumber, String idTransaction,String choix,String nbreMonth,String amount,String mtTotal,String frais) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("cardNumber", cardNumber);
            param.put("idtransactionPartner", idTransaction);
            param.put("choix", choix);
            param.put("nbreMonth", nbreMonth);

            Log.i("param", "paramBooking: "+param);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            Utils.api_call(getContext(), "https://transport.service.example/ws_v2/Sotra/setCardSubscription",1,param, new Utils.ResponseCallback() {
                @Override
                public void OnError(String error) {
                    // This runs after the money has already moved through the transfer, which is
                    // why the message asks the user to contact customer service.
                    Toast.makeText(getContext(), "Erreur de connexion : le paiement n'a pas pu etre enregistre, veuillez contacter le service client", Toast.LENGTH_LONG).show();
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnSuccess(String result) {
                    try {

                        Log.i("SotraFragment", "result setsetCardTopup: "+result);
                        JSONObject jsonResult = new JSONObject(result);
                        // The boolean is turned into "true" or "false" and compared as a string,
                        // which gives the same result as testing the boolean directly.
                        String statusC = jsonResult.getBoolean("status") == true ? "true" : "false";
                        if (statusC.equals("true")) {
                            // The success screen receives the sub-service label, the amount, the
                            // payer contact, currency XOF, the operation type and card number, and
                            // the total and fees.
                            Fragment successActivityFragment = new SuccessActivityFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isService", true);
                            bundle.putString("service", Utils.sous_service.Lib_sous_service);
                            bundle.putString("montant", amount);
                            bundle.putString("moyen_paiement", Utils.user_data.client_contact);
                            bundle.putString("devise", "XOF");
                            bundle.putString("type_operation", "Souscription de carte");
                            bundle.putString("valeur_operation", "Numéro de carte: " + ed_numCardSotra.getText().toString());
                            bundle.putString("mtTotal", mtTotal);
                            bundle.putString("frais", frais);

                            // alertDialog is the recap dialog from getFees; it must already have
                            // been assigned, since this path dereferences it.
                            alertDialog.dismiss();
                            successActivityFragment.setArguments(bundle);
                            // Replaces the content of target_container with a left slide; the cast
                            // needs getContext to be the MainActivity host.
                            Utils.switchFragmentWithAnimation(R.id.target_container, successActivityFragment, ((MainActivity) getContext()), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(getContext(), jsonResult.getString("message"), Toast.LENGTH_LONG).show();
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // A refused subscription shows the server message twice: as a toast
                            // and as the "msg" argument of CancelFragment.
                            Fragment canceFragment = new CancelFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", jsonResult.getString("message"));
                            alertDialog.dismiss();
                            canceFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, canceFragment, ((MainActivity) getContext()), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }
            }
            );
        } catch (Exception e) {
        }
    }

    /**
     * Records a top-up of amount on the card for an already completed transfer, sending the
     * transfer id under the key "I". mtTotal and frais are not sent and only reach the success
     * screen; the reply is handled the same way as in setCardSubcription.
     */
    public final void setCardTopup(String cardNumber, String amount, String idTransaction,String mtTotal,String frais) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("cardNumber", cardNumber);
            // amount is the fee endpoint's mtht value, the sum before fees, not the total that was
            // debited.
            param.put("amount", amount);
            param.put("I", idTransaction);

            Log.i("param", "paramBooking: "+param);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }
            Utils.api_call(getContext(), "https://transport.service.example/ws_v2/Sotra/setCardTopup",1,param, new Utils.ResponseCallback() {
                @Override
                public void OnError(String error) {
                    // As with subscriptions, a transport error here comes after the transfer has
                    // been charged.
                    Toast.makeText(getContext(), "Erreur de connexion : le paiement n'a pas pu etre enregistre, veuillez contacter le service client", Toast.LENGTH_LONG).show();
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnSuccess(String result) {
                    try {

                        Log.i("SotraFragment", "result setsetCardTopup: "+result);
                        JSONObject jsonResult = new JSONObject(result);
                        // Same string conversion as in setCardSubcription; only a boolean true
                        // leads to the success screen.
                        String statusC = jsonResult.getBoolean("status") == true ? "true" : "false";
                        if (statusC.equals("true")) {
                            Fragment successActivityFragment = new SuccessActivityFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isService", true);
                            bundle.putString("service", Utils.sous_service.Lib_sous_service);
                            bundle.putString("montant", amount);
                            bundle.putString("moyen_paiement", Utils.user_data.client_contact);
                            bundle.putString("devise", "XOF");
                            // Only the operation label differs from the subscription success
                            // bundle.
                            bundle.putString("type_operation", "Recharge de carte Sotra");
                            bundle.putString("valeur_operation", "Numéro de carte: " + ed_numCardSotra.getText().toString());
                            bundle.putString("mtTotal", mtTotal);
                            bundle.putString("frais", frais);

                            alertDialog.dismiss();
                            successActivityFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, successActivityFragment, ((MainActivity) getContext()), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(getContext(), jsonResult.getString("message"), Toast.LENGTH_LONG).show();
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                            // A refused top-up opens CancelFragment with the server message, after
                            // the toast and after hiding the spinner.
                            Fragment canceFragment = new CancelFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", jsonResult.getString("message"));
                            alertDialog.dismiss();
                            canceFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, canceFragment, ((MainActivity) getContext()), "CancelFragment", Utils.AnimationType.SLIDE_LEFT);
                        }
                    } catch (JSONException e) {
                        // A malformed reply leaves the user on this screen with the recap dialog
                        // still open, since only the spinner is dismissed here.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        } else if (getContext() != null) {
                            ((MainActivity) getContext()).progressDialog.dismiss();
                        }
                    }
                }
            }
            );
        } catch (Exception e) {
        }
    }

}
