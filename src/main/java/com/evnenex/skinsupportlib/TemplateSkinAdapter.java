/*
 * Feeds a list view with one row per TemplateSkin, each showing the template's name and a
 * front-face preview bitmap rendered from a Skin built for that template. getView recycles row
 * views through a holder stored as the row's tag. The adapter also keeps one classic and one slim
 * Skin, taken from the first preview of each model, and passes their body parts into later
 * previews of the same model.
 */
package com.evnenex.skinsupportlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TemplateSkinAdapter extends BaseAdapter {

    private LayoutInflater mInflator;
    /**
     * The caller's list is kept by reference; getCount and getView read it directly each time.
     */
    private ArrayList<TemplateSkin> mSkinTemplates;
    private Context mContext;
    /**
     * Base skins for previews. Both start null and are set lazily in getView: mSkin from the first
     * classic-model preview and mSkinSlim from the first slim-model preview.
     */
    private Skin mSkin;
    private Skin mSkinSlim;
    
    /**
     * Holds a row's child views so recycled rows skip findViewById; it is stored as the row view's
     * tag.
     */
    static class TemplateSkinHolder  {
        TextView mTitleTextView;
        ImageView mPreviewImageView;
    }
    
    public TemplateSkinAdapter(Context ctx, ArrayList<TemplateSkin> skinTemplates) {
        mContext = ctx;
        mInflator = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSkinTemplates = skinTemplates;
    }
    
    @Override
    public int getCount() {
        return mSkinTemplates.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed, not the TemplateSkin, so a caller needing the template must
        // index the list itself.
        return position; // dummy
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TemplateSkinHolder holder;
        
        // A null convertView means there is no row to recycle, so one is inflated and given a new
        // holder; otherwise the holder attached earlier is read back from the tag.
        if (convertView == null) {
            convertView = mInflator.inflate(R.layout.list_item_template_skin, parent, false);
            holder = new TemplateSkinHolder();
            holder.mTitleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
            holder.mPreviewImageView = (ImageView)convertView.findViewById(R.id.previewImageView);
            convertView.setTag(holder);
        } else {
            holder = (TemplateSkinHolder)convertView.getTag();
        }
        
        try {
        	TemplateSkin templateSkin = mSkinTemplates.get(position);
        	
        	if (templateSkin != null) {
                holder.mTitleTextView.setText(templateSkin.getName());
                
                // A null or empty filename falls back to the blank_skin.png asset.
                String assetName = templateSkin.getFilename();
            	if (templateSkin.getFilename() == null || templateSkin.getFilename().length() == 0) {
            		assetName = "blank_skin.png";
            	}
            	
            	// The base skin for this preview
            	Skin baseSkin = mSkin;
            	// Only the exact model name "slim" selects the slim base; any other name,
            	// including null, uses the classic one.
            	if ("slim".equals(templateSkin.getModelName())) {
            		baseSkin = mSkinSlim;
            	}
            	
            	// Bodyparts for this preview
            	List overlayBodyparts = null;
            	// Until the first preview of a model has been built its base is null, so that
            	// first preview gets no overlay body parts.
            	if (baseSkin != null) {
            		overlayBodyparts = baseSkin.getBodyParts();
            	}
            	
            	// The skin this preview will be customized for
            	Skin previewSkin = new Skin(mContext, assetName, true, null, overlayBodyparts, templateSkin.getModelName());
            	
            	// Check if we're missing a base skin that can be used for previews, if we find one of the corresponding
            	// model types (default or slim), this can used in the preview if the main skin is null for example!
            	if (mSkin == null && previewSkin.isClassicSteveModel()) {
            		// The first row of each model seeds the base that later rows of that model
            		// draw their body parts from, so the order in which rows are drawn decides
            		// which preview becomes the base.
            		mSkin = previewSkin;
            	}
            	if (mSkinSlim == null && previewSkin.isSlimAlexModel()) {
            		mSkinSlim = previewSkin;
            	}
            	
            	// Set the icon
                Bitmap previewBmp = new SkinPreview().preview(previewSkin, FaceType.FRONT, 6, true);
                holder.mPreviewImageView.setImageBitmap(previewBmp);
            }
        } catch (Exception ex) {
            // Any failure while building the preview only changes the title to an error label; the
            // row is still returned.
            holder.mTitleTextView.setText("Error!");
        }
        
        return convertView;
    }
    
}
