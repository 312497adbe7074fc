/*
 * Keeps an in-memory list of dynamic playlists beside the database. load fills the list through
 * the DB adapter. create and delete change the database and then the list, while update writes
 * only the database. list gives a read-only view, and lookup finds a playlist by config id.
 */
package com.welrifen.activity.playlist.dynamic;

import com.welrifen.activity.playlist.Playlist;
import com.welrifen.core.RssManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps track of the dynamic playlists
 * 
 */
public class DynamicPlaylists
{
	private List<Playlist> playlists = new ArrayList<Playlist>();
	
	public void load()
	{
		RssManager.getDbAdapter().getDynamicPlaylists(playlists);
	}
	
	public Playlist create(DynamicPlaylistConfig config)
	{
		Playlist playlist = new Playlist(config);
		RssManager.getDbAdapter().createDynamicPlaylist(config);
		playlists.add(playlist);
		return playlist;
	}
	
	public void update(DynamicPlaylistConfig config)
	{
		RssManager.getDbAdapter().updateDynamicPlaylist(config);
	}
	
	public void delete(Playlist playlist)
	{
		RssManager.getDbAdapter().deleteDynamicPlaylist((DynamicPlaylistConfig) playlist.getConfig());
		playlists.remove(playlist);
	}
	
	public List<Playlist> list()
	{
		// This is a read-only view of the live list, so later creates and deletes show through it.
		return Collections.unmodifiableList(playlists);
	}
	
	public Playlist lookup(long playlistId)
	{
		// Linear scan that returns the first playlist whose config id matches, or null if none
		// does.
		for(Playlist p : playlists)
		{
			if (p.getConfig().getId()==playlistId)
			{
				return p;
			}
		}
		return null;
	}
}
