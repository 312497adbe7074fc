/*
 * Binds a list of up to eight action buttons to the fixed button slots of a header action bar and
 * keeps their icons current. Subclasses supply only the layout id of their bar, which the
 * constructor looks up inside the parent view before wiring. Wiring first hides all eight slots,
 * then gives each listed button the slot at its list position, rebuilds its image button, shows it
 * and attaches click, long-click and content description. The buttons keep the container they are
 * given, so later calls to updateViews redraw them in place.
 */
package com.welrifen.header;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welrifen.util.AndroidUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.util.List;

public abstract class ActionBar {
	
	/**
	 * Kept after construction so updateViews can refresh the same buttons; the list position of
	 * each button picks its slot.
	 */
	private List<ActionButton> actionButtons;
	
	public ActionBar(View parentView, List<ActionButton> actionButtons) {

		this.actionButtons = actionButtons;
		
		// getLayoutId runs here, inside the superclass constructor, so subclass overrides must not
		// depend on subclass fields, which are not yet set.
		View actionBar = parentView.findViewById(getLayoutId());
		
		wireUpActionButtons(actionBar);
	}

	private void wireUpActionButtons(View actionBar) {

		// All eight slots are hidden first; only slots that receive a button are shown again
		// below, so a bar with three buttons leaves slots 4 to 8 hidden.
		showActionBarButtons(actionBar,false);
		
		if (actionButtons != null) {
			for (int i=0;i<actionButtons.size();i++) {
				
				final ActionButton button = actionButtons.get(i);
				
				RelativeLayout container = (RelativeLayout) getContainer(actionBar, i);
				
				// The container must be set before restoreButtonState, getChild and setVisibility,
				// which all read it.
				button.setContainer(container);
				
				// This replaces the child image button, so listeners and the content description
				// are attached only afterwards; set earlier, they would sit on the discarded view.
				button.restoreButtonState();
				
				button.setVisibility(true);

				button.getChild().setOnClickListener(button.getOnClickListener());
				
				button.getChild().setContentDescription(button.getContentDescription());
				
				// A long press shows the content description as a short toast; returning true
				// consumes the event, so no click follows it.
				button.getChild().setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						
						Toast.makeText(v.getContext(), button.getContentDescription(), Toast.LENGTH_SHORT).show();
						return true;
					}
				});
				
				button.updateView();
			}
		}
	}

	public void updateViews() {
		
		for (ActionButton actionButton : actionButtons) {
			actionButton.updateView();
		}
	}
	
	private static void showActionBarButtons(View actionBar, boolean show) {
		
		AndroidUtil.setVisibility(actionBar, R.id.relativeLayoutAction1, show);
		AndroidUtil.setVisibility(actionBar, R.id.relativeLayoutAction2, show);
		AndroidUtil.setVisibility(actionBar, R.id.relativeLayoutAction3, show);
		AndroidUtil.setVisibility(actionBar, R.id.relativeLayoutAction4, show);
		AndroidUtil.setVisibility(actionBar, R.id.relativeLayoutAction5, show);
		AndroidUtil.setVisibility(actionBar, R.id.relativeLayoutAction6, show);
		AndroidUtil.setVisibility(actionBar, R.id.relativeLayoutAction7, show);
		AndroidUtil.setVisibility(actionBar, R.id.relativeLayoutAction8, show);
	}

	private final static int ACTION_1_CONTAINER = R.id.relativeLayoutAction1;
	private final static int ACTION_2_CONTAINER = R.id.relativeLayoutAction2;
	private final static int ACTION_3_CONTAINER = R.id.relativeLayoutAction3;
	private final static int ACTION_4_CONTAINER = R.id.relativeLayoutAction4;
	private final static int ACTION_5_CONTAINER = R.id.relativeLayoutAction5;
	private final static int ACTION_6_CONTAINER = R.id.relativeLayoutAction6;
	private final static int ACTION_7_CONTAINER = R.id.relativeLayoutAction7;
	private final static int ACTION_8_CONTAINER = R.id.relativeLayoutAction8;
	
	/**
	 * Maps a list index to a slot: index 0 gives slot 1 and index 7 gives slot 8. Any other index
	 * leaves the result null.
	 */
	private static View getContainer(View view, int index) {
		
		View container = null;
		
		switch(index) {
		
			case 0: container = view.findViewById(ACTION_1_CONTAINER);break;
			case 1: container = view.findViewById(ACTION_2_CONTAINER);break;
			case 2: container = view.findViewById(ACTION_3_CONTAINER);break;
			case 3: container = view.findViewById(ACTION_4_CONTAINER);break;
			case 4: container = view.findViewById(ACTION_5_CONTAINER);break;
			case 5: container = view.findViewById(ACTION_6_CONTAINER);break;
			case 6: container = view.findViewById(ACTION_7_CONTAINER);break;
			case 7: container = view.findViewById(ACTION_8_CONTAINER);break;
		}
		
		return container;
	}
	
	/**
	 * Resource id of the bar view inside the parent view; the slot ids are searched within that
	 * view.
	 */
	abstract int getLayoutId();
}
