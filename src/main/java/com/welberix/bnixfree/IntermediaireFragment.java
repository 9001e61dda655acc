/*
 * Shows the current user's saved favourites for the selected sub-service (Utils.sous_service) and
 * opens that sub-service's entry screen, either empty or prefilled from a chosen favourite.
 * onCreateView binds the views, attaches one shared click listener to the back and "nouveau"
 * buttons, loads the list through getAllFav and adds swipe-to-delete with a confirmation dialog. A
 * favourite's "Choisir" sets numFav/nomFav, replays the "nouveau" click so the same routing builds
 * the bundle, then clears them. The sub-service id picks the target screen, and deletes or reloads
 * go back through the adapter's list or getAllFav.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.Util.SwipeToDeleteCallback;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.adapter.IntermediaireAdapter;
import com.welberix.bnixfree.models.Favoris;

import java.util.ArrayList;

public class IntermediaireFragment extends Fragment {
    public RecyclerView recyclerView;
    public IntermediaireAdapter favorisAdapter;
    public ArrayList<Favoris> listFavoris;
    /**
     * Host activity captured in onAttach; the back button pops its fragment back stack.
     */
    public FragmentActivity myContext;
    public TextView tv_msg1;
    public ImageView im_identcard;
    public Button bt_nouveau;
    public ImageButton ibBack;
    /**
     * Single handler for both ibBack and bt_nouveau, told apart by view id, so getDetail can reuse
     * it by passing bt_nouveau.
     */
    public View.OnClickListener mEventListener;
    /**
     * The favourite the next entry screen opens with; empty for a new entry.
     */
    public String numFav = "", nomFav = "";

    {
        listFavoris = new ArrayList<Favoris>();
    }

    /**
     * Builds only the click listener and touches no view, so it is safe to run before
     * onCreateView; the listener reads Utils.sous_service when clicked, not when created.
     */
    public IntermediaireFragment() {
        this.listFavoris = new ArrayList<Favoris>();
        this.mEventListener = (View.OnClickListener) new View.OnClickListener() {
            public void onClick(final View view) {
                // Any other view id falls through the switch and does nothing.
                switch (view.getId()) {
                    case R.id.ibBack: {
                        myContext.getSupportFragmentManager().popBackStackImmediate();
                        break;
                    }
                    case R.id.bt_nouveau: {
                        // Empty "num" and "nom" mean a new entry with nothing prefilled; a
                        // favourite's "Choisir" (getDetail) fills them. "ss" carries the
                        // sub-service label to the target screen.
                        final Bundle bundle = new Bundle();
                        bundle.putString("num", numFav);
                        bundle.putString("nom", nomFav);
                        Fragment targetFragment = null;
                        bundle.putString("ss", Utils.sous_service.Lib_sous_service);
                        // Ids are compared as strings with equals, so Utils.sous_service and its
                        // Id_sous_service must be non-null here. Ids "41" and "40" share one
                        // screen and use SLIDE_DOWN, while every other match slides left. Each
                        // matching branch ends the case with break, so only one screen opens; an
                        // id matching no test, such as "99", opens nothing.
                        if (Utils.sous_service.Id_sous_service.equals("41") || Utils.sous_service.Id_sous_service.equals("40")) {
                            targetFragment = new CieSodeciFragment();
                            targetFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, targetFragment, getActivity(), "CarteDetailsActivityFragment", Utils.AnimationType.SLIDE_DOWN);
                            break;
                        }
                        // For example, id "22" fails the "41"/"40" test, matches here and opens
                        // AssuranceDetail2Fragment with the same bundle.
                        if (Utils.sous_service.Id_sous_service.equals("22")) {
                            targetFragment = new AssuranceDetail2Fragment();
                            targetFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, targetFragment, getActivity(), "AssuranceDetail2Fragment", Utils.AnimationType.SLIDE_LEFT);
                            break;
                        }
                        if (Utils.sous_service.Id_sous_service.equals("77")) {
                            targetFragment = new CnamFragment();
                            targetFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, targetFragment, getActivity(), "CnamFragment", Utils.AnimationType.SLIDE_LEFT);
                            break;
                        }
                        if (Utils.sous_service.Id_sous_service.equals("71")) {
                            targetFragment = new FerFragment();
                            targetFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, targetFragment, getActivity(), "FerFragment", Utils.AnimationType.SLIDE_LEFT);
                            break;
                        }
                        if (Utils.sous_service.Id_sous_service.equals("87")) {
                            targetFragment = new PontHKBFragment();
                            targetFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, targetFragment, getActivity(), "PontHKBFragment", Utils.AnimationType.SLIDE_LEFT);
                            break;
                        }
                        if (Utils.sous_service.Id_sous_service.equals("72")) {
                            targetFragment = new SotraFragment();
                            targetFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, targetFragment, getActivity(), "SotraFragment", Utils.AnimationType.SLIDE_LEFT);
                            break;
                        }
                        if (Utils.sous_service.Id_sous_service.equals("32")) {
                            targetFragment = new TeleDetailFragment();
                            targetFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, targetFragment, getActivity(), "SotraFragment", Utils.AnimationType.SLIDE_LEFT);
                            break;
                        }
                        if (Utils.sous_service.Id_sous_service.equals("27")) {
                            targetFragment = new AssurDetGenericFragment();
                            targetFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, targetFragment, getActivity(), "AssurDetGenericFragment", Utils.AnimationType.SLIDE_LEFT);
                            break;
                        }
                        if (Utils.sous_service.Id_sous_service.equals("28")) {
                            targetFragment = new AssuranceAbiFragment();
                            targetFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, targetFragment, getActivity(), "AssuranceAbiFragment", Utils.AnimationType.SLIDE_LEFT);
                            break;
                        }
                        if (Utils.sous_service.Id_sous_service.equals("73")) {
                            targetFragment = new AmsaFragment();
                            targetFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, targetFragment, getActivity(), "AmsaFragment", Utils.AnimationType.SLIDE_LEFT);
                            break;
                        }
                        if (Utils.sous_service.Id_sous_service.equals("88")) {
                            targetFragment = new LoyaleAssurFragment();
                            targetFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, targetFragment, getActivity(), "LoyaleAssurFragment", Utils.AnimationType.SLIDE_LEFT);
                            break;
                        }
                        if (Utils.sous_service.Id_sous_service.equals("91")) {
                            targetFragment = new BmiFragment();
                            targetFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, targetFragment, getActivity(), "BmiFragment", Utils.AnimationType.SLIDE_LEFT);
                            break;
                        }
                        // These last two tests are chained with else instead of break; being the
                        // final statements of the case, they still open at most one screen.
                        if (Utils.sous_service.Id_sous_service.equals("103")) {
                            targetFragment = new ForeverFragment();
                            targetFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, targetFragment, getActivity(), "BmiFragment", Utils.AnimationType.SLIDE_LEFT);
                        }
                        else if (Utils.sous_service.Id_sous_service.equals("36")) {
                            targetFragment = new InphbFragment();
                            targetFragment.setArguments(bundle);
                            Utils.switchFragmentWithAnimation(R.id.target_container, targetFragment, getActivity(), "INPHBFragment", Utils.AnimationType.SLIDE_LEFT);
                        }
                    }
                }
            }
        };
    }

    /**
     * Rebuilds the list from scratch on each call: it is run at view creation and again when a
     * swipe is cancelled, so it needs recyclerView, tv_msg1 and im_identcard already bound.
     */
    public void getAllFav() {
        try {
            // Favourites are looked up by the sub-service label (Lib_sous_service), not its id,
            // together with the logged-in client's id, and the result replaces listFavoris.
            this.listFavoris = new Favoris(this.getContext()).getFavorisBySSandIdU(Utils.sous_service.Lib_sous_service, Utils.user_data.client_id);
            Log.i("IntermediaireFragment", "listfavorisSS: " + this.listFavoris.toString());
            // A non-empty list hides the empty-state text and image and gets a fresh adapter; an
            // empty one shows them and leaves the RecyclerView's adapter untouched.
            if (this.listFavoris.size() != 0) {
                this.tv_msg1.setVisibility(View.GONE);
                this.im_identcard.setVisibility(View.GONE);
                Log.i("getFav", "Liste size " + this.listFavoris.size());
                this.favorisAdapter = new IntermediaireAdapter(this.getActivity(), this.listFavoris, (IntermediaireAdapter.DetailsAdapterListener) new IntermediaireAdapter.DetailsAdapterListener() {
                    @Override
                    public void onHistoriqueClicked(ArrayList<Favoris> favoris, int position) {
                        // The client's operations, searchable by period and service
                        Utils.switchFragmentWithAnimation(R.id.target_container, new OperationsActivityFragment(), getActivity(), "OperationsActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                    }

                    // Reuses the "nouveau" routing so a chosen favourite opens the same screen
                    // that sub-service would open for a new entry.
                    @Override
                    public void getDetail(ArrayList<Favoris> favoris, int position) {
                        // Opens the sub-service's entry screen as "nouveau" does, with the
                        // favourite's number and name
                        Favoris favori = favoris.get(position);
                        numFav = favori.num_fav;
                        nomFav = favori.nom_fav;
                        // The bundle is filled inside this call, so the values are read before the
                        // reset below.
                        mEventListener.onClick(bt_nouveau);
                        // Cleared so a later tap on "nouveau" opens an empty entry rather than the
                        // last chosen favourite.
                        numFav = "";
                        nomFav = "";
                    }
                });
                this.recyclerView.setAdapter((RecyclerView.Adapter) this.favorisAdapter);
                // The adapter is new and already holds the full list, so a full refresh is enough
                // here.
                this.favorisAdapter.notifyDataSetChanged();
            } else {
                Log.i("getFav", "Liste vide");
                this.tv_msg1.setVisibility(View.VISIBLE);
                this.im_identcard.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(final Context myContext) {
        this.myContext = (FragmentActivity) myContext;
        super.onAttach(myContext);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View intermediaireFragment  = layoutInflater.inflate(R.layout.fragment_intermediaire, viewGroup, false);
        this.recyclerView = (RecyclerView) intermediaireFragment.findViewById(R.id.recycler_view);
        this.tv_msg1 = (TextView) intermediaireFragment.findViewById(R.id.tv_msg1);
        this.im_identcard=(ImageView) intermediaireFragment.findViewById(R.id.im_identcard);
        this.bt_nouveau = (Button) intermediaireFragment.findViewById(R.id.bt_nouveau);
        final TextView textView = (TextView) intermediaireFragment.findViewById(R.id.tv_title_favoris);
        this.ibBack = (ImageButton) intermediaireFragment.findViewById(R.id.ibBack);
        ((TextView) intermediaireFragment.findViewById(R.id.tv_title_favoris)).setText(Utils.sous_service.Lib_sous_service);
        // false keeps the first favourite at the top.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Both buttons share mEventListener, which dispatches on the clicked view's id.
        this.ibBack.setOnClickListener(this.mEventListener);
        this.bt_nouveau.setOnClickListener(this.mEventListener);
        // Called only after the views and layout manager are set, since getAllFav writes to them.
        this.getAllFav();

        Context ctx = getContext();
        // SwipeToDeleteCallback decides which swipe directions apply; this override only supplies
        // what happens once a row is swiped.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(new SwipeToDeleteCallback(ctx) {


            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int swipeDir) {

                // The swiped row is not removed until the user answers, so every way out of the
                // dialog either deletes it or reloads the list.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                    getContext());
                builder.setMessage("Voulez vous Supprimer ce favori ?");
                builder.setPositiveButton("OUI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Position is read when OUI is pressed, taken from the swiped holder's
                        // current place in the adapter.
                        int position = viewHolder.getAdapterPosition();
                        Favoris deletedItem =  favorisAdapter.favoris.get(position);
                        // Removing from the adapter's own list first and then notifying lets the
                        // RecyclerView animate just that row away.
                        favorisAdapter.favoris.remove(position);
                        favorisAdapter.notifyItemRemoved(position);
                        // The favourite is then deleted from storage through Favoris, using the
                        // item captured before removal.
                        new Favoris(getContext()).deleteFavoris(getContext(),deletedItem);

                    }
                });
                builder.setNegativeButton("NON", new DialogInterface.OnClickListener() {




                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reload the list so the swiped row comes back
                        getAllFav();

                    }
                });
                // Dismissing the dialog without choosing, by back or an outside tap, restores the
                // row the same way NON does.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        getAllFav();
                    }
                });
                builder.create().show();

            }
        });

        // Swipes are only handled once the helper is attached to this RecyclerView.
        itemTouchhelper.attachToRecyclerView(recyclerView);



        return intermediaireFragment;
    }




}
