/*
 * Lists dividend notices from the start of the current year up to today. onCreateView posts the
 * session id and the two dates to a remote endpoint through Utils.api_call. It shows the host
 * MainActivity's progress dialog until the callback runs. On a true status, each entry of the
 * returned data array becomes a Titre with a signed amount, and the list is bound through a
 * TitresAdapter. A false status shows the server's message. Both callbacks dismiss the dialog on
 * every path they can reach, success, error or bad JSON, and both casts require the host to be a
 * MainActivity.
 */
package com.welberix.bnixfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.TitresAdapter;
import com.welberix.bnixfree.models.Titre;

import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DividendesFinFragment extends Fragment{
    public String sessionId;
    /**
     * Replaced by a new list on each successful response, so repeated responses do not add up.
     */
    public ArrayList<Titre> historiques;
    public RecyclerView recyclerView2;
    /**
     * Shared across loop passes and reset at the start of each entry.
     */
    public String montant;
    private ArrayList<String> dates = new ArrayList<>();
    private ArrayList<String> montants = new ArrayList<>();
    private ArrayList<String> informations = new ArrayList<>();
    public FragmentActivity myContext;
    public ImageButton ibBack;
    public TextView tv_liste_vide;

    @Override
    public final void onAttach(Context context) {
        // The cast requires the host to be a FragmentActivity; the back button uses it to pop the
        // back stack.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dividendes_fin, container, false);

        ibBack = rootView.findViewById(R.id.ibBack);
        recyclerView2 = rootView.findViewById(R.id.recyclerView2);
        tv_liste_vide = rootView.findViewById(R.id.tv_liste_vide);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView2.setLayoutManager(layoutManager);
        recyclerView2.setItemAnimator(new DefaultItemAnimator());

        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy", Locale.FRANCE);

        if (getArguments() != null)
            sessionId = getArguments().getString("sessionId");

        ibBack.setOnClickListener(mEventListener);

        try {
            Calendar now = Calendar.getInstance();
            // Formatted before the calendar is moved, so it holds today in year-month-day form.
            String dateFin = String.format(Locale.FRENCH, "%1$tF", now);

            // Move to the first day of the current year
            now.set(now.DAY_OF_YEAR, 1);
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.clear(Calendar.MINUTE);
            now.clear(Calendar.SECOND);
            now.clear(Calendar.MILLISECOND);

            // Only the year of the moved calendar is used, which is still the current year, so the
            // start is always the first of January as day-month-year.
            String dateDeb = String.format(Locale.FRENCH, "01-01-%tY", now);

            HashMap<String, String> data2 = new HashMap<String, String>();
            data2.put("sessionId", sessionId);
            data2.put("dateDeb", dateDeb);
            data2.put("dateFin", dateFin);
            Log.i("soldeFragment", "param getSolde: " + data2);

            // The activity is tried first and the context second; either way the object must be a
            // MainActivity for the cast to work.
            if (getActivity() != null)
                ((MainActivity) getActivity()).progressDialog.show();
            else if (getContext() != null)
                ((MainActivity) getContext()).progressDialog.show();

            String url = "https://bank-api.example/index.php/ws_v2/Finances/GetAvisDividende";
            Utils.api_call(getContext(), url, Request.Method.POST, data2, new Utils.ResponseCallback() {

                @Override
                public void OnSuccess(String result) {
                    try {
                        Log.i("soldeFragment", "resultsetSolde: " + result);
                        JSONObject jsonResponse = new JSONObject(result);
                        // A false status skips the list and shows the server text stored under
                        // "message".
                        if (jsonResponse.getBoolean("status")) {
                            JSONArray data = jsonResponse.getJSONArray("data");
                            historiques = new ArrayList<>();

                            // An empty array shows the empty-list label, and an adapter over the
                            // empty list is still set.
                            if(data.length() == 0)
                                tv_liste_vide.setVisibility(View.VISIBLE);

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject data_ = data.getJSONObject(i);
                                // Reset for each entry, so an entry with neither Credit nor Debit
                                // gets an empty amount rather than the previous entry's.
                                montant = "";

                                // Credit wins when both keys are set: a Credit of "2500" gives
                                // "+2500", and with only a Debit of "300" the result is "-300".
                                if (!data_.isNull("Credit"))
                                    montant = "+" + data_.getString("Credit");
                                else if (!data_.isNull("Debit"))
                                    montant = "-" + data_.getString("Debit");

                                // getString throws if a key is missing, which drops the whole list
                                // and goes to the catch.
                                String dateOperat = data_.getString("Date_TRN");
                                String montantOperat = montant;
                                String solde_op = data_.getString("Solde");
                                String numop = data_.getString("Numoper");
                                String libelle = data_.getString("Libelle");

                                // Each Titre gets the date, the signed amount, the operation
                                // number and the label, in that order.
                                Titre historique = new Titre(dateOperat, montantOperat, numop, libelle);
                                historiques.add(historique);
                            }

                            TitresAdapter historiqueAdapter;
                            historiqueAdapter = new TitresAdapter(historiques);
                            recyclerView2.setAdapter(historiqueAdapter);

                            if (getActivity() != null)
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            else if (getContext() != null)
                                ((MainActivity) getContext()).progressDialog.dismiss();

                        } else {
                            if (getActivity() != null)
                                ((MainActivity) getActivity()).progressDialog.dismiss();
                            else if (getContext() != null)
                                ((MainActivity) getContext()).progressDialog.dismiss();

                            Toast.makeText(getContext(), jsonResponse.getString("message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        // Malformed JSON or a missing key shows a generic connection-error toast
                        // and still dismisses the dialog.
                        Toast.makeText(getContext(), "Erreur de connexion", Toast.LENGTH_LONG).show();
                        e.printStackTrace();

                        if (getActivity() != null)
                            ((MainActivity) getActivity()).progressDialog.dismiss();
                        else if (getContext() != null)
                            ((MainActivity) getContext()).progressDialog.dismiss();
                    }
                }

                @Override
                public void OnError(String result) {
                    // A failed request only dismisses the dialog and shows no message.
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).progressDialog.dismiss();
                    else if (getContext() != null)
                        ((MainActivity) getContext()).progressDialog.dismiss();
                }
            });

        } catch (Exception e) {
        }

        return rootView;
    }

    public View.OnClickListener mEventListener = (new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.ibBack:
                    // Pops at once, back to the screen that opened this list.
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;
            }
        }
    });
}
