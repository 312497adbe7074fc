package com.alnolia.stablespeedlib;

import android.app.Activity;
import android.os.Bundle;

public class DemoActivity extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception from the sample run is only printed, so activity creation still completes.
        try {
            SimpleSample sample = new SimpleSample();
            sample.playSample();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
