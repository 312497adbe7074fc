/*
 * Connects the controls of the now-playing screen to playback and screen actions. wireUp runs each
 * prepare step once against the given root view. Each step looks up a control by id and attaches a
 * click listener that calls the shared MediaPlayerController or starts an action. One view does
 * double duty: a tap on the artwork toggles playback, while the toggle button fades that same view
 * out and back in. The speed label and auto-play icon show controller state when wired and are
 * redrawn after the user changes that state.
 */
package com.welrifen.activity.nowplaying;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welrifen.activity.sleeptimer.ActionSleepTimer;
import com.welrifen.core.actions.ActionAutoPlay;
import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.variablespeed.ActionVariableSpeedSelector;
import com.welrifen.themes.Icons;
import com.welrifen.widget.SquareImageView;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class NowPlayingWiring 
{
	/**
	 * The auto-play image is the only control checked for null, so the other looked-up controls
	 * must exist in the view. The activity is passed only to the close, sleep-timer and speed
	 * steps.
	 */
	public void wireUp(final Activity activity, final View view) 
	{
		prepareCloseButton(activity, view);
		prepareFeedThumbnailListener(view);
		prepareDescription(view);
		prepareSleepTimer(activity, view);
		prepareAutoPlayButton(view);
		prepareVariableSpeedButton(activity, view);
	}

	private void prepareVariableSpeedButton(final Activity activity, final View view) 
	{
		// Final so the dismiss listener can rewrite this label after the selector closes.
		final Button buttonVariableSpeed = (Button)view.findViewById(R.id.buttonVariableSpeed);
		buttonVariableSpeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				ActionVariableSpeedSelector selector = new ActionVariableSpeedSelector();
				selector.setOnDismissListener(new ActionVariableSpeedSelector.IDismissListener() {
					@Override
					public void onDismiss() 
					{
						// Rereads the speed only after the selector is dismissed, so the label
						// follows whatever was picked; a speed of 1.5 reads "1.5x".
						buttonVariableSpeed.setText(String.valueOf(MediaPlayerController.getVariableSpeed().getSpeed())+"x");
					}
				});
				selector.doAction(activity, view);
			}
		});
		// Shows the current speed before any click, in the same format the dismiss listener uses.
		buttonVariableSpeed.setText(String.valueOf(MediaPlayerController.getVariableSpeed().getSpeed())+"x");
	}

	private void prepareCloseButton(final Activity activity, final View view) 
	{
		ImageView buttonClose = (ImageView)view.findViewById(R.id.ButtonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
	}

	private void prepareAutoPlayButton(final View view) 
	{
		final ImageView imageViewAutoplay = (ImageView)view.findViewById(R.id.ImageViewAutoPlay);
		// When the layout has no auto-play image, no listener or icon is set.
		if (imageViewAutoplay != null)
		{
			imageViewAutoplay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Toggles auto-play first, so the redraw below reads the controller's new
					// state.
					new ActionAutoPlay().doAction(null, view);
					updateAutoPlayImage(imageViewAutoplay);
				}
			});
			// Shows the current auto-play state as soon as the screen is wired.
			updateAutoPlayImage(imageViewAutoplay);
		}
	}

	private void updateAutoPlayImage(ImageView imageViewAutoplay) 
	{
		if (MediaPlayerController.instance().isAutoPlay())
			imageViewAutoplay.setImageResource(Icons.getId(Icons.Icon.AUTO_PLAY_ON));
		else
			imageViewAutoplay.setImageResource(Icons.getId(Icons.Icon.AUTO_PLAY_OFF));
	}

	private void prepareSleepTimer(final Activity activity, View view) 
	{
		ImageButton imageButtonSleepTimer = (ImageButton)view.findViewById(R.id.imageButtonSleepTimer);
		imageButtonSleepTimer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The sleep timer action gets the activity but no view.
				new ActionSleepTimer().doAction(activity, null);
			}
		});
	}

	private void prepareFeedThumbnailListener(View view)
	{
		SquareImageView feedThumbnail = (SquareImageView)view.findViewById(R.id.imageViewNowPlaying);
		feedThumbnail.setSnapMethod(SquareImageView.SnapMethod.DYNAMIC);
		feedThumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the artwork plays or pauses the current item.
				MediaPlayerController.instance().playOrPauseCurrent();
			}
		});
	}
	private void prepareDescription(final View view)
	{
		// Both animations are built once and reused on every click, and each runs for 200 ms.
		final Animation in = new AlphaAnimation(0.0f, 1.0f);
		final Animation out = new AlphaAnimation(1.0f, 0.0f);
		in.setDuration(200);
		out.setDuration(200);
		ImageButton toggleButton = (ImageButton)view.findViewById(R.id.imageButtonToggleThumbnailDisplay);
		toggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same view the thumbnail listener is attached to.
				View viewToFade = view.findViewById(R.id.imageViewNowPlaying);
				
				if (viewToFade.getVisibility() == View.VISIBLE)
				{
					viewToFade.startAnimation(out);
					// Set invisible right after the fade starts so the view stays hidden once the
					// animation ends.
					viewToFade.setVisibility(View.INVISIBLE);
				}
				else
				{
					Item item = MediaPlayerController.instance().getCurrentItem();
					// The view is only brought back when there is a current item with a
					// description; otherwise the click does nothing and the view stays hidden.
					if (item != null && item.getDescription() != null)
					{
						viewToFade.setVisibility(View.VISIBLE);
						viewToFade.startAnimation(in);
					}
				}
			}
			
		});
	}
}
