package com.welrifen.activity.nowplaying;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welrifen.activity.flurry.FlurryFragmentActivity;
import com.welrifen.core.WelriFenUtil;
import com.welrifen.core.feed.FeedImageLoader;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.layout.MediaPlayerActionButtonFactory;
import com.welrifen.util.AndroidUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

/**
 * Full-screen "now playing" page: the feed thumbnail, the player controls, and buttons for the
 * sleep timer, auto-play and playback speed.
 */
public class NowPlayingActivity extends FlurryFragmentActivity {

    /**
     * null until onCreate inflates the layout.
     */
    private View view = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Only inflate the layout if we weren't redirected to the root activity
        if (!WelriFenUtil.forceRootActivity(this)) {
            view = AndroidUtil.inflateLayout(this, view, R.layout.now_playing);
            setContentView(view);
            // The player buttons are not wired here; onResume does that on every resume.
            new NowPlayingWiring().wireUp(this, view);
        }
    }

    /**
     * The player buttons are wired on every resume, so they follow the current episode.
     */
    @Override
    protected void onResume() {

        super.onResume();

        MediaPlayerController.instance().wireUpMediaPlayerButtons(this, view, MediaPlayerActionButtonFactory.createDefaultActionButtons());
        // With no current item the thumbnail is left as the layout shows it.
        if (MediaPlayerController.instance().getCurrentItem() != null) {
            new FeedImageLoader().loadImage(MediaPlayerController.instance().getCurrentItem().getChannel(), (ImageView) view.findViewById(R.id.imageViewNowPlaying), null, null);
        }
    }
}
