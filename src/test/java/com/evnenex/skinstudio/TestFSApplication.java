package com.evnenex.skinstudio;

import com.evnenex.skinsupportlib.McSkinImportActivity;
import com.evnenex.skinsupportlib.SkinUploader;
import com.parse.ParseTestReset;

/**
 * The app's own FSApplication, started afresh for each test, with the outside services it calls
 * pointed at the stand-ins on this machine.
 */
public class TestFSApplication extends FSApplication {
    @Override
    public void onCreate() {
        ParseTestReset.reset();
        MainMenuFragmentActivity.UPDATE_CHECK_ENDPOINT = StandIns.url("/broadcast_api.php?app_name=%s&app_version=%s");
        McSkinImportActivity.MOJANG_API_ENDPOINT = StandIns.url("/mojang/users/profiles/minecraft/%s");
        McSkinImportActivity.MINECRAFT_SESSION_SERVER_ENDPOINT = StandIns.url("/mojang/session/minecraft/profile/%s");
        SkinUploader.UPLOAD_ENDPOINT = StandIns.url("/upload");
        super.onCreate();
    }
}
