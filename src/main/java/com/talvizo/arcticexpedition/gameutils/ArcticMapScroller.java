package com.talvizo.arcticexpedition.gameutils;

import android.os.Handler;

import com.talvizo.arcticexpedition.GameView;

/**
 * This class handles the movement of the map.
 */
public class ArcticMapScroller {
	/**
	 * The scroll offset is map.dy; this class only changes it through moveMap, which clamps it.
	 */
	ArcticMap map;
	Handler handler;
	GameView view;
	long lastTimeScrolled=0;
	boolean isTouched=false;
	float speedCalcTempY=0;
	float speed;
	int moveMapCount;
	float moveMapDY;
	ArcticSkier skier;

	public ArcticMapScroller(ArcticMap map,GameView view, ArcticSkier skier) {
		this.map=map;
		this.view=view;
		this.skier=skier;
		handler=new Handler();
	}

	/**
	 * Should be called when the user touched the screen.
	 */
	public void touchStarted() {
		isTouched=true;
		// Restarts speed sampling so a fling uses only this drag.
		lastTimeScrolled=System.currentTimeMillis();
		speed=0;
		speedCalcTempY=0;
		// The finger takes over, so every running scroll animation is cancelled.
		handler.removeCallbacks(update);
		handler.removeCallbacks(moveMap);
		handler.removeCallbacks(followSkier);
	}

	/**
	 * Should be called when the user released the screen.
	 */
	public void touchEnded() {
		isTouched=false;
		handler.postDelayed(update, 20);
	}

	/**
	 * Should be called, when the user dragged his finger on the screen.
	 */
	public void touchScroll(float diffy) {
		if(isTouched) {
			moveMap(diffy);
			speedCalcTempY+=diffy;
			long time=System.currentTimeMillis();
			// Speed is pixels per millisecond, averaged over windows longer than 50 ms.
			if(time-lastTimeScrolled>50) {
				speed=speedCalcTempY/(time-lastTimeScrolled);
				speedCalcTempY=0;
				lastTimeScrolled=time;
			}
		}
	}

	/**
	 * Should be called to make sure the map is no longer in motion.
	 */
	public void stopMoving() {
		speed=0;
		handler.removeCallbacks(update);
		handler.removeCallbacks(moveMap);
		handler.removeCallbacks(followSkier);
	}

	/**
	 * A runnable that slows down the scroll movement of the map gradually.
	 */
	Runnable update=new Runnable() {
		public void run() {
			// Speed times 20 gives the distance for one 20 ms frame. It decays by 5% per frame and
			// stops below 0.03 px/ms or on touch.
			moveMap(speed*20F);
			speed*=0.95F;
			view.requestInvalidate();
			if(Math.abs(speed)<0.03 || isTouched) speed=0;
			else handler.postDelayed(this, 20);
		};
	};

	/**
	 * Helper function that moves the map along the y-axis and makes sure we don't scroll too far.
	 */
	private void moveMap(float y) {
		map.dy+=y;
		// Keeps dy within [viewHeight - bitmapHeight - 200, 200]. Example: bitmap 1150, view 800
		// gives [-550, 200].
		if(map.dy<-map.getMapBitmapHeight()+view.getHeight()-200) map.dy=-map.getMapBitmapHeight()+view.getHeight()-200;
		if(map.dy>200) map.dy=200;
	}

	Runnable moveMap=new Runnable() {
		public void run() {
			// Runs 50 steps of 20 ms, about one second, and stops early on touch.
			if(moveMapCount<50 && !isTouched) {
				moveMap(moveMapDY);
				view.requestInvalidate();
				moveMapCount++;
				handler.postDelayed(this, 20);
			}
		};
	};

	/**
	 * Moves the map smoothly to a given map position.
	 */
	public void moveToPosition(MapPosition pos) {
		if(!isTouched) {
			stopMoving();
			moveMapCount=0;
			float tileH = ArcticExpeditionTileProvider.getInstance().tileH;
			// dy that puts the center of row pos.y in the middle of the view. Clamping may stop
			// short of it.
			float target=-pos.y*tileH-0.5f*tileH+view.getHeight()/2;
			moveMapDY=(target-map.dy)/50F;
			handler.postDelayed(moveMap, 20);
		}
	}

	Runnable followSkier=new Runnable() {
		public void run() {
			if(!isTouched) {
				// Moves at most 10 px per frame toward centering the skier.
				float yy=Math.max(-10, Math.min(-skier.getSkierPositionOnMap().y+view.getHeight()/2-map.dy,10));
				moveMap(yy);	    	
				view.requestInvalidate();
				if(skier.isMoving()) handler.postDelayed(this, 20);
			}
		};
	};

	/**
	 * Moves the map so that the skier stays always in the center of the screen.
	 */
	public void followSkier() {
		if(!isTouched) {
			stopMoving();
			if(skier.isMoving())handler.postDelayed(followSkier, 20);
		}
	}
}
