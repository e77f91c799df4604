package com.evnenex.skinsupportlib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * An Activity that sets no layout of its own; onCreate only runs the default setup.
 */
public class ColorsActivity extends Activity {

    /**
     * On create, only performs the default setup.
     * @param savedInstanceState saved instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void popUp(Context context)
    {
    }
}
