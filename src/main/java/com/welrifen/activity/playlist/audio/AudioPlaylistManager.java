/*
 * Holds the audio playlist state for the app: which playlist is current, the loaded user and
 * dynamic playlists, and the item picked to play next. init must run first, since it stores the
 * context and loads the playlist collections that the other methods read. setCurrentPlaylist or
 * switchPlaylist must then choose a current playlist before anything calls updatePlaylist. Channel
 * updates, play-state changes and finished downloads arrive through observers, and they lead to a
 * refreshed playlist, a remembered next item, or episodes pushed into user playlists. Switches and
 * refreshes are announced on two separate observer lists.
 */
package com.welrifen.activity.playlist.audio;

import android.content.Context;

import com.welrifen.activity.playlist.MockPlaylistConfig;
import com.welrifen.activity.playlist.Playlist;
import com.welrifen.activity.playlist.dynamic.DynamicPlaylists;
import com.welrifen.activity.playlist.user.UserPlaylist;
import com.welrifen.activity.playlist.user.UserPlaylists;
import com.welrifen.core.RssManager;
import com.welrifen.core.downloadqueue.DownloadEvent;
import com.welrifen.core.downloadqueue.DownloadQueue;
import com.welrifen.core.item.Item;
import com.welrifen.core.updater.ChannelUpdateEvent;
import com.welrifen.mediaplayer.MediaPlayerController;
import com.welrifen.mediaplayer.PlayStateChangedEvent;
import com.welrifen.observers.BaseEvent;
import com.welrifen.observers.Observer;
import com.welrifen.observers.Observers;
import com.welrifen.util.LOG;
import com.welrifen.util.LogEvent;
import com.welrifen.util.OneTimeRunner;
import com.welrifen.util.PreferenceUtil;
import com.welrifen.util.notification.WelriFenNotifications;

public class AudioPlaylistManager implements Observer
{
    private Context context;
    /**
     * Eagerly built singleton returned by getInstance; the anonymous play-state observer reaches
     * the manager through this field rather than through this.
     */
    private static AudioPlaylistManager playlistManager = new AudioPlaylistManager();
    private Playlist currentPlaylist = null;
    /**
     * Item chosen as next when playback last started; switchPlaylist clears it so getNextItem
     * recomputes from the new playlist.
     */
    private Item nextItem = null;
    private UserPlaylists userPlaylists = null;
    private DynamicPlaylists dynamicPlaylists = null;
    
    /**
     * Told after switchPlaylist has set the new playlist, before that playlist has been refreshed.
     */
    private Observers<AudioPlaylistEvent> playlistSwitchedObservers =
        new Observers<AudioPlaylistEvent>("Audio Playlist switched");

    /**
     * Told on every refresh, including the ones rememberNextItem and getNextItem trigger.
     */
    private Observers<AudioPlaylistEvent> playlistUpdatedObservers =
        new Observers<AudioPlaylistEvent>("Audio Playlist updated");
    
    /**
     * Registered on the channel fetcher thread by init, and the cast assumes only channel update
     * events arrive there. Only a successful update refreshes the playlist, which needs a current
     * playlist to be set already.
     */
    private Observer channelUpdateObserver = new Observer()
    { 
        @Override
        public void update(BaseEvent<?> eventToProcess) 
        {
            ChannelUpdateEvent event = (ChannelUpdateEvent)eventToProcess;
            if (event.getEventType() == ChannelUpdateEvent.EventType.ChannelUpdateSuccess)
            {
                updatePlaylist();
            }
        }
    };    // channelUpdate
    
    static public AudioPlaylistManager getInstance()
    {
        return AudioPlaylistManager.playlistManager;
    }

    public Observers<AudioPlaylistEvent> getPlaylistSwitchedObservers()
    {
        return playlistSwitchedObservers;
    }

    public Observers<AudioPlaylistEvent> getPlaylistUpdatedObservers()
    {
        return playlistUpdatedObservers;
    }

    /**
     * Must run before the other methods: it stores the context used by the one-time notification
     * and by addDownloadedEpisode, loads both playlist collections, and starts listening for
     * channel updates.
     */
    public void init(Context context)
    {
        this.context = context;
        
        userPlaylists = new UserPlaylists(context);
        userPlaylists.load();
        
        dynamicPlaylists = new DynamicPlaylists();
        dynamicPlaylists.load();
        
        RssManager.getChannelFetcherThread().addObserver(channelUpdateObserver);
    }
    
    public DynamicPlaylists getDynamicPlaylists()
    {
        return dynamicPlaylists;
    }

    public UserPlaylists getUserPlaylists()
    {
        return userPlaylists;
    }

    //--------------------------------------------------------------------------------
    // Method: setCurrentPlaylist
    //--------------------------------------------------------------------------------
    public void setCurrentPlaylist(long playlistId)
    {
        // Fixed ids are tried first, then the category and user id tests, so the order of this
        // chain decides which config an id resolves to. Each comparison builds a throwaway config
        // just to read its id.
        if ( playlistId == new AudioPlaylistConfig().getId() )
        {
            currentPlaylist = new Playlist(new AudioPlaylistConfig());
        }
        else if ( playlistId == new AudioPlaylistNoGroupingConfig().getId() )
        {
            currentPlaylist = new Playlist(new AudioPlaylistNoGroupingConfig());
        }
        else if ( playlistId == new VirtualAudioPlaylistConfig().getId() )
        {
            currentPlaylist = new Playlist(new VirtualAudioPlaylistConfig());
        }
        else if ( Playlist.isCategoryPlaylist(playlistId) )
        {
            currentPlaylist = new Playlist(new CategoryPlaylistConfig(playlistId));
        }
        else if ( Playlist.isUserPlaylist(playlistId) )
        {
            // A user or dynamic lookup can yield null, and the fallback below catches that case.
            currentPlaylist = userPlaylists.lookup(playlistId);
        }
        else if ( playlistId == new MockPlaylistConfig().getId() )
        {
            currentPlaylist = new Playlist(new MockPlaylistConfig());        
        }
        else if ( Playlist.isDynamicUserPlaylist(playlistId) )
        {
          currentPlaylist = dynamicPlaylists.lookup(playlistId);
        }
 
        // Reached only when currentPlaylist is still null, which happens on a failed lookup or
        // when no branch matched before any playlist had been set. If no branch matches while a
        // playlist is already current, that playlist stays current.
        if ( currentPlaylist == null )
        {
            String message = "Cannot load playlist of type " + playlistId +
                              ", using default audio playlist";
            LOG.e(AudioPlaylistManager.class, message);
            currentPlaylist = new Playlist(new AudioPlaylistConfig());
        }
    }    //  setCurrentPlaylist

    /**
     * Refreshes the current playlist in place, then tells the updated observers with a null second
     * event argument, and returns the same playlist object.
     */
    public Playlist updatePlaylist()
    {
        currentPlaylist.updatePlaylist();
        playlistUpdatedObservers.notifyObservers(new AudioPlaylistEvent(this, null, currentPlaylist));
        
        return currentPlaylist;
    }

    public Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    public void switchPlaylist(long id)
    {
       // Cleared first so getNextItem cannot hand back an item picked from the old playlist.
       nextItem = null; // forget last next item
       setCurrentPlaylist(id);
       LOG.i(this, "Switching playlist to " + currentPlaylist.getConfig().getDescription());
       // The id is saved before observers are told, so the preference already holds the new id
       // when they run.
       PreferenceUtil.savePreference(RssManager.getContext(),
                                       "current_playlist_v2", id);
       playlistSwitchedObservers.notifyObservers(new AudioPlaylistEvent(this, null, currentPlaylist));
    }

    /**
     * Refreshes the playlist, which also notifies the updated observers, then asks it for the item
     * after currentItem and caches the answer in nextItem. currentItem may be null. The membership
     * warning only logs, and the computed item is kept either way. A LogEvent is opened at the
     * start and finished with the result.
     */
    public Item rememberNextItem(Item currentItem)
    {
        LogEvent le = new LogEvent(AudioPlaylistManager.class, "Remembering next item");
  
        String message = "current: " + ((currentItem == null) ? "null" : currentItem.getLoggingDescription());
        le.append(message);
        
        // Get the next item now and remember it
        nextItem = updatePlaylist().getNext(currentItem);
        
        // Checked after the refresh, so it tests the same item list that getNext just used.
        if ( !currentPlaylist.getItems().contains(currentItem) )
        {
          LOG.w(this, "Remembering next item incorrectly since currentItem is not in playlist");
        }

        message = "next: " + ((nextItem == null) ? "null" : nextItem.getLoggingDescription());
        le.finish(message);
      
        return nextItem;
    }
    
    /**
     * Returns the cached item if there is one. Otherwise it refreshes the playlist and asks for
     * the item after null, without caching that answer.
     */
    public Item getNextItem()
    {
      return (nextItem != null) ? nextItem : updatePlaylist().getNext(null); 
    }
 
    /**
     * True only when the current playlist is a user playlist that contains the item; every other
     * kind of playlist gives false.
     */
    public boolean isInCurrentUserPlaylist(Item rssItem)
    {
        return (currentPlaylist instanceof UserPlaylist && currentPlaylist.getItems().contains(rssItem));        
    }
    
    /**
     * Needs init to have run first, because the notification below uses the stored context. The
     * delayed play-state list is used so that the remembered next item reflects any changes other
     * observers made for the same event.
     */
    public void registerObservers(MediaPlayerController mpc, DownloadQueue downloadQueue)
    {
        //--------------------------------------------------------------------------------
        // When the media player starts playing something, remember what item then
        // next after it.  Delay until after the observers have made their changes.  
        //--------------------------------------------------------------------------------
        mpc.getPlayStateObserversDelayed().add(new Observer() 
        { 
            @Override
            public void update(BaseEvent<?> eventToProcess) 
            {
                PlayStateChangedEvent playStateChangedEvent = (PlayStateChangedEvent)eventToProcess;
                if ( playStateChangedEvent.playState == MediaPlayerController.PlayState.PLAYING )
                {
                    playlistManager.rememberNextItem(playStateChangedEvent.item);
                    
                    // The notification is shown only when auto-play is on and the playing item is
                    // outside the current playlist, and it is gated by OneTimeRunner under a fixed
                    // key.
                    if ( !playlistManager.getCurrentPlaylist().getItems().contains(playStateChangedEvent.item) )
                    {
                        // Alert user once if episode being played is not in the playlist
                        if ( MediaPlayerController.instance().isAutoPlay() )
                        {
                          new OneTimeRunner(context, "episode_not_in_current_playlist_warning").run(new OneTimeRunner.OneTimeRunnable()
                          {
                             @Override
                             public void run()
                             {                           
                                 WelriFenNotifications.showNotification(context, "Active playlist", "Episode not in active playlist",
                                "The episode being played is not in the active playlist which is selected on the audio tab.  Auto-play will play the next episode in the active playlist.  This message will only be displayed only once.", 4);                      
                             }           
                          });  // OneTimeRunnable()
                        }        // if autoplay              
                    }            // if episode not in playlist
                }
            }
           }); // playStateObserversDelayed      
        
        // push into playlists: add downloaded episode to user playlists when downloaded
        downloadQueue.getDownloadThread().getObservers().add(this);
    }

    /**
     * Download-thread callback added in registerObservers, and the cast assumes only download
     * events arrive. Each successful download is offered to every user playlist, and each
     * playlist's addDownloadedEpisode decides what to do with the item.
     */
    @Override
    public void update(BaseEvent<?> eventToProcess)
    {
        DownloadEvent event = (DownloadEvent) eventToProcess;
        
        if ( event.eventType == DownloadEvent.EventType.DownloadSuccess )
        {
            for (UserPlaylist playlist : userPlaylists.getContents())
            {
               playlist.addDownloadedEpisode(context, event.item);
            }
        }
    }

}    // class AudioPlaylistManager
