package com.evnenex.skinsupportlib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Activity that only shows activity_test and its options menu, with no state of its own.
 */
public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.test, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

}
