/*
 * Opens a push notification's payload in a WebView with a progress dialog. The JSON
 * "com.parse.Data" extra gives the URL to load and the action bar title, and either falls back to
 * a default when missing or empty. Links to a few listed hosts go to an external viewer instead of
 * loading in the WebView. mProgress is the one shared dialog, replaced on each page start and
 * dismissed on finish and on destroy.
 */
package com.evnenex.skinstudio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PushActivity extends AppCompatActivity {

    private static final String URI_DEFAULT = "http://www.google.com";
    private static final String TITLE_DEFAULT = "Notifications";

    /**
     * Holds at most one dialog at a time; the web client replaces it on each page start and
     * dismisses it on each finish.
     */
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);

        String uri = URI_DEFAULT;
        String title = TITLE_DEFAULT;

        // parse our params
        try {
            JSONObject json = new JSONObject(getIntent().getExtras().getString("com.parse.Data"));
            getIntent().getExtras().getString("com.parse.Channel");

            // Keys are matched without regard to case, so "URL" and "Alert" work too; other keys
            // are ignored.
            Iterator itr = json.keys();
            while(itr.hasNext()) {
                String key = (String) itr.next();
                if (key.toLowerCase().equals("url")) {
                    uri = json.getString(key);
                    // default to google if no url.
                    if (uri.length() == 0) uri = URI_DEFAULT;
                } else if (key.toLowerCase().equals("alert")) {
                    title = json.getString(key);
                    // default if no title.
                    if (title.length() == 0) title = TITLE_DEFAULT;
                }
            }
        } catch (JSONException jex) {
            // Bad JSON is only logged, and the defaults set above stay in use for the page and
            // title.
            Log.e("SkiNStudio", "JSONException: " + jex.getMessage());
        }

        WebView wv = (WebView) findViewById(R.id.webView);
        wv.setWebViewClient(new MyWebViewClient());
        wv.loadUrl(uri);

        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onDestroy() {
        // A page still loading leaves its progress dialog up.
        if (mProgress != null) {
            mProgress.dismiss();
        }
        super.onDestroy();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Exact host match: a host with an added subdomain prefix does not match and loads
            // inside the WebView.
            if ("play.google.com".equals(Uri.parse(url).getHost()) ||
                    "google.com".equals(Uri.parse(url).getHost()) ||
                    "apple.com".equals(Uri.parse(url).getHost()) ||
                    "minecraft.net".equals(Uri.parse(url).getHost()) ) {
                // Open these sites outside of the WebView
                Intent i;
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                // Returning true stops the WebView from also loading the URL; returning false
                // below lets it load normally.
                return true;
            }
            return false;

        }

        public void onPageFinished(WebView view, String url) {
            if(mProgress != null) {
                mProgress.dismiss();
            }
            super.onPageFinished(view, url);
        }

        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            // Dismisses the previous dialog first so redirects that start several pages do not
            // stack dialogs.
            if(mProgress != null) {
                mProgress.dismiss();
            }
            mProgress = new ProgressDialog(PushActivity.this);
            mProgress.setTitle("Please Wait");
            mProgress.show();
            super.onPageStarted(view, url, favicon);
        }

    }

}
