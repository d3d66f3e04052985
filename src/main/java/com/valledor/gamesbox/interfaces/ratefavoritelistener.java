/*
 * A pair of callbacks that report a new rating or a favorite tap, each with the row position and
 * its Game.
 */
package com.valledor.gamesbox.interfaces;

import com.valledor.gamesbox.objects.Game;

import java.io.Serializable;

public interface ratefavoritelistener extends Serializable{

    void ratebuttonupdated(String rate,int position, Game game);
    void favoritebuttonclicked( String fav_isfavorite,int position, Game game);
}
