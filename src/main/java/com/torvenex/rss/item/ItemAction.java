package com.torvenex.rss.item;

/**
 * Represents an action that can be associated with a button.
 */
public class ItemAction {

    /**
     * Action the button should perform.
     */
    public interface ButtonPress {
        /**
         * do the action. */
        void doPressAction();
    }
    
    /** Description. */
    private String description;
    
    /** Image. */
    private int imageResourceId;
    
    /** What the action does. */
    private ButtonPress buttonPress;
            
    /**
     * Constructor.
     * @param description text description
     * @param imageResourceId resource id for image.
     * @param buttonPress action to take.
     */
    public ItemAction(String description, int imageResourceId, ButtonPress buttonPress) {
        this.description = description;
        this.imageResourceId = imageResourceId;
        this.buttonPress = buttonPress;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public ButtonPress getAction() {
        return this.buttonPress;
    }
    
    public int getImageResourceId() {
        return this.imageResourceId;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }
    
    public void setButtonPress(ButtonPress buttonPress) {
        this.buttonPress = buttonPress;
    }
    
}
