package com.talvizo.arcticexpedition.gameutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Represents the start tile on the map. It needs a special handling because it's drawn 
 * differently and has different endpoints.
 */
public class ArcticMapStartTile extends ArcticMapTile {

	public ArcticMapStartTile(int tileindex, float rotation, int x, int y) {
		super(tileindex, rotation, x, y);
	}

	@Override
	/**
	 * Draws the start tile with the given canvas.
	 */
	public void draw(Canvas canvas, boolean maskNotPlacable) {
		Bitmap tile;
		if(!maskNotPlacable) {
			tile=aetp.startTileBitmaps[tileindex];
		} else tile=aetp.maskHex;
		drawBitmap(canvas, tile, 0, mp.getPositionTopLeft(aetp.tileW, aetp.tileH));
	}

	@Override
	/**
	 * Gives the other endpoint for a given endpoint.
	 */
	public MapEndpoint getOtherEnd(MapEndpoint ep) {
		return new MapEndpoint(mp,tileindex+6);
	}

}
