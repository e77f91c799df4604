/*
 * Builds the app's main menu as a shared static list of entries, shows it in a list fragment, and
 * turns each tap into an action chosen by the entry's type code. The activity fills sMenuItems in
 * onCreate, and MenuTitlesFragment reads that list in onActivityCreated, so the list must be built
 * before the fragment's view setup runs. The fragment also starts a background version check,
 * which marks the version entry when a newer build is reported. The activity separately imports a
 * Base64 skin passed in through its launch intent. A detail fragment, hosted by its own activity
 * on narrow screens, fills the second pane.
 */
package com.evnenex.skinstudio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evnenex.fsutilities.FBAuthenticateActivity;
import com.evnenex.fsutilities.FSParseUser;
import com.evnenex.fsutilities.FSUserSettings;
import com.evnenex.skinstudio.util.MenuAdapter;
import com.evnenex.skinstudio.util.MenuItem;
import com.evnenex.skinsupportlib.BodyPartSelectionActivity;
import com.evnenex.skinsupportlib.CommunitySkinsActivity;
import com.evnenex.skinsupportlib.IntentUtility;
import com.evnenex.skinsupportlib.SkinDb;
import com.evnenex.skinsupportlib.UpdateProfileActivity;
import com.evnenex.skinsupportlib.WebActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;

public class MainMenuFragmentActivity extends AppCompatActivity {

    /**
     * Static so the nested fragments can read it without a reference to the activity; each
     * onCreate replaces it with a freshly built list.
     */
    public static ArrayList<MenuItem> sMenuItems;

    /**
     * Type codes stored in each MenuItem and matched in showDetails; only entries added in
     * onCreate can ever be tapped.
     */
    public static final int MENU_ITEM_SKIN_DESIGNER = 0;
    public static final int MENU_ITEM_COMMUNITY_SKINS = 1;
    public static final int MENU_ITEM_OTHER_APPS = 2;
    public static final int MENU_ITEM_NEWS = 3;
    public static final int MENU_ITEM_SUPPORT_PORTAL = 4;
    public static final int MENU_ITEM_CHAT = 5;
    public static final int MENU_ITEM_PE = 6;
    public static final int MENU_ITEM_PROFILE = 7;
    /**
     * Kept far from the small codes so the version entry's type cannot collide with a regular menu
     * action.
     */
    public static final int MENU_ITEM_APP_VERSION = 1000;

    public static final String URI_OTHER_APPS = "market://search?q=pub:Example+Studio";
    public static final String URI_NEWS_PAGE = "http://news.example/";
    /**
     * Format string taking the package name and then the numeric version code, in that order, as
     * filled in by checkForUpdates.
     */
    public static String UPDATE_CHECK_ENDPOINT = "http://mcstatus.studio.example/broadcast_api.php?app_name=%s&app_version=%s&property=latest_version";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_menu_fragment);

        // A new list on every create, so a recreated activity does not append duplicate entries to
        // the old one.
        sMenuItems = new ArrayList<>();

        // add our menu items to first tab
        sMenuItems.add(new MenuItem(getResources().getString(R.string.skin_designer),R.drawable.ic_edit_black_24dp,MENU_ITEM_SKIN_DESIGNER));
        sMenuItems.add(new MenuItem(getResources().getString(R.string.community_skins),R.drawable.ic_cloud_black_24dp,MENU_ITEM_COMMUNITY_SKINS));
        try {
            if (FSParseUser.getCurrentUser() != null) {
                sMenuItems.add(new MenuItem("My Profile",R.drawable.ic_person_black_24dp, MENU_ITEM_PROFILE));
            } else {
                sMenuItems.add(new MenuItem("My Profile",R.drawable.ic_person_black_24dp, MENU_ITEM_PROFILE));
            }
        } catch (Exception ex) {

        }
        getResources().getString(R.string.other_apps);
        sMenuItems.add(new MenuItem("Marketplace Skins",R.drawable.ic_apps_black_24dp, MENU_ITEM_OTHER_APPS));
        MenuItem newItem = new MenuItem("Support",R.drawable.ic_help_black_24dp, MENU_ITEM_SUPPORT_PORTAL);
        sMenuItems.add(newItem);
        // Label reads "Version: " plus the versionName, or an empty name if package info could not
        // be read.
        sMenuItems.add(new MenuItem(String.format("Version: %s",getSoftwareVersionName()),R.drawable.icon_news, MENU_ITEM_APP_VERSION));

        // A recreated screen has imported the skin already.
        if (getIntent() != null && savedInstanceState == null) {
            // The import runs only when the "command" extra equals "import_skin" and both the skin
            // data and name extras are present; otherwise the intent is ignored.
            if (getIntent().hasExtra("command")) {
                String command = getIntent().getStringExtra("command");
                if (command.equals("import_skin")) {
                    // import skin.
                    if (getIntent().hasExtra("skin_data") && getIntent().hasExtra("skin_name")) {
                        String skinData = getIntent().getStringExtra("skin_data");
                        importSkinFromApp(getIntent().getStringExtra("skin_name"), skinData);
                    }
                }
            }
        }

    }

    /**
     * Reads versionName from the package manager and returns "" on any failure, so the menu label
     * never throws.
     */
    public String getSoftwareVersionName() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = null;
        String version = "";
        try {
            pInfo = pm.getPackageInfo(this.getPackageName(), 0);
            version = pInfo.versionName;
            return version;
        } catch (Exception ex)
        {
            return "";
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, not only on first launch, so settings changed
        // elsewhere are synced each time.
        super.onResume();
        // sync user settings.
        FSUserSettings.sync(FSApplication.getContext());
    }

    /**
     * Import a skin that was sent to us from another app.
     * @param skinData - base64 encoded string of the skin data.
     */
    public void importSkinFromApp(String skinName, String skinData) {
        // A null bitmap, from undecodable data, skips creating a saved skin and falls through to
        // the error dialog.
        Bitmap skinBitmap = com.evnenex.skinsupportlib.Utilities.decodeBase64(skinData);
        final SkinDb.SavedSkin skin = skinBitmap != null ? SkinDb.createSkinFromBitmap(this, skinBitmap, skinName) : null;
        if (skin != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle("Imported Skin!");
            b.setMessage(String.format("Your '%s' skin has been imported into Skin Studio!", skin.getName()));
            // Only the positive button is set, so dismissing the dialog any other way leaves the
            // skin saved without opening it.
            b.setPositiveButton("Edit Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The selection is set before the next activity starts, so it is already in
                    // place when the body part screen is created.
                    SkinDb.setSelectedSkin(skin);
                    Intent i = new Intent(MainMenuFragmentActivity.this, BodyPartSelectionActivity.class);
                    startActivity(i);
                }
            });
            b.show();
        } else {
            // something went wrong.
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle("Error importing skin!");
            b.setMessage("There was a problem importing your skin into Skin Studio.  Please try again later.");
            b.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu stays empty.
        return true;
    }

    /**
     * Shows sMenuItems as a list and dispatches taps by entry type; in dual-pane layouts it also
     * keeps the details pane in sync with the checked position.
     */
    public static class MenuTitlesFragment extends ListFragment {
        /**
         * True only when the activity layout has a details view that is currently visible.
         */
        boolean mDualPane;
        /**
         * Saved as "curChoice" and restored on recreation; -1 means no item is selected.
         */
        int mCurCheckPosition = 0;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The adapter is built over the shared static list, so flags set on those items later
            // are visible through it.
            MenuAdapter adapter = new MenuAdapter(getActivity(), sMenuItems);
            setListAdapter(adapter);
            // Started on every activity creation, including after rotation, so each recreation
            // sends another request.
            checkForUpdates();

            View detailsFrame = getActivity().findViewById(R.id.details);
            // A layout without the details frame, or with it hidden, gives single-pane mode.
            mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

            if (savedInstanceState != null) {
                // Restore last state for checked position.
                mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
            }

            // In dual-pane mode the restored position is then overwritten by showDetails(-1), so
            // the screen opens with nothing selected.
            if (mDualPane) {
                // In dual-pane mode, the list view highlights the selected item.
                getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                // always start with no item selected.
                showDetails(-1);

            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("curChoice", mCurCheckPosition);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            showDetails(position);
        }

        /**
         * Index -1 manages the empty details pane; any other index is looked up in sMenuItems and
         * runs the action for that entry's type.
         */
        void showDetails(int index) {
            mCurCheckPosition = index;

            if (index == -1) {
                if (mDualPane) {
                    getListView().setItemChecked(index, true);
                    MenuDetailFragment details = (MenuDetailFragment)
                            getFragmentManager().findFragmentById(R.id.details);
                    // Replaces the pane only when no detail fragment is there or it shows a
                    // different index, so a repeat call causes no fragment transaction.
                    if (details == null || details.getShownIndex() != index) {
                        details = MenuDetailFragment.newInstance(index);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.details, details);
                        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                        ft.commit();
                    }
                } else {
                    // Otherwise we need to launch a new activity to display
                    // the dialog fragment with selected text.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MenuDetailActivity.class);
                    intent.putExtra("index", index);
                    startActivity(intent);
                }
            } else {

                // open menu items.
                MenuItem selectedMenuItem = sMenuItems.get(index);
                // Dispatch uses the entry's type, not its list position, so the order of entries
                // can change without breaking actions.
                switch (selectedMenuItem.getType()) {
                    case MENU_ITEM_SKIN_DESIGNER:
                        openSkinDesigner();
                        break;
                    case MENU_ITEM_COMMUNITY_SKINS:
                        openCommunitySkins();
                        break;
                    case MENU_ITEM_NEWS:
                        openNews();
                        break;
                    case MENU_ITEM_OTHER_APPS:
                        openOtherApps();
                        break;
                    case MENU_ITEM_APP_VERSION:
                        // The flag is set by checkForUpdates; until that response arrives, or if
                        // it fails, tapping shows the version dialog instead.
                        if (selectedMenuItem.getIsUpdateAvailable()) {
                            openUpdate();
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Version Details")
                                    .setMessage(String.format("You are currently using version %s. We'll let you know when a new version becomes available.\n\nThanks for using Skin Studio - you rock!",getSoftwareVersionName()))
                                    .setPositiveButton("OK",null)
                                    .setNegativeButton("View Tutorial", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://sprout.studio.example/public/pages/mcpe_tutorial_android"));
                                            startActivity(i);
                                        }
                                    })
                                    .show();
                        }
                        break;
                    case MENU_ITEM_SUPPORT_PORTAL:
                        openSupportPortal();
                        break;
                    case MENU_ITEM_CHAT:
                        openChat();
                        break;
                    case MENU_ITEM_PE:
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Pocket Edition Skins")
                                .setMessage(String.format("Mojang have now announced that skins are coming to Pocket Edition!  Finally!\n\nThis app now supports uploading to Pocket Edition, enjoy.",getSoftwareVersionName()))
                                .setPositiveButton("OK",null)
                                .show();
                        break;
                    // Login state is checked at tap time, so the same entry opens login or the
                    // profile depending on the current user.
                    case MENU_ITEM_PROFILE:
                        if (FSParseUser.getCurrentUser() == null) {
                            openLogin();
                        } else {
                            openProfile();
                        }
                        break;
                }

            }
        }

        /**
         * Open Skin Designer
         */
        private void openSkinDesigner() {
            // Reuses the community skins activity in local list mode; it differs from
            // openCommunitySkins only in the list mode extra.
            Intent intent = new Intent(getActivity(), CommunitySkinsActivity.class);
            IntentUtility.addExtras(intent);
            intent.putExtra(CommunitySkinsActivity.LIST_MODE_TAG, CommunitySkinsActivity.LIST_MODE_LOCAL);
            startActivity(intent);
        }

        /**
         * Open community skins
         */
        private void openCommunitySkins() {
            Intent intent = new Intent(getActivity(), CommunitySkinsActivity.class);
            IntentUtility.addExtras(intent);
            intent.putExtra(CommunitySkinsActivity.LIST_MODE_TAG, CommunitySkinsActivity.LIST_MODE_COMMUNITY);
            startActivity(intent);
        }

        /**
         * opens marketplace skins page
         */
        private void openOtherApps() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://bit.ly/2NSyJjo"));
            startActivity(intent);
        }

        /**
         * opens app store to update app
         */
        private void openUpdate() {
            // Passes this app's package name, or "na" if it could not be read, so the store page
            // opened is for this app.
            com.evnenex.skinsupportlib.Utilities.showApp(getActivity(),getSoftwarePackageName(),"Minecraft Skin Studio","http://www.studio.example");
        }

        /**
         * opens support page
         */
        private void openSupportPortal() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://support.studio.example"));
            startActivity(intent);
        }

        /**
         * opens news page
         */
        private void openNews() {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URI_NEWS_PAGE)));
        }

        /**
         * opens profile page
         */
        private void openProfile() {
            Intent intent =  new Intent(getActivity(), UpdateProfileActivity.class);
            startActivity(intent);
        }

        private void openLogin() {
            Intent intent =  new Intent(getActivity(), FBAuthenticateActivity.class);
            startActivity(intent);
        }

        public void openChat() {

            // When no user is logged in, the chat URL is never built, because it needs the user's
            // object id and session token.
            if (FSParseUser.getCurrentUser() != null) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Chat is now available everywhere!")
                        .setMessage("Just a heads up; you can now chat on all Community Skins!")
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                FSParseUser user = FSParseUser.getCurrentUser();
                                // The URL carries the current user's object id and session token
                                // as query parameters and is shown inside WebActivity with the
                                // title "Chat".
                                String uri = String.format("https://sprout-chat.example/api/mc_discussions/?topicId=%s&topicType=Skin&userId=%s&sessionToken=%s&fromApp=com.evnenex.skinstudio","jWLUTi4Agp",user.getObjectId(),user.getSessionToken());

                                Log.v("SkinStudio","Opening chat...");
                                Intent i = new Intent(getActivity(), WebActivity.class);
                                i.putExtra("url", uri);
                                i.putExtra("title", "Chat");
                                startActivity(i);

                            }
                        })
                        .show();
            } else {

                new AlertDialog.Builder(getActivity())
                        .setTitle("Not logged in!")
                        .setMessage("You need to be logged-in to chat!")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent =  new Intent(getActivity(), FBAuthenticateActivity.class);
                                // Starts login for a result under request code 1057, not as a
                                // plain activity launch.
                                startActivityForResult(intent, 1057);

                            }
                        })
                        .show();
            }

        }

        /**
         * check to see if we're running latest version
         */
        private void checkForUpdates() {

            // Example: package name "p" and version code 40 fill the two placeholders as
            // app_name=p and app_version=40.
            String url = String.format(UPDATE_CHECK_ENDPOINT,getSoftwarePackageName(),getSoftwareVersion());

            AsyncHttpClient client = new AsyncHttpClient();

            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    String resultJson = "";
                    try {

                        resultJson = new String(responseBody);
                        JSONObject json = new JSONObject(resultJson);
                        // Compares the integer "p_value" with this build's version code; for
                        // example 42 > 40 marks an update available. A version code that could not
                        // be read is 0, so any positive value counts as newer.
                        if (json.getInt("p_value") > getSoftwareVersion()) {
                            // Every entry of the version type is flagged, not just the first one
                            // found.
                            for (MenuItem item : sMenuItems) {
                                if (item.getType() == MENU_ITEM_APP_VERSION) {
                                    item.setIsUpdateAvailable(true);
                                }
                            }
                        }

                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });

        }

        /**
         * Returns "na" if package info or the activity is unavailable, so the update URL can still
         * be formatted.
         */
        private String getSoftwarePackageName() {
            PackageInfo pInfo = null;
            try {
                PackageManager pm = getActivity().getPackageManager();
                pInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
                return pInfo.packageName;
            } catch (Exception ex) {
                return "na";
            }
        }

        /**
         * Returns versionCode, or 0 on any failure, including a fragment that is no longer
         * attached to an activity.
         */
        public Integer getSoftwareVersion() {
            PackageInfo pInfo = null;
            try {
                PackageManager pm = getActivity().getPackageManager();
                pInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
                return pInfo.versionCode;
            } catch (Exception ex) {
                return 0;
            }
        }

        /**
         * Same lookup as the activity's version, except that failure gives "?" instead of an empty
         * string.
         */
        public String getSoftwareVersionName() {
            PackageInfo pInfo = null;
            String version = "";
            try {
                PackageManager pm = getActivity().getPackageManager();
                pInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
                version = pInfo.versionName;
                return version;
            } catch (Exception ex) {
                return "?";
            }
        }

    }

    /**
     * This is a secondary activity, to show what the user has selected
     * when the screen is not large enough to show it all in one activity.
     */
    public static class MenuDetailActivity extends AppCompatActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if (savedInstanceState == null) {
                // During initial setup, plug in the details fragment.
                MenuDetailFragment details = new MenuDetailFragment();
                // The launching intent's extras, including "index", become the fragment's
                // arguments, so getShownIndex reads the value the list passed.
                details.setArguments(getIntent().getExtras());
                // Skipped on recreation because the fragment manager restores the fragment it
                // already added.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
            }
        }
    }

    public static class MenuDetailFragment extends Fragment {

        /**
         * Create a new instance of MenuDetailFragment, initialized to
         * show the text at 'index'.
         */
        public static MenuDetailFragment newInstance(int index) {
            // The index is stored in the arguments bundle, which is kept across recreation, unlike
            // a plain field.
            MenuDetailFragment f = new MenuDetailFragment();

            // Supply index input as an argument.
            Bundle args = new Bundle();
            args.putInt("index", index);
            f.setArguments(args);

            return f;
        }

        public int getShownIndex() {
            // Returns 0 when no "index" argument is present.
            return getArguments().getInt("index", 0);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (container == null) {
                // Currently in a layout without a container, so no reason to create our view.
                return null;
            }

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(R.layout.main_menu_detail_fragment, container, false);
        }
    }

}
