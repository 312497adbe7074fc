/*
 * Fills one feed list row from an RssChannel: title, new and in-progress counts, large image and
 * status line. It also styles the row and wires its context button. The count colour depends on
 * failures: the new count gets the error style when summary.failed is above zero.
 * displayFeedStatus is static, so other code can refresh only the status line of an existing row.
 * It picks one status in order of priority.
 */
package com.torvenex.android.activity.podcast;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenex.android.welrifen.themes.Themes;
import com.torvenex.android.util.LOG;
import com.torvenex.external.R;
import com.torvenex.rss.RssChannel;
import com.torvenex.rss.RssDateable;

public class ChannelRowPopulator 
{
	/**
	 * rowView must contain every looked-up id, since none of the lookups is checked for null.
	 */
	public void populateView(View rowView, final RssChannel channel, final Activity activity)
	{
        TextView title = (TextView) rowView.findViewById(R.id.textViewChannelTitle);
        ImageView imageFile = (ImageView) rowView.findViewById(R.id.ChannelImageUrl);
        TextView numNew = (TextView) rowView.findViewById(R.id.TextViewChannelNumNew);
        TextView numInProgress = (TextView) rowView.findViewById(R.id.TextViewChannelNumInProgress);
                 
 
        ChannelSummary summary = channel.getSummary();
        
        title.setText(channel.getTitleOrNickname());
        
        
        // The colour follows failures, but the number shown is still the new count.
        if(summary.failed > 0)
        {
        	numNew.setTextAppearance(rowView.getContext(), R.style.Item_State_Error);
        }
        else
        {
        	numNew.setTextAppearance(rowView.getContext(), R.style.Item_State_New);
        }
        numNew.setText(killZero(summary.neww));
        numInProgress.setText(killZero(summary.inProgress));
        

        // A failing image load is logged and skipped, so the rest of the row is still filled.
        try
        {
            imageFile.setImageDrawable(channel.getDrawableLarge().getDrawable(
            			rowView.getContext(), true
            			)); 
        }        
        catch (Exception e)
        {
        	LOG.e(this, "Setting feed image", e);
        }

        displayFeedStatus(activity, rowView, channel);
        

        Themes.setRowStyle(rowView);
        Button feedContext = (Button)rowView.findViewById(R.id.ImageButtonFeedContext);
        Themes.setRowStyle(feedContext);
        Themes.setVerticalDividerStytle( (ImageView)rowView.findViewById(R.id.ImageViewVerticalDivider));
        
                
        // The button opens the activity's context menu for itself. This only works if the activity
        // registered that view for a context menu.
        feedContext.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) 
			{
				activity.openContextMenu(v);
			}
        });
	}
	
	/**
	 * A null context leaves the status text unchanged. A null channel only clears it.
	 */
	public static void displayFeedStatus(Context context, View rowView, RssChannel channel) 
	{
		if( context == null)
			return;
            
		TextView textViewFeedStatus  =  (TextView) rowView.findViewById(R.id.TextViewChannelPubDate);
		textViewFeedStatus.setText("");
		// Status priority: a stored last-update error, then a busy status description, then a
		// failed diagnosis, then the relative time since the last update.
		if(channel != null && channel.getLastUpdateStatus() != null)
		{
			textViewFeedStatus.setText("Error - long press to view");
		}
		else if(channel != null)
		{
			if(channel.getStatusDescription().isBusy())
			{
				textViewFeedStatus.setText(channel.getStatusDescription().getStatusDescription());					
			}
			else if (channel.getDiagnosisState() == RssChannel.DiagnosisState.FAILED)
			{
				textViewFeedStatus.setText("Warning - long press to view");
			}
			else
			{
				RssDateable dateable = new RssDateable();
				dateable.setPubDate(channel.getLastUpdated());
				// An empty relative date leaves the line blank instead of showing "Updated: " with
				// nothing after it.
				String displayDate = dateable.getPubDateRelative();          
				
				textViewFeedStatus.setText(displayDate.length() > 0 ? "Updated: " + displayDate : "");						
			}
		}
	}

	/**
	 * Hides zero counts. For example, 0 gives "" and 3 gives "3".
	 */
	private String killZero(int num)
	{
		return num == 0 ? "" : String.valueOf(num);
	}	
}
