/*
 * Shows the page from the "url" extra in a WebView with JavaScript enabled and takes the action
 * bar title from the "title" extra. A progress bar follows loading, page alerts become native
 * dialogs, and links containing certain keywords reload the start page or call updateProfile
 * instead of navigating.
 */
package com.evnenex.skinsupportlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evnenex.fsutilities.FBAuthenticateActivity;
import com.evnenex.fsutilities.FSParseUser;

public class WebActivity extends AppCompatActivity {
    /**
     * Set only when the url extra exists, which is the same case that installs the callback using
     * it.
     */
    ProgressBar Pbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Intent intent = getIntent();
        // Without the url extra the WebView loads nothing and gets no clients, so only the title
        // step runs.
        if(intent.hasExtra("url")){
            Pbar = (ProgressBar) findViewById(R.id.progressBar1);
            final WebView myWebView = (WebView) findViewById(R.id.webview);
            myWebView.loadUrl(intent.getStringExtra("url"));

            //To enable JavaScript
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            myWebView.setWebChromeClient(new WebChromeClient() {

                public void onProgressChanged(WebView view, int progress) {
                    // For example, progress 40 shows the bar at 40, and a later 100 fills it and
                    // hides it.
                    if (progress < 100 && Pbar.getVisibility() == View.GONE) {
                        Pbar.setVisibility(View.VISIBLE);
                    }
                    Pbar.setProgress(progress);
                    if (progress == 100) {
                        Pbar.setVisibility(View.GONE);
                    }
                }
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    // Returning true marks the alert as handled; the page's script waits until
                    // result.confirm runs, and because the dialog can't be cancelled, OK is the
                    // only way out.
                    new android.app.AlertDialog.Builder(WebActivity.this)
                            .setTitle(getSupportActionBar().getTitle())
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            result.confirm();
                                        }
                                    }).setCancelable(false).create().show();

                    return true;
                };

            });

            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // "reloadwebpage" is checked first, so a URL with both keywords reloads, and
                    // the reload uses the original url extra rather than the current page.
                    if (url.contains("reloadwebpage")){
                        view.loadUrl(getIntent().getStringExtra("url"));
                        return true;
                    }
                    else if (url.contains("updateprofile")){
                        updateProfile();
                        return true;
                    }
                    else {
                        // Other links stay in this WebView rather than opening in an external
                        // browser.
                        view.loadUrl(url);
                        return false;
                    }
                }
            });
        }

        if(intent.hasExtra("title")){
            getSupportActionBar().setTitle(intent.getStringExtra("title"));
        }
    }

    /**
     * Opens FBAuthenticateActivity when FSParseUser has no current user and UpdateProfileActivity
     * otherwise; this activity is not finished, so Back returns to the page.
     */
    public void updateProfile(){
        if(FSParseUser.getCurrentUser() == null){
            Intent loginScreen = new Intent(this, FBAuthenticateActivity.class);
            startActivity(loginScreen);
        }
        else{
            Intent updateProfile = new Intent(this, UpdateProfileActivity.class);
            startActivity(updateProfile);
        }
    }
}
