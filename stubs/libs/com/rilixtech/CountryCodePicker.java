/*
 * Stand-in for com.rilixtech.CountryCodePicker, from rilixtech's CountryCodePicker library
 * (coordinates of this com.rilixtech package layout not known), which the Maven registry does not
 * serve.
 * A small working replacement written from the app's callers (KeyboardFragment,
 * VerifNumberActivityFragment, Inscription1Fragment), not from the library's source.
 *
 * A Spinner over a short list of countries with their dial codes: Côte d'Ivoire (+225) first and
 * selected at the start, as the callers assume ("225" is their starting dial code), then its
 * neighbours and a few countries of the region. Picking another country tells the
 * OnCountryChangeListener.
 */
package com.rilixtech;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * Being a Spinner, this picker is a drop-down that takes every Spinner method, while the library's
 * picker is a view of its own that opens a dialog to choose from.
 */
public class CountryCodePicker extends Spinner {

    public interface OnCountryChangeListener {
        void onCountrySelected(Country country);
    }

    /**
     * Only these ten countries can be picked, in this order; the library's picker lists every
     * country.
     */
    private static final Country[] COUNTRIES = {
            new Country("CI", "225", "Côte d'Ivoire"),
            new Country("BF", "226", "Burkina Faso"),
            new Country("ML", "223", "Mali"),
            new Country("GN", "224", "Guinée"),
            new Country("LR", "231", "Libéria"),
            new Country("GH", "233", "Ghana"),
            new Country("SN", "221", "Sénégal"),
            new Country("TG", "228", "Togo"),
            new Country("BJ", "229", "Bénin"),
            new Country("NE", "227", "Niger"),
    };

    private Country mSelected = COUNTRIES[0];
    private OnCountryChangeListener mOnCountryChangeListener;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.spinnerStyle);
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ArrayAdapter<Country> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, COUNTRIES);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        setSelection(0);
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Country country = COUNTRIES[position];
                // The spinner also reports its first selection when laid out: only a change of
                // country is passed on.
                if (country == mSelected) {
                    return;
                }
                mSelected = country;
                if (mOnCountryChangeListener != null) {
                    mOnCountryChangeListener.onCountrySelected(country);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        mOnCountryChangeListener = listener;
    }

    /** The ISO 3166 alpha-2 code of the selected country, e.g. "CI". */
    public String getSelectedCountryNameCode() {
        return mSelected.nameCode;
    }

    /** The name of the selected country, e.g. "Côte d'Ivoire". */
    public String getSelectedCountryName() {
        return mSelected.name;
    }
}
