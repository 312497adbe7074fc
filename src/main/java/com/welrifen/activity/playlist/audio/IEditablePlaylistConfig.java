/*
 * Playlist configuration that an editor can change, exposing its categories and a name setter.
 */
package com.welrifen.activity.playlist.audio;

import com.welrifen.activity.category.Category;
import com.welrifen.activity.playlist.IPlaylistConfig;

import java.util.List;

public interface IEditablePlaylistConfig extends IPlaylistConfig
{
    List<Category> getCategories();    
    void setName(String name);
}
