package com.evnenex.skinsupportlib;

import android.content.Intent;

public class IntentUtility {

	/**
	 * Copies only the two app-identity extras. Keys absent from from leave to unchanged.
	 */
	public static void mergeIntent(Intent to, Intent from) {
		if (from.hasExtra("application_name")) {
			to.putExtra("application_name", from.getStringExtra("application_name"));
		}
		if (from.hasExtra("application_type")) {
			to.putExtra("application_type", from.getIntExtra("application_type", -1));
		}
	}

	/**
	 * Puts this app's identity extras, as MinecraftDotNetActivity does.
	 */
	public static void addExtras(Intent intent) {
		intent.putExtra(Constants.APPLICATION_NAME, "Skin Studio");
		intent.putExtra(Constants.APPLICATION_TYPE, ApplicationType.SkinStudio.toInt());
	}
}
