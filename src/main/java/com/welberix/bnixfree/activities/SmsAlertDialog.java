/*
 * Displays the SMS text passed in the "SmsModel" extra. Its reply button cancels every
 * notification this app has posted and resets Utils.notesms to "0". The text is kept in a static
 * field, so the last message shown remains readable after the screen is gone.
 */
package com.welberix.bnixfree.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welberix.bnixfree.R;
import com.welberix.bnixfree.Util.Utils;

public class SmsAlertDialog extends AppCompatActivity {
    /**
     * Static, so it holds the most recently shown message for all instances and is overwritten on
     * each onCreate.
     */
    public static String sms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_alert_dialog);
        sms = getIntent().getStringExtra("SmsModel");
        TextView txtmsg = findViewById(R.id.smsContentAlert);

        txtmsg.setText(sms);

        Button btn = findViewById(R.id.customDialogRepondre);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // cancelAll clears only this app's notifications. The button neither closes the
                // screen nor sends a reply.
                notificationManager.cancelAll();
                Utils.notesms = "0";
            }
        });

    }
}
