/*
 * Builds the list of welcome pages still owed to the user and stores their answers. EULA
 * acceptance and whether tracking was offered are kept as boolean preferences, while cancellation
 * is a static flag that getMessages resets.
 */
package com.torvenex.android.activity.welcome;

import android.content.Context;

import com.aocate.prestoclient.R;
import com.torvenex.android.util.PreferenceUtil;

import java.util.Vector;

public class WelcomeMessages
{
	// Bool
	public static final String PREFERENCE_EULA_MESSAGE = "EULA.AGREED";
	
	// Bool
	public static final String PREFERENCE_FLURRY_OFFERRED = "FLURRY.OFFERRED";
	
	/**
	 * Set to true by the EULA decline button and reset to false on each getMessages call.
	 */
	public static boolean cancelled = false;
	
	public static boolean isCancelled()
	{
		return cancelled;
	}
	
	public static void setCancelled(boolean newValue)
	{
		cancelled = newValue;
	}
	
	public static boolean isEulaAccepted(Context context)
	{
		return PreferenceUtil.getPreference(context, PREFERENCE_EULA_MESSAGE, false);
	}
	
	public static void setEulaAccepted(Context context, boolean value)
	{
		PreferenceUtil.savePreference(context, PREFERENCE_EULA_MESSAGE, value);
	}

	public static boolean isFlurryOfferred(Context context)
	{
		return PreferenceUtil.getPreference(context, PREFERENCE_FLURRY_OFFERRED, false);
	}
	
	public static void setFlurryOfferred(Context context, boolean value)
	{
		PreferenceUtil.savePreference(context, PREFERENCE_FLURRY_OFFERRED, value);
	}
	
	/**
	 * Each call rebuilds the list from stored preferences, so an accepted EULA or an already
	 * offered tracking prompt is left out. With both stored, the list is empty and WebViewActivity
	 * finishes at once.
	 */
	public static Vector<WelcomeMessage> getMessages(Context context)
	{
		cancelled = false;
		Vector<WelcomeMessage> result = new Vector<WelcomeMessage>();

		if (! isEulaAccepted(context))
		{
			result.add
			(
				new WelcomeMessage
				(
					R.raw.eula, 
					"EULA",
					new OnClickListenerEulaAccept(),
					new OnClickListenerDeclineCancel()
				)
			);
		}
		
		if (! isFlurryOfferred(context))
		{
			result.add
			(
				new WelcomeMessage(R.raw.welcome_flurry, 
									"Anonymous usage tracking",
									new OnClickListenerFlurryAccept(),
									new OnClickListenerFlurryDecline()
				)
			);			
		}

		return result;
	}
}
