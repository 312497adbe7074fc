/*
 * A singleton that remembers which item was handed to an external player and records a consumed
 * state when the user comes back. rememberPlayingItem marks the item as playing.
 * handleExternalPlayerReturn then either shows a choice dialog or applies a preset action. Both
 * paths end in setReturnState, which updates the item, refreshes the video and audio lists and
 * resets the state through finishPlayingItem. The dialogShowing flag stops dialogs from stacking,
 * and cancelling the dialog resets the state without recording anything.
 */
package com.welrifen.mediaplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welrifen.activity.inbox.AudioList;
import com.welrifen.activity.inbox.VideoList;
import com.welrifen.core.RssManager;
import com.welrifen.core.item.Item;
import com.welrifen.util.LOG;

/**
 * Keeps track of the state of an item being
 * played in an external player.
 *
 */
public class ExternalPlayerState {
	private static ExternalPlayerState externalPlayerState = new ExternalPlayerState();
	/**
	 * A sentinel meaning ask the user. Any other value is passed to setReturnState as the state
	 * number.
	 */
	private static final int PROMPT_USER = -1;
	private int actionAfterExternalPlayerReturn = PROMPT_USER;
	
	private boolean playingInExternalPlayer = false;
	
	private Item itemPlaying = null;	
	
    public static ExternalPlayerState getInstance(){
    	return externalPlayerState;
    }
    
	public int getActionAfterExternalPlayerReturn() {
		return this.actionAfterExternalPlayerReturn;
	}

	public void setActionAfterExternalPlayerReturn(
			int actionAfterExternalPlayerReturn) {
		// Writes through the static singleton rather than this. That is the same object whenever
		// the instance came from getInstance.
		ExternalPlayerState.externalPlayerState.actionAfterExternalPlayerReturn = actionAfterExternalPlayerReturn;
	}

	public boolean isPlayingInExternalPlayer() {
		return playingInExternalPlayer;
	}
	
	public Item getItemPlaying(){
		return this.itemPlaying;
	}

	public void rememberPlayingItem(Item rssItem) {
		LOG.i(ExternalPlayerState.class, "Remembering externally launched item: " + Item.getTitleSafely(rssItem));
		this.playingInExternalPlayer = true;		
		this.itemPlaying = rssItem;
	}

	private void finishPlayingItem(){
		LOG.i(ExternalPlayerState.class, "Finishing externally launched item: " + Item.getTitleSafely(this.itemPlaying));
		this.playingInExternalPlayer = false;		
		this.itemPlaying = null;		
		this.dialogShowing = false;
	}
	
	/**
	 * Set just before the dialog is shown and cleared only in finishPlayingItem, so a second
	 * return while the dialog is open is ignored.
	 */
	private boolean dialogShowing = false;

	protected boolean isDialogShowing() {
		return this.dialogShowing;
	}
	
	public void handleExternalPlayerReturn(Context context) {
		LOG.i(ExternalPlayerState.class, "Return from external player, current item: " + Item.getTitleSafely(this.itemPlaying) + " " + isPlayingInExternalPlayer());
		if (this.dialogShowing){
			LOG.w(ExternalPlayerState.class, "Dialog already showing, not displaying another");
		} else {
			if (this.actionAfterExternalPlayerReturn == PROMPT_USER){
				this.dialogShowing = true;
				showDialog(context);
			} else {
				setReturnState(this.actionAfterExternalPlayerReturn);
			}
		}
	}

	protected void showDialog(Context context){
		
		// The index of the tapped choice becomes the state number given to
		// Item.ConsumedStates.getState. Reordering these labels changes which state is recorded.
		CharSequence[] choices = {"New", "In Progress", "Done"};
        
		// -1 tells setSingleChoiceItems to preselect nothing, so the user must pick explicitly.
		int selectedIndex = -1;

        new AlertDialog.Builder(context)
                .setTitle("Finished playing, flag as?")
                .setSingleChoiceItems(choices, selectedIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	ExternalPlayerState.this.setReturnState(which);
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					// Cancelling resets the tracking but leaves the item's consumed state
					// unchanged.
					public void onCancel(DialogInterface dialog) {
						finishPlayingItem();
					}
				})
                .show();
	}
	
	protected void setReturnState(int newState) {
		try {
			RssManager.setConsumed(getItemPlaying(), Item.ConsumedStates.getState(newState), true);
			// Update lists so that states are in sync (specifically, so playlists reflecting state are in sync).
			VideoList.getInstance().notifyAdapter();
			AudioList.getInstance().notifyAdapter();	
		} finally {
			// The finally block resets the tracking even if setConsumed or a list refresh throws,
			// so a failed update cannot leave the dialog flag stuck.
			finishPlayingItem();
		}
	}
}
