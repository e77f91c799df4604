/*
 * Fills a list with one row per Skin, showing a name, author, a featured label, an extra line and
 * a front-face preview image. getView picks one of two paths. A downloaded skin takes its fields
 * from its stored keys and its preview from image bytes held on the object. A local skin takes its
 * name and modification time from its saved record and its preview from a file in app-private
 * storage. Settings set through putSetting are read on every getView call, so a change shows only
 * on rows that are redrawn afterwards.
 */
package com.evnenex.skinsupportlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CommunitySkinAdapter extends BaseAdapter {
    private final Context context;
    private final List<Skin> skins;
    private Skin skin;
    private LayoutInflater mInflater;
    /**
     * Only the "filter" key is read; its value "latest", in any letter case, adds the creation
     * time to downloaded-skin rows.
     */
    private final HashMap<String, String> settings = new HashMap<String, String>();

    public CommunitySkinAdapter(Context context, ArrayList<Skin> skins) {
        this.context = context;
        this.skins = skins;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        skin = new Skin(context);
    }

    public HashMap<String, String> getSettings() {
        return settings;
    }

    public void putSetting(String key, String value) {
        getSettings().put(key, value);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SkinViewHolder holder;
        // A new row is inflated only when there is no recycled view; its child views are cached in
        // a holder kept as the view's tag, so recycled rows skip the lookups.
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_community_skin, parent, false);
            holder = new SkinViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.icon);
            holder.textViewName = (TextView) view.findViewById(R.id.label);
            holder.textViewAuthor = (TextView) view.findViewById(R.id.labelAuthor);
            holder.textViewFeatured = (TextView) view.findViewById(R.id.labelFeatured);
            holder.textViewExtra = (TextView) view.findViewById(R.id.labelDownloads);
            view.setTag(holder);
        } else {
            holder = (SkinViewHolder) view.getTag();
        }
        Skin skin = skins.get(position);
        if (!skin.isLocalSkin()) {
            // The name is cut by truncateText with a limit of 35 and then followed by the model
            // type in parentheses.
            holder.textViewName.setText(StringUtils.truncateText(skin.getString("name"), 35) + " (" + skin.getModelType() + ")");

            String desc = "";
            if (getSettings().containsKey("filter")) {
                String filter = getSettings().get("filter");
                // The English locale keeps the lowercasing stable on devices whose language
                // changes letter casing. The leading newline is removed by the trim below, so the
                // row shows, for example, "5 minutes ago".
                if (filter.toLowerCase(Locale.ENGLISH).equals("latest")) {
                    desc += String.format("\n%s", DateUtils.getRelativeTimeSpanString(skin.getCreatedAt().getTime()).toString());
                }
            }
            // Always set, because a recycled row may still show a local skin's modified time.
            holder.textViewExtra.setText(desc.trim());

            Boolean isFeatured = false;
            if (skin.has("featured")) {
                isFeatured = skin.getBoolean("featured");
            }

            holder.textViewFeatured.setTextColor(Color.parseColor("#fd8824"));
            if (isFeatured || skin.isLocalSkin()) {
                holder.textViewFeatured.setVisibility(View.VISIBLE);
            } else {
                holder.textViewFeatured.setVisibility(View.GONE);
            }

            String author = "unknown";
            if (skin.has("user")) {
                // Any exception while reading the linked user is logged, and the author stays
                // "unknown".
                try {
                    if (skin.getParseUser("user").has("displayName")) {
                        author = skin.getParseUser("user").getString("displayName");
                    }
                } catch (Exception e) {
                    Log.e("SkinStudio", "Exception trying to read user for skin object.");
                }
            }
            holder.textViewAuthor.setText(String.format("By: %s", author));

            byte[] skinData = skin.getBytes("skin_image");
            // Null or empty image bytes fall back to the launcher icon.
            if (skinData != null && skinData.length >= 1) {
                Log.v("SkinStudio", "Skin data is " + skinData.length + " bytes, model=" + skin.getModelType());
                ByteArrayInputStream bais = new ByteArrayInputStream(skinData);
                Bitmap skinBitmap = BitmapFactory.decodeStream(bais);
                // Bytes that are not an image fall back to the launcher icon as well.
                if (skinBitmap == null) {
                    holder.imageView.setImageResource(R.drawable.ic_launcher);
                    // Returning early is safe here because every text field of the row has already
                    // been set.
                    return view;
                }
                Log.v("SkinStudio", "Decoded bitmap is " + skinBitmap.getHeight() + " : " + skinBitmap.getWidth());
                // The decoded bitmap is stored on the same Skin object that is then passed to the
                // preview renderer.
                skin.setSkinData(skinBitmap);

                SharedPreferences sharedPref = context.getSharedPreferences("PreviewPreferences", Context.MODE_PRIVATE);
                // Only the presence of the key matters; its stored value is never read, so the
                // second layer is drawn until the key exists.
                Boolean renderSecondLayer = !sharedPref.contains("do_not_render_second_layer");

                FaceType type = FaceType.FRONT;
                SkinPreview skinPreview = new SkinPreview();

                Bitmap bitmap = skinPreview.preview(skin, type, 5, renderSecondLayer);
                Log.v("SkinStudio", "Height=" + bitmap.getHeight() + ", Width=" + bitmap.getWidth());
                holder.imageView.setImageBitmap(bitmap);
            } else {
                holder.imageView.setImageResource(R.drawable.ic_launcher);
            }
        } else {
            // Local rows clear the featured label and the author text so that a recycled remote
            // row does not keep showing them.
            holder.textViewName.setText(skin.getSavedSkin().getName());

            holder.textViewFeatured.setVisibility(View.GONE);
            holder.textViewAuthor.setText("");
            String str = String.format("%s",
                    DateUtils.getRelativeTimeSpanString(skin.getSavedSkin().getModifiedAt().getTime()).toString());
            // This matches only that exact text, ignoring case, so any other wording of a
            // zero-minute span is shown as returned.
            if (str.equalsIgnoreCase("0 minutes ago")) {
                str = "Just now";
            }
            holder.textViewExtra.setText(str);

            FileInputStream fis = null;
            try {
                try {
                    // A missing file shows the refresh icon and skips rendering; any later
                    // exception, such as one from decoding or preview, shows the launcher icon in
                    // the outer catch.
                    fis = context.openFileInput(skin.getSavedSkin().getFilename());
                } catch (FileNotFoundException e) {
                    holder.imageView.setImageResource(R.drawable.ic_action_refresh);
                    Log.e("SkinStudio", String.format("Can not find %s file!", skin.getSavedSkin().getFilename()));
                }

                if (fis != null) {
                    skin.setSkinData(BitmapFactory.decodeStream(fis));
                    fis.close();

                    SharedPreferences sharedPref = context.getSharedPreferences("PreviewPreferences", Context.MODE_PRIVATE);
                    Boolean renderSecondLayer = !sharedPref.contains("do_not_render_second_layer");

                    Log.v("SkinStudio", "Rendering local skin as model " + skin.getModelType());

                    Bitmap bitmap = new SkinPreview().preview(skin, FaceType.FRONT, 5, renderSecondLayer);
                    holder.imageView.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                holder.imageView.setImageResource(R.drawable.ic_launcher);
            }
        }

        return view;
    }

    @Override
    public int getCount() {
        return skins.size();
    }

    @Override
    public Object getItem(int position) {
        return skins.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable if the list is reordered.
        return position;
    }

    /**
     * Entering or leaving multi mode only asks the list to redraw every row.
     */
    public void enterMultiMode() {
        notifyDataSetChanged();
    }

    public void exitMultiMode() {
        notifyDataSetChanged();
    }

    // wrap for the performance
    static class SkinViewHolder {
        /**
         * These are the child views of one row, found once at inflation and reused each time the
         * row is recycled.
         */
        ImageView imageView;
        TextView textViewName;
        TextView textViewAuthor;
        TextView textViewFeatured;
        TextView textViewExtra;
    }
}
