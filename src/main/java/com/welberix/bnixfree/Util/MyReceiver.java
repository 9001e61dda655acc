/*
 * Broadcast receiver whose onReceive body is empty, so every intent delivered to it is ignored.
 */
package com.welberix.bnixfree.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {
    public String phoneNo = "";
    public String msg;

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
