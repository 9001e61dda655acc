/*
 * Lists device contacts in a searchable RecyclerView and returns the tapped contact to the
 * previous screen. Contacts are read through ContactActivityFragment.readContacts, and the adapter
 * is built on the shared Utils.contactVOList. Typing in the search box rebuilds the adapter's
 * contactVOList from its filterList. The "page" argument decides what a tap does: with "favoris"
 * the contact is also saved as a favourite. In every case the fragment is popped, and if a
 * KeyboardFragment is then on top, its number field is filled.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.adapter.AllContactsAdapter;
import com.welberix.bnixfree.models.ContactVO;

import java.util.Iterator;
import java.util.Locale;

public class AllContactsFragment extends Fragment {
    public SearchView searchView;
    public RecyclerView rvContacts;
    public AllContactsAdapter contactAdapter;

    public FragmentActivity myContext;
    /**
     * Copied from the "page" argument and compared against "favoris" on each tap.
     */
    public String parametre;

    @Override public void onAttach(Context context) {
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_contacts, container, false);
        rvContacts = (RecyclerView) view.findViewById(R.id.rvContacts);
        searchView = (SearchView) view.findViewById(R.id.searchView);
        // Runs during view creation, before the adapter is built on the shared list.
        ContactActivityFragment.readContacts(getContext().getContentResolver().acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI));
        contactAdapter = new AllContactsAdapter(Utils.contactVOList, getContext());
        rvContacts.setLayoutManager(new LinearLayoutManager(getContext()));
        rvContacts.setAdapter(contactAdapter);

        ImageButton ibBack = (ImageButton)view.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });
        // A Bundle is required: without one, getArguments() returns null and this line throws.
        parametre = getArguments().getString("page");
        Log.i("AllContactsFragment", "parametre: "+parametre);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String query = newText.toLowerCase(Locale.getDefault());
                // Only contactVOList, the list on screen, is emptied; filterList is the source for
                // every rebuild. Matching is a case-insensitive substring test, so with contacts
                // Anna and Hanna, typing "ann" keeps both.
                contactAdapter.contactVOList.clear();
                if (query.length() == 0) {
                    // an empty query shows the whole list again
                    contactAdapter.contactVOList.addAll(contactAdapter.filterList);
                } else {
                    Iterator iterator = contactAdapter.filterList.iterator();
                    while (iterator.hasNext()) {
                        ContactVO contact = (ContactVO) iterator.next();
                        if (contact.getContactName().toLowerCase(Locale.getDefault()).contains(query)) {
                            contactAdapter.contactVOList.add(contact);
                        }
                    }
                }
                contactAdapter.notifyDataSetChanged();
                // Returning false leaves any default handling to the SearchView.
                return false;
            }
        });


        rvContacts.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rvContacts, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                ContactVO contact = Utils.contactVOList.get(position);
                // From the favourites the contact becomes one; on the number pad its number is typed in
                if ("favoris".equals(parametre)) {
                    // Saves under the current sub-service name and the logged-in client ID, both
                    // read from Utils statics, so they must be set before this screen opens with
                    // "favoris".
                    Utils.setFavoris2(getContext(), Utils.sous_service.Lib_sous_service, contact.getContactName(), contact.getContactPhoneNumber(), Utils.user_data.client_id);
                }
                // The pop runs immediately so that findFragmentById below already sees the
                // fragment underneath.
                myContext.getSupportFragmentManager().popBackStackImmediate();
                Fragment previous = myContext.getSupportFragmentManager().findFragmentById(R.id.target_container);
                // Any other fragment underneath does not receive the number.
                if (previous instanceof KeyboardFragment) ((KeyboardFragment) previous).et_numero.setText(contact.getContactPhoneNumber());
            }
            // Long presses do nothing.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return view;
    }
}
