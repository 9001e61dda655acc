/*
 * Lists the account movements for the current year in a vertical RecyclerView. onCreateView binds
 * the views, reads the sessionId argument and builds a date range running from the start of the
 * year to today. It then shows MainActivity's progress dialog and calls Utils.api_call. OnSuccess
 * turns each entry of data.ListMouvement into a Titre carrying a signed amount and installs a new
 * TitresAdapter, and an empty list reveals tv_liste_vide. A refused reply toasts the server
 * message, and the dialog is closed on the success, refusal, parse-error and error paths.
 */
package com.welberix.bnixfree;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.TitresAdapter;
import com.welberix.bnixfree.models.Titre;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class HistoriqueFinFragment extends Fragment {
    public FragmentActivity myContext;

    /**
     * Replaced by a fresh list on each successful reply, and the adapter is built from that list.
     */
    public ArrayList<Titre> historiques = new ArrayList<>();
    ArrayList<Titre> historiques_attente = new ArrayList<>();
    ArrayList<Titre> historiques_attente_enviee = new ArrayList<>();
    public String sessionId;
    /**
     * Scratch value reset to "" for each movement, then given a "+" or "-" prefix depending on
     * which column is filled.
     */
    public String montant;
    public RecyclerView recyclerView2;
    public ImageButton ibBack;
    public TextView tv_liste_vide;
    public View.OnClickListener mEventListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.ibBack) {
                myContext.getSupportFragmentManager().popBackStackImmediate();
                return;
            }
            return;
        }
    };

    public void onAttach(Context activity) {
        this.myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_historique_fin, container, false);
        this.ibBack = (ImageButton) v.findViewById(R.id.ibBack);
        recyclerView2 = v.findViewById(R.id.recyclerView2);
        tv_liste_vide = v.findViewById(R.id.tv_liste_vide);

        // Vertical and not reversed, so movements appear in the order the server sends them.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView2.setLayoutManager(layoutManager);
        recyclerView2.setItemAnimator(new DefaultItemAnimator());
        SimpleDateFormat sdfEnglish = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        SimpleDateFormat sdfFrench = new SimpleDateFormat("dd-MM-yyyy", Locale.FRANCE);

        //pour recuperer les arguments
        if (getArguments() != null) {
            // sessionId stays null when no arguments were passed, and that null is still sent as a
            // parameter.
            this.sessionId = getArguments().getString("sessionId");
        }
        this.ibBack.setOnClickListener(this.mEventListener);

        try {
            Calendar calendar = Calendar.getInstance();
            // The %1$tF conversion yields the year-month-day form with a four-digit year and
            // hyphens.
            String today = String.format(Locale.FRENCH, "%1$tF", calendar);
            // The calendar is moved to the first day of the year at midnight before its year is
            // read below.
            calendar.set(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.clear(Calendar.MINUTE);
            calendar.clear(Calendar.SECOND);
            calendar.clear(Calendar.MILLISECOND);
            // Only the four-digit year comes from the calendar; day and month are the fixed text
            // "01-01-".
            String startOfYear = String.format(Locale.FRENCH, "01-01-%tY", calendar);

            // The three keys sent are the session id, the range start (dateDeb) and the range end
            // (dateFin).
            HashMap<String, String> params = new HashMap<>();
            params.put("sessionId", this.sessionId);
            params.put("dateDeb", startOfYear);
            params.put("dateFin", today);
            Log.i("soldeFragment", "param getSolde: " + params.keySet());
            if (getActivity() != null) {
                ((MainActivity) getActivity()).progressDialog.show();
            } else if (getContext() != null) {
                ((MainActivity) getContext()).progressDialog.show();
            }

            Utils.api_call(
                    getContext(),
                    "https://bank.example/index.php/ws_v2/BniFinances/GetReleveEspeces",
                    1,
                    params,
                    new Utils.ResponseCallback() {
                        @Override
                        public void OnSuccess(String result) {
                            try {
                                Log.i("soldeFragment", "resultsetSolde: " + result);
                                JSONObject resultObject = new JSONObject(result);
                                // A false status skips parsing and goes to the else branch, which
                                // shows the server message.
                                if (resultObject.getBoolean("status")) {
                                    JSONObject jsonRequestResult = resultObject.getJSONObject("data");

                                    JSONArray myArray = jsonRequestResult.getJSONArray("ListMouvement");

                                    // A new list is started so that a second reply does not append
                                    // to the rows of a previous one.
                                    historiques = new ArrayList<>();

                                    // With zero movements the placeholder becomes visible, the
                                    // loop does nothing, and an empty adapter is still installed.
                                    if(myArray.length()==0){
                                        tv_liste_vide.setVisibility(View.VISIBLE);
                                    }

                                    for (int index = 0; index < myArray.length(); index++) {
                                        JSONObject mONObject = myArray.getJSONObject(index);

                                        // Credit wins when both are present; Credit "1500" gives
                                        // "+1500", Credit null with Debit "200" gives "-200", and
                                        // both null leaves "".
                                        montant = "";
                                        if (!mONObject.isNull("Credit")) {
                                            montant = "+" + mONObject.getString("Credit");
                                        } else {
                                            if (!mONObject.isNull("Debit")) {
                                                montant = "-" + mONObject.getString("Debit");
                                            }
                                        }

                                        // Each of these keys must be present; a missing one throws
                                        // JSONException, which drops the whole list and leaves the
                                        // adapter unchanged.
                                        String dateTrn = mONObject.getString("Date_TRN");
                                        String amount = montant;
                                        // Solde must be present as well, or this getString call
                                        // throws and the reply falls into the catch.
                                        String solde = mONObject.getString("Solde");
                                        String numoper = mONObject.getString("Numoper");
                                        String libelle = mONObject.getString("Libelle");

                                        // The constructor takes the date, the signed amount, the
                                        // operation number and the label, in that order.
                                        Titre MesDem = new Titre(dateTrn, amount, numoper, libelle);
                                        historiques.add(MesDem);
                                    }

                                    // The adapter is installed only after the loop completes, so a
                                    // parse failure partway through shows nothing new.
                                    TitresAdapter adapter = new TitresAdapter(historiques);
                                    recyclerView2.setAdapter(adapter);
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }

                                } else {

                                    // On a refused reply the dialog is closed before the server
                                    // message is toasted.
                                    if (getActivity() != null) {
                                        ((MainActivity) getActivity()).progressDialog.dismiss();
                                    } else if (getContext() != null) {
                                        ((MainActivity) getContext()).progressDialog.dismiss();
                                    }
                                    Toast.makeText(
                                            getContext(),
                                            resultObject.getString("message"),
                                            Toast.LENGTH_LONG
                                    ).show();
                                }
                            } catch (JSONException e) {
                                // Invalid JSON or a missing key gets the generic connection-error
                                // toast, then the dialog is closed.
                                Toast.makeText(
                                        getContext(),
                                        "Erreur de connexion",
                                        Toast.LENGTH_LONG
                                ).show();
                                e.printStackTrace();
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).progressDialog.dismiss();
                                } else if (getContext() != null) {
                                    ((MainActivity) getContext()).progressDialog.dismiss();
                                }
                            }

                        }

                        @Override
                        public void OnError(String result) {
                            // The error path only closes the dialog, so the list and the empty
                            // placeholder stay as they were.
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            } else if (getContext() != null) {
                                ((MainActivity) getContext()).progressDialog.dismiss();
                            }
                        }
                    }
            );

        } catch (Exception e) {
        }
        // Returned at once; the list is filled later when the callback runs.
        return v;
    }

}
