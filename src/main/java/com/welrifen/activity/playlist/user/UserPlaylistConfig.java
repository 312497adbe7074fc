/*
 * Holds the editable settings of one user playlist: name, category list, the add-position code
 * used for new downloads, and the database id. It also keeps a back-reference to the owning
 * playlist for its description. The add-position constants are the codes stored in the database
 * and matched by UserPlaylist.addToPosition. Channel selector, filters, post-processor and icon
 * are fixed answers rather than stored settings.
 */
package com.welrifen.activity.playlist.user;

import com.welrifen.activity.category.Category;
import com.welrifen.activity.playlist.DoNothingPostProcessor;
import com.welrifen.activity.playlist.IChannelSelector;
import com.welrifen.activity.playlist.IItemFilter;
import com.welrifen.activity.playlist.IPlaylistConfig;
import com.welrifen.activity.playlist.IPlaylistPostProcessor;
import com.welrifen.activity.playlist.audio.IEditablePlaylistConfig;
import com.welrifen.themes.ThemedIcons;

import java.util.ArrayList;
import java.util.List;

public class UserPlaylistConfig implements IPlaylistConfig,IEditablePlaylistConfig
{
	/**
	 * These codes are saved in the add_downloaded_items column; 0 is the default and makes
	 * addToPosition insert nothing.
	 */
	public static final int EPISODE_ADD_POSITION_DISABLED = 0;
    public static final int EPISODE_ADD_POSITION_BEGINNING = 1;
    public static final int EPISODE_ADD_POSITION_MIDDLE = 2;
    public static final int EPISODE_ADD_POSITION_END = 3;
    public static final int EPISODE_ADD_POSITION_RANDOM = 4;

	private String name;
    private List<Category> categories = new ArrayList<Category>();
    private int addPosition = EPISODE_ADD_POSITION_DISABLED;
    /**
     * -1 until UserPlaylistDBAdapter.createPlaylist stores the row id returned by the insert; a
     * failed insert also yields -1.
     */
    private long id = -1;
    /**
     * Set by the UserPlaylist constructor.
     */
    private UserPlaylist audioUserPlaylist;

    public UserPlaylistConfig(String name)
    {
        super();
        this.name = name;
    }

    public UserPlaylistConfig()
    {
    }

    public void setCategories(List<Category> categories)
    {
        // Keeps the caller's list itself, so later changes to that list show through here.
        this.categories = categories;
    }

    public void setAudioUserPlaylist(UserPlaylist audioUserPlaylist)
    {
        this.audioUserPlaylist = audioUserPlaylist;
    }

    public int getAddPosition()
    {
        return addPosition;
    }

    public void setAddPosition(int addPosition)
    {
        this.addPosition = addPosition;
    }

    public void setId(long id)
    {
        this.id = id;
    }

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		// Reads the name through the linked playlist's config rather than this object's field, so
		// it needs setAudioUserPlaylist to have been called.
		return "User playlist - " + audioUserPlaylist.getConfig().getName();
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public IChannelSelector getChannelSelector() {
		return null;
	}

	@Override
	public IItemFilter[] getItemFilters() {
		return new IItemFilter[0];
	}

	@Override
	public int getIconResourceId() {
		return ThemedIcons.getActionId(ThemedIcons.ActionIcon.User);
	}

	@Override
	public IPlaylistPostProcessor getPostProcessor() {
		// A new do-nothing instance on every call.
		return new DoNothingPostProcessor();
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

    @Override
    public List<Category> getCategories()
    {
        return categories;
    }
}
