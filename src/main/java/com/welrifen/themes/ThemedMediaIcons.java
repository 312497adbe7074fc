/*
 * Maps a media type, Audio, Video, News or Unknown, to a drawable id, choosing a branch from the
 * theme read on each call; only THEME_DARK takes the first branch.
 */
package com.welrifen.themes;

import com.torvenex.android.applications.welrifen.v1_0.R;

public class ThemedMediaIcons {

	public enum Icon{Audio, Video, News, Unknown};
	
	/**
	 * Both switches cover all four constants, so 0 is returned only if a constant is added without
	 * a case; a null icon throws at the switch.
	 */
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
			case Audio:
				id = R.drawable.ic_type_audio_light;
				break;
				
			case Video:
				id = R.drawable.ic_type_video_light;
				break;
				
			case News:
				id = R.drawable.ic_type_news_light;
				break;
				
			case Unknown:
				id = R.drawable.ic_type_unknown_light;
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
			case Audio:
				id = R.drawable.ic_type_audio_light;
				break;
				
			case Video:
				id = R.drawable.ic_type_video_light;
				break;
				
			case News:
				id = R.drawable.ic_type_news_light;
				break;
				
			case Unknown:
				id = R.drawable.ic_type_unknown_light;
				break;
			}
		}
		
		return id;
	}

}
