/*
 * Shows the six faces of one body part of the selected skin as large bordered buttons. Tapping a
 * face opens SkinEditorActivity for that part and face. On return, init runs again so the previews
 * show the edits. For limbs, a clone button copies the opposite limb. It first shows a preview
 * dialog and applies the copy only when Proceed is pressed, then refreshes the previews.
 */
package com.evnenex.skinsupportlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class BodyPartFaceSelectionActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String LOG_TAG = "SkinStudio";
    private BodyPartType bodyPartType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_part_face_selection);


        init(this);
    }

    /**
     * Rebuilds everything from the current selected skin file each time it is called, so it
     * doubles as the refresh step after editing or cloning.
     */
    private void init(Context context) {
        Skin selectedSkin;
        ImageButton workingButton;
        TextView textViewError, textViewLeft;
        String model = "steve";

        // The model type is lowercased because BodyPart subclasses compare it against "slim" with
        // exact equals.
        if (getIntent().hasExtra("modelType")) {
            model = getIntent().getStringExtra("modelType").toLowerCase();
        }


        // Loads the skin fresh from the file of the currently selected entry in SkinDb, passing
        // the model so that slim arm faces are cut at their narrower widths.
        selectedSkin = new Skin(context, SkinDb.getSelectedSkin().getFilename(), false, null, null, model);

        // A missing bodyPartType extra falls back to the part that BodyPartType.fromInteger maps 0
        // to.
        setBodyPartType(BodyPartType.fromInteger(getIntent().getIntExtra("bodyPartType", 0)));

        workingButton = (ImageButton) findViewById(R.id.faceFront);
        // Scale 25 with no flips, no child overlay and borders on; for example, an 8x8 head face
        // becomes a 200x200 button image.
        Bitmap bm = selectedSkin.preview(bodyPartType, FaceType.FRONT, 25, false, false, false, true);
        workingButton.setImageBitmap(bm);
        workingButton.setOnClickListener(this);

        workingButton = (ImageButton) findViewById(R.id.faceLeft);
        workingButton.setImageBitmap(selectedSkin.preview(bodyPartType, FaceType.LEFT, 25, false, false, false, true));
        workingButton.setOnClickListener(this);

        workingButton = (ImageButton) findViewById(R.id.faceRight);
        workingButton.setImageBitmap(selectedSkin.preview(bodyPartType, FaceType.RIGHT, 25, false, false, false, true));
        workingButton.setOnClickListener(this);

        workingButton = (ImageButton) findViewById(R.id.faceTop);
        workingButton.setImageBitmap(selectedSkin.preview(bodyPartType, FaceType.TOP, 25, false, false, false, true));
        workingButton.setOnClickListener(this);

        workingButton = (ImageButton) findViewById(R.id.faceBottom);
        workingButton.setImageBitmap(selectedSkin.preview(bodyPartType, FaceType.BOTTOM, 25, false, false, false, true));
        workingButton.setOnClickListener(this);

        workingButton = (ImageButton) findViewById(R.id.faceBack);
        workingButton.setImageBitmap(selectedSkin.preview(bodyPartType, FaceType.BACK, 25, false, false, false, true));
        workingButton.setOnClickListener(this);


        textViewError = (TextView) findViewById(R.id.textViewError);
        textViewLeft = (TextView) findViewById(R.id.textViewLeft);

        // Left and right limbs swap the two side labels, so the same layout reads
        // "Inside"/"Outside" in the right order for either side. Non-limb parts keep whatever text
        // the layout gives these views.
        if (bodyPartType == BodyPartType.ARM_LEFT || bodyPartType == BodyPartType.LEG_LEFT
                || bodyPartType == BodyPartType.ARMOR_ARM_LEFT || bodyPartType == BodyPartType.ARMOR_LEG_LEFT) {
            textViewError.setText("Inside");
            textViewLeft.setText("Outside");
        } else if (bodyPartType == BodyPartType.ARM_RIGHT || bodyPartType == BodyPartType.LEG_RIGHT
                || bodyPartType == BodyPartType.ARMOR_ARM_RIGHT || bodyPartType == BodyPartType.ARMOR_LEG_RIGHT) {
            textViewError.setText("Outside");
            textViewLeft.setText("Inside");
        }

        getSupportActionBar().setTitle(String.format("Customize %s", getBodyPartType().toString()));

        Button cloneButton = (Button) findViewById(R.id.btnCopyOpposite);
        // The button offers the opposite side, for example "Copy from Left ..." on a right-side
        // part, followed by LimbType.describe of the limb type.
        if (this.partContainsLimbs()) {
            // We should put some text on the clone button
            cloneButton.setText(String.format("Copy from %s %s",
                                             (isRightSide() ? "Left" : "Right"),
                                             LimbType.describe(getLimbType())
            ));
        } else {
            // Head, body and any other non-limb part cannot be cloned, so the button is removed
            // from the layout.
            cloneButton.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * All six face buttons share this handler; the view id picks the face sent to the editor.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, SkinEditorActivity.class);
        intent.putExtra("bodyPartType", BodyPartType.toInteger(getBodyPartType()));
        // FRONT is the fallback if the clicked view matches none of the six ids.
        FaceType faceType = FaceType.FRONT;


        if (v.getId() == R.id.faceFront) {
            faceType = FaceType.FRONT;
        } else if (v.getId() == R.id.faceRight) {
            faceType = FaceType.RIGHT;
        } else if (v.getId() == R.id.faceLeft) {
            faceType = FaceType.LEFT;
        } else if (v.getId() == R.id.faceBack) {
            faceType = FaceType.BACK;
        } else if (v.getId() == R.id.faceBottom) {
            faceType = FaceType.BOTTOM;
        } else if (v.getId() == R.id.faceTop) {
            faceType = FaceType.TOP;
        }

        intent.putExtra("faceType", faceType.toInt());

        // The model type is forwarded only when this activity received one, so the editor sees the
        // same model as the previews here.
        if (getIntent().hasExtra("modelType")) {
            intent.putExtra("modelType", getIntent().getStringExtra("modelType").toLowerCase());
        }
        // Started for a result so that onActivityResult fires on return and the previews are
        // rebuilt.
        startActivityForResult(intent, 0);
    }

    public void clickedCloneButton(View view) {
        final LimbType limbType           = this.getLimbType();
        // The copy source is always the side opposite the part shown here.
        final boolean  shouldUseRightSide = !isRightSide();
        Bitmap         tempSkin;
        Skin           tempSkinObject;
        Log.v(LOG_TAG, "The limb type is " + limbType.toString() + ", we are going to useRightSide=" + Boolean.toString(shouldUseRightSide));

        if (this.partContainsLimbs()) {
            boolean containsArmor = false;
            // The first cloneLimb call, with false as its last argument, only supplies a bitmap
            // for the preview; the Proceed handler repeats the call with true.
            tempSkin = SkinMigrationAssistant.cloneLimb(this,limbType,shouldUseRightSide,false);
            tempSkinObject = new Skin(this, Skin.byteArrayFromBitmap(this,tempSkin));

            // Armor limbs set this flag, which is passed to the preview renderer for the
            // confirmation image.
            if(limbType == LimbType.ARMOR_ARM || limbType == LimbType.ARMOR_LEG) {
                containsArmor = true;
            }

            ImageView imgv = new ImageView(this);

            imgv.setImageBitmap(new SkinPreview().preview(tempSkinObject, FaceType.FRONT, 10,containsArmor,true,false));

            AlertDialog.Builder confirmClone = new AlertDialog.Builder(this)
                    .setTitle("Are you sure you want to copy from OPPOSITE " + LimbType.describe(limbType).toUpperCase() + "?")
                    .setMessage("This is a preview of what your skin will look like if you proceed.\n\n" +
                                        "Note: You will destroy the current design of this " + LimbType.describe(limbType) + ".")
                    .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The limb type and side were captured as final locals, so the handler
                            // repeats exactly the clone that was previewed.
                            SkinMigrationAssistant.cloneLimb(BodyPartFaceSelectionActivity.this, limbType, shouldUseRightSide, true);
                            // Rebuilds the face previews so they show the copied limb right away.
                            BodyPartFaceSelectionActivity.this.init(BodyPartFaceSelectionActivity.this);
                            Toast.makeText(BodyPartFaceSelectionActivity.this, "Copied!", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .setView(imgv);
            confirmClone.create().show();
        } else {
            Log.v(LOG_TAG, "Aboring clone, the body type is unknown.");
        }
    }

    /**
     * init runs on every return, whatever the request or result code, so previews refresh even if
     * the editor was cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        init(this);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public BodyPartType getBodyPartType() {
        return bodyPartType;
    }

    public void setBodyPartType(BodyPartType bodyPartType) {
        this.bodyPartType = bodyPartType;
    }

    /**
     * True only for the four right-hand limb and armor-limb types; head, body and left parts give
     * false.
     */
    public boolean isRightSide() {
        if(   getBodyPartType() == BodyPartType.ARM_RIGHT
           || getBodyPartType() == BodyPartType.ARMOR_ARM_RIGHT
           || getBodyPartType() == BodyPartType.LEG_RIGHT
           || getBodyPartType() == BodyPartType.ARMOR_LEG_RIGHT
        ) {
            return true;
        }
        return false;
    }

    /**
     * Collapses left and right variants into one limb kind, e.g. ARM_RIGHT and ARM_LEFT both give
     * ARM, and returns UNKNOWN for head, body and any other part.
     */
    public LimbType getLimbType() {
        if (getBodyPartType() == BodyPartType.ARM_LEFT || getBodyPartType() == BodyPartType.ARM_RIGHT) {
            return LimbType.ARM;
        } else if (getBodyPartType() == BodyPartType.ARMOR_ARM_LEFT || getBodyPartType() == BodyPartType.ARMOR_ARM_RIGHT) {
            return LimbType.ARMOR_ARM;
        } else if (getBodyPartType() == BodyPartType.LEG_LEFT || getBodyPartType() == BodyPartType.LEG_RIGHT) {
            return LimbType.LEG;
        } else if (getBodyPartType() == BodyPartType.ARMOR_LEG_LEFT || getBodyPartType() == BodyPartType.ARMOR_LEG_RIGHT) {
            return LimbType.ARMOR_LEG;
        }

        return LimbType.UNKNOWN;
    }

    /**
     * Drives both the clone button's visibility and whether clickedCloneButton proceeds.
     */
    public boolean partContainsLimbs() {
        return getLimbType() != LimbType.UNKNOWN;
    }
}
