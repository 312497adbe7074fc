/*
 * Holds the current theme in static state, set through configureTheme, and maps it to styles and
 * drawables for activities, list rows, text, list views and tabs. Every method reads the same
 * field, so a theme change affects only views styled after it.
 */
package com.torvenex.android.welrifen;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torvenex.android.util.AndroidUtil;
import com.torvenex.external.R;

public class Themes
{
	/**
	 * Meant to hold THEME_DARK or THEME_LIGHT; setTheme and setListViewStyle do nothing for any
	 * other value, while the remaining methods treat it as one of the two.
	 */
	private static int theme = 0;
	
	public final static int THEME_DARK = 0;
	public final static int THEME_LIGHT = 1;
	
	public static void configureTheme(int _theme)
	{
		theme = _theme;
		// Any value other than 0 is reported as the light theme.
		Flurry.onEvent(theme == 0 ? "Theme - dark" : "Theme - light");
	}
	
	public static int getTheme()
	{
		return theme;
	}
	
	/**
	 * Android applies an activity theme only to views created after the call, so this belongs
	 * before the activity's content is set.
	 */
	public static void setTheme(Activity activity)
	{
		switch (theme)
		{
			case(THEME_DARK):
				activity.setTheme(R.style.Theme_WelriFen_Dark);
				break;
			case(THEME_LIGHT):
				activity.setTheme(R.style.Theme_WelriFen_Light);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Callers pass a dark row style id; under the light theme it is swapped for its light
	 * counterpart, e.g. Row_Primary_Dark becomes Row_Primary_Light.
	 */
	public static void applyTextAppearance(TextView textView, int style)
	{
		int appearance = -1;
		
		if (getTheme() == THEME_DARK)
		{
			switch (style)
			{
				case R.style.Row_Primary_Dark:
					appearance = R.style.Row_Primary_Dark;
					break;
				case R.style.Row_Secondary_Dark:
					appearance = R.style.Row_Secondary_Dark;
					break;
				default:
					break;
			}
		}
		else
		{
			switch (style)
			{
				case R.style.Row_Primary_Dark:
					appearance = R.style.Row_Primary_Light;
					break;
				case R.style.Row_Secondary_Dark:
					appearance = R.style.Row_Secondary_Light;
					break;
				default:
					break;
			}
		}
		
		textView.setTextAppearance(textView.getContext(), appearance);
	}
	
	public static void setRowStyle(View view, int position)
	{
		View statusPanel = view.findViewById(R.id.LinearLayoutStatusPanel);
		
		// The status panel is optional in a row layout, hence the null checks.
		if (getTheme() == THEME_LIGHT)
		{
			view.setBackgroundResource(R.drawable.row_background_selector_light_white);
			if (statusPanel != null)
				statusPanel.setBackgroundResource(R.drawable.row_background_selector_light_white);
		}
		else
		{
			view.setBackgroundResource(R.drawable.row_background_selector_dark_black);
			if (statusPanel != null)
				statusPanel.setBackgroundResource(R.drawable.row_background_selector_dark_black);
		}
	}

	public static void setListViewStyle(Context context, ListView view)
	{
		switch (theme)
		{
			case THEME_DARK:
				view.setBackgroundDrawable(AndroidUtil.makeDrawable(context, R.drawable.list_background_dark));
				view.setDivider(AndroidUtil.makeDrawable(context, R.drawable.list_divider_dark));
				break;
			case THEME_LIGHT:
				view.setBackgroundDrawable(AndroidUtil.makeDrawable(context, R.drawable.list_background_light));
				view.setDivider(AndroidUtil.makeDrawable(context, R.drawable.list_divider_light));
				break;
			default:
				break;
		}

		// Runs after the background and divider are set, for either theme.
		AndroidUtil.setCacheColorHint(view);
	}
	
	public static int getDownloadStatusStyle()
	{
		return getTheme() == THEME_LIGHT ? R.style.Row_Secondary_Light : R.style.Row_Secondary_Dark;
	}
	
	public static void applyTabTheme(View view)
	{
		// The view must contain a tabsContainer group; every child of it is treated as a tab
		// button.
		ViewGroup parent = (ViewGroup)view.findViewById(R.id.tabsContainer);
		for (int i=0; i < parent.getChildCount(); i++)
		{
			View tabButton = parent.getChildAt(i);
			if (getTheme() == THEME_LIGHT)
				tabButton.setBackgroundResource(R.drawable.tab_button_background_light);
			else
				tabButton.setBackgroundResource(R.drawable.tab_button_background_dark);
		}
	}
}
