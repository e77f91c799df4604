/*
 * Runs the pixel editor for one face of one body part of the selected skin, with a strip of color
 * buttons beside the drawing surface. onCreate reads the part and face from the launching Intent.
 * loadEditor then builds a Skin from the selected skin's file, loads that face's pixel matrix into
 * the DrawView, and fills the palette from saved colors or from the matrix's own colors. Each
 * palette button carries its ARGB color as its view tag. setupColorOptions and addColor maintain
 * the buttonsColors list, and layoutColorPalette rebuilds the on-screen strip from it. saveChanges
 * writes the edits back before going back, previewing or moving to another face, and rotateFace
 * re-inflates the layout and runs loadEditor again.
 */
package com.evnenex.skinsupportlib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every tagged palette button and for the add button, so onClick
 * tells them apart by view id and tag.
 */
public class SkinEditorActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Dialog id that the palette-options button passes to showDialog and that onCreateDialog
     * matches.
     */
    private static final int CUSTOM_DIALOG_COLORS = 0;
    private ImageButton buttonAddColor;
    private static ImageButton buttonAlpha;
    private static final Integer COLOR_BUTTON_PADDING = 4;
    /**
     * Stroke width and inset for the selected outline drawn by showColorSelection.
     */
    private static final Integer COLOR_BUTTON_BORDER_SELECTED_WIDTH = 10;
    /**
     * Stroke width for unselected outlines; stylizeButton and clearColorSelection inset the
     * rounded rect by twice this value on the top and left.
     */
    private static final Integer COLOR_BUTTON_BORDER_DESELECTED_WIDTH = 2;
    /**
     * Palette lists shorter than this are topped up from the default colors in setupColorOptions.
     */
    private static final Integer MINIMUM_COLOR_DISPLAY = 10;
    /**
     * Once the palette holds at least this many buttons, addColor drops the oldest before
     * appending, so the count stops growing.
     */
    private static final Integer COLOR_LIMIT = 5;

    BodyPartType bodyPartType;
    FaceType faceType;
    Context context;
    DrawView drawView;

    Skin skin = null;
    SkinDb.SavedSkin savedSkin = null;
    /**
     * Button currently drawn with the selected outline; while it is null the outline helpers do
     * nothing.
     */
    private ImageButton selectedColorButton;
    /**
     * Pixel size of the palette bitmaps, read from the first layout child in setupColorOptions;
     * non-positive values are replaced by 100.
     */
    private int colorButtonWidth = 10;
    private int colorButtonHeight = 10;

    /**
     * Palette color buttons in display order, oldest first; saveChanges stores their tags as the
     * skin's colors.
     */
    private List<ImageButton> buttonsColors;

    /**
     * Palette rows for the color dialog, each a comma-separated list of hex colors; rebuilt
     * whenever that dialog is created.
     */
    ArrayList<String> colors;
    private ListView dialog_colorList = null;
    private Dialog dialog = null;

    /**
     * Non-null only while the undo action mode is open, which keeps showUndoManager from starting
     * a second one.
     */
    private ActionMode.Callback undoActionCallback = null;

    private MenuItem lastMenuItem = null; //used for remembering which tool was chosen when rotating camera face

    public Skin getSkin() {
        return skin;
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
    }

    public BodyPartType getBodyPartType() {
        return bodyPartType;
    }

    public void setBodyPartType(BodyPartType val) {
        this.bodyPartType = val;
    }

    public FaceType getFaceType() {
        return faceType;
    }

    public void setFaceType(FaceType faceType) {
        this.faceType = faceType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_editor);

        context = this;
        Intent intent = getIntent();
        // A missing extra falls back to 0, which is then passed to fromInteger and fromInt.
        setBodyPartType(BodyPartType.fromInteger(intent.getIntExtra("bodyPartType", 0)));
        setFaceType(FaceType.fromInt(intent.getIntExtra("faceType", 0)));

        // loadEditor reads both the part and the face to fetch the matrix and build the title, so
        // they must be set first.
        loadEditor();

    }


    /**
     * Rebuilds the skin model, title, palette and drawing surface for the current part and face.
     * rotateFace calls it again after re-inflating the layout, so it looks up every view anew.
     */
    public void loadEditor() {
        String modelType = "steve";
        if (getIntent().hasExtra("modelType")) {
            modelType = getIntent().getStringExtra("modelType").toLowerCase();
        }

        // Any model name other than steve is normalised to slim, so Skin only ever receives one of
        // these two values.
        if (!modelType.toLowerCase().equals("steve")) {
            modelType = "slim";
        }

        // Builds a new Skin from the selected skin's file, so edits made before this point count
        // only if saveChanges stored them.
        skin = new Skin(this, SkinDb.getSelectedSkin().getFilename(), false, null, null, modelType);

        ActionBar ab = getSupportActionBar();

        String strFaceType = getFaceType().toString();

        // Limb parts show INSIDE or OUTSIDE in place of the face name; for example, ARM_LEFT is
        // titled with INSIDE whatever faceType holds.
        if (this.bodyPartType == BodyPartType.ARM_LEFT || this.bodyPartType == BodyPartType.LEG_LEFT || this.bodyPartType == BodyPartType.ARMOR_ARM_LEFT || this.bodyPartType == BodyPartType.ARMOR_LEG_LEFT) {
            strFaceType = "INSIDE";
        } else if (this.bodyPartType == BodyPartType.ARM_RIGHT || this.bodyPartType == BodyPartType.LEG_RIGHT || this.bodyPartType == BodyPartType.ARMOR_ARM_RIGHT || this.bodyPartType == BodyPartType.ARMOR_LEG_RIGHT) {
            strFaceType = "OUTSIDE";
        }

        ab.setTitle(String.format("Editing %s (%s)", getBodyPartType().toString(), strFaceType));

        int[][] matrix = skin.getMatrix(this.getBodyPartType(), getFaceType());
        List<Integer> colors = SkinDb.getSelectedSkin().getColorsUsed();

        // Saved palette colors take priority; only a skin without them gets its palette from the
        // colors found in this face's matrix.
        if (colors != null) {
            setupColorOptions(null, colors);
        } else {
            setupColorOptions(matrix, null);
        }

        drawView = (DrawView) findViewById(R.id.drawView);
        // Width is the outer array length and height is the length of matrix[1], so the matrix
        // needs at least two entries.
        drawView.setPartWidth(matrix.length);
        drawView.setPartHeight(matrix[1].length);
        drawView.setMatrix(matrix);
        drawView.setSkinEditorListener(new SkinEditorListener() {
            @Override
            public void didUpdateDrawing() {
            }

            @Override
            public void didChangeZoom(boolean isZoomedIn, float percent) {
            }

            @Override
            public void didChangeTool(Tool oldTool, Tool newTool) {
                // Rebuilds the options menu so the tool icon matches, and forgets the remembered
                // menu item so rotateFace won't replay an outdated tool.
                supportInvalidateOptionsMenu();
                lastMenuItem = null;
            }

            @Override
            public void didChangeHistory(boolean canUndo, boolean canRedo) {
            }

            @Override
            public void didChangeColor(int oldColor, int newColor, Tool selectedTool) {
                // Colors picked with the eyedropper join the palette, but if a button already has
                // that color it is selected instead of being duplicated.
                if (selectedTool == Tool.Eyedropper) {
                    addColor(newColor, false, true);
                }
            }

            @Override
            public void didMakeChanges() {
            }
        });
        drawView.requestFocus();
    }

    //Event handling for color buttons
    @Override
    public void onClick(View v) {
        // Three fixed ids set red, green or transparent directly. Palette buttons carry their
        // color as a tag, while the add button built in layoutColorPalette has no tag and falls
        // through to addColor.
        if (v.getId() == R.id.ButtonColor1) {
            drawView.setSelectedColor(Color.RED);
        } else if (v.getId() == R.id.ButtonColor2)
            drawView.setSelectedColor(Color.GREEN);
        else if (v.getId() == R.id.ButtonColor3)
            drawView.setSelectedColor(Color.TRANSPARENT);
        else if (v.getTag() != null) {
            // The old selection is redrawn plain before the new button is stored, since both
            // helpers act on whatever selectedColorButton holds.
            clearColorSelection();
            selectedColorButton = (ImageButton) v;
            drawView.setSelectedColor((int) v.getTag());
            showColorSelection();
        } else {
            addColor();
        }
    }

    /**
     * Redraws selectedColorButton in the unselected style: its tag color with a thin black
     * outline. With a 100x100 button and border 2, the rect spans (4,4) to (98,98).
     */
    private void clearColorSelection() {
        if (this.selectedColorButton != null) {
            try {
                int width = this.getColorButtonWidth();
                int height = this.getColorButtonHeight();
                // createBitmap rejects non-positive sizes, so these fall back to 100.
                if (width <= 0) {
                    width = 100;
                }

                if (height <= 0) {
                    height = 100;
                }

                Bitmap bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas bgCanvas = new Canvas(bg);
                int padding = SkinEditorActivity.COLOR_BUTTON_BORDER_DESELECTED_WIDTH;
                Paint bgPaint = new Paint();

                bgPaint.setAntiAlias(true);
                bgPaint.setFilterBitmap(true);
                bgPaint.setColor((int) selectedColorButton.getTag());
                bgCanvas.drawRoundRect(new RectF(padding + padding, padding + padding, width - padding, height - padding), 10, 10, bgPaint);

                bgPaint.setColor(Color.BLACK);
                bgPaint.setStrokeWidth(padding);
                bgPaint.setStyle(Paint.Style.STROKE);
                bgCanvas.drawRoundRect(new RectF(padding + padding, padding + padding, width - padding, height - padding), 10, 10, bgPaint);

                selectedColorButton.setImageBitmap(bg);
            } catch (Exception ex) {
                // Drawing errors, including a missing or non-Integer tag, are logged and the
                // button keeps its old image.
                Log.e("SkinStudio", ex.toString());
            }
        }
    }

    /**
     * Draws the selected style: the color fill inside a 10 px white outline, inset 10 px on every
     * side, so a 100x100 button gets a rect from (10,10) to (90,90).
     */
    private void showColorSelection() {
        if (this.selectedColorButton != null) {
            try {
                int width = this.getColorButtonWidth();
                int height = this.getColorButtonHeight();
                if (width <= 0) {
                    width = 100;
                }
                if (height <= 0) {
                    height = 100;
                }
                Bitmap bg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas bgCanvas = new Canvas(bg);
                int padding = SkinEditorActivity.COLOR_BUTTON_BORDER_SELECTED_WIDTH;
                Paint bgPaint = new Paint();

                bgPaint.setAntiAlias(true);
                bgPaint.setFilterBitmap(true);
                bgPaint.setColor((int) selectedColorButton.getTag());
                bgCanvas.drawRoundRect(new RectF(padding, padding, width - padding, height - padding), 10, 10, bgPaint);

                bgPaint.setColor(Color.WHITE);
                bgPaint.setStrokeWidth(padding);
                bgPaint.setStyle(Paint.Style.STROKE);
                bgCanvas.drawRoundRect(new RectF(padding, padding, width - padding, height - padding), 10, 10, bgPaint);

                selectedColorButton.setImageBitmap(bg);
            } catch (Exception ex) {
                Log.e("SkinStudio", ex.toString());
            }
        }
    }

    /**
     * Builds a fresh buttonsColors list from savedColors when skinMatrix is null, or else from the
     * unique colors of skinMatrix, then lays out the strip. Calling it again, as the palette
     * dialog does, replaces all earlier buttons.
     */
    private void setupColorOptions(int[][] skinMatrix, List<Integer> savedColors) {
        LinearLayout colorsLayout = (LinearLayout) findViewById(R.id.scrollViewColorsChild);
        // The size comes from the layout params of the strip's first child; a child added without
        // explicit params reports WRAP_CONTENT, which is negative and becomes 100 below.
        ImageButton childView = (ImageButton) colorsLayout.getChildAt(0);
        if (childView != null) {
            colorButtonWidth = childView.getLayoutParams().width;
            colorButtonHeight = childView.getLayoutParams().height;
        }

        if (colorButtonWidth <= 0) {
            colorButtonWidth = 100;
        }

        if (colorButtonHeight <= 0) {
            colorButtonHeight = 100;
        }

        int width = colorButtonWidth;
        int height = colorButtonHeight;
        if (width <= 0) {
            width = 100;
        }

        if (height <= 0) {
            height = 100;
        }

        List<Integer> colors;
        // Fallback colors, taken in order from the start when padding the palette; twelve entries
        // cover any pad count up to the minimum of ten.
        int[] defaultColors = {
                Color.parseColor("#ffd10000")  //red
                , Color.parseColor("#ffff6622")  //orange
                , Color.parseColor("#ffffda21")  //yellow
                , Color.parseColor("#ff33dd00")  //green
                , Color.parseColor("#ff1133cc")  //blue
                , Color.parseColor("#ff220066")  //indigo
                , Color.parseColor("#ff330044")  //violet
                , Color.CYAN
                , Color.MAGENTA
                , Color.BLACK
                , Color.WHITE
                , Color.GRAY
        };

        if (skinMatrix == null) {
            colors = savedColors;
        } else {
            colors = skin.getUniqueColorsFromMatrix(skinMatrix);
        }

        //Pad with default colors if we have fewer than the minimum number of colors to display
        if (colors.size() < SkinEditorActivity.MINIMUM_COLOR_DISPLAY) {
            // For example, 3 colors give padCount 7 and append defaultColors[0] to [6]; the list
            // that was passed in or returned is extended in place, so it must be modifiable.
            int padCount = SkinEditorActivity.MINIMUM_COLOR_DISPLAY - colors.size();
            for (int i = 0; i < padCount; i++) {
                colors.add(defaultColors[i]);
            }
        }

        //Setup each color button
        buttonsColors = new ArrayList<ImageButton>();
        for (Integer color : colors) {
            ImageButton button = new ImageButton(this);
            stylizeButton(button, color, width, height);
            button.setTag(color);
            button.setOnClickListener(this);
            // A long press opens the color picker for this button; returning false leaves the
            // event unconsumed, so the normal click that selects the button can still follow.
            button.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    customizeColor((ImageButton) view);
                    return false;
                }
            });
            buttonsColors.add(button);
        }
        layoutColorPalette(null);
    }

    /**
     * Clears the strip and re-adds, left to right, a button that opens the palette dialog, every
     * button in buttonsColors, and an add-color button. The same button views are reused, so it
     * can run repeatedly, as onStart and onResume do.
     */
    private void layoutColorPalette(Integer colorToSelect) {
        if (buttonsColors.size() >= SkinEditorActivity.COLOR_LIMIT && buttonsColors.size() >= 1) {
            int padCount = SkinEditorActivity.COLOR_LIMIT - buttonsColors.size();
            for (int i = 0; i < padCount; i++) {
                buttonsColors.remove(i);
            }
        }

        LinearLayout colorsLayout = (LinearLayout) findViewById(R.id.scrollViewColorsChild);
        // The palette buttons must be detached before being added again, because a view can only
        // have one parent.
        colorsLayout.removeAllViews();

        //add color option button
        ImageButton colorOptionButton = new ImageButton(this);
        colorOptionButton.setBackgroundResource(R.drawable.bnt_color_option);
        colorOptionButton.setImageResource(R.drawable.action_blob_symbol);
        colorOptionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Uses the id-based dialog API, which calls onCreateDialog for this id the first
                // time and then reuses the result.
                showDialog(SkinEditorActivity.CUSTOM_DIALOG_COLORS);
            }
        });
        colorsLayout.addView(colorOptionButton);

        //add color buttons (saved & current)
        for (ImageButton button : buttonsColors) {
            colorsLayout.addView(button);
        }

        //Add color button
        ImageButton addColorButton = new ImageButton(this);
        addColorButton.setBackgroundResource(R.drawable.bnt_color_option);
        addColorButton.setImageResource(R.drawable.content_new);
        addColorButton.setOnClickListener(this);
        colorsLayout.addView(addColorButton);

        buttonAddColor = addColorButton;
    }

    /**
     * Renders a palette button: a rounded rect inset by twice the unselected border on every side,
     * filled with color and outlined in black; for 100x100 it spans (4,4) to (96,96). Null sizes
     * use the stored button size. It also sets the tag, so restyling changes the color the button
     * stands for.
     */
    private void stylizeButton(ImageButton button, int color, Integer widthPx, Integer heightPx) {
        if (widthPx == null) {
            widthPx = colorButtonWidth;
        }
        if (heightPx == null) {
            heightPx = colorButtonHeight;
        }

        Bitmap bg = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        Canvas bgCanvas = new Canvas(bg);
        int padding = SkinEditorActivity.COLOR_BUTTON_BORDER_DESELECTED_WIDTH;
        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setFilterBitmap(true);
        bgPaint.setColor(color);
        bgCanvas.drawRoundRect(new RectF(padding + padding, padding + padding, widthPx - padding - padding, heightPx - padding - padding), 10, 10, bgPaint);

        bgPaint.setColor(Color.BLACK);
        bgPaint.setStrokeWidth(padding);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgCanvas.drawRoundRect(new RectF(padding + padding, padding + padding, widthPx - padding - padding, heightPx - padding - padding), 10, 10, bgPaint);

        button.setTag(color);
        button.setBackgroundResource(R.drawable.btn_paint);
        button.setImageBitmap(bg);
    }

    private void addColor() {
        // The add button checks for red without blocking duplicates and opens the picker on the
        // new button.
        addColor(Color.RED, true, false);
    }

    /**
     * When preventDuplication is set and a button's tag equals newColor, that button is just
     * selected. Otherwise a button styled and tagged with the DrawView's current color, not
     * newColor, is appended, laid out, selected and, if asked, opened in the picker.
     */
    private void addColor(int newColor, Boolean automaticallyShowDialog, Boolean preventDuplication) {
        Integer nextTag = null;
        Boolean isColorAlreadyPresent = false;
        int colorIndex = 0;
        for (ImageButton button : this.buttonsColors) {
            nextTag = (Integer) button.getTag();
            if (nextTag != null) {
                if (newColor == nextTag) {
                    isColorAlreadyPresent = true;
                    break;
                }
            }
            // Counts the buttons before the match; it is only read when a match was found.
            colorIndex++;
        }

        if (preventDuplication && isColorAlreadyPresent) {
            clearColorSelection();
            selectedColorButton = buttonsColors.get(colorIndex);
            showColorSelection();
        } else {
            //Drop the oldest color once the limit of colors to display is reached
            if (buttonsColors.size() >= SkinEditorActivity.COLOR_LIMIT && buttonsColors.size() >= 1) {
                buttonsColors.remove(0);
            }

            ImageButton button = new ImageButton(context);
            stylizeButton(button, drawView.getSelectedColor(), null, null);
            button.setTag(drawView.getSelectedColor());
            button.setOnClickListener(SkinEditorActivity.this);
            button.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    customizeColor((ImageButton) view);
                    return false;
                }
            });
            buttonsColors.add(button);

            layoutColorPalette(66);

            clearColorSelection();
            selectedColorButton = button;
            showColorSelection();

            if (automaticallyShowDialog) {
                // The new button is the last element, so the picker edits it.
                customizeColorAtPosition(buttonsColors.size() - 1);
            }
        }
    }

    private void customizeColorAtPosition(Integer position) {
        ImageButton button = buttonsColors.get(position);
        if (button != null) {
            customizeColor(button);
        }
    }

    /**
     * Shows an HSV picker that starts from the DrawView's current color. A chosen color becomes
     * the drawing color, restyles and retags the button, and selects it; a null color changes
     * nothing.
     */
    private void customizeColor(ImageButton button) {

        // Color value 0 is fully transparent, as ButtonColor3 sets it, so the picker then starts
        // from red.
        if (drawView.getSelectedColor() == 0) {
            drawView.setSelectedColor(Color.RED);
        }

        HSVColorPickerDialog cpDialog = new HSVColorPickerDialog(context, drawView.getSelectedColor(), null);
        cpDialog.listener = new HSVColorPickerDialog.OnColorSelectedListener() {
            public void colorSelected(Integer color) {
                if (color != null) {
                    drawView.setSelectedColor(color);
                    if (button != null) {
                        stylizeButton(button, color, null, null);

                        clearColorSelection();
                        selectedColorButton = button;
                        showColorSelection();
                    }
                }
            }
        };

        cpDialog.setTitle("Pick a color");
        cpDialog.show();
    }

    /**
     * The zoom and pan handlers take a View to match the click-handler signature; each pan moves
     * one step, with panLeft passing +1 on x and panUp passing +1 on y.
     */
    public void zoomIn(View view) {
        drawView.zoom(true);
    }

    public void zoomOut(View view) {
        drawView.zoom(false);
    }

    public void panLeft(View view) {
        drawView.pan(1, 0);
    }

    public void panRight(View view) {
        drawView.pan(-1, 0);
    }

    public void panUp(View view) {
        drawView.pan(0, 1);
    }

    public void panDown(View view) {
        drawView.pan(0, -1);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.skin_editor, menu);

        // The first menu item is the tool chooser; its icon follows the DrawView's tool, and the
        // launcher icon covers any other tool or a DrawView not yet created.
        MenuItem toolsItem = menu.getItem(0);
        if (drawView != null) {
            if (drawView.getSelectedTool() == Tool.Brush) {
                toolsItem.setIcon(R.drawable.ic_action_brush);
            } else if (drawView.getSelectedTool() == Tool.Eraser) {
                toolsItem.setIcon(R.drawable.ic_action_halt);
            } else if (drawView.getSelectedTool() == Tool.Eyedropper) {
                toolsItem.setIcon(R.drawable.ic_action_picker);
            } else {
                toolsItem.setIcon(R.drawable.ic_launcher);
            }
        } else {
            toolsItem.setIcon(R.drawable.ic_launcher);
        }

        if (drawView != null) {
            for (int i = 0; i < menu.getItem(0).getSubMenu().size(); i++) {
            }
        }

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        // Each tool item is stored after setSelectedTool, so even if the tool-change callback
        // clears lastMenuItem during that call, rotateFace can still replay the choice.
        if (item.getItemId() == R.id.menuItemToolBrush) {
            drawView.setSelectedTool(Tool.Brush);
            lastMenuItem = item;
		} else if (item.getItemId() == R.id.menuItemToolEraser) {
            drawView.setSelectedTool(Tool.Eraser);
            lastMenuItem = item;
		} else if (item.getItemId() == R.id.menuItemToolEyedropper) {
            drawView.setSelectedTool(Tool.Eyedropper);
            lastMenuItem = item;
        } else if (item.getItemId() == R.id.menuItemFillColor) {
            // Fill, noise and history act once and are not remembered.
            drawView.fill();
        } else if (item.getItemId() == R.id.menuItemAddNoise) {
            drawView.noise();
        } else if (item.getItemId() == R.id.menuItemHistory) {
            showUndoManager();
        }
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onBackPressed() {
        // Saves before super.onBackPressed finishes the activity, and sets result code 100 first
        // so the caller receives it.
        saveChanges();

        setResult(100);
        super.onBackPressed();
    }

    /**
     * Writes the DrawView's matrix into the current part and face of skin, copies the palette
     * button tags to the selected saved skin, then passes that saved skin to SkinDb.update.
     */
    private void saveChanges() {
        int[][] matrix = drawView.matrix;
        skin.applyMatrix(getApplicationContext(), getBodyPartType(), getFaceType(), matrix);

        if (buttonsColors != null) {
            List<Integer> colorsUsed = new ArrayList<Integer>();

            for (ImageButton clrButton : buttonsColors) {
                colorsUsed.add((Integer) clrButton.getTag());
            }

            // An empty palette leaves the previously saved colors unchanged.
            if (colorsUsed.size() >= 1) {
                SkinDb.getSelectedSkin().setColorsUsed(colorsUsed);
            }
        }
        SkinDb.update(context, SkinDb.getSelectedSkin());
    }

	@Override
		protected void onResume() {
		super.onResume();
        // Rebuilds the strip from buttonsColors whenever the activity returns to the foreground.
        layoutColorPalette(0);
	}

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate, so loadEditor has filled buttonsColors by this point.
        layoutColorPalette(0);
    }

    public int getColorButtonWidth() {
        return colorButtonWidth;
    }

    public void setColorButtonWidth(int colorButtonWidth) {
        this.colorButtonWidth = colorButtonWidth;
        // A non-positive width is replaced by 100 through one recursive call, so the field never
        // stays non-positive.
        if (colorButtonWidth <= 0) {
            this.setColorButtonWidth(100);
        }
    }

    public int getColorButtonHeight() {
        return colorButtonHeight;
    }

    public void setColorButtonHeight(int colorButtonHeight) {
        this.colorButtonHeight = colorButtonHeight;
        // A non-positive height is replaced by 100 the same way as the width.
        if (colorButtonHeight <= 0) {
            this.setColorButtonHeight(100);
        }
    }

    /**
     * Opens an action mode with undo and redo and hides the top toolbar. onDestroyActionMode
     * resets the callback field, the toolbar and isUsingUndoManager, and so does closing through
     * any other item.
     */
    private void showUndoManager() {
        if (undoActionCallback == null) {
            toggleTopBar(false);
            undoActionCallback = new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.skin_editor_undo_actions, menu);
                    mode.setTitle(getString(R.string.undo_manager));
                    if (menu.size() >= 1) {
                        // The first undo action is always shown on the bar together with its text.
                        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                    }
                    // Tells the DrawView that the undo manager is open; this is reset when the
                    // mode ends.
                    drawView.isUsingUndoManager = true;


                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                    // Nothing changes between showings, so the menu is reported as not updated.
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    undoActionCallback = null;
                    drawView.isUsingUndoManager = false;
                    toggleTopBar(true);
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // Undo and redo keep the mode open; any other item closes it.
                    if (item.getItemId() == R.id.menu_item_undo) {
                        drawView.undo();
                        return true;
                    } else if (item.getItemId() == R.id.menu_item_redo) {
                        drawView.redo();
                        return true;
                    }

                    mode.finish();
                    toggleTopBar(true);
                    undoActionCallback = null;
                    drawView.isUsingUndoManager = false;
                    return false;
                }

            };
            startSupportActionMode(undoActionCallback);
        }

    }

    /**
     * Builds the palette dialog, whose list rows are strings of five hex colors shown by
     * ColorsAdapter.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            case SkinEditorActivity.CUSTOM_DIALOG_COLORS:
                Dialog dialog = new Dialog(this);
                dialog.setTitle("Select Color...");
                dialog.setContentView(R.layout.activity_colors);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });


                // Rebuilt together with the adapter, so the click listener, which reads this
                // field, indexes the same list the adapter shows.
                colors = new ArrayList<String>();
                colors.add("#FF0000,#00FF00,#0000FF,#000000,#FFFFFF");
                colors.add("#FF6138,#FFFF9D,#BEEB9F,#79BD8F,#00A388");
                colors.add("#91D6BC,#768C6A,#755F31,#B27215,#FFBA4B");
                colors.add("#556354,#E58F0D,#8C948A,#495450,#42423F");
                colors.add("#685D47,#913420,#1E2729,#C1D9C5,#FEEFB1");
                colors.add("#FCFAD0,#A1A194,#5B605F,#464646,#A90641");

                colors.add("#E83A25,#FFE9A3,#98CC96,#004563,#191B28");
                colors.add("#052124,#57371F,#7F7B3D,#BFB23A,#FFDD4B");
                colors.add("#839492,#454A41,#FF7054,#8A0016,#E3AA57");
                colors.add("#E5CED9,#362C33,#945A55,#E58885,#FF9F8C");
                colors.add("#FFE296,#9BC492,#C45B31,#663C20,#453200");

                colors.add("#C75F32,#C9C275,#BF9256,#82744E,#731A18");
                colors.add("#202425,#CCB77D,#D9D1C4,#F4C884,#867A7F");
                colors.add("#420706,#4A2820,#826249,#A3C962,#ACFCA8");
                colors.add("#D9942C,#6C7A68,#BF6A1F,#A64724,#8C3232");
                colors.add("#011C26,#575946,#A4A665,#BFBB7E,#8C8961");
                colors.add("#FCFAD0,#A1A194,#5B605F,#464646,#A90641");

                colors.add("#B2AB73,#82997F,#EBC879,#E8AA72,#C9765C");
                colors.add("#350C1F,#8D1B16,#C03600,#FFFFB7,#8B9906");
                colors.add("#A85D9A,#FF9F96,#FF7789,#BF4D83,#823173");
                colors.add("#B8B38F,#FFA57F,#E8806E,#D65F5F,#8F3B4C");
                colors.add("#0468BF,#79ACD9,#BF0404,#D97979,#F2F2F2");

                colors.add("#F3B7FF,#5A2066,#A392CC,#D25848,#FFB68A");
                colors.add("#ECD524,#9C1859,#E80C7A,#1BA2B5,#00889C");


                dialog_colorList = (ListView)dialog.findViewById(R.id.list);
                ColorsAdapter adapter = new ColorsAdapter(this, colors);
                dialog_colorList.setAdapter(adapter);
                dialog_colorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.v("SkinStudio", String.format("Selected color index %d", position));

                        String firstColor = null;
                        // Only rows with at least five entries are applied. For example,
                        // "#FF0000,#00FF00,#0000FF,#000000,#FFFFFF" yields five colors, which
                        // setupColorOptions pads with the first five default colors to reach ten
                        // buttons.
                        String[] colorsArr = colors.get(position).split(",");
                        if (colorsArr.length >= 5) {
                            int index = 0;
                            List<Integer> colorList = new ArrayList<Integer>();
                            for (String item : colorsArr) {
                                colorList.add(Color.parseColor(item));
                                if (index == 0) {
                                    firstColor = item;
                                }
                                index++;
                            }
                            setupColorOptions(null, colorList);

                            // The first button holds the row's first color, so it is outlined and
                            // made the drawing color.
                            if (firstColor != null) {
                                clearColorSelection();
                                drawView.setSelectedColor(Color.parseColor(firstColor));
                                selectedColorButton = buttonsColors.get(0);
                                showColorSelection();
                            }
                        }

                        // Closes the dialog whether or not the row was applied.
                        dialog.cancel();
                    }
                });
                this.dialog = dialog;
                return dialog;
            default:
                // Any other id returns the last palette dialog built, or null if none was.
                return this.dialog;
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
    }

    public void buttonPreviewPressed(View view) {
        // Saves first so the preview, started with the skin's filename, sees the current edits.
        // Top and bottom faces are sent as FaceType.FRONT itself, and other faces as their int
        // value.
        saveChanges();
        String modelType = SkinDb.getSelectedSkin().getModelType();
        Intent intent = new Intent(this, PreviewSkinActivity.class);
        intent.putExtra("filename", SkinDb.getSelectedSkin().getFilename());
        intent.putExtra("modelType", modelType);

        if (this.faceType == FaceType.TOP || this.faceType == FaceType.BOTTOM) {
            intent.putExtra("faceType", FaceType.FRONT);
        } else {
            intent.putExtra("faceType", faceType.toInt());
        }
        startActivity(intent);
    }

    /**
     * Saves, moves faceType left or right with FaceType.next and up or down with nextUpDown, then
     * re-inflates and reloads. Saving first matters because loadEditor builds a new Skin from the
     * selected skin's file instead of reusing this one.
     */
    public void rotateFace(Boolean left, Boolean right, Boolean up, Boolean down) {
        saveChanges();
        if (left || right) {
            this.faceType = FaceType.next(this.faceType, left);
        }
        if (up || down) {
            this.faceType = FaceType.nextUpDown(this.faceType, up);
        }

        View drawViewLayout = findViewById(R.id.drawView);
        drawViewLayout.invalidate();
        View editorContainer = findViewById(R.id.editorContainer);
        editorContainer.invalidate();

        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(editorContainer.getWidth(), editorContainer.getHeight());
        lparam.gravity = Gravity.CENTER;
        drawViewLayout.setLayoutParams(lparam);

        // Re-inflating creates fresh views, including a new DrawView, which loadEditor then sets
        // up.
        setContentView(R.layout.activity_skin_editor);


        this.loadEditor();

        // The new DrawView does not carry the old one's tool, so the last tool choice is replayed
        // and then forgotten.
        if (lastMenuItem != null) {
            this.onOptionsItemSelected(lastMenuItem);
            lastMenuItem = null;
        }
    }

    public void buttonNextFace(View view) {
        // Next passes left and previous passes right to rotateFace.
        rotateFace(true, false, false, false);
    }

    public void buttonPrevFace(View view) {
        rotateFace(false, true, false, false);
    }

    public void buttonUpFace(View view) {
        rotateFace(false, false, true, false);
    }

    public void buttonDownFace(View view) {
        rotateFace(false, false, false, true);
    }

    public void toggleTopBar(boolean show) {
        View topBar = findViewById(R.id.linearLayoutToolbarTop);
        if (show) {
            // GONE also frees the toolbar's space in the layout, unlike INVISIBLE.
            topBar.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.GONE);
        }
    }

    /*
     * This adapter is going to show which tool is selected
     */
    private class CustomSpinnerAdapter extends ArrayAdapter<String> implements SpinnerAdapter {
        /**
         * Inflates list_item_tool rows; list holds the tool names that initView turns into icons.
         */
        private LayoutInflater mInflater;
        private String[] list;

        public CustomSpinnerAdapter(Context context, int textViewResourceId, String[] list) {
            super(context, textViewResourceId, list);
            this.list = list;
            mInflater = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            );
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return initView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return initView(position, convertView, parent);
        }

        /**
         * Serves both the closed spinner and its dropdown. A recycled convertView is reused with
         * only its icon changed: pen, rubber and eyedropper map to the brush, eraser and picker
         * icons, and any other name maps to the launcher icon.
         */
        private View initView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.list_item_tool, null
                );
            }
            ImageView imageView =
                    (ImageView)convertView.findViewById(R.id.imageViewSkin);
            String toolIcon = list[position];
            if(toolIcon.equals("pen")) {
                imageView.setImageResource(R.drawable.ic_action_brush);
            } else if (toolIcon.equals("rubber")) {
                imageView.setImageResource(R.drawable.ic_action_halt);
            } else if (toolIcon.equals("eyedropper")) {
                imageView.setImageResource(R.drawable.ic_action_picker);
            } else {
                imageView.setImageResource(R.drawable.ic_launcher);
            }
            return convertView;
        }
    }
}
