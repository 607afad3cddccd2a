package com.talvizo.arcticexpedition;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.talvizo.arcticexpedition.gameutils.ArcticExpeditionTileProvider;
import com.talvizo.arcticexpedition.gameutils.ArcticMap;
import com.talvizo.arcticexpedition.gameutils.ArcticMapScroller;
import com.talvizo.arcticexpedition.gameutils.ArcticMapTile;
import com.talvizo.arcticexpedition.gameutils.ArcticSkier;
import com.talvizo.arcticexpedition.gameutils.HoveringScoreManager;
import com.talvizo.arcticexpedition.gameutils.MapPosition;
import com.talvizo.arcticexpedition.gameutils.PlacableArcticTile;
import com.talvizo.arcticexpedition.gameutils.Position;
import com.talvizo.common.SoundManager;

import java.util.Random;

/**
 * @category game class
 * 
 * this class only handles the painting of the score and reusing various classes to do the work, e.g:
 * scroller: moves the map around
 * map: contains the map and draws it
 * skier: handles the activities of the skier
 * aetp: the tile pictures provider
 */
public class GameView extends View {
	ArcticExpeditionTileProvider aetp;
	enum EventStates {None,Dragged,Hovering,RotateSweeping,PlacingDown1,PlacingUp1,PlacingDown2,Returning,ScreenScrolled};
	private GameActivity activity;
	EventStates state;
	private Position dragDif;
	private int selectedIndex;
	private ArcticMapTile hoveringAbove;
	private Runnable stateRunnable;
	private Handler stateHandler;
	private float sweeprotateang;
	private float lastrotatetick;
	private ArcticMap map;
	private PlacableArcticTile[] placeableTiles;
	private int score;
	private ArcticSkier skier;
	private ArcticMapScroller scroller;
	private HoveringScoreManager scoreManager;
	private int iceMeltingPos;
	private int gameIterationCount;
	public static enum GameMode { Exploration, Escape }; 
	public static enum GameDifficulty { Easy, Medium, Hard };
	GameMode gameMode;
	GameDifficulty gameDifficulty;
	Paint mPaint;
	Bitmap sea;
	Random random;
	private Bitmap dimmer;

	
	/** 
	 * @param activity the parent activity of the game view
	 * @param gameMode the mode of the game (determines rules)
	 * @param gameDifficulty the difficulty of the game (determines number of obstacles)
	 */
	public GameView(GameActivity activity,GameMode gameMode,GameDifficulty gameDifficulty) {
		super(activity);
		this.activity=activity;
		this.gameMode=gameMode;
		this.gameDifficulty=gameDifficulty;		
		random=new Random();
		// Music starts with the view; stopAllActivity stops it.
		SoundManager.getInstance().playGameMusic();
		
		// The sea bitmap is stretched over the whole canvas in onDraw, so its own size does not
		// matter.
		sea=((BitmapDrawable)GameActivity.context.getResources().getDrawable(R.drawable.opensea2)).getBitmap();
		// A 1x1 half-transparent black pixel; onDraw stretches it over the screen to darken the
		// map while a tile is being placed.
		dimmer=Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_8888);
		new Canvas(dimmer).drawColor(0x7f000000,PorterDuff.Mode.SRC);
		mPaint=new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
		
        //initialize the tiles that can be placed
		placeableTiles=new PlacableArcticTile[3];
		for (int i=0;i<placeableTiles.length;i++) {
			placeableTiles[i]=new PlacableArcticTile(i+1,0.0f);
			placeableTiles[i].setNewValues();
		}

		//initialize the map
		map=new ArcticMap(5,10);
		
		//add the obstacles to the map according to the difficulty setting
		int cnt=0;
		if (gameDifficulty==GameDifficulty.Easy) cnt=2;
		else if (gameDifficulty==GameDifficulty.Medium) cnt=4;
		else if (gameDifficulty==GameDifficulty.Hard) cnt=6;
		for (int i=0;i<cnt;i++)
		{
			// Retries until it hits a free cell, so rows 1..h-2 must hold more free cells than all
			// obstacles and waypoints together (at most 6 + 2).
			while (true)
			{
				//find a random free position on the map where the obstacles can be placed
				int x=random.nextInt(map.w);
				// Rows 1..h-2 only: the first and last row never get an obstacle or a waypoint.
				int y=random.nextInt(map.h-2)+1;
				if (map.map[x][y].tileindex==-1)
				{
					// Obstacles are stored as negative tile indices -2, -3 or -4; -1 marks a free
					// cell.
					map.map[x][y].tileindex=-(random.nextInt(3)+2);
					break;
				}
			}			
		}
		
		//add the waypoints to the map
		for (int i=0;i<2;i++)
		{
			while (true)
			{
				int x=random.nextInt(map.w);
				int y=random.nextInt(map.h-2)+1;
				// A waypoint cell must be free and not already a waypoint, so the two waypoints
				// never coincide.
				if (map.map[x][y].tileindex==-1 && !map.isWaypoint(x, y))
				{
					map.waypoints.add(new MapPosition(x,y));
					break;
				}
			}
		}
		
		//in escape mode the ice melts row by row, counting down from the map height
		iceMeltingPos=map.h;
		
		//count the game iterations, in escape mode every nth iteration results in melting ice
		gameIterationCount=0;
		
		//the state of the main game activity:
		state=EventStates.None;

		//this is where delayed functions are put
		stateHandler=new Handler();		
		
		//initialize helper classes for drawing tiles, score, skier and scrolling the screen
		aetp=ArcticExpeditionTileProvider.getInstance();
		// Construction order matters: the skier receives the score manager and the scroller
		// receives the skier.
		scoreManager=new HoveringScoreManager(this,map);
		skier=new ArcticSkier(this,map,scoreManager);
		scroller=new ArcticMapScroller(map,this,skier);
	}
	
	/**
	 * after the view is created, this method calculates the various sizes of tiles, places on drawing canvas etc.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		//this calculates all the scales and tile positions according to the map width (5):
		aetp.calcTileSizes(w,map.w);
		
		//this draws the map as bitmap for only once, subsequently redraws after changes
		map.redrawMap(); 
		
		// calcTileSizes above must run first, because the slot positions are computed from tileW
		// and tileH.
		for (int i=0;i<placeableTiles.length;i++)
		{
			// Slot centres lie at 11/48, 24/48 and 37/48 of the width and at 90% of the height;
			// e.g. w=480 gives centre x 110, 240 and 370.
			placeableTiles[i].origPos=new Position((i*13+11)*w/48-aetp.tileW/2.0f,h*0.9f-aetp.tileH/2.0f);
			// pos gets its own object rather than origPos itself, because dragging moves pos in
			// place with pos.set.
			placeableTiles[i].pos=new Position(placeableTiles[i].origPos);
		}
		
		//now when the tiles properties are calculated, invalidate the main view:
		invalidate(); 
		
		//move the screen to the position of the skier:
		scroller.moveToPosition(map.getStartEndpoint().mp);
		
		//update the skiers position
		skier.moveSkier();
	}
	
	/**
	 * the method responsible for painting the screen
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(sea,new Rect(0,0,sea.getWidth(),sea.getHeight()),new Rect(0,0,canvas.getWidth(),canvas.getHeight()),new Paint());
		
		if (map!=null) map.drawMap(canvas);
		if (state==EventStates.RotateSweeping || state==EventStates.Hovering || state==EventStates.PlacingDown1 || state==EventStates.PlacingDown2 || state==EventStates.PlacingUp1)
		{
			//in these states the map becomes darker:
			canvas.drawBitmap(dimmer,new Rect(0,0,1,1),new Rect(0,0,canvas.getWidth(), canvas.getHeight()),new Paint());
		}
		else if (state==EventStates.Dragged && map!=null) 
		{
			//in this state the allowed positions are shown:
			map.drawMask(canvas); 
		}

		// Drawn after the dimmer and the mask, so the placeable tiles are never darkened.
		for (int i=0;i<placeableTiles.length;i++) placeableTiles[i].draw(canvas);
		
		if (skier!=null) skier.draw(canvas);
		
		//draw the floating scores
		if (scoreManager!=null) scoreManager.draw(canvas);
		
		//draw the title bar
		Paint p=new Paint();
		p.setColor(Color.rgb(0,32,128));
		p.setStyle(Paint.Style.FILL);
		// The title bar is 30 px high whatever the screen; the 20 px text with its baseline at
		// y=20 stays inside it.
		canvas.drawRect(new Rect(0,0,canvas.getWidth(),30),p);
		p.setColor(Color.WHITE);
		p.setTypeface(Typeface.MONOSPACE);
		p.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
		p.setTextSize(20.0f);
		canvas.drawText("Score: "+score,20,20,p);		
	}
	
	/**
	 * handles all the state changes regarding the complex interactions when dragging, hovering, rotating and scrolling
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
		int action=event.getAction();
		// Each state reacts only to the actions tested in its case; any other action, or a state
		// without a case, leaves the state unchanged.
		switch (state)
		{
		case None: if (action==MotionEvent.ACTION_DOWN) //touch started
					{
						selectedIndex=-1;
						// If slots overlap, the last matching slot wins.
						for (int i=0;i<placeableTiles.length;i++)
							if (placeableTiles[i].isPointInside(new Position(event.getX(),event.getY())))
								selectedIndex=i;
						if (selectedIndex>=0) 
						{
							state=EventStates.Dragged;
							//if the screen doesnt move, then the user starts dragging, thus move the position of the tile:
							dragDif=new Position(placeableTiles[selectedIndex].pos.x - event.getX(), placeableTiles[selectedIndex].pos.y - event.getY());
							scroller.stopMoving();
						}
						else 
						{
							//if the screen moves when the user sweeps on empty areas
							state=EventStates.ScreenScrolled;
							// In ScreenScrolled, dragDif holds the last touch point, not an
							// offset.
							dragDif=new Position(event.getX(),event.getY());
							scroller.touchStarted();
						}
					}
					break;
		case Dragged: if (action==MotionEvent.ACTION_MOVE) //moving the dragged tile always following the current position of touch
					  {
						  placeableTiles[selectedIndex].pos.set(event.getX()+dragDif.x,event.getY()+dragDif.y);
						  invalidate();
					  }
					  else if (action==MotionEvent.ACTION_UP) //if touch up is over a free field where the dragged tile can be placed
					  {
						  // The drop target is the cell under the tile centre, not under the
						  // finger.
						  ArcticMapTile amt=map.getMapTile(placeableTiles[selectedIndex].getCenterPos());

						  //if the user is not over a free position, we will return to the mode:
						  if (amt==null || amt.tileindex!=-1) 
						  {
								// Off the map (null) or over an occupied or obstacle cell: the
								// tile goes back to its slot.
								state=EventStates.None;
								placeableTiles[selectedIndex].pos=new Position(placeableTiles[selectedIndex].origPos);								
						  } 
						  else
						  {
							  state=EventStates.Hovering;
							  //positioning the tile to the point where it just fits on the map:
							  hoveringAbove=amt;
							  Position pos=amt.mp.getPositionTopLeft(aetp.tileW,aetp.tileH,map);
							  placeableTiles[selectedIndex].pos=pos;
							  SoundManager.getInstance().play(R.raw.puzzlemove);
						  }
					  }
					  break;
		case Hovering: if (action==MotionEvent.ACTION_DOWN)
					  {
						
						  if (placeableTiles[selectedIndex].isPointInside(new Position(event.getX(),event.getY())))
						  {
							  //in this case we are going to drag out the actually placed tile - starting "PlacingDown1"
							  state=EventStates.PlacingDown1;
							  dragDif=new Position(placeableTiles[selectedIndex].pos.x-event.getX(),placeableTiles[selectedIndex].pos.y-event.getY()); 

							  //after 200ms we set the mode to "state=EventStates.Dragged" which means that actually the drag of the tile starts
							  stateRunnable=new Runnable() { public void run() {
								  state=EventStates.Dragged;
							  } };
							  // Holding for 200 ms turns this into a normal drag; releasing
							  // earlier cancels it in PlacingDown1 and arms the confirming tap.
							  stateHandler.postDelayed(stateRunnable,200);
						  }
						  else //start rotating
						  {
							  state=EventStates.RotateSweeping;
							  // Here dragDif is the touch start point; the rotation follows the
							  // angle swept around the tile centre from it.
							  dragDif=new Position(event.getX(),event.getY());
							  sweeprotateang=placeableTiles[selectedIndex].rotation;
							  // lastrotatetick holds the last snapped angle, so a sound plays once
							  // per 60° step.
							  lastrotatetick=sweeprotateang;
						  }
					  }
					  break;
		case RotateSweeping: if (action==MotionEvent.ACTION_MOVE)
							 {
							   //when sweeping, the tile follows the finger round the center.
							   Position p=new Position(event.getX(),event.getY());
							   Position cp=placeableTiles[selectedIndex].getCenterPos();
							   double ang1=Math.atan2(p.y-cp.y,p.x-cp.x);
							   double ang2=Math.atan2(dragDif.y-cp.y,dragDif.x-cp.x);
							   // atan2 gives radians; the difference is converted to degrees and
							   // added to the angle the sweep started from.
							   placeableTiles[selectedIndex].rotation=sweeprotateang + (float)((ang1-ang2)/Math.PI*180.0);
							   // Snaps to the nearest multiple of 60 in 0..300; adding 6000, a
							   // multiple of 6, keeps the value non-negative because Java's %
							   // keeps the sign. E.g. -70° rounds to -1, and 5999 % 6 = 5 gives
							   // 300°.
							   float round=((Math.round(placeableTiles[selectedIndex].rotation/60.0f) + 6000)%6) * 60.0f;
							   // The sound is chosen by the sign of the change in the snapped
							   // angle.
							   if (round-lastrotatetick>0) { SoundManager.getInstance().play(R.raw.rotateleft); lastrotatetick=round; }
							   else if (round-lastrotatetick<0) { SoundManager.getInstance().play(R.raw.rotateright); lastrotatetick=round; }
							   invalidate();
							 }
							 if (action==MotionEvent.ACTION_UP)
							 {
								 // On release the rotation is stored snapped, so Hovering always
								 // holds one of six orientations.
								 placeableTiles[selectedIndex].rotation=((Math.round(placeableTiles[selectedIndex].rotation/60.0f) + 6000)%6) * 60.0f;
								 state=EventStates.Hovering;
							 }
							 break;
		case PlacingDown1: if (action==MotionEvent.ACTION_MOVE) //while dragging the selected placed tile
						  {
							  placeableTiles[selectedIndex].pos.set(event.getX()+dragDif.x,event.getY()+dragDif.y);
							  invalidate();
						  }
						  if (action==MotionEvent.ACTION_UP)
						  {
							  //if released the placedtile again
							  stateHandler.removeCallbacks(stateRunnable);
							  // A second touch within 200 ms confirms the placement; otherwise the
							  // timer returns to Hovering.
							  this.state=EventStates.PlacingUp1;
							  Position pos=hoveringAbove.mp.getPositionTopLeft(aetp.tileW,aetp.tileH,map);
							  placeableTiles[selectedIndex].pos=pos;
							  //scheduling to go back to the HOVERING state if no more action will come:
							  stateRunnable=new Runnable() { public void run() { 
								  state=EventStates.Hovering; } };  
							  stateHandler.postDelayed(stateRunnable,200);								
						  }
						  break;
		case PlacingUp1: if (action==MotionEvent.ACTION_DOWN) //if the user touched again the tile around the hovering position
						{
							//by touching it we place the tile back at the last position
							this.state=EventStates.None;
							// Stops the pending return to Hovering.
							stateHandler.removeCallbacks(stateRunnable);
							SoundManager.getInstance().play(R.raw.puzzlemove);
							// The map cell is replaced by a new tile carrying the slot's index and
							// snapped rotation.
							map.map[hoveringAbove.mp.x][hoveringAbove.mp.y]=new ArcticMapTile(placeableTiles[selectedIndex].tileindex,placeableTiles[selectedIndex].rotation,hoveringAbove.mp.x,hoveringAbove.mp.y);
							placeableTiles[selectedIndex].pos=new Position(placeableTiles[selectedIndex].origPos);
							placeableTiles[selectedIndex].setNewValues();
							// The map is kept as a bitmap, so it must be redrawn after the cell
							// changes.
							map.redrawMap();
							invalidate();
							
							//now move the skier
							skier.moveSkier();
							
							//the screen follows the skier
							scroller.followSkier();
						}														
						  break;
		case ScreenScrolled: if (action==MotionEvent.ACTION_MOVE)
						{
							// Only the vertical movement since the previous event is passed to the
							// scroller.
							float y=event.getY()-dragDif.y;
							scroller.touchScroll(y);
							dragDif=new Position(event.getX(),event.getY());
							invalidate();
						}
						if (action==MotionEvent.ACTION_UP)
						{
							this.state=EventStates.None;
							scroller.touchEnded();							
						}
						break;
		}		
		invalidate();
		// Returning true claims the whole gesture; Android delivers the following MOVE and UP
		// events only if DOWN was consumed.
		return true;
	}
	
	/**
	 * shows the game over dialog and plays the sound belonging to the reason of losing
	 */
	public void showGameOver(int reason)
	{
		scroller.stopMoving();
		Dialog dialog=new Dialog(activity);
		dialog.setContentView(R.layout.gameoverdialog);
		dialog.setTitle("Game Over!");
		// Not cancelable, so the button is the only way out.
		dialog.setCancelable(false);
		ImageView img=(ImageView)dialog.findViewById(R.id.imageView1);
		final AnimationDrawable frameAnimation=(AnimationDrawable)getResources().getDrawable(R.drawable.gameover);
		img.setBackgroundDrawable(frameAnimation);
		// The posted runnable runs after this method returns, by which time dialog.show() has been
		// called.
		img.post(new Runnable() {
			public void run() {
				frameAnimation.start();
			}
		});
		Button button=(Button)dialog.findViewById(R.id.button1);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent resultIntent=new Intent("");
				// -1 is the score HighscoreActivity treats as no entry.
				resultIntent.putExtra("score",-1);
				activity.setResult(Activity.RESULT_CANCELED,resultIntent);
				activity.finish();	
			}
		});
		// -2 plays bear, -4 plays splash; 0 and any other reason play nomoremoves.
		if (reason==0) SoundManager.getInstance().play(R.raw.nomoremoves);
		else if (reason==-2) SoundManager.getInstance().play(R.raw.bear);
		else if (reason==-4) SoundManager.getInstance().play(R.raw.splash);
		else SoundManager.getInstance().play(R.raw.nomoremoves);
		// The lose sound plays in addition to the reason sound.
		SoundManager.getInstance().play(R.raw.lose);
		dialog.show();
	}
	
	/**
	 * shows the winner dialog and returns the score to the calling activity
	 */
	public void showWinner()
	{	
		scroller.stopMoving();
		AlertDialog ad=new AlertDialog.Builder(activity).create();
		ad.setMessage("You Win! Your score: "+score);
		SoundManager.getInstance().play(R.raw.win);
		ad.setButton("OK",new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog,int which) {  
			Intent resultIntent=new Intent("");
			resultIntent.putExtra("score",score);
			activity.setResult(Activity.RESULT_OK,resultIntent);
			activity.finish();
		} });
		ad.show();
	}
	
	/**
	 * adds score to the main score
	 * @param scoretoadd the score to be added
	 */
	public void addScore(int scoretoadd)
	{
		score+=scoretoadd;
		invalidate();
	}
	
	/**
	 * we should melt the ice when skier started its path
	 */
	public void skierBeganPath()
	{
		meltIce();
	}
	
	/**
	 * if the skier can't begin after releasing a tile, we have to melt the ice as well
	 */
	public void skierCantBegin()
	{
		meltIce();
	}
	
	/**
	 * melt the ice in escape mode after NN steps depending on difficulty
	 */
	private void meltIce()
	{
		// In Exploration mode the ice never melts and the iteration count stays unchanged.
		if (gameMode!=GameMode.Escape) return;
		gameIterationCount++;

		//calculate the number N of iterations after which there will be some melting depending on difficulty
		int n=0;
		// gameDifficulty must be one of the three values, otherwise n stays 0 for the modulo
		// below.
		if (gameDifficulty==GameDifficulty.Easy) n=3;
		else if (gameDifficulty==GameDifficulty.Medium) n=2;
		else if (gameDifficulty==GameDifficulty.Hard) n=1;
		//the melting only starts after this many iterations
		int k=5;
		
		// Melting starts at iteration 6: Easy melts at 6, 9, 12, Medium at 6, 8, 10, Hard at every
		// iteration from 6.
		if (gameIterationCount%n==0 && gameIterationCount>k) 
		{
			// iceMeltingPos starts at h, so rows melt from h-1 down to 0; past row 0 nothing
			// changes but the crack sound still plays.
			iceMeltingPos--;
			if (iceMeltingPos>=0)
			{
				//iterate through the row to be melted and set it to the crack tile
				for (int x=0;x<map.w;x++)
				{
					map.map[x][iceMeltingPos].tileindex=-4;
					map.map[x][iceMeltingPos].rotation=0;
				}
			}
			SoundManager.getInstance().play(R.raw.icecrack);
		}
		// The map is redrawn on every call, even when no row melted.
		map.redrawMap();
		invalidate();
	}

	/**
	 * interrupts the whole activity on the view and stops all activities immediately
	 */
	public void stopAllActivity()
	{
		skier.stopImmediately();
		scroller.stopMoving();
		SoundManager.getInstance().stopWalk();
		SoundManager.getInstance().stopGameMusic();
	}

	/**
	 * invalidate may be requested very often, so the redraws are scheduled
	 * through a handler and only one redraw is pending at a time:
	 */
	private boolean isScheduled;
	/**
	 * lastRun starts at 0, so the first request doesn't wait.
	 */
	private long lastRun=0;
	private Runnable invalidateRunnable = new Runnable() {			 
	    @Override public void run() {
	    	// isScheduled is cleared only after the redraw, so requests made until then fold into
	    	// this one.
	    	GameView.super.invalidate();
	    	isScheduled=false;
	    	lastRun=System.currentTimeMillis();
	    }
	};
	/**
	 * Created during field initialisation, the handler runs the redraw on the thread that
	 * constructs the view.
	 */
	private Handler invalidateHandler=new Handler();
	
	public void requestInvalidate()
	{
		if (!isScheduled)
		{
			isScheduled=true;
			// The delay is what is left of 40 ms since the last redraw: 15 ms after a redraw
			// it waits 25 ms, after 100 ms it doesn't wait.
			invalidateHandler.postDelayed(invalidateRunnable,Math.max(40-(System.currentTimeMillis()-lastRun),0));
		}
	}
}
