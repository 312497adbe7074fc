/*
 * Picks the dark or light drawable id for the New and Clear action icons from the theme read at
 * each call; only THEME_DARK selects dark, and 0 comes back only for an unmatched constant.
 */
package com.welrifen.themes;

import com.torvenex.android.applications.welrifen.v1_0.R;

public class ThemedIconsLegacy {

	public enum Icon {New, Clear}

	public static int getId(Icon icon)
	{
		int id = 0;
		
		if (Themes.Config.getTheme() == Themes.THEME_DARK)
		{
			//
			// Dark icons
			//
			
			switch (icon)
			{
			case New:
				id = R.drawable.ic_action_new_dark;
				break;
				
			case Clear:
				id = R.drawable.ic_action_clear_dark;
				break;
			}
		}
		else
		{
			//
			// Light icons
			//
			
			switch (icon)
			{
			case New:
				id = R.drawable.ic_action_new_light;
				break;
				
			case Clear:
				id = R.drawable.ic_action_clear_light;
				break;
			}
		}
		
		return id;
	}
	
}
