/*
 * Forwards every launch, including one from a link, to CommunitySkinsActivity in community list
 * mode with the app identity extras, then closes itself.
 */
package com.evnenex.skinsupportlib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import java.util.List;

public class MinecraftDotNetActivity extends Activity {

	public Boolean didLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minecraft_dot_net);

		if (didLoad == false) {
			didLoad = true;

			Intent i = new Intent(this, CommunitySkinsActivity.class);
			i.putExtra(Constants.APPLICATION_NAME, "Skin Studio");
			i.putExtra(Constants.APPLICATION_TYPE, ApplicationType.SkinStudio.toInt());

			try {
				Uri linkUri;
				linkUri = getIntent().getData();

				if (linkUri != null) {
					// Only a path of exactly one segment counts as a skin id: a path /abc becomes
					// skinId abc, while /a/b adds nothing. Any parsing failure is ignored and the
					// list still opens.
					List<String> segments = linkUri.getPathSegments();
					if (segments != null && segments.size() == 1) {
						String skinId = segments.get(0);
						i.putExtra("skinId", skinId);
					}
				}
			} catch (Exception ex) {
			}

			i.putExtra(CommunitySkinsActivity.LIST_MODE_TAG, CommunitySkinsActivity.LIST_MODE_COMMUNITY);

			startActivity(i);
		} else {
			this.finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.minecraft_dot_net, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume follows onCreate, so the activity finishes right after it starts the list.
		this.finish();
	}
}
