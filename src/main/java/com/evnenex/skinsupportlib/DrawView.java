/*
 * Provides a touch-driven pixel editor for one rectangular part of a skin. The colors are held in
 * matrix, indexed [x][y], and drawn as a grid of square cells that is scaled to the view and
 * centred, with optional zoom and pan. Touches pick the cell under the finger and apply the
 * current tool: brush, eraser or eyedropper. fill and noise change the whole part. Every change is
 * pushed to a history list so that undo and redo can swap entries between the two stacks. A
 * SkinEditorListener is told about changes to color, tool, zoom and history. onSizeChanged must
 * run and setMatrix must be called before drawing or touching, because the cell size and the
 * colors come from them.
 */
package com.evnenex.skinsupportlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class DrawView extends View implements View.OnTouchListener {
    final String DEBUG_TAG = "SkinStudio";
    Canvas canvas;
    Paint paint = new Paint();
    /**
     * The array is indexed [x][y] and must be at least partWidth by partHeight; it is stored by
     * reference, so undo, redo and the tools all write into the caller's array.
     */
    int[][] matrix;
    Bitmap bitmap;
    int pixelSize;
    int offsetY;
    int offsetX;
    int partWidth;
    int partHeight;
    int maxWidthBlocks;
    int maxHeightBlocks;
    Bitmap skinTexture;
    BodyPart bodyPart;
    FaceType faceType;
    SkinEditorListener skinEditorListener;
    /**
     * This is a whole-number zoom level, at least 1, that multiplies the base cell size in
     * getPixelSize.
     */
    float pixelAmplificationFactor = 1f;
    int selectedColor = 0;
    Tool selectedTool = Tool.Brush;
    boolean isUsingUndoManager = false;
    /**
     * The pan is measured in cells; drawing and touch hit-testing multiply it by the current cell
     * size.
     */
    int panX;
    int panY;
    /**
     * history is the undo stack and redoHistory the redo stack; the top of each is its last
     * element.
     */
    List<PaintOperation> history = new ArrayList<PaintOperation>();
    List<PaintOperation> redoHistory = new ArrayList<PaintOperation>();
    /**
     * A single toast shared by all instances, so that a new message cancels the previous one
     * instead of queueing behind it.
     */
    static Toast toast;

    public DrawView(Context context) {
        super(context);
        init(context);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        try {
            // Sets the offset to 0
            this.offsetX = 0;
            this.offsetY = 0;
            this.pixelAmplificationFactor = 1;
            setFocusable(true);
            setFocusableInTouchMode(true);
            // Sets the listener for the onTouch events
            setOnTouchListener(this);
            // Starts the paint on white
            paint.setColor(Color.WHITE);
            // Creates a new bitmap with transparent background
            bitmap = Bitmap
                    .createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            // Creates the canvas backed by the bitmap
            canvas = new Canvas(bitmap);
            // Paints a row of colored single pixels into the bitmap
            for (int i = 0; i < 5; i++) {
                // i == 4 matches no case, so the fifth pixel reuses cyan from the previous pass.
                switch (i) {
                    case 0:
                        paint.setColor(Color.RED);
                        break;
                    case 1:
                        paint.setColor(Color.GREEN);
                        break;
                    case 2:
                        paint.setColor(Color.BLUE);
                        break;
                    case 3:
                        paint.setColor(Color.CYAN);
                        break;
                }
                canvas.drawRect(i, 0, i + 1, 1, paint);
            }
        } catch (Exception e) {
            Log.e("Painter", e.toString());
        }
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A part size of zero is treated as unset and replaced by 8 by 8 before it is used as a
        // divisor.
        if (this.getPartHeight() == 0 || this.getPartWidth() == 0) {
            this.setPartWidth(8);
            this.setPartHeight(8);
        }
        this.setPixelSize(Math.min((this.getWidth() - 100),
                (this.getHeight() - 100)) / 8);
        // The cell size is fitted to the view's longer axis: a tall part divides the height, and
        // otherwise the width is divided. For example, an 8 by 8 part in a 1080-pixel-wide view
        // gives 135-pixel cells.
        if (this.getPartHeight() > this.getPartWidth()) {
            this.setPixelSize(this.getHeight() / this.getPartHeight());
        } else {
            this.setPixelSize(this.getWidth() / this.getPartWidth());
        }

        // These count how many whole cells fit on each axis, for example 1500 / 135 = 11 rows.
        maxWidthBlocks = getWidth() / getPixelSize();
        maxHeightBlocks = getHeight() / getPixelSize();
        int diffX = Math.max(0, this.maxWidthBlocks - this.getPartWidth());
        int diffY = Math.max(0, this.maxHeightBlocks - this.getPartHeight());

        // The spare cells are split evenly on both sides to centre the grid: with 11 rows fitting
        // and 8 used, offsetY = 3 * 135 / 2 = 202.
        setOffsetX((diffX * this.getPixelSize() / 2));
        setOffsetY((diffY * this.getPixelSize() / 2));
        int pixelSize = this.getPixelSize();
        int syntheticWidth = this.getPartWidth() * pixelSize;
        // The horizontal offset is then recomputed in pixels rather than whole cells, so any
        // remainder narrower than a cell is also split evenly.
        this.setOffsetX((this.getWidth() - syntheticWidth) / 2);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setMatrix(int[][] matrix) {
        this.matrix = matrix;
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas etc) {
        try {
            Rect drawRect = etc.getClipBounds();
            // A clip that starts at the view's origin is treated as a full redraw; any other clip
            // is taken to cover a single cell.
            if (drawRect.left == 0 && drawRect.top == 0) {
                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(2f);
                paint.setStyle(Paint.Style.STROKE);
                int left = this.getOffsetX() + (this.panX * this.getPixelSize());
                int top = this.getOffsetY() + (this.panY * this.getPixelSize());
                // The part's outline is drawn first, and again after the cells at the end of this
                // branch, so that it stays on top of the grey cell borders.
                etc.drawRect(left, top, left + this.getPartWidth() * this.getPixelSize(), top + this.getPartHeight() * this.getPixelSize(), paint);

                paint.setStrokeWidth(0f);
                paint.setStyle(Paint.Style.FILL);
                for (int y = 0; y < this.getPartHeight(); y++) {
                    for (int x = 0; x < this.getPartWidth(); x++) {
                        int leftX = (x * this.getPixelSize()) + this.getOffsetX() + (this.panX * this.getPixelSize());
                        int topY = (y * this.getPixelSize()) + this.getOffsetY() + (this.panY * this.getPixelSize());
                        int rightX = leftX + this.getPixelSize();
                        int bottomY = topY + this.getPixelSize();
                        paint.setStrokeWidth(0f);
                        paint.setStyle(Paint.Style.FILL);
                        // Each cell is filled with its color and then outlined in half-transparent
                        // grey to show the grid.
                        paint.setColor(matrix[x][y]);

                        etc.drawRect(leftX, topY, rightX, bottomY, paint);
                        if (true) {
                            paint.setColor(Color.argb(128, 136, 136, 136));
                            paint.setStrokeWidth(1f);
                            paint.setStyle(Paint.Style.STROKE);
                            etc.drawRect(leftX, topY, rightX, bottomY, paint);
                        }
                    }
                }
                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(2f);
                paint.setStyle(Paint.Style.STROKE);
                etc.drawRect(left, top, left + this.getPartWidth() * this.getPixelSize(), top + this.getPartHeight() * this.getPixelSize(), paint);
            } else {
                // The cell is found from the clip's top-left corner, using the same offset and pan
                // arithmetic that onTouch uses.
                int px = (drawRect.left - this.getOffsetX() - (this.panX * this.getPixelSize())) / this.getPixelSize();
                int py = (drawRect.top - this.getOffsetY() - (this.panY * this.getPixelSize())) / this.getPixelSize();

                paint.setColor(matrix[px][py]);
                // A fully transparent cell (0) is drawn as a 4 by 4 pattern of grey and white
                // squares. Each square is grey where x * y is even.
                if (matrix[px][py] == 0) {
                    int numSteps = 4;
                    int step = this.getPixelSize() / numSteps;
                    for (int y = 0; y < numSteps; y++) {
                        for (int x = 0; x < numSteps; x++) {
                            if ((x * y) % 2 == 0) {
                                paint.setColor(Color.GRAY);
                            } else {
                                paint.setColor(Color.WHITE);
                            }
                            int left = (this.getPixelSize() * (px + this.panX)) + this.getOffsetX() + (x * step);
                            int top = (this.getPixelSize() * (py + this.panY)) + this.getOffsetY() + (y * step);
                            Rect newRect = new Rect(left, top, left + step, top + step);
                            etc.drawRect(newRect, paint);
                        }
                    }
                } else {
                    etc.drawRect(drawRect, paint);
                }
            }
        } catch (Exception ex) {
            // Any drawing exception, such as a null matrix or an out-of-range cell, is logged, and
            // the frame is left partly drawn.
            Log.e("Test", ex.getStackTrace().toString());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean eventHandled = false;
        if (v == this) {
            // Touches change nothing while the undo manager is in use, but they are still
            // consumed.
            if (!this.isUsingUndoManager) {
                int offsetX = (this.panX * this.getPixelSize());
                int offsetY = (this.panY * this.getPixelSize());
                // calculate the cell
                // Rounded down, so a touch just left of or above the grid is outside it.
                int x = (int) Math.floor((event.getX() - this.getOffsetX() - offsetX)
                        / this.getPixelSize());
                int y = (int) Math.floor((event.getY() - this.getOffsetY() - offsetY)
                        / this.getPixelSize());
                // Touches outside the part are ignored, so rounding down keeps a touch just left
                // of or above the grid out of it.
                if (x >= 0 && x < this.getPartWidth() && y >= 0 && y < this.getPartHeight()) {
                    int mCell = this.matrix[x][y];
                    // Touching a cell that already has the brush color does nothing. This stops a
                    // drag from adding a history entry for every move event over the same cell.
                    if (mCell != this.getSelectedColor() || this.getSelectedTool() == Tool.Eraser || this.getSelectedTool() == Tool.Eyedropper) {

                        if (this.getSelectedTool() == Tool.Brush) {
                            if (this.getSelectedColor() == 0) {
                                showToast("Please select a color!", Toast.LENGTH_SHORT);
                            } else {
                                // The history entry records the cell's color before it is
                                // overwritten, which is what undo restores.
                                this.addHistory(0, x, y);
                                this.matrix[x][y] = this.getSelectedColor();
                                // color the cell with the selected color
                                eventHandled = true;
                            }
                        } else if (this.getSelectedTool() == Tool.Eraser) {
                            if (mCell != 0) {
                                this.addHistory(0, x, y);
                                this.matrix[x][y] = Color.TRANSPARENT;
                                eventHandled = true;
                            }
                        } else if (this.getSelectedTool() == Tool.Eyedropper) {
                            int color = this.matrix[x][y];
                            if (color != 0) {
                                this.setSelectedColor(color);
                            } else {
                                showToast("Can not select transparent colors!", Toast.LENGTH_LONG);
                            }
                        }
                        if (eventHandled) {
                            if (this.skinEditorListener != null) {
                                // When a listener is set, a real change empties the redo stack,
                                // because new edits make the old redo path invalid, and reports
                                // the change.
                                this.redoHistory.clear();
                                this.skinEditorListener.didMakeChanges();
                            }
                        }
                        // re paint the canvas
                        this.invalidate();
                    }
                }
            }
            // Returning true for every event on this view keeps the following move events coming
            // to it during a drag.
            return true;
        }

        return false;
    }

    public void fill() {
        if (this.getSelectedColor() != 0) {
            // The snapshot, of type 1, is taken before the part is overwritten, so undo can bring
            // back the old colors.
            addHistory(new PaintOperation(1, this.matrix));
            for (int y = 0; y < this.getPartHeight(); y++) {
                for (int x = 0; x < this.getPartWidth(); x++) {
                    this.matrix[x][y] = this.getSelectedColor();
                }
            }
            this.invalidate();
            this.redoHistory.clear();
        } else {
            showToast("You must select a color first!", Toast.LENGTH_LONG);
        }
    }

    public void noise() {
        // If the last operation was also noise, it is undone first, so pressing noise again
        // rerolls from the same base colors instead of stacking the changes.
        if (this.history.size() >= 1) {
            PaintOperation lastPaintOperation = this.getHistory().get(this.getHistory().size() - 1);
            if (lastPaintOperation.getType() == 2) {
                this.undo();
            }
        }
        PaintOperation paintOperation = new PaintOperation(2, this.matrix);
        this.addHistory(paintOperation);

        for (int y = 0; y < this.getPartHeight(); y++) {
            for (int x = 0; x < this.getPartWidth(); x++) {
                int color = this.matrix[x][y];
                if (color != 0) {
                    float[] hsv = new float[3];
                    Color.colorToHSV(color, hsv);
                    // Only brightness is changed: full brightness is lowered by 0.1 to 0.2, and
                    // anything lower is raised by the same amount. For example, 0.5 becomes 0.6 to
                    // 0.7. Transparent cells (0) are skipped.
                    if (hsv[2] >= 1) {
                        hsv[2] -= this.randomInRange(0.1f, 0.2f);
                    } else if (hsv[2] >= 0) {
                        hsv[2] += this.randomInRange(0.1f, 0.2f);
                    } else {
                        hsv[2] = 0.5f;
                    }
                    int newColor = Color.HSVToColor(hsv);
                    this.matrix[x][y] = newColor;
                }
            }
        }
        this.invalidate();
        this.redoHistory.clear();
    }

    public float randomInRange(float min, float max) {
        double a = Math.random();
        double b;
        // Both branches give a uniform value between 0 and 1, which is then scaled: with min 0.1,
        // max 0.2 and b = 0.5 the result is 0.15.
        if (a < 0.5) {
            b = 1.0 - Math.random();
        } else {
            b = Math.random();
        }
        return (float) (b * (max - min) + min);
    }

    public void zoom(boolean make) {
        // Each call adds 1 or subtracts 1 from the zoom level, which is clamped at 1.
        this.pixelAmplificationFactor += Math.min(1, make ? 1 : -1);
        boolean zoomed = true;
        if (this.pixelAmplificationFactor < 1) {
            this.pixelAmplificationFactor = 1;
        }
        // Returning to zoom level 1 clears the pan and re-centres the grid with the whole-cell
        // offsets from onSizeChanged.
        if (this.pixelAmplificationFactor <= 1) {
            this.setOffsetX(0);
            this.setOffsetY(0);
            this.panX = 0;
            this.panY = 0;
            int diffX = Math.max(0, this.maxWidthBlocks - this.getPartWidth());
            int diffY = Math.max(0, this.maxHeightBlocks - this.getPartHeight());

            this.setOffsetX((diffX * this.getPixelSize() / 2));
            this.setOffsetY((diffY * this.getPixelSize() / 2));
            zoomed = false;
        }
        // A listener must be set before zoom is called, because it is dereferenced here without a
        // check.
        this.getSkinEditorListener().didChangeZoom(zoomed, this.pixelAmplificationFactor);
        this.invalidate();
    }

    public void pan(int vX, int vY) {
        this.panX += vX;
        this.panY += vY;
        this.invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        int prevColor = this.getSelectedColor();
        this.selectedColor = selectedColor;
        // A listener must be set before this is called. It receives the tool that was active
        // before the switch below, so an eyedropper pick is reported as one before the editor
        // returns to the brush.
        this.skinEditorListener.didChangeColor(prevColor, this.getSelectedColor(), this.getSelectedTool());
        if(this.getSelectedTool() != Tool.Brush){
            this.setSelectedTool(Tool.Brush);
        }
    }

    public Tool getSelectedTool() {
        return selectedTool;
    }

    public void setSelectedTool(Tool selectedTool) {
        String text = "";
        // The toast appears only on a real change, but the listener is told even when the same
        // tool is selected again.
        if (this.getSelectedTool() != selectedTool) {
            if (selectedTool == Tool.Eyedropper) {
                text = "\n(Tap anywhere on your design)";
            }
            this.showToast(String.format("Now using %s Tool%s", selectedTool.toString(), text), Toast.LENGTH_SHORT);
        }
        Tool prevTool = this.selectedTool;
        this.selectedTool = selectedTool;
        if (this.getSkinEditorListener() != null) {
            this.getSkinEditorListener().didChangeTool(prevTool, this.selectedTool);
        }
    }

    public int getPartWidth() {
        return partWidth;
    }

    public void setPartWidth(int partWidth) {
        this.partWidth = partWidth;
    }

    public int getPartHeight() {
        return partHeight;
    }

    public void setPartHeight(int partHeight) {
        this.partHeight = partHeight;
    }

    public int getPixelSize() {
        // The zoom factor is cut to a whole number and is at least 1, so a base size of 135 at
        // zoom 2 gives 270-pixel cells.
        return pixelSize * (int) Math.max(1f, this.pixelAmplificationFactor);
    }

    public void setPixelSize(int pixelSize) {
        this.pixelSize = pixelSize;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public Bitmap getSkinTexture() {
        return skinTexture;
    }

    public void setSkinTexture(Bitmap skinTexture) {
        this.skinTexture = skinTexture;
    }

    public BodyPart getBodyPart() {
        return bodyPart;
    }

    public void setBodyPart(BodyPart bodyPart) {
        this.bodyPart = bodyPart;
    }

    public FaceType getFaceType() {
        return faceType;
    }

    public void setFaceType(FaceType faceType) {
        this.faceType = faceType;
    }

    public SkinEditorListener getSkinEditorListener() {
        return skinEditorListener;
    }

    public void setSkinEditorListener(SkinEditorListener skinEditorListener) {
        this.skinEditorListener = skinEditorListener;
    }

    public List<PaintOperation> getHistory() {
        return history;
    }

    public void setHistory(List<PaintOperation> history) {
        this.history = history;
    }

    public void addHistory(PaintOperation h) {
        this.history.add(h);
        if (this.skinEditorListener != null) {
            this.skinEditorListener.didChangeHistory(false, false);
        }
    }

    public void addHistory(int type, int offsetX, int offsetY) {
        // The type argument is not stored; the entry always takes the single-cell form, holding
        // the cell's color before the edit.
        int color = this.matrix[offsetX][offsetY];
        PaintOperation h = new PaintOperation(offsetX, offsetY, color);
        this.addHistory(h);
    }

    public void undo() {
        if (this.getHistory().size() >= 1) {
            PaintOperation paintOperation = this.getHistory().get(this.getHistory().size() - 1);
            // Type 0 restores one cell and pushes its current color onto the redo stack. Types 1
            // and 2 push a snapshot of the current matrix and switch back to the stored snapshot.
            if (paintOperation.getType() == 0) {
                int oldColor = this.matrix[paintOperation.getX()][paintOperation.getY()];
                this.redoHistory.add(new PaintOperation(paintOperation.getX(), paintOperation.getY(), oldColor));
                this.matrix[paintOperation.getX()][paintOperation.getY()] = paintOperation.getPreviousColor();
                this.invalidate();
            } else if (paintOperation.getType() == 1 || paintOperation.getType() == 2) {
                PaintOperation tmpHistory = new PaintOperation(paintOperation.getType(), this.matrix);
                this.redoHistory.add(tmpHistory);
                this.setMatrix(paintOperation.getSnapshot());
                this.invalidate();
            }
            this.getHistory().remove(this.getHistory().size() - 1);
            if (this.skinEditorListener != null) {
                this.skinEditorListener.didChangeHistory(true, false);
            }
        } else {
            this.showToast("Nothing else to undo!", Toast.LENGTH_SHORT);
        }
    }

    public void redo() {
        if (this.redoHistory.size() >= 1) {
            PaintOperation paintOperation = this.redoHistory.get(this.redoHistory.size() - 1);
            if (paintOperation.getType() == 0) {
                int oldColor = this.matrix[paintOperation.getX()][paintOperation.getY()];
                // Redo mirrors undo: the current state goes back onto the history through
                // addHistory, which also notifies the listener, before the redo entry is applied.
                this.addHistory(new PaintOperation(paintOperation.getX(), paintOperation.getY(), oldColor));
                this.matrix[paintOperation.getX()][paintOperation.getY()] = paintOperation.getPreviousColor();
                this.invalidate();
            } else if (paintOperation.getType() == 1 || paintOperation.getType() == 2) {
                PaintOperation tmpHistory = new PaintOperation(paintOperation.getType(), this.matrix);
                this.addHistory(tmpHistory);
                this.setMatrix(paintOperation.getSnapshot());
                this.invalidate();
            }
            this.redoHistory.remove(this.redoHistory.size() - 1);
            if (this.skinEditorListener != null) {
                this.skinEditorListener.didChangeHistory(false, true);
            }
        } else {
            this.showToast("Nothing else to redo!", Toast.LENGTH_SHORT);
        }
    }

    public void showToast(String text, int length){
        // Any toast still showing, from this or another instance, is cancelled first, so rapid
        // messages replace each other.
        if(toast != null){
            toast.cancel();
        }
        toast = Toast.makeText(this.getContext(), text, length);
        toast.show();
    }
}
