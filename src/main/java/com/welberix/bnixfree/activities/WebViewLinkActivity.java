/*
 * Opens the address given in the "url" extra with a plain GET in a JavaScript-enabled WebView. It
 * watches each navigation for fixed success and cancel addresses, and either one sets the activity
 * result and closes the screen. Unlike the POST variant, the address is loaded exactly as passed,
 * with no request body. Touch and handler messages work together: message 1 shows a toast after a
 * delay, and message 2 cancels it.
 */
package com.welberix.bnixfree.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welberix.bnixfree.R;

public class WebViewLinkActivity extends AppCompatActivity implements View.OnTouchListener, Handler.Callback {

    public WebView webview;
    /**
     * Uses this activity as its callback, so its messages are handled in handleMessage.
     */
    public final Handler handler = new Handler(this);

    @SuppressLint({"SetJavaScriptEnabled"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        webview = (WebView) findViewById(R.id.myWebView);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new MyWebViewClient());
        // The address is not changed before loading, so it must be a complete URL.
        webview.loadUrl(url);
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Message 1 fires 500 ms later unless message 2 removes it first.
        if ((v.getId() == R.id.myWebView) && event.getAction() == MotionEvent.ACTION_DOWN) {
            this.handler.sendEmptyMessageDelayed(1, 500);
        }
        return false;
    }

    /**
     * Returns true for codes 1 and 2, which marks them as consumed. Any other code returns false
     * and falls back to the Handler's default handling.
     */
    public boolean handleMessage(Message msg) {
        if (msg.what == 2) {
            this.handler.removeMessages(1);
            return true;
        } else if (msg.what != 1) {
            return false;
        } else {
            Toast.makeText(this, "WebView clicked", Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    public final class MyWebViewClient extends WebViewClient {

        /**
         * The URLs must be equal as whole strings.
         * Returning false on every path leaves the navigation to the WebView.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A match returns RESULT_OK with "result" set to "Success" to the activity that
            // started this one.
            if (url.equals("https://internal.api-host.example/v4-003/success.php") || url.equals("https://secure.pay-gateway.example/successredirect")) {
                Intent intent_result = new Intent();
                intent_result.putExtra("result", "Success");
                setResult(RESULT_OK, intent_result);
                finish();
            } else if (url.equals("https://internal.api-host.example/v4-003/cancel.php")) {
                // Stops the cancel page from loading, then reports RESULT_CANCELED with "result"
                // set to "Error".
                webview.stopLoading();
                Intent intent_result2 = new Intent();
                intent_result2.putExtra("result", "Error");
                setResult(RESULT_CANCELED, intent_result2);
                finish();
            }
            return false;
        }
    }
}
