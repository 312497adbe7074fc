package com.welrifen.activity.playlist;

/**
 * This interface defines a configurable way to create a playlist from the ChannelList.
 */
public interface IPlaylistConfig {

    /**
     * The name of the playlist
     *
     * @return The name
     */
    String getName();

    /**
     * The description of the playlist
     *
     * @return The description
     */
    String getDescription();

    /**
     * The id of the playlist
     *
     * @return The id
     */
    long getId();

    /**
     * The icon for the playlist
     *
     * @return The icon
     */
    int getIconResourceId();

    /**
     * Cohesive groups of selectors to use in creating the playlist
     */
    IChannelSelector getChannelSelector();

    /**
     * Runs after all item filters, on the already filtered list, and changes it in place.
     */
    IPlaylistPostProcessor getPostProcessor();

    /**
     * Cohesive groups of filters to apply to the selector
     */
    IItemFilter[] getItemFilters();
}
