/*
 * Builds and runs the app's left-side slide-out menu. configure finds the DrawerLayout in the
 * given view, attaches a listener, fills an expandable list with top-level entries and a
 * collapsible "More" group, and wires up a separate Settings row. Tapping an entry with no
 * children runs its action and closes the drawer; tapping one with children flips its opened flag
 * and lets the list expand it. While the drawer is open, the inner listener runs an update handler
 * that rewrites the status line, and it registers the refresh entry as an observer of the channel
 * fetcher; closing the drawer stops both. configure must run first, since most methods dereference
 * drawerLayout.
 */
package com.welrifen.navigationdrawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrifen.activity.configuration.SettingsEditActivity;
import com.welrifen.activity.eventlog.EventLogActivity;
import com.welrifen.activity.eventlog.EventLogAdapter;
import com.welrifen.activity.podcast.ChannelMover;
import com.welrifen.activity.podcast.NavigationDrawerUpdateHandler;
import com.welrifen.activity.subscribe.SubscribeActivity;
import com.welrifen.core.RssManager;
import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.downloadqueue.DownloadQueueActivity;
import com.welrifen.core.item.Item;
import com.welrifen.sync.FeedSynchronizer;
import com.welrifen.themes.ThemedIcons;
import com.welrifen.themes.Themes;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.Constants;
import com.welrifen.util.Dialogs;
import com.welrifen.util.FileUtil;
import com.welrifen.util.LOG;
import com.welrifen.util.LogArchive;
import com.welrifen.util.UpdateHandler;
import com.welrifen.util.storage.Storage;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.ArchiveException;

public class NavigationDrawer implements Constants {

	/**
	 * Set by configure and null until then; isOpen and openDrawer check for that null.
	 */
	private DrawerLayout drawerLayout;

	
	/**
	 * The drawer uses one listener instance for its whole lifetime; the detach hook also calls it
	 * directly so the open-state work gets undone.
	 */
	private DrawerLayout.DrawerListener drawerListener = new NavigationDrawerListener();
	/**
	 * Shared by three parts: buildAdapter places its entry first in the list, configureListView
	 * hands it the adapter, and the listener registers it as a fetcher observer.
	 */
	private NavigationEntryRefresh navigationEntryRefresh = new NavigationEntryRefresh();

	/**
	 * Every open, close and state query targets the drawer at this edge.
	 */
	private static final int DRAWER_GRAVITY = Gravity.LEFT;

	
	/**
	 * Must be called once, with the activity and its root layout, before the key handler or any
	 * drawer toggling is used.
	 */
	public void configure(final Activity activity, final View view) {
		drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerListener(drawerListener);
		// The detach hook calls the closed callback by hand, so the update handler is stopped and
		// the observer unregistered even when the drawer is still open at detach time.
		drawerLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				if (isOpen()) {
					drawerListener.onDrawerClosed(v);
				}
			}
		});
		configureListView(activity, view);
		// The status line starts empty; text appears only once the drawer opens and the handler
		// fires.
		setStatusText("");
	}

	
	/**
	 * Static so that callers can pass a drawer that may be null; it returns true only when the key
	 * was acted on. Back closes an open drawer and Menu toggles it; for example, Back with the
	 * drawer closed returns false, leaving the key to the caller.
	 */
	public static boolean handleKeyDown(NavigationDrawer navigationDrawer, int keyCode) {
		boolean handled = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (navigationDrawer != null) && (navigationDrawer.isOpen())) {
			navigationDrawer.closeDrawer();
		} else if ((keyCode == KeyEvent.KEYCODE_MENU) && (navigationDrawer != null)) {
			navigationDrawer.toggleOpenClose();
		} else {
			handled = false;
		}
		return handled;
	}

	private void toggleOpenClose() {
		if (!isOpen()) {
			openDrawer();
		} else {
			closeDrawer();
		}

	}

	/**
	 * Order matters: the theme is applied first, then the adapter is built (which adds the refresh
	 * entry), and init runs last so the refresh entry has its adapter and view before the drawer
	 * can open and call update.
	 */
	private void configureListView(final Activity activity, final View view) {
		ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.navigation_drawer_listview);

		applyTheme(view);

		final ExpandableListViewAdapter adapter = buildAdapter(activity);

		configureSettingsNavigationEntry(activity, view);

		listView.setAdapter(adapter);
		
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition,
					final long id) {
				boolean consumed = true;

				NavigationEntry navigationEntry = adapter.getGroup(groupPosition);

				// Leaf groups act like buttons, while groups with children (only More here)
				// toggle.
				if (adapter.getGroup(groupPosition).getChildItemList().size() == 0) {
					navigationEntry.doAction();
					closeDrawer();
				} else {
					// This flag drives More's arrow icon through its overridden getResourceId.
					navigationEntry.opened = !navigationEntry.opened;
					// Let the list view expand or collapse the group
					consumed = false;
				}

				// Returning true stops ExpandableListView from expanding the clicked group.
				return consumed;
			}

		});

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition,
					final int childPosition, final long id) {

				NavigationEntry parentEntry = adapter.getGroup(groupPosition);
				// Children are read straight from the parent's list, so child positions match the
				// order they were added in buildAdapter.
				NavigationEntry navigationEntry = parentEntry.getChildItemList().get(childPosition);
				navigationEntry.doAction();

				closeDrawer();

				return true;

			}
		});

		navigationEntryRefresh.init(adapter, view);
	}

	/**
	 * Top-level order is refresh, Subscribe, Download Queue, Help, More. More holds Event Log, an
	 * optional Rate us, Report Problem, Licenses, About and Exit. Every entry passes false for
	 * showDivider.
	 */
	private ExpandableListViewAdapter buildAdapter(final Activity activity) {
		List<NavigationEntry> navigationEntries = new ArrayList<NavigationEntry>();
		// Main list

		navigationEntries.add(navigationEntryRefresh.getNavigationEntry());

		navigationEntries.add(new NavigationEntry("Subscribe", ThemedIcons.getActionId(ThemedIcons.ActionIcon.Add),
				new NavigationEntry.INavigationAction() {
					public void doAction() {
						activity.startActivity(new Intent(activity, SubscribeActivity.class));
					}
				}, false));

		navigationEntries.add(new NavigationEntry("Download Queue",
				ThemedIcons.getActionId(ThemedIcons.ActionIcon.Download), new NavigationEntry.INavigationAction() {
			public void doAction() {
				activity.startActivity(new Intent(activity, DownloadQueueActivity.class));
			}
		}, false));
		navigationEntries.add(new NavigationEntry("Help", ThemedIcons.getActionId(ThemedIcons.ActionIcon.Help),
				new NavigationEntry.INavigationAction() {
					public void doAction() {
						new Help().showDialog(activity);
					}
				}, false));

		// Child list under More

		NavigationEntry navigationEntryMore = new NavigationEntry("More", R.drawable.ic_action_arrow_down_light,
				new NavigationEntry.INavigationAction() {
					// No action is needed here, because the group click handler never calls
					// doAction on a group that has children.
					public void doAction() {
					}

				}, false) {
			// Switches between up and down arrows based on the opened flag; this override never
			// returns the drawable passed to the constructor.
			public int getResourceId() {
				return this.opened ? ThemedIcons.getActionId(ThemedIcons.ActionIcon.ArrowUp)
						: ThemedIcons.getActionId(ThemedIcons.ActionIcon.ArrowDown);
			}

		};
		navigationEntries.add(navigationEntryMore);

		navigationEntryMore.getChildItemList().add(
				new NavigationEntry("Event Log", ThemedIcons.getActionId(ThemedIcons.ActionIcon.EventLog),
						new NavigationEntry.INavigationAction() {

							@Override
							public void doAction() {
								EventLogAdapter.getInstance().init(activity);
								activity.startActivity(new Intent(activity, EventLogActivity.class));
							}
						}, false));

		final ApplicationRater rater = new ApplicationRater(activity);
		// Rate us is added only when isDoRating returns true, and the same rater instance is
		// captured for the click.
		if (rater.isDoRating()) {
			navigationEntryMore.getChildItemList().add(
					new NavigationEntry("Rate us", ThemedIcons.getActionId(ThemedIcons.ActionIcon.AndroidMarket),
							new NavigationEntry.INavigationAction() {
								public void doAction() {
									rater.rate();
								}
							}, false));

		}
    	
        navigationEntryMore.getChildItemList().add(new NavigationEntry("Report Problem", ThemedIcons.getActionId(ThemedIcons.ActionIcon.ReportProblem),
                new NavigationEntry.INavigationAction() {
                    public void doAction() {
						try {
							// Writes device details, the app version and the sync cloud key to
							// device-info.txt in the storage folder, then zips that file with the
							// two log files into logs.zip in the same folder.
							String systemLog = AndroidUtil.getDeviceInfo();
							systemLog += "\r\nWelriFen version: " + AndroidUtil.getVersionNumber(activity);
							systemLog += "\r\nCloud key: " + FeedSynchronizer.getInstance().getCloudKey().getKey();
							
							String logDirectory = Storage.getStorageDirectory() + "/WelriFen/";
							FileUtil.writeToFile(logDirectory + "device-info.txt", systemLog.getBytes());
							
							final LogArchive logPackage = new LogArchive();
							logPackage.open(logDirectory + "logs.zip");
							logPackage.addEntry(logDirectory + "device-info.txt");
							logPackage.addEntry(logDirectory + "log-welrifen.txt");
							logPackage.addEntry(logDirectory + "log-welrifen.txt.0");
							logPackage.close();
							
							// The email prompt is reached only when writing and zipping threw no
							// exception; Yes hands the archive's absolute path to sendEmail.
							new AlertDialog.Builder(activity).setTitle("Email logs")
								.setMessage("Logs were written to " + logDirectory + ".\n\nWould you like to email the logs to support (please include a description of the problem) ?\n\nLogs may contain sensitive data but will only be used to resolve software problems.")
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int which) { 
										AndroidUtil.sendEmail(activity, logPackage.getAbsoluteFilename());
										
										dialog.dismiss();
									}
								}).setNegativeButton("No", new DialogInterface.OnClickListener() {	
									@Override public void onClick(final DialogInterface dialog, final int which) { dialog.dismiss(); } 
								}).show();
							
							
						} catch (IOException e) {
							// Either checked failure is shown in the exception dialog instead of
							// the email prompt.
							Dialogs.showException(activity, e, false);
						} catch (ArchiveException e) {
							Dialogs.showException(activity, e, false);
						}
                    }
                }, false));

		navigationEntryMore.getChildItemList().add(
				new NavigationEntry("Licenses", ThemedIcons.getActionId(ThemedIcons.ActionIcon.Licenses),
						new NavigationEntry.INavigationAction() {
							public void doAction() {
								String url = "http://www.app-vendor.example/OpenSourceLicenses";
								// Opens the licence page in whatever app handles a view intent for
								// that URL.
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
						}, false));
		
		navigationEntryMore.getChildItemList().add(
				new NavigationEntry("About", ThemedIcons.getActionId(ThemedIcons.ActionIcon.About),
						new NavigationEntry.INavigationAction() {
							public void doAction() {
								new About().showDialog(activity);
							}
						}, false));
		
		navigationEntryMore.getChildItemList().add(new NavigationEntry("Exit", ThemedIcons.getActionId(ThemedIcons.ActionIcon.Exit),
				new NavigationEntry.INavigationAction() {
					public void doAction() {
						// The RSS manager is stopped before the process is killed.
						RssManager.stop();
						AndroidUtil.killMe();
					}
				}, false));

		
		ExpandableListViewAdapter adapter = new ExpandableListViewAdapter(activity, navigationEntries);
		adapter.notifyDataSetChanged();
		return adapter;
	}

	/**
	 * Settings sits in its own fixed row outside the expandable list, so it gets its own icon,
	 * label and click handler.
	 */
	private void configureSettingsNavigationEntry(final Activity activity, final View view) {
		ViewGroup viewGroup = getSettingsViewContainer(view);
		ImageView settingsIcon = (ImageView) viewGroup.findViewById(R.id.imageViewNavigationEntryIcon);
		settingsIcon.setImageResource(ThemedIcons.getActionId(ThemedIcons.ActionIcon.Settings));

		TextView textView = getSettingsTextView(viewGroup);
		textView.setText("Settings");

		viewGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started for a result with request code 1, so the hosting activity's
				// onActivityResult receives the outcome.
				activity.startActivityForResult(new Intent(activity, SettingsEditActivity.class), 1);
				closeDrawer();
			}
		});
	}

	/**
	 * Reads drawerLayout, so it depends on configure having set that field first.
	 */
	private void applyTheme(final View view) {
		Themes.Adapters.Row.Background.apply(view.findViewById(R.id.left_drawer));

		Themes.ListViews.applyDivider(drawerLayout.findViewById(R.id.NavigationDrawerDivider1));
		TextView textViewSettings = getSettingsTextView(getSettingsViewContainer(view));
		Themes.Text.applyTextAppearance(textViewSettings, R.style.Row_Primary_Dark);
	}

	private TextView getSettingsTextView(final ViewGroup viewGroup) {
		return (TextView) viewGroup.findViewById(R.id.textViewNavigationEntryDescription);
	}

	private ViewGroup getSettingsViewContainer(final View view) {
		return (ViewGroup) view.findViewById(R.id.NavigationDrawerSettings);
	}

	/**
	 * Closes only when the drawer is open, so repeated calls do nothing; it assumes configure has
	 * run.
	 */
	private void closeDrawer() {
		if (drawerLayout.isDrawerOpen(DRAWER_GRAVITY)) {
			drawerLayout.closeDrawer(DRAWER_GRAVITY);
		}
	}

	private void setStatusText(String statusText) {
		// The status TextView is looked up on every call rather than cached.
		TextView textViewStatus = (TextView) drawerLayout.findViewById(R.id.textViewNavigationDrawerStatus);
		textViewStatus.setText(statusText);
	}

	private boolean isOpen() {
		return (drawerLayout != null) && drawerLayout.isDrawerOpen(DRAWER_GRAVITY);
	}

	private void openDrawer() {
		// Skips opening when there is no layout yet or the drawer is already open.
		boolean canOpen = (drawerLayout != null) & !isOpen();
		if (canOpen) {
			drawerLayout.openDrawer(DRAWER_GRAVITY);
		}
	}

	/**
	 * Ties status updates to the drawer: the update handler and the fetcher observer exist only
	 * between an open and a close.
	 */
	private class NavigationDrawerListener implements DrawerLayout.DrawerListener, UpdateHandler.IUpdateListener {
		UpdateHandler updateHandler;

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {

		}

		@Override
		public void onDrawerOpened(View drawerView) {

			// A fresh handler is created on each opening, because onDrawerClosed drops the old
			// one.
			if (updateHandler == null) {
				updateHandler = new NavigationDrawerUpdateHandler();
			}
			updateHandler.setUpdateListener(this);
			updateHandler.start();

			RssManager.getChannelFetcherThread().addObserver(navigationEntryRefresh);
			// Called once with no event, so the refresh entry reflects the current queue at once
			// instead of waiting for the first fetcher notification.
			navigationEntryRefresh.update(null);
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			// Guarded so that a close with no handler running only unregisters the observer.
			if (updateHandler != null) {
				updateHandler.stop();
				updateHandler = null;
			}
			RssManager.getChannelFetcherThread().removeObserver(navigationEntryRefresh);
		}

		@Override
		public void onDrawerStateChanged(int newState) {
		}

		@Override
		public void onHandlerUpdate() {
			setStatusText(getStatusTextImpl());
		}

		/**
		 * Picks one message by priority, and the first match wins: missing external storage,
		 * channel move mode, a busy fetcher, a non-empty download queue, blocked feed updates, a
		 * sync status, and otherwise the fetcher's last status. Any exception is logged and leaves
		 * the text empty.
		 */
		private String getStatusTextImpl() {
			String currentStatus = "";

			try {
				if (!Storage.isExternalStorageAvailable()) {
					currentStatus = "EXTERNAL STORAGE UNAVAILABLE";
				} else if (ChannelMover.getInstance().isMoveMode()) {
					currentStatus = "Moving feed, press where you would like to insert feed";
				} else if (RssManager.getChannelFetcherThread().isBusy()) {
					currentStatus = RssManager.getChannelFetcherThread().getUpdateStatusText();
				} else if (DownloadQueue.getInstance().size() > 0) {
					// With downloads queued, a failing download condition takes priority;
					// otherwise the head of the queue decides. For example, three queued items
					// whose first is not downloading show "3 episodes queued".
					String failingDownloadCondition = RssManager.getDownloadConditions().getFailingDownloadCondition(
							true);
					if (failingDownloadCondition != null) {
						currentStatus = failingDownloadCondition;
					} else {
						Item downloadingItem = DownloadQueue.getInstance().elementAt(0);

						// If the head item is null, the status stays empty.
						if (downloadingItem != null) {
							if (downloadingItem.getState() == Item.States.DOWNLOADING) {
								currentStatus = "Downloading episode: " + downloadingItem.getTitleForDisplay();
							} else {
								currentStatus = DownloadQueue.getInstance().size() + " episodes queued";
							}
						}
					}
				} else if (RssManager.getChannelFetcherThread().getChannelUpdateConditions().isUpdateBlocked()) {
					currentStatus = "Feed update - "
							+ RssManager.getChannelFetcherThread().getChannelUpdateConditions().getFailingCondition();
				} else if (FeedSynchronizer.getInstance().getStatus() != null) {
					currentStatus = FeedSynchronizer.getInstance().getStatus();
				} else {
					currentStatus = RssManager.getChannelFetcherThread().getUpdateStatus().getStatus();
				}
			} catch (Exception e) {
				LOG.e(NavigationDrawer.class, "Updating Status", e);
			}

			return currentStatus;
		}
	};

}
