/*
 * Lists the saved Favoris entries and lets the user delete one with a long press and a
 * confirmation dialog. setupFavoris reloads listFavoris from a Favoris helper. onCreateView calls
 * it once at creation, and it runs again after each confirmed deletion, so the long-press handler
 * indexes the latest loaded list. The screen also opens an expanded search field and requests the
 * soft keyboard. The back button pops the back stack through the activity captured in onAttach.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.models.Favoris;

import java.util.ArrayList;

public class InboxFavorisFragment extends Fragment {

    /**
     * This is a shared listener that acts only on ibBack. Clicks from any other view id are
     * ignored.
     */
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        public void onClick(View v) {

            if(v.getId() == R.id.ibBack) {
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }

        }
    };
    public FragmentActivity myContext;
    public RecyclerView recyclerView;

    public SearchView searchView;
    public ArrayList<Favoris> listFavoris = new ArrayList<>();

    public InboxFavorisFragment() {
    }

    @Override
    public void onAttach(Context activity) {
        // The host must be a FragmentActivity, or this cast throws ClassCastException.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_inbox_favoris, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        searchView = (SearchView) view.findViewById(R.id.searchView2);


        // Back button
        ImageButton back_button = (ImageButton) view.findViewById(R.id.ibBack);
        back_button.setOnClickListener(mEventListener);

        // This call must come after recyclerView is found, because setupFavoris calls setAdapter
        // on it.
        setupFavoris();

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            public void onClick(View view, int position) {
            }
            public void onLongClick(View view, final int position) {
                // The position indexes listFavoris as loaded by the most recent setupFavoris call.
                // The entry is captured as final so the dialog callback can delete that same
                // object.
                final Favoris favoris = listFavoris.get(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Voulez vous Supprimer ce numéro ?");

                builder.setPositiveButton("OUI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // A fresh Favoris helper performs the delete. setupFavoris then
                                // reloads listFavoris, so the next long press indexes the list
                                // without the removed entry.
                                Favoris favoris1 = new Favoris(getContext());
                                favoris1.deleteFavoris(getContext(), favoris);
                                setupFavoris();
                            }
                        });

                // "NON" closes the dialog without touching storage or the list.
                builder.setNegativeButton("NON",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }));


        //Search
        searchView.setIconifiedByDefault(false);
        // Focus plus SHOW_IMPLICIT asks for the keyboard, but an implicit request may be declined
        // by the system.
        searchView.requestFocusFromTouch();
        InputMethodManager inputMethodManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView run its default submit behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Query changes are not handled: returning false leaves them to the SearchView.
                return false;
            }
        });

        return view;
    }

    /**
     * This replaces the listFavoris reference with a freshly loaded list instead of changing the
     * old one. It then logs the list's size or that it is empty.
     */
    public void setupFavoris() {
        Favoris favoris = new Favoris(getContext());
        listFavoris = favoris.getAllFavoris();

        if (listFavoris.size() != 0) {
            Log.i("getFav", "Liste size "+listFavoris.size());
            recyclerView.setAdapter(null);
        } else {
            Log.i("getFav", "Liste vide");
        }
    }

}
