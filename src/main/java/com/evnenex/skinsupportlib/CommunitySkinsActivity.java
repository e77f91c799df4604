/*
 * Shows skins in one ListView with paged, scroll-driven loading, drawing rows either from the
 * "findSkins" cloud function through FSParseCloud or from the local SkinDb, depending on the list
 * mode extra and the selected action bar tab. onCreate reads the profile flag and calls init,
 * which builds the tabs, adds the footer loading cell, binds a CommunitySkinAdapter to the shared
 * skinObjects list and wires the click handlers that open, import, delete or use a skin as an
 * avatar. Selecting a tab, refreshing, searching or scrolling near the end all go through
 * clearSkins and loadSkins. Those calls coordinate through shared fields: currentPage sets the
 * skip offset, didReachEnd stops paging, isLoading blocks overlapping requests, and
 * lastRequestUUID makes late responses from a replaced request get dropped. Local skins open in
 * BodyPartSelectionActivity and are reloaded from the database in onResume.
 */
package com.evnenex.skinsupportlib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnenex.fsutilities.FBAuthenticateActivity;
import com.evnenex.fsutilities.FSParseCloud;
import com.evnenex.fsutilities.FSParseUser;
import com.evnenex.fsutilities.FSParseUserPicture;
import com.parse.FunctionCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Handles populating the list of skins, which handles all modes of operation
 * (user skins, shared skins, and community skins).
 */
public class CommunitySkinsActivity extends AppCompatActivity {
    private final String LOG_TAG = "CommunitySkinsActivity";
    private Context context;
    /**
     * Tab labels, one tab per entry; the selected tab's position is sent to the server as
     * selectedFilterIndex. init replaces this array for local mode, profile mode and skinId
     * lookups.
     */
    private String[] filterNames = new String[]{"Featured", "Popular", "Latest"};
    private ActionBar.TabListener tabListener = null;
    private ProgressDialog mDialog;
    /**
     * Set when a cloud page comes back with zero results or a skinId lookup is scrolled; while
     * true, loadSkins returns early. Every path that starts a fresh list resets it to false first.
     */
    private boolean didReachEnd = false;
    /**
     * True from toggleProgress(ctx, true) until the cloud callback calls toggleProgress(ctx,
     * false); the idle-scroll handler checks it so a second page request is not started while one
     * is pending.
     */
    private Boolean isLoading = false;
    private SearchView searchView;
    /**
     * Records whether the last cloud request carried a searchTerm or skinId, so closing or
     * collapsing the search view reloads the unfiltered list only when a filtered list is showing.
     */
    private Boolean didPerformSearch = false;
    /**
     * Zero-based count of pages already appended; loadSkins sends _skip = currentPage * 20, the
     * callback increments it after an accepted page, and clearSkins resets it to 0.
     */
    private int currentPage = 0;
    /**
     * Each cloud request gets a fresh random id sent as customId; the callback only appends
     * results whose echoed customId matches, so a response from before a tab switch, search or
     * local reload is ignored.
     */
    private String lastRequestUUID = "";
    /**
     * The row pressed in the last long click, stored because the dialog item handlers run after
     * onItemLongClick has returned and read the position from here.
     */
    private int lastSelectedPosition = 0;
    private static final int DIALOG_OPTION_TEMPLATES = 0;
    /**
     * The template chooser dialog built in onCreateDialog; any earlier instance is cancelled
     * before a new one is assigned.
     */
    private Dialog mInputDialog;

    /**
     * Value of the LIST_MODE_TAG intent extra; community mode is the default when the extra is
     * absent.
     */
    public static final int LIST_MODE_COMMUNITY = 0;
    public static final int LIST_MODE_LOCAL = 1;
    public static final String LIST_MODE_TAG = "LIST_MODE";

    /**
     * Prototype skins built once in init; every cloud result copies the body parts of one of them,
     * chosen by the result's skin_model field.
     */
    private Skin loadedSkin, loadedSkinAlex;
    /**
     * Backing list for the CommunitySkinAdapter, which receives this same instance in init; the
     * code mutates it in place and then calls notifyDataSetChanged, and click positions index into
     * it.
     */
    private ArrayList<Skin> skinObjects = new ArrayList<Skin>();
    private ListView mListView;

    private static final int MENU_REFRESH = 1;
    private static final int MENU_LOCAL_CREATE = 2;
    private static final int MENU_SWITCH_PREVIEW_TYPE = 3;

    /**
     * Looks the list up lazily and caches it, so it must not be called before setContentView has
     * inflated R.id.listView.
     */
    protected ListView getListView() {
        if (mListView == null) {
            mListView = (ListView)findViewById(R.id.listView);
        }
        return mListView;
    }

    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    /**
     * addFooterView makes the ListView wrap its adapter in a HeaderViewListAdapter, so this
     * unwraps it; the casts to CommunitySkinAdapter elsewhere depend on getting the inner adapter
     * back.
     */
    protected ListAdapter getListAdapter() {
        ListAdapter adapter = getListView().getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter)adapter).getWrappedAdapter();
        } else {
            return adapter;
        }
    }

    private int listMode = LIST_MODE_COMMUNITY;
    /**
     * Footer row inflated from list_item_loading in init; reloadLoadingCell writes its status
     * text, and toggleLoadingCell finds its views by id once it is attached.
     */
    private View footerView;
    /**
     * Set from the "updateProfileMode" extra: init then shows a single "My Skins" tab, no menu
     * items are created, and tapping a row asks to use the skin as the avatar.
     */
    private boolean isUpdateProfileMode = false;
    /**
     * Dialog used only by updateProgress during the avatar upload; it is separate from mDialog,
     * which toggleProgress manages.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Registers the scroll listener so that each time scrolling comes to rest the next cloud page
     * may be requested, then refreshes the footer for the current mode and didReachEnd state.
     */
    @Override
    protected void onStart()
    {
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Only the transition to idle is acted on, so a fling produces one page check when
                // it stops rather than one per scroll frame.
                switch(scrollState)
                {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //scrolling stopped
                        manipulateWithVisibleViews(view);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                //not used
            }
        });
        toggleLoadingCell("Loading...");
        super.onStart();
    }

    /**
     * Reads updateProfileMode before init because init uses it to choose the tab labels and
     * titles, and calls setContentView before init because init looks up the list view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent extras = getIntent();

        if (extras.hasExtra("updateProfileMode"))
            isUpdateProfileMode = extras.getExtras().getBoolean("updateProfileMode", false);

        setContentView(R.layout.activity_community_skins);

        init(this,extras);
    }

    /**
     * Requests the next cloud page when the last visible row is within four rows of the end.
     * Example: with 20 skins loaded, numberOfItemsInListView is 19, so a last visible position of
     * 15 or more calls loadSkins unless a request is pending; local mode does nothing here.
     */
    private void manipulateWithVisibleViews(AbsListView absListView){

        // load the next page once the user is close to the end of the list
        if(!isLocalSkins())
            if(!getIntent().hasExtra("skinId")) {
                int numberOfVisibleItems = absListView.getLastVisiblePosition();
                int numberOfItemsInListView = skinObjects.size() - 1; // -1 because listview is indexed from 0

                // Number of rows before the end at which the next page is requested.
                int shouldLoad = 4;

                if (numberOfVisibleItems >= numberOfItemsInListView - shouldLoad)     {
                    if(!getIsLoading()) {
                        loadSkins(context);
                    }
                }

            }
            else
            {
                // A skinId lookup returns a single search result and has no further pages, so
                // scrolling marks the end and later loadSkins calls return immediately.
                toggleLoadingCell(null);
                didReachEnd = true; //no continuation!
            }
    }

    /**
     * Initializes the ActionBar tabs and the skin list.
     *
     * @param ctx
     *            the context to use
     * @param intent
     *            the intent holding the launch options
     */
    public void init(Context ctx, Intent intent) {
        // Kept for building dialogs, intents and loader calls from callbacks that run after init.
        context = ctx;

        ApplicationType applicationType = ApplicationType.SkinStudio;

        // The list mode must be set before the tab labels are chosen and before isLocalSkins is
        // used below.
        this.setListMode(intent.getIntExtra(CommunitySkinsActivity.LIST_MODE_TAG, CommunitySkinsActivity.LIST_MODE_COMMUNITY));

        if (this.getListMode() == LIST_MODE_LOCAL) {
            filterNames = new String[]{"My Skins", "Shared Skins"};
        }

        // Profile mode overrides the local labels and leaves only the first tab, which
        // isLocalSkins treats as the local list in local mode.
        if (isUpdateProfileMode) {
            filterNames = new String[]{"My Skins"};
        }

        // Replaces the SkinStudio default with the APPLICATION_TYPE extra, using 0 when the extra
        // is missing; only SkinStudio and PapercraftStudio get tabs, a footer and an adapter
        // below.
        applicationType = ApplicationType.applicationTypeFromInt(intent.getIntExtra(Constants.APPLICATION_TYPE, 0));
        final String applicationName = intent.getStringExtra(Constants.APPLICATION_NAME);

        final ActionBar bar = getSupportActionBar();

        switch (applicationType) {
            case SkinStudio:
                bar.setTitle("Community Skins");
                break;
            case PapercraftStudio:
                bar.setTitle("Community Designs");
                break;
            default:
                bar.setTitle(applicationName != null ? applicationName : "Skin Studio");
                break;
        }

        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        int shouldAddSkinTab = -1;
        int count = 0;

        // A skinId lookup replaces every tab set with three, whose middle "Search Result" tab is
        // index 1, so the second-tab auto selection below picks it in community mode.
        if (intent.hasExtra("skinId")) {
            bar.setTitle("Finding contest skin...");

            filterNames = new String[]{"-", "Search Result", "-"};
        }

        if (applicationType == ApplicationType.PapercraftStudio || applicationType == ApplicationType.SkinStudio) {
            loadedSkin = new Skin(ctx);
            loadedSkinAlex = new Skin(ctx, null, "slim"); // This should load the cache
            // contents for Alex skins...

            setupTabListener(ctx);

            // Tabs are added without selecting them, and each carries its index as its tag; the
            // shared tabListener reacts to selection changes.
            for (String filterName : filterNames) {
                ActionBar.Tab tab = bar.newTab()
                        .setText(filterName)
                        .setTag(count)
                        .setTabListener(tabListener);

                bar.addTab(tab, count, false);

                // auto-select specific filter names...
                if (filterNames.length >= 2) {
                    // In community mode the tab at index 1 is selected by default, for example
                    // "Popular" from Featured, Popular, Latest; selecting it runs onTabSelected,
                    // which starts the first cloud load.
                    if (filterName == filterNames[1] && this.getListMode() == LIST_MODE_COMMUNITY) {
                        // select the second item by default...
                        bar.selectTab(tab);
                        shouldAddSkinTab = count;
                    }
                }

                count++;
            }

            // Selects the same tab again through the navigation index so the chosen filter also
            // becomes the bar's selected navigation item.
            if (shouldAddSkinTab != -1) {
                bar.setSelectedNavigationItem(shouldAddSkinTab);
            }

            LayoutInflater inflater = getLayoutInflater();
            footerView = inflater.inflate(R.layout.list_item_loading, null);
            // The footer is added before setListAdapter, which older Android versions require, and
            // is added as not selectable so taps on it are not treated as skin clicks.
            getListView().addFooterView(footerView, null, false);

            // The adapter gets the skinObjects instance itself, so the loaders only need to notify
            // it after changing the list.
            setListAdapter(new CommunitySkinAdapter(this, skinObjects));
            toggleLoadingCell("Loading...");

            // Local mode never auto selects a tab in the loop above, so the local database is
            // loaded directly here.
            if (this.isLocalSkins()) {
                loadLocalSkins(this);
                bar.setTitle("My Skins");

                if (isUpdateProfileMode) {
                    bar.setTitle("Select Avatar");
                }

            }
        } else {
            Log.e("CommunitySkinsActivity", "Error setting up Activity.  The APPLICATION_TYPE is invalid!");
        }

        // The long-press menu depends on the source: cloud rows offer view or edit, local rows
        // offer delete.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> p, View v, int position, long id) {

                lastSelectedPosition = position;
                if (!isLocalSkins()) {
                    final String skinName = skinObjects.get(position).getString("name");
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(skinName)
                            .setItems(new String[]{getResources().getString(R.string.view_skin),  getResources().getString(R.string.edit_in_skin_studio)}, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The 'which' argument contains the index position
                                    // of the selected item

                                    switch (which) {
                                        // The option constants match the order of the items passed
                                        // to setItems: index 0 is view and index 1 is edit.
                                        case ALERT_OPTION_VIEW_SKIN:
                                            openSkin(lastSelectedPosition);
                                            break;
                                        case ALERT_OPTION_EDIT_SKIN:
                                            if (!isLocalSkins()) {
                                                importSkin(lastSelectedPosition);
                                            }
                                            break;
                                    }
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {

                    // A local row without a saved-skin record gets no menu at all.
                    final SkinDb.SavedSkin skin = skinObjects.get(position).getSavedSkin();

                    if (skin != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(skin.getName())
                                .setItems(new String[]{getResources().getString(R.string.delete_skin)}, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The 'which' argument contains the index position
                                        // of the selected item

                                        switch (which) {
                                            // Deletes the record by id and then rebuilds the whole
                                            // list from the database, so the adapter never holds
                                            // the removed row.
                                            case ALERT_OPTION_LOCAL_DELETE_SKIN:
                                                try {
                                                    Skin largeSkin = skinObjects.get(lastSelectedPosition);

                                                    if (largeSkin != null) {
                                                        SkinDb.SavedSkin skin = largeSkin.getSavedSkin();

                                                        if (skin != null) {
                                                            SkinDb localDb = new SkinDb(context);
                                                            localDb.deleteById(skin.getId());

                                                            CommunitySkinsActivity.this.loadLocalSkins(context); // reload data from the local database
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    // Any failure while deleting, including a bad stored
                                                    // position, shows an apology dialog instead of
                                                    // crashing.
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                    builder.setTitle("Eeek! There was a problem!");
                                                    builder.setMessage("I'm sorry, there was an error deleting your skin. Try again later.");
                                                    builder.setPositiveButton("OK", null);
                                                    builder.show();
                                                }

                                                break;
                                        }
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                }

                // Returning true consumes the long press, so the normal item click handler is not
                // also run.
                return true;
            }
        });

        // In profile mode a tap asks for confirmation before setAvatar; otherwise openSkin shows a
        // cloud skin or edits a local one.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int which, long arg3) {

                if (isUpdateProfileMode) {
                    // Ask to update profile
                    new AlertDialog.Builder(CommunitySkinsActivity.this)
                            .setTitle("Use as avatar?")
                            .setMessage("Only the face will be used, including the second layer.")
                            .setPositiveButton("Use", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {

                                    // Upload avatar
                                    setAvatar(which);
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .show();

                } else {
                    openSkin(which);
                }
            }
        });
    }

    /**
     * Turns one listed skin into the user's avatar. It renders the front face of the head, saves
     * it as a new FSParseUserPicture, and only after that save succeeds points the current user's
     * "userPicture" field at it; the activity finishes once the user save succeeds. An
     * out-of-range position does nothing and shows no dialog.
     */
    public void setAvatar(int which) {

        if (which >= 0 && this.skinObjects.size() >= 1 && which < this.skinObjects.size()) {
            final Skin largeSkin = (Skin) this.getSkinObjects().get(which);

            if (largeSkin != null) {

                updateProgress(false, "Uploading Avatar");

                // Get the skin data
                Bitmap skinBitmap = largeSkin.preview(BodyPartType.HEAD,
                        FaceType.FRONT,
                        1,
                        false,
                        false,
                        true
                );

                // Only an 8×8 rendering is uploaded; any other size hides the progress dialog and
                // shows the rendering error.
                if (skinBitmap.getWidth() == 8 && skinBitmap.getHeight() == 8) {
                    final byte[] skinData = Skin.byteArrayFromBitmap(this, skinBitmap);

                    // The picture is readable by everyone but writable only through the current
                    // user's ACL entry.
                    ParseACL acl = new ParseACL(FSParseUser.getCurrentUser());
                    acl.setPublicReadAccess(true);
                    acl.setPublicWriteAccess(false);

                    final FSParseUserPicture userPicture = new FSParseUserPicture();
                    userPicture.put("face", skinData);
                    userPicture.setACL(acl);

                    userPicture.fsSaveInBackground(new SaveCallback() {

                        @Override
                        public void done(ParseException e) {
                            // The user record is saved only from inside the picture's success
                            // callback, because it must reference the picture object that was just
                            // stored.
                            if (e == null) {
                                // Successful save

                                // Update user account with this id
                                updateProgress(false, "Uploading Profile");

                                FSParseUser user = FSParseUser.getCurrentUser();

                                user.put("userPicture", userPicture);
                                user.fsSaveInBackground(new SaveCallback() {

                                    @Override
                                    public void done(ParseException e) {
                                        // The progress dialog is hidden before either result
                                        // dialog appears, on success and on failure.
                                        updateProgress(true, null);

                                        if (e == null) {
                                            // Success
                                            new AlertDialog.Builder(CommunitySkinsActivity.this)
                                                    .setTitle("Success!")
                                                    .setMessage("Your profile picture was updated! It may take up to 30 minutes to appear for other users")
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // End the activity
                                                            CommunitySkinsActivity.this.finish();
                                                        }
                                                    })
                                                    .show();

                                        } else {
                                            // Error
                                            new AlertDialog.Builder(CommunitySkinsActivity.this)
                                                    .setTitle("Error uploading user account!")
                                                    .setMessage(e.getMessage())
                                                    .setNegativeButton("OK", null)
                                                    .show();
                                        }

                                    }
                                });
                            } else {
                                updateProgress(true, null);
                                // Error uploading new picture
                                new AlertDialog.Builder(CommunitySkinsActivity.this)
                                        .setTitle("Error uploading avatar!")
                                        .setMessage(e.getMessage())
                                        .setNegativeButton("OK", null)
                                        .show();
                            }
                        }
                    });
                } else {
                    updateProgress(true, null);
                    new AlertDialog.Builder(this)
                            .setTitle("Error!")
                            .setMessage("We had a few problems rendering the face for your avatar.")
                            .setNegativeButton("Cancel", null)
                            .show();
                }
            }
        }
    }

    /**
     * Returns true only in local list mode with tab 0 selected, so local mode's "Shared Skins" tab
     * and every community tab load from the cloud. When no tab can be read yet, the exception path
     * decides by list mode alone.
     */
    private boolean isLocalSkins() {
        try {
            ActionBar.Tab t = getSupportActionBar().getSelectedTab();
            if (t.getPosition() == 0 && this.getListMode() == LIST_MODE_LOCAL) {
                return true;
            }
        } catch (Exception e) {
            // Tab isn't loaded yet
            return (this.getListMode() == LIST_MODE_LOCAL) ? true : false;
        }

        return false;
    }

    /**
     * Indices into the long-press item arrays built in init; their values must follow the order of
     * the strings passed to setItems.
     */
    private static final int ALERT_OPTION_EDIT_SKIN = 1;
    private static final int ALERT_OPTION_APPLY_SKIN = 2;
    private static final int ALERT_OPTION_VIEW_SKIN = 0;

    private static final int ALERT_OPTION_LOCAL_COPY_SKIN = 1;
    private static final int ALERT_OPTION_LOCAL_DELETE_SKIN = 0;

    /**
     * Builds the listener shared by all tabs: reselecting scrolls to the top, and selecting clears
     * the list and reloads it from the database or the cloud.
     */
    private void setupTabListener(final Context ctx) {
        tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabReselected(final ActionBar.Tab tab, FragmentTransaction ft) {
                // User clicked, scroll back to the top...
                getListView().setSelectionAfterHeaderView();
            }

            @Override
            public void onTabSelected(final ActionBar.Tab tab, FragmentTransaction ft) {
                // The list is emptied and the page counter reset before any load, so the new tab
                // starts at skip 0 instead of appending to the previous tab's rows.
                clearSkins();

                if (isLocalSkins() == true) {
                    didReachEnd = false;
                    loadLocalSkins(ctx);
                } else {
                    toggleProgress(ctx, true);
                    didReachEnd = false;
                    boolean runLoader = true;

                    int filterIndex = getSupportActionBar().getSelectedTab().getPosition();

                    // The shared-skins tab in local mode needs a logged-in user. Without one, no
                    // request is sent and a dialog is shown whose two buttons both switch back to
                    // tab 0, which reloads the local list through this same listener.
                    if (getListMode() == LIST_MODE_LOCAL && filterIndex != 0 && FSParseUser.getCurrentUser() == null) {
                        runLoader = false;
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

                        builder.setTitle("Not Logged In");
                        builder.setMessage("You need to be logged-in to view skins you have shared.");

                        builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int i) {
                                Log.v(LOG_TAG, "Clicked button");
                                getSupportActionBar().setSelectedNavigationItem(0);

                                // The login activity receives this activity's extras, so the
                                // launch options carry over to it.
                                Intent authIntent = new Intent(CommunitySkinsActivity.this, FBAuthenticateActivity.class);
                                IntentUtility.mergeIntent(authIntent, getIntent());
                                startActivity(authIntent);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getSupportActionBar().setSelectedNavigationItem(0);
                            }
                        });

                        // The dialog cannot be dismissed without a button, so a button handler
                        // always returns the user to tab 0.
                        builder.setCancelable(false);
                        builder.create().show();
                    }

                    if (runLoader) {
                        loadSkins(ctx);
                    }
                }
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

            }
        };
    }

    /**
     * Builds the menu: a search action view in community mode when no skinId is set, plus Refresh
     * and preview switching, and Create in local mode. Profile mode gets no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isUpdateProfileMode) {
            // No need for any menu items.  They are just confusing in this context.
            return true;
        }

        // create the search (action) view
        final SearchView search = new SearchView(getSupportActionBar().getThemedContext());
        searchView = search;
        searchView.setQueryHint("Search for skins...");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // An empty submission changes nothing; a term is trimmed and starts a fresh first
                // page filtered by it.
                if (s.length() == 0) {
                    return false;
                }

                if (s != null && s.trim().length() >= 1) {
                    // A submit comes from an open search view, even after an earlier close or
                    // collapse set the field to null, so the term is kept.
                    searchView = search;
                    clearSkins();
                    didReachEnd = false;
                    loadSkins(context, s.trim());
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        // Closing clears the query and sets searchView to null, so later page loads stop adding
        // the old term; the full list is reloaded only if the displayed list was filtered.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (searchView != null) {
                    searchView.setQuery("", false);
                    searchView = null;
                }

                if (didPerformSearch) {
                    didPerformSearch = false;
                    clearSkins();
                    didReachEnd = false;
                    loadSkins(context);
                }

                return true;
            }
        });

        // controls the behavior of the search item...
        MenuItem.OnActionExpandListener onSearchExpandListener = new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(final MenuItem item) {
                if (searchView != null) {
                    searchView.setQuery("", false);
                    searchView = null;
                }

                if (didPerformSearch) {
                    didPerformSearch = false;
                    didReachEnd = false;
                    clearSkins();
                    loadSkins(context);
                }

                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }
        };

        menu.add(0, MENU_REFRESH, 0, "Refresh")
                .setIcon(R.drawable.ic_action_refresh)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        menu.add(0, MENU_SWITCH_PREVIEW_TYPE, 0, "Switch preview type")
                .setIcon(R.drawable.ic_action_refresh)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        if (this.getListMode() == LIST_MODE_LOCAL) {
            menu.add(0, MENU_LOCAL_CREATE, 0, "Create")
                    .setIcon(R.drawable.content_new)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        } else {
            if (!this.getIntent().hasExtra("skinId")) {
                // Search is offered only in community mode without a skinId, because the skinId
                // lookup already sends its own fixed filter.
                menu.add("Search")
                        .setActionView(searchView)
                        .setOnActionExpandListener(onSearchExpandListener)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            }
        }

        // return true so that the menu pop up is opened...
        return true;
    }

    /**
     * Refresh starts again from page 0, Create opens the new-skin chooser, and the preview switch
     * toggles a stored preference and redraws the rows.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_REFRESH:
                clearSkins();
                didReachEnd = false;
                loadSkins(context);
                return true;

            case MENU_LOCAL_CREATE:
                createSkin();
                return true;

            case MENU_SWITCH_PREVIEW_TYPE:

                final SharedPreferences prefs = context.getSharedPreferences("PreviewPreferences", MODE_PRIVATE);
                final SharedPreferences.Editor editor = prefs.edit();
                // The preference is stored by presence alone: the key is put to hide the clothing
                // layer and removed to show it, so showClothing is true whenever the key is
                // absent.
                boolean showClothing = prefs.contains("do_not_render_second_layer") == false;
                new AlertDialog.Builder(context)
                        .setTitle("Preview Options")
                        .setMessage(String.format("You are currently: %s the clothing layer.\n\nWhich option would you prefer?\n\nYour preference will be remembered.", showClothing ? "SHOWING" : "HIDING"))
                        .setPositiveButton("Hide Clothing Layer", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                editor.putBoolean("do_not_render_second_layer", true);
                                editor.commit();
                                ((CommunitySkinAdapter) getListAdapter()).notifyDataSetChanged();
                                Toast.makeText(context, "Hiding Clothing...", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("Show Clothing Layer", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                editor.remove("do_not_render_second_layer");
                                editor.commit();
                                ((CommunitySkinAdapter) getListAdapter()).notifyDataSetChanged();
                                Toast.makeText(context, "Showing Clothing...", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .show();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Button handler that starts the creation of a new skin.
     *
     * @param view
     *            the View from which the method was called
     */
    public void buttonActionReload(View view) {
        // Opens the same new-skin chooser as the Create menu item.
        createSkin();
    }

    /**
     * Offers two ways to make a local skin: the first item opens the template dialog and the other
     * starts McSkinImportActivity.
     */
    private void createSkin() {
        final String[] items = new String[]{"Choose a template", "Import from Minecraft.net"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("New Skin");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedItem) {
                if (selectedItem == 0) {
                    showTemplates();
                } else {
                    importSkin();
                }
            }
        });
        builder.show();
    }

    public void importSkin() {
        Intent intent = new Intent(this, McSkinImportActivity.class);
        startActivity(intent);
    }

    /**
     * Resets paging to page 0 and empties the shared list; the adapter is only notified when rows
     * were actually removed, so clearing an empty list does not redraw it.
     */
    public void clearSkins() {
        int oldCount = skinObjects.size();
        setCurrentPage(0);
        skinObjects.clear();

        if (oldCount >= 1) {
            ((CommunitySkinAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Passing no term lets loadSkins fall back to whatever query the open search view holds.
     */
    public void loadSkins(Context ctx) {
        loadSkins(ctx, null);
    }

    /**
     * Local tab: reloads from SkinDb. Otherwise it requests one page of 20 skins with the selected
     * filter, page offset, optional search term, user id and skinId, and the callback appends the
     * results. Example: on page 2 it sends _limit 20 and _skip 40.
     */
    public void loadSkins(final Context ctx, String searchTerm) {
        if (isLocalSkins() == true) {
            loadLocalSkins(ctx);
        } else {
            // Once a page has come back empty, scroll-triggered calls stop here until a reset path
            // clears the flag.
            if (didReachEnd) {
                Log.e("SkinStudio", "Giving up, the user has reached the end of the data set.");
                return;
            }

            // Each request gets a new id before it is sent, which makes any response still in
            // flight from an earlier request stale.
            setLastRequestUUID(UUID.randomUUID().toString());

            int scope;
            int skinGenre;
            String skinClass;
            int filterIndex;
            String originPlatform;
            String customId;
            String generation;

            skinClass = "Skin";
            skinGenre = 0;
            final ActionBar bar = getSupportActionBar();
            filterIndex = bar.getSelectedTab().getPosition();
            scope = 0;
            originPlatform = "android";
            customId = getLastRequestUUID();
            generation = "2";

            int limit = 20;
            int skip = getCurrentPage() * 20;

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("skinClass", skinClass);
            params.put("skinGenre", skinGenre);
            params.put("selectedFilterIndex", filterIndex);
            params.put("scope", scope);
            params.put("originPlatform", originPlatform);
            params.put("customId", customId);
            params.put("generation", generation);
            params.put("_limit", limit);
            params.put("_skip", skip);

            // Without an explicit term, the open search view's trimmed query is used, so pages
            // loaded by scrolling keep the active filter; a blank query means no filter.
            if (searchTerm == null && searchView != null) {
                // Use the current search view query
                String query = searchView.getQuery().toString().trim();
                searchTerm = (query.length() >= 1) ? query : null;
            }

            if (searchTerm != null && searchTerm.length() >= 1) {
                params.put("searchTerm", searchTerm);
            }

            int filterIndex2 = getSupportActionBar().getSelectedTab().getPosition();

            // In local mode a non-zero tab lists the logged-in user's shared skins, so that user's
            // object id is added to narrow the query.
            if (getListMode() == LIST_MODE_LOCAL && filterIndex2 != 0 && FSParseUser.getCurrentUser() != null) {
                params.put("userId", FSParseUser.getCurrentUser().getObjectId());
            }

            // When there is no search view, any search term is dropped, even one passed in, so a
            // closed or collapsed search never filters a request.
            if (searchView == null) {
                if (params.containsKey("searchTerm")) {
                    params.remove("searchTerm");
                }
            }

            if (params.containsKey("searchTerm")) {
                didPerformSearch = true;
            } else {
                didPerformSearch = false;
            }

            // A skinId lookup adds the id from the intent and counts as a search.
            if (getIntent().hasExtra("skinId")) {
                params.put("skinId", getIntent().getStringExtra("skinId"));
                didPerformSearch = true;
                Log.v("SkinStudio", "Looking up skin by specific ID..." + getIntent().getStringExtra("skinId"));
            }

            // Marks a request as pending before it is sent, so the scroll handler does not start
            // another one.
            toggleProgress(ctx, true);
            didReachEnd = false;
            toggleLoadingCell(null);

            // The callback runs once per request: it checks the echoed id, converts results into
            // Skin rows, updates the paging state and footer, and offers a retry on any error.
            FSParseCloud.fsCallFunctionInBackground(this, "findSkins", params, new FunctionCallback<HashMap<String, Object>>() {
                @SuppressWarnings("unchecked")
                public void done(HashMap<String, Object> data, ParseException e) {

                    if (e == null) {
                        try {
                            String customId;
                            customId = (String) data.get("customId");

                            // ignore responses that belong to an older request
                            if (customId.equalsIgnoreCase(getLastRequestUUID())) {
                                List<ParseObject> objs = (List<ParseObject>) data.get("results");

                                int count = 0;

                                Iterator<ParseObject> iterator = objs.iterator();

                                while (iterator.hasNext()) {
                                    ParseObject obj = iterator.next();

                                    // A skin_model of 1 means the slim model with the Alex
                                    // prototype's parts; every other value uses the default
                                    // "steve" model with the standard prototype.
                                    int skinModel = 0;
                                    String apiSkinModel = "steve";
                                    Skin skin = loadedSkin;

                                    if ((skinModel = obj.getInt("skin_model")) == 1) {
                                        // Alex skin
                                        apiSkinModel = "slim";
                                        skin = loadedSkinAlex;
                                    }

                                    // Each row gets its own Skin built from the prototype's body
                                    // parts with the chosen model name, rather than sharing the
                                    // prototype instance.
                                    Skin typeCorrectedSkin = new Skin(ctx, null, false, null, skin.getBodyParts(), apiSkinModel);

                                    // The wrapped result is what openSkin later puts into the
                                    // preview intent and importSkin passes to SkinDb.importSkin.
                                    ParseProxyObject parseObj = new ParseProxyObject(obj);
                                    // assign the ParseObject equivalent
                                    typeCorrectedSkin.setParseObject(parseObj);
                                    skinObjects.add(typeCorrectedSkin);

                                    count++;
                                }

                                // A page with zero results marks the end of the data set, which
                                // stops further loads and makes the footer read "No more skins!".
                                if (count == 0) {
                                    // no more results
                                    Toast.makeText(ctx, "No more skins!", Toast.LENGTH_SHORT).show();
                                    didReachEnd = true;
                                } else {
                                    didReachEnd = false;
                                }

                                toggleLoadingCell(null);

                                ((CommunitySkinAdapter) getListAdapter()).putSetting("dateKey", (String) data.get("dateKey"));
                                ((CommunitySkinAdapter) getListAdapter()).putSetting("suffix", (String) data.get("suffix"));
                                final ActionBar bar2 = getSupportActionBar();
                                ((CommunitySkinAdapter) getListAdapter()).putSetting("filter", bar2.getSelectedTab().getText().toString());

                                ((CommunitySkinAdapter) getListAdapter()).notifyDataSetChanged();
                                // The page counter moves forward only for an accepted response; a
                                // stale or failed one leaves it unchanged, so a retry asks for the
                                // same page again.
                                setCurrentPage(getCurrentPage() + 1);

                                reloadLoadingCell();
                                // The toast appears when the last visible position is below the
                                // number of loaded skins.
                                if (getListView().getLastVisiblePosition() < skinObjects.size()) {
                                    Toast.makeText(ctx, "Loaded More!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Log.e("CommunitySkinsActivity", String.format("Ignoring because the response has a different request ID! Service: %s, Expected: %s", customId, getLastRequestUUID()));
                            }
                        } catch (Exception ex) {
                            // A malformed response, such as a missing customId or results of the
                            // wrong type, lands here; Retry clears the end flag and requests the
                            // page again using the current search state.
                            new AlertDialog.Builder(ctx).setTitle("Oh no!")
                                    .setMessage(String.format("The server returned invalid skins.\n\nPlease report this issue at http://support.example.\n\nDetail: %s",
                                            ex.getMessage()))
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            didReachEnd = false;
                                            loadSkins(ctx);
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            }).show();
                        }
                    } else {
                        // A transport or server error is logged and offered as a retry; if the
                        // dialog itself cannot be built or shown, only a log entry is written.
                        Log.e("CommunitySkinsActivity", "Exception! " + e.toString());
                        try {

                            new AlertDialog.Builder(ctx).setTitle("Oh no!")
                                    .setMessage(String.format("We couldn't load any skins at this time.\n\nPlease check your Internet connection or try again later.\n\nIf you are connected already, our service may temporarily be unavailable.\n\nDetail: %s",
                                            e.getMessage().toString()))
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            didReachEnd = false;
                                            loadSkins(ctx);
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            }).show();
                        } catch (Exception exc) {
                            Log.e("SkinStudio", "Error presenting dialog for error: " + exc.toString());
                        }
                    }
                    // Runs after every outcome, including stale and failed responses, so isLoading
                    // is always cleared and scrolling can request pages again.
                    toggleProgress(ctx, false);
                }
            });
        }
    }

    /**
     * Loads the local skins from the SkinDb.
     *
     * @param ctx
     *            the context to use while loading the skins
     */
    public void loadLocalSkins(Context ctx) {
        didReachEnd = false;

        try {
            setLastRequestUUID(UUID.randomUUID().toString());
        } catch (Exception e) {
            // If a random UUID cannot be produced, a random integer in decimal form serves as the
            // request id instead.
            setLastRequestUUID(String.format("%d", (new Random()).nextInt()));
        }

        // The list is emptied directly, without clearSkins, so currentPage is left as it is; local
        // lists are not paged.
        skinObjects.clear();

        SkinDb localDb = new SkinDb(ctx);
        List<SkinDb.SavedSkin> skins = localDb.getSkins();
        for (SkinDb.SavedSkin skin : skins) {
            if (skin.getModelType() == "slim") {
                Log.v("SkinStudio", "Will recycle alex parts!");
            }

            // Local rows are created without body parts and carry their database record through
            // setSavedSkin.
            Skin typeCorrectedSkin = new Skin(ctx, null, false, null, null, skin.getModelType());
            typeCorrectedSkin.setSavedSkin(skin);

            skinObjects.add(typeCorrectedSkin);
        }

        ((CommunitySkinAdapter) getListAdapter()).notifyDataSetChanged();

        // Updates the footer: in local mode it shows the create button and the no-skins label when
        // the database is empty.
        toggleLoadingCell(null);

        if (skinObjects.size() >= 1) {
            getListView().setSelection(0);
        }
    }

    public Boolean getIsLoading() {
        return isLoading;
    }

    public void setIsLoading(Boolean isLoading) {
        this.isLoading = isLoading;
    }

    /**
     * With visible true it lazily builds a non-cancelable ProgressDialog in mDialog, refreshes the
     * footer and marks a request as pending; with false it only clears the pending flag.
     */
    public void toggleProgress(Context ctx, boolean visible) {
        if (visible) {
            if (mDialog == null) {
                mDialog = new ProgressDialog(ctx);
                mDialog.setMessage("Please wait...");
                mDialog.setCancelable(false);
            }

            toggleLoadingCell(null);

            setIsLoading(true);
        } else {
            setIsLoading(false);
        }
    }

    /**
     * Shows a random status line in the footer, or "No more skins!" once the end is reached.
     * Twelve messages are listed, so nextInt returns an index from 0 to 11. Any error, including
     * no footer being inflated yet, is swallowed, and an inner failure falls back to "Loading...".
     */
    private void reloadLoadingCell() {
        try {
            TextView txtProgress = (TextView) footerView.findViewById(R.id.textViewLoading);
            if (txtProgress != null) {
                try {
                    String[] statusMessages = new String[]{"Loading more...", "Just a second...", "Finding awesome skins...", "Stand by for more skins...", "Hang on a second...", "Fetching skins...",
                            "Mining for more skins...", "Locating more skins...", "Digging for skins...", "Asking a creeper for more skins...", "More skins you say?  Wait a second...", "More skins? Sure, one 'mo..."};
                    Random rand = new Random();

                    int randomNum = rand.nextInt(statusMessages.length);
                    String randomStatusMessage = statusMessages[randomNum];

                    if (!didReachEnd) {
                        txtProgress.setText(randomStatusMessage);
                    } else {
                        txtProgress.setText("No more skins!");
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.toString());
                    if (!didReachEnd) {
                        txtProgress.setText("Loading...");
                    } else {
                        txtProgress.setText("No more skins!");
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sets the footer to one of three states. A community list that has not ended shows the
     * spinner and a status line. An ended community list shows "No more skins!". The local list
     * hides both and, when empty, shows a create button and the no-skins label. The views are
     * found only once the footer is attached; before that the method just logs.
     */
    private void toggleLoadingCell(String msg) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        TextView txtProgress = (TextView) findViewById(R.id.textViewLoading);
        Button buttonLoading = (Button) findViewById(R.id.buttonAction);
        TextView errorLabel = (TextView) findViewById(R.id.textViewError);

        if (progressBar != null && txtProgress != null) {
            if (!isLocalSkins()) {
                if (!didReachEnd) {
                    progressBar.setVisibility(View.VISIBLE);
                    txtProgress.setVisibility(View.VISIBLE);
                    buttonLoading.setVisibility(View.GONE);
                    errorLabel.setVisibility(View.GONE);

                    reloadLoadingCell();
                } else {
                    progressBar.setVisibility(View.GONE);
                    txtProgress.setVisibility(View.VISIBLE);
                    txtProgress.setText("No more skins!");
                    buttonLoading.setVisibility(View.GONE);
                    errorLabel.setVisibility(View.GONE);
                }
            } else {
                progressBar.setVisibility(View.GONE);
                txtProgress.setVisibility(View.GONE);

                if (skinObjects.size() <= 0) {
                    buttonLoading.setVisibility(View.VISIBLE);
                    buttonLoading.setText(getString(R.string.create_skin));
                    errorLabel.setVisibility(View.VISIBLE);
                    errorLabel.setText(getString(R.string.no_skins));
                } else {
                    buttonLoading.setVisibility(View.GONE);
                    errorLabel.setVisibility(View.GONE);
                }
            }

        } else {
            Log.e("CommunitySkinsActivity", "No progress bar found! :(");
        }
    }

    /**
     * Cloud skins open in CommunitySkinActivity with this activity's extras merged in and the
     * skin's wrapped object as the "skin" extra; local skins go to the editor.
     */
    private void openSkin(final int which) {
        // User selected skins, spawn a new activity to preview the skin
        if (!isLocalSkins()) {
            if (which >= 0 && this.skinObjects.size() >= 1 && which < this.skinObjects.size()) {
                final Skin largeSkin = this.getSkinObjects().get(which);

                if (largeSkin != null) {
                    Intent intent = new Intent(context, CommunitySkinActivity.class);
                    IntentUtility.mergeIntent(intent, getIntent());
                    intent.putExtra("skin", largeSkin.getParseObject());
                    context.startActivity(intent);
                }
            } else {
                // A cloud position outside the loaded list is logged instead of opened.
                Log.e("CommunitySkinsActivity", String.format("Error getting skin object at index %d.", which));
            }
        } else {
            // local skins are opened in the editor
            Log.v(LOG_TAG, "Selected local skin!");
            openLocalSkin(which);
        }
    }

    private void openLocalSkin(final int which) {
        openLocalSkinObject(skinObjects.get(which).getSavedSkin());
    }

    /**
     * The record is handed over by setting it as SkinDb's selected skin before the editor starts,
     * so the editor can read it; the list is refreshed on return by onResume.
     */
    private void openLocalSkinObject(SkinDb.SavedSkin obj) {
        Intent didAdd = new Intent(this, BodyPartSelectionActivity.class);
        IntentUtility.mergeIntent(didAdd, getIntent());

        SkinDb.setSelectedSkin(obj);
        startActivityForResult(didAdd, 0);
    }

    /**
     * Copies a cloud skin into the local database with SkinDb.importSkin and opens the copy in the
     * editor; if the import returns null, nothing opens. The range check uses which, and the skin
     * is read at lastSelectedPosition, which the long-press handler sets to the same position.
     */
    public void importSkin(final int which) {
        if (which >= 0 && this.skinObjects.size() >= 1 && which < this.skinObjects.size()) {
            final Skin largeSkin = skinObjects.get(lastSelectedPosition);

            if (largeSkin != null) {
                SkinDb.SavedSkin skinObj = SkinDb.importSkin(context, largeSkin.getParseObject());

                if (skinObj != null) {
                    openLocalSkinObject(skinObj);
                }
            } else {
                Log.e("CommunitySkinsActivity", "Failed to import skin, the Skin object is NULL");
            }
        } else {
            Log.e("CommunitySkinsActivity", String.format("Error getting skin object at index %d.", which));
        }
    }

    /**
     * Goes through the activity's managed-dialog mechanism, which calls onCreateDialog with
     * DIALOG_OPTION_TEMPLATES.
     */
    public void showTemplates() {
        showDialog(DIALOG_OPTION_TEMPLATES);
    }

    private ArrayList<TemplateSkin> templates;

    /**
     * Builds the template chooser for DIALOG_OPTION_TEMPLATES and returns null for any other id.
     * Picking a template asks for a name, creates the saved skin, reloads the list and opens the
     * new skin in the editor.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_OPTION_TEMPLATES:
                break;

            default:
                return null;
        }

        // Add the custom layout for the dialog
        if (mInputDialog != null) {
            mInputDialog.cancel();
        }

        mInputDialog = new Dialog(this);
        mInputDialog.setContentView(R.layout.activity_templates);
        mInputDialog.setTitle("Create Skin");
        mInputDialog.setCancelable(true);
        mInputDialog.setCanceledOnTouchOutside(true);

        // Four templates are offered: Steve and Alex with preset images, and blank versions of
        // each on the "steve" and "slim" models.
        templates = new ArrayList<TemplateSkin>();
        templates.add(new TemplateSkin("Steve", "steve", "male_0.png", R.drawable.male_0, false));
        templates.add(new TemplateSkin("Alex", "slim", "alex_0.png", R.drawable.alex_0, false));
        templates.add(new TemplateSkin("Steve (Blank)", "steve", null, true));
        templates.add(new TemplateSkin("Alex (Blank)", "slim", null, true));

        ListView templateList = (ListView) mInputDialog.findViewById(R.id.list);
        templateList.setAdapter(new TemplateSkinAdapter(this, templates));

        templateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // show dialog requesting the skin name
                final TemplateSkin template = templates.get(position);

                // The prompt is prefilled with the template's name, or "My Skin" when the template
                // is null or its name is empty; select-all-on-focus lets the user type over it at
                // once.
                final String suggestedName = (template != null && template.getName().length() >= 1) ? template.getName() : "My Skin";

                // Set an EditText view to get user input
                final EditText input = new EditText(CommunitySkinsActivity.this);
                input.setText(suggestedName);
                input.setSelectAllOnFocus(true);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Specify skin name");
                builder.setView(input);

                builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // An empty entry falls back to "My Skin", so the new record never gets an
                        // empty name.
                        String name = (input.getText() != null && input.getText().length() >= 1) ? input.getText().toString() : "My Skin";
                        SkinDb.SavedSkin skin = SkinDb.createSkin(CommunitySkinsActivity.this, template, name);

                        // The list is reloaded before the editor opens, so the new skin is already
                        // in the list when the user returns.
                        didReachEnd = false;
                        loadSkins(CommunitySkinsActivity.this);
                        dialog.cancel();
                        openLocalSkinObject(skin);
                    }
                });

                AlertDialog didAddDialog = builder.create();
                didAddDialog.show();
            }
        });

        return mInputDialog;
    }

    /**
     * Returning from the editor or the import screen reloads the local list from the database,
     * since those screens may have changed it; community rows are only redrawn. Any error here is
     * logged instead of stopping the resume.
     */
    @Override
    protected void onResume() {
        try {

            if (this.isLocalSkins()) {
                // refresh the data from the local database...
                loadLocalSkins(context);
            }
            ((CommunitySkinAdapter) getListAdapter()).notifyDataSetChanged();

        } catch (Exception e) {
            Log.v("SkinStudio", "Exception when resuming community skins activity");
        }

        super.onResume();
    }

    /*
     * Getters and setters
     */

    public ArrayList<Skin> getSkinObjects() {
        return skinObjects;
    }

    public String getLastRequestUUID() {
        return lastRequestUUID;
    }

    public void setLastRequestUUID(String lastRequestUUID) {
        this.lastRequestUUID = lastRequestUUID;
    }

    public int getListMode() {
        return listMode;
    }

    public void setListMode(int listMode) {
        this.listMode = listMode;
    }

    /**
     * With hide false it shows the dialog, creating it once, with the message plus "...", for
     * example "Uploading Avatar...", using R.string.loading when msg is null. With hide true it
     * dismisses the dialog and drops it, so the next call builds a new one.
     */
    private void updateProgress(boolean hide, String msg) {
        if (!hide) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setCancelable(false);
            }

            String defaultMsg = msg == null ? getString(R.string.loading) : msg;

            mProgressDialog.setMessage(String.format("%s...", defaultMsg));
            mProgressDialog.show();
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    /**
     * Results from the editor started with request code 0 are not read here; the list is refreshed
     * in onResume instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
