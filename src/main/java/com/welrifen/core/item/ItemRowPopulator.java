/*
 * Fills one item row of a list: feed header and thumbnails, title and a details line, media-type
 * icon, state icons, a progress pie and the context-menu button. populateView is the entry point
 * and runs the steps in a fixed order. The header step hides viewHolder.itemState whenever the
 * feed header is shown, and the feed-image step then sets that view's visibility again from
 * showItemState, so the later call decides. Row views are found by id on the passed row, with the
 * holder supplying cached views. The only per-instance state is the multi-select flag, which
 * decides whether the feed thumbnail is made selectable.
 */
package com.welrifen.core.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrifen.core.DoggAdapter;
import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.feed.FeedThumbnail;
import com.welrifen.core.item.actions.IItemAction;
import com.welrifen.core.item.actions.ItemActionPopup;
import com.welrifen.core.item.actions.ItemActionPopupAdapterBuilder;
import com.welrifen.core.item.itemslist.ItemViewHolder;
import com.welrifen.core.item.multiselect.MultiSelector;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.themes.Icons;
import com.welrifen.themes.ThemedMediaIcons;
import com.welrifen.themes.Themes;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.FileUtil;
import com.welrifen.util.LOG;
import com.welrifen.util.LogEvent;
import com.welrifen.util.MathUtil;
import com.filippudak.ProgressPieView.ProgressPieView;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringEscapeUtils;

public class ItemRowPopulator {

	/**
	 * Put before each detail segment as HTML-escaped text; it becomes a non-breaking space, middle
	 * dot, non-breaking space run only when populateItemDetails unescapes the whole details
	 * string.
	 */
	private static final String DOT_SURROUNDED_BY_SPACES = " &nbsp;&#183;&nbsp;";
	
	/**
	 * Defaults to true; when false, populateFeedImage skips registering the thumbnail with the
	 * shared MultiSelector.
	 */
	private boolean supportsMultiSelect = true;
	
	public ItemRowPopulator() {
		
	}
	
	/**
	 * Order matters: populateHeader may hide viewHolder.itemState, and populateFeedImage, which
	 * runs after it, sets that view's visibility from showItemState. The details line always
	 * starts with the separator because showFirstEllipsis is passed as true, and a null activity
	 * hides the context button.
	 */
	public void populateView(final BaseAdapter adapter, final ItemViewHolder viewHolder, final View view, final Item item, final boolean showFeedHeader, final boolean showImage, final boolean showDraggable, final boolean showItemState, final Activity activity) {
		populateHeader(view, viewHolder, item, showFeedHeader);
		populateImage(viewHolder, showImage);
		populateFeedImage(view, viewHolder, item, showItemState);
		populateChangeables(view, item);
		populateItemDetails(view, item, true, showDraggable);
		populateContextButton(view, viewHolder, adapter, activity, item);
	}
	
	public void setSupportsMultiSelect(boolean supportsMultiSelect) {
		this.supportsMultiSelect = supportsMultiSelect;
	}

	/**
	 * With no activity there is nothing to host the popup, so the button and its icon are hidden.
	 * Otherwise the popup adapter is built inside onClick, so its actions are computed for the
	 * item each time the button is pressed rather than once at bind time.
	 */
	public void populateContextButton(final View view, final ItemViewHolder viewHolder, final BaseAdapter adapter, final Activity activity, final Item item) {
		if(activity != null) {
			viewHolder.buttonContext.setVisibility(View.VISIBLE);
			viewHolder.buttonContext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View anchorView) { 
					// If multi select mode, pressing the popup for a particular item has no effect
					if(! MultiSelector.getInstance().isMultiSelectMode()) {
						new ItemActionPopup().showPopup(adapter, getPopupAdapter(activity, item), activity, item);
					} else {
						LOG.i(ItemRowPopulator.class, "Ignoring context popup when multi select is enabled");
					}
				}
			});
		} else {
			viewHolder.buttonContext.setVisibility(View.GONE);
			viewHolder.imageViewContextIcon.setVisibility(View.GONE);
		}
	}

	public DoggAdapter<IItemAction> getPopupAdapter(final Activity activity, Item item) {
		return ItemActionPopupAdapterBuilder.buildItemListPopupAdapter(activity, item);
	}

	/**
	 * Only the drag-handle layout's visibility changes, set directly from showDraggable.
	 */
	static void populateDragHandle(View currView, boolean showDraggable, TextView textViewItemTitle) {
		AndroidUtil.setVisibility(currView, R.id.LayoutDragHandle, showDraggable);
	}

	private void populateFeedImage(View currView, ItemViewHolder viewHolder, Item item, boolean showItemState) {
		AndroidUtil.setVisibility(viewHolder.itemState, showItemState);

		// Thumbnail views are searched under LayoutItemRow, while populateHeader searches the
		// whole row view.
		ViewGroup view = (ViewGroup) currView.findViewById(R.id.LayoutItemRow);
		FeedThumbnail thumbnail = new FeedThumbnail();
		thumbnail.populate(item.getChannel(), FeedThumbnail.findFeedImageView(view), FeedThumbnail.findFeedTypeImageView(view), FeedThumbnail.findBackgroundImageView(view), null);
		
		if(supportsMultiSelect) {
			// Only the LayoutFeedThumbnail view is registered with the shared MultiSelector, not
			// the whole row.
			MultiSelector.getInstance().makeViewSelectable(item, view.findViewById(R.id.LayoutFeedThumbnail));
		}
	}
	
	void populateHeader(View currView, ItemViewHolder viewHolder, Item item, boolean showFeedHeader) {
		// channelHeader can be null in the holder, but the title and thumbnail below are still set
		// whenever showFeedHeader is true.
		if(viewHolder.channelHeader != null) {
			AndroidUtil.setVisibility(viewHolder.channelHeader, showFeedHeader);
		}
		
		if(showFeedHeader) {
			viewHolder.channelTitle.setText(item.getChannel().getTitleOrNickname());
			
			FeedThumbnail thumbnail = new FeedThumbnail();
			thumbnail.populate(item.getChannel(), FeedThumbnail.findFeedImageView(currView), FeedThumbnail.findFeedTypeImageView(currView), FeedThumbnail.findBackgroundImageView(currView), null);
			thumbnail.setPadding(currView, 8);
			
			// Hide the item state to prevent flashing old state while loading in new state
			AndroidUtil.setVisibility(viewHolder.itemState, false);
		}
	}
	
	private void populateImage(ItemViewHolder viewHolder, boolean showImage) {
		AndroidUtil.setVisibility(viewHolder.background, R.id.blah2, showImage);
	}
	
	/**
	 * Builds the details line in a fixed order: relative publish date, then, for non-news items
	 * only, duration, a readable size and the file extension. addInfoToDetails skips empty pieces,
	 * and the LogEvent marks each stage as it completes.
	 */
	public void populateItemDetails(View currView, Item item, boolean showFirstEllipsis, boolean showDraggable) {
		final LogEvent le = new LogEvent(this, "populateItemDetails");
		TextView textViewItemTitle = (TextView)currView.findViewById(R.id.textViewItemTitle);
		textViewItemTitle.setText(item.getTitleForDisplay());
		le.append("getTitleForDisplay");
		populateDragHandle(currView, showDraggable, textViewItemTitle);
		le.append("populateDragHandle");

		ImageView imageViewItemType = (ImageView)currView.findViewById(R.id.imageViewIconType);			
		setMediaTypeImage(item.getType(), imageViewItemType);
		le.append("setMediaTypeImage");
		
		currView.getContext().getResources();
		String details = "";
		details = addInfoToDetails(details, item.getPubDateRelative(), showFirstEllipsis);
		le.append("newsOnly");
		// Lots of special casing for news. When you think about it, episode length and size are irrelevant.
		if(item.getType() != Item.ItemTypes.NEWS) {
			details = addInfoToDetails(details, item.getDuration(), showFirstEllipsis);
			
			String filename = item.getFilename();

			String size = FileUtil.getPrettyFilesize(item.getLength());
			if(size.equals("Size ??") && item.isOnDisk()) {
				// Size not set in feed, but the file is correctly populated
				File f = new File(filename);				
				// File.length() returns 0 rather than throwing when the path does not exist, so
				// the fallback then shows a zero size.
				long sizeInt = f.length();

				size = FileUtil.getPrettyFilesize(String.valueOf(sizeInt));
			}
			details = addInfoToDetails(details, size, showFirstEllipsis);

			// FilenameUtils.getExtension returns an empty string when the name has no extension,
			// and addInfoToDetails then leaves that segment out.
			String fileType = FilenameUtils.getExtension(filename);
			details = addInfoToDetails(details, fileType, showFirstEllipsis);
			le.append("notNews");
		}
		
		TextView textViewItemDetails = (TextView)currView.findViewById(R.id.textViewItemDetails); 
		// Unescaping here turns the separator entities into real characters; it is applied once to
		// the whole string after all segments are joined.
		textViewItemDetails.setText(StringEscapeUtils.unescapeHtml(details), TextView.BufferType.SPANNABLE);
	}
	
	/**
	 * VIDEO and YOUTUBE share the video icon. Any type without a case leaves the image untouched,
	 * and a null view is ignored.
	 */
	public static void setMediaTypeImage(Item.ItemTypes type, ImageView imageViewItemType) {
		if(imageViewItemType != null) {
			switch(type) {
			case NEWS:
				imageViewItemType.setImageResource(ThemedMediaIcons.getId(ThemedMediaIcons.Icon.News));
				break;
			case AUDIO:
				imageViewItemType.setImageResource(ThemedMediaIcons.getId(ThemedMediaIcons.Icon.Audio));
				break;
			case VIDEO:
			case YOUTUBE:
				imageViewItemType.setImageResource(ThemedMediaIcons.getId(ThemedMediaIcons.Icon.Video));
				break;
			case UNKNOWN:
				imageViewItemType.setImageResource(ThemedMediaIcons.getId(ThemedMediaIcons.Icon.Unknown));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Appends data with the separator in front when details already has content or
	 * showFirstEllipsis is set; empty data leaves details unchanged. Example: details "" with data
	 * "2 days ago" and showFirstEllipsis true gives " &nbsp;&#183;&nbsp;2 days ago".
	 */
	private static String addInfoToDetails(String details, String data, boolean showFirstEllipsis) {
		if(data.length() > 0) {
			if(details.length() > 0 || showFirstEllipsis) {
				details = details + String.format(DOT_SURROUNDED_BY_SPACES + "%s", data);
			} else {
				details = details + String.format("%s", data);
			}
		}
		return details;
	}
	
	/**
	 * Uses the item's own state; the three-argument overload lets a caller draw the row for a
	 * state other than the one the item holds.
	 */
	public void populateChangeables(View currView, Item item) {
		populateChangeables(currView, item, item.getState());
	}

	/**
	 * Refreshes the parts of a row that change with state: the download-state icon taken from the
	 * ItemAction for itemState, the pin and force-download markers, the progress pie and the
	 * themed background.
	 */
	public void populateChangeables(View currView, Item item, Item.States itemState) {
		ItemAction itemAction = ItemActionBuilder.getItemAction(currView.getContext(), item, itemState, null, currView);
		postProcessItemAction(itemAction);
		
		ImageView imageViewDownloadState = (ImageView)currView.findViewById(R.id.ImageViewDownloadState);
		imageViewDownloadState.setImageResource(itemAction.getImageResourceId());

		ImageView imageViewExpiredIcon = (ImageView)currView.findViewById(R.id.ImageViewPinnedIcon);
		imageViewExpiredIcon.setImageResource(Icons.getEpisodeId(Icons.EpisodeIcon.PIN));
		AndroidUtil.setVisibility(imageViewExpiredIcon, item.isPinned());

		AndroidUtil.setVisibility(currView, R.id.ImageViewForceDownloadIcon, item.isForceDownload());

		populateProgressBar(currView, item, itemState);

		View backgroundView = currView.findViewById(R.id.LayoutItemBackground);
		if(backgroundView != null) {
			Themes.Adapters.Row.Background.applyForItem(backgroundView, item);
		}		
	}

	/**
	 * Called with each ItemAction before its icon is applied to the row. It is empty here, so
	 * overriding it is the way to adjust the action first.
	 */
	public void postProcessItemAction(ItemAction itemAction) {
		// Do nothing
	}

	private void populateProgressBar(View currView, Item item, Item.States itemState) {
		final ProgressPieView pieView = (ProgressPieView) currView.findViewById(R.id.progressPieViewXml);

		// Rows are reused and only the QUEUED branch sets text, so clearing first keeps a queue
		// number from showing on another row.
		pieView.setText("");
		
		// The play position becomes a whole percent of the maximum, then goes through
		// MathUtil.floor with 8; for example, position 30 of 120 gives 25 before that call.
		int playProgressPercent = MathUtil.floor((int)(((float)item.getPlayPosition() / (float)item.getPlayMaxPosition()) * 100), 8);
		
		// Branch order sets precedence: the player's current item, then the QUEUED, DOWNLOADING
		// and PARTIAL/FAILED states, then the consumed states. If nothing matches, only the text
		// is cleared and the pie keeps its earlier colors and progress.
		Item currentItem = MediaPlayerController.instance().getCurrentItem();
		// Current Item always elected first (can be queued, downloaded)
		if(currentItem != null && currentItem.equals(item)) {
			displayProgressPieView(pieView, R.color.item_state_in_progress_current, playProgressPercent);
		} else 	if(itemState == Item.States.QUEUED) {
			displayProgressPieView(pieView, R.color.item_state_queued_purple, 100);
			// Shows the 1-based position in the download queue; an item not in the queue gives
			// indexOf -1 and therefore shows "0".
			pieView.setText(String.valueOf(DownloadQueue.getInstance().getItemsUnmodifiable().indexOf(item) + 1));
		} else if(itemState == Item.States.DOWNLOADING) {
			// Download progress arrives as a String and is parsed to an int before it reaches
			// sanitizeProgress.
			displayProgressPieView(pieView, R.color.item_state_queued_purple, Integer.parseInt(item.getDownloadProgress()));			
		} else if(itemState == Item.States.PARTIAL || itemState == Item.States.FAILED) {
			displayProgressPieView(pieView, R.color.item_state_error_red, 100);
		} else if(item.getConsumedState() == Item.ConsumedStates.NEW) {
			displayProgressPieView(pieView, R.color.item_state_new_blue, 100);
		} else if(item.getConsumedState() == Item.ConsumedStates.IN_PROGRESS) {
			displayProgressPieView(pieView, R.color.item_state_in_progress_green, playProgressPercent);
		} else if(item.getConsumedState() == Item.ConsumedStates.DONE) {
			displayProgressPieView(pieView, R.color.item_state_done, 100);
		}
	}
	
	/**
	 * Stroke and progress fill always use the same color, so one resource id styles the whole pie.
	 */
	private void displayProgressPieView(ProgressPieView pv, int colorId, int progress) {
		pv.setStrokeColor(pv.getResources().getColor(colorId));
		pv.setProgressColor(pv.getResources().getColor(colorId));
		pv.setProgress(sanitizeProgress(progress));
	}

	/**
	 * Every progress value passes through MathUtil.floor with 0 and then MathUtil.ceil with 100
	 * before it is set on the pie.
	 */
	int sanitizeProgress(int progress) {
		return MathUtil.ceil(MathUtil.floor(progress, 0), 100);
	}
}
