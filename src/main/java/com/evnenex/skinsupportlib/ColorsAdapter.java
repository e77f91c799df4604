/*
 * Fills a list in which each entry is one comma separated string of five colors, shown as five
 * swatches per row. getView inflates list_item_color only for a new row and keeps its five
 * ImageViews in a ColorViewHolder stored as the view's tag. It then sets each view's background
 * with Color.parseColor and gives each view a freshly created 88 by 88 bitmap as its image.
 */
package com.evnenex.skinsupportlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Adapter showing rows of five color swatches, one comma separated color list per row
 */
public class ColorsAdapter extends BaseAdapter {
    private Context context = null;

    private LayoutInflater mInflator;
    private ArrayList<String> colors;

    static class ColorViewHolder
    {
        ImageView imageViewColor1;
        ImageView imageViewColor2;
        ImageView imageViewColor3;
        ImageView imageViewColor4;
        ImageView imageViewColor5;
    }

    public ColorsAdapter(Context context, ArrayList<String> colors) {
        this.context = context;

        this.colors = colors;
        mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the color string, so callers look the string up in
        // their own list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View result;
        ColorViewHolder holder;


        // Recycled rows reuse the holder from the tag, so findViewById runs only when a row is
        // first inflated.
        if (view == null)
        {
            view = mInflator.inflate(R.layout.list_item_color, parent, false);

            holder = new ColorViewHolder();
            holder.imageViewColor1 = (ImageView)view.findViewById(R.id.imageColor1);
            holder.imageViewColor2 = (ImageView)view.findViewById(R.id.imageColor2);
            holder.imageViewColor3 = (ImageView)view.findViewById(R.id.imageColor3);
            holder.imageViewColor4 = (ImageView)view.findViewById(R.id.imageColor4);
            holder.imageViewColor5 = (ImageView)view.findViewById(R.id.imageColor5);

            view.setTag(holder);
            result = view;
        }
        else
        {
            holder = (ColorViewHolder)view.getTag();
            result = view;
        }

        // A new bitmap is created on every call and shared by the five views. The swatch color
        // comes from the background set behind this image.
        Bitmap bitmap = Bitmap.createBitmap(88, 88, Bitmap.Config.ARGB_8888);

        // Example: "#FF0000,#00FF00,#0000FF,#FFFFFF,#000000" splits into five values. Values are
        // not trimmed, so "#FF0000, #00FF00" passes " #00FF00" to Color.parseColor, which throws
        // IllegalArgumentException.
        String[] values = colors.get(position).split(",");

        // A row with any other count sets nothing, so a recycled view keeps the colors of the row
        // it showed before.
        if (values.length == 5)
        {
            for(int i = 0; i < 5; i++)
            {
                switch(i)
                {
                    case 0:
                        holder.imageViewColor1.setBackgroundColor(Color.parseColor(values[i]));
                        holder.imageViewColor1.setImageBitmap(bitmap);
                    break;

                    case 1:
                        holder.imageViewColor2.setBackgroundColor(Color.parseColor(values[i]));
                        holder.imageViewColor2.setImageBitmap(bitmap);
                    break;

                    case 2:
                        holder.imageViewColor3.setBackgroundColor(Color.parseColor(values[i]));
                        holder.imageViewColor3.setImageBitmap(bitmap);
                    break;

                    case 3:
                        holder.imageViewColor4.setBackgroundColor(Color.parseColor(values[i]));
                        holder.imageViewColor4.setImageBitmap(bitmap);
                    break;

                    case 4:
                        holder.imageViewColor5.setBackgroundColor(Color.parseColor(values[i]));
                        holder.imageViewColor5.setImageBitmap(bitmap);
                    break;
                }
            }
        }


        return result;
    }
}
