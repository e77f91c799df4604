/*
 * getView builds every row from android.R.layout.simple_list_item_1, whose root is a single
 * TextView, so the title text and the icon both go on that one view.
 */
package com.evnenex.skinstudio.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The main menu's rows: each item's icon and title, with a note when an update is available.
 */
public class MenuAdapter extends ArrayAdapter<MenuItem> {

    public MenuAdapter(Context context, List<MenuItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Text, icon and padding are all set again below, so
        // nothing from the previous item carries over.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        MenuItem item = getItem(position);
        view.setText(item.getIsUpdateAvailable() ? item.getTitle() + " (update available)" : item.getTitle());
        // A zero for the other three sides means no drawable there, and the padding of 24 is in
        // pixels.
        view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
        view.setCompoundDrawablePadding(24);
        return view;
    }
}
