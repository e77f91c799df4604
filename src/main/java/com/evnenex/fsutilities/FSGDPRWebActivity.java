/*
 * Opens a web page named by the launching intent's extras, such as the ones FSParseCloud builds
 * for the GDPR error code. onCreate reads the url and the optional alertPrompt and alertCancel
 * maps. If there is a prompt, the page loads only after its OK button; if not, it loads at once.
 * Leaving by back, by the prompt's cancel button, or by the page navigating to the close address
 * runs FSUserSettings.sync under a progress dialog. If the settings come back unacknowledged, the
 * alertCancel map, when present, decides whether the screen finishes.
 */
package com.evnenex.fsutilities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

/**
 * Shows a web page passed in the intent extras, optionally after an alert prompt,
 * and syncs the user settings before closing.
 */
public class FSGDPRWebActivity extends AppCompatActivity {

    private String mURL;
    /**
     * Both alert maps are read for the keys title, message, ok and cancel; values that are not
     * Strings are ignored.
     */
    private HashMap mAlertPrompt;
    private HashMap mAlertCancel;
    private WebView mWebView;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {

        // Set up WebView
        setContentView(R.layout.activity_fsgdprweb);
        // The WebView is looked up before the extras are handled, because both the prompt's OK
        // button and the immediate load need it.
        mWebView = (WebView)findViewById(R.id.webView);

        // Get any bundle extras, assign to fields
        getExtras();
        // This must come after getExtras, since displayAlertPrompt and loadWebView read the fields
        // getExtras fills.
        handleExtras();
        super.onCreate(savedInstanceState);
    }

    /**
     * Back, the prompt's cancel button and the close address all lead here, so settings are synced
     * before the screen closes.
     */
    private void syncUserSettingsAndFinish() {

        // Show loading progress
        updateProgress(false, "");

        FSUserSettings.sync(FSGDPRWebActivity.this, new FSUserSettingsCallback() {
            @Override
            public void done(boolean synced, boolean acknowledged, Exception e) {

                // Hide loading progress
                updateProgress(true, "");

                // Acknowledged settings close the screen. Otherwise displayAlertCancel asks the
                // user, and if there is no alertCancel map the screen closes anyway.
                if (acknowledged) {
                    finish();
                } else {
                    if (displayAlertCancel() == false) {
                        finish();
                    }
                }
            }
        });
    }

    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        // Each extra is kept only if it is present and of the expected type; a url that is not a
        // String, or an alert that is not a HashMap, leaves its field null.
        if (extras.get("url") != null) {
            if (extras.get("url") instanceof String) {
                mURL = extras.getString("url");
            }
        }

        if (extras.get("alertPrompt") != null) {
            if (extras.get("alertPrompt") instanceof HashMap) {
                mAlertPrompt = (HashMap) extras.getSerializable("alertPrompt");
            }
        }

        if (extras.get("alertCancel") != null) {
            if (extras.get("alertCancel") instanceof HashMap) {
                mAlertCancel = (HashMap)extras.getSerializable("alertCancel");
            }
        }
    }

    /**
     * Builds the pre-page dialog from mAlertPrompt and returns true when one was shown, so the
     * caller waits for the OK button instead of loading at once; returns false when there is no
     * map.
     */
    private boolean displayAlertPrompt() {
        if (mAlertPrompt != null) {
            String cancel = null;
            String ok = null;
            String message = null;
            String title = null;

            if (mAlertPrompt.get("cancel") instanceof String) {
                cancel = mAlertPrompt.get("cancel").toString();
            }

            if (mAlertPrompt.get("ok") instanceof String) {
                ok = mAlertPrompt.get("ok").toString();
            }

            if (mAlertPrompt.get("title") instanceof String) {
                title = mAlertPrompt.get("title").toString();
            }

            if (mAlertPrompt.get("message") instanceof String) {
                message = mAlertPrompt.get("message").toString();
            }

            // A missing or empty ok label falls back to "ok", so the positive button is always
            // present.
            if (ok == null || ok.length() == 0) {
                ok = "ok";
            }

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(FSGDPRWebActivity.this);
            alertBuilder.setTitle(title);
            alertBuilder.setMessage(message);

            if (ok != null && ok.length() != 0) {
                alertBuilder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loadWebView();
                    }
                });
            }

            // The cancel button appears only when its label is not empty, and it leads straight to
            // the sync-and-finish path.
            if (cancel != null && cancel.length() != 0) {
                alertBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        syncUserSettingsAndFinish();
                    }
                });
            }

            alertBuilder.show();
            return true;
        }

        return false;
    }

    /**
     * Shown after a sync that was not acknowledged: OK closes the screen, while cancel only
     * dismisses the dialog and leaves the page open. Returns false when there is no map, so the
     * caller finishes instead.
     */
    private boolean displayAlertCancel() {
        if (mAlertCancel != null) {
            String cancel = null;
            String ok = null;
            String message = null;
            String title = null;

            if (mAlertCancel.get("cancel") instanceof String) {
                cancel = mAlertCancel.get("cancel").toString();
            }

            if (mAlertCancel.get("ok") instanceof String) {
                ok = mAlertCancel.get("ok").toString();
            }

            if (mAlertCancel.get("title") instanceof String) {
                title = mAlertCancel.get("title").toString();
            }

            if (mAlertCancel.get("message") instanceof String) {
                message = mAlertCancel.get("message").toString();
            }

            // The same "ok" default as the prompt, so OK is always offered as the way out.
            if (ok == null || ok.length() == 0) {
                ok = "ok";
            }

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(FSGDPRWebActivity.this);
            alertBuilder.setTitle(title);
            alertBuilder.setMessage(message);

            if (ok != null && ok.length() != 0) {
                alertBuilder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }

            if (cancel != null && cancel.length() != 0) {
                alertBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }

            alertBuilder.show();
            return true;
        }

        return false;
    }

    /**
     * Does nothing without a WebView; otherwise it configures the view and loads mURL, or loads
     * nothing if no url extra was given.
     */
    private void loadWebView() {
        if (mWebView == null) {
            return;
        }

        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Hardware layer on KitKat and above, software layer below
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // A fixed user agent string and JavaScript enabled apply to every page this view loads.
        mWebView.getSettings().setUserAgentString("MSS_Android");
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Set WebView Client Event Handlers.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // A URL containing the close host starts the sync-and-finish path; returning false
                // also lets the WebView carry on with that navigation.
                if (url.contains("closeui.portal.example")) {
                    syncUserSettingsAndFinish();
                    return false;
                } else {
                    // Load other URLs in current WebView
                    view.loadUrl(url);
                    // Returning true tells the WebView that the loadUrl call above has already
                    // handled the load.
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress dialog is shown with a null message, so it reads as the app's
                // loading string followed by "...".
                super.onPageStarted(view, url, favicon);

                // Show loading progress
                updateProgress(false, null);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Hide loading progress
                updateProgress(true, null);
            }
        });

        // Set WebChromeClient
        mWebView.setWebChromeClient(new FSWebChromeClient() {
        });

        if (mURL != null) {
            mWebView.loadUrl(mURL);
        }
    }

    /**
     * Shows the alert prompt or loads the page, then reads the bundle extras again.
     */
    private void handleExtras() {

        // With no prompt map, the page loads straight away.
        if (displayAlertPrompt() == false) {
            loadWebView();
        }

        Bundle extras = getIntent().getExtras();
        if (extras.get("url") != null) {
            if (extras.get("url") instanceof String) {
                mURL = extras.getString("url");
            }
        }

        if (extras.get("alertPrompt") != null) {
            if (extras.get("alertPrompt") instanceof HashMap) {
                mAlertPrompt = (HashMap) extras.getSerializable("alertPrompt");
            }
        }

        if (extras.get("alertCancel") != null) {
            if (extras.get("alertCancel") instanceof HashMap) {
                mAlertCancel = (HashMap) extras.getSerializable("alertCancel");
            }
        }
    }

    /**
     * When complete is false, it shows a non-cancelable dialog, creating it on first use. When
     * complete is true, it dismisses the dialog and drops the reference, so the next show builds a
     * fresh one.
     */
    private void updateProgress(boolean complete, String message) {
        if (complete == false) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setCancelable(false);
            }
            // A null message becomes the loading string; any other message, even an empty one,
            // gets "..." appended, so "" shows "..." and "Saving" shows "Saving...".
            message = String.format("%s...", message == null ? getString(R.string.loading) : message);
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly: it syncs first and then closes, or shows the alertCancel
        // dialog.
        syncUserSettingsAndFinish();
    }
}
