/*
 * Shows the signed-in client's saved favourites for the current sub-service and routes on to the
 * next transfer or top-up screen. onCreateView reads the "page" argument into parametre, which
 * picks the title, which buttons show and where the other-transfer button leads. A page other than
 * "normal" is also stored in Utils.pageFav so the back-key listener can return to the keypad for
 * it. getAllFav rebuilds the list from storage and runs again after a favourite is added, or after
 * a swipe-delete is declined or cancelled. A swipe-delete asks for confirmation before it removes
 * the row and its stored record.
 */
package com.welberix.bnixfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.welberix.bnixfree.Util.SwipeToDeleteCallback;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.adapter.FavorisAdapter;
import com.welberix.bnixfree.models.Favoris;

import java.util.ArrayList;

public class FavorisFragment extends Fragment {
    public RecyclerView recyclerView;
    public TextView tv_msg1,tv_msg2 ;
    public ImageView im_identcard;
    public FragmentActivity myContext;


    public FavorisAdapter favorisAdapter;
    public ArrayList<Favoris> listFavoris = new ArrayList<Favoris>();

    public Button bt_autreTfrt, bt_suivant_visa;
    /**
     * Value of the "page" argument; "normal" hides the other-transfer button and leaves
     * Utils.pageFav untouched, and the other values tested below choose titles and destinations.
     */
    public String parametre;
    public ImageButton btAjouterF,btAjouterFC;

    public ConstraintLayout constraintLayout_cont;
    public EditText ed_num,ed_name;
    public CheckBox chk_fav_visa;
    public TextView tv_title_favoris;

    @Override
    public void onAttach(@NonNull Context context) {
        // The cast throws ClassCastException if the host is not a FragmentActivity; the back
        // button later uses this reference for its support fragment manager.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }
    public FavorisFragment() {
    }
    /**
     * Fixed recharge amounts appended as text by ReseauResponseCallback on each successful
     * operator lookup, then handed to Utils.reseau as its montant2 list.
     */
    public ArrayList<String> ListMt = new ArrayList<String>();
    @SuppressLint("RestrictedApi")
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View destView = inflater.inflate(R.layout.fragment_favoris,container, false);
        recyclerView = destView.findViewById(R.id.recycler_view);
        tv_msg1 = destView.findViewById(R.id.tv_msg1);
        tv_msg2 = destView.findViewById(R.id.tv_msg2);
        im_identcard = destView.findViewById(R.id.im_identcard);
        bt_autreTfrt = destView.findViewById(R.id.bt_autreTfrt);
        constraintLayout_cont = destView.findViewById(R.id.constraintLayout_cont);
        btAjouterFC = destView.findViewById(R.id.btAjouterFC);
        btAjouterF = destView.findViewById(R.id.btAjouterF);
        tv_title_favoris = destView.findViewById(R.id.tv_title_favoris);
        Bundle bundle = getArguments();
        // The arguments must carry a "page" string: a missing bundle or key leaves no value to
        // compare, and the equals calls below then throw NullPointerException.
        parametre = bundle.getString("page");

        // Only pages other than "normal" are remembered in Utils.pageFav for the back-key
        // listener; the inner test repeats the else condition, so "normal" simply hides the
        // other-transfer button.
        if (!parametre.equals("normal")){
            Utils.pageFav = parametre;
        }else {
            if (parametre.equals("normal")){
                bt_autreTfrt.setVisibility(View.GONE);
            }
        }

        Log.i("Favoris", "pageFav " + Utils.pageFav);
        destView.setOnKeyListener(mKeyListener);

        if (parametre.equals("visa")){
            btAjouterFC.setVisibility(View.GONE);
            tv_title_favoris.setText("Faire un transfert B.Free");
        }

        if (parametre.equals("cpteBni")){
            btAjouterFC.setVisibility(View.GONE);
            tv_title_favoris.setText("Transfert sur compte BNI");
        }
        if (parametre.equals("BniFic")){
            btAjouterFC.setVisibility(View.GONE);
            tv_title_favoris.setText("Transfert sur carte BNIFIC");
        }

        if (parametre.equals("wave")){
            btAjouterFC.setVisibility(View.GONE);
            tv_title_favoris.setText("Faire un transfert Wave");
        }


        if (parametre.equals("credit_orange")){
            tv_title_favoris.setText("Crédit appel Orange");
            bt_autreTfrt.setText("NOUVELLE RECHARGE ORANGE");
        }
        if (parametre.equals("credit_mtn")){
            tv_title_favoris.setText("Crédit appel Mtn");
            bt_autreTfrt.setText("NOUVELLE RECHARGE MTN");
        }
        if (parametre.equals("credit_moov")){
            tv_title_favoris.setText("Crédit appel Moov");
            bt_autreTfrt.setText("NOUVELLE RECHARGE MOOV");
        }

        // This if/else runs last, so for every page except "erecharge" the title becomes the
        // current sub-service label and replaces any title set above, while the button texts set
        // above are kept.
        if (parametre.equals("erecharge")){
            tv_title_favoris.setText("Crédit téléphonique");
            bt_autreTfrt.setText("NOUVELLE RECHARGE");
        }else {
            tv_title_favoris.setText(Utils.sous_service.Lib_sous_service);
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Loaded after the layout manager is set, so the adapter that getAllFav attaches can lay
        // out its rows at once.
        getAllFav();

        // A swipe does not delete anything by itself: the handler first asks for confirmation, and
        // only OUI removes the row and the stored favourite.
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(getContext()) {
            @Override
            public void onSwiped(@NonNull final RecyclerView.ViewHolder viewHolder, int i) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Voulez vous Supprimer ce favori ?");
                builder.setPositiveButton("OUI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Position is read when OUI is pressed; the favourite is fetched before
                        // the removal because after remove(position) the same index points at the
                        // next row.
                        int position = viewHolder.getAdapterPosition();
                        FavorisAdapter adapter1 = (FavorisAdapter) favorisAdapter;
                        Favoris fav = (Favoris) adapter1.favoris.get(position);

                        FavorisAdapter adapter11 = (FavorisAdapter) favorisAdapter;
                        adapter11.favoris.remove(position);
                        // The list change is notified before the stored record is deleted, so the
                        // row disappears right away and storage is updated from the saved Favoris
                        // object.
                        favorisAdapter.notifyItemRemoved(position);

                        Favoris f = new Favoris(getContext());
                        f.deleteFavoris(getContext(),fav);
                    }
                });
                builder.setNegativeButton("NON", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Declining rebuilds the adapter from storage so the row the touch helper
                        // left swiped out of view is drawn again.
                        getAllFav();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Dismissing the dialog without a choice restores the swiped row the same
                        // way as NON.
                        getAllFav();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }

        };

        // Attaching the helper is what makes the swipe callback above act on this list.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        ImageButton imageButton = destView.findViewById(R.id.ibBack);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pops the top back-stack entry immediately, using the activity captured in
                // onAttach.
                FragmentManager fm = myContext.getSupportFragmentManager();
                fm.popBackStackImmediate();

            }
        });

        //Ajouter un favoris
        btAjouterF.setVisibility(View.GONE);
        // The add button is hidden just above, so this manual-entry dialog only opens if its
        // visibility is changed.
        btAjouterF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Activity myActivity = getActivity();
                final Dialog builder = new Dialog(myActivity);
                builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so the dialog closes only through its send button or its cancel
                // image.
                builder.setCancelable(false);
                builder.setContentView(R.layout.dialog_fav);
                final EditText etNomFav = builder.findViewById(R.id.et_NomFav);
                final EditText etNumFav = builder.findViewById(R.id.et_NumFav);

                // Caps the typed number at 8 characters; the name field has no length limit.
                etNumFav.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                Button btnEnvoyer = builder.findViewById(R.id.btnEnvoyer);
                btnEnvoyer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saved under the current sub-service label and client id with the number
                        // as typed, with no +225 prefix unlike the visa form; the list is then
                        // reloaded before the dialog closes.
                        Utils.setFavoris2(getContext(),Utils.sous_service.Lib_sous_service,etNomFav.getText().toString(),etNumFav.getText().toString(),Utils.user_data.client_id);
                        getAllFav();
                        builder.dismiss();
                    }
                });

                ImageView btnAnnuler = builder.findViewById(R.id.btn_cnl);
                btnAnnuler.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });

                builder.show();
            }
        });

        //Ajouter un favoris depuis mes contacts
        btAjouterFC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the contact picker in the shared container, passing "favoris" as its data.
                Utils.switchFragmentWithAnimationAnddata(R.id.target_container, new AllContactsFragment(), getActivity(), "EditUserActivityFragment", Utils.AnimationType.SLIDE_DOWN,"favoris");
            }
        });


        //Faire un autre transfert
        bt_autreTfrt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (parametre.equals("visa")){
                    // An indefinite Snackbar stays until the close text or a valid submit
                    // dismisses it; its empty text is covered by the inflated visa form.
                    final Snackbar snackbar = Snackbar.make(constraintLayout_cont,"",
                            BaseTransientBottomBar.LENGTH_INDEFINITE);

                    Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
                    // Padding is zeroed and the form is inserted at index 0 so it fills the bar
                    // ahead of the bar's own views.
                    layout.setPadding(0, 0, 0, 0);
                    LayoutInflater inflater = (LayoutInflater)
                            getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View snackView = inflater.inflate(R.layout.custom_visa_way, null);
                    ed_name = snackView.findViewById(R.id.ed_name);
                    ed_num = snackView.findViewById(R.id.ed_num);
                    chk_fav_visa = snackView.findViewById(R.id.chk_fav_visa);
                    bt_suivant_visa = snackView.findViewById(R.id.bt_suivant_visa);
                     TextView snack_close = snackView.findViewById(R.id.snack_close);
                    snack_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });

                    bt_suivant_visa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ed_name.getText().toString().isEmpty()){
                                ed_name.setError("Ce champs ne doit pas etre vide");
                            }else {
                                if (ed_num.getText().toString().isEmpty()){
                                    ed_num.setError("Ce champs ne doit pas etre vide");
                                }
                                else {
                                    // Only 8 or 10 characters pass: "01020304" (8) or "0701020304"
                                    // (10) go on, while "0701020" (7) shows the error; name and
                                    // number must first be non-empty.
                                    if ((ed_num.getText().toString().length() != 10) && (ed_num.getText().toString().length() != 8) ){
                                        ed_num.setError("Le numéro de téléphone doit être de 8 chiffres sinon de 10 chiffres si la migration est effective");
                                    }else {
                                        // ConfPaieVisaFragment receives name and number joined by
                                        // a comma, e.g. "Nom,0701020304"; the saved favourite gets
                                        // a +225 prefix but params does not.
                                        String params = ed_name.getText().toString()+","+ed_num.getText().toString();
                                        if (chk_fav_visa.isChecked()){
                                            // The favourite is saved before navigation; both
                                            // branches then dismiss the bar and open the same
                                            // confirmation screen with the same params.
                                            Utils.setFavoris2(getContext(),Utils.sous_service.Lib_sous_service,ed_name.getText().toString(),"+225"+ed_num.getText().toString(),Utils.user_data.client_id);
                                            Log.i("Favoris", "Ajout dans favoris");
                                            snackbar.dismiss();
                                            Utils.switchFragmentWithAnimationAnddata(R.id.target_container, new ConfPaieVisaFragment(), getActivity(), "ConfPaieVisaFragment", Utils.AnimationType.SLIDE_DOWN,params);
                                        }else {
                                            snackbar.dismiss();
                                            Utils.switchFragmentWithAnimationAnddata(R.id.target_container, new ConfPaieVisaFragment(), getActivity(), "ConfPaieVisaFragment", Utils.AnimationType.SLIDE_DOWN,params);
                                        }
                                    }
                                }
                            }
                        }
                    });

                    layout.addView(snackView, 0);

                    snackbar.show();
                }else {
                    // Account and card pages and "visaPaie" go to a transfer form with an empty
                    // account number; any other page opens the keypad with parametre as its data.
                    if (parametre.equals("cpteBni")||parametre.equals("BniFic")||parametre.equals("visaPaie")){
                        goToTrftBni("",parametre);
                    }else {
                        Utils.switchFragmentWithAnimationAnddata(R.id.target_container, new KeyboardFragment(), getActivity(), "KeyboardFragment", Utils.AnimationType.SLIDE_DOWN,parametre);
                    }

                }
            }
        });

        return destView;


    }

    /**
     * Reads favourites for the current sub-service and client and shows them through a new
     * adapter, or shows the empty-state texts and image when there are none. Any exception, such
     * as a null Utils.sous_service or Utils.user_data, is only printed.
     */
    public void getAllFav() {
        try {
            Favoris Fav = new Favoris(getContext());
            listFavoris = Fav.getFavorisBySSandIdU(Utils.sous_service.Lib_sous_service,Utils.user_data.client_id);
            if (listFavoris.size() != 0) {
                tv_msg1.setVisibility(View.GONE);
                tv_msg2.setVisibility(View.GONE);
                im_identcard.setVisibility(View.GONE);
                Log.i("getFav", "Liste size " + listFavoris.size());
                // A new adapter is built on each non-empty load, so favorisAdapter refers to the
                // latest list shown; the row listener gets this fragment.
                favorisAdapter = new FavorisAdapter(getActivity(), listFavoris, new FavorisRowListener(this));
                recyclerView.setAdapter(favorisAdapter);
            } else {
                Log.i("getFav", "Liste vide");
                tv_msg1.setVisibility(View.VISIBLE);
                tv_msg2.setVisibility(View.VISIBLE);
                im_identcard.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Opens TransfertCpteFragment for every param except "visaPaie", which opens
     * TransfertVisaP2PFragment with a left slide; both receive numCpte and param as arguments.
     */
    public void goToTrftBni(String numCpte, String param){
        Bundle bundle = new Bundle();
        bundle.putString("numCpte",numCpte);
        bundle.putString("param",param);
        if (!param.equals("visaPaie")){
            Fragment objFragment = new TransfertCpteFragment();
            objFragment.setArguments(bundle);
            Utils.switchFragmentWithAnimation(R.id.target_container,objFragment,getActivity(),"TransfertCpteFragment", Utils.AnimationType.SLIDE_DOWN);
        }else {
            Fragment objFragment = new TransfertVisaP2PFragment();
            objFragment.setArguments(bundle);
            Utils.switchFragmentWithAnimation(R.id.target_container,objFragment,getActivity(),"FavorisFragment", Utils.AnimationType.SLIDE_LEFT);

        }

    }


    /**
     * Consumes every key event by returning true. On back, a remembered page sends the user to the
     * keypad for that page instead of popping the back stack.
     */
    public View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK){
               if (!Utils.pageFav.equals("normal")) {
                    Log.i("Favoris", "Avant " + Utils.pageFav);
                    Utils.switchFragmentWithAnimationAnddata(R.id.target_container,new KeyboardFragment(), getActivity(), "KeyboardFragment", Utils.AnimationType.SLIDE_DOWN,Utils.pageFav);
                    // Resetting to "normal" keeps a later back event from navigating again,
                    // including the key-up that follows the key-down, since the event action is
                    // not checked.
                    Utils.pageFav = "normal";
                    Log.i("Favoris", "Après " + Utils.pageFav);
                }

            }

            return true;
        }
    };
}
