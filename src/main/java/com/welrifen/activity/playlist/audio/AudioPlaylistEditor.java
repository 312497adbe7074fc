/*
 * Shows a dialog to create or edit a playlist and hands view binding, validation, config filling
 * and playlist creation to an IPLaylistEditor. OK validates first; only on success does it fill
 * the config, build the playlist, notify the listener and close. Because autoDismiss is off, a
 * failed validation leaves the dialog open. In edit mode a Delete button opens a confirmation
 * whose Yes deletes through AudioPlaylistDeleter and then closes the editor.
 */
package com.welrifen.activity.playlist.audio;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrifen.activity.playlist.Playlist;
import com.torvenex.android.applications.welrifen.v1_0.R;

/**
 * Edit a playlist.
 */
public class AudioPlaylistEditor {
    private View view;
    /**
     * Set in show before any button can be pressed. The delete confirmation uses it to close the
     * editor dialog itself.
     */
    private MaterialDialog dialog = null;

    View getView() {
        return view;
    }

    public void show(final IPLaylistEditor editorDecorator, final Context activity,
                     final IEditablePlaylistConfig config, final Action editAction, final IPlaylistUpdate listener) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title("Playlist")
                .customView(R.layout.playlist_edit, false)
                .autoDismiss(false)
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        if (editorDecorator.validate(activity)) {
                            // populateConfig runs before createPlaylist so the playlist is built
                            // from the edited values.
                            editorDecorator.populateConfig(activity.getResources(), config);
                            Playlist newPlaylist = editorDecorator.createPlaylist(editAction, config);
                            // The listener may be null; the playlist is created either way.
                            if (listener != null) {
                                listener.onUpdate(newPlaylist);
                            }
                            materialDialog.dismiss();
                        }
                    }
                })
                .negativeText("Cancel")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                });
        // CREATE shows only OK and Cancel; EDIT adds the Delete button.
        if (editAction == Action.EDIT) {
            builder.neutralText("Delete")
            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                    MaterialDialog deleteDialog = new MaterialDialog.Builder(activity)
                            .title("Delete playlist")
                            .content("Are you sure you want to delete playlist " + config.getName() + "?")
                            .positiveText("Yes")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                    new AudioPlaylistDeleter().deletePlaylist(activity, config, listener);
                                    // The materialDialog parameter here is the confirmation
                                    // dialog, so the outer editor is closed through the field.
                                    dialog.dismiss();
                                }
                            })
                            .negativeText("No")
                            .build();
                    deleteDialog.show();
                }
            });
        }

        dialog = builder.build();
        // Views are bound only after build, to the custom playlist_edit view of the built dialog.
        // showOptionalLayouts then runs on those bound views.
        view = editorDecorator.bindViews(dialog.getCustomView(), config);
        editorDecorator.showOptionalLayouts();
        dialog.show();
    }

    public enum Action {
        CREATE,
        EDIT
    }

    /**
     * Receives the new playlist after OK, or null after a delete.
     */
    public interface IPlaylistUpdate {
        void onUpdate(Playlist playlist);
    }

    /**
     * Callbacks used by show: bindViews once per show, validate on each OK press, then
     * populateConfig and createPlaylist only when validation passes.
     */
    public interface IPLaylistEditor {
        View bindViews(View customView, IEditablePlaylistConfig config);

        Playlist createPlaylist(Action editAction, IEditablePlaylistConfig config);

        void populateConfig(Resources resources, IEditablePlaylistConfig config);

        void showOptionalLayouts();

        boolean validate(Context context);
    }
}
