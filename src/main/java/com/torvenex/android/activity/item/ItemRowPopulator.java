/*
 * Fills the views of one item row in a list. populateView is the full pass for a row. It calls
 * populateChangeables, toggles the header and channel image, and sets the title and the details
 * line. It then applies the hide list, and styles the row last. The static populateChangeables and
 * populateProgressBar refresh only the parts that change with download and play state, so a
 * periodic updater can call them without an instance. The only per-instance state is the set of
 * resource ids registered through hideResource, which is applied at the end of each populateView.
 */
package com.torvenex.android.activity.item;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvenex.android.activity.podcast.ChannelRowPopulator;
import com.torvenex.android.welrifen.Themes;
import com.torvenex.android.mediaplayer.MediaPlayerController;
import com.torvenex.android.util.AndroidUtil;
import com.torvenex.external.R;
import com.torvenex.rss.RssItem;
import com.torvenex.util.FileUtil;

import java.io.File;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;

public class ItemRowPopulator {
	/**
	 * These are the only ids the hide list can affect. setVisibilityForHiddenViews shows each one
	 * unless it was registered, which overrides any visibility populateChangeables gave these ids
	 * earlier in populateView.
	 */
	private int[] hideableResources = { R.id.FrameLayoutProgressBar, R.id.ImageViewDownloadState, R.id.ImageViewPlayState, R.id.textViewItemUpdateStatus };
	/**
	 * Duplicates are harmless, since isHide only checks for presence. Nothing removes entries, so
	 * a hidden resource stays hidden for every later row this instance fills.
	 */
	private Vector<Integer> resourcesToHide = new Vector<Integer>();
	
	// Mark a view resource to be hidden when rows are populated
	public void hideResource(int resource) {
	    resourcesToHide.add(resource);
	}
	    
	// Central function to populate all rows
	public void populateView(View view, RssItem item, boolean showProgressBar, boolean showHeader,
				boolean showChannelImage, int position, boolean showDragIcon) {
	    // Runs first, so the header, title and hide-list steps below set the final state of any
	    // views they share with it.
	    populateChangeables(view, item, showProgressBar);
	    
		// Hide or display header or channel image where needed
	    AndroidUtil.setVisibility(view, R.id.LinearLayoutChannelHeader, showHeader);
	    AndroidUtil.setVisibility(view, R.id.FrameLayoutChannelImageInItem, showChannelImage);
	    
	    if (showHeader) {
	        TextView tv = (TextView) view.findViewById(R.id.textViewChannelTitle);
            tv.setText(item.getChannel().getTitleOrNickname());
            ImageView iv = (ImageView) view.findViewById(R.id.ChannelImageInItemHeader);
            // The header and the in-row channel image both draw from the channel's drawable
            // holder, each into its own ImageView.
            iv.setImageDrawable(item.getChannel().getDrawableHolder().getDrawable(view.getContext()));
	    }
	    
	    if (showChannelImage) {
            ImageView iv = (ImageView) view.findViewById(R.id.ChannelImageInItem);
            iv.setImageDrawable(item.getChannel().getDrawableHolder().getDrawable(view.getContext()));
	    }
	    
        // Show or hide the drag icon on list rows
        AndroidUtil.setVisibility(view, R.id.icon, showDragIcon);
	    
		TextView tv = (TextView) view.findViewById(R.id.textViewItemTitle);
		tv.setText(item.getTitle());

        updateItemDetails(view, item);
		
	    // Must come after populateChangeables and populateProgressBar, or their visibility changes
	    // to these ids would win.
	    setVisibilityForHiddenViews(view, resourcesToHide);

	    // Position is passed so the theme can vary the style by row, which is why it comes after
	    // all content is set.
	    Themes.setRowStyle(view, position);
	}
	
	/**
	 * Builds the details line from pieces joined by " / ". Example: relative date "2 days ago", a
	 * size string S, extension "mp3" and duration "45:00" give "2 days ago / S / mp3 / 45:00".
	 * Empty pieces are skipped without adding a separator.
	 */
	public static void updateItemDetails(View view, RssItem item) {
		String result = item.getPubDateRelative(); 
		
		// NEWS items show only the publication date.
		if (item.getType() != RssItem.ItemTypes.NEWS) {
			String fileName = item.calculateFilename();  
			String s = FileUtil.getPrettyFilesize(item.getLength());
			// When the feed gave no usable length, the size is measured from the downloaded file
			// instead. The literal must match what getPrettyFilesize returns for an unknown
			// length.
			if (s.equals("Size ??") && item.isOnDisk())
			    s = FileUtil.getPrettyFilesize(String.valueOf((new File(fileName)).length()));
			if (s.length() > 0) {
			    result += maybeAddSlash(result);
			    result += s;
			}
			// The extension comes from the calculated local filename, so it follows naming on disk
			// rather than the feed URL.
			s = FilenameUtils.getExtension(fileName);
			if (s.length() > 0) {
				result += maybeAddSlash(result);
			    result += s;
			}
			if (item.getDuration().length() > 0) {
				result += maybeAddSlash(result);
				result += item.getDuration();
			}
		}
		TextView tv = (TextView) view.findViewById(R.id.textViewItemDetails);
		tv.setText(result);		
	}
	
	/**
	 * Gives a separator only when something precedes it, so a blank date does not start the line
	 * with " / ".
	 */
	private static String maybeAddSlash(String result) {
		if (result.length() > 0)
			return " / ";
		return "";
	}
		
    // Remove the views from the screen that need to be hidden
    public void setVisibilityForHiddenViews(View v, Vector<Integer> resourcesToHide) {
        for (int resourceId : hideableResources)
            AndroidUtil.setVisibility(v, resourceId, ! isHide(resourcesToHide, resourceId));
    }
    
    /**
     * Linear scan with Integer unboxing; the list holds only a few ids.
     */
    public boolean isHide(Vector<Integer> resourcesToHide, int resourceId) {
        for (int resourceToHide : resourcesToHide) {
            if (resourceId == resourceToHide)
                return true;
        }
        return false;        
    }

    /**
     * Repaints everything on a row that depends on download, consumed or play state. A periodic
     * updater calls this alone, without the rest of populateView.
     */
    public static void populateChangeables(View view, RssItem item, boolean showProgressBar) {
        // Set the download status icon
        ImageView iv = (ImageView) view.findViewById(R.id.ImageViewDownloadState);
        
        RssItem.States state = item.getState();
        // Kept when the state matches none of the branches below, and also for the NEWS and
        // YOUTUBE cases.
        int downloadStatusStyle = R.style.Row_Secondary_Light;
        
        RssItem.ItemTypes itemType = item.getType();
        
        // Type is checked before state, so NEWS and YOUTUBE rows get a fixed icon whatever their
        // download state.
        if (itemType == RssItem.ItemTypes.NEWS) {
        	iv.setImageResource(R.drawable.download_status_news);
        } else if (itemType == RssItem.ItemTypes.YOUTUBE) {
            iv.setImageResource(R.drawable.download_status_video);
        } else if (state == RssItem.States.NO_FILE) {
            iv.setImageResource(R.drawable.download_status_download);
            downloadStatusStyle = Themes.getDownloadStatusStyle();
        } else if (state == RssItem.States.QUEUED) {
        	iv.setImageResource(R.drawable.download_status_queue);
        	downloadStatusStyle = R.style.Download_State_Warning;
        } else if (state == RssItem.States.DOWNLOADING) {
        	iv.setImageResource(R.drawable.download_status_queue);
        	downloadStatusStyle = R.style.Download_State_Warning;
        } else if (state == RssItem.States.PARTIAL) {
        	iv.setImageResource(R.drawable.download_status_error);
        	downloadStatusStyle = R.style.Download_State_Error;
        } else if (state == RssItem.States.FAILED) {
        	iv.setImageResource(R.drawable.download_status_error);
        	downloadStatusStyle = R.style.Download_State_Error;
        } else if (state == RssItem.States.DOWNLOADED) {
            // A downloaded file's icon follows its media type, with a generic icon for any other
            // type.
            if (itemType == RssItem.ItemTypes.AUDIO)
                iv.setImageResource(R.drawable.download_status_audio);
            else if (itemType == RssItem.ItemTypes.VIDEO)
                iv.setImageResource(R.drawable.download_status_video);
            else
                iv.setImageResource(R.drawable.download_status_unknown);
            downloadStatusStyle = Themes.getDownloadStatusStyle();
        }
        
        TextView tv = (TextView) view.findViewById(R.id.textViewItemUpdateStatus);
        // NEWS rows show a blank status; others get the item's description of the current state.
        if (item.getType() == RssItem.ItemTypes.NEWS)
            tv.setText("");
        else
            tv.setText(item.getStatusDescription(state));
        // The style is applied even when the text is empty, so a reused row view drops its
        // previous colour.
        tv.setTextAppearance(view.getContext(), downloadStatusStyle);
        
        TextView textViewError = (TextView) view.findViewById(R.id.TextViewItemError);
        ChannelRowPopulator.displayFeedStatus(view.getContext(), item.getLastLogEntry(), null, textViewError);
        
        // Graphic for (in) active
        ImageView ivExpiredIcon = (ImageView) view.findViewById(R.id.ImageViewExpiredIcon);
        // Both icons are set to VISIBLE or GONE on every call, because list row views are reused
        // across items.
        if (item.isExpired())
            ivExpiredIcon.setVisibility(View.VISIBLE);
        else
            ivExpiredIcon.setVisibility(View.GONE);
        ImageView ivForceDownload = (ImageView) view.findViewById(R.id.ImageViewForceDownload);
        if (item.isForceDownload())
            ivForceDownload.setVisibility(View.VISIBLE);
        else
            ivForceDownload.setVisibility(View.GONE);
        
        // Display the progress bar
        populateProgressBar(view, item, showProgressBar);
        
        // Display play icon in progress bar
        ImageView ivPlay = (ImageView) view.findViewById(R.id.ImageViewPlayIcon);
        RssItem currentItem = MediaPlayerController.instance().getCurrentItem();

        // The play icon appears only for the controller's current item, and only while it is
        // playing or paused. Any other play state hides it.
        if (currentItem != null && currentItem.equals(item)) {
        	MediaPlayerController.PlayState playState = MediaPlayerController.instance().getState();
        	if (playState == MediaPlayerController.PlayState.PLAYING) {
        		ivPlay.setImageResource(R.drawable.media_player_play_small);
        		ivPlay.setVisibility(View.VISIBLE);
        	} else if (playState == MediaPlayerController.PlayState.PAUSED) {
        		ivPlay.setImageResource(R.drawable.media_player_pause_small);
        		ivPlay.setVisibility(View.VISIBLE);
        	} else {
            	ivPlay.setVisibility(View.GONE);
            }
        } else {
        	ivPlay.setVisibility(View.GONE);
        }
    }
    
    /**
     * The frame follows showProgressBar. Inside it, the status image and the bar follow the
     * consumed state: blue and no bar for NEW, green with a bar for IN_PROGRESS, grey and no bar
     * for DONE.
     */
    public static void populateProgressBar(View view, RssItem item, boolean showProgressBar) {
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ProgressBarListen);
        ImageView iv = (ImageView) view.findViewById(R.id.ImageViewPlayState);
        FrameLayout frameL = (FrameLayout) view.findViewById(R.id.FrameLayoutProgressBar);
        
        if (showProgressBar)
            frameL.setVisibility(View.VISIBLE);
        else
            frameL.setVisibility(View.GONE);

        if (item.getConsumedState() == RssItem.ConsumedStates.NEW) {
            iv.setImageResource(R.drawable.item_status_blue);
            progressBar.setVisibility(View.GONE);
        } else if (item.getConsumedState() == RssItem.ConsumedStates.IN_PROGRESS) {
            iv.setImageResource(R.drawable.item_status_green);
            progressBar.setVisibility(View.VISIBLE);
            // Max is set before progress because ProgressBar clamps progress to the current max. A
            // stale smaller max would cut the position short.
            progressBar.setMax(item.getPlayMaxPosition());
            progressBar.setProgress(item.getPlayPosition());
        } else if (item.getConsumedState() == RssItem.ConsumedStates.DONE) {
            iv.setImageResource(R.drawable.item_status_grey);
            progressBar.setVisibility(View.GONE);
        }
    }

}
