/*
 * Lists the bank accounts held in Utils.compteBNIS and lets the user link one to the client.
 * Tapping a row stores it in selectedCompte and marks it. The tap also asks the server for the
 * client's registered accounts through CompteCheckResponseCallback and reveals the confirm button.
 * Confirm reads check: when true it posts the account with op=c and opens the success screen if
 * the reply's status is true, otherwise it shows a toast. selectedCompte, check and num_client are
 * fields because the row handler, the callbacks and the confirm handler all use them.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.CompteBanqueAdapter;
import com.welberix.bnixfree.models.Compte;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoixCompteFragment extends Fragment {
    public FragmentActivity myContext;
    public RecyclerView recyclerView;
    public CompteBanqueAdapter accueilAdapter;
    private ArrayList<Compte> compteArrayList = new ArrayList<>();
    public Button btValiderChoix;
    public String num_client;
    /**
     * Set only by a row tap. The confirm button stays hidden until that tap, so it is set before
     * confirm can be pressed.
     */
    public Compte selectedCompte;
    /**
     * Gate for the confirm handler: true sends the link request, and false shows the "already
     * used" toast. It starts true and no code in this class changes it.
     */
    public Boolean check = true;

    @Override
    public final void onAttach(final Context context) {
        // The host must be a FragmentActivity; myContext is used by the back button to pop the
        // back stack.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View layout = inflater.inflate(R.layout.fragment_choix_compte, container, false);

        // Arguments must be present with a num_client entry, or this throws. The value is later
        // sent as client_number.
        num_client = getArguments().getString("num_client");

        recyclerView = layout.findViewById(R.id.recycler_view);
        btValiderChoix = layout.findViewById(R.id.btValiderChoix);
        // Kept as a local because the row handler captures it to find the views of the visible
        // rows.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Hidden until a row is tapped, which keeps confirm from running with no selectedCompte.
        btValiderChoix.setVisibility(View.GONE);

        // The dialog is shown and dismissed within this same synchronous method around setting the
        // adapter, so it never waits on a network call here.
        if(getActivity() != null){
            ((MainActivity)getActivity()).progressDialog.show();
        } else if(getContext() != null) {
            ((MainActivity)getContext()).progressDialog.show();
        }
        // The adapter is given Utils.compteBNIS itself, so row positions index that same list in
        // the tap handler.
        accueilAdapter = new CompteBanqueAdapter(Utils.compteBNIS);

        recyclerView.setAdapter(accueilAdapter);

        if(getActivity() != null){
            ((MainActivity)getActivity()).progressDialog.dismiss();
        } else if(getContext() != null) {
            ((MainActivity)getContext()).progressDialog.dismiss();
        }
        ImageButton ib_back = layout.findViewById(R.id.ibBack);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns at once to the previous fragment on the back stack.
                myContext.getSupportFragmentManager().popBackStackImmediate();
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // position comes from RecyclerTouchListener and indexes Utils.compteBNIS, matching
                // the adapter's data.
                selectedCompte = Utils.compteBNIS.get(position);
                String num_compte = selectedCompte.num_compte;
                if(getActivity() != null){
                    ((MainActivity)getActivity()).progressDialog.show();
                } else if(getContext() != null) {
                    ((MainActivity)getContext()).progressDialog.show();
                }
                // Only client_id is posted; the tapped account number is handed to the callback
                // rather than sent to the server.
                HashMap<String, String> params = new HashMap<>();
                params.put("client_id", Utils.user_data.client_id);
                // Checks whether the selected account is already registered for this client
                Utils.api_call(getContext(), "https://internal.backend.example/v4-003/compte_bancaire.php?op=l", 1, params, new CompteCheckResponseCallback(ChoixCompteFragment.this, num_compte));
                // findViewByPosition returns null for rows not laid out, so only on-screen rows
                // are cleared. With 10 accounts and 4 rows visible, only those 4 have iv_check
                // hidden.
                for (int i = 0; i < accueilAdapter.getItemCount(); i++) {
                    View itemView = mLayoutManager.findViewByPosition(i);
                    if (itemView == null) {
                        continue;
                    }
                    ImageView iv_check = itemView.findViewById(R.id.iv_check);
                    iv_check.setVisibility(View.GONE);
                }
                // Clearing first and then marking the tapped row leaves exactly one visible check
                // mark among the laid-out rows.
                ImageView iv_check = view.findViewById(R.id.iv_check);
                    iv_check.setVisibility(View.VISIBLE);

                // Showing confirm here is what makes it reachable only after a selection.
                btValiderChoix.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        btValiderChoix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads check at press time, not at tap time.
                if(check) {
                    // Every account field comes from selectedCompte, and client_number comes from
                    // the fragment arguments.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("num_compte", selectedCompte.num_compte);
                    params.put("client_number", num_client);
                    params.put("mobile_compte", selectedCompte.mobile_compte);
                    params.put("client_id", Utils.user_data.client_id);
                    params.put("intitule_compte", selectedCompte.intitule_compte);
                    // The full request map, including the account number, is written to logcat.
                    Log.i("ChoixCompteFragment", "param: " + params);

                    if(getActivity() != null){
                        ((MainActivity)getActivity()).progressDialog.show();
                    } else if(getContext() != null) {
                        ((MainActivity)getContext()).progressDialog.show();
                    }

                    // op=c on the same endpoint that the row tap queried with op=l.
                    Utils.api_call(getContext(), "https://internal.backend.example/v4-003/compte_bancaire.php?op=c", 1, params, new Utils.ResponseCallback() {
                        @Override
                        public void OnSuccess(String msg) {
                            try {
                                Log.i("ChoixCompteFragment", "result compte ajouté: " + msg);
                                JSONObject jsonObject = new JSONObject(msg);
                                // getBoolean throws JSONException if status is absent, which sends
                                // control to the catch below.
                                if (jsonObject.getBoolean("status")) {
                                    // getContext() is cast to MainActivity, so this assumes the
                                    // fragment is still attached to that host when the reply
                                    // arrives.
                                    Utils.switchFragmentWithAnimation(R.id.target_container, new SuccessSimpleActivityFragment(), (MainActivity) getContext(), "SuccessActivityFragment", Utils.AnimationType.SLIDE_LEFT);
                                    Log.i("ChoixCompteFragment", "compte ajouté: " + jsonObject.getString("msg"));
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                } else {
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                    // On a false status the server's msg text is shown as is.
                                    Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON, or that lacks status or msg, only
                                // closes the dialog and prints the trace.
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void OnError(String msg) {
                            // On a request error only the dialog is closed; the user gets no
                            // message.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    });
                } else {
                    // The dialog may not be open in this branch, so this dismiss just ensures it
                    // is closed before the toast.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    } else if (getContext() != null) {
                        ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                    // Shown instead of sending any request whenever check is false.
                    Toast.makeText(getContext(), "Ce compte est deja utilisé", Toast.LENGTH_LONG).show();
                }
            }
        });

        return layout;
    }
}
