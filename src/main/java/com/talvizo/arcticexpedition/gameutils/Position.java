package com.talvizo.arcticexpedition.gameutils;

/**
 * A point in pixels, on the screen or on the map bitmap.
 */
public class Position {
	public float x, y;

	public Position(float x, float y) {
		set(x, y);
	}

	public Position(Position pos) {
		this(pos.x, pos.y);
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
