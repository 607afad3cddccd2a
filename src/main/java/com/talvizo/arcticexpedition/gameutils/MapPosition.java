package com.talvizo.arcticexpedition.gameutils;

/**
 * A cell of the flat-topped hex grid. Columns stand 3/4 of a tile width apart and odd columns
 * sit half a tile lower.
 */
public class MapPosition {
	public int x, y;

	public MapPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Top left corner of the cell on the map bitmap.
	 */
	public Position getPositionTopLeft(float tileW, float tileH) {
		return new Position(x*0.75f*tileW, y*tileH+(x&1)*tileH/2);
	}

	/**
	 * Top left corner of the cell on the screen, where the map is drawn map.dy lower.
	 */
	public Position getPositionTopLeft(float tileW, float tileH, ArcticMap map) {
		Position pos=getPositionTopLeft(tileW, tileH);
		pos.y+=map.dy;
		return pos;
	}

	public Position getPositionCenter(float tileW, float tileH) {
		Position pos=getPositionTopLeft(tileW, tileH);
		return new Position(pos.x+tileW/2, pos.y+tileH/2);
	}

	/**
	 * Gives the cell whose centre is nearest to a map-bitmap position; that is the hex holding it.
	 * Cells outside the grid are returned too.
	 */
	public static MapPosition getContainingMapPosition(Position pos, float tileW, float tileH) {
		MapPosition best=null;
		float bestDist=0;
		int column=Math.round((pos.x-tileW/2)/(0.75f*tileW));
		for(int x=column-1;x<=column+1;x++) {
			MapPosition mp=new MapPosition(x, Math.round((pos.y-tileH/2-(x&1)*tileH/2)/tileH));
			Position c=mp.getPositionCenter(tileW, tileH);
			float dist=(c.x-pos.x)*(c.x-pos.x)+(c.y-pos.y)*(c.y-pos.y);
			if(best==null || dist<bestDist) {
				best=mp;
				bestDist=dist;
			}
		}
		return best;
	}
}
