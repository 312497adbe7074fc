/*
 * Checks PreferenceUtil's two stores. Application preferences live in the default shared
 * preferences, where ints and floats are saved as strings and booleans as booleans. Plain
 * preferences live in a separate named store. Reads go both through PreferenceUtil and straight
 * through the Android API, so the stored types are pinned as well.
 */
package com.welrifen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void applicationPreferencesAreTheSettingsStoreAndKeepNumbersAsStrings() {
		// Absent keys return the given default of each type.
		assertEquals("dflt", PreferenceUtil.getApplicationPreference(context, "k", "dflt"));
		assertEquals(7L, PreferenceUtil.getApplicationPreference(context, "n", 7L));
		assertTrue(PreferenceUtil.getApplicationPreference(context, "b", true));

		PreferenceUtil.saveApplicationPreference(context, "max_items", 25);
		PreferenceUtil.saveApplicationPreference(context, "speed", 1.5f);
		PreferenceUtil.saveApplicationPreference(context, "last", 1234567890123L);
		PreferenceUtil.saveApplicationPreference(context, "auto_play", true);
		// read the way the settings screen and its readers read them
		assertEquals("25", PreferenceManager.getDefaultSharedPreferences(context).getString("max_items", null));
		assertEquals("1.5", PreferenceManager.getDefaultSharedPreferences(context).getString("speed", null));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_play", false));
		// The long survives the save and read unchanged.
		assertEquals(1234567890123L, PreferenceUtil.getApplicationPreference(context, "last", 0L));

		PreferenceUtil.saveApplicationPreference(context, "bad", "x");
		// A non-numeric value read with a long default gives the default instead of throwing.
		assertEquals(3L, PreferenceUtil.getApplicationPreference(context, "bad", 3L));
		// not in the other store
		assertEquals("none", PreferenceUtil.getPreference(context, "max_items", "none"));
	}

	@Test
	public void preferencesAreTheAppsOwnStore() {
		PreferenceUtil.savePreference(context, "current_feed_filter", 4L);
		PreferenceUtil.savePreference(context, "current_media_layout", "1");
		PreferenceUtil.savePreference(context, "welcome", true);
		// Read from the named store directly: the long 4 was saved as the string "4".
		assertEquals("4", context.getSharedPreferences("DOGG_CATCHER_PREFERENCES", 0).getString("current_feed_filter", null));
		assertEquals("1", PreferenceUtil.getPreference(context, "current_media_layout", "0"));
		assertTrue(PreferenceUtil.getPreference(context, "welcome", false));
		// A key saved in the named store is absent from the default one.
		assertFalse(PreferenceUtil.getApplicationPreference(context, "welcome", false));
	}
}
