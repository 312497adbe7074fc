/*
 * Lists every category in one of two modes, set by the static channel that init stores. With no
 * channel, tapping a row opens the rename and delete chooser. With a channel, rows show
 * checkboxes, and a tap adds the category to that channel's set or removes it. onCreate reattaches
 * the shared adapter to each new activity. onPause writes the channel's categories to the
 * database.
 */
package com.welrifen.activity.category;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.welrifen.activity.flurry.FlurryListActivity;
import com.welrifen.core.RssManager;
import com.welrifen.core.feed.Channel;
import com.welrifen.header.ActionBarMain;
import com.welrifen.header.Header;
import com.welrifen.util.AndroidUtil;
import com.welrifen.util.Dialogs;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class CategoryListActivity extends FlurryListActivity
{
	private static final String CATEGORIES_TIP = "Categories can be created and assigned to your feeds.\n\nA playlist will be created for each category that you create.\n\nAfter selecting a category playlist, WelriFen can play through all of the audio for the feeds in the category.";
	private static final String CATEGORIES_TIP_PREFERENCE = "CATEGORIES_TIP";	
	
	/**
	 * Static so that init can set it before the activity starts; onCreate and row taps read it.
	 */
	private static Channel channel;
	private Button buttonAddCategory = null;
	private View view;
	private Header header = new Header();

	public static Channel getChannel()
	{
		return channel;
	}	
	
	/**
	 * Sets the adapter and the activity together so that the visible checkboxes and the tap
	 * behaviour always match the same mode.
	 */
	public static void init(Channel channel)
	{
		CategoryAdapter.getInstance().setChannel(channel);
		CategoryListActivity.channel = channel;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// ===================================================================================
		// Reconnect the content adapter
		//   and the list view to this new context,
		// ===================================================================================
		
		setListAdapter(CategoryAdapter.getInstance());
        // The shared adapter may still hold an earlier activity, so it is pointed at this one for
        // inflating rows.
        CategoryAdapter.getInstance().setContext(this);
        
        // ===================================================================================
        // Build the UI components
        // ===================================================================================
        
	    view = AndroidUtil.inflateLayout(this, view, R.layout.categories_layout);
		setContentView(view);
		
		// In channel mode the title adds the feed's title or nickname after " - ", and a subtitle
		// explains the checkboxes.
		header.wireUp(view, this, "Feed Categories" + (channel==null ? "" : " - " + channel.getTitleOrNickname()), (channel==null) ? null : "Select the categories to apply to this feed", null);
		new ActionBarMain(view, null);
		
		buttonAddCategory = (Button) findViewById(R.id.buttonAddCategory);
		buttonAddCategory.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				new CategoryCreateDialog().show(v.getContext(), null, CategoryCreateDialog.Mode.Create);
			}	
		});
	}	
	
	

	
	  @Override
	protected void onResume()
	{
		super.onResume();
		
        // The preference key records that the tip was shown, so it appears only once.
        Dialogs.showDialogOnceWithPreference(this, CATEGORIES_TIP_PREFERENCE, "Categories", CATEGORIES_TIP, false, false);		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		
		Category category = (Category) getListAdapter().getItem(position);
		
		if (channel == null)
		{
			new CategoryActionChooser().show(v.getContext(), category);
		} else {
			CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBoxCategorySelected);
			// The checkbox reflects membership, because populateView ticks it from the channel's
			// categories; toggling both keeps them in step.
			if (checkBox.isChecked())
			{
				channel.getCategories().remove(category);		
				checkBox.setChecked(false);
			} else {
				channel.getCategories().add(category);
				checkBox.setChecked(true);
			}
		}    	
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Only channel mode changes anything that needs saving, so the category set is written to
		// the database and the channel list refreshed when the user leaves.
		if (channel!=null)
		{
			RssManager.getDbAdapter().updateChannelCategories(channel);
			RssManager.getChannelListAdapter().onChanged();
		}
	}



	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
        // ===================================================================================
        // Disconnect the bits and pieces
        // ===================================================================================
		
		header.unWire();		
	}	

    /**
     * Resets to management mode for the next launch that skips init.
     */
    public static void cleanUp()
    {
    	channel = null;
    }	
	
	
}
