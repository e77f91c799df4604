/*
 * Copies or sets the two extras that identify the calling app, so an Intent handed to the next
 * activity carries the name and type.
 */
package com.evnenex.skinsupportlib;

import android.content.Intent;

public class IntentUtility {

	public static void mergeIntent(Intent to, Intent from) {
		if (from.hasExtra(Constants.APPLICATION_NAME)) {
			to.putExtra(Constants.APPLICATION_NAME, from.getStringExtra(Constants.APPLICATION_NAME));
		}
		if (from.hasExtra(Constants.APPLICATION_TYPE)) {
			// A value stored with a non-int type reads as -1 here.
			to.putExtra(Constants.APPLICATION_TYPE, from.getIntExtra(Constants.APPLICATION_TYPE, -1));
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
