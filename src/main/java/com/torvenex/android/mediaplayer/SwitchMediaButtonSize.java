/*
 * Shows a three-row menu of media button sizes and applies the chosen size to the view held in a
 * static field. Selecting a row switches that view's media player layout, wires the player
 * controller to the same view, then closes the activity. init must be called with the view before
 * a row is clicked, because doClick reads the static field; cleanUp drops the reference.
 */
package com.torvenex.android.mediaplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.torvenex.android.activity.simpleselector.SimpleMenuActivity;
import com.torvenex.android.activity.simpleselector.SimpleMenuRow;
import com.torvenex.android.welrifen.WelriFenUtil;
import com.torvenex.external.R;

public class SwitchMediaButtonSize extends SimpleMenuActivity {

    /**
     * Shared by every instance of this activity: it is set only by init and cleared by cleanUp, so
     * a click after cleanUp passes null on to the layout manager and controller.
     */
    private static View view;
    
    public static void init(View _view) {
        view = _view;
    }
    
    public static void cleanUp() {
        view = null;
    }
    
    @Override
    protected boolean isHideIcons() {
        return true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (WelriFenUtil.forceRootActivity(this))
            return;
    }
    
    @Override
    public void doClick(ListView l, View v, int position, long id) {
        // The list position is lowered by one before it is used as the layout index. wireUp runs
        // after switchLayout and on the same view.
        MediaPlayerLayoutManager.switchLayout(this, view, position - 1); // gone=0, small=1, etc.
        MediaPlayerController.instance().wireUp(this, view);
        finish();
    }
    
    @Override
    public String getSimpleTitle() {
        return "Switch Media Button Size";
    }

    @Override
    protected String getFlurryDescription() {
        return "switch media button size";
    }

    @Override
    public void addRows() {
        // Row order matters, because doClick turns the clicked position into the layout index.
        addRow(new SimpleMenuRow("Gone", "", R.drawable.dialog_information_64x64));
        addRow(new SimpleMenuRow("Small", "", R.drawable.dialog_information_64x64));
        addRow(new SimpleMenuRow("Large", "", R.drawable.dialog_information_64x64));
    }

}
