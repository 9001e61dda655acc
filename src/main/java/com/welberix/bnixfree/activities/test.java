/*
 * Shows the test layout and does nothing else: it holds no state and has no behaviour beyond
 * inflating it.
 */
package com.welberix.bnixfree.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welberix.bnixfree.R;

public class test extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);


    }
}
