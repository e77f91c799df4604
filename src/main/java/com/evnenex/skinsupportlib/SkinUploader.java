package com.evnenex.skinsupportlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts a skin bitmap as a base64 PNG form field and reports the outcome through
 * SkinUploaderListener.
 */
public class SkinUploader {
    public static String UPLOAD_ENDPOINT = "https://account.uploads.example/mcdotnet-proxy/upload";

    private String message = "Uploading Skin...";

    private Context context;
    private Bitmap skinData;
    private Skin skin;
    private SkinUploaderListener listener;

    public SkinUploader(Context context, Bitmap skinData){
        this.context  = context;
        this.skinData = skinData;
        skin          = null;
    }

    public SkinUploader(Context context, Skin skin){
        this.context  = context;
        this.skin     = skin;
        skinData      = skin.getSkinData();
    }

    public SkinUploaderListener getListener() {
        return listener;
    }

    public void setListener(SkinUploaderListener listener) {
        this.listener = listener;
    }

    /**
     * Uploads the skin data as a base 64 encoded PNG on a background thread.
     */
    public void upload(){
        // The whole upload runs on a new thread, and every listener callback fires on that thread.
        // A null listener throws at the first callback, which the outer catch only prints.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getListener().didSkinUploadStart();

                    // convert skin data to base 64 PNG
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 is ignored.
                    skinData.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    // Base64.DEFAULT inserts line breaks, which FormBody encodes along with the
                    // rest of the field.
                    String png_b64 = Base64.encodeToString(byteArray, Base64.DEFAULT);

                    String url = UPLOAD_ENDPOINT;

                    // build request
                    OkHttpClient client = new OkHttpClient();
                    FormBody formBody = new FormBody.Builder()
                            .add("skin_data", png_b64)
                            .build();
                    Request request = new Request.Builder()
                            .url(url)
                            .post(formBody)
                            .build();

                    try {
                        Response response = client.newCall(request).execute();
                        if (response.isSuccessful()) {
                            // convert JSON response to class
                            final String responseData = response.body().string();
                            // An empty body makes Gson return null, which throws on the next line
                            // and ends in the failure callback below. A response without url
                            // passes null to didSkinUploadSucceed.
                            SkinUploadResult skinResp = new Gson().fromJson(responseData, SkinUploadResult.class);

                            // log result success
                            Log.v("SkinStudio", skinResp.url);

                            // fire listener
                            getListener().didSkinUploadSucceed(skinResp.url);
                        } else {
                            Log.e("SkinStudio", response.toString());
                            response.close();
                            getListener().didSkinUploadFail("The server did not respond! Please try again in a little while.");
                        }
                    } catch (Exception e) {
                        // Network and parsing errors both report the same connection message.
                        Log.e("SkinStudio", e.toString());
                        getListener().didSkinUploadFail("There was an exception uploading your skin! Please check your internet connection.");
                    }
                } catch (Exception e) {
                    // Errors before the request, such as compress failing, end here and report the
                    // failure too, unless there is no listener.
                    e.printStackTrace();
                    if (getListener() != null) {
                        getListener().didSkinUploadFail("There was an error preparing your skin for upload!");
                    }
                }
            }
        }).start();
    }

    /**
     * Generates an MD5 hash with the input string.
     * @param key String to generate the hash for.
     * @return The hash as a String.
     */
    public static String MD5_Hash(String key) {
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        m.update(key.getBytes());
        // Padded to 32 hex digits, because BigInteger drops leading zeros.
        return String.format("%032x", new BigInteger(1,m.digest()));
    }

    public class SkinUploadResult {
        /**
         * Parsed from the response, but upload reads only url.
         */
        public Boolean success;
        public String url;
    }

    /**
     * didSkinUploadStart is called first, then one of the other two. All three run on the upload
     * thread.
     */
    public interface SkinUploaderListener{
        public abstract void didSkinUploadSucceed(String url);
        public abstract void didSkinUploadStart();
        public abstract void didSkinUploadFail(String error);
    }
}
