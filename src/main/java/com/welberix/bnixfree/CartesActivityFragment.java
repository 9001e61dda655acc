/*
 * Shows the signed-in client's bank cards or bank accounts in one RecyclerView, with two tab
 * buttons that switch between them. The field act records the active tab. getCard loads cards, and
 * the account button's listener loads accounts. Each reply builds a fresh list of Carte_banque and
 * binds a new CartesAdapter to it only if its tab is still active. A row tap picks cartes or
 * comptes by act and the row position, packs the row into a Bundle, sets static fields on Utils
 * and opens a details fragment. The host activity must be a MainActivity, because every request
 * shows and dismisses its progressDialog.
 */
package com.welberix.bnixfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.CartesAdapter;
import com.welberix.bnixfree.models.Carte_banque;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartesActivityFragment extends Fragment {

    /**
     * Filled in onCreateView. Both request paths and the row-tap listener rely on it being set
     * before they run.
     */
    public RecyclerView recyclerView;
    /**
     * Anchor for the add-menu Snackbar shown by btAjouter.
     */
    public ConstraintLayout constraintLayout_cont;
    // Current Context
    public FragmentActivity myContext;
    /**
     * Cards from the last successful card reply. getCard's reply assigns a new list here rather
     * than refilling this one, so an adapter bound to an older list keeps showing that older list.
     */
    public ArrayList<Carte_banque> cartes = new ArrayList<>();
    /**
     * Never updated in place: every refresh builds a new adapter and sets it on recyclerView.
     */
    public CartesAdapter cartesAdapter;
    public FloatingActionButton floatingActionButton2, floatingActionButton3, floatingActionButton4;
    public ImageButton btAjouter;
    public Button btn_compte, btn_carte;
    /**
     * Either "carte" or "compte". onCreateView starts it at "carte", and the tab listener changes
     * it. Replies check it before rebinding, and the row-tap listener uses it to choose which list
     * a position indexes.
     */
    public String act;
    /**
     * Empty-list label. Each request hides it, and a reply shows it when its own tab is active and
     * the list it built is empty.
     */
    public TextView tv_info_card;
    /**
     * Accounts from the last successful account reply. This list is replaced the same way as
     * cartes.
     */
    public ArrayList<Carte_banque> comptes = new ArrayList<>();

    /**
     * Loads the client's cards. It shows the progress dialog, clears the list and label, posts
     * client_id to the card endpoint and rebuilds cartes from the JSON reply. It is called on
     * creation and each time the card tab is pressed.
     */
    public void getCard(){
        //REQUETE
        if(getActivity()!=null){
            ((MainActivity)getActivity()).progressDialog.show();
        }
        else if(getContext()!=null){
            ((MainActivity)getContext()).progressDialog.show();
        }
        // Emptying comptes and binding a fresh adapter to it clears the screen while the request
        // runs. The response then replaces cartes with a new object instead of refilling it.
        comptes.clear();
        cartesAdapter = new CartesAdapter(getActivity(), comptes);
        recyclerView.setAdapter(cartesAdapter);
        tv_info_card.setVisibility(View.GONE);
        // Form fields for the POST. The only key is client_id.
        HashMap<String, String> map = new HashMap<>();
        // The real client_id is sent only when both user_data and its client_solde are non-null.
        // Otherwise the literal "0" is sent.
        if (Utils.user_data != null && Utils.user_data.client_solde != null) {
            map.put("client_id", Utils.user_data.client_id);
        } else {
            map.put("client_id", "0");
        }
        // The reply is handled by a callback. Both callbacks return early once the fragment is
        // detached, because getActivity() is then null and the MainActivity casts would fail.
        Utils.api_call(getContext(), "https://api.backend.example/v4-003/cartes_visa.php?action=r", 1, map, new Utils.ResponseCallback() {
            @Override
            public void OnError(String error) {
                // A failed request only dismisses the dialog. The screen stays as getCard left it,
                // with an empty list and the label hidden.
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity)getActivity()).progressDialog.dismiss();
            }

            @Override
            public void OnSuccess(String response) {
                if (getActivity() == null) {
                    return;
                }
                JSONObject result;
                try {
                    result = new JSONObject(response);
                    // This endpoint marks success with an integer: only 1 counts. Any other value
                    // goes to the else branch, and a missing key throws into the catch.
                    if (result.getInt("success") == 1) {
                        cartes = new ArrayList<>();
                        JSONArray list = result.getJSONArray("data");
                        // Each element of the data array becomes one Carte_banque, built by the
                        // JSONObject constructor. If any element fails to parse, the loop stops at
                        // the catch and the partly built list is never shown.
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject value = list.getJSONObject(i);
                            Carte_banque carte = new Carte_banque(value);
                            // Every card starts unselected.
                            carte.isSelected = false;
                            cartes.add(carte);
                        }
                        // For example, a reply {"success":1,"data":[]} while on the card tab
                        // leaves cartes empty and shows the label.
                        if (cartes.size() == 0 && act.equals("carte")) {
                            tv_info_card.setVisibility(View.VISIBLE);
                        }
                        ((MainActivity)getActivity()).progressDialog.dismiss();
                        // The dialog is dismissed before the adapter swap, so it closes even when
                        // the tab has changed.
                        Log.i("CarteFragment", "Nombre de cartes: " + cartes.size());
                        // A reply that comes back after the account tab was pressed leaves the
                        // accounts on screen.
                        if (act.equals("carte")) {
                            cartesAdapter = new CartesAdapter(getActivity(), cartes);
                            recyclerView.setAdapter(cartesAdapter);
                        }
                    } else {
                        // A failure reply also drops any earlier cards, so a later row tap on the
                        // card tab finds an empty list.
                        cartes = new ArrayList<>();
                        // cartes was just replaced by an empty list, so this shows the label
                        // whenever the carte tab is active.
                        if (cartes.size() == 0 && act.equals("carte")) {
                            tv_info_card.setVisibility(View.VISIBLE);
                        }
                        // The message is shown as a long Toast unless it is exactly "Aucun ligne".
                        // In that case only the empty label appears.
                        if (!result.getString("msg").equals("Aucun ligne")) {
                            Toast.makeText(getContext(), result.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                        ((MainActivity)getActivity()).progressDialog.dismiss();
                        Log.i("CarteFragment", "msg Liste des cartes: " + result.getString("msg"));
                    }
                } catch (JSONException e) {
                    ((MainActivity)getActivity()).progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * One listener serves both tab buttons, switching on the view id. The account branch runs its
     * request inline, while the card branch delegates to getCard.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_compte:
                    // act is set before the request, so a card reply that arrives afterwards sees
                    // "compte" and does not rebind.
                    act = "compte";
                    // The active tab gets the colorBackgroundBtnPJ background with white text, and
                    // the other tab gets the reverse. The card branch mirrors this exactly.
                    btn_compte.setBackgroundColor(getContext().getResources().getColor(R.color.colorBackgroundBtnPJ));
                    btn_compte.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
                    btn_carte.setBackgroundColor(getContext().getResources().getColor(R.color.colorWhite));
                    btn_carte.setTextColor(getContext().getResources().getColor(R.color.colorBackgroundBtnPJ));

                    if(getActivity()!=null){
                        ((MainActivity)getActivity()).progressDialog.show();
                    }
                    else if(getContext()!=null){
                        ((MainActivity)getContext()).progressDialog.show();
                    }
                    // Clearing cartes and binding a fresh adapter to it empties the screen while
                    // the account request runs, just as getCard does with comptes.
                    cartes.clear();
                    cartesAdapter = new CartesAdapter(getActivity(), cartes);
                    recyclerView.setAdapter(cartesAdapter);
                    tv_info_card.setVisibility(View.GONE);
                    HashMap<String, String> map = new HashMap<>();
                    // Same client_id rule as getCard: the real id only when user_data and
                    // client_solde are both non-null, otherwise "0".
                    if (Utils.user_data != null && Utils.user_data.client_solde != null) {
                        map.put("client_id", Utils.user_data.client_id);
                    } else {
                        map.put("client_id", "0");
                    }
                    // Account list request. Its callbacks follow the same detach check and dialog
                    // handling as getCard.
                    Utils.api_call(getContext(), "https://api.backend.example/v4-003/compte_bancaire.php?op=l", 1, map, new Utils.ResponseCallback() {
                        @Override
                        public void OnError(String error) {
                            if (getActivity() == null) {
                                return;
                            }
                            ((MainActivity)getActivity()).progressDialog.dismiss();
                        }

                        @Override
                        public void OnSuccess(String response) {
                            if (getActivity() == null) {
                                return;
                            }
                            JSONObject result;
                            try {
                                result = new JSONObject(response);
                                Log.i("CartesCpteFragment", "result comptes received");
                                // This endpoint marks success with a boolean status field, unlike
                                // the integer success field the card endpoint uses.
                                if (result.getBoolean("status")) {
                                    comptes = new ArrayList<>();
                                    JSONArray list = result.getJSONArray("data");
                                    for (int i = 0; i < list.length(); i++) {
                                        JSONObject value = list.getJSONObject(i);
                                        // Each account is built from seven string fields.
                                        // getString throws if any of them is missing, which stops
                                        // the whole list in the catch.
                                        Carte_banque cpte = new Carte_banque(value.getString("id_compte"), value.getString("intitule_compte"), value.getString("client_number"), value.getString("num_compte"), value.getString("etat_compte"), value.getString("date_ajout"), value.getString("mobile_compte"));
                                        // Account type is reduced to two values. A null or "B"
                                        // type_compte gives "B". Any other value, for example "X",
                                        // gives "F", and only then are login_valoryx and
                                        // password_valoryx read, so both must be present.
                                        if (value.isNull("type_compte") || value.getString("type_compte").equals("B")) {
                                            cpte.type_compte = "B";
                                        } else {
                                            cpte.type_compte = "F";
                                            cpte.login_valoryx=value.getString("login_valoryx");
                                            cpte.password_valoryx=value.getString("password_valoryx");
                                        }
                                        comptes.add(cpte);
                                    }
                                    // An empty data array shows the label, but only while the
                                    // account tab is active.
                                    if (comptes.size() == 0 && act.equals("compte")) {
                                        tv_info_card.setVisibility(View.VISIBLE);
                                    }
                                    Log.i("CartesFragment", "Nombre de comptes: " + comptes.size());
                                    // Rebinding is skipped if the user has gone back to the card
                                    // tab before this reply arrived.
                                    if (act.equals("compte")) {
                                        cartesAdapter = new CartesAdapter(getActivity(), comptes);
                                        recyclerView.setAdapter(cartesAdapter);
                                    }
                                    ((MainActivity)getActivity()).progressDialog.dismiss();

                                } else {
                                    // comptes was just replaced by an empty list, so this shows
                                    // the label whenever the compte tab is active.
                                    comptes = new ArrayList<>();
                                    // Because comptes was just emptied, a failure reply on the
                                    // account tab always shows the label.
                                    if (comptes.size() == 0 && act.equals("compte")) {
                                        tv_info_card.setVisibility(View.VISIBLE);
                                    }
                                    // The message is shown as a Toast unless it is exactly "Aucun
                                    // ligne", the same rule the card reply uses.
                                    if (!result.getString("msg").equals("Aucun ligne")) {
                                        Toast.makeText(getContext(), result.getString("msg"), Toast.LENGTH_LONG).show();
                                    }
                                    ((MainActivity)getActivity()).progressDialog.dismiss();
                                }
                            } catch (JSONException e) {
                                ((MainActivity)getActivity()).progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    });

                    break;
                case R.id.btn_carte:
                    // Switching back to cards recolors the tabs and reloads from the server. The
                    // list already in cartes is not reused.
                    act = "carte";
                    btn_carte.setBackgroundColor(getContext().getResources().getColor(R.color.colorBackgroundBtnPJ));
                    btn_carte.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
                    btn_compte.setBackgroundColor(getContext().getResources().getColor(R.color.colorWhite));
                    btn_compte.setTextColor(getContext().getResources().getColor(R.color.colorBackgroundBtnPJ));

                    getCard();

                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public CartesActivityFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        // The cast assumes the host is a FragmentActivity and throws otherwise.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cartes, container, false);
        // Starting on "carte" makes the getCard call at the end of this method fill the card tab
        // first.
        act = "carte";
        recyclerView = view.findViewById(R.id.recycler_view);
        constraintLayout_cont = view.findViewById(R.id.constraintLayout_cont);
        btAjouter = view.findViewById(R.id.btAjouter);
        btn_carte = view.findViewById(R.id.btn_carte);
        btn_compte = view.findViewById(R.id.btn_compte);
        tv_info_card = view.findViewById(R.id.tv_info_card);
        ImageButton ibBack = view.findViewById(R.id.ibBack);
        // Vertical list layout with the default add and remove animations.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        btn_carte.setOnClickListener(mEventListener);
        btn_compte.setOnClickListener(mEventListener);

        // Row taps are detected by RecyclerTouchListener rather than by the adapter. The position
        // it reports is used as an index into whichever list act selects.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Fragment carteFragment;
                // On the card tab, the tapped card opens CarteDetailsActivityFragment, carrying
                // its fields in the Bundle.
                if (act.equals("carte")) {
                    // position indexes cartes, so the adapter must be showing this same list
                    // object. getCard rebinds the adapter to the list it just filled while this
                    // tab is on.
                    Carte_banque carte_banque = (Carte_banque) cartes.get(position);
                    // The first nine characters of Num_compte choose the Bundle variant.
                    // Num_compte needs at least 9 characters, or substring throws.
                    String code = carte_banque.Num_compte.substring(0, 9);
                    carteFragment = new CarteDetailsActivityFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("lib_card", carte_banque.Libelle_carte);
                    bundle.putString("expire_date", carte_banque.Date_exp);
                    bundle.putString("num_compte", carte_banque.Num_compte);
                    bundle.putString("client_id", carte_banque.Client_id);
                    bundle.putString("id_carte", carte_banque.Id_carte);
                    bundle.putString("rib", carte_banque.Cle_rib);
                    Utils.custumerId=carte_banque.Cle_rib;
                    Log.i("card","carte_banque url: " + carte_banque.Url_icon);
                    // There are three variants. A matching prefix gives val "carteBni" with the
                    // card's masked PAN and icon. Otherwise, a Cle_rib other than "0" gives
                    // "carte" with the same two fields. A Cle_rib of "0" gives "cptebq" with no
                    // icon, a fixed mask and lastdigits "0".
                    if (code.equals("4590 - 52")) {
                            bundle.putString("masked_pan", carte_banque.Masked_pan);
                            bundle.putString("rib", carte_banque.Cle_rib);
                            bundle.putString("imUrl", carte_banque.Url_icon);
                            bundle.putString("val", "carteBni");
                            // Takes the four characters at indexes 21 through 24, so Num_compte
                            // must be at least 25 characters long.
                            Utils.lastdigits = carte_banque.Num_compte.substring(21, 25);

                    } else {
                        if (!carte_banque.Cle_rib.equals("0")) {
                            bundle.putString("imUrl", carte_banque.Url_icon);
                            bundle.putString("masked_pan", carte_banque.Masked_pan);
                            bundle.putString("val", "carte");
                            Utils.lastdigits = carte_banque.Num_compte.substring(21, 25);
                        } else {
                            bundle.putString("imUrl", "");
                            bundle.putString("masked_pan", "0000-0000-0000-0000");
                            bundle.putString("val", "cptebq");
                            Utils.lastdigits = "0";
                        }

                    }

                    carteFragment.setArguments(bundle);
                    // The details screen replaces the content of target_container with a
                    // slide-down animation.
                    Utils.switchFragmentWithAnimation(R.id.target_container, carteFragment, getActivity(), "CarteDetailsActivityFragment", Utils.AnimationType.SLIDE_DOWN);

                } else {
                    // On the account tab, the tapped account is also stored in Utils.carte, and
                    // its type_compte then chooses the destination screen.
                    Carte_banque carte_banque = (Carte_banque) comptes.get(position);
                    Utils.carte=carte_banque;
                    String code = carte_banque.Num_compte.substring(0, 9);
                    // A "B" account opens CarteDetailsActivityFragment, and an "F" account opens
                    // CompteFinDetailsActivityFragment. Any other value falls to the last branch,
                    // which builds the same Bundle as "B".
                    if (Utils.carte.type_compte.equals("B")) {
                        carteFragment = new CarteDetailsActivityFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("lib_card", carte_banque.Libelle_carte);
                        bundle.putString("expire_date", carte_banque.Date_exp);
                        bundle.putString("num_compte", carte_banque.Num_compte);
                        bundle.putString("client_id", carte_banque.Client_id);
                        bundle.putString("id_carte", carte_banque.Id_carte);
                        bundle.putString("rib", carte_banque.Cle_rib);
                        // Account Bundles also carry the account's mobile number under "number",
                        // which the card branch does not set.
                        bundle.putString("number", carte_banque.mobile_compte);
                        Utils.custumerId = carte_banque.Cle_rib;
                        Log.i("card", "carte_banque url: " + carte_banque.Url_icon);
                        if (code.equals("4590 - 52")) {
                                bundle.putString("masked_pan", carte_banque.Masked_pan);
                                bundle.putString("rib", carte_banque.Cle_rib);
                                bundle.putString("imUrl", carte_banque.Url_icon);
                                bundle.putString("val", "carteBni");
                                Utils.lastdigits = carte_banque.Num_compte.substring(21, 25);

                        } else {
                            if (!carte_banque.Cle_rib.equals("0")) {
                                bundle.putString("imUrl", carte_banque.Url_icon);
                                bundle.putString("masked_pan", carte_banque.Masked_pan);
                                bundle.putString("val", "carte");
                                // Same 25-character minimum on Num_compte as on the card path.
                                Utils.lastdigits = carte_banque.Num_compte.substring(21, 25);
                            } else {
                                bundle.putString("imUrl", "");
                                bundle.putString("masked_pan", "0000-0000-0000-0000");
                                bundle.putString("val", "cptebq");
                                Utils.lastdigits = "0";
                            }
                        }

                        carteFragment.setArguments(bundle);
                        Utils.switchFragmentWithAnimation(R.id.target_container, carteFragment, getActivity(), "CarteDetailsActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    }
                else if (Utils.carte.type_compte.equals("F")) {
                        // Same Bundle contents as the "B" branch. Only the destination fragment
                        // differs.
                        carteFragment = new CompteFinDetailsActivityFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("lib_card", carte_banque.Libelle_carte);
                        bundle.putString("expire_date", carte_banque.Date_exp);
                        bundle.putString("num_compte", carte_banque.Num_compte);
                        bundle.putString("client_id", carte_banque.Client_id);
                        bundle.putString("id_carte", carte_banque.Id_carte);
                        bundle.putString("rib", carte_banque.Cle_rib);
                        bundle.putString("number", carte_banque.mobile_compte);
                        Utils.custumerId = carte_banque.Cle_rib;
                        Log.i("card","carte_banque url: " + carte_banque.Url_icon);
                        if (code.equals("4590 - 52")) {
                                bundle.putString("masked_pan", carte_banque.Masked_pan);
                                bundle.putString("rib", carte_banque.Cle_rib);
                                bundle.putString("imUrl", carte_banque.Url_icon);
                                bundle.putString("val", "carteBni");
                                Utils.lastdigits = carte_banque.Num_compte.substring(21, 25);

                        }
                        else {
                            if (!carte_banque.Cle_rib.equals("0")) {
                                bundle.putString("imUrl", carte_banque.Url_icon);
                                bundle.putString("masked_pan", carte_banque.Masked_pan);
                                bundle.putString("val", "carte");
                                Utils.lastdigits = carte_banque.Num_compte.substring(21, 25);
                            } else {
                                bundle.putString("imUrl", "");
                                bundle.putString("masked_pan", "0000-0000-0000-0000");
                                bundle.putString("val", "cptebq");
                                Utils.lastdigits = "0";
                            }
                        }

                        carteFragment.setArguments(bundle);
                        // The transaction tag is "CarteDetailsActivityFragment" here too, so all
                        // three account destinations share one tag.
                        Utils.switchFragmentWithAnimation(R.id.target_container, carteFragment, getActivity(), "CarteDetailsActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                        }
                else {
                        // Fallback for any type other than "B" or "F": it behaves exactly like the
                        // "B" branch.
                        carteFragment = new CarteDetailsActivityFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("lib_card", carte_banque.Libelle_carte);
                        bundle.putString("expire_date", carte_banque.Date_exp);
                        bundle.putString("num_compte", carte_banque.Num_compte);
                        bundle.putString("client_id", carte_banque.Client_id);
                        bundle.putString("id_carte", carte_banque.Id_carte);
                        bundle.putString("rib", carte_banque.Cle_rib);
                        bundle.putString("number", carte_banque.mobile_compte);
                        Utils.custumerId = carte_banque.Cle_rib;
                        Log.i("card", "carte_banque url: " + carte_banque.Url_icon);
                        if (code.equals("4590 - 52")) {
                                bundle.putString("masked_pan", carte_banque.Masked_pan);
                                bundle.putString("rib", carte_banque.Cle_rib);
                                bundle.putString("imUrl", carte_banque.Url_icon);
                                bundle.putString("val", "carteBni");
                                Utils.lastdigits = carte_banque.Num_compte.substring(21, 25);

                        }
                        else {
                            if (!carte_banque.Cle_rib.equals("0")) {
                                bundle.putString("imUrl", carte_banque.Url_icon);
                                bundle.putString("masked_pan", carte_banque.Masked_pan);
                                bundle.putString("val", "carte");
                                Utils.lastdigits = carte_banque.Num_compte.substring(21, 25);
                            } else {
                                bundle.putString("imUrl", "");
                                bundle.putString("masked_pan", "0000-0000-0000-0000");
                                bundle.putString("val", "cptebq");
                                Utils.lastdigits = "0";
                            }
                        }

                        carteFragment.setArguments(bundle);
                        Utils.switchFragmentWithAnimation(R.id.target_container, carteFragment, getActivity(), "CarteDetailsActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    }
                }
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        //Boutton retour
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops synchronously on the host's manager, returning to whatever was below this
                // fragment in the back stack.
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        // The add button is hidden here, but its listener below is still attached and would run if
        // it were made visible.
        btAjouter.setVisibility(View.GONE);
        btAjouter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //REDIRIGER VERS L AJOUT D UNE CARTE
                final Snackbar snackbar = Snackbar.make(constraintLayout_cont, "", Snackbar.LENGTH_INDEFINITE);

                // Get the Snackbar's layout view
                Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

                // Inflate our custom view
                int dp0 = 0;
                // Removing the Snackbar's own padding lets the custom view fill its whole area.
                layout.setPadding(dp0, dp0, dp0, dp0);
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams")
                View snackView = inflater.inflate(R.layout.custom_bank_choice, null);
                TextView tvClose = snackView.findViewById(R.id.snack_close);
                tvClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The close label only hides the menu.
                        snackbar.dismiss();
                    }
                });
                LinearLayout llayoutcarte=snackView.findViewById(R.id.demade_carte);
                llayoutcarte.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each option dismisses the Snackbar before switching fragments, so the
                        // menu does not stay over the new screen.
                        snackbar.dismiss();
                        Fragment commandeCarteFragment = new CommanderCarteFragment2();
                        // Card-order option. It is passed the tag "AgenceFragment".
                        Utils.switchFragmentWithAnimation(R.id.target_container, commandeCarteFragment, getActivity(), "AgenceFragment", Utils.AnimationType.SLIDE_DOWN);
                    }
                });
                LinearLayout llCarte=snackView.findViewById(R.id.carte);
                llCarte.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        Fragment carteFragment = new AjouterCarteActivityFragment();
                        Utils.switchFragmentWithAnimation(R.id.target_container, carteFragment, getActivity(), "AjouterCarteActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    }
                });
                LinearLayout llCompte=snackView.findViewById(R.id.compte);
                llCompte.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                        Fragment carteFragment = new AjouterCompteActivityFragment();
                        Utils.switchFragmentWithAnimation(R.id.target_container, carteFragment, getActivity(), "AjouterCompteActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                    }
                });
                // Add our custom view to the Snackbar layout.
                layout.addView(snackView, 0);
                // And show it!
                snackbar.show();
            }
        });

        FloatingActionMenu fab = (FloatingActionMenu) view.findViewById(R.id.floating_action_menu_2);
        floatingActionButton2=view.findViewById(R.id.floating_action_menu_item2);
        floatingActionButton3=view.findViewById(R.id.floating_action_menu_item3);
        floatingActionButton4=view.findViewById(R.id.floating_action_menu_item4);
        // First menu item: opens CartesPepayerFragment, passing the tag
        // "AjouterCarteActivityFragment".
        floatingActionButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment carteFragment = new CartesPepayerFragment();
                Utils.switchFragmentWithAnimation(R.id.target_container, carteFragment, getActivity(), "AjouterCarteActivityFragment", Utils.AnimationType.SLIDE_DOWN);
            }
        });
        // Second menu item: opens the add-account screen.
        floatingActionButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment carteFragment = new AjouterCompteActivityFragment();
                Utils.switchFragmentWithAnimation(R.id.target_container, carteFragment, getActivity(), "AjouterCompteActivityFragment", Utils.AnimationType.SLIDE_DOWN);
            }
        });
        // Third menu item: opens AjouterCompteFinActivityFragment, passing the same tag as the
        // second item.
        floatingActionButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment carteFragment = new AjouterCompteFinActivityFragment();
                Utils.switchFragmentWithAnimation(R.id.target_container, carteFragment, getActivity(), "AjouterCompteActivityFragment", Utils.AnimationType.SLIDE_DOWN);
            }
        });

        // The first load runs last, after recyclerView, tv_info_card and act are all set, because
        // getCard uses all three.
        getCard();
        return view;
    }


}
