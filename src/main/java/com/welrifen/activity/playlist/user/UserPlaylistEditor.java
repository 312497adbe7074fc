/*
 * Binds the user-playlist edit form through the shared view handlers: a name field, a category
 * spinner and an episode-insert spinner. Those values are then read back into a
 * UserPlaylistConfig. bindViews must run first, because populateConfig, validate and
 * showOptionalLayouts use the view and widgets it stores. createPlaylist then creates or updates
 * the playlist through the manager's user playlists.
 */
package com.welrifen.activity.playlist.user;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.audio.AudioPlaylistEditor;
import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.activity.playlist.audio.IEditablePlaylistConfig;
import com.welrifen.activity.playlist.audio.viewhandlers.CategoryViewHandler;
import com.welrifen.activity.playlist.audio.viewhandlers.EpisodeInsertViewHandler;
import com.welrifen.activity.playlist.audio.viewhandlers.PlaylistNameHandler;
import com.welrifen.activity.playlist.audio.viewhandlers.PlaylistOptionalLayoutHandler;

public class UserPlaylistEditor implements AudioPlaylistEditor.IPLaylistEditor
{
    private EditText name;
    private View view;
    private Spinner spinnerCategories;

    @Override
    public View bindViews(View view, IEditablePlaylistConfig config)
    {
        this.view = view;
        // The editor only works with UserPlaylistConfig; any other config type throws
        // ClassCastException here and in the other methods.
        final UserPlaylistConfig userPlaylistConfig = (UserPlaylistConfig)config;
        this.name = new PlaylistNameHandler().populateName(view, userPlaylistConfig);

        CategoryViewHandler categoryViewHandler = new CategoryViewHandler();
        spinnerCategories = categoryViewHandler.populateSpinner(view.getContext(), view, userPlaylistConfig);

        EpisodeInsertViewHandler insertViewHandler = new EpisodeInsertViewHandler();
        insertViewHandler.populateSpinner(view.getContext(), view, (UserPlaylistConfig)config);
        // Returns null; the view is kept only in the field.
        return null;
    }

    @Override
    public void populateConfig(Resources res,IEditablePlaylistConfig config)
    {
        ((UserPlaylistConfig)config).setName(name.getText().toString());

        EpisodeInsertViewHandler insertViewHandler = new EpisodeInsertViewHandler();
        // The insert position is read back from the stored view rather than from a kept spinner.
        insertViewHandler.saveInsertPosition(view, (UserPlaylistConfig) config);

        CategoryViewHandler categoryViewHandler = new CategoryViewHandler();
        categoryViewHandler.addCategoryToConfig(spinnerCategories,(UserPlaylistConfig)config);
    }

    @Override
    public boolean validate(Context context)
    {
        // Only the name field is checked.
        return new PlaylistNameHandler().validate(name);
    }

    @Override
    public void showOptionalLayouts()
    {
        new PlaylistOptionalLayoutHandler().showOptionalLayouts(view, false, false, true, false, false);
    }

    @Override
    public Playlist createPlaylist(AudioPlaylistEditor.Action action,IEditablePlaylistConfig config)
    {
        // Only CREATE returns a playlist. EDIT saves the config and refreshes the list but returns
        // null, and any other action does nothing.
        Playlist p = null;
        final UserPlaylistConfig c = (UserPlaylistConfig)config;
        if (action == AudioPlaylistEditor.Action.CREATE)
        {
            p = AudioPlaylistManager.getInstance().getUserPlaylists().create(c);
        }
        else if (action == AudioPlaylistEditor.Action.EDIT)
        {
            AudioPlaylistManager.getInstance().getUserPlaylists().update(c);

            AudioPlaylistManager.getInstance().getUserPlaylists().notifyDataSetChanged();
        }

        return p;
    }
}
