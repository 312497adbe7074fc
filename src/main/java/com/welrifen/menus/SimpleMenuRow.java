/*
 * A mutable holder for one menu row's title, description, icon, id, selected flag, attached object
 * and context-button flag; the shorter constructors chain down to the full one, filling in
 * defaults.
 */
package com.welrifen.menus;

/**
 * One row of a SimpleMenuRowAdapter. An id of -1 means none given: the adapter then uses the row's
 * position. A drawable id of 0 shows no icon.
 */
public class SimpleMenuRow {

	private String title;
	private String description;
	private int drawableResourceId;
	private long id;
	private boolean selected;
	/**
	 * An arbitrary payload, such as the Playlist that SimpleMenuActivity's context menu casts it
	 * back to.
	 */
	private Object object;
	/**
	 * No constructor sets this, so it is off until setShowContextButton is called.
	 */
	private boolean showContextButton = false;

	public SimpleMenuRow(String title, String description, int drawableResourceId) {
		// Chains down with id -1, selected false and no object.
		this(title, description, drawableResourceId, -1);
	}

	public SimpleMenuRow(String title, String description, int drawableResourceId, long id) {
		this(title, description, drawableResourceId, id, false);
	}

	public SimpleMenuRow(String title, String description, int drawableResourceId, long id, boolean selected) {
		this(title, description, drawableResourceId, id, selected, null);
	}

	public SimpleMenuRow(String title, String description, int drawableResourceId, long id, boolean selected, Object object) {
		this.title = title;
		this.description = description;
		this.drawableResourceId = drawableResourceId;
		this.id = id;
		this.selected = selected;
		this.object = object;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDrawableResourceId() {
		return drawableResourceId;
	}

	public long getId() {
		return id;
	}

	/**
	 * Takes an int although the field is a long; the value widens, so an id beyond int range can
	 * only be given through a constructor.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public boolean isSelected() {
		return selected;
	}

	public Object getObject() {
		return object;
	}

	public boolean isShowContextButton() {
		return showContextButton;
	}

	public void setShowContextButton(boolean showContextButton) {
		this.showContextButton = showContextButton;
	}
}
