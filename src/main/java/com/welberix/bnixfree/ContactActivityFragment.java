/*
 * Lists the device's phone contacts. onViewCreated checks Utils.checkPermission, acquires a
 * contacts provider client and has the static readContacts refill the shared Utils.contactVOList,
 * which a ContactsAdapter then binds to the RecyclerView prepared in onCreateView. The list is
 * static, so every visit clears and reloads it. The back button pops the host's fragment back
 * stack.
 */
package com.welberix.bnixfree;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.adapter.ContactsAdapter;
import com.welberix.bnixfree.models.ContactVO;

import java.util.ArrayList;

public class ContactActivityFragment extends Fragment {

    ArrayList contactVOList = new ArrayList();
    FragmentActivity myContext;
    private RecyclerView recyclerView;
    @Override
    public void onAttach(Context context) {
        // Kept for the back button listener, which runs later and needs the host's support
        // fragment manager.
        myContext=(FragmentActivity) context;
        super.onAttach(context);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_contacts, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        ImageButton back = view.findViewById(R.id.ibBack);
        back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without contacts permission nothing is read and no adapter is set, so the list stays
        // blank.
        if (Utils.checkPermission(getContext())) {
            ContentResolver cr = getContext().getContentResolver();
            // acquireContentProviderClient returns null when no provider serves the URI, and
            // readContacts returns at once in that case.
            ContentProviderClient mCProviderClient = cr.acquireContentProviderClient(ContactsContract.Contacts.CONTENT_URI);
            // readContacts runs synchronously and closes the client, so the list is complete
            // before the adapter is built from it.
            readContacts(mCProviderClient);
            try {
                ContactsAdapter mContactAdapter = new ContactsAdapter(getContext(), Utils.contactVOList);
                recyclerView.setAdapter(mContactAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills Utils.contactVOList with the phone's contacts (name and number, by name) that the
     * contact screens show, then lets the provider go.
     */
    public static void readContacts(ContentProviderClient client) {
        if (client == null) return;
        // Queries phone rows rather than contacts, so a contact with two numbers gives two
        // entries, ordered by display name ascending; try-with-resources closes the cursor.
        try (Cursor cursor = client.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
            // Cleared only after the query returns, so a RemoteException from the query leaves the
            // previous list untouched.
            Utils.contactVOList.clear();
            // query may return null; the check then ends the loop with an empty list.
            while (cursor != null && cursor.moveToNext()) {
                ContactVO contact = new ContactVO();
                // Indexes 0 and 1 follow the projection order: display name, then number.
                contact.contactName = cursor.getString(0);
                contact.contactPhoneNumber = cursor.getString(1);
                Utils.contactVOList.add(contact);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            // The client is closed on every path, so callers must not use it after this call.
            client.close();
        }
    }
}
