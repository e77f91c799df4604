/*
 * Passes a skin bitmap to another app and, when that handoff fails, offers to open a store
 * listing. openInPapercraftStudio sends the image inline as a Base64 PNG string in intent extras,
 * while openInBlockLauncher writes it to a file and passes the file's URI. Each method wraps its
 * whole handoff in one catch, so any failure shows the same non-cancelable install dialog, whose
 * install button goes through Utilities.showApp.
 */
package com.evnenex.skinsupportlib;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UpsellUtil {

    public static void openInPapercraftStudio(final Context context, Bitmap bitmap, String skinName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which jumps
            // to the dialog before any encoding; the returned info is used only for the version
            // log.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.evnenex.papercraftstudio", 0);
            Log.v("Papercraft", "Skin Studio verison is: " + pInfo.versionName);
            String skinData = Utilities.encodeTobase64(bitmap);

            Intent send = new Intent(Intent.ACTION_SEND);
            send.putExtra("command", "import_skin");
            send.putExtra("skin_data", skinData);
            send.putExtra("skin_name", skinName);
            send.putExtra("skin", true);
            // Naming the class makes this an explicit intent, so no chooser appears and a missing
            // activity raises ActivityNotFoundException into the catch below.
            send.setClassName("com.evnenex.papercraftstudio", "com.evnenex.papercraftstudio.PapercraftActivity");
            send.setType("vnd.android.cursor.item/vnd.evnenex.papercraftstudio.skin");
            context.startActivity(send);

        } catch (Exception e) {
            // Every exception lands here, whether an encoding or launch failure or a missing
            // package, and all of them get the same not-installed message.
            e.printStackTrace();
            Log.v("Papercraft", e.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Because the dialog can't be cancelled, it closes only through its buttons; Cancel
            // has a null listener and just dismisses it.
            builder.setCancelable(false);
            builder.setTitle("Papercraft Studio is not installed!");
            builder.setMessage("You need to install Minecraft Papercraft Studio to open this skin.\n\nWould you like to download it now?");
            builder.setNegativeButton("Cancel", null);
            builder.setPositiveButton("Install Papercraft Studio", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // If no activity can open the store URI that showApp chooses, the fallback
                        // opens the website in a browser instead.
                        Utilities.showApp(context, "com.evnenex.papercraftstudio", "Minecraft Papercraft Studio", "http://www.studio-site.example");
                    } catch (android.content.ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www.studio-site.example")));
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Writes the bitmap as PNG to skin.png in the private "exports" directory, which getDir
     * creates when missing, so each call overwrites the last export; errors are only printed, and
     * the same File is returned whether or not the write succeeded.
     */
    public static File saveToInternalSorage(Context context, Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File directory = cw.getDir("exports", Context.MODE_PRIVATE);

        File mypath = new File(directory, "skin.png");

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mypath;
    }

    public static void openInBlockLauncher(final Context context, Bitmap bitmap, String skinName) {
        try {
            final String RELATIVE_SAVE_FILE_PATH = "skinstudioexport.png";
            File toSend = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), RELATIVE_SAVE_FILE_PATH);
            InputStream mIS = new ByteArrayInputStream(Skin.byteArrayFromBitmap(context, bitmap));
            OutputStream mOS = new FileOutputStream(toSend);
            // Copies in 1024-byte chunks until read returns -1 at the end of the array; an empty
            // array leaves an empty file.
            byte buf[] = new byte[1024];
            int len;
            while ((len = mIS.read(buf)) > 0) {
                mOS.write(buf, 0, len);
            }
            mOS.close();
            mIS.close();
            Intent intent = new Intent();
            intent.setClassName("net.zhuoweizhang.mcpelauncher", "net.zhuoweizhang.mcpelauncher.api.ImportSkinActivity");
            intent.setAction("net.zhuoweizhang.mcpelauncher.action.SET_SKIN");
            intent.setType("image/png");
            intent.setData(Uri.fromFile(toSend));
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure here, including a file write error, shows this dialog, and its install
            // button opens the same listing and website as the method above.
            e.printStackTrace();
            Log.v("SkinStudio", e.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setTitle("Block Launcher is not installed!");
            builder.setMessage("You need to install Minecraft Papercraft Studio to open this skin.\n\nWould you like to download it now?");
            builder.setNegativeButton("Cancel", null);
            builder.setPositiveButton("Install Papercraft Studio", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Utilities.showApp(context, "com.evnenex.papercraftstudio", "Minecraft Papercraft Studio", "http://www.studio-site.example");
                    } catch (android.content.ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www.studio-site.example")));
                    }
                }
            });
            builder.show();
        }
    }
}
