package com.talvizo.arcticexpedition.gameutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;

import com.talvizo.arcticexpedition.GameActivity;
import com.talvizo.arcticexpedition.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Represents the map consisting of tiles. Furthermore, this is the central class that manages
 * the map offset, drawing, path-tracing as well as finding a finishing path.
 */
public class ArcticMap {
	public ArcticMapTile map[][]; // the individual tiles of the map
	public int w, h; // width and height of the map in # tiles
	public ArrayList<MapPosition> waypoints; // waypoints on the map
	public ArrayList<PointF> walkedPath; // the walked path as list of points.
	ArcticExpeditionTileProvider aetp;
	Bitmap bmmap,bmMaskMap;
	Bitmap basecamp,northpole;
	private ArcticMapStartTile startTile; // the start tile. it is needed separate.
	public float dy; // the current y-offset for the map-scrolling.

	/**
	 * Creates a map with a given size.
	 */
	public ArcticMap(int w, int h) {
		// Row h lies one row below the grid; the start tile sits there, outside the map array.
		this.w = w;
		this.h = h;
		this.walkedPath= new ArrayList<PointF>();
		this.map = new ArcticMapTile[w][h];
		for(int y=0;y<h;y++) 
			for(int x=0;x<w;x++) 
				map[x][y]=new ArcticMapTile(-1,0,x,y);
		Random r=new Random();
		// The start tile index is 0..5 and picks one of six start variants; it sits centered
		// horizontally in row h.
		startTile=new ArcticMapStartTile(r.nextInt(6),0,w/2,h);
		aetp=ArcticExpeditionTileProvider.getInstance();
		basecamp = ((BitmapDrawable)GameActivity.context.getResources().getDrawable(R.drawable.basecamp)).getBitmap();
		northpole = ((BitmapDrawable)GameActivity.context.getResources().getDrawable(R.drawable.northpole)).getBitmap();
		waypoints=new ArrayList<MapPosition>();
	}

	/**
	 * Try to find a finishing path (if existing). 
	 */
	public Object[] getFinishPath() {
		Object[] ret=null;
		// The trace always starts at the start tile, so only a path connected to it can finish.
		Object[] trace=tracePath(getStartEndpoint());
		if(trace.length>0) {
			MapEndpoint lastEndpoint=(MapEndpoint)trace[trace.length-1];
			// A finish means the last traced endpoint leads off the top edge, above row 0.
			if(lastEndpoint.getPair().mp.y<0) ret=trace;
		}
		return ret;
	}

	/**
	 * Calculates the starting endpoint.
	 */
	public MapEndpoint getStartEndpoint() {
		return new MapEndpoint(startTile.mp,-1);
	}

	/**
	 * Calculates the other endpoint for a given one.
	 */
	public MapEndpoint getOtherEndpoint(MapEndpoint endp) {
		MapEndpoint ep;
		// Any y below h is a grid tile; y == h can only be the start tile.
		if(endp.mp.y<h)
			ep = map[endp.mp.x][endp.mp.y].getOtherEnd(endp);
		else
			ep = startTile.getOtherEnd(endp);
		return ep;
	}

	/** 
	 * Traces a path beginning from a start endpoint.  
	 */
	public Object[] tracePath(MapEndpoint endpoint) {
		ArrayList<MapEndpoint> ret=new ArrayList<MapEndpoint>();
		MapEndpoint ep=endpoint;
		while(true) {           
			// y == h is allowed here because the start tile sits in that row.
			if(ep.mp.x<0 || ep.mp.x>=w || ep.mp.y<0 || ep.mp.y>h) break;

			if(ep.mp.y!=h && map[ep.mp.x][ep.mp.y].tileindex<0) break;
			ret.add(ep);
			ep=getOtherEndpoint(ep);
			ret.add(ep);
			// In row 0, exits 8 and 9 end the trace as a win.
			if(ep.mp.y==0 && (ep.endpoint==8 || ep.endpoint==9)) break; // finished due to a win!
			ep=ep.getPair();
		}
		return ret.toArray();
	}

	/**
	 * Gives the map-position for a real-screen position
	 */
	public MapPosition getMapPosition(Position pos) {
		// Removes the scroll offset so the position is in map-bitmap coordinates.
		Position mappos=new Position(pos.x,pos.y-dy);    
		MapPosition mp=MapPosition.getContainingMapPosition(mappos, aetp.tileW, aetp.tileH);
		// Positions outside the grid, including the start row, give null.
		if(mp.x<0||mp.x>=w||mp.y<0||mp.y>=h)mp=null;
		return mp;
	}

	/**
	 * Returns the map-tile at given screen-positon.
	 */
	public ArcticMapTile getMapTile(Position pos) {
		MapPosition mp=getMapPosition(pos);
		if(mp!=null) return map[mp.x][mp.y];
		return null;
	}

	public int getMapBitmapHeight() {
		// The h rows plus 1.5 extra tiles, which hold the start row. Example: h=10, tileH=100
		// gives 1150.
		return (int) ((h+1.5f)*aetp.tileH);
	}
	public int getMapBitmapWidth() {
		// Each hex column adds three quarters of a tile width, plus a quarter for the last one.
		// Example: w=7, tileW=80 gives 22/4*80 = 440.
		return (int) (((w*3+1)/4f)*aetp.tileW);
	}

	/**
	 * Removes the matching waypoint so it scores only once, and returns whether one matched. With
	 * duplicates, only the last match is removed.
	 */
	public boolean testWaypoint(MapPosition pos) {
		int index=-1;
		for(int i=0;i<waypoints.size();i++) {
			if(waypoints.get(i).x==pos.x && waypoints.get(i).y==pos.y) index=i;
		}
		if(index>=0) waypoints.remove(index);
		return index>=0;
	}

	/**
	 * Returns true if the position is a waypoint.
	 */
	public boolean isWaypoint(int x,int y) {
		boolean ret=false;
		for(int i=0;i<waypoints.size();i++) {
			if(waypoints.get(i).x==x && waypoints.get(i).y==y) ret=true;
		}
		return ret;
	}

	/**
	 * Redraw the whole map.
	 */
	public void redrawMap() {
		// Both bitmaps are sized once, so w, h and the tile size must not change afterwards.
		if(bmmap==null) {
			bmmap=Bitmap.createBitmap(getMapBitmapWidth(),getMapBitmapHeight(),Bitmap.Config.ARGB_8888);
			bmMaskMap=Bitmap.createBitmap(getMapBitmapWidth(),getMapBitmapHeight(),Bitmap.Config.ARGB_8888);
		}
		Canvas canvas=new Canvas(bmmap);    
		// SRC mode makes the transparent fill overwrite the old pixels; the default blend would
		// leave them.
		canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.SRC);
		for(int y=0;y<h;y++) {
			for(int x=0;x<w;x++) {
				map[x][y].draw(canvas,false);
			}
		}
		startTile.draw(canvas,false);
		for(int i=0;i<waypoints.size();i++) {
			Paint p=new Paint();
			Position pos=waypoints.get(i).getPositionCenter(aetp.tileW,aetp.tileH);
			Matrix m=new Matrix();
			// Centers the waypoint on the origin, scales it to 40% of the tile width and 50% of
			// the tile height, then moves it to the tile center.
			m.postTranslate(-aetp.waypoint.getWidth()/2,-aetp.waypoint.getHeight()/2);
			m.postScale(0.4f*aetp.tileW/aetp.waypoint.getWidth(),0.5f*aetp.tileH/aetp.waypoint.getHeight());
			m.postTranslate(pos.x,pos.y);
			canvas.drawBitmap(aetp.waypoint,m, p);	    	
		}
		if(walkedPath.size()>0) {
			PointF path[]=walkedPath.toArray(new PointF[1]);
			Paint p=new Paint();
			p.setColor(Color.rgb(61, 210, 255));
			p.setStrokeWidth(15*aetp.getScaleFactor());
			p.setAntiAlias(true);
			p.setStyle(Paint.Style.STROKE);
			aetp.drawPath(canvas,path,p);
		}
		// The mask holds only tile masks, never waypoints or the walked path.
		canvas=new Canvas(bmMaskMap);
		canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.SRC);
		for(int y=0;y<h;y++) {
			for(int x=0;x<w;x++) {
				map[x][y].draw(canvas,true);
			}
		}
		startTile.draw(canvas,true);
	}

	/**
	 * Redraw the path.
	 */
	public void redrawPath() {
		Canvas canvas=new Canvas(bmmap);    
		if(walkedPath.size()>0) {
			PointF path[]=walkedPath.toArray(new PointF[1]);
			Paint p=new Paint();
			p.setColor(Color.rgb(61, 210, 255));
			p.setStrokeWidth(15*aetp.getScaleFactor());
			p.setAntiAlias(true);
			p.setStyle(Paint.Style.STROKE);
			aetp.drawPath(canvas,path,p);
		}
	}

	/**
	 * Draws the map on a canvas.
	 */
	public void drawMap(Canvas canvas) {
		// The base camp and north pole are drawn before the map bitmap, so the map covers them
		// where they overlap.
		Paint p=new Paint();
		Matrix transf=new Matrix();
		transf.postScale((float)canvas.getWidth()/basecamp.getWidth(),(float)canvas.getWidth()/basecamp.getWidth());
		transf.postTranslate(0, dy+aetp.tileH*(h-0.5f)+aetp.tileH*0.13349998f/2);
		canvas.drawBitmap(basecamp,transf,p);

		Matrix transf1=new Matrix();
		transf1.postScale((float)canvas.getWidth()/northpole.getWidth(),(float)canvas.getWidth()/northpole.getWidth());
		transf1.postTranslate(0, dy-(float)canvas.getWidth()/northpole.getWidth()*northpole.getHeight()+aetp.tileH*0.5f+aetp.tileH*0.13349998f/2);
		canvas.drawBitmap(northpole,transf1,p);

		Matrix transf2=new Matrix();
		transf2.postTranslate(0, dy);
		canvas.drawBitmap(bmmap,transf2, p);
	}

	/**
	 * Draws a mask of the map on a canvas. Pixels having a visible color this map represent
	 * that it is forbidden to create transitions there.
	 */
	public void drawMask(Canvas canvas) {
		Matrix transf=new Matrix();
		transf.postTranslate(0, dy);
		canvas.drawBitmap(bmMaskMap,transf, new Paint());
	}
}
