/*
 * Pairs an image resource id with a ButtonPress callback, so a button can show the image and run
 * doPressAction when pressed. Both fields can be swapped after construction.
 */
package com.welrifen.core.item;

public class ItemAction {

  private int imageResourceId;
  private ButtonPress buttonPress;

  public ItemAction(int imageResourceId, ButtonPress buttonPress) {
    this.imageResourceId = imageResourceId;
    this.buttonPress = buttonPress;
  }

  public ButtonPress getAction() {
    return buttonPress;
  }

  public int getImageResourceId() {
    return imageResourceId;
  }

  public void setImageResourceId(int imageResourceId) {
    this.imageResourceId = imageResourceId;
  }

  public void setButtonPress(ButtonPress buttonPress) {
    this.buttonPress = buttonPress;
  }

  /**
   * The single action run when the item's button is pressed.
   */
  public interface ButtonPress {
    public void doPressAction();
  }

}
