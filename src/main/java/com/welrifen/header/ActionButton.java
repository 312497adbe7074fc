/*
 * One action bar button: its click listener, icon resource and content description, plus the slot
 * container it is bound to. The container is empty until setContainer is called, and every view
 * method reads the child image button found in it by tag. restoreButtonState rebuilds that child,
 * and updateView draws the icon onto it.
 */
package com.welrifen.header;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.welrifen.util.AndroidUtil;
import com.torvenex.android.applications.welrifen.v1_0.R;

import java.util.ArrayList;
import java.util.List;

public class ActionButton {

	/**
	 * Tag that marks the image button inside a slot; getChild and restoreButtonState find it by
	 * this tag.
	 */
	public static final String TAG_CHILD = "child";
	
	private int imageResourceId = 0;
	private View.OnClickListener onClickListener;
	private RelativeLayout container;
	private String contentDescription = "";
	
	public ActionButton(View.OnClickListener onClickListener, int imageResourceId, String contentDescription) {
		super();
		this.onClickListener = onClickListener;
		this.imageResourceId = imageResourceId;
		this.contentDescription = contentDescription;
	}
	
	public String getContentDescription() {
		return contentDescription;
	}

	/**
	 * Copies the arguments into a new ArrayList, so the caller gets a list it can add to or remove
	 * from.
	 */
	public static List<ActionButton> createList(ActionButton... buttons) {
		
		List<ActionButton> result = new ArrayList<ActionButton>();
		
		for (ActionButton button : buttons) {
			result.add(button);
		}
	
		return result;
	}
	
	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public int getImageResourceId() {
		return imageResourceId;
	}

	protected RelativeLayout getContainer() {
		return container;
	}
	
	/**
	 * Requires setContainer first; the tagged child must be an ImageButton for updateView.
	 */
	protected View getChild() {
		
		return container.findViewWithTag(TAG_CHILD);
	}
	
	public void setContainer(RelativeLayout container) {
		this.container = container;
	}
	
	protected void updateView() {
		
		ImageButton imageButton = (ImageButton) getChild();
		imageButton.setImageResource(getImageResourceId());
	}
	
	protected void setVisibility(boolean visibility) {
		
		AndroidUtil.setVisibility(getContainer(), visibility);
	}
	
	/**
	 * The old child is fetched before removeAllViews because it cannot be found in the container
	 * afterwards; its id and resources are still read from it. The slot then holds one freshly
	 * inflated image button that keeps the old id, padded evenly on all four sides by the
	 * action_button_padding dimension.
	 */
	protected void restoreButtonState() {
		
		RelativeLayout c = getContainer();
		View child = c.findViewWithTag(TAG_CHILD);
		
		c.removeAllViews();
			
		int id = child.getId();
		
		ImageButton imageButton = (ImageButton)AndroidUtil.inflateLayout(c.getContext(), null, R.layout.action_bar_button);
		imageButton.setId(id);
		c.addView(imageButton);
		
		int pixels = (int) child.getResources().getDimension(R.dimen.action_button_padding);
		
		imageButton.setPadding(pixels,pixels,pixels,pixels);
	}
}
