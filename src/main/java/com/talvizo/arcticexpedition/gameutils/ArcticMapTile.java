package com.talvizo.arcticexpedition.gameutils;

import android.graphics.Canvas;

/**
 * Represents a tile on the map. The main difference between this class and an ArcticTile is
 * that an ArcticMapTile has a map position and therefore knows where it is.
 */
public class ArcticMapTile extends ArcticTile {
	public MapPosition mp;

	public ArcticMapTile(int tileindex, float rotation, int x,int y) {
		super(tileindex, rotation);
		mp=new MapPosition(x,y);    
	}

	/**
	 * Draws the tile on a canvas.
	 */
	public void draw(Canvas canvas, boolean maskNotPlacable) {
		super.draw(canvas,maskNotPlacable,mp.getPositionTopLeft(aetp.tileW, aetp.tileH));
	}

	/**
	 * Returns the other endpoint of the path through this tile for a given endpoint,
	 * taking the tile's rotation into account.
	 */
	public MapEndpoint getOtherEnd(MapEndpoint ep) {
		// Rotation is in degrees; the +360000 keeps negative values non-negative before the
		// modulo. Example: -60 gives rot 5.
		int rot=(int)((rotation+360000)/60)%6;
		// There are 12 endpoints, two per side. The entry is rotated back by rot*2 into the
		// unrotated table, and the result is rotated forward again. Example: rot 2, entry 5 uses
		// table slot 1; a table value of 7 gives exit 11.
		int otherendpoint=(aetp.tiles[tileindex][(12-rot*2+ep.endpoint)%12]+rot*2+12)%12;
		return new MapEndpoint(mp,otherendpoint);
	}
}
