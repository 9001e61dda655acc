/*
 * Shows a message passed under the "msg" argument and a return button that pops the back stack to
 * the entry named "DashboardParticulierActivityFragment".
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class CancelFragment extends Fragment {
    /**
     * Both views are public and only assigned in onCreateView, so they are null until the view
     * exists.
     */
    public Button bt_retour_c;
    public TextView tv_msg;

    public CancelFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException unless the host context is a FragmentActivity.
        FragmentActivity activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cancel, container, false);
        bt_retour_c = view.findViewById(R.id.bt_retour_c);
        tv_msg = view.findViewById(R.id.tv_msg);
        // Without arguments, tv_msg keeps whatever text the layout gives it.
        if(getArguments()!=null) {
            String msg = getArguments().getString("msg");
            tv_msg.setText(msg);
        }

        bt_retour_c.setOnClickListener(mEventListener);
        return view;
    }
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_retour_c:
                    // Flag 0 pops every entry above the named one and leaves that entry on top; if
                    // no entry has that name, nothing is popped.
                    getFragmentManager().popBackStackImmediate("DashboardParticulierActivityFragment", 0);
                    break;
            }
        }
    };
}
