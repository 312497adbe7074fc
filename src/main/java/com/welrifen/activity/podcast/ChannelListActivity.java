/*
 * Runs the main feed-list screen. On the first launch in a process it restores backups, starts the
 * background service and waits for the service's started callback before building any UI. The
 * static initialized flag gates all setup in onResume, so the callback sets it and posts
 * mFinishProgress to the main thread, which runs onResume again. onStart and onStop add and remove
 * the header's three observers in matching pairs. Tab changes, feed selections, key presses and
 * activity results are passed on to the header, a channel fragment or activity, the popup, drawer
 * or volume handlers, or the billing and channel action handlers.
 */
package com.welrifen.activity.podcast;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.welrifen.activity.backup.Backup;
import com.welrifen.activity.backup.Restore;
import com.welrifen.activity.category.CategoryListActivity;
import com.welrifen.activity.flurry.FlurryFragmentActivity;
import com.welrifen.activity.inbox.VideoList;
import com.welrifen.activity.item.ItemViewActivity;
import com.welrifen.activity.subscribe.PreviewActivity;
import com.welrifen.activity.tabs.IHeader;
import com.welrifen.activity.tabs.IHeaderInfo;
import com.welrifen.activity.tabs.IStatefulFragment;
import com.welrifen.activity.tabs.Tabs;
import com.welrifen.billing.Billing;
import com.welrifen.core.WelriFenApp;
import com.welrifen.core.WelriFenService;
import com.welrifen.core.Flurry;
import com.welrifen.core.RssManager;
import com.welrifen.core.StatusBar;
import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.downloadqueue.DownloadQueueActivity;
import com.welrifen.core.feed.Channel;
import com.welrifen.core.feed.ChannelActions;
import com.welrifen.core.feed.FeedViewHolder;
import com.welrifen.core.item.multiselect.MultiSelectBackListener;
import com.welrifen.core.item.multiselect.MultiSelector;
import com.welrifen.core.marshmallow.MarshmallowPermissions;
import com.welrifen.gettingstarted.GettingStarted;
import com.welrifen.header.Header;
import com.welrifen.header.HeaderFeed;
import com.welrifen.mediaplayer.ExternalPlayerState;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.chromecast.ChromeCastMediaButtonHelper;
import com.welrifen.mediaplayer.chromecast.ChromeCastMediaPlayer;
import com.welrifen.mediaplayer.headset.HeadsetPlugLauncher;
import com.welrifen.mediaplayer.layout.MediaPlayerActionButtonFactory;
import com.welrifen.mediaplayer.layout.MediaPlayerLayout;
import com.welrifen.mediaplayer.video.VideoViewActivity;
import com.welrifen.menus.MenuIds;
import com.welrifen.menus.PopupMenu;
import com.welrifen.navigationdrawer.NavigationDrawer;
import com.welrifen.themes.Icons;
import com.welrifen.themes.Themes;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.Constants;
import com.welrifen.util.Dialogs;
import com.welrifen.util.LOG;
import com.welrifen.util.ToolTipDisplayer;
import com.welrifen.util.filechooser.FileChooserActivity;
import com.welrifen.util.storage.Storage;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class ChannelListActivity extends FlurryFragmentActivity implements FeedViewHolder.IFeedSelected, Constants, MenuIds, Tabs.ITabChangedListener {

    /**
     * Static, so it keeps its value across instances of this activity within the process. It is
     * set to true only by the service-started listener in onCreate, and every step in onResume
     * waits on it.
     */
    private static boolean initialized = false;
    /**
     * Read and cleared in onResume after a channel is created and refreshed for it, so each URL is
     * added only once. Nothing happens with it until initialized is true.
     */
    public static String rssUrlToAddOnStartup = null;
    /**
     * Request code checked in onActivityResult; a cancelled result for it ends the process.
     */
    private static final int ACTIVITY_RESULT_TRIAL_MIGRATION  = 12;
    /**
     * Inflated once in onCreate and reused as the content view on every resume. It stays null when
     * onCreate finished early because this activity was not the task root.
     */
    private View view = null;
    private Tabs tabs = new Tabs();
    private ChannelListActivityHeader channelListActivityHeader = new ChannelListActivityHeader();
    private Header header = new Header();
    /**
     * Bound to the looper of the thread that constructs the activity, which lets the service
     * callback post UI work back to that thread.
     */
    private final Handler mHandler = new Handler();
    private NavigationDrawer navigationDrawer = new NavigationDrawer();

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Posted from the service-started callback so the start-up UI work runs on the handler's
     * thread.
     */
    final Runnable mFinishProgress = new Runnable() {public void run() {finishProgressInUI();} };

    /**
     * Calls onResume directly because the platform's own onResume may already have run while
     * initialized was false and skipped everything. The billing start messages appear only when
     * the getting-started screen was not shown.
     */
    protected void finishProgressInUI() {
        onResume();
        boolean showedGettingStarted = new GettingStarted().show(ChannelListActivity.this);
        if (!showedGettingStarted) {
            Billing.getInstance().showApplicationStartMessages(ChannelListActivity.this);
        }
        if (!Storage.isExternalStorageAvailable()) {
            Dialogs.showExternalStorageWarning(this);
        }
    }

    Tabs getTabs() {
        return tabs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, it closes itself instead of becoming a
        // second main screen, and view stays null.
        if (!isTaskRoot()) {
            LOG.i(this, "Returning to app, bailing on creation of new primary activity");
            finish();
        } else {
            // Backup migration and restore run on every root creation, before the theme and layout
            // are set up.
            Backup.migrateLegacyBackups();
            Restore.restore(this);
            RssManager.setTheme(getBaseContext());
            view = AndroidUtil.inflateLayout(this, view, R.layout.main_fragments);
            StatusBar.configureTranslucency(getWindow());
            // The service is started only once per process. Later creations skip this block and
            // rely on initialized having already been set.
            if (!initialized) {
                Storage.initialize(this);
                RssManager.ServiceStartedListener listener = new RssManager.ServiceStartedListener() {
                    @Override
                    public void onStarted() {
                        // initialized is set before mFinishProgress is posted, so the onResume
                        // that it calls gets past its gate.
                        if (RssManager.isRefreshChannelsAtStartup()) {
                            RssManager.refreshChannels(false, null);
                        }
                        ChannelListActivity.initialized = true;
                        mHandler.post(mFinishProgress);
                    }
                };
                try {
                    LOG.i(this, "Current version: " + AndroidUtil.getVersionNumber(getApplicationContext()));
                    // The listener is registered before startService, so it is already in place
                    // when the service reports that it has started.
                    RssManager.setOnServiceStarted(listener);
                    Intent intent = new Intent(getApplicationContext(), WelriFenService.class);
                    intent.putExtra("started_by_human", true);
                    getApplicationContext().startService(intent);
                }
                catch (Exception e) {
                    LOG.e(this, "Starting RssManager", e);
                }
            }
            LOG.i(this, "onCreate " + getInits());
        }
    }

    private String getInits() {
        return "RssManager.isInitialized(): " + RssManager.isInitialized() + " - ChannelListActivity.initialized: " + ChannelListActivity.initialized;
    }

    @Override
    public void onTabChanged(Fragment newFragment, IHeaderInfo headerInfo) {
        channelListActivityHeader.wireUp(newFragment, ChannelListActivity.this, view, headerInfo, tabs);
        MultiSelector.getInstance().clearSelectedItems();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each registration here is undone in onStop, so the header observers are subscribed only
        // while the activity is started.
        RssManager.getChannelFetcherThread().addObserver(channelListActivityHeader.getFeedUpdateObserver());
        DownloadQueue.getInstance().getDownloadThread().getObservers().add(channelListActivityHeader.getDownloadObserver());
        Storage.getStorageDirectoryValidator().getObservers().add(channelListActivityHeader.getStorageDirectoryObserver());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All of the steps below need the service to be running. Until it is, a resume does
        // nothing, and mFinishProgress later triggers the setup.
        if (initialized) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            Themes.Misc.applyTheme(this);
            ChannelListActivity.this.setContentView(view);
            ChromeCastMediaPlayer.init(this);
            WelriFenApp.getInstance().setCurrentActivity(this);
            wireUp();
            // With a pending URL, one Channel is created and refreshed, and the field is then
            // cleared so the next resume skips this step.
            if (rssUrlToAddOnStartup != null) {
                Channel channel = new Channel(rssUrlToAddOnStartup);
                RssManager.createChannel(channel, ChannelListActivity.this, true, false);
                RssManager.refreshChannel(channel, false);
                rssUrlToAddOnStartup = null;
            }
            // The static cleanup of the other screens runs every time this list comes back to the
            // front.
            ChannelActivity.cleanUp();
            DownloadQueueActivity.cleanUp();
            ItemViewActivity.cleanUp();
            VideoViewActivity.cleanUp();
            CategoryListActivity.cleanUp();
            FileChooserActivity.cleanUp();
            ChannelValidateActivity.cleanUp();
            PreviewActivity.cleanUp();

            // Tabs must be built before a tab can be chosen. The remembered tab is restored only
            // when the headset launcher did not already open its connect screen.
            tabs.initializeTabs(this, this.view, getSupportFragmentManager(), this);
            boolean launched = HeadsetPlugLauncher.launchConnectScreen(tabs);
            if (!launched) {
                tabs.activateRememberedTab(this);
            }
            Themes.Adapters.Background.apply(tabs.getViewPager());

            if (ExternalPlayerState.getInstance().isPlayingInExternalPlayer()) {
                ExternalPlayerState.getInstance().handleExternalPlayerReturn(this);
                VideoList.getInstance().notifyAdapter();
            }
            // Only tab 0 is told here that it was selected. Its fragment must implement
            // IStatefulFragment or the cast throws.
            if (tabs.getViewPager().getCurrentItem() == 0) {
                ((IStatefulFragment) tabs.getTabAdapter().getItem(0)).onSelected();
            }
            // The current fragment must implement IHeader. onTabChanged then rebuilds the header
            // for it.
            Fragment currentFragment = tabs.getTabAdapter().getItem(tabs.getViewPager().getCurrentItem());
            onTabChanged(currentFragment, ((IHeader) currentFragment).getHeaderInfo());
            Storage.getStorageDirectoryValidator().validate();
            MediaPlayerController.instance().getMediaSessionAdapter().setMediaSessionActive(RssManager.getContext());
            new MarshmallowPermissions().checkPermissionRequirement(this);
        }
    }

    /**
     * Attaches the player controls, the drawer, the tooltip and the header to the shared view. It
     * runs on each resume and after each configuration change, so every call rewires the same
     * view.
     */
    private void wireUp() {
        MediaPlayerLayout.attachMediaPlayerLayout(this, view);
        MediaPlayerController.instance().wireUpMediaPlayerButtons(this, view, MediaPlayerActionButtonFactory.createDefaultActionButtons());
        navigationDrawer.configure(this, view);
        View viewHeaderBack = view.findViewById(R.id.LinearLayoutHeaderTop).findViewById(R.id.relativeLayoutAppIconBack);
        new ToolTipDisplayer().showToolTip(this, view, viewHeaderBack,
                "Tooltips are here to help, but can be disabled in the User Interface section of the settings",
                "tooltip_here_to_help");
        ChromeCastMediaButtonHelper.wireUpMediaRouterButton(view);
        header.wireUp(view, this, "Feeds", "", new HeaderFeed.IBackAction() {
            @Override
            public Icons.Icon getIcon() {
                return Icons.Icon.THREE_BARS;
            }
            @Override
            public View.OnClickListener getOnClickListener() { return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleDrawerOpen(ChannelListActivity.this.view);
                }

                // Opens or closes the left drawer. The drawer is looked up in the activity's view,
                // not in the clicked view that onClick receives.
                void toggleDrawerOpen(View view) {
                    DrawerLayout mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
                    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            };
            }
        });
        HeaderFeed.setHeaderBackListener(view, this, R.id.LinearLayoutHeaderMultiSelect, new MultiSelectBackListener());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LOG.i(ChannelListActivity.class, "Screen was rotated, free memory: " + Runtime.getRuntime().freeMemory());
        if (!RssManager.isInitialized()) {
            LOG.e(this, "Configuration changed but we are not initialized, skipping wireUp");
        }
        else {
            if (this.view == null) {
                String message = "Configuration changed but view is null, skipping wireUp";
                LOG.e(this, message);
                Flurry.onEvent("Issue 1030: " + message);
                // The new layout becomes the content view here, but wireUp and the header wiring
                // are not run on this path.
                view = AndroidUtil.inflateLayout(this, view, R.layout.main_fragments);
                StatusBar.configureTranslucency(getWindow());
                setContentView(view);
            } else {
                wireUp();
                try {
                    Fragment fragment = tabs.getTabAdapter().getItem(tabs.getViewPager().getCurrentItem());
                    onTabChanged(fragment, ((IHeader) fragment).getHeaderInfo());
                }
                catch (NullPointerException e) {
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The header is unwired on pause and wired again by wireUp on the next resume.
        header.unWire();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Billing gets the first chance at every result. A result that billing handles skips both
        // the superclass and the switch below.
        if (Billing.getInstance() != null && Billing.getInstance().handleActivityResult(requestCode, resultCode, intent)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case ACTIVITY_RESULT_TRIAL_MIGRATION:
                // A cancelled trial migration ends the whole process.
                if (resultCode == RESULT_CANCELED) {
                    AndroidUtil.killMe();
                }
                break;
            case 1:
                // Request code 1 reloads the manager configuration from preferences, but only once
                // the manager is initialized.
                if (RssManager.isInitialized()) {
                    RssManager.configureFromPreferences();
                }
                else {
                    LOG.e(this, "RssManager not initialized, skipping configure");
                }
                break;
            default:
                // Any other request code goes to the channel action handler.
                ChannelActions.doActivityResult(requestCode, resultCode);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes the same observer instances that onStart added, so a start and stop pair leaves
        // no subscription behind.
        RssManager.getChannelFetcherThread().removeObserver(channelListActivityHeader.getFeedUpdateObserver());
        DownloadQueue.getInstance().getDownloadThread().getObservers().remove(channelListActivityHeader.getDownloadObserver());
        Storage.getStorageDirectoryValidator().getObservers().remove(channelListActivityHeader.getStorageDirectoryObserver());
    }

    @Override
    public void onSelected(Channel channel, boolean humanTouch) {
        ChannelFragment channelFragment = ChannelFragmentManager.findChannelFragment(getSupportFragmentManager());
        if (channelFragment == null) {
            if (humanTouch) {
                ChannelActivity.setChannel(channel);
                startActivity(new Intent(this, ChannelActivity.class));
            }
        }
        else {
            channelFragment.setChannel(channel);
            channelFragment.setMultiFragment(true);
            channelFragment.getView().requestFocus();
            ChannelListFragment item = (ChannelListFragment) tabs.getTabAdapter().getItem(0);
            ChannelListFragment.setSelectedChannel(channel);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open popup menu. After that the drawer handler and then the
        // volume-key handler each get a turn. A key handled by any of them returns true and never
        // reaches the superclass.
        boolean b = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && PopupMenu.getInstance().isShowing()) {
            PopupMenu.getInstance().dismiss();
        }
        else if (NavigationDrawer.handleKeyDown(navigationDrawer, keyCode)) {
        } else if (ChromeCastMediaPlayer.onDispatchVolumeKeyEvent(event)) {
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Nothing is restored from the bundle; only a warning is logged.
        LOG.w(this, "Ignoring onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is written to the bundle; only a warning is logged.
        LOG.w(this, "Ignoring onSaveInstanceState");
    }
}
