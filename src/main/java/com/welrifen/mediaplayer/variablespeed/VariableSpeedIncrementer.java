/*
 * Builds the list of selectable speeds and steps through it. The list is a string-array resource
 * plus the custom speed when one is set and not already listed, sorted. getNextSpeed finds the
 * current speed in that list and returns the next entry, wrapping to the first.
 */
package com.welrifen.mediaplayer.variablespeed;

import android.content.Context;

import com.welrifen.mediaplayer.MediaPlayerController;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class VariableSpeedIncrementer {

	public static final float DEFAULT_CUSTOM_SPEED = 0.0f;
	
	public static float getNextSpeed(Context context, float currentSpeed) {
		float nextSpeed = 0f;
		String[] values = getVariableSpeedValues(context);
		
		int index = getIndex(values, currentSpeed);

		// For values 0.5, 1.0 and 1.5: a current speed of 1.0 gives index 1 and then 2, so 1.5 is
		// next; 1.5 sits at the last index and wraps to 0, giving 0.5; an unlisted 1.25 gives -1,
		// which steps to 0.
		if (index >= -1 && index < values.length - 1) {
			index++;
		}
		else {
			index = 0;
		}

		nextSpeed = Float.parseFloat(values[index]);

		return nextSpeed;
	}

	protected static String[] getVariableSpeedValues(Context context) {
		String[] result = getVariableSpeeds(context, R.array.media_player_variable_speed_values);

		return(result);
	}
	
	private static String[] getVariableSpeeds(Context context, int arrayId) {
		String[] result = context.getResources().getStringArray(arrayId);
		float customSpeed1 = MediaPlayerController.getVariableSpeed().getVariableSpeedCustom1();
		if (customSpeed1 != DEFAULT_CUSTOM_SPEED) {
			if (!isCustomSpeedADuplicate(result, customSpeed1)) {
				// The custom speed is appended in String.valueOf form, so it can be matched and
				// parsed like the resource entries.
				result = (String[]) ArrayUtils.addAll(result, new String[]{String.valueOf(customSpeed1)});
			}
		}
		// Sorting is by string order, not by numeric value.
		Arrays.sort(result);
		return(result);
	}

	static boolean isCustomSpeedADuplicate(String[] result, float customSpeed1) {
		List<String> list = new ArrayList<>(Arrays.asList(result));
		// The match is by exact text, so a resource entry written as "2" is not seen as a
		// duplicate of the custom speed 2.0f.
		return list.contains(String.valueOf(customSpeed1));
	}

	protected static int getIndex(String[] values, float currentSpeed) {
		int index = -1;
		for (int i = 0; i < values.length; i++) {
			// Exact float equality, so a speed that parses to a slightly different value gives -1.
			if (currentSpeed == Float.parseFloat(values[i])) {
				index = i;
				break;
			}
		}
		return index;
	}
}
