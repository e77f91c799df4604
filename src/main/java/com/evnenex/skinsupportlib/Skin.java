/*
 * Wraps a skin image bitmap together with the list of body parts that locate regions on it. The
 * constructors decode the image from app assets, from internal storage or from bytes, and convert
 * images 32 pixels high through SkinMigrationAssistant. They then build either the caller's parts
 * or a default set in which each main part is paired with its overlay part, all carrying the model
 * type. The preview, matrix and overlay-check methods find parts by type and read pixels from the
 * image, and applyMatrix paints a pixel matrix onto a copy of the image and saves that copy under
 * the skin's filename. Metadata getters go through has and get, which read from the proxy object
 * when one is set and otherwise from the saved-skin branch.
 */
package com.evnenex.skinsupportlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Skin {
    //Contains all the default data to generate a new skin.
    private List<BodyPart> bodyParts = new ArrayList<BodyPart>();
    private String filename;
    /**
     * Decoded skin image. It stays null when nothing was loaded or decoding failed, and
     * getSkinData dereferences it without a check.
     */
    private Bitmap skinData;
    private ParseProxyObject parseObject;
    private SkinDb.SavedSkin savedSkin;
    /**
     * Set only when the image was read from internal storage. It stays null for asset, byte and
     * blank skins.
     */
    public File path = null;
    /**
     * Null until the first constructor runs, and then overwritten by each later construction.
     * getSkinData passes it to the migration step.
     */
    public static Context c;
    public static final CharSequence[] items = {"Helmet", "Jacket", "Pants"};
    private static String LOG_TAG = "SkinStudio";
    /**
     * Compared against "steve" and "slim" by the two model checks. Constructors never leave it
     * null, because a null argument becomes "steve".
     */
    private String modelType;


    //Allows you to create a blank skin.
    public Skin(Context context) {
        // No filename and no bytes, so no image is decoded and the default body parts are still
        // built in the finally block. An image must be supplied with setSkinData before any
        // pixel-reading method is used.
        this(context, null, false);

    }

    //Allows you to create a skin from a byte array.
    public Skin(Context context, byte[] data) {
        // Bytes are decoded as an image, and the model type defaults to the classic "steve" type.
        this(context, null, false, data, null, "steve");
    }

    public Skin(Context context, byte[] data, String modelType) {
        this(context, null, false, data, null, modelType);
    }

    /**
     * Exact, case-sensitive match, so a value such as "Steve" makes both model checks return
     * false.
     */
    public boolean isClassicSteveModel()
    {
        return getModelType().equals("steve");
    }

    public boolean isSlimAlexModel()
    {
        return getModelType().equals("slim");
    }


    /**
     * Round-trips through PNG (lossless, so quality 100 has no effect), so the Skin gets its own
     * decoded bitmap rather than the caller's instance. The model type is "steve".
     */
    public static Skin skinFromBitmap(Context context, Bitmap data)
    {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        data.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();


        return new Skin(context,byteArray);
    }

    /**
     * Same PNG encoding as skinFromBitmap, returning the bytes without building a Skin.
     */
    public static byte[] byteArrayFromBitmap(Context context, Bitmap data)
    {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        data.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /*
    Allows you to create a skin from a file.  The boolean refers to if the file is loading from assets
     */
    public Skin(Context context, String filename, boolean fromAssets, String modelType) {
        this(context, filename, fromAssets, null, null, modelType);
    }


    /**
     * Reaches the full constructor with no bytes, no custom parts and model type "steve".
     */
    public Skin(Context context, String filename, boolean fromAssets) {
        this(context, filename, fromAssets, null, null);
    }

    public Skin(Context context, String filename, boolean fromAssets, byte[] data) {
        this(context, filename, fromAssets, data, null);
    }



    public Skin(Context context, String filename, boolean fromAssets, byte[] data, List<BodyPart> customParts) {
        this(context, filename, fromAssets, data, customParts, "steve");
    }

    //Loads the skin image and sets up either the given custom body parts or the default ones
    public Skin(Context context, String filename, boolean fromAssets, byte[] data, List<BodyPart> customParts, String modelType) {

        // A null filename is only logged, because the byte-array path or a blank skin is still
        // valid.
        if (filename == null) {
            Log.v("SkinStudio", "Warning!  filename is null!");
        }
        // Because of this fallback the check below always passes, so every constructor leaves a
        // non-null model type.
        if (modelType == null)
        {
            modelType="steve";
        }

        if (modelType != null) {
            setModelType(modelType);
        }



        try {
            // The application context is stored statically, so it keeps no activity alive. Every
            // Skin shares it, and getSkinData depends on it.
            c = context.getApplicationContext();

            //Load the filesz
            if (filename != null) {
                InputStream is;
                // Asset names are paths inside the APK's assets. Non-asset names go to
                // openFileInput, which reads from the app's private files directory and rejects
                // names containing a path separator.
                if (fromAssets) {

                    is = context.getAssets().open(filename);


                } else {
                    is = context.openFileInput(filename);
                    // Holds the bare name as a relative File, not the absolute location inside the
                    // files directory.
                    path = new File(filename);
                }
                // The filename is recorded before decoding, so applyMatrix saves under the same
                // name even if decoding fails.
                this.setFilename(filename);
                // decodeStream returns null for unreadable data. The height read on the next line
                // then throws, and the catch below absorbs it, leaving a null image.
                this.setSkinData(BitmapFactory.decodeStream(is));
                is.close();
                Log.v("SkinStudio", "Loaded from file, height is " + getSkinData().getHeight());
            } else if (data != null) {
               // Writes the field directly, which is equivalent to setSkinData.
               skinData = BitmapFactory.decodeStream(new ByteArrayInputStream(data));

                if (skinData == null) {
                    Log.e("SkinStudio", "Failed to load from bytearray!");
                }
            }

            // Images 32 pixels high are converted here. getSkinData repeats this check, so an
            // image later set through setSkinData is converted on its first read.
            if (getSkinData().getHeight() == 32) {
                setSkinData(SkinMigrationAssistant.convertSkin(context, getSkinData(), 2));

            }

            Log.v("SkinStudio", "Parts setup! Part count = " + bodyParts.size());

        } catch (Exception ex) {
            // Every failure here (a missing file, an I/O error, a null image) is only logged, so
            // the constructor never throws from this block and callers must check the image
            // themselves.
            Log.e("Test", String.format("WTEF?! I haz an exception when I haz loaded the filesz: %s - %s", filename, ex.getMessage()));
        } finally {
            //Set up the skinz
            Log.v(LOG_TAG, "Setting up body parts....");
            // Runs in finally, so body parts exist even when loading failed. A custom list is
            // stored by reference, so later changes to it by the caller show up in this skin.
            if (customParts != null) {
                this.setBodyParts(customParts);
            } else {
                // Overlay parts are created first because each main part's constructor takes its
                // overlay.
                BodyPartHelmet main_helmet = new BodyPartHelmet();
                BodyPartArmorBody main_armor_torso = new BodyPartArmorBody();
                BodyPartArmorRightArm main_armor_arm_right = new BodyPartArmorRightArm(this.getModelType());
                BodyPartArmorLeftArm main_armor_arm_left = new BodyPartArmorLeftArm(this.getModelType());
                BodyPartArmorRightLeg main_armor_leg_right = new BodyPartArmorRightLeg();
                BodyPartArmorLeftLeg main_armor_leg_left = new BodyPartArmorLeftLeg();


                main_helmet.setModelType(this.getModelType());
                main_armor_torso.setModelType(this.getModelType());
                main_armor_arm_right.setModelType(this.getModelType());
                main_armor_arm_left.setModelType(this.getModelType());
                main_armor_leg_right.setModelType(this.getModelType());
                main_armor_leg_left.setModelType(this.getModelType());

                BodyPartHead main_head = new BodyPartHead(main_helmet);
                BodyPartBody main_torso = new BodyPartBody(main_armor_torso);
                BodyPartRightArm main_arm_right = new BodyPartRightArm(main_armor_arm_right, this.getModelType());
                BodyPartLeftArm main_arm_left = new BodyPartLeftArm(main_armor_arm_left, this.getModelType());
                BodyPartRightLeg main_leg_right = new BodyPartRightLeg(main_armor_leg_right);
                BodyPartLeftLeg main_leg_left = new BodyPartLeftLeg(main_armor_leg_left);


                main_head.setModelType(this.getModelType());
                main_torso.setModelType(this.getModelType());
                main_arm_right.setModelType(this.getModelType());
                main_arm_left.setModelType(this.getModelType());
                main_leg_right.setModelType(this.getModelType());
                main_leg_left.setModelType(this.getModelType());


                //Create all the body parts (main, helmet, armor), each main part followed by its overlay
                this.bodyParts.add(main_head);
                // Order puts each main part right before its overlay. preview returns the first
                // part of a type, so this order decides which part wins if a custom list has
                // duplicate types.
                this.bodyParts.add(main_helmet);
                this.bodyParts.add(main_torso);
                this.bodyParts.add(main_armor_torso);
                this.bodyParts.add(main_arm_right);
                this.bodyParts.add(main_armor_arm_right);
                this.bodyParts.add(main_arm_left);
                this.bodyParts.add(main_armor_arm_left);
                this.bodyParts.add(main_leg_right);
                this.bodyParts.add(main_armor_leg_right);
                this.bodyParts.add(main_leg_left);
                this.bodyParts.add(main_armor_leg_left);
            }
        }
    }

    //Shows a preview of the chosen bodyparttype / facetype with optional sizing, border, shine, or mirror
    public Bitmap preview(BodyPartType type, FaceType face_type) {
        // Defaults to a scale of 1 with no shine, border or mirror.
        return preview(type, face_type, 1, false, false);
    }

    public Bitmap preview(BodyPartType type, FaceType face_type, int pixel_width) {
        return preview(type, face_type, pixel_width, false, false);
    }

    public Bitmap preview(BodyPartType type, FaceType face_type, int pixel_width, boolean mirror) {
        // Shine and border are both passed as false here.
        return preview(type, face_type, pixel_width, false, false, mirror);
    }

    public Bitmap preview(BodyPartType type, FaceType face_type, int pixel_width, boolean shine, boolean border) {
        return preview(type, face_type, pixel_width, shine, border, false);
    }


    public Bitmap preview(BodyPartType type, FaceType face_type, int pixel_width, boolean shine, boolean border, boolean mirror) {
        return preview(type, face_type, pixel_width, shine, border, mirror, false);
    }

    /**
     * Returns the first part whose type matches, or null if none does. It passes the raw image
     * field, so no 32-high conversion happens on this path.
     */
    public Bitmap preview(BodyPartType type, FaceType face_type, int pixel_width, boolean shine, boolean border, boolean mirror, boolean draw_location) {
        List<BodyPart> parts = this.getBodyParts();
        //Grab bodypart type = arm / armor; grab that image and use GetPreview
        for (BodyPart part : parts) {
            if (part.type == type) {
                return part.preview(this.skinData, pixel_width, face_type, shine, border, mirror, draw_location);
            }
        }

        return null;
    }

    //Returns the width of an entire skin if laid out by body part and then face type (for preview screens)
    public int getMaxWidth(FaceType face_type) {
        // Sums the widths of every part, which gives the width of all parts laid side by side.
        int width = 0;
        Log.v("SkinStudio", "Calculating width with parts #" + getBodyParts().size());
        for (BodyPart part : this.getBodyParts()) {
            width += part.getMaxWidth(face_type);
        }
        return width;
    }

    //Returns the height of the entire skin of a specific facetype if laid out by body part and then face type (for apply)
    public int getMaxHeight(FaceType face_type) {
        // Sums the heights of every part, so the layout is treated as stacked.
        int height = 0;
        for (BodyPart part : this.getBodyParts()) {
            height += part.getMaxHeight(face_type);
        }

        return height;
    }

    /**
     * Returns a matrix indexed [x][y], or null when no part of the type has a face of the face
     * type. The part loop does not break, so with duplicate types the last match wins. A null
     * image is only logged before preview is still called.
     */
    public int[][] getMatrix(BodyPartType type, FaceType face_type) {
        int[][] matrix = null;
        if (getSkinData() == null) {
            Log.e(LOG_TAG, "The skin is null!  Generating the matrix WONT work!");
        }


        //Get the face of the body part
        if (this.getBodyParts() == null || this.getBodyParts().size() < 1) {
            Log.e(LOG_TAG, String.format("Error!  Body parts is null or empty."));
        } else {
            for (BodyPart part : this.getBodyParts()) {
                if (part.getType() == type) {
                    for (Face face : part.getFaces()) {
                        if (face.getType() == face_type) {
                            //Get the size (no border = 1 scale)
                            Bitmap b = part.preview(skinData, 1, face_type, false, false);

                            //To speed up calculations, we'll use a matrix w/ integer points
                            matrix = new int[b.getWidth()][b.getHeight()];


                            for (int y = 0; y < b.getHeight(); y++) {
                                for (int x = 0; x < b.getWidth(); x++) {
                                    // Values are packed ARGB ints from Bitmap.getPixel, where 0
                                    // means fully transparent.
                                    matrix[x][y] = b.getPixel(x, y);
                                }
                            }




                        }
                    }
                }
            }
        }

        return matrix;
    }

    //Returns a unique list of the colors used in the matrix
    public List<Integer> getUniqueColorsFromMatrix(int[][] matrix) {
        // Scans row by row and keeps first-seen order. For matrix[0]={5,5} and matrix[1]={7,5},
        // row 0 adds 5 then 7 and row 1 adds nothing, giving [5,7]. The height is taken from
        // matrix[1], so the matrix needs at least two columns.
        List<Integer> colorsInUse = new ArrayList<Integer>();
        for (int y = 0; y < matrix[1].length; y++) {
            for (int x = 0; x < matrix.length; x++) {
                if (!colorsInUse.contains(matrix[x][y])) {
                    colorsInUse.add(matrix[x][y]);
                }
            }
        }

        return colorsInUse;
    }

    /**
     * Requires a HELMET part in the list, because helmetPart is dereferenced without a null check.
     */
    public boolean hasHelmet() {
        //Loop through. If we encounter a full skin we're gold and should return true
        BodyPart helmetPart = null;
        for (BodyPart part : this.getBodyParts()) {
            if (part.getType() == BodyPartType.HELMET) {
                helmetPart = part;
                break;
            }
        }

        for (Face face : helmetPart.getFaces()) {
            for (int y = 0; y < face.getH(); y++) {
                for (int x = 0; x < face.getW(); x++) {
                    // A face's pixels lie in the skin image from its (x, y) origin over w by h
                    // pixels.
                    int color = this.skinData.getPixel(face.getX() + x, face.getY() + y);

                    // 0 is fully transparent and -16777216 is 0xFF000000, opaque black. Any other
                    // pixel counts as painted and ends the scan with true.
                    if (color == 0 || color == -16777216) {
                        continue;
                    } else {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean hasJacket() {
        // Jacket means the body overlay plus both arm overlays. The first painted pixel in any of
        // them returns true.
        List<BodyPart> armor_parts = new ArrayList<BodyPart>();
        for (BodyPart part : this.getBodyParts()) {
            if (part.getType() == BodyPartType.ARMOR_BODY || part.getType() == BodyPartType.ARMOR_ARM_LEFT || part.getType() == BodyPartType.ARMOR_ARM_RIGHT) {
                armor_parts.add(part);
            }
        }

        //Loop through. If we encounter a full skin we're gold and should return true
        for (BodyPart part : armor_parts) {
            for (Face face : part.getFaces()) {
                for (int y = 0; y < face.getH(); y++) {
                    for (int x = 0; x < face.getW(); x++) {
                        int color = this.skinData.getPixel(face.getX() + x, face.getY() + y);
                        // Logs every pixel examined until a painted one is found.
                        Log.v("SkinStudio", "Jacket check " + part.toString() + ", " + face.toString() + ". Color=" + color);
                        if (color == 0 || color == -16777216) {
                            continue;
                        } else {
                            return true;
                        }
                    }
                }
            }

        }

        return false;
    }

    public boolean hasPants() {
        // Pants means the two leg overlays, checked with the same transparent-or-black rule.
        List<BodyPart> armor_parts = new ArrayList<BodyPart>();
        for (BodyPart part : this.getBodyParts()) {
            if (part.getType() == BodyPartType.ARMOR_LEG_LEFT || part.getType() == BodyPartType.ARMOR_LEG_RIGHT) {
                armor_parts.add(part);
            }
        }

        //Loop through. If we encounter a full skin we're gold and should return true
        for (BodyPart part : armor_parts) {
            for (Face face : part.getFaces()) {
                for (int y = 0; y < face.getH(); y++) {
                    for (int x = 0; x < face.getW(); x++) {
                        int color = this.skinData.getPixel(face.getX() + x, face.getY() + y);

                        if (color == 0 || color == -16777216) {
                            continue;
                        } else {
                            return true;
                        }
                    }
                }
            }

        }

        return false;
    }

    //Applies a matrix to the skin data and saves the result to internal storage under the skin's filename
    public void applyMatrix(Context context, BodyPartType type, FaceType face_type, int[][] matrix) {
        //Get the face of the body part
        Face target_face = null;
        // The break leaves only the face loop, so if several parts share the type, the last
        // matching part's face is used.
        for (BodyPart part : this.getBodyParts()) {
            if (part.getType() == type) {
                for (Face face : part.getFaces()) {
                    if (face.getType() == face_type) {
                        target_face = face;
                        break;
                    }
                }
            }
        }

        if (target_face != null) {
            //Create a mutable bitmap handler
            Bitmap inputBitmap = this.getSkinData();
            // Copies the current image onto a new ARGB_8888 bitmap. This Skin's image is not
            // replaced: the edited copy is only written to storage.
            Bitmap mutableBitmap =
                    Bitmap.createBitmap(
                            this.getSkinData().getWidth(),
                            this.getSkinData().getHeight(),
                            Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(mutableBitmap);
            Paint paint = new Paint();
            // Points must cover exactly one pixel; new Paints anti-alias by default since Android Q.
            paint.setAntiAlias(false);
            canvas.drawBitmap(this.getSkinData(), 0, 0, paint);

            // Uses the same [x][y] layout that getMatrix returns, so a matrix from getMatrix can
            // be edited and applied back. For a face at (8,8), cell [2][3] lands on pixel (10,11).
            // The height comes from matrix[1], so at least two columns are needed.
            for (int y = 0; y < matrix[1].length; y++) {
                for (int x = 0; x < matrix.length; x++) {
                    int color = matrix[x][y];
                    paint.setColor(color);

                    int img_x = (target_face.getX() + x);
                    int img_y = (target_face.getY() + y);

                    // Drawing color 0 with the normal source-over mode would leave the old pixel
                    // unchanged, so transparent cells use a CLEAR-mode paint to erase the pixel
                    // instead.
                    if (color != 0) {
                        canvas.drawPoint(img_x, img_y, paint);
                    } else {
                        Paint paint2 = new Paint();
                        paint2.setAntiAlias(false);
                        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        canvas.drawPoint(img_x, img_y, paint2);
                    }
                }
            }

           // Saves under the skin's filename, which is null for skins built from bytes or bitmaps.
           SkinUtilities.saveBitmapInternalStorage(context, mutableBitmap, this.getFilename());


        }
    }

    //GETTERSZ AND SETTERSZ

    public Bitmap getSkinData() {
        // Converts a 32-high image lazily and caches the result by replacing the field. It uses
        // the static context set by the constructors.
        if (skinData.getHeight() == 32) {
            skinData = SkinMigrationAssistant.convertSkin(c, skinData, 2);
        }
        return skinData;
    }
    /**
     * Returns the stored image as is, with no conversion and no null check.
     */
    public Bitmap _getSkinData()
    {
        return skinData;
    }

    public void setSkinData(Bitmap skinData) {
        this.skinData = skinData;
    }

    public List<BodyPart> getBodyParts() {
        return bodyParts;
    }

    public void setBodyParts(List<BodyPart> bodyParts) {
        this.bodyParts = bodyParts;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public ParseProxyObject getParseObject() {
        return parseObject;
    }

    public void setParseObject(ParseProxyObject parseObject) {
        this.parseObject = parseObject;
    }

    public SkinDb.SavedSkin getSavedSkin() {
        return savedSkin;
    }

    public void setSavedSkin(SkinDb.SavedSkin savedSkin) {
        this.savedSkin = savedSkin;
    }

    /**
     * A skin counts as local whenever no proxy object is set, whether or not a saved skin is
     * attached.
     */
    public Boolean isLocalSkin() {
        if (this.getParseObject() != null) {
            return false;
        } else {
            return true;
        }


    }

    /**
     * Each typed getter falls back when has is false: "" here, 0 for ints, false for booleans, an
     * empty array for bytes and null for objects and dates.
     */
    public String getString(String key) {
        if (has(key)) {
            return (String) this.get(key, String.class);
        } else {
            return "";
        }
    }

    public int getInt(String key) {
        // With only a saved skin attached, has is true and get returns 123 for Integer.
        if (has(key)) {
            return (Integer) this.get(key, Integer.class);
        } else {
            return 0;
        }
    }

    public Boolean getBoolean(String key) {
        if (has(key)) {
            return (Boolean) this.get(key, Boolean.class);
        } else {
            return false;
        }
    }

    public byte[] getBytes(String key) {
        if (has(key)) {
            // With only a saved skin, get returns null for byte[], so this returns null rather
            // than the empty array.
            return (byte[]) this.get(key, byte[].class);
        } else {
            return new byte[0];
        }
    }

    public ParseProxyObject getParseUser(String key) {

        if (has(key)) {
            return (ParseProxyObject) this.get(key, ParseProxyObject.class);
        } else {
            return null;
        }

    }

    public String getObjectId() {
        // Metadata keys starting with an underscore are read through the same has/get path as
        // other keys.
        if (has("_objectId")) {
            return (String) this.get("_objectId", String.class);
        } else {
            return null;
        }


    }

    public Date getCreatedAt() {
        if (has("_createdAt")) {
            return (Date) this.get("_createdAt", Date.class);
        } else {
            return null;
        }

    }

    public Date getModifiedAt() {
        if (has("_updatedAt")) {
            return (Date) this.get("_updatedAt", Date.class);
        } else {
            return null;
        }

    }


    /**
     * The proxy object decides when present. With only a saved skin, every key reports as present,
     * and with neither, every key reports as absent.
     */
    public Boolean has(String key) {
        if (this.parseObject != null) {
            return this.parseObject.has(key);
        } else if (this.savedSkin != null) {
            return true;
        }
        return false;
    }

    /**
     * The parameter c hides the static context field. The saved-skin branch returns fixed values
     * by class: 123, true, the current date or "Testing". It returns null for "skin_image" and for
     * any other class.
     */
    public Object get(String key, Class<?> c) {
        if (this.parseObject != null) {
            return this.parseObject.get(key);
        } else if (this.savedSkin != null) {
            if (key.equals("skin_image")) {
                return null;
            }
            else
            {
                if (c == Integer.class)
                {
                    return 123;
                }
                else if (c == java.lang.Boolean.class)
                {
                    return true;
                }
                else if (c == Date.class)
                {
                    return new Date();
                }
                else if (c == String.class)
                {
                    return "Testing";
                }
            }
        }else
        {
            return null;
        }

        return null;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }
}
