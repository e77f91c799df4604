package com.evnenex.skinsupportlib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Static helpers for saving skin bitmaps to storage, announcing them to the media scanner, and
 * scaling or flipping previews.
 */
public class SkinUtilities {
	
    /**
     * Writes a lossless PNG to the fixed /mnt/sdcard path. A missing or unwritable location is
     * only printed, so the caller cannot tell whether the file was written.
     */
    public static void saveBitmap(Bitmap bm, String fileName) {
        final String path = String.format("/mnt/sdcard/%s", fileName);
        File imageFile = new File(path);
        FileOutputStream fout;
        try {
            fout = new FileOutputStream(imageFile);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    // Save to internal storage
    public static boolean saveBitmapInternalStorage(Context context, Bitmap bm, String fileName) {
        try {
        	// MODE_PRIVATE replaces any existing file of the same name in the app's private files
        	// directory.
        	FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        	bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            Log.v("57Digital", "Did write skin file to internal storage!");
        } catch (Exception e) {
        	// Any failure, including an I/O error during compress or close, is reported only as
        	// false.
        	return false;
        }
        return true;
    }
    
    // Save to external storage
    public static boolean saveBitmapExternalStorage(Context context, Bitmap bmp, String file_name) {
		FileOutputStream fOut = null;
    	try {
		String path = Environment.getExternalStorageDirectory().toString();
		File file = new File(path, "mcpe_skins");
		file.mkdirs();
			File f = new File(path + "/mcpe_skins/", "skin.png");
			FileOutputStream fOutTemp = new FileOutputStream(f);

			bmp.compress(Bitmap.CompressFormat.PNG, 100, fOutTemp);
			
			fOutTemp.flush();
			fOutTemp.close();
			
			MediaStore.Images.Media.insertImage(context.getContentResolver(), f.getAbsolutePath(), f.getName(), f.getName());
			
			Toast toast = Toast.makeText(context.getApplicationContext(), "File saved in  " + f.getAbsolutePath(), Toast.LENGTH_LONG);
			toast.show();
		} catch (Exception e) {
			Log.v("SkinStudio", "Exception! " + e.getMessage());
			e.printStackTrace();
		}
    	
		  
		File file_imagedirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// currentDate and time
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, and none of these parts is zero-padded. Different moments
		// can therefore concatenate to the same digits, and two saves within one second also get
		// the same name. FileOutputStream then overwrites the earlier file.
		String current_month = fromInt(calendar.get(Calendar.MONTH));
		String current_date = fromInt(calendar.get(Calendar.DATE));
		String year = fromInt(calendar.get(Calendar.YEAR));
		String current_hour = fromInt(calendar.get(Calendar.HOUR_OF_DAY));
		String minutes = fromInt(calendar.get(Calendar.MINUTE));
		String seconds = fromInt(calendar.get(Calendar.SECOND));

		StringBuilder current_time = new StringBuilder();
		current_time
				.append(current_month)
				.append(current_date)
				.append(year)
				.append(current_hour)
				.append(minutes)
				.append(seconds);

		// Generate Image Name
		File file_image = new File(file_imagedirectory, "Skin_"
				+ current_time.toString() + ".png");
		try {
			fOut = new FileOutputStream(file_image);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			
			// Need to update files to reflect there's a new
			// image in the directory
			scanPhoto(context, file_image.toString());
			
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
    	
        return true;
    }
    /**
     * Plain decimal text with no padding, so 5 becomes "5", not "05".
     */
    public static String fromInt(int val) {
        return String.valueOf(val);
    }
    public static void scanPhoto(Context context, final String imageFileName) {
        // Ask the media scanner to index the file so it shows up in the device's media browser.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imageFileName);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }
    
    /** Return a bitmap of the supplied bitmap, scaled and maybe flipped
     * 
     * @param src: Input bitmap
     * @param scale: Factor of scale
     * @param flipx: Should flip horizontally
     * @param flipy: Should flip vertically
     * @return the flipped and scaled bitmap
     */
    public static Bitmap scaleFlip(Bitmap src, int scale, boolean flipx, boolean flipy) {
    	
        // Scale and flip the render
        
        // Perform any flip
        if (flipx || flipy) {
            // Create new matrix and apply flip
            int x = (flipx ? -1 : 1);
            int y = (flipy ? -1 : 1);
            Matrix m = new Matrix();
            m.setScale(x, y);
            // Flipping works by a negative scale. The translate is intended to bring the mirrored
            // pixels back into the positive area, and the output keeps the source width and
            // height.
            m.postTranslate(src.getWidth(), 0);
            src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
        }
        
        Bitmap scaled;
        if (scale == 1) {
        	// No scaling needed, return the bitmap as is
        	scaled = src;
        } else {
        	// Scale using the supplied factor
        	scaled = Bitmap.createScaledBitmap(src, src.getWidth() * scale, src.getHeight() * scale, false);   
        }
        
        // Return our bitmap.
        return scaled;
    }
    
}
