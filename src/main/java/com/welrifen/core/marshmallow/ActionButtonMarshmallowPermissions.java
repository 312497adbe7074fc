/*
 * Provides a header action button that opens the permissions dialog when tapped. On each
 * updateView it shows itself only while a required permission is still missing.
 */
package com.welrifen.core.marshmallow;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welrifen.header.ActionButton;
import com.welrifen.themes.Icons;

public class ActionButtonMarshmallowPermissions extends ActionButton {

    /**
     * Kept because updateView runs outside the constructor and needs a context for the permission
     * check.
     */
    private Context context;

    public ActionButtonMarshmallowPermissions(final Activity activity) {
        super(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MarshmallowPermissions().showPermissionsDialog(activity);
            }
        }, Icons.getId(Icons.Icon.PERMISSIONS), "Marshmallow permissions");
        this.context = activity;
    }

    @Override
    public void updateView() {
        super.updateView();

        boolean haveAllPermissions = new MarshmallowPermissions().haveAllPermissions(context);
        this.setVisibility(!haveAllPermissions);
    }
}
