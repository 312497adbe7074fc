/*
 * Static Android helpers for an app: disk space through StatFs, network state polling, wake and
 * wifi locks, view inflation and visibility, package and version lookups, thumbnail decoding from
 * files or URLs, and running adapter or toast work on the main thread. The class has no instance
 * state, and every public method takes the Context, View or Resources it needs.
 * waitForNetConnection polls isConnectingToNetwork and then asks isConnectedToNetwork, and both
 * read through getActiveNetworkInfo. The two thumbnail loaders share getThumbnailOpts, and the
 * main-thread helpers branch on isOnMainThread. A wake or wifi lock acquired here stays held until
 * the caller passes it to the matching release method.
 */
package com.welrifen.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welrifen.activity.podcast.ChannelListActivity;
import com.welrifen.core.RssManager;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class AndroidUtil implements Constants {
    /**
     * Plugged value 4, which isConnectedToPower accepts along with the AC and USB constants from
     * BatteryManager.
     */
    private static final int BATTERY_PLUGGED_WIRELESS = 0x00000004;

    /**
     * isMarketInstalled and logGooglePlayVersion each look up this package name through their own
     * constant.
     */
    private static final String GOOGLE_PLAY_STORE_PACKAGE = "com.android.vending";

    private static final String GOOGLE_MARKET_PACKAGE_NAME = "com.android.vending";

    // name of the main thread
    private static final String THREAD_NAME_MAIN = "main";
    /**
     * isOnMainThread accepts these instrumentation thread names as well as "main", so code running
     * under those test runners takes the same direct path as the UI thread.
     */
    private static final String THREAD_NAME_TEST_RUNNER = "Instr: android.test.InstrumentationTestRunner";
    private static final String THREAD_NAME_ZUTUBI = "Instr: com.zutubi.android.junitreport.JUnitReportTestRunner";


    // specify timeout of none
    public static final long TIMEOUT_NONE = -1;

    /**
     * The private constructor stops instances from being made, so callers use only the static
     * members.
     */
    private AndroidUtil() {

    }

    /**
     * True if either the package manager reports the feature or the os.version system property
     * contains the substring; the substring check is case-sensitive.
     */
    public static boolean isCyanogen(Context context) {
    	return context.getPackageManager().hasSystemFeature("com.cyanogenmod.android") || System.getProperty("os.version").contains("cyanogenmod");
    }

    /**
     * Determine how much free space is available on the file system at the given path
     * @return Free space in bytes
     */
    public static long getFreeDiskSpace(String dir) {
        StatFs stat = new StatFs(dir);
        // Both StatFs counts are ints, so they are widened to long before multiplying.
        int availableBlocks = stat.getAvailableBlocks();
        int blockSize = stat.getBlockSize();
        // Widening before the multiply avoids int overflow: for example, 1,000,000 free blocks of
        // 4096 bytes gives 4,096,000,000, which is above the int limit of 2,147,483,647.
        long sdCardFreeBytes = (long)availableBlocks*(long)blockSize;
        return sdCardFreeBytes;
    }
    /**
     * Determine how much space is currently in use on the file system at the given path
     * @return used space in bytes
     */
    public static long getUsedDiskSpace(String dir) {
        StatFs stat = new StatFs(dir);
        int totalBlocks = stat.getBlockCount();
        int availableBlocks = stat.getAvailableBlocks();
        int blockSize = stat.getBlockSize();
        // Used space is total minus available, so any block that is not available to the app
        // counts as used: 1000 total and 300 available gives 700 used blocks.
        int usedBlocks = totalBlocks - availableBlocks;
        // The multiply is done in long for the same overflow reason as in getFreeDiskSpace.
        long sdCardUsedBytes = (long)usedBlocks*(long)blockSize;
        return sdCardUsedBytes;
    }
    
    /**
     * This will apply a new slide in from left animation on ALL Views in an
     * AdapterView.
     */
    private static void setLayoutAnim_sliderightfromleft(ViewGroup panel,
            Context ctx) {
        boolean uiTransitionsEnabled = false;
        if (!uiTransitionsEnabled) {
            panel.clearAnimation();
        } else {
	        AnimationSet set = new AnimationSet(true);
	        Animation animation = new TranslateAnimation(
	                Animation.RELATIVE_TO_SELF, -1.0f,
	                Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 0.0f);
	        animation.setDuration(250);
	        set.addAnimation(animation);
	
	        LayoutAnimationController controller = new LayoutAnimationController(
	                set, 0.25f);
	        panel.setLayoutAnimation(controller);
        }
    }

    /**
     * Builds log text only; a null NetworkInfo, which means no active network, gives the UNKNOWN
     * form, and otherwise the type name and state appear, e.g. WIFI (CONNECTED).
     */
    private static String getConnectionDetails(NetworkInfo networkInfo) {
        String result;
        result = "Current connection is ";
        if (networkInfo == null) {
            result += " UNKNOWN";
        } else {
            result += networkInfo.getTypeName() + " (" + networkInfo.getState() + ")";
        }
        return result;
    }

    /**
     * Blocks the calling thread for up to about 10 seconds, which is around 40 polls at 250 ms.
     * The loop continues only while the active network is connecting but not yet connected, so
     * with no network, or one already connected, it returns at once.
     */
    public static boolean waitForNetConnection(Context context) {
        final int WAIT_TIMEOUT_MILLIS = 10 * 1000; // max of 10 sec timeout
        final int SLEEP_INTERVAL_MILLIS = 250; // poll every 250 ms
        final long start = System.currentTimeMillis();

        // poll network state while connecting, until WAIT_TIMEOUT_MILLIS reached
        while ((System.currentTimeMillis() - start) < WAIT_TIMEOUT_MILLIS
                && isConnectingToNetwork(context)) {
            // Each pass queries the connectivity service again, so the logged state is the current
            // one and not a cached one.
            LOG.i(AndroidUtil.class, "Waiting for connection network: " + getConnectionDetails(getActiveNetworkInfo(context)));
            Sleeper.sleep(SLEEP_INTERVAL_MILLIS);
        }

        // The answer comes from a fresh query after the loop ends, so a timeout while still
        // connecting, or a network that dropped, returns false.
        boolean result = isConnectedToNetwork(context);

        LOG.i(AndroidUtil.class, "Connected to network: " + result);
        return result;
    }

    /**
     * With the preference set, the dim-screen lock keeps the screen on at low brightness as well
     * as the CPU; otherwise the partial lock keeps only the CPU running. No timeout is given, so
     * the caller must hand the lock to releaseWakeLock.
     */
    public static PowerManager.WakeLock acquireWakeLockUsingPreventSleepPref(Context context, String lockName) {
        int flags;
        if (RssManager.isPreventSleepDuringDownloads()) {
            flags = PowerManager.SCREEN_DIM_WAKE_LOCK;
        } else {
            flags = PowerManager.PARTIAL_WAKE_LOCK;
        }
        return acquireWakeLock(context, lockName, flags, TIMEOUT_NONE);
    }

    /**
     * A timeout equal to TIMEOUT_NONE (-1) selects the untimed acquire. Any other value is passed
     * to acquire(timeout) in milliseconds, and the system releases the lock itself when that time
     * runs out.
     */
    public static PowerManager.WakeLock acquireWakeLock(Context context, String lockName, int flags, long timeout) {
        PowerManager pm = (PowerManager) context.getSystemService (Context.POWER_SERVICE);
        
        // Wake locks are reference counted by default, so each acquire made through this method
        // needs its own release.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(flags, lockName);
        if (timeout == TIMEOUT_NONE) {
            wakeLock.acquire();
        } else {
            wakeLock.acquire(timeout);
        }
        
        LOG.i(AndroidUtil.class, "WakeLock acquired: [flags: " + flags + "] [lockName: " + lockName + "] [timeout: " + timeout + "]" + wakeLock.toString());
        
        return wakeLock;
    }
    
    /**
     * A null lock is ignored, so callers can release in a finally block even when acquisition
     * never happened.
     */
    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null) {
            wakeLock.release();
            LOG.i(AndroidUtil.class, "WakeLock released: " +  wakeLock.toString());
        }
    }
 
    public static WifiManager.WifiLock acquireWifiLock(Context context, String lockName) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // High-performance mode keeps the wifi radio fully active. The lock stays held until it is
        // passed to releaseWifiLock.
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, lockName);
        wifiLock.acquire();
        LOG.i(AndroidUtil.class, "Acquired wifi lock: " +  wifiLock.toString());
        return wifiLock;
    }
    
    public static void releaseWifiLock(WifiManager.WifiLock wifiLock) {
        if (wifiLock != null) {
            wifiLock.release();
            LOG.i(AndroidUtil.class, "Released wifi lock: " +  wifiLock.toString());
        }
    }
    
    /**
     * Supports view recycling. A null view is inflated fresh with no root, so it starts with no
     * parent. A reused view is detached from its current parent, because adding a view that
     * already has a parent throws IllegalStateException.
     */
    public static View inflateLayout(Context context, View viewToInflate, int viewId) {
        // inflate layout with optimization for existing view
        if (viewToInflate == null) {
            LayoutInflater inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewToInflate = inflator.inflate(viewId, null);
        } else {
            AndroidUtil.removeParentViews(viewToInflate);
        }
        return viewToInflate;
    }

    
    /**
     * The cast assumes any parent is a ViewGroup; a view with no parent is left as it is.
     */
    public static void removeParentViews(View view) {
        // remove from parent view if there is one
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewGroup)parent).removeView(view);
        }
    }

    public static String getVersionNumber(Context context) {
        // "?" is returned when the app's own package cannot be found.
        String version = "?";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(AndroidUtil.class, "Package name not found", e);
        }
        return version;
    }

    public static int getVersionCode(Context context) {
        // 0 is the fallback version code when the package lookup fails.
        int version = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(AndroidUtil.class, "Package name not found", e);
        }
        return version;
    }
    
    /**
     * Kills the current process by its own pid, so in practice the call does not return to the
     * caller.
     */
    public static void killMe() {
        LOG.w(AndroidUtil.class, "Seppuku");
        int pid = AndroidUtil.getPid();
        android.os.Process.killProcess(pid);
    }
    public static int getPid() {
        return android.os.Process.myPid();
    }

    public static void clearPreference(Context context, String preferencesName, String preferenceName) {
        // MODE_PRIVATE opens the app-private preferences file with this name.
        SharedPreferences settings = context.getSharedPreferences(preferencesName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(preferenceName);
        // commit writes to storage synchronously and returns a success flag, which is ignored
        // here.
        editor.commit();    
    }
    
	/**
	 * Paths that do not exist are skipped without error, so the intent can carry fewer attachments
	 * than were requested, or none.
	 */
	public static void sendEmail(final Activity activity, String... filenames) {
	    ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String file : filenames) {
		    File fileIn = new File(file);
		    if (fileIn.exists()) {
		        Uri u = Uri.fromFile(fileIn);
		        uris.add(u);		        
		    }
		}
	    // The multiple-send action takes its attachments as a list of Uris in EXTRA_STREAM.
	    Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
	    intent.putExtra(android.content.Intent.EXTRA_STREAM, uris);

        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[ENTER SUBJECT]");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app.example" });
	    intent.setType("text/plain");
	    intent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
	    // The chooser lets the user pick which installed app handles the send.
	    activity.startActivity(Intent.createChooser(intent , "Title:"));
	}

    public static String getDeviceInfo() {
        // Each field line ends in CRLF except the last, so the text has no trailing line break.
        String result = "Manufacturer: " + android.os.Build.MANUFACTURER + "\r\n" + 
                        "Brand: " + android.os.Build.BRAND + "\r\n" +
                        "Device: " + android.os.Build.DEVICE + "\r\n" +
                        "Model: " + android.os.Build.MODEL + "\r\n" +
                        "Hardware: " + android.os.Build.HARDWARE + "\r\n" +
                        "Display: " + android.os.Build.DISPLAY + "\r\n" +
                        "Product: " + android.os.Build.PRODUCT + "\r\n" +
                        "Fingerprint: " + android.os.Build.FINGERPRINT + "\r\n" +
                        "ID: " + android.os.Build.ID + "\r\n" +
                        "Version incremental: " + android.os.Build.VERSION.INCREMENTAL + "\r\n" +
                        "Version codename: " + android.os.Build.VERSION.CODENAME + "\r\n" +
                        "Version release: " + android.os.Build.VERSION.RELEASE + "\r\n" +
                        "Version SDK: " + android.os.Build.VERSION.SDK_INT;
                        
        return result;
    }

    private static Spinner findSpinnerWithHack(Activity activity, View view, int id) {
        // if the spinner was not created with the activity context,
        // replace it with a new spinner that uses the activity context
        Spinner spinner = (Spinner)view.findViewById(id);

        if (spinner.getContext().equals(activity)) {
            // spinner already uses the activity context, so use as is
        } else {
            // replace spinner
            ViewGroup parent = (ViewGroup)view.findViewById(id);
            Spinner oldSpinner = (Spinner)parent.findViewById(id);
            parent.removeView(oldSpinner);
            Spinner newSpinner = new Spinner(activity);
            newSpinner.setId(id);
            parent.addView(newSpinner);
            spinner = newSpinner;
        }
        return spinner;
    }

    public static Drawable makeDrawable(Context context, int id) {
        // Throws Resources.NotFoundException for an id that has no drawable.
        return context.getResources().getDrawable(id);
    }

    /**
     * Maps the spinner's position into a parallel string array and parses that entry: with the
     * array {"5","10","30"} and position 1, the result is 10. A non-numeric entry throws
     * NumberFormatException, and a position outside the array throws an index exception.
     */
    public static int getSelectedStringItemIndex(Resources resources, int itemIdsId, Spinner spinner) {
        String[] values = resources.getStringArray(itemIdsId);
        String stringValue = values[spinner.getSelectedItemPosition()];
        
        return Integer.parseInt(stringValue);
    }

    /**
     * Integer counterpart of getSelectedStringItemIndex; the spinner entries and the int array
     * must have the same order and length.
     */
    public static int getSelectedIntItemIndex(Resources resources, int itemIdsId, Spinner spinner) {
        int[] values = resources.getIntArray(itemIdsId);
        int value = values[spinner.getSelectedItemPosition()];
        return value;
    }

    /**
     * Reverse lookup: returns the index of the first entry equal to the value, or -1 if there is
     * none. For example, with {15,30,60}, 30 gives 1. That index can be used to preselect a
     * spinner from a stored value.
     */
    public static int getArrayValueIndex(Resources resources, int itemIdsId, int valueToFind) {
        int[] values = resources.getIntArray(itemIdsId);
        int foundIdx = -1;
        for (int idx=0; idx < values.length; idx++) {
            if (valueToFind == values[idx]) {
                foundIdx = idx;
                break;
            }
        }
        return foundIdx;
    }

    public static void setCacheColorHint(ListView list) {
        // set cache color hint to transparent
        list.setCacheColorHint(Color.TRANSPARENT); // 0 value is transparent
    }
    
    /**
     * Check if processing is currently on main thread
     * @return True if on main thread, false if not on main thread
     */
    public static boolean isOnMainThread() {
        // checks the thread name rather than the looper
        final String threadName = Thread.currentThread().getName();
        // Only the thread name is compared, so any other thread, including one with its own
        // looper, is treated as off the main thread.
        return (
            threadName.equals(THREAD_NAME_MAIN)
            || threadName.equals(THREAD_NAME_TEST_RUNNER)
            || threadName.equals(THREAD_NAME_ZUTUBI)
        );
    }

    /**
     * Make device vibrate
     */
    public static void vibrate(Context context, int millis) {
        // The int duration is widened to long for Vibrator.vibrate, and the vibrator service needs
        // the VIBRATE permission.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(millis);
    }

    public static void notifyAdapterOnMainThread(BaseAdapter adapter) {
        // only notify the adapter on the main thread
        if (isOnMainThread()) {
            // On the main thread the adapter is notified synchronously, before this method
            // returns.
            adapter.notifyDataSetChanged();
        } else {
            // make sure main looper is used to create runnable
            Handler handler = new Handler(android.os.Looper.getMainLooper());
            // Off the main thread, the call posts a NotifyDataSetChangedRunnable that wraps the
            // adapter to a handler bound to the main looper, so it runs later and asynchronously.
            handler.post(new NotifyDataSetChangedRunnable(adapter));
        }
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; every caller in this class checks for null before using
        // the result.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        
        return networkInfo;
    }

    public static boolean isConnectedToWifi(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Checks only the type of the active network, so a wifi network counts whatever its
        // connection state.
        return (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Check if the application is connected to a network
     * @return network connection status
     */
    public static boolean isConnectedToNetwork(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Requires a fully connected active network; a connecting one gives false.
        return (networkInfo != null && networkInfo.isConnected());
    }
    
    public static boolean isConnectingToNetwork(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // True only while the network is connecting but not yet connected, which is the condition
        // waitForNetConnection waits out.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting() && !networkInfo.isConnected());
    }

    /**
     * On battery the plugged value is 0, which matches none of the three constants, so the result
     * is false.
     */
    public static boolean isConnectedToPower() {
        // Plugged states...
        // 1 == plugged to AC
        // 2 == plugged to USB
        // 4 == plugged to wireless charger
        return RssManager.getBatteryState().getPlugged() == BatteryManager.BATTERY_PLUGGED_AC ||
               RssManager.getBatteryState().getPlugged() == BatteryManager.BATTERY_PLUGGED_USB ||
               RssManager.getBatteryState().getPlugged() == BATTERY_PLUGGED_WIRELESS;
    }

    public static void restartMe(Context context) {
        // The pending intent targets ChannelListActivity, which is relaunched once the process is
        // gone.
        PendingIntent i = PendingIntent.getActivity(context, 0, new Intent(context, ChannelListActivity.class), Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		// RTC uses wall-clock time, and 100 ms is left for the exit that follows; the alarm is
		// held by the system, outside this process, so it survives System.exit.
		ApiCompatibility.setAlarmExact(mgr, AlarmManager.RTC, System.currentTimeMillis() + 100, i);
        System.exit(0);
    }

    public static boolean isMarketInstalled(Context c) {
    	try {
    		// Only whether the lookup throws matters; the PackageInfo itself is discarded.
    		c.getPackageManager().getPackageInfo(GOOGLE_MARKET_PACKAGE_NAME, 0);
    		return true;
    	} catch (PackageManager.NameNotFoundException e) {    		
    		return false;
    	}
	}
    
    public static void enableComponent(Context appContext, ComponentName componentName, boolean enable) {
        PackageManager pm = appContext.getPackageManager();
        // DONT_KILL_APP keeps the app's process alive when the component state changes; the new
        // state persists across app restarts.
        pm.setComponentEnabledSetting(componentName, enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
    /**
     * Looks up the id within the view's hierarchy, including the view itself. It returns false and
     * changes nothing when the id is absent. Hidden views become GONE, so they take up no layout
     * space.
     */
    public static boolean setVisibility(View view, int resourceId, boolean visible) {
        boolean found = false;
        view = view.findViewById(resourceId);
        if (view != null) {
            found = true;
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return found;
    }
    
    public static void setVisibility(View view, boolean visible) {
    	view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    public static void setVisibilityInvisible(View view, boolean visible) {
    	// INVISIBLE hides the view but keeps its space in the layout, unlike the GONE used by the
    	// setVisibility methods.
    	view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
    
    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     * 
     * @param resources Resources to get device specific display metrics
     * @param densityPixelsLdpi A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return An int value to represent px equivalent to dp depending on device density
     */
    public static int getPixelFromDensity(Resources resources, int densityPixelsLdpi){
        // Get the screen's density scale
        final float scale = resources.getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (densityPixelsLdpi * scale + 0.5f);
    }    
    
    /**
     * Log package shared user id (used to determine if android:sharedUserId is set in manifest)
     */
    public static void logPackageInfo(Context context) {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // sharedUserId is null when the manifest does not set one.
            LOG.i("RssManager", "SharedUserId: " + info.sharedUserId);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            LOG.e("RssManager", e.toString());
        }
    }

    /**
     * Log google play store version for informational purposes
     */
    public static void logGooglePlayVersion(Context context) {
        try
        {
            // A missing store app is logged as an error and is not thrown to the caller.
            PackageInfo info = context.getPackageManager().getPackageInfo(GOOGLE_PLAY_STORE_PACKAGE, 0);
            LOG.i(AndroidUtil.class, "Google play store version: " + info.versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            LOG.e(AndroidUtil.class, "Error get google play store version: " + e.toString());
        }
        
    }

    private static BitmapFactory.Options getThumbnailOpts(BitmapFactory.Options bounds) {
        // A fresh options object is used, so the bounds-only flag from the caller's first pass
        // does not carry over into the real decode.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false; // actually decode image
        // The sample size is computed from the image bounds that the caller decoded, for a 128 by
        // 128 target.
        opts.inSampleSize = ImageUtil.calculateInSampleSize(bounds, 128, 128);
        opts.inScaled = true; // scale image according to device density        
        opts.inDensity = 160; // mdpi

        return opts;
    }

    /**
     * Decodes in two passes. The bounds-only pass fills in the image width and height without
     * allocating pixels, and the sample size comes from those numbers. An OutOfMemoryError falls
     * back to the bundled warning image. decodeFile returns null, rather than throwing, for a file
     * it cannot read or decode.
     */
    public static Bitmap getThumbnailBitmap(String cachedFilename, Resources resources) {
        // create scaled thumbnail
        Bitmap bitmap;

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The return value is ignored here; with inJustDecodeBounds set, only the dimensions
        // written into bounds are used.
        BitmapFactory.decodeFile(cachedFilename, bounds);
        BitmapFactory.Options opts = getThumbnailOpts(bounds);
        try {
            bitmap = BitmapFactory.decodeFile(cachedFilename, opts);
        } catch (OutOfMemoryError e) {
            // revert to placeholder image
            LOG.e(AndroidUtil.class, "Out of memory loading image at filename: " + cachedFilename);
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.dialog_warning_128x128);
        }

        return bitmap;
    }

    /**
     * Exceptions from building the URL or opening the stream propagate to the caller as
     * IOException. Out-of-memory during decoding is replaced by the warning image, like the file
     * variant.
     */
    public static Bitmap getImageBitmap(Resources resources, String imageUrl) throws IOException {
        URL aURL = new URL(imageUrl);
        URLConnection conn = aURL.openConnection();
        Bitmap bm;
        InputStream is = conn.getInputStream();
        // The buffered wrapper provides mark and reset, so the stream can be read twice.
        BufferedInputStream bis = new BufferedInputStream(is);
        try {
            conn.connect();
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // The stream is read twice, first for the bounds, so it is marked and reset between.
            bis.mark(Integer.MAX_VALUE);
            BitmapFactory.decodeStream(bis, null, bounds);
            // Rewinds to the mark, so the full decode starts again from the first byte of the
            // image data.
            bis.reset();
            bm = BitmapFactory.decodeStream(bis, null, getThumbnailOpts(bounds));
        } catch (java.lang.OutOfMemoryError e) {
            LOG.e(AndroidUtil.class, "Out of memory loading image at url: " + imageUrl);
            bm = BitmapFactory.decodeResource(resources, R.drawable.dialog_warning_128x128);
        } finally {
            // Both streams are closed in the finally block on every path after opening, and close
            // errors are ignored so they cannot hide the result or the original error.
            try {
                bis.close ();
            } catch (Exception e) {
                // no op
            }
            try {
                is.close ();
            } catch (Exception e) {
                // no op
            }
        }
        return bm;
    }

    /**
     * Creates a looper if there isn't already one.
     * @return True if a looper was created.
     */
    public static boolean ensureLooper()
    {
        boolean created = false;
        // Looper.prepare throws if the thread already has a looper, so it is called only when none
        // exists. The return value tells the caller whether this call created it.
        if (Looper.myLooper() == null)
        {
            Looper.prepare();
            created = true;
        }
        return created;
    }

    // todo: put this in abstract base class
    public static void setIfDifferent(TextView view, String text) {

        // Skips setText when the shown text already matches, so an unchanged value does not make
        // the view lay out again.
        if (!view.getText().equals(text)) {
            view.setText(text);
        }
    }

    public static boolean isApplicationOnTop(Context context) {
        // The service is queried for one running task only.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The first in the list of RunningTasks is always the foreground task.
        List<ActivityManager.RunningTaskInfo> tasks =  activityManager.getRunningTasks(1);
        // An empty task list gives false; otherwise the result is true only when the first task's
        // top activity belongs to this package.
        return !tasks.isEmpty() && tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }
    
    /**
     * Toasts are shown through a looper, so from other threads this builds a handler on the main
     * looper and sends an empty message to it. The message's what value of 0 is not checked; any
     * message shows the toast.
     */
    public static void toastOnMainThread(final Context context, final String message, final int duration) {
        if (AndroidUtil.isOnMainThread()) {
            Toast.makeText(context, message, duration).show();
        } else {
            Handler handler = new Handler(android.os.Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Toast.makeText(context, message, duration).show();
                }
            };
            handler.sendEmptyMessage(0);
        }
    }

    public static boolean isTaskRunning(Context context){
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running task the system will report.
        List <ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : taskInfo){
            // Case-insensitive comparison against each task's base activity; true as soon as any
            // task was started from this app's package.
            if (context.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
                return true;
        }
        return false;
    }
    public static void setAdapterSafely(AdapterView<ListAdapter> adapterView, ListAdapter listAdapter) {
        // Calls setAdapter only when no adapter is set or a different one is, so passing the
        // current adapter again leaves the view untouched.
        if (adapterView.getAdapter() == null || !adapterView.getAdapter().equals(listAdapter)) {
            adapterView.setAdapter(listAdapter);
        }
    }

    public static void replaceChild(ViewGroup parent, View child) {
        // The parent is cleared first, so if the child was already in this parent, it has been
        // detached before removeParentViews runs.
        parent.removeAllViews();
        removeParentViews(child);
        // By this point the child has no parent and the container is empty, so the child ends up
        // as its only child.
        parent.addView(child);        
    }

    public static void closeKeyboard(Activity activity, EditText editText) {
        // The keyboard is hidden for whichever window holds the given EditText.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }
    public static AudioManager getAudioManager(Context context) {
        return (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * This runs the ls -l command in the File's parent directory
     * and returns the first line of the output, or an empty string.
     */
    public static String getPermissions(File file) {
        String resultLine = null;
        try {
            // Lists the file's parent directory, not the file itself. A path with no parent
            // component makes getParent return null, and constructing a File from null throws
            // NullPointerException.
            ProcessBuilder processBuilder = new ProcessBuilder("ls", "-l").directory(new File(file.getParent()));
            Process process = processBuilder.start();
            PrintWriter out = new PrintWriter(new OutputStreamWriter(process.getOutputStream()));
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            out.flush();

            // NOTE: only getting first line
            String firstLine = in.readLine();
            resultLine = firstLine;
        } catch (IOException e) {
            LOG.e(AndroidUtil.class, "Error getting file permissions", e);
        }
        // Null comes from an IOException or from empty output; both are turned into "", so callers
        // never receive null.
        if (resultLine == null) {
            resultLine = "";
        }
        return resultLine;
    }
}
