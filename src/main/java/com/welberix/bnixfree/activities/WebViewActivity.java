/*
 * Loads a page inside a WebView by POSTing the caller's "postData" extra to the address that
 * Utils.target builds from the "url" extra. It then watches each navigation for fixed success and
 * cancel addresses. Reaching one of them sets the activity result and closes the screen, so the
 * caller learns the outcome through its activity result. The touch listener and the handler share
 * the handler's message queue, where message 1 shows a toast and message 2 cancels a pending
 * message 1.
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
import com.welberix.bnixfree.Util.Utils;

public class WebViewActivity extends AppCompatActivity implements View.OnTouchListener, Handler.Callback {

    public WebView webview;
    /**
     * The handler is built with this activity as its callback, so every message it delivers goes
     * to handleMessage on the thread that created the activity.
     */
    public final Handler handler = new Handler(this);

    @SuppressLint({"SetJavaScriptEnabled"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        Intent intent = getIntent();
        String postData = intent.getStringExtra("postData");
        String url = intent.getStringExtra("url");

        webview = (WebView) findViewById(R.id.myWebView);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new MyWebViewClient());
        // The POST body is the bytes of postData in the platform default charset.
        webview.postUrl(Utils.target(url), postData.getBytes());
    }

    public boolean onTouch(View v, MotionEvent event) {
        // A touch down schedules message 1 after 500 ms, and returning false lets
        // the WebView still handle the touch.
        if ((v.getId() == R.id.myWebView) && event.getAction() == MotionEvent.ACTION_DOWN) {
            this.handler.sendEmptyMessageDelayed(1, 500);
        }
        return false;
    }

    /**
     * Message 2 removes any pending message 1, which stops the toast from showing. Any code other
     * than 1 or 2 returns false, so the Handler goes on to its own handling.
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
         * Matching is exact, so a query string or a trailing slash will not match. Every path
         * returns false, so the WebView keeps loading the URL itself.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // On success the caller gets RESULT_OK with "result" set to "Success" in the returned
            // intent.
            if (url.equals("https://internal.api-host.example/v4-003/success.php") || url.equals("https://secure.pay-gateway.example/successredirect")) {
                Intent intent_result = new Intent();
                intent_result.putExtra("result", "Success");
                setResult(RESULT_OK, intent_result);
                finish();
            } else if (url.equals("https://internal.api-host.example/v4-003/cancel.php")) {
                // The cancel page stops loading before the activity closes with RESULT_CANCELED
                // and "result" set to "Error".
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
