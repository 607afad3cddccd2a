package com.talvizo.arcticexpedition.gameutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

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
		Matrix rotatematrix=new Matrix();
		rotatematrix.postScale(((float)aetp.tileW)/((float)tile.getWidth()),
				((float)aetp.tileH)/((float)tile.getHeight()*0.8665f));
		Position pos=mp.getPositionTopLeft(aetp.tileW, aetp.tileH);
		rotatematrix.postTranslate(pos.x,pos.y);
		canvas.drawBitmap(tile, rotatematrix, super.paint);
	}

	@Override
	/**
	 * Gives the other endpoint for a given endpoint.
	 */
	public MapEndpoint getOtherEnd(MapEndpoint ep) {
		return new MapEndpoint(mp,tileindex+6);
	}

}
