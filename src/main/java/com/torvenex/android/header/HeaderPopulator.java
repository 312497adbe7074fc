/*
 * Configures a shared header view for several screens. wireUp sets the header container's
 * orientation, fills three text lines, shows or hides the button bar, and hides every floating
 * button and action control. It then re-shows and wires only the ones the given screen code calls
 * for. Each wireUp helper makes one button visible, gives it a label and attaches a click listener
 * that starts another activity or calls into RssManager, BackupRestore or InboxActivity. Because
 * hiding comes before wiring, calling wireUp again on the same view for a different screen leaves
 * no buttons from the previous screen visible. The class holds no state: all methods are static
 * and the constructor is private.
 */
package com.torvenex.android.header;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenex.android.activity.add.AddFeedActivity;
import com.torvenex.android.activity.backup.BackupRestore;
import com.torvenex.android.activity.inbox.InboxActivity;
import com.torvenex.android.activity.playlist.PlaylistActivity;
import com.torvenex.android.activity.playlist.PlaylistSelectorActivity;
import com.torvenex.android.activity.podcast.filter.FilterSelectorActivity;
import com.torvenex.android.util.AndroidUtil;
import com.torvenex.android.util.Constants;
import com.torvenex.android.view.Dialogs;
import com.torvenex.external.R;
import com.torvenex.rss.RssManager;

public final class HeaderPopulator implements Constants{
  /**
   * Resource ids of the four floating buttons. Each screen uses them from BUTTON_1 upward, and
   * BUTTON_4 only appears on the home screen of large or extra-large screens.
   */
  public static final int BUTTON_4 = R.id.ImageButtonFloating4;
  public static final int BUTTON_3 = R.id.ImageButtonFloating3;
  public static final int BUTTON_2 = R.id.ImageButtonFloating2;
  public static final int BUTTON_1 = R.id.ImageButtonFloating1;

  /**
   * Refresh is the third action button; it pairs with ACTION_3_DIVIDER, which has no button
   * constant of its own.
   */
  public static final int ACTION_REFRESH = R.id.imageButtonRefresh;
  private static final int ACTION_1_DIVIDER = R.id.imageViewAction1Divider;
  private static final int ACTION_1_BUTTON = R.id.imageButtonAction1;
  private static final int ACTION_2_DIVIDER = R.id.imageViewAction2Divider;
  private static final int ACTION_2_BUTTON = R.id.imageButtonAction2;
  private static final int ACTION_3_DIVIDER = R.id.imageViewAction3Divider;

  /**
   * Screen codes accepted by wireUp. SCREEN_NONE and SCREEN_INBOX match no branch there, so those
   * screens end up with every floating button and action hidden.
   */
  public final static int SCREEN_NONE = -1;
  public final static int SCREEN_HOME = 0;
  public final static int SCREEN_AUDIO_PLAYLIST = 1;
  public final static int SCREEN_INBOX = 2;
  public final static int SCREEN_DOWNLOAD_QUEUE = 3;
  public final static int SCREEN_BACKUP = 4;

  private HeaderPopulator() {
    //do nothing
  }

  /**
   * castingForScreen selects which buttons are wired, while showBar controls only the button bar
   * container and not the individual buttons inside it. For example, SCREEN_DOWNLOAD_QUEUE shows
   * BUTTON_1 as the failed/partials button and BUTTON_2 as clear queue, while BUTTON_3, BUTTON_4
   * and all actions stay hidden.
   */
  public static void wireUp(View config, Activity activity, int castingForScreen, String headerTitle,
                            String headerStatus, String headerDetails, boolean showBar) {
    //set up the container LinearLayout orientation, switch based on config
    switchOrientation(config, R.id.LinearLayoutHeader);

    updateHeaderText(config, headerTitle, headerStatus, headerDetails);
    showOrHideButtonBar(config, showBar);

    //set up children based on screen
    hideAllWidgets(config);

    // All widgets were just hidden, so each branch only has to show the ones it needs. A screen
    // code matching no branch leaves the header with text but no buttons or actions.
    if(castingForScreen == SCREEN_HOME) {
      wireUpAudio((Button)config.findViewById(BUTTON_1),activity );
      wireUpVideo((Button)config.findViewById(BUTTON_2),activity );
      wireUpNews((Button)config.findViewById(BUTTON_3),activity );
      //big screen
      if(AndroidUtil.isScreenLargeOrXLarge(activity)) {
        // The filter button is added only on large or extra-large screens. On small or normal
        // screens the filter selector is reached through the first action button instead, which
        // wireUpActions shows only there.
        wireUpFilter((Button)config.findViewById(BUTTON_4),activity );
      }
      // Actions appear only on the home screen, and then only on small or normal screens, as
      // decided inside wireUpActions.
      wireUpActions(config, activity, true, true, true);
    } else if(castingForScreen == SCREEN_AUDIO_PLAYLIST) {
      wireUpPlaylistSelector((Button)config.findViewById(BUTTON_1),activity );
    } else if(castingForScreen == SCREEN_DOWNLOAD_QUEUE) {
      wireUpAddFailedAndPartials((Button)config.findViewById(BUTTON_1), activity);
      wireUpClearQueue((Button)config.findViewById(BUTTON_2), activity);
    } else if(castingForScreen == SCREEN_BACKUP) {
      wireUpBackup((Button)config.findViewById(BUTTON_1), activity);
      wireUpRestore((Button)config.findViewById(BUTTON_2), activity);
    }
  }

  /**
   * Maps the three strings onto three TextViews by position: headerStatus goes to the secondary
   * title view and headerDetails to the status view, so argument names and view ids do not line up
   * one-to-one. Can be called on its own to change the text without re-wiring any buttons.
   */
  public static void updateHeaderText(View config, String headerTitle, String headerStatus, String headerDetails) {
    TextView title = (TextView) config.findViewById(R.id.TextViewHeaderTitle);
    title.setText(headerTitle);

    TextView detail = (TextView) config.findViewById(R.id.TextViewHeaderTitleSecondary);
    detail.setText(headerStatus);

    TextView error = (TextView) config.findViewById(R.id.TextViewHeaderStatus);
    error.setText(headerDetails);
  }

  /**
   * Uses GONE rather than INVISIBLE, so a hidden view takes no layout space.
   */
  protected static void showView(View view, boolean show) {
    view.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  /**
   * Resets every floating button, action button and action divider to GONE. The button bar
   * container and ImageHorizontalDivider are handled by other methods.
   */
  private static void hideAllWidgets(View config) {
      config.findViewById(BUTTON_1).setVisibility(View.GONE);
      config.findViewById(BUTTON_2).setVisibility(View.GONE);
      config.findViewById(BUTTON_3).setVisibility(View.GONE);
      config.findViewById(BUTTON_4).setVisibility(View.GONE);

      config.findViewById(ACTION_1_DIVIDER).setVisibility(View.GONE);
      config.findViewById(ACTION_1_BUTTON).setVisibility(View.GONE);

      config.findViewById(ACTION_2_DIVIDER).setVisibility(View.GONE);
      config.findViewById(ACTION_2_BUTTON).setVisibility(View.GONE);

      config.findViewById(ACTION_3_DIVIDER).setVisibility(View.GONE);
      config.findViewById(ACTION_REFRESH).setVisibility(View.GONE);
  }

    private static void showOrHideButtonBar(View config, boolean show) {
      showView(config.findViewById(R.id.LinearLayoutButtonBar), show);
    }

  /**
   * Only the header layout id is handled; any other id falls through to the default and changes
   * nothing. Landscape on a small or normal screen lays the header out horizontally and hides the
   * horizontal divider. Every other combination, such as landscape on a large screen, uses a
   * vertical layout with the divider shown. If the header layout is not found, the divider is left
   * untouched.
   */
  private static void switchOrientation(View view, int resourceId) {
    switch (resourceId) {
      case R.id.LinearLayoutHeader:
       LinearLayout l = ((LinearLayout)view.findViewById(resourceId));
        if(l != null) {
          ImageView divider = ((ImageView)view.findViewById(R.id.ImageHorizontalDivider));
          if(AndroidUtil.isLandscape(view.getResources()) && AndroidUtil.isScreenSmallOrNormal(view.getContext())) {
            l.setOrientation(LinearLayout.HORIZONTAL);
            divider.setVisibility(View.GONE);
          } else {
            l.setOrientation(LinearLayout.VERTICAL);
            divider.setVisibility(View.VISIBLE);
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * On small or normal screens this shows three action buttons with their dividers: filter
   * selector, add feed and refresh channels. On larger screens nothing is shown here, so they stay
   * hidden from hideAllWidgets.
   */
  private static void wireUpActions(View config,final Activity activity, boolean showPlaylist,
                                     boolean showAddFeed, boolean showRefresh) {

    if(AndroidUtil.isScreenSmallOrNormal(activity)) {
      config.findViewById(ACTION_1_DIVIDER).setVisibility(View.VISIBLE);
      ImageButton ib = ((ImageButton)config.findViewById(ACTION_1_BUTTON));
      ib.setVisibility(View.VISIBLE);
      ib.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          activity.startActivity(new Intent(activity, FilterSelectorActivity.class));
        }
      });

      config.findViewById(ACTION_2_DIVIDER).setVisibility(View.VISIBLE);
      ib = ((ImageButton)config.findViewById(ACTION_2_BUTTON));
      ib.setVisibility(View.VISIBLE);
      ib.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          activity.startActivity(new Intent(activity, AddFeedActivity.class));
        }
      });

      config.findViewById(ACTION_3_DIVIDER).setVisibility(View.VISIBLE);
      ib = ((ImageButton)config.findViewById(ACTION_REFRESH));
      ib.setVisibility(View.VISIBLE);
      ib.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          RssManager.refreshChannels(activity,true);
        }
      });
    }
  }

  /**
   * The click runs the backup straight away, with no confirmation step.
   */
  private static void wireUpBackup(Button button, final Activity activity) {
    button.setVisibility(View.VISIBLE);
    button.setText("BACKUP");
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        BackupRestore.backup(activity);
      }
    });
  }

  private static void wireUpRestore(Button button, final Activity activity) {
    button.setVisibility(View.VISIBLE);
    button.setText("RESTORE");
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Restore is only set up when a backup exists; otherwise a message dialog explains why
        // nothing happens.
        if(!BackupRestore.isBackupExists()) {
         Dialogs.showMessage(activity, "No backup", "A backup does not exist", false);
        } else {
          BackupRestore.createPendingRestore(activity);
        }
      }
    });
  }

  private static void wireUpAddFailedAndPartials(Button button, final Activity activity) {
    button.setVisibility(View.VISIBLE);
    button.setText("QUEUE FAILED/PARTIALS");
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        RssManager.addFailedAndPartialToQueue();
        // The toast is shown after the call returns, without reading any result from it.
        Toast.makeText(activity.getBaseContext(), "Added failed and partials to queue", Toast.LENGTH_SHORT)
            .show();
      }
    });
  }

  private static void wireUpClearQueue(Button button, final Activity activity) {
    button.setVisibility(View.VISIBLE);
    button.setText("CLEAR QUEUE");
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Empties the whole download queue at once, with no confirmation dialog.
        RssManager.getDownloadQueue().removeAll();
        Toast.makeText(activity, "Queue cleared", Toast.LENGTH_SHORT)
          .show();
      }
    });
  }

  private static void wireUpPlaylistSelector(Button button, final Activity activity) {
    button.setVisibility(View.VISIBLE);
    button.setText("SELECT PLAYLIST");
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        activity.startActivity(new Intent(activity, PlaylistSelectorActivity.class));
      }
    });
  }

  /**
   * AUDIO opens PlaylistActivity, not the inbox used by VIDEO and NEWS.
   */
  private static void wireUpAudio(Button button, final Activity activity) {
    button.setVisibility(View.VISIBLE);
    button.setText("AUDIO");
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        activity.startActivity(new Intent(activity, PlaylistActivity.class));
      }
    });
  }

  private static void wireUpNews(Button button, final Activity activity) {
    button.setVisibility(View.VISIBLE);
    button.setText("NEWS");
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // init is called with 1 here and with 0 in wireUpVideo before starting the same
        // InboxActivity. That argument is the only thing that makes NEWS and VIDEO differ.
        InboxActivity.init(1);
        activity.startActivity(new Intent(activity, InboxActivity.class));
      }
    });
  }

  private static void wireUpVideo(Button button, final Activity activity) {
    button.setVisibility(View.VISIBLE);
    button.setText("VIDEO");
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        InboxActivity.init(0);
        activity.startActivity(new Intent(activity, InboxActivity.class));
      }
    });
  }

  /**
   * Same destination as the first action button, and used on the screen sizes where that action
   * row is not shown.
   */
  private static void wireUpFilter(Button button, final Activity activity) {
    button.setVisibility(View.VISIBLE);
    button.setText("FILTER");
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        activity.startActivity(new Intent(activity, FilterSelectorActivity.class));
      }
    });
  }
}
