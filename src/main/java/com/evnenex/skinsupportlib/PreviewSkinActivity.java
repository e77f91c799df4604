/*
 * Shows a rendered preview of the skin file named in the launch intent on a tappable button.
 * Tapping the button rotates the view by one face, and a second button toggles the clothing layer,
 * whose state persists in the PreviewPrefs preferences. onCreate reads the intent and the
 * preference into fields. Each action then changes a field and calls preview, which redraws the
 * image, the title and the toggle label.
 */
package com.evnenex.skinsupportlib;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

public class PreviewSkinActivity extends AppCompatActivity {

	public String skinFilename;
	public String modelType;
	private FaceType faceDirection = FaceType.FRONT;
	private Boolean isHelmetOn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_skin);

		getSupportActionBar().setTitle("Preview");

		skinFilename = getIntent().getStringExtra("filename");
		modelType = getIntent().getStringExtra("modelType");
		// A missing or empty model type falls back to steve.
		if (modelType == null || modelType.equals("")) {
			modelType = "steve";
		}

		SharedPreferences settings = getSharedPreferences("PreviewPrefs", 0);
		if (settings.contains("helmetOn")) {
			isHelmetOn = settings.getBoolean("helmetOn", true);
		}

		// Without a faceType extra, the preview starts on FRONT.
		faceDirection = FaceType.fromInt(getIntent().getExtras().getInt("faceType", FaceType.FRONT.toInt()));

		preview();
	}

	public void rotateClicked(View v) {
		// Steps FRONT, RIGHT, BACK, LEFT and back to FRONT.
		faceDirection = FaceType.next(faceDirection, true);
		preview();
	}

	public void preview() {
		try {
			Skin skin = new Skin(this, skinFilename, false, modelType);
			String hardcodedModelName = "steve";
			if (getIntent().hasExtra("modelType")) {
				hardcodedModelName = getIntent().getStringExtra("modelType");
			}

			Bitmap previewBitmap = new SkinPreview().preview(skin, faceDirection, 22, isHelmetOn);

			if (previewBitmap != null) {
				ImageButton rotateButton = (ImageButton) findViewById(R.id.buttonRotatePreview);
				rotateButton.setImageBitmap(previewBitmap);
			}

			switch (faceDirection) {
			case FRONT:
				getSupportActionBar().setTitle("Preview (Looking Forwards)");
				break;
			case BACK:
				getSupportActionBar().setTitle("Preview (Looking Backwards)");
				break;
			case LEFT:
				getSupportActionBar().setTitle("Preview (Looking Left)");
				break;
			case RIGHT:
				getSupportActionBar().setTitle("Preview (Looking Right)");
				break;
			default:
				getSupportActionBar().setTitle("Preview");
				break;
			}

		} catch (Exception e) {
			// Any failure while loading or rendering the skin keeps the previous image and title
			// and shows a short toast instead.
			Toast.makeText(this, "Error generating skin preview", Toast.LENGTH_SHORT).show();
		}

		// The toggle label is refreshed even when rendering failed.
		Button helmetToggle = (Button) findViewById(R.id.buttonHelmetToggle);
		if (helmetToggle != null) {
			if (isHelmetOn == true) {
				helmetToggle.setText("Clothing Layer is ON");
			} else {
				helmetToggle.setText("Clothing Layer is OFF");
			}
		}
	}

	public void toggleHelmet(View v) {
		isHelmetOn = !isHelmetOn;
		preview();

		// Stored after the redraw, so the next onCreate restores the same setting.
		SharedPreferences settings = getSharedPreferences("PreviewPrefs", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("helmetOn", isHelmetOn);
		editor.commit();
	}

}
