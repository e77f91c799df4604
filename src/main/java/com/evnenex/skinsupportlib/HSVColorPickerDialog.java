/*
 * The constructor builds its own layout: a colour swatch above three SeekBars for hue, saturation
 * and value. The bars write into the shared hsv array through onProgressChanged. The swatch and
 * getColor both read that array, so the preview and the colour OK delivers come from the same
 * values.
 */
package com.evnenex.skinsupportlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks a colour by hue, saturation and value, starting from the colour given. The listener gets
 * the colour on OK and null on Cancel.
 */
public class HSVColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorSelectedListener {
        void colorSelected(Integer color);
    }

    public OnColorSelectedListener listener;
    /**
     * Hue in degrees from 0 to 360, then saturation and value from 0 to 1, in Color.colorToHSV's
     * order.
     */
    private final float[] hsv = new float[3];
    private final SeekBar[] bars = new SeekBar[3];
    private final View swatch;

    public HSVColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        super(context);
        this.listener = listener;
        Color.colorToHSV(initialColor, hsv);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        swatch = new View(context);
        layout.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        // Scales each component to its bar: the hue bar runs to 360 in one-degree steps and the
        // others run to 100. For example, a saturation of 0.456 becomes progress round(45.6) = 46.
        float[] max = {360f, 1f, 1f};
        for (int i = 0; i < 3; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(i == 0 ? 360 : 100);
            // Progress is set before the listener is attached, so the starting colour is not
            // overwritten by the rounded bar value. Saturation 0.456 stays 0.456 until its bar
            // moves.
            bars[i].setProgress(Math.round(hsv[i] / max[i] * bars[i].getMax()));
            bars[i].setOnSeekBarChangeListener(this);
            layout.addView(bars[i]);
        }
        swatch.setBackgroundColor(getColor());
        setView(layout);

        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                select(getColor());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                select(null);
            }
        });
    }

    /**
     * The opaque colour the bars show now.
     */
    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    private void select(Integer color) {
        if (listener != null) {
            listener.colorSelected(color);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        for (int i = 0; i < 3; i++) {
            if (bars[i] == seekBar) {
                // Converts back the other way: hue progress is already in degrees, and the others
                // are divided by 100, so progress 46 gives 0.46.
                hsv[i] = i == 0 ? progress : progress / 100f;
            }
        }
        // Runs on every change, whether from the user or from code, because fromUser is not
        // checked.
        swatch.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
