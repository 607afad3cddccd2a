/*
 * Shows the pre-game menu, where the player picks a game mode and a difficulty and then launches
 * GameActivity with both choices. Click listeners store each choice in the mode and diff fields
 * and recolor their button group so that one button in each group shows the active color. The
 * start button sends the enum names as strings. When a game returns a score, it opens
 * HighscoreActivity under the same request code, so that screen's result comes back through
 * onActivityResult as well.
 */
package com.talvizo.arcticexpedition;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.talvizo.common.SoundManager;

public class GameModeSelectionActivity  extends Activity {	
	/**
	 * Used for both the game and the highscore screen, so both results land in the same switch
	 * case.
	 */
	static final int REQUEST_SCORE = 1;
	int colActive;
	int colPassive;
	
	Button startGame;
	
	Drawable easyon;
	Drawable medon;
	Drawable hardon;
	Drawable escon;
	Drawable expon;
	
	Drawable easyoff;
	Drawable medoff;
	Drawable hardoff;
	Drawable escoff;
	Drawable expoff;
	
	/**
	 * These defaults must match the buttons highlighted first in onCreate (Medium and Escape).
	 */
	GameView.GameMode		mode = GameView.GameMode.Escape;
	GameView.GameDifficulty	diff = GameView.GameDifficulty.Medium;
	  
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No Status bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
    	WindowManager.LayoutParams.FLAG_FULLSCREEN);

    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.gamemodeselector);
    	
    	Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/poplarstd.ttf");
    	
    	startGame = (Button)findViewById(R.id.button5);
    	startGame.setTypeface(tf);
    	
    	startGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play(R.raw.button);
	            Intent gameActivity = new Intent(GameModeSelectionActivity.this, GameActivity.class);
	            
	            // Sent as enum names, which GameActivity turns back into constants with valueOf.
	            gameActivity.putExtra("GameMode", mode.toString());
	            gameActivity.putExtra("GameDifficulty", diff.toString());
	            
	            startActivityForResult(gameActivity, REQUEST_SCORE);
			}
		});
    	
    	colPassive = getResources().getColor(R.color.mainmenu_button_unselected);
		colActive = getResources().getColor(R.color.mainmenu_button_selected);
		
    	final Button easy = (Button)findViewById(R.id.ButtonEasy);
    	easy.setTypeface(tf);
    	final Button med = (Button)findViewById(R.id.ButtonMedium);
    	med.setTypeface(tf);
    	final Button hard = (Button)findViewById(R.id.ButtonHard);
    	hard.setTypeface(tf);	
    	
    	final Button expl = (Button)findViewById(R.id.imageButtonExploration);
    	expl.setTypeface(tf);
    	final Button esc = (Button)findViewById(R.id.imageButtonEscape);
    	esc.setTypeface(tf);
    	
    	// Initial colors mirror the default field values, so the screen matches what Start would
    	// launch before any choice is made.
    	easy.setTextColor(colPassive);
    	med.setTextColor(colActive);
    	hard.setTextColor(colPassive);
    	esc.setTextColor(colActive);
    	expl.setTextColor(colPassive);
    	
    	easy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play(R.raw.button);
				// Each difficulty listener sets all three colors rather than toggling one, so
				// exactly one difficulty stays highlighted whatever the previous choice was.
				diff = GameView.GameDifficulty.Easy;
				easy.setTextColor(colActive);
		    	med.setTextColor(colPassive);
		    	hard.setTextColor(colPassive);
			}
		});
    	
    	med.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().play(R.raw.button);
				diff = GameView.GameDifficulty.Medium;
				easy.setTextColor(colPassive);
		    	med.setTextColor(colActive);
		    	hard.setTextColor(colPassive);
			}
		});
    	
    	hard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				SoundManager.getInstance().play(R.raw.button);
				diff = GameView.GameDifficulty.Hard;
				easy.setTextColor(colPassive);
		    	med.setTextColor(colPassive);
		    	hard.setTextColor(colActive);
			}
		});	   	
    	
    	expl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				SoundManager.getInstance().play(R.raw.button);
				// Mode listeners follow the same pattern over the two mode buttons.
				mode = GameView.GameMode.Exploration;
				esc.setTextColor(colPassive);
				expl.setTextColor(colActive);
			}
		});	   	
    	
    	esc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				SoundManager.getInstance().play(R.raw.button);
				mode = GameView.GameMode.Escape;
				esc.setTextColor(colActive);
				expl.setTextColor(colPassive);
			}
		});	   
    }
	
	@Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)  {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch(requestCode) {
            
        	case REQUEST_SCORE:
        		if (resultCode == Activity.RESULT_OK) {
        			// A missing extra yields -1, which the check below rejects, so only a real
        			// score of 0 or more opens the highscore screen.
        			int score = data.getIntExtra("score", -1);
        			if (score >= 0 ) {
        				Intent scoreActivity = new Intent(this, HighscoreActivity.class);
        				scoreActivity.putExtra("score", score);
        				// Reuses REQUEST_SCORE, so if this screen also returns RESULT_OK with a
        				// score, the same branch runs again.
        				startActivityForResult(scoreActivity, REQUEST_SCORE);
        			}
        		}
        }
    }

}
