/*
 * Hides differences between Android API levels behind static helpers. Version checks parse
 * Build.VERSION.SDK. Members that older levels lack are reached either through reflection, which
 * logs failures and returns a default, or through direct calls guarded by isVersionAtLeast.
 * requestAudioFocus registers a dynamic proxy as the focus listener; its callbacks drive the
 * shared static audioPauser and may post a notification. The remaining helpers read screen size,
 * density and resolution, classify the installer, and adapt alarms, layout rules and RecyclerView
 * animations.
 */
package com.welrifen.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.welrifen.util.notification.WelriFenNotifications;
import com.welrifen.mediaplayer.AudioPauser;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ApiCompatibility {

	private static final String FEATURE_GOOGLE_TV = "com.google.android.tv";

	/**
	 * Model names that isModel matches exactly against Build.MODEL.
	 */
	public static final String MODEL_HTC_DESIRE = "HTC Desire";
	public static final String MODEL_HTC_EVO = "PC36100";
	public static final String MODEL_HTC_INCREDIBLE = "ADR6300";
	public static final String MODEL_HTC_LEGEND = "HTC Legend";
	public static final String MODEL_KINDLE_FIRE = "Kindle Fire";
	public static final String MODEL_NEXUS_ONE = "Nexus One";
	
	/**
	 * API level numbers for isVersionAtLeast and isVersionLessThanOrEqualTo.
	 */
	public static final int SDK_VERSION_7_ECLAIR_MR1_2_1 = 7;
	public static final int SDK_VERSION_8_FROYO_2_2 = 8;
	public static final int SDK_VERSION_9_GINGERBREAD_2_3 = 9;
	public static final int SDK_VERSION_10_GINGERBREAD_2_3_3 = 10;
	public static final int SDK_VERSION_11_HONEYCOMB_3_0 = 11;
	public static final int SDK_VERSION_12_HONEYCOMB_MR1_3_1 = 12;
	public static final int SDK_VERSION_13_HONEYCOMB_MR2_3_2 = 13;
	public static final int SDK_VERSION_14_ICE_CREAM_SANDWICH_4_0 = 14;
	
	/**
	 * Compile-time int key codes, so callers can use them as switch case labels.
	 */
	public static final int KEYCODE_MEDIA_PLAY = 126;
	public static final int KEYCODE_MEDIA_PAUSE = 127;
	
	/**
	 * Local copies of the focus request results and focus-change codes: requestAudioFocus returns
	 * the former, and the proxy handler compares incoming changes with the latter.
	 */
	private static final int AUDIOFOCUS_REQUEST_FAILED = 0;
	private static final int AUDIOFOCUS_REQUEST_GRANTED = 1;
    private static final int AUDIOFOCUS_GAIN = 1;
    private static final int AUDIOFOCUS_GAIN_TRANSIENT = 2;
    private static final int AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK = 3;
    private static final int AUDIOFOCUS_LOSS = -1;
    private static final int AUDIOFOCUS_LOSS_TRANSIENT = -2;
    private static final int AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK = -3;

    /**
     * The listener interface is named by string and loaded with Class.forName, so its type is only
     * resolved at run time.
     */
    private static final String CLASSNAME_OnAudioFocusChangeListener = "android.media.AudioManager$OnAudioFocusChangeListener";
	public static final int MENU_ITEM_SHOW_AS_ACTION_IF_ROOM = 1;
	private static final String FEATURE_TOUCHSCREEN = "android.hardware.touchscreen";
	
    /**
     * Calls setShowAsAction by reflection on the item's runtime class; if the method is missing or
     * throws, the item stays unchanged and only the message is logged.
     */
    public static void setShowAsAction(MenuItem menuItem, int showAsActionValue) {

    	try {
    		Method setShowAsAction = menuItem.getClass().getMethod("setShowAsAction", Integer.TYPE);
    		Object[] args = new Object[] { showAsActionValue };
    		setShowAsAction.invoke(menuItem, args);
    	} catch (Exception e) {
    		LOG.e(ApiCompatibility.class, e.getMessage());
    	}
    	
    }

    public static boolean isModel(String model) {
    	return Build.MODEL.equals(model);
    }
    
	/**
	 * Build.VERSION.SDK is a string, so it is parsed on each call; example: on level 10,
	 * isVersionAtLeast(8) is true and isVersionAtLeast(11) is false.
	 */
	public static boolean isVersionAtLeast(final int sdkVersion) {
		int currentSdkVersion = Integer.parseInt(Build.VERSION.SDK);
		return currentSdkVersion >= sdkVersion;
	}

	/**
	 * Inclusive bound: on level 8, isVersionLessThanOrEqualTo(8) is true.
	 */
	public static boolean isVersionLessThanOrEqualTo(final int sdkVersion) {
		int currentSdkVersion = Integer.parseInt(Build.VERSION.SDK);
		return currentSdkVersion <= sdkVersion;
	}
	
	public static boolean isExternalStorageRemovable() {
		// Stays true on level 8 and below and whenever the reflective call fails.
		boolean isExternalStorageRemovable = true;
		
		if (!isVersionLessThanOrEqualTo(SDK_VERSION_8_FROYO_2_2)) {
			Method isExternalStorageRemovableMethod;
			try {
				isExternalStorageRemovableMethod = Environment.class.getMethod("isExternalStorageRemovable");
				Object[] args = new Object[] {};
				isExternalStorageRemovable = (Boolean) isExternalStorageRemovableMethod.invoke(null, args);
			} catch (Exception e) {
				// A reflective invocation wraps the real exception, so its cause is logged when
				// present.
				Throwable t = e;
				if (e.getCause() != null) {
					t = e.getCause();
				}
				LOG.e(ApiCompatibility.class, "isExternalStorageRemovable: " + t.toString());
			} 
		}
		
		return isExternalStorageRemovable;
	}
	
	public static int requestAudioFocus(final Context context) {
		int result = AUDIOFOCUS_REQUEST_FAILED;
		
		// Below level 8 no request is made and 0 is returned.
		if (!ApiCompatibility.isVersionAtLeast(SDK_VERSION_8_FROYO_2_2)) return result;
		
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		try {
			Class classOnAudioFocusChangeListener = Class.forName(CLASSNAME_OnAudioFocusChangeListener);
			
			// The proxy is defined in the system class loader, which can see the framework
			// interface.
			ClassLoader classLoader = ClassLoader.getSystemClassLoader();
			InvocationHandler handler = new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					// Only onAudioFocusChange does work; the handler returns null for every
					// method.
					if (method.getName().equals("onAudioFocusChange")) {
						int focusChange = (Integer) args[0];
					
				    	// A permanent loss pauses, and notifies the user only if doPause reports
				    	// that playback was actually paused.
				    	if (focusChange == AUDIOFOCUS_LOSS) {
				    		boolean paused = ApiCompatibility.audioPauser.doPause("lost audio focus: " + focusChange);
							if (paused) {
								WelriFenNotifications.showNotification(context, 
										"WelriFen has paused", 
										"Another app requested audio", 
										"Press for details",
										2);
							}

						} else if (focusChange == AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
							// A transient loss, duckable or not, pauses temporarily so that a
							// later gain can resume it.
							ApiCompatibility.audioPauser.doTemporaryPause("lost audio focus: " + focusChange);
							
						} else if (focusChange == AUDIOFOCUS_GAIN) {
							// only resume if the pause came from a temporary loss
							if (ApiCompatibility.audioPauser.isPausedTemporarily()) {
								ApiCompatibility.audioPauser.doResume("gained audio focus");
							}
						} 
				    	
				    	LOG.e(ApiCompatibility.class, "Focus change: " + focusChange);
				    	
					}
					return null;
				}
			};
			// The proxy implements only the listener interface and routes every call to handler.
			Object proxy = Proxy.newProxyInstance(
					classLoader,
					new Class[] { classOnAudioFocusChangeListener },
					handler); 

			// Looked up with the reflectively loaded listener class as its first parameter type,
			// so the proxy is accepted as that argument.
			Method requestAudioFocus = AudioManager.class.getMethod("requestAudioFocus", classOnAudioFocusChangeListener, Integer.TYPE, Integer.TYPE);
			// Focus is requested as a permanent gain on the music stream.
			Object[] args = new Object[] { proxy, AudioManager.STREAM_MUSIC, ApiCompatibility.AUDIOFOCUS_GAIN };
			// Holds the platform's request result, with 1 meaning granted; an exception anywhere
			// above returns 0 instead.
			result = (Integer) requestAudioFocus.invoke(audioManager, args);
			
			LOG.i(ApiCompatibility.class, "Request audio focus: " + result);
		} catch (Exception e) {
			LOG.e(ApiCompatibility.class, e.getMessage());
			return AUDIOFOCUS_REQUEST_FAILED;
		}
		
		return result;
	}

	/**
	 * One pauser shared by every listener proxy, so isPausedTemporarily sees a temporary pause
	 * made by an earlier focus callback.
	 */
	private static AudioPauser audioPauser = new AudioPauser();
	public static boolean hasTouchScreen(Context context) {
		
		// only checked above 2.2
		if (isVersionLessThanOrEqualTo(SDK_VERSION_8_FROYO_2_2)) return true;
		
		// Above level 8, the answer comes from the touchscreen system feature.
		return context.getPackageManager().hasSystemFeature(FEATURE_TOUCHSCREEN);
	}
	
	public static boolean isGoogleTV(Context context) {
		return context.getPackageManager().hasSystemFeature(FEATURE_GOOGLE_TV);
	}
	
	public static boolean isScreenLargeOrXLarge(Context context) {
		return isScreenSize(context, Configuration.SCREENLAYOUT_SIZE_LARGE) ||
				isScreenSize(context, Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}
	
	/**
	 * Compares the size bits of the screen layout with the tested size:
	 * Configuration.SCREENLAYOUT_SIZE_SMALL = 1;
	 * Configuration.SCREENLAYOUT_SIZE_NORMAL = 2;
	 * Configuration.SCREENLAYOUT_SIZE_LARGE = 3;
	 * Configuration.SCREENLAYOUT_SIZE_XLARGE = 4;
	 * 
	 * @param context
	 * @param testedSize
	 * @return true if the screen has the tested size
	 */
	public static boolean isScreenSize(Context context, final int testedSize) {
		// Keeps the low four bits that hold the size; example: a screenLayout of 0x13 masks to 3,
		// which matches SCREENLAYOUT_SIZE_LARGE.
		final int SCREENLAYOUT_SIZE_MASK = 0x0F;
		Configuration configuration = context.getResources().getConfiguration();
        int screenSize = configuration.screenLayout & SCREENLAYOUT_SIZE_MASK;
		return testedSize == screenSize;
	}
	
	public static boolean isScreenSmallOrNormal(Context context) {
		// Defined as the negation, so an undefined size also counts as small or normal.
		return !isScreenLargeOrXLarge(context);
	}
	
	public static void logDeviceConfig(Context context) {
		LOG.i(ApiCompatibility.class, "ApiLevel: " + Build.VERSION.SDK);
		LOG.i(ApiCompatibility.class, "Screen size: " + getScreenSize(context));
		LOG.i(ApiCompatibility.class, "Screen density: " + getScreenDensity(context));
		LOG.i(ApiCompatibility.class, "Screen resolution: " + getScreenResolution(context));
	}
	
	public static String getScreenSize(Context context) {
        String screenSize = "unknown";
        // Checks sizes in order and keeps the first match; a size outside 1 to 4 leaves "unknown".
        if (isScreenSize(context, Configuration.SCREENLAYOUT_SIZE_SMALL)) {
        	screenSize = "small";
        }
        else if (isScreenSize(context, Configuration.SCREENLAYOUT_SIZE_NORMAL)) {
        	screenSize = "normal";
        }
        else if (isScreenSize(context, Configuration.SCREENLAYOUT_SIZE_LARGE)) {
        	screenSize = "large";
        }
        else if (isScreenSize(context, Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
        	screenSize = "xlarge";
        }
        return screenSize;
	}
	
	public static String getScreenDensity(Context context) {
		String screenDensity = "unknown";
		// Only low, medium and high densities get a name, so for example 320 dpi is reported as
		// "unknown".
		float screenDensityDpi = context.getResources().getDisplayMetrics().densityDpi;
		if (screenDensityDpi == DisplayMetrics.DENSITY_LOW) {
        	screenDensity = "ldpi";
        }
		else if (screenDensityDpi == DisplayMetrics.DENSITY_MEDIUM) {
        	screenDensity = "mdpi";
        }
		else if (screenDensityDpi == DisplayMetrics.DENSITY_HIGH) {
        	screenDensity = "hdpi";
        }
        return screenDensity;
	}
	
	private static String getScreenResolution(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		float densityDpi = displayMetrics.densityDpi;
		// Converts pixels to density-independent pixels as pixels × 160 / dpi, truncated; example:
		// 480 px at 240 dpi gives 320 dip.
		int heightDip = (int) (displayMetrics.heightPixels * DisplayMetrics.DENSITY_DEFAULT / densityDpi);
		int widthDip = (int) (displayMetrics.widthPixels * DisplayMetrics.DENSITY_DEFAULT / densityDpi);
        return widthDip + "dip" + " x " + heightDip + "dip";
	}
	
	public static void sizeSeekbar(Context context, SeekBar seekBar) {
		if (isScreenLargeOrXLarge(context)) {
			// Pads only large screens, with 32 pixels on each side; other screens keep their
			// current padding.
			seekBar.setPadding(32, 0, 32, 0);
		}
		
	}

	public static boolean isLandscape(Resources resources) {
		return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	public enum PackageInstallerType { Google, Amazon, Unknown }

	/**
	 * Tells which store installed the app, from the installer package name.
	 */
	public static PackageInstallerType getPackageInstallerType(Context context) {
		// A null installer, as when none is recorded, gives Unknown; a prefix match covers any
		// com.amazon installer.
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		if (installer == null) return PackageInstallerType.Unknown;
		if (installer.startsWith("com.amazon")) return PackageInstallerType.Amazon;
		if (installer.equals("com.android.vending") || installer.equals("com.google.android.feedback")) return PackageInstallerType.Google;
		return PackageInstallerType.Unknown;
	}

	/**
	 * AlarmManager.set is inexact from API 19 on, so setExact is used there.
	 */
	public static void setAlarmExact(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
		// Below level 19, the plain set call is used.
		if (isVersionAtLeast(19)) {
			alarmManager.setExact(type, triggerAtMillis, operation);
		} else {
			alarmManager.set(type, triggerAtMillis, operation);
		}
	}

	public static void removeRule(RelativeLayout.LayoutParams layoutParams, int verb) {
		// Below level 17, addRule with anchor 0 clears the verb in place of removeRule.
		if (isVersionAtLeast(17)) {
			layoutParams.removeRule(verb);
		} else {
			layoutParams.addRule(verb, 0);
		}
	}

	public static void setSupportsChangeAnimations(RecyclerView recyclerView, boolean supportsChangeAnimations) {
		RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
		// A null animator, or one that is not a SimpleItemAnimator, fails the instanceof check and
		// is left unchanged.
		if (animator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) animator).setSupportsChangeAnimations(supportsChangeAnimations);
		}
	}

}
