/*
 * Shows the app's playlists to media browser clients. The root lists the system, dynamic and user
 * playlists as browsable nodes whose ids are playlist config ids. Opening one switches the app's
 * current playlist to it and returns its items as playable entries. The session token links
 * browsing to the shared media session. If RssManager isn't initialised yet, the reply is detached
 * and sent from a start-up listener.
 */
package com.welrifen.mediaplayer.auto;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaDescription;
import android.media.browse.MediaBrowser;
import android.os.Bundle;
import android.service.media.MediaBrowserService;

import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.audio.AudioPlaylistConfig;
import com.welrifen.activity.playlist.audio.AudioPlaylistManager;
import com.welrifen.activity.playlist.audio.AudioPlaylistNoGroupingConfig;
import com.welrifen.activity.playlist.audio.VirtualAudioPlaylistConfig;
import com.welrifen.core.WelriFenService;
import com.welrifen.core.RssManager;
import com.welrifen.core.item.Item;
import com.welrifen.mediaplayer.mediasession.MediaSessionManager;
import com.welrifen.util.LOG;

import java.util.ArrayList;
import java.util.List;

public class WelriFenMediaBrowserService extends MediaBrowserService {

    private static final String NODE_PLAYLIST_CURRENT = "PLAYLIST_CURRENT";
	private static final String NODE_ROOT = "ROOT";


	@Override
    public void onCreate() {
        super.onCreate();
        // Clients can only connect to the session after its token is set here.
        setSessionToken(MediaSessionManager.getInstance(this).getMediaSession().getSessionToken());
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
    	LOG.i(this, "onGetRoot: " + clientPackageName);
        // Every caller gets the same root id, whatever its package.
        return new BrowserRoot(NODE_ROOT, null);
    }

    /**
     * Builds new Playlist objects from the three audio configs on each call.
     */
    private List<Playlist> getSystemPlaylists() {
   		List<Playlist> systemPlaylists = new ArrayList<Playlist>();
		systemPlaylists.add(new Playlist(new AudioPlaylistConfig()));
		systemPlaylists.add(new Playlist(new AudioPlaylistNoGroupingConfig()));
		systemPlaylists.add(new Playlist(new VirtualAudioPlaylistConfig()));
        return systemPlaylists;
    }

    @Override
    public void onLoadChildren(final String parentId, 
    						   final Result<List<MediaBrowser.MediaItem>> result) {

    	if (!RssManager.isInitialized()) {
    		
    		// Detaching lets the result be sent later from the listener; sendResult must then be
    		// called exactly once.
    		result.detach();
    		
    		// The listener that waits already (an earlier request's, or the app's) runs first, so
    		// every request that arrives before start-up gets its reply.
    		final RssManager.ServiceStartedListener waiting = RssManager.getOnServiceStarted();
    		RssManager.ServiceStartedListener listener = new RssManager.ServiceStartedListener() {
				@Override
				public void onStarted() {
					if (waiting != null) {
						waiting.onStarted();
					}
					loadChildrenImpl(parentId, result);
				}
    		};
    		
    		LOG.i(this, "LoadChildren - starting RssManager : " + parentId);
    		RssManager.setOnServiceStarted(listener);
    		Intent intent = new Intent(getApplicationContext(), WelriFenService.class);
    		// Loading continues only when the listener registered above is run.
    		getApplicationContext().startService(intent);
    		
    	} else {
    		loadChildrenImpl(parentId, result);
    	}
    }

    private void loadChildrenImpl(String parentId, 
    							  Result<List<MediaBrowser.MediaItem>> result) {
    	
        List<MediaBrowser.MediaItem> mediaItems = new ArrayList<MediaBrowser.MediaItem>();
        
        // Any other id is parsed as a playlist config id; a non-numeric id throws
        // NumberFormatException.
        if(parentId.equals(NODE_ROOT)) {
        	// Top level menu entries
        	addPlaylistToMediaItems(mediaItems, "System playlist", getSystemPlaylists());
        	addPlaylistToMediaItems(mediaItems, "Dynamic playlist", AudioPlaylistManager.getInstance().getDynamicPlaylists().list());
        	addPlaylistToMediaItems(mediaItems, "User playlist", AudioPlaylistManager.getInstance().getUserPlaylists().list());
        	
        } else {
            // Load all items from the specified playlist

        	AudioPlaylistManager.getInstance().switchPlaylist(Integer.parseInt(parentId));
            // Browsing a playlist changes the app's active playlist as a side effect.
            AudioPlaylistManager.getInstance().updatePlaylist();
            
            for (Item item : AudioPlaylistManager.getInstance().getCurrentPlaylist().getItems()) {
	            // The media id is the item id as a string; the subtitle is the relative publish
	            // date and the icon is the channel image bitmap.
	            MediaDescription description = new MediaDescription.Builder()
		                                               .setMediaId(String.valueOf(item.getId()))
		                                               .setTitle(item.getTitle())
		                                               .setSubtitle(item.getPubDateRelative())
		                                               .setIconBitmap(item.getChannel().getImage().getImageBitmap(true))
		                                               .build();
	            MediaBrowser.MediaItem menuItem = new MediaBrowser.MediaItem(description, 
						                           MediaBrowser.MediaItem.FLAG_PLAYABLE);
	            
	            mediaItems.add(menuItem);
            }
        }

        result.sendResult(mediaItems);
    }

	private void addPlaylistToMediaItems(List<MediaBrowser.MediaItem> mediaItems,
										 String subtitle,
										 List<? extends Playlist> playlists) {
		
    	// Read once per call and compared by config id to mark the active entry.
    	Playlist currentPlaylist = AudioPlaylistManager.getInstance().getCurrentPlaylist();
        
    	for (Playlist playlist : playlists) {
        	// E.g. a playlist with id 3 and description "All" shows as "All (active)" when the
        	// current playlist's id is also 3.
        	MediaDescription descriptionAll = new MediaDescription.Builder()
		                                              .setMediaId(String.valueOf(playlist.getConfig().getId()))
		                                              .setTitle(playlist.getConfig().getDescription() + 
		                                            		    (currentPlaylist.getConfig().getId() == playlist.getConfig().getId() ? " (active)" : ""))
		                                              .setSubtitle(subtitle)
		                                              .setIconBitmap(BitmapFactory.decodeResource(getResources(), playlist.getConfig().getIconResourceId()))
		                                              .setDescription("blasadfasf")
		                                              .build();
            // Browsable, so picking it calls onLoadChildren again with this playlist's id.
            MediaBrowser.MediaItem menuItemAll = new MediaBrowser.MediaItem(descriptionAll, 
		                                          MediaBrowser.MediaItem.FLAG_BROWSABLE);
            mediaItems.add(menuItemAll);
        }
	}
}
