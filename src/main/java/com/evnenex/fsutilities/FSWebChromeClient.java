package com.evnenex.fsutilities;

import android.webkit.WebChromeClient;

/**
 * The WebChromeClient of the library's web screens.
 */
public class FSWebChromeClient extends WebChromeClient {
}
