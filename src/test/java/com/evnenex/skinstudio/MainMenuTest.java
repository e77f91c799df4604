/*
 * Opens the main menu activity and reads the title of every row through the list's adapter. The
 * test expects six entries in a fixed order, the last one showing version 4.9.0, the same
 * bundleVersion that FSParseUserPicture records.
 */
package com.evnenex.skinstudio;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void startShowsTheMenuRows() {
        MainMenuFragmentActivity activity = Robolectric.buildActivity(MainMenuFragmentActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((com.evnenex.skinstudio.util.MenuItem) list.getAdapter().getItem(i)).getTitle());
        }
        assertEquals("[Skin Designer, Community Skins, My Profile, Marketplace Skins, Support, Version: 4.9.0]", rows.toString());
    }
}
