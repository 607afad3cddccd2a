/*
 * Animates a skier along the path that the map's tiles form, sampling one curve per tile and
 * stepping through its points on a Handler every 40 ms. moveSkier starts the loop in
 * stateRunnable, which appends each position to the map's walked path, and at each curve end hands
 * over to the neighbouring tile, adds score, or ends the game. curPos holds the entry endpoint of
 * the tile being crossed. draw builds the transform that getSkierPositionOnMap reads, so draw must
 * run before that method is used.
 */
package com.talvizo.arcticexpedition.gameutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import com.talvizo.arcticexpedition.GameActivity;
import com.talvizo.arcticexpedition.GameView;
import com.talvizo.arcticexpedition.R;
import com.talvizo.common.SoundManager;

public class ArcticSkier {
	private GameView view;
	private ArcticMap map;
	private HoveringScoreManager scoreManager;
	private ArcticExpeditionTileProvider aetp;
	private Bitmap skier;
	private PointF skierMid;
	private MapEndpoint curPos;
	private Handler handler;
	private Paint p;
	private Matrix transf;
	private int indexPathPoints;
	private boolean isMoving;
	private PointF lastPoint;
	private PointF[] pathPoints;
	private int numTiles;
	private boolean moveSkierJustStarted;
	public ArcticSkier(GameView view, ArcticMap map, HoveringScoreManager scoreManager) {
		this.view=view;
		this.map=map;
		this.scoreManager=scoreManager;
		aetp=ArcticExpeditionTileProvider.getInstance();
		skier=((BitmapDrawable)GameActivity.context.getResources().getDrawable(R.drawable.skier)).getBitmap();
		skierMid=new PointF(skier.getWidth()/2,skier.getHeight()/2);
		curPos=map.getStartEndpoint();
		handler=new Handler();
		getCurrentPathPoints();
	}


	public void draw(Canvas canvas) {
		calcTransf();
		canvas.drawBitmap(skier, transf, p);
	}

	/**
	 * Loads the curve for curPos and restarts it at its first sample. An entry endpoint of -1
	 * marks the start tile, which gets its own curve shape.
	 */
	private void getCurrentPathPoints() {
		indexPathPoints=0;
		MapEndpoint startep=curPos,stopep=map.getOtherEndpoint(curPos);
		if(startep.endpoint>=0) {
			pathPoints = aetp.getCurve(startep.endpoint, stopep.endpoint, aetp.samplecount);                
		} else {
			pathPoints = aetp.getStartCurve(stopep.endpoint, aetp.samplecount);
		}
		// Set only on the first call; the 0.1 offset keeps the heading defined: atan2(-0.1, 0)
		// gives -90 degrees, plus 90 gives no rotation.
		if(lastPoint==null) lastPoint=new PointF(pathPoints[0].x,pathPoints[0].y+0.1f);
	}

	private void calcTransf() {
		Position pos=curPos.mp.getPositionCenter(aetp.tileW, aetp.tileH);
		float sc=aetp.tileW/2F;
		transf=new Matrix();
		transf.postScale(32F/skier.getWidth(), 32F/skier.getHeight());
		transf.postTranslate(-16, -16);
		// Faces the skier along the step from the previous sample to the current one.
		transf.postRotate((float)(Math.atan2(pathPoints[indexPathPoints].y-lastPoint.y, pathPoints[indexPathPoints].x-lastPoint.x)/Math.PI*180.0+90.0));
		// Curve coordinates are in half-tile-width units, placed relative to the tile centre and
		// shifted by the scroll offset.
		transf.postTranslate(pathPoints[indexPathPoints].x*sc+pos.x, pathPoints[indexPathPoints].y*sc+map.dy+pos.y+aetp.getTileYGap());
	}

	/**
	 * Subtracts dy so the point stays fixed on the map whatever the scroll offset.
	 */
	public PointF getSkierPositionOnMap() {
		float[] pps = new float[]{skierMid.x,skierMid.y};
		transf.mapPoints(pps);
		return new PointF(pps[0],pps[1]-map.dy);
	}

	Runnable stateRunnable=new Runnable() {    	
		@Override
		public void run() {    		
			// Cleared first and set again only when a step is rescheduled, so the map scroller's
			// skier-following stops once the skier halts.
			isMoving=false;
			if(indexPathPoints+1<pathPoints.length) {
				map.walkedPath.add(getSkierPositionOnMap());
				map.redrawPath();
				lastPoint=pathPoints[indexPathPoints];
				indexPathPoints++;
				view.requestInvalidate();
				handler.postDelayed(this, 40); 
				isMoving=true;
			} else if(curPos.mp.y<map.h && map.map[curPos.mp.x][curPos.mp.y].tileindex<0) {
				SoundManager.getInstance().stopWalk();
				view.showGameOver(0);
			} else {
				MapEndpoint ep=map.getOtherEndpoint(curPos);
				ep=ep.getPair();
				// The exit leads off the map: leaving past the top row wins, any other side loses.
				if(ep.mp.y<0 || ep.mp.x<0 || ep.mp.y>=map.h || ep.mp.x>=map.w) { 
					SoundManager.getInstance().stopWalk();
					if(ep.mp.y<0) view.showWinner();
					else view.showGameOver(0);
				} else if(map.map[ep.mp.x][ep.mp.y].tileindex>=0) {
					curPos=ep;
					// Keeps the heading continuous across the tile border.
					lastPoint=pathPoints[indexPathPoints];
					getCurrentPathPoints();
					// Score grows with tiles crossed: numTiles 0 to 3 gives 100, 5 gives 300; a
					// waypoint adds 20 times that.
					int score=100*Math.max(1,numTiles-2);
					boolean iswaypoint=false;
					if(map.testWaypoint(curPos.mp)) {
						iswaypoint=true;
						score+=2000*Math.max(1,numTiles-2);
					}
					view.addScore(score);    		
					SoundManager.getInstance().play(R.raw.score);
					PointF pf=getSkierPositionOnMap();
					if(iswaypoint)scoreManager.addHoveringScore(""+score+"p",new Position(pf.x,pf.y),0xffff80ff,30,1000);
					else scoreManager.addHoveringScore(""+score+"p",new Position(pf.x,pf.y),0xff0080ff,30,1000);
					numTiles++;
					if(moveSkierJustStarted) { view.skierBeganPath(); moveSkierJustStarted=false; SoundManager.getInstance().playWalk();}
					handler.post(this);
					isMoving=true;
				} else if(map.map[ep.mp.x][ep.mp.y].tileindex==-1) {
					// Next tile is empty, so the skier waits there.
					if(moveSkierJustStarted) { view.skierCantBegin(); moveSkierJustStarted=false;}
					if(numTiles>=3)SoundManager.getInstance().play(R.raw.win);
					SoundManager.getInstance().stopWalk();


				} else {
					// Any tile index below -1 ends the game with that index.
					SoundManager.getInstance().stopWalk();
					view.showGameOver(map.map[ep.mp.x][ep.mp.y].tileindex);
				}
			}
		}
	};

	public void moveSkier() {
		moveSkierJustStarted=true;
		isMoving=true;
		view.requestInvalidate();
		// Posting after 40 ms lets the first frame draw, so the transform exists before the first
		// step reads it.
		numTiles=0;
		handler.postDelayed(stateRunnable, 40);
	}

	public boolean isMoving() {
		return isMoving;
	}


	public void stopImmediately() {
		handler.removeCallbacks(stateRunnable);
	}
}
