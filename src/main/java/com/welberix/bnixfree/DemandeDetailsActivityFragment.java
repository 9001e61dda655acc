/*
 * Shows a request details screen: it inflates the layout, sets the title to "Demande" and wires
 * the back button to pop the host activity's fragment back stack.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Un fragment de détails d'une demande
 */
public class DemandeDetailsActivityFragment extends Fragment {

    FragmentActivity myContext;
    private List<String> list_carte = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        // Stored because the back button listener runs after attach and needs the host's support
        // fragment manager; the cast needs a FragmentActivity host.
        myContext=(FragmentActivity) context;
        super.onAttach(context);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_demande_details, container, false);

        ImageButton back = view.findViewById(R.id.ibBack);
        back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // popBackStackImmediate pops synchronously and returns false with no effect when
                // the back stack is empty.
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });


        TextView tv_title_transfert = view.findViewById(R.id.tv_title_transfert);
        Button btn_next = view.findViewById(R.id.bt_valider);

        tv_title_transfert.setText("Demande");

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return view;
    }

}
