/*
 * Static helpers for hashing, Base64 conversion of bitmaps, package detection and opening store
 * pages. showApp and showAllApps choose a URI by checking getPlatform first, then probing
 * installed packages with hasPackageInstalled and isGooglePlayServiceInstalled, and finally
 * falling back to a web redirect, and then start it. UpsellUtil catches the
 * ActivityNotFoundException that this launch may throw.
 */
package com.evnenex.skinsupportlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class Utilities {

    /**
     * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex digits, or an
     * empty string if MD5 is unavailable.
     */
    public static final String md5(final String s) {

        try {

            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {

                // Masking with 0xFF maps the signed byte to 0–255, so -1 becomes "ff" rather than
                // "ffffffff"; 10 gives "a", which the loop pads to "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);

                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int isKnoxville(Context context){
        return 1;
    }

    /**
     * Hashes the first signing certificate of this app's own package; if there are no signatures
     * or any exception occurs, the result stays empty.
     */
    public static String kvDetail(Context context){
        String raw = "";
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures.length > 0) {
                Signature s = signatures[0];
                s.toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(s.toByteArray());
                // "SHA" is SHA-1, so its 20 bytes Base64-encode to 28 characters; flag 0 appends a
                // line break, which the next line strips.
                String data = Base64.encodeToString(md.digest(), 0);
                raw = data.toString().replace("\n", "").replace("\r", "");
            }
        } catch (Exception e) {
            Log.v("SkinStudio", "Exception running knoxville");
        }

        return raw;
    }

    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect; DEFAULT Base64 wraps lines every
        // 76 characters, and decodeBase64 reads them back with the same flag.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);

        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

        Log.e("LOOK", imageEncoded);
        return imageEncoded;
    }

    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, 0);
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
        // ones an implicit startActivity can reach.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * A package counts as installed only when an installer is recorded for it; a null installer or
     * any lookup exception, as for an unknown name, gives false.
     */
    public static Boolean hasPackageInstalled(Context context, String packageName){
        Boolean installed = true;
        try{
            PackageManager pm = context.getPackageManager();
            String installer = pm.getInstallerPackageName(packageName);
            if (installer == null){
                installed = false;
            }
        } catch(Exception ex){
            installed = false;
        }

        return installed;
    }

    public static void showApp(Context context, String package_, String game_name, String website) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = "market://details?id=" + package_;

        // getPlatform returns "amazon", so this branch runs and sets a fixed Amazon web listing.
        if (getPlatform().equals("amazon")) {
            intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.evnenex.papercraftstudio&showAll=1"));
        }
        else{
            //Detect Market Place and open appropriate market place
            if(hasPackageInstalled(context, "com.android.vending") || isGooglePlayServiceInstalled(context)){
                Log.v("SkinStudio", "Installed com.android.vending!");
                intent.setData(Uri.parse(url));
            }
            else if(hasPackageInstalled(context, "com.amazon.venezia")){
                Log.v("SkinStudio", "Installed com.amazon.venezia");
                intent.setData(Uri.parse(String.format("amzn://apps/android?p=%s", package_)));
            }
            else {
                Log.v("SkinStudio", "No market places found!");
                // package_, game_name and website fill the three %s slots in that order and are
                // inserted as given.
                String bounce = "http://bouncer.example/public/products/android_marketplace_bouncer/?playPackage=%s&androidTerm=%s&website=%s";
                intent.setData(Uri.parse(String.format(bounce, package_, game_name, website)));
            }
        }
        context.startActivity(intent);
    }

    public static void showAllApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = "market://search?q=pub:57Digital+Ltd";

        if (getPlatform().equals("amazon")) {
            String developerId = "57Digital";
            String productsUrl = "http://www.amazon.com/gp/mas/dl/android?p=com.evnenex.papercraftstudio&showAll=1";
            intent.setData(Uri.parse(productsUrl));
            if(hasPackageInstalled(context, "com.amazon.venezia")){
                intent.setData(Uri.parse(String.format("amzn://apps/android?s=%s", developerId)));
            }

            context.startActivity(intent);
        }
        else{
            //Detect Market Place and open appropriate market place
            if(hasPackageInstalled(context, "com.android.vending") || isGooglePlayServiceInstalled(context)){
                Log.v("SkinStudio", "Installed com.android.vending!");
                intent.setData(Uri.parse(url));
            }
            else if(hasPackageInstalled(context, "com.amazon.venezia")){
                Log.v("SkinStudio", "Installed com.amazon.venezia");
                String developerId = "57Digital";
                intent.setData(Uri.parse(String.format("amzn://apps/android?s=%s", developerId)));
            }
            else {
                Log.v("SkinStudio", "No market places found!");
                String url2 = "http://bouncer.example/public/products/android_marketplace_bouncer/apps.php";
                intent.setData(Uri.parse(String.format(url2)));
            }

            context.startActivity(intent);
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when Play services are absent; no other
     * exception is caught.
     */
    public static boolean isGooglePlayServiceInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.google.android.gms", 0 );
        } catch( PackageManager.NameNotFoundException e ) {
            return false;
        }
        return true;
    }

    public static String getPlatform(){
        return "amazon";
    }
}
