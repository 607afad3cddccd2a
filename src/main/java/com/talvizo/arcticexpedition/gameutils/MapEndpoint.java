package com.talvizo.arcticexpedition.gameutils;

/**
 * One of the twelve path endpoints of a cell, two on each side; -1 is the start tile's entry.
 * Side endpoint/2 runs clockwise: 0 lower right, 1 bottom, 2 lower left, 3 upper left, 4 top,
 * 5 upper right.
 */
public class MapEndpoint {
	public MapPosition mp;
	public int endpoint;

	public MapEndpoint(MapPosition mp, int endpoint) {
		this.mp = mp;
		this.endpoint = endpoint;
	}

	/**
	 * Gives the endpoint of the neighbouring cell that touches this one across the same side.
	 */
	public MapEndpoint getPair() {
		int odd=mp.x&1;
		int side=endpoint/2;
		int[] dx={1, 0, -1, -1, 0, 1};
		int[] dy={odd, 1, odd, odd-1, -1, odd-1};
		int pair=(endpoint+(endpoint%2==0 ? 7 : 5))%12;
		return new MapEndpoint(new MapPosition(mp.x+dx[side], mp.y+dy[side]), pair);
	}
}
