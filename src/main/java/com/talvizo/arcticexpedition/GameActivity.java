/*
 * Runs one game session full screen, building a GameView from the mode and difficulty names passed
 * in the launching intent's extras. A bright-screen wake lock is taken in onStart and released in
 * onStop, and stopping the activity also tells the view to halt its activity. This keeps the
 * screen on only while the game is visible.
 */
package com.talvizo.arcticexpedition;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

public class GameActivity extends Activity {
     GameView mGameView;
    /**
     * Set to the application context in onCreate, so it stays null until the first game activity
     * has been created.
     */
    public static Context context;
    
    PowerManager.WakeLock wakeLock;
	
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	context = getApplicationContext();   
    	
    	// No Status bar
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
    	WindowManager.LayoutParams.FLAG_FULLSCREEN);

    	// Window features must be requested before content is set, so this has to run ahead of
    	// setContentView below.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Bundle extras = getIntent().getExtras();
        
        mGameView = new GameView(this, 
        		GameView.GameMode.valueOf(extras.getString("GameMode")),
        		GameView.GameDifficulty.valueOf(extras.getString("GameDifficulty")));
        setContentView(mGameView);
        mGameView.requestFocus();
        
    } 
    
    @Override
	public void onStart() {
    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	// A lock is acquired on every start and released on the matching stop, so the screen stays
    	// bright only while visible.
    	wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ArcticExpedition");
    	wakeLock.acquire();
		 super.onStart();
	}
    
	@Override
	public void onStop() {
		mGameView.stopAllActivity();
		wakeLock.release();
		
        super.onStop();
	}
}
