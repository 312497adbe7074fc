/*
 * Holds the app's current theme as one static int and applies it to activities, list rows,
 * dividers, tabs, text and swipe-refresh spinners. Config.configureTheme is the only writer of
 * that value; every other method reads it when called, so themes already set on activities or
 * views keep the old look until reapplied. Activity themes set through Misc must be applied before
 * the activity inflates its views, as Activity.setTheme requires. Row backgrounds also depend on
 * the media player's current item and the multi-select state.
 */
package com.welrifen.themes;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.welrifen.core.Flurry;
import com.welrifen.core.item.Item;
import com.welrifen.core.item.multiselect.MultiSelector;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.util.ApiCompatibility;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class Themes {

	private Themes(){}


	public static final int THEME_DARK = 0;
	public static final int THEME_LIGHT = 1;

	/**
	 * Starts as THEME_DARK, so callers that run before configureTheme get dark resources.
	 */
	private static int theme = THEME_DARK;

	public static class Config
	{
		public static void configureTheme(int theme)
		{
			Themes.theme = theme;

			// Reports an analytics event on every call, even when the theme is unchanged; any
			// value other than THEME_DARK is reported as light.
			Flurry.onEvent((theme == THEME_DARK) ? "Theme - dark" : "Theme - light");	
		}	

		public static int getTheme()
		{
			return theme;
		}

		public static boolean isDark()
		{
			return getTheme() == Themes.THEME_DARK;
		}
	}

	
	public static class Misc
	{		
		public static void applyTheme(Activity activity)
		{
			// Only THEME_LIGHT selects the light style here, so any other value gets the dark one.
			if (Themes.theme == THEME_LIGHT)
			{
				activity.setTheme(R.style.Theme_WelriFen_Light);	
			}
			else
			{
				activity.setTheme(R.style.Theme_WelriFen_Dark);
			}


		}


		public static void applyDialogTheme(Activity activity)
		{
			if (Themes.theme == THEME_LIGHT)
			{
				activity.setTheme(R.style.Theme_ActivityDialog_Light);	
			}
			else
			{
				activity.setTheme(R.style.Theme_ActivityDialog_Dark);
			}
		}
		
		
		public static void applyPreferenceTheme(Activity activity)
		{
			// Up to KitKat, preferences use the platform Holo themes; later versions reuse the app
			// theme through applyTheme.
			if (ApiCompatibility.isVersionLessThanOrEqualTo(Build.VERSION_CODES.KITKAT))
			{

				if(Config.isDark()) {
					activity.setTheme(android.R.style.Theme_Holo);
				} else {
					activity.setTheme(android.R.style.Theme_Holo_Light);
				}
				
			}
			else
			{
				applyTheme(activity);
			}
		}

	}


	public static class Adapters
	{
		public static class Background
		{
			public static void apply(View view)
			{
				view.setBackgroundResource(getResource());
			}


			public static int getResource()
			{
				// Stays 0 for a theme value that is neither constant, and apply then passes 0 to
				// setBackgroundResource, which removes the background.
				int resId = 0;

				switch(theme)
				{
				case THEME_DARK:
					resId = R.color.card_adapter_background_dark;
					break;

				case THEME_LIGHT:
					resId = R.color.card_adapter_background_light;
					break;
				}
				
				return resId;
			}


		}


		public static class Row
		{
			public static class Background
			{
				public static void apply(View view)
				{
					switch(theme)
					{
					case THEME_DARK:
						view.setBackgroundResource(R.color.card_background_dark);
						break;

					case THEME_LIGHT:
						view.setBackgroundResource(R.color.card_background_light);
						break;
					}
				}

				public static void applyForItem(View view, Item item) {
					// Looked up on each call, so rows must be rebound to show a change of current
					// item; a null current item means no row is current.
					Item currentEpisode = MediaPlayerController.instance().getCurrentItem();
					boolean isCurrentEpisode = (currentEpisode != null) ? currentEpisode.equals(item) : false;

					// Selection wins over being the current episode, so a selected current row
					// shows the selected colour.
					if (MultiSelector.getInstance().isSelected(item))
					{
						switch(theme)
						{
						case THEME_DARK:
							view.setBackgroundResource(R.color.card_background_dark_selected);
							break;

						case THEME_LIGHT:
							view.setBackgroundResource(R.color.card_background_light_selected);
							break;
						}
					}
					else if (isCurrentEpisode)
					{
						switch(theme)
						{
						case THEME_DARK:
							view.setBackgroundResource(R.color.card_background_dark_current);
							break;

						case THEME_LIGHT:
							view.setBackgroundResource(R.color.card_background_light_current);
							break;
						}
					}
					else
					{
						switch(theme)
						{
						case THEME_DARK:
							view.setBackgroundResource(R.color.card_background_dark);
							break;

						case THEME_LIGHT:
							view.setBackgroundResource(R.color.card_background_light);
							break;
						}
					}
				}
			}

			public static class Selector
			{
				public static void apply(View view)
				{
					if (Config.getTheme() == THEME_LIGHT)
					{
						view.setBackgroundResource(R.drawable.row_background_selector_light);
					}
					else
					{
						view.setBackgroundResource(R.drawable.row_background_selector_dark);
					}
				}
			}
		}
	}

	public static class ListViews
	{
		public static void apply(ListView listView)
		{
			// A fully transparent drawable hides the list's built-in selection highlight.
			listView.setSelector(new ColorDrawable(0x00000000));
			Adapters.Background.apply(listView);
		}

		public static void applyDivider(View divider)
		{
			switch (theme)
			{
			case THEME_DARK:
				divider.setBackgroundResource(R.color.list_divider_dark);
				break;

			case THEME_LIGHT:
				divider.setBackgroundResource(R.color.list_divider_light);
				break;
			}
		}
	}

	public static class Tabs
	{
		public static void apply(PagerSlidingTabStrip pagerSlidingTabs)
		{
			// Assumes the strip's first child is the ViewGroup holding the tabs and that every tab
			// is a TextView; other layouts throw ClassCastException. The button background does
			// not depend on the theme.
			ViewGroup linearLayout = (ViewGroup) pagerSlidingTabs.getChildAt(0);
			for (int i = 0; i < linearLayout.getChildCount(); i++)
			{
				((TextView) linearLayout.getChildAt(i)).setBackgroundResource(R.drawable.button_background);
			}
		}
	}

	public static class Text
	{
		public static void applyTextAppearance(TextView textView, int appearanceId)
		{
			// Callers pass the dark Row_Primary or Row_Secondary style; in the light theme it is
			// swapped for its light twin, so Row_Secondary_Dark becomes Row_Secondary_Light.
			if (Config.getTheme() == THEME_DARK)
			{
				if (appearanceId == R.style.Row_Primary_Dark)
				{
					appearanceId = R.style.Row_Primary_Dark;
				}
				else if (appearanceId == R.style.Row_Secondary_Dark)
				{
					appearanceId = R.style.Row_Secondary_Dark;
				}
				else
				{
					// Any other style id is replaced by -1 in either theme before
					// setTextAppearance is called.
					appearanceId = -1;
				}
			}
			else // THEME_LIGHT
			{
				if (appearanceId == R.style.Row_Primary_Dark)
				{
					appearanceId = R.style.Row_Primary_Light;
				}
				else if (appearanceId == R.style.Row_Secondary_Dark)
				{
					appearanceId = R.style.Row_Secondary_Light;
				}
				else
				{
					appearanceId = -1;
				}
			}

			textView.setTextAppearance(textView.getContext(), appearanceId); 
		}
	}


	public static class SwipeRefresher
	{
		public static void applySwipeRefresherTheme(SwipeRefreshLayout swipeLayout)
		{
			switch (theme)
			{
			case THEME_DARK:
				swipeLayout.setProgressBackgroundColor(R.color.card_adapter_background_dark);
				// The spinner colour is white on dark and black on light; an unknown theme value
				// leaves the layout unchanged.
				swipeLayout.setColorSchemeResources(android.R.color.white);
				break;

			case THEME_LIGHT:
				swipeLayout.setProgressBackgroundColor(R.color.card_adapter_background_light);
				swipeLayout.setColorSchemeResources(android.R.color.black);
				break;
			}
		}
	}
}
