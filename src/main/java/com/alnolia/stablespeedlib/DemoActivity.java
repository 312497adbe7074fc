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

        // The sample sleeps between its steps, so it runs on its own thread, off the UI thread.
        new Thread() {
            public void run() {
                try {
                    SimpleSample sample = new SimpleSample();
                    sample.playSample();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
