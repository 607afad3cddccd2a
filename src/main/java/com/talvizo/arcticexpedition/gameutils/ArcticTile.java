package com.talvizo.arcticexpedition.gameutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A hex tile: a path tile (an index into the provider's tiles table), a free field (-1) or an
 * obstacle (-2 bear, -3 iceberg, -4 open water), turned by rotation degrees.
 */
public class ArcticTile {
	public int tileindex;
	public float rotation;
	protected ArcticExpeditionTileProvider aetp;
	protected Paint paint;

	public ArcticTile(int tileindex, float rotation) {
		this.tileindex = tileindex;
		this.rotation = rotation;
		aetp=ArcticExpeditionTileProvider.getInstance();
		paint=new Paint();
		paint.setFilterBitmap(true);
	}

	/**
	 * Draws the tile with its top left corner at topLeft. The mask covers every field that is not
	 * free and leaves the free ones empty.
	 */
	public void draw(Canvas canvas, boolean maskNotPlacable, Position topLeft) {
		Bitmap tile;
		if(maskNotPlacable) {
			if(tileindex==-1) return;
			tile=aetp.maskHex;
		} else if(tileindex>=0) tile=aetp.tileBitmaps[tileindex];
		else if(tileindex==-1) tile=aetp.baseHex;
		else tile=aetp.obstacleBitmaps[-tileindex-2];
		drawBitmap(canvas, tile, rotation, topLeft);
	}

	/**
	 * Draws a tile bitmap turned by rotation degrees and scaled to one field at topLeft.
	 */
	protected void drawBitmap(Canvas canvas, Bitmap tile, float rotation, Position topLeft) {
		Matrix m=new Matrix();
		m.postRotate(rotation, tile.getWidth()/2f, tile.getHeight()/2f);
		m.postScale(aetp.tileW/tile.getWidth(), aetp.tileH/(tile.getHeight()*0.8665f));
		m.postTranslate(topLeft.x, topLeft.y);
		canvas.drawBitmap(tile, m, paint);
	}
}
