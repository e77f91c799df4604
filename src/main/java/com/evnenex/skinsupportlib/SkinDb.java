/*
 * Keeps a list of saved skin records in memory and stores it as one JSON array in the app's
 * private file skins.db. The constructor loads that file, and put, deleteById and save change the
 * list and write it back. The static helpers each build a fresh instance, which rereads the file.
 * update swaps a record by id; importSkin, createSkin and createSkinFromBitmap add a committed
 * record, then write its PNG under a random filename in internal storage. Images 32 pixels high go
 * through SkinMigrationAssistant before that write. A selected skin and its bitmap sit in static
 * fields that other classes read and that are never written to skins.db.
 */
package com.evnenex.skinsupportlib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SkinDb
{

    /**
     * Both the constructor and save use this name, so changing it makes the constructor find no
     * file and start with an empty list.
     */
    private static final String SKIN_DATABASE_FILE = "skins.db";
    private static final String LOG_TAG = "SkinStudio";
    private Context context;
    /**
     * Static, so one selection is shared by every SkinDb instance and by
     * SkinMigrationAssistant.cloneLimb, which reads its filename.
     */
    public static SavedSkin selectedSkin;
    /**
     * Held only in memory for the life of the process; nothing here saves or loads it.
     */
    public static Bitmap selectedSkinData;
    /**
     * Starts empty so that a missing or unreadable file still leaves a usable list. The
     * constructor replaces it with the parsed list, and save sorts it in place.
     */
    private List<SavedSkin> skins = new ArrayList<SavedSkin>();
    public static SavedSkin getSelectedSkin()
    {
        return selectedSkin;
    }

    public static void setSelectedSkin(SavedSkin selectedSkin)
    {
        SkinDb.selectedSkin = selectedSkin;
    }

    public List<SavedSkin> getSkins()
    {
        return skins;
    }

    /**
     * Replaces the list reference without writing anything; the next save sorts and writes
     * whatever list is set here.
     */
    public void setSkins(List<SavedSkin> skins)
    {
        this.skins = skins;
    }

    /**
     * Adds the record without writing to disk, so it is lost unless save or a committing put
     * follows.
     */
    public void put(SavedSkin skin)
    {
        this.put(skin, false);
    }
    /**
     * A record with a null id gets a random UUID and a creation time. modifiedAt is stamped on
     * every call, and the record is appended without searching the list. Putting a record whose id
     * is already present therefore adds a second entry, which is why update removes the old one
     * first. Returns the save result only when commit is true; otherwise it returns false even
     * though the add worked.
     */
    public Boolean put(SavedSkin skin, Boolean commit)
    {

        if (skin.getId() == null)
        {
            skin.id = UUID.randomUUID().toString();
            skin.createdAt = new Date();

        }

        // save orders records by modifiedAt, so it is set here before any save can sort.
        skin.modifiedAt = new Date();
        skins.add(skin);

        if (commit)
        {
            return this.save();
        }

        return false;
    }

    /**
     * Returns null instead of throwing for a negative index, an empty list or an index past the
     * end. For example, with three skins get(2) gives the last one and get(3) gives null.
     */
    public SavedSkin get(int index)
    {
        if (index < 0)
        {
            return null;
        }

        if (skins.size() < 1)
        {
            return null;
        }

        if (index < skins.size())
        {
            return skins.get(index);
        }
        else
        {
            return null;
        }
    }

    /**
     * Linear scan that returns the first record whose id equals the argument, or null when none
     * does.
     */
    public SavedSkin getById(String id)
    {
        for(SavedSkin skin : skins)
        {
            if (skin.getId().equals(id))
            {
                return skin;
            }
        }

        return null;
    }

    /**
     * Deletes the record's image from the private files directory, then removes the record and
     * saves. An unknown id does nothing and does not save.
     */
    public void deleteById(String id)
    {
        SavedSkin skin = getById(id);

        if (skin != null)
        {
            try
            {
                File fileToDelete = context.getFileStreamPath(skin.getFilename());
                // delete reports failure by returning false, so a missing image file is only
                // logged and the record is still removed below.
                if (!fileToDelete.delete())
                {
                    Log.e(LOG_TAG, "Not deleted file!");
                }
            }
            catch (Exception e)
            {
                Log.e(LOG_TAG, "Error deleting skin file " + e.toString());
            }

            // SavedSkin does not override equals, so indexOf finds the exact instance that getById
            // returned.
            int skinIndex = skins.indexOf(skin);
            skins.remove(skinIndex);
            this.save();
        }
    }


    /**
     * Loads a fresh SkinDb from disk, drops the first record with the same id, then puts the given
     * record with commit. That put gives it a new modifiedAt and writes the file. If no record
     * matches, the given one is simply added; a record with a null id matches nothing and gets a
     * fresh id from put. Returns the save result.
     */
    public static Boolean update(Context context, SavedSkin skinToUpdate)
    {
        Boolean result = false;
        SkinDb skinDb = new SkinDb(context);

        SkinDb.SavedSkin foundSkin = null;
        for (SkinDb.SavedSkin skin : skinDb.getSkins())
        {

            if (skin.getId().equals(skinToUpdate.getId()))
            {
                foundSkin = skin;
                break;
            }
        }

        if (foundSkin != null)
        {
            // remove(Object) compares by identity here, which works because foundSkin came out of
            // this same list.
            skinDb.getSkins().remove(foundSkin);
        }

        result = skinDb.put(skinToUpdate, true);
        return result;

    }

    /**
     * Sorts the list in place, serializes the whole list with Gson and overwrites skins.db.
     * Returns true only when the write and close both finish; a failure to open or write is logged
     * and gives false.
     */
    public Boolean save()
    {
        try
        {
            // Most recently modified skins first.
            Collections.sort(skins, new Comparator<SavedSkin>()
            {
                @Override
                public int compare(SavedSkin savedSkin, SavedSkin savedSkin2)
                {
                    // The arguments are swapped relative to ascending order, so a later modifiedAt
                    // compares as smaller and sorts first.
                    return savedSkin2.getModifiedAt().compareTo(savedSkin.getModifiedAt());
                }
            });

            Gson gson = new Gson();
            String json = gson.toJson(skins);
            // MODE_PRIVATE replaces any existing file, so every save rewrites the whole database
            // rather than appending.
            FileOutputStream fos = context.openFileOutput(SKIN_DATABASE_FILE, Context.MODE_PRIVATE);

            try
            {
                // getBytes uses the platform default charset, matching the default-charset new
                // String that the constructor uses to decode.
                fos.write(json.getBytes());
                fos.close();
                return true;
            }
            catch (IOException ex)
            {
                Log.e(LOG_TAG, ex.toString());
                return false;
            }
        }
        catch (FileNotFoundException ex)
        {
            Log.e(LOG_TAG, ex.toString());
            return false;
        }

    }

    /**
     * Reads skins.db if it exists. A missing file, or any read or parse exception, is logged and
     * leaves the list empty.
     */
    public SkinDb(Context context)
    {

        this.context = context;

        //See if the skin DB file exits on the phone.
        File skinDbFile = context.getFileStreamPath(SKIN_DATABASE_FILE);


        if (skinDbFile.exists())
        {
            try
            {
                FileInputStream fis = context.openFileInput(SKIN_DATABASE_FILE);
                BufferedInputStream bis = new BufferedInputStream(fis);
                // A single read call fills a buffer sized to the file's length.
                byte[] contents = new byte[(int) skinDbFile.length()];
                bis.read(contents);
                bis.close();
                fis.close();
                String text = new String(contents);
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic List<SavedSkin> type, so Gson
                // builds SavedSkin objects instead of maps.
                Type token = new TypeToken<List<SavedSkin>>()
                {
                }.getType();
                skins = gson.fromJson(text, token);
                // An empty file, as an interrupted save leaves, holds no skins.
                if (skins == null)
                {
                    skins = new ArrayList<SavedSkin>();
                }

                for(SavedSkin skin : skins)
                {
                }
            }
            catch (Exception ex)
            {
                Log.e(LOG_TAG, ex.toString());
            }

        }
        else
        {
            Log.e(LOG_TAG, "File does not exist...");
        }


    }

    /**
     * Delegates to the three-argument form with a null intent.
     */
    public static SavedSkin importSkin(Context context, ParseProxyObject skin)
    {
        return importSkin(context, skin, null);
    }
    /**
     * Writes the record first and the image file second, so the toast reports only the record
     * save. Bytes that are not an image save nothing and give null.
     */
    public static SavedSkin importSkin(Context context, ParseProxyObject skin, Intent inBoundIntent)
    {
        byte[] bytes = skin.getBytes("skin_image");
        Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bm == null)
        {
            Toast.makeText(context, "Error importing skin", Toast.LENGTH_SHORT).show();
            return null;
        }

        SkinDb db = new SkinDb(context);
        // The random UUID filename is separate from the record id that put assigns; it only links
        // the record to its PNG.
        String filename = String.format("%s.png", UUID.randomUUID().toString());
        SkinDb.SavedSkin savedSkin = new SkinDb.SavedSkin();
        savedSkin.setName(skin.getString("name"));
        savedSkin.setFilename(filename);
        savedSkin.setLocation("PRIVATE");
        savedSkin.setSourceObjectId(skin.getObjectId());

        // A skin_model of 1 becomes slim; every other value becomes steve. getModelTypeInt maps
        // these back to 1 and 0.
        if (skin.getInt("skin_model") == 1)
        {
            savedSkin.setModelType("slim");
            Log.v("SkinStudio", "Importing as SLIM");
        }
        else
        {
            savedSkin.setModelType("steve");
            Log.v("SkinStudio", "Importing as STEVE");
        }

        Boolean result = db.put(savedSkin, true);

        //Save the bitmap

        if (bm.getHeight() == 32)
        {
            Log.v("SkinStudio", "This skin uses v1 skin format.  Migration to v2 is required.");
            // A height of 32 marks the older layout. convertSkin returns the image drawn onto the
            // newer template with the right arm and leg mirrored to the left, or the original if
            // conversion fails.
            bm = SkinMigrationAssistant.convertSkin(context, bm, 2);

        }

        // The PNG is written under the same filename stored in the record, which is how the record
        // finds its image later.
        SkinUtilities.saveBitmapInternalStorage(context, bm, filename);

        if (result)
        {
            Toast.makeText(context, "Imported to My Skins!", Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(context, "Error importing skin", Toast.LENGTH_SHORT).show();
        }

        return savedSkin;
    }
    /**
     * Creates a record named name, or "Minecraft Skin" when name is null, with the template's
     * model type, and commits it. It then copies the template's asset image into the record's
     * file. A template with no filename uses white_skin.png. A null template, or an asset that
     * fails to open or decode, falls back to a blank image.
     */
    public static SavedSkin createSkin(Context context, TemplateSkin skin, String name)
    {
        SkinDb db = new SkinDb(context);
        String filename = String.format("%s.png", UUID.randomUUID().toString());

        SkinDb.SavedSkin savedSkin = new SkinDb.SavedSkin();

        if (name==null)
        {
            name = "Minecraft Skin";
        }
        savedSkin.setName(name);
        savedSkin.setFilename(filename);
        // A null template passes null here, which setModelType turns into steve.
        savedSkin.setModelType(skin != null ? skin.getModelName() : null);
        savedSkin.setLocation("PRIVATE");

        Boolean result = db.put(savedSkin, true);
        if (result)
        {
            Toast.makeText(context, "Created Skin!", Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(context, "Error creating skin", Toast.LENGTH_SHORT).show();
        }



    /*SAVE A COPY OF THE FILE SO EDITING DOES NOT CHANGE THE ORIGINAL */
        Boolean createBlankSkin = false;
        if (skin != null)
        {
            if (skin.getFilename() == null)
            {
                // This writes to the caller's TemplateSkin, so later uses of that object also see
                // white_skin.png.
                skin.setFilename("white_skin.png");
            }


            if (skin.getFilename() != null)
            {
                try
                {
                    InputStream asset = context.getAssets().open(skin.getFilename());
                    Bitmap originalBm = BitmapFactory.decodeStream(asset);
                    asset.close();

                    // If the asset decodes to null, getHeight throws and the catch switches to the
                    // blank skin.
                    if (originalBm.getHeight() == 32)
                    {
                        Log.v("SkinStudio", "This skin uses v1 skin format.  Migration to v2 is required.");
                        originalBm = SkinMigrationAssistant.convertSkin(context, originalBm, 2);

                    }
                    SkinUtilities.saveBitmapInternalStorage(context, originalBm, filename);
                }
                catch (Exception ex)
                {
                    //Something went wrong.. create a new skin.
                    createBlankSkin=true;
                }

            } else {
                createBlankSkin = true;
            }
        } else {
            createBlankSkin = true;
        }

        if (createBlankSkin == true)
        {
            // The blank image is 64x32, the older layout, so the check below always sends it
            // through the same migration as imported images.
            Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);

            if (bitmap.getHeight() == 32)
            {
                Log.v("SkinStudio", "This skin uses v1 skin format.  Migration to v2 is required.");
                bitmap = SkinMigrationAssistant.convertSkin(context, bitmap, 2);

            }

            SkinUtilities.saveBitmapInternalStorage(context, bitmap, filename);
        }


        return savedSkin;

    }

    /**
     * Uses steve as the model type.
     */
    public static SavedSkin createSkinFromBitmap(Context context, Bitmap bitmap, String name)
    {
        return createSkinFromBitmap(context, bitmap, name, "steve");
    }
    /**
     * Works like createSkin except that the caller supplies the image. A null name becomes
     * "Minecraft Skin" and a null type becomes steve. The record is committed before the bitmap's
     * height is read, so the bitmap must not be null.
     */
    public static SavedSkin createSkinFromBitmap(Context context, Bitmap bitmap, String name, String type)
    {
        SkinDb db = new SkinDb(context);
        String filename = String.format("%s.png", UUID.randomUUID().toString());

        SkinDb.SavedSkin savedSkin = new SkinDb.SavedSkin();

        if (name==null)
        {
            name = "Minecraft Skin";
        }

        savedSkin.setName(name);
        savedSkin.setFilename(filename);
        savedSkin.setLocation("PRIVATE");

        if (type == null)
        {
            type = "steve";
        }

        savedSkin.setModelType(type);

        Boolean result = db.put(savedSkin, true);
        if (result)
        {
            Toast.makeText(context, "Created Skin!", Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(context, "Error creating skin", Toast.LENGTH_SHORT).show();
        }

        if (bitmap.getHeight() == 32)
        {
            Log.v("SkinStudio", "This skin uses v1 skin format.  Migration to v2 is required.");
            bitmap = SkinMigrationAssistant.convertSkin(context, bitmap, 2);

        }
        SkinUtilities.saveBitmapInternalStorage(context, bitmap, filename);

        return savedSkin;

    }
    /**
     * One record in skins.db, which Gson reads and writes by field name, so renaming a field drops
     * that value from existing files. id, createdAt and modifiedAt have no setters; only put, or
     * Gson on load, sets them.
     */
    public static class SavedSkin implements Serializable
    {
        /**
         * Used only by Java serialization; Gson skips static fields, so this value never appears
         * in skins.db.
         */
        private static final long serialVersionUID = -4820938194243296167L;
        private String id;
        private Date createdAt;
        private Date modifiedAt;
        private String name;
        private String sourceObjectId;
        private String sourceUserId;
        private String sourceUserName;
        private String sourceName;
        /**
         * Every creation helper here sets this to PRIVATE and writes the image with
         * SkinUtilities.saveBitmapInternalStorage.
         */
        private String location;
        private String locationExtra;
        private String filename;
        private List<Integer> colorsUsed;
        private String modelType;

        public String getId()
        {
            return id;
        }

        public Date getCreatedAt()
        {
            return createdAt;
        }

        public Date getModifiedAt()
        {
            return modifiedAt;
        }

        /**
         * Shows not-saved in place of a null id, meaning put has not yet stamped the record.
         */
        public String describe()
        {
            return String.format("Id: %s, Name: %s <ParseObjectId:%s>",
                    this.getId() != null ? this.getId() : "not-saved",
                    this.getName(),
                    this.getSourceObjectId());
        }

        public String getFilename()
        {
            return filename;
        }

        public void setFilename(String filename)
        {
            this.filename = filename;
        }

        public String getLocation()
        {
            return location;
        }

        public void setLocation(String location)
        {
            this.location = location;
        }

        public String getLocationExtra()
        {
            return locationExtra;
        }

        public void setLocationExtra(String locationExtra)
        {
            this.locationExtra = locationExtra;
        }

        public String getSourceObjectId()
        {
            return sourceObjectId;
        }

        public void setSourceObjectId(String sourceObjectId)
        {
            this.sourceObjectId = sourceObjectId;
        }

        public String getSourceName()
        {
            return sourceName;
        }

        public void setSourceName(String sourceName)
        {
            this.sourceName = sourceName;
        }

        public String getSourceUserId()
        {
            return sourceUserId;
        }

        public void setSourceUserId(String sourceUserId)
        {
            this.sourceUserId = sourceUserId;
        }

        public String getSourceUserName()
        {
            return sourceUserName;
        }

        public void setSourceUserName(String sourceUserName)
        {
            this.sourceUserName = sourceUserName;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public List<Integer> getColorsUsed()
        {
            return colorsUsed;
        }

        public void setColorsUsed(List<Integer> colorsUsed)
        {
            this.colorsUsed = colorsUsed;
        }

        /**
         * A record stored without a model type reads as steve.
         */
        public String getModelType()
        {
            if (this.modelType==null)
            {
                return "steve";
            }

            return modelType;
        }

        public void setModelType(String modelType)
        {
            if (modelType==null)
            {
                this.modelType = "steve"; //Default to steve.
                return;
            }

            this.modelType = modelType;
        }

        /**
         * Returns 0 for steve or a null field, and 1 for any other name such as slim.
         */
        public int getModelTypeInt()
        {
            if (modelType != null)
            {
                if (!this.getModelType().equals("steve"))
                {
                    return 1;
                }
            }
            //default to steve otherwise...
            return 0;
        }

    };

    public static Bitmap getSelectedSkinData()
    {
        return selectedSkinData;
    }

    public static void setSelectedSkinData(Bitmap selectedSkinData)
    {
        SkinDb.selectedSkinData = selectedSkinData;
    }

}
