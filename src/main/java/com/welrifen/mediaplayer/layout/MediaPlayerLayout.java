/*
 * Controls how the media player bar is laid out and how its more-menu buttons behave. A static
 * mode, LAYOUT_SMALL (mini player shown) or LAYOUT_GONE (only the more buttons shown), is toggled
 * by switchLayout, applied by attachMediaPlayerLayout and saved as a preference.
 * attachMediaPlayerLayout also moves the middle content so it sits above the bar or at the bottom
 * of the parent. A static observer refreshes the now-playing button image when the current item
 * changes, and wireUpMoreButton gives each more button a popup of ICoreAction entries.
 */
package com.welrifen.mediaplayer.layout;

import android.app.Activity;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrifen.core.DoggAdapter;
import com.welrifen.core.RssManager;
import com.welrifen.core.actions.ICoreAction;
import com.welrifen.core.feed.FeedThumbnail;
import com.welrifen.mediaplayer.CurrentItemChangedEvent;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.variablespeed.ActionVariableSpeedSelector;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.ApiCompatibility;
import com.welrifen.util.Constants;
import com.welrifen.util.LOG;
import com.welrifen.util.PreferenceUtil;
import com.welrifen.util.ToolTipDisplayer;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.util.List;

public class MediaPlayerLayout implements Constants {

    public static final int LAYOUT_GONE = -1;
    public static final int LAYOUT_SMALL = 0;

    /**
     * Starts as LAYOUT_SMALL; attachMediaPlayerLayout treats any value other than LAYOUT_GONE as
     * shown.
     */
    private static int currentMediaLayout = LAYOUT_SMALL;

    /**
     * Expects CurrentItemChangedEvent instances, since the event is cast below; the view is
     * fetched from the controller on each update.
     */
    private static Observer nowPlayingButtonCurrentItemObserver = new Observer() {
        public void update(final BaseEvent<?> event) {
            View mediaPlayerView = MediaPlayerController.instance().getMediaPlayerView();
            if (mediaPlayerView != null) {
                ImageView nowPlayingButton = (ImageView) mediaPlayerView.findViewById(R.id.ImageButtonNowPlaying);
                CurrentItemChangedEvent currentItemChangedEvent = (CurrentItemChangedEvent) event;
                if (null != nowPlayingButton) {
                    // A non-null item loads its channel's thumbnail into the button and the
                    // frame's background image view; a null item clears the button's image and
                    // tag.
                    if (currentItemChangedEvent.item != null) {
                        View backgroundFrame = mediaPlayerView.findViewById(R.id.LinearLayoutMediaPlayer);
                        new FeedThumbnail().populate(currentItemChangedEvent.item.getChannel(), nowPlayingButton, null,
                                FeedThumbnail.findBackgroundImageView(backgroundFrame), null);
                    } else {
                        nowPlayingButton.setImageDrawable(null);
                        nowPlayingButton.setTag(null);
                    }
                }
            } else {
                LOG.i(nowPlayingButtonCurrentItemObserver, "Media player view is null, cannot load image on now playing button");
            }
        }
    };

    public static Observer getNowPlayingCurrentItemObserver() {
        return nowPlayingButtonCurrentItemObserver;
    }

    public static int getCurrentMediaLayout() {
        return currentMediaLayout;
    }

    /**
     * Only stores the value; the view changes on the next attachMediaPlayerLayout call, and
     * nothing is saved.
     */
    public static void setCurrentMediaLayout(int currentMediaLayout) {
        MediaPlayerLayout.currentMediaLayout = currentMediaLayout;
    }

    public static void switchLayout(Activity activity) {
        // Flips between the two modes: -1 becomes 0 and 0 becomes -1, and any other stored value
        // becomes -1.
        currentMediaLayout = (currentMediaLayout == MediaPlayerLayout.LAYOUT_GONE) ? MediaPlayerLayout.LAYOUT_SMALL : MediaPlayerLayout.LAYOUT_GONE;
        attachMediaPlayerLayout(activity, MediaPlayerController.instance().getMediaPlayerView());
        // Saved after the view is updated, as the string "-1" or "0" under current_media_layout.
        PreferenceUtil.savePreference(RssManager.getContext(), "current_media_layout", String.valueOf(currentMediaLayout));
    }

    public static void attachMediaPlayerLayout(Activity activity, View mediaPlayerView) {
        // Shown mode displays the full mini player and hides the more-only strip; LAYOUT_GONE does
        // the reverse.
        boolean miniPlayerLayout = (currentMediaLayout != LAYOUT_GONE);
        AndroidUtil.setVisibility(mediaPlayerView, R.id.LinearLayoutMediaPlayer, miniPlayerLayout);
        AndroidUtil.setVisibility(mediaPlayerView, R.id.LinearLayoutMediaPlayerMoreOnly, !miniPlayerLayout);
        // The tooltip is offered only while an item is loaded, and it is passed the key
        // tooltip_launch_car_mode along with its text.
        if (MediaPlayerController.instance().getCurrentItem() != null) {
            new ToolTipDisplayer().showToolTip(activity, mediaPlayerView, mediaPlayerView.findViewById(R.id.LayoutNowPlaying), "Launch car mode", "tooltip_launch_car_mode");
        }

        // Place the middle layout above the media player when it is shown, otherwise at the bottom of the parent
        LinearLayout layoutMiddle = (LinearLayout) mediaPlayerView.findViewById(R.id.IncludeMiddle);
        // The cast requires IncludeMiddle to be a direct child of a RelativeLayout; its params are
        // changed in place.
        RelativeLayout.LayoutParams mp = (RelativeLayout.LayoutParams) layoutMiddle.getLayoutParams();
        if (miniPlayerLayout) {
            mp.bottomMargin = (int) mediaPlayerView.getResources().getDimension(R.dimen.media_player_vertical_offset);
            mp.addRule(RelativeLayout.ABOVE, R.id.LinearLayoutMediaPlayerContainer);
            // Each branch removes the rule the other branch adds, because addRule leaves existing
            // rules set, so after a switch ABOVE and ALIGN_PARENT_BOTTOM would otherwise both
            // remain.
            ApiCompatibility.removeRule(mp, RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            mp.bottomMargin = 0;
            mp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ApiCompatibility.removeRule(mp, RelativeLayout.ABOVE);
        }
    }

    /**
     * Both more buttons get the same action list; the first uses a vertical offset of -65 and the
     * second -25, each converted through getPixelFromDensity when the popup opens.
     */
    public static void wireUpMoreButtons(MediaPlayerController mediaPlayerController, Activity activity, View mediaPlayerView, final List<ICoreAction> actions) {
        wireUpMoreButton(mediaPlayerController, activity, (ImageButton) mediaPlayerView.findViewById(R.id.MediaPlayerButtonMoreMenu), actions, -65);
        wireUpMoreButton(mediaPlayerController, activity, (ImageButton) mediaPlayerView.findViewById(R.id.MediaPlayerButtonMoreMenu2), actions, -25);
    }

    public static void wireUpMoreButton(final MediaPlayerController mediaPlayerController, final Activity activity, ImageButton moreButton, final List<ICoreAction> actions, final int verticalOffset) {
        if (null != moreButton) {
            // An empty action list hides the button and attaches no listener.
            if (actions.size() == 0) {
                AndroidUtil.setVisibility(moreButton, false);
            } else {
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The adapter and popup are rebuilt on every click, so titles such as the
                        // show/hide label are read again each time.
                        final DoggAdapter<ICoreAction> popupAdapter = new DoggAdapter<ICoreAction>(view.getContext()) {
                            @Override
                            protected void populateView(View view, ICoreAction item, int position) {
                                TextView text = (TextView) view.findViewById(R.id.textViewPopupMenuItem);
                                text.setText(item.getTitle());
                            }
                            @Override
                            protected int getLayoutId() {
                                return R.layout.popup_menu_list_item;
                            }
                        };
                        
                        final ListPopupWindow popup = new ListPopupWindow(view.getContext());
                        for (ICoreAction action : actions) {
                            // The variable speed selector is listed only while variable speed is
                            // enabled, checked at click time; every other action is always listed.
                            if (!(action instanceof ActionVariableSpeedSelector) || MediaPlayerController.getVariableSpeed().isVariableSpeedEnabled()) {
                                popupAdapter.add(action);
                            }
                        }
                        popup.setAdapter(popupAdapter);
                        popup.setAnchorView(view);
                        popup.setContentWidth(AndroidUtil.getPixelFromDensity(activity.getResources(), 180));
                        popup.setVerticalOffset(AndroidUtil.getPixelFromDensity(activity.getResources(), verticalOffset));
                        popup.setModal(true);
                        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The popup is dismissed first, then the action at the clicked
                                // position runs with the activity and the clicked row view.
                                popup.dismiss();
                                ICoreAction action = popupAdapter.getItem(position);
                                action.doAction(activity, view);
                            }
                        });
                        popup.show();
                    }
                });
            }
        }
    }
}
