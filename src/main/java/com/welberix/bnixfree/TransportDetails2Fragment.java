/*
 * Trip search form: the user picks departure and arrival cities from dialog lists, picks a date,
 * and types a seat count. The search button then posts the chosen city ids to the route-details
 * service. Selected cities and their ids live in static fields of Utils, which the city dialogs,
 * the swap button and the callbacks all share. The arrival list is read from the chosen departure
 * city's destinations, so it needs a departure picked first. VilleListCallback and
 * LigneDetailsCallback handle replies by writing into this fragment's public fields, and
 * DatePickedListener checks picked dates.
 */
package com.welberix.bnixfree;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.welberix.bnixfree.Util.ClickListener;
import com.welberix.bnixfree.Util.RecyclerTouchListener;
import com.welberix.bnixfree.Util.Utils;
import com.welberix.bnixfree.activities.MainActivity;
import com.welberix.bnixfree.adapter.VilleAdapter;
import com.welberix.bnixfree.models.Ligne;
import com.welberix.bnixfree.models.Ville;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TransportDetails2Fragment extends Fragment {

    public Button btn_rechercher;
    public EditText ed_date;
    public EditText ed_depart;
    public EditText ed_arrivee;
    public ImageButton ibBack;
    public ImageButton ib_reverse;
    public EditText ed_nbreplace;


    public RecyclerView  rv_ville;

    /**
     * Set in onCreateView to yyyy-MM-dd with Locale.US; DatePickedListener uses it to write the
     * picked date into ed_date.
     */
    public SimpleDateFormat dateFormatter;
    /**
     * Opens on tomorrow's date; DatePickedListener handles the result.
     */
    public DatePickerDialog fromDatePickerDialog;

    public AlertDialog alertDialog;

   /**
    * Host activity captured in onAttach; the back button pops its fragment back stack.
    */
   public FragmentActivity myContext;

    /**
     * Adapter of the city list currently shown. It is replaced by each load, and the dialog's
     * search field filters it.
     */
    public VilleAdapter villeAdapter;

    /**
     * "1" means the departure list is being chosen, "0" the arrival list.
     */
    public String focus;
    public String millieu;

    /**
     * Cities backing the open dialog. The click handlers index into it by position, so it must
     * hold the same items as the adapter.
     */
    public ArrayList<Ville> villes = new ArrayList<>();
    /**
     * Filled by LigneDetailsCallback from the first route in the server reply.
     */
    public Ligne ligne = new Ligne();


    @Override
    public void onAttach(@NonNull Context context) {
        // Throws ClassCastException if the host is not a FragmentActivity.
        myContext=(FragmentActivity) context;
        super.onAttach(context);
    }

    public View.OnClickListener mEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.ibBack:
                    myContext.getSupportFragmentManager().popBackStackImmediate();
                    break;

                case R.id.btn_rechercher:
                    // Date, cities and seat count must all pass Utils.isformValid before any
                    // request is sent.
                    ArrayList<EditText> ellist = new ArrayList<>();
                    ellist.add(ed_date);
                    ellist.add(ed_depart);
                    ellist.add(ed_arrivee);
                    ellist.add(ed_nbreplace);

                    if (Utils.isformValid(ellist)){

                        ligneDetailsUrl(Utils.idVilleD, Utils.idVilleA);


                    }
                    break;

                // ed_date has no input type, so a tap opens the picker instead of a keyboard.
                case R.id.ed_date:
                    fromDatePickerDialog.show();
                    break;

                case R.id.ed_depart:
                    focus = "1";
                    showCity(getContext(), focus);
                    break;

                case R.id.ed_arrivee:
                    focus = "0";
                    showCity(getContext(), focus);
                    break;

                case R.id.ib_reverse:
                   // millieu holds the departure text, then its id, while they are overwritten.
                   millieu = ed_depart.getText().toString();
                   ed_depart.setText(ed_arrivee.getText().toString());
                   ed_arrivee.setText(millieu);
                   // Swapping ids along with the names keeps the ids the search sends matched to
                   // the cities shown.
                   millieu = Utils.idVilleD;
                   Utils.idVilleD = Utils.idVilleA;
                   Utils.idVilleA = millieu;
                   break;

                default:
                    break;

            }

        }
    };





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_transport_details2, container, false);

        btn_rechercher = v.findViewById(R.id.btn_rechercher);
        ed_date = v.findViewById(R.id.ed_date);
        ib_reverse = v.findViewById(R.id.ib_reverse);
        ed_depart = v.findViewById(R.id.ed_depart);
        ed_arrivee = v.findViewById(R.id.ed_arrivee);
        ibBack = v.findViewById(R.id.ibBack);
        ed_nbreplace = v.findViewById(R.id.ed_nbreplace);


        // TYPE_NULL keeps the soft keyboard from opening, leaving the picker as the only way to
        // fill the field.
        ed_date.setInputType(InputType.TYPE_NULL);
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);


        btn_rechercher.setOnClickListener(mEventListener);
        ed_date.setOnClickListener(mEventListener);
        ed_depart.setOnClickListener(mEventListener);
        ed_arrivee.setOnClickListener(mEventListener);
        ib_reverse.setOnClickListener(mEventListener);
        ibBack.setOnClickListener(mEventListener);

        // Starting the picker on tomorrow matches the earliest day DatePickedListener accepts.
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.add(Calendar.DATE, 1);

        fromDatePickerDialog = new DatePickerDialog(getContext(), new DatePickedListener(TransportDetails2Fragment.this), newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        return  v;
    }


    /**
     * Builds a new city dialog on each call. The departure list is fetched from the server, while
     * the arrival list comes from the chosen departure city's destinations. A tap stores the city
     * in Utils and closes the dialog.
     */
    public void showCity(Context context, final String focus)
    {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_liste_ville, null);

        SearchView sv_ville =  view.findViewById(R.id.sv_ville);
        rv_ville =  view.findViewById(R.id.rv_ville);
        ImageView btn_cnl = view.findViewById(R.id.btn_cnl);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rv_ville.setLayoutManager(mLayoutManager);
        rv_ville.setItemAnimator(new DefaultItemAnimator());

        if (focus.equals("1"))
        {

            // Asynchronous: VilleListCallback later fills villes and attaches the adapter to
            // rv_ville.
            villeDepartUrl(rv_ville);

            rv_ville.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rv_ville, new ClickListener() {
                @Override
                public void onClick(View view, int position) {

                   Utils.villeD = villes.get(position);
                    ed_depart.setText(Utils.villeD.content);
                    // A new departure clears the arrival text, because the valid arrivals depend
                    // on the departure.
                    ed_arrivee.setText("");
                    Utils.idVilleD = Utils.villeD.id;
                    alertDialog.dismiss();

                }

                @Override
                public void onLongClick(View view, int position) {


                }
            }));
        }
        else
        {
            // No request here. If Utils.villeD was never set, for example when arrival is tapped
            // before departure, this dereference throws.
            villes = Utils.villeD.destinations;

            Log.i("OnSuccess", "villes: "+ villes);

            villeAdapter =  new VilleAdapter(villes);
            rv_ville.setAdapter(villeAdapter);
            villeAdapter.notifyDataSetChanged();

             if(getActivity()!=null){
                ((MainActivity)getActivity()).progressDialog.dismiss();
            }
            else if(getContext()!=null){
                ((MainActivity)getContext()).progressDialog.dismiss();
            }

            rv_ville.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rv_ville, new ClickListener() {
                @Override
                public void onClick(View view, int position) {

                    Utils.villeA = villes.get(position);
                    ed_arrivee.setText(Utils.villeA.content);
                    Utils.idVilleA = Utils.villeA.id;
                    alertDialog.dismiss();
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

        }

        sv_ville.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Forwards each keystroke to the current adapter's filter; for the departure list
                // that adapter is only set once the reply arrives.
                villeAdapter.filter(query);
                return false;
            }
        });

        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setView(view);
        // Kept in a field so the item and cancel handlers can dismiss it.
        alertDialog = b.create();
        alertDialog.setCancelable(true);
        alertDialog.show();

        btn_cnl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    private void  ligneDetailsUrl(final String from_location_id, final String to_location_id) {
        Map<String, String> params = new HashMap<>();
        // Sends the Utils statics rather than the method's parameters; String.valueOf turns a null
        // id into the text "null".
        params.put("from_location_id", String.valueOf(Utils.idVilleD));
        params.put("to_location_id", String.valueOf(Utils.idVilleA));

        // Shown before the call; LigneDetailsCallback dismisses it in every reply branch.
        if(getActivity()!=null){
            ((MainActivity)getActivity()).progressDialog.show();
        }
        else if(getContext()!=null){
            ((MainActivity)getContext()).progressDialog.show();
        }

        Utils.api_call_utb(getContext(), "https://transport.example/api/service/ligne_details/", Request.Method.POST, params, new LigneDetailsCallback(TransportDetails2Fragment.this));

    }


    private void  villeDepartUrl(final RecyclerView rv_ville) {

        Map<String, String> params = new HashMap<>();


        if(getActivity()!=null){
            ((MainActivity)getActivity()).progressDialog.show();
        }
        else if(getContext()!=null){
            ((MainActivity)getContext()).progressDialog.show();
        }

        // GET with no parameters; rv_ville is passed along so the callback can attach the adapter
        // to the dialog's list.
        Utils.api_call_utb(getContext(), "https://transport.example/api/service/departs/", Request.Method.GET, params, new VilleListCallback(TransportDetails2Fragment.this, rv_ville));
    }
}
