/*
 * Shows a preview of every body part of the selected skin as an image button, and opens the part
 * editor for the one tapped. refresh reads the selected entry from SkinDb, builds a Skin from its
 * file, sizes the previews from the screen height and fills each button. onCreate, onResume and
 * onActivityResult all call refresh, so the buttons follow edits made elsewhere. The
 * "armor_edit_mode" extra switches both refresh and onClick from the base parts to the
 * second-layer parts, and the helmet button relaunches this activity with that extra set. The
 * upload choices store the skin data in SkinDb before starting the share or upload screen.
 */
package com.evnenex.skinsupportlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evnenex.fsutilities.FSUserSettings;

/**
 * BodyPartSelectionActivity shows the scaled up skin image, and
 * provides a way for the user to choose which body part (or face)
 * to edit.  Buttons for body parts are displayed throughout the
 * image.
 */
public class BodyPartSelectionActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String LOG_TAG = "SkinStudio";
    /**
     * Positions in the upload dialog lists; the first two match the order in which the option
     * strings are added to those lists.
     */
    private static final int OPTION_SHARE_COMMUNITY = 0;
    private static final int OPTION_UPLOAD_MCDOTNET = 1;
    private static final int OPTION_EXPORT_RAW_SKIN = 2;

    /**
     * Set by refresh from the selected SkinDb entry. It stays null if no skin was selected during
     * refresh, and the click and upload handlers read it through getSkin.
     */
    Skin skin = null;

    /**
     * Gets the currently loaded Skin
     * @return Skin
     */
    public Skin getSkin() {
        return skin;
    }

    /**
     * Sets the currently loaded Skin
     * @param skin Skin
     */
    public void setSkin(Skin skin) {
        this.skin = skin;
    }

    /**
     * onCreate loads the layout and tips
     * @param savedInstanceState saved instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_part_selection);
        refresh();

        //Show tips
        showTips();
    }

    /**
     * Shows any unviewed alert-dialog based tips
     */
    public void showTips()
    {
        // Tip flags live in their own private preference file, apart from any other settings.
        String preferenceFileName = "Tips";

        SharedPreferences preferences = getSharedPreferences(preferenceFileName, MODE_PRIVATE);

        // Only whether the key exists is checked, not its value. The key is written right after
        // the dialog is shown, so the tip appears only while the key is absent.
        if (!preferences.contains("tip_armor_layer"))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Tip: You can now edit the clothing layer!");
            builder.setMessage("This version of the app now supports editing the clothing ('second') layer on your Minecraft skin!\n\nTo edit the second layer, click the icon next to the 'Head' button.");
            builder.setPositiveButton("Dismiss", null);
            builder.show();

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("tip_armor_layer", true);
            // commit writes synchronously, so the flag is stored before onCreate goes on.
            editor.commit();
        }
    }

    /**
     * Checks to see if we're editing the armor layer
     * @return True if editing armor layer, else false
     */
    public boolean isEditingArmorLayer()
    {
        // Only the presence of the extra matters and its value is never read, so an intent
        // carrying it as false still turns on armor mode.
        return getIntent().hasExtra("armor_edit_mode");
    }
    /**
     * Refreshes the body part image buttons.
     */
    private void refresh()
    {
        ActionBar actionBar = getSupportActionBar();

        // Without a selected skin nothing is updated: the title and buttons keep their layout
        // defaults, and skin keeps its previous value.
        if (SkinDb.getSelectedSkin() == null)
            return;

        if (getIntent().hasExtra("armor_edit_mode"))
        {
            actionBar.setTitle(SkinDb.getSelectedSkin().getName() + "'s Clothing Layer");

            TextView textView = (TextView) findViewById(R.id.textViewLayerName);
            textView.setText("Clothing Layer");
        }
        else
        {
            actionBar.setTitle(SkinDb.getSelectedSkin().getName());
        }

        String modelType = SkinDb.getSelectedSkin().getModelType();
        //Get and set the skin
        setSkin(new Skin(this, SkinDb.getSelectedSkin().getFilename(), false, modelType));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        //Preview unit size from the screen height, at least 11 pixels
        float unit = (metrics.heightPixels / 1.5f) / 32;
        if (unit < 11)
            unit = 11;

        try {
            Bitmap bitmap;

            //Set the head button
            if (!isEditingArmorLayer())
                bitmap = getSkin().preview(BodyPartType.HEAD, FaceType.FRONT, (int) unit, false, false, false, true);
            else
                bitmap = getSkin().preview(BodyPartType.HELMET, FaceType.FRONT, (int) unit, false, false, false, true);

            ImageButton buttonHead = (ImageButton)findViewById(R.id.ButtonHead);

            buttonHead.setImageBitmap(bitmap);
            buttonHead.setOnClickListener(this);

            //Set helmet button
            ImageButton buttonHelmet = (ImageButton)findViewById(R.id.ButtonHelmet);
            buttonHelmet.setFocusable(true);
            buttonHead.setClickable(true);

            // Integer division of the head preview height: a 320 pixel tall head bitmap gives 10.
            // The helmet previews below use this size, not unit.
            int size = bitmap.getHeight() / 32;

            if (!isEditingArmorLayer())
            {
                // In base mode the helmet button shows this overlay preview only if
                // SkinPreview.imageHasData finds something in it. Otherwise the button keeps the
                // head image that is already in bitmap.
                Bitmap helmBitmap = new SkinPreview().preview(skin, FaceType.FRONT,
                                                    size, true, false, true);

                if (SkinPreview.imageHasData(helmBitmap))
                    bitmap = helmBitmap;
            }
            else
            {
                // In armor mode the preview is drawn with the opposite flag pattern and set
                // without the imageHasData check.
                bitmap = new SkinPreview().preview(skin, FaceType.FRONT,
                                                    size, false, true, false);
            }

            buttonHelmet.setImageBitmap(bitmap);
            buttonHelmet.setOnClickListener(this);

            //Set the body button
            ImageButton buttonBody = (ImageButton)findViewById(R.id.ButtonBody);
            if (!isEditingArmorLayer())
                buttonBody.setImageBitmap(getSkin().preview(BodyPartType.BODY, FaceType.FRONT, (int) unit, false, false, false, true));
            else
                buttonBody.setImageBitmap(getSkin().preview(BodyPartType.ARMOR_BODY, FaceType.FRONT, (int) unit, false, false, false, true));
            buttonBody.setOnClickListener(this);

            //Set the arm buttons
            ImageButton buttonArmLeft = (ImageButton)findViewById(R.id.ButtonArmLeft);
            Bitmap bpLeft;
            if (!isEditingArmorLayer())
                bpLeft = getSkin().preview(BodyPartType.ARM_RIGHT, FaceType.FRONT, (int) unit, false, false, false, true);
            else
                bpLeft = getSkin().preview(BodyPartType.ARMOR_ARM_RIGHT, FaceType.FRONT, (int) unit, false, false, false, true);
            buttonArmLeft.setImageBitmap(bpLeft);
            buttonArmLeft.setOnClickListener(this);
            ImageButton buttonArmRight = (ImageButton)findViewById(R.id.ButtonArmRight);
            Bitmap bpRight;
            if (!isEditingArmorLayer())
                bpRight = getSkin().preview(BodyPartType.ARM_LEFT, FaceType.FRONT, (int) unit, false, false, false, true);
            else
                bpRight = getSkin().preview(BodyPartType.ARMOR_ARM_LEFT, FaceType.FRONT, (int) unit, false, false, false, true);
            buttonArmRight.setImageBitmap(bpRight);
            buttonArmRight.setOnClickListener(this);

            //Set the leg buttons
            ImageButton buttonLegLeft = (ImageButton)findViewById(R.id.ButtonLegLeft);
            Bitmap blLeft;
            if (!isEditingArmorLayer())
                blLeft = getSkin().preview(BodyPartType.LEG_RIGHT, FaceType.FRONT, (int) unit, false, false, false,true);
            else
                blLeft = getSkin().preview(BodyPartType.ARMOR_LEG_RIGHT, FaceType.FRONT, (int) unit, false, false, false,true);
            buttonLegLeft.setImageBitmap(blLeft);
            buttonLegLeft.setOnClickListener(this);
            ImageButton buttonLegRight = (ImageButton)findViewById(R.id.ButtonLegRight);
            Bitmap blRight;
            if (!isEditingArmorLayer())
                blRight = getSkin().preview(BodyPartType.LEG_LEFT, FaceType.FRONT, (int) unit, false, false, false, true);
            else
                blRight = getSkin().preview(BodyPartType.ARMOR_LEG_LEFT, FaceType.FRONT, (int) unit, false, false, false, true);
            buttonLegRight.setImageBitmap(blRight);
            buttonLegRight.setOnClickListener(this);
        }
        catch(Exception err)
        {
            Log.e(LOG_TAG, "Error reading skin!  Can not draw UI.");
        }
    }

    /**
     * When the user clicks on a body part button, we switch to the Face Selection activity.
     *
     * @param v View of button that was clicked.
     */
    @Override
    public void onClick(View v) {
        // HEAD is the fallback for an unmatched view id in base mode. editHelmet marks the helmet
        // button, which opens the clothing layer instead of an editor.
        BodyPartType bodyPart = BodyPartType.HEAD;
        boolean editHelmet = false;

        if (!getIntent().hasExtra("armor_edit_mode"))
        {
            if (v.getId() == R.id.ButtonHead)
                bodyPart = BodyPartType.HEAD;
            else if (v.getId() == R.id.ButtonBody)
                bodyPart = BodyPartType.BODY;
            else if (v.getId() == R.id.ButtonArmLeft)
                bodyPart = BodyPartType.ARM_RIGHT;
            else if (v.getId() == R.id.ButtonArmRight)
                bodyPart = BodyPartType.ARM_LEFT;
            else if (v.getId() == R.id.ButtonLegLeft)
                bodyPart = BodyPartType.LEG_RIGHT;
            else if (v.getId() == R.id.ButtonLegRight)
                bodyPart = BodyPartType.LEG_LEFT;
            else if (v.getId() == R.id.ButtonHelmet)
                editHelmet = true;
        }
        else
        {
            if (v.getId() == R.id.ButtonHead)
                bodyPart = BodyPartType.HELMET;
            else if (v.getId() == R.id.ButtonBody)
                bodyPart = BodyPartType.ARMOR_BODY;
            else if (v.getId() == R.id.ButtonArmLeft)
                bodyPart = BodyPartType.ARMOR_ARM_RIGHT;
            else if (v.getId() == R.id.ButtonArmRight)
                bodyPart = BodyPartType.ARMOR_ARM_LEFT;
            else if (v.getId() == R.id.ButtonLegLeft)
                bodyPart = BodyPartType.ARMOR_LEG_RIGHT;
            else if (v.getId() == R.id.ButtonLegRight)
                bodyPart = BodyPartType.ARMOR_LEG_LEFT;
            else
            {
                // In armor mode the helmet button, and any id not listed above, closes this screen
                // instead of opening an editor.
                finish();
                return;
            }
        }

        if (!editHelmet) {
            //Show the body part editor
            Intent intent = new Intent(this, BodyPartFaceSelectionActivity.class);
            // The part travels as its integer code, which BodyPartType.fromInteger turns back into
            // the enum.
            intent.putExtra("bodyPartType", BodyPartType.toInteger(bodyPart));
            intent.putExtra("modelType", getSkin().getModelType());

            // Passing the armor extra on keeps the editor in second-layer mode.
            if (getIntent().hasExtra("armor_edit_mode"))
                intent.putExtra("armor_edit_mode", true);

            this.startActivity(intent);
        }
        else
        {
            //Show the edit armor screen
            Intent intent = new Intent(this, BodyPartSelectionActivity.class);
            // Starts a second copy of this activity carrying the armor extra, so its refresh and
            // onClick use HELMET and the ARMOR_ parts.
            intent.putExtra("armor_edit_mode", true);
            this.startActivity(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // requestCode and resultCode are not checked, so every returning result triggers a full
        // refresh.
        super.onActivityResult(requestCode, resultCode, intent);

        //If the user edited the file, get new skin
        refresh();
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so on first start refresh runs twice and builds
        // the Skin twice.
        super.onResume();

        //Refresh the UI
        refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_item_upload)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // This dialog has two entries, so which is 0 or 1 and maps onto OPTION_SHARE_COMMUNITY
            // or OPTION_UPLOAD_MCDOTNET by position.
            builder.setTitle("Upload Options")
                .setItems(new String[] {
                        getResources().getString(R.string.share_with_community),
                        getResources().getString(R.string.upload_to_mcdotnet)
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    switch(which)
                    {
                        // The skin data goes to the next screen through SkinDb rather than as an
                        // extra. IntentUtility.mergeIntent is given this activity's intent
                        // together with the new one.
                        case OPTION_SHARE_COMMUNITY:
                            //Share with community
                            SkinDb.setSelectedSkinData(getSkin().getSkinData());

                            Intent intentCommunityShare = new Intent(BodyPartSelectionActivity.this, ShareSkinActivity.class);
                            IntentUtility.mergeIntent(intentCommunityShare, getIntent());

                            if (getSkin().getSavedSkin() != null)
                                intentCommunityShare.putExtra("savedSkin", getSkin().getSavedSkin());

                            startActivity(intentCommunityShare);
                        break;

                        case OPTION_UPLOAD_MCDOTNET:
                            SkinDb.setSelectedSkinData(getSkin().getSkinData());

                            Intent intentMcDotNetUpload = new Intent(BodyPartSelectionActivity.this, SkinUploadActivity.class);

                            IntentUtility.mergeIntent(intentMcDotNetUpload, getIntent());

                            startActivity(intentMcDotNetUpload);
                        break;

                        case OPTION_EXPORT_RAW_SKIN:
                            if (getSkin().path != null)
                            {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/png");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getSkin().path));
                            }
                            else
                            {
                                Log.v(LOG_TAG, "Error exporting data...");
                            }
                            break;
                    }
                    }}
                );
            // The list handler runs later, when an entry is tapped; this method returns true at
            // once so the menu event counts as handled.
            builder.create().show();

            return true;
        }
        else if (item.getItemId() == R.id.menu_item_preview)
        {
            previewSkin();
            return  true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void previewSkin()
    {
        // Hands over the selected entry's file name and model type as extras, not the loaded Skin
        // held in skin.
        String modelType = SkinDb.getSelectedSkin().getModelType();
        Intent intent = new Intent(this, PreviewSkinActivity.class);
        intent.putExtra("filename", SkinDb.getSelectedSkin().getFilename());
        intent.putExtra("modelType", modelType);

        startActivity(intent);
    }

    public void openInPapercraft()
    {
        // With a skin selected, the try block always shows the unavailable message. The catch
        // shows the encoding message only if building or showing that first dialog throws. With no
        // skin, the method only logs.
        if (SkinDb.getSelectedSkin() != null)
        {
            try
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Failed to open Papercraft Studio");
                builder.setMessage("Sorry! This app is no longer available on Android.");
                builder.show();
            }
            catch(Exception err)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Failed to open Papercraft Studio");
                builder.setMessage("Unfortunately, an error occured when we tried to encode the " +
                        "skin for transfer to Papercraft Studio.\n\nPlease try another skin, if the " +
                        "problem persists, contact support.");
                builder.show();
            }
        }
        else
        {
            Log.e(LOG_TAG, "There isn't a skin in memory...  " +
                                "Failed to export to Papercraft Studio");
        }
    }

    /**
     * Same effect as the preview menu item; the View argument is not used.
     */
    public void buttonPreviewClicked(View view)
    {
        previewSkin();
    }

    public void buttonUploadClicked(View view)
    {
        final String[] options;

        // The community option is offered only when FSUserSettings.canPostSkins allows it, so this
        // list has one or two entries, while the switch below expects positions from the two-entry
        // order.
        if (FSUserSettings.canPostSkins(this))
        {
            options = new String[] {
                    getResources().getString(R.string.share_with_community),
                    getResources().getString(R.string.upload_to_mcdotnet)
            };
        }
        else
        {
            options = new String[] {
                getResources().getString(R.string.upload_to_mcdotnet)
            };
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Upload Options")
                .setItems(options, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        //Without the community option the only entry is the upload
                        if (options.length == 1 && which == OPTION_SHARE_COMMUNITY)
                            which = OPTION_UPLOAD_MCDOTNET;

                        switch(which)
                        {
                            case OPTION_SHARE_COMMUNITY:
                                //Share with community
                                SkinDb.setSelectedSkinData(getSkin().getSkinData());

                                Intent intentCommunityShare = new Intent(BodyPartSelectionActivity.this, ShareSkinActivity.class);
                                IntentUtility.mergeIntent(intentCommunityShare, getIntent());

                                if (getSkin().getSavedSkin() != null)
                                    intentCommunityShare.putExtra("savedSkin", getSkin().getSavedSkin());

                                startActivity(intentCommunityShare);
                                break;

                            case OPTION_UPLOAD_MCDOTNET:
                                SkinDb.setSelectedSkinData(getSkin().getSkinData());

                                Intent intentMcDotNetUpload = new Intent(BodyPartSelectionActivity.this, SkinUploadActivity.class);

                                IntentUtility.mergeIntent(intentMcDotNetUpload, getIntent());

                                startActivity(intentMcDotNetUpload);
                                break;

                            case OPTION_EXPORT_RAW_SKIN:
                                if (getSkin().path != null)
                                {
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("image/png");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getSkin().path));

                                    shareIntent.setDataAndType(Uri.fromFile(getSkin().path), "image/png");

                                    startActivity(Intent.createChooser(shareIntent, "Send raw data to..."));
                                }
                                else
                                {
                                    Log.v(LOG_TAG, "Error exporting data...");
                                }
                                break;
                        }
                    }}
        );
        builder.create().show();
    }

    public void buttonPapercraftClicked(View view)
    {
        openInPapercraft();
    }
}
