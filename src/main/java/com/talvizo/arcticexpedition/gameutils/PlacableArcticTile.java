package com.talvizo.arcticexpedition.gameutils;

import android.graphics.Canvas;

import java.util.Random;

/**
 * One of the tiles offered at the bottom of the screen, drawn at pos; origPos is its slot.
 */
public class PlacableArcticTile extends ArcticTile {
	private static final Random random=new Random();
	public Position pos;
	public Position origPos;

	public PlacableArcticTile(int tileindex, float rotation) {
		super(tileindex, rotation);
	}

	/**
	 * Deals a new random path tile, not turned.
	 */
	public void setNewValues() {
		tileindex=random.nextInt(aetp.tiles.length);
		rotation=0;
	}

	public boolean isPointInside(Position p) {
		return p.x>=pos.x && p.x<pos.x+aetp.tileW && p.y>=pos.y && p.y<pos.y+aetp.tileH;
	}

	public Position getCenterPos() {
		return new Position(pos.x+aetp.tileW/2, pos.y+aetp.tileH/2);
	}

	public void draw(Canvas canvas) {
		draw(canvas, false, pos);
	}
}
