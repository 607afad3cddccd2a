/*
 * Shows a splash screen for 3000 ms, then replaces it with the main menu layout, starts the menu
 * music and wires four buttons. Each button plays a click sound and then opens another screen or a
 * web page. showSplash records whether the menu has replaced the splash. onStop, onRestart and
 * onConfigurationChanged read it to decide whether to cancel and re-post the pending splash end,
 * restart the music, or rebuild the matching layout. SoundManager.init runs on the splash path,
 * before any getInstance call in this class.
 */
package com.talvizo.arcticexpedition;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.talvizo.common.SoundManager;

public class MainMenuActivity extends Activity
{
	Button newGame;
	Button helpButton;
	Button highscoreButton;
	Button facebookButton;
	boolean showSplash = true;
	// onStop takes the splash's end back and onRestart posts it again, so the menu and its music
	// never start while the activity is stopped.
	Handler splashHandler;
	Runnable splashEnd;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Android only accepts window features requested before setContentView, so this must stay
		// ahead of both layout calls below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// showSplash starts true on every new instance, so a fresh create always shows the splash
		// first.
		if(showSplash)
		{
			setContentView(R.layout.splashscreen);
			
			//Start sound engine here
			SoundManager.init(this);
			
			splashHandler = new Handler();
			// The runnable is kept in splashEnd so the same instance can be removed or posted
			// again later.
			splashHandler.postDelayed(splashEnd = new Runnable()
			{
				@Override
				public void run()
				{
					((ImageView) findViewById(R.id.imageView1)).setImageBitmap(null);
					
					doRealMainMenu();
				}
			}, 3000);
		}
		else
			doRealMainMenu();
	}
	
	/**
	 * Clears showSplash first, so lifecycle callbacks from then on treat the menu as showing.
	 * Because onConfigurationChanged calls this again, each call reloads the font, replaces the
	 * layout, re-attaches every listener and calls playMenuMusic again.
	 */
	void doRealMainMenu()
	{
		showSplash = false;
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/poplarstd.ttf");
		
		// The findViewById calls below depend on this layout being set first, since the button ids
		// belong to the main layout.
		this.setContentView(R.layout.main);
		
		SoundManager.getInstance().playMenuMusic();
		
		newGame	= (Button) findViewById(R.id.button1);
		newGame.setTypeface(tf);
		
		newGame.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				SoundManager.getInstance().play(R.raw.button);
				startActivity(new Intent(MainMenuActivity.this, GameModeSelectionActivity.class));
			}
		});
		
		helpButton = (Button) findViewById(R.id.button2);
		helpButton.setTypeface(tf);
		
		helpButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				SoundManager.getInstance().play(R.raw.button);
				startActivity(new Intent(MainMenuActivity.this, HelpActivity.class));
			}
		});
		
		highscoreButton = (Button) findViewById(R.id.button4);
		highscoreButton.setTypeface(tf);
		
		highscoreButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				SoundManager.getInstance().play(R.raw.button);
				startActivity(new Intent(MainMenuActivity.this, HighscoreActivity.class));
			}
		});
		
		facebookButton = (Button) findViewById(R.id.buttonFacebook);
		facebookButton.setTypeface(tf);
		facebookButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SoundManager.getInstance().play(R.raw.button);
				// Hands the URI to whatever app handles ACTION_VIEW; this activity stays
				// underneath.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://social.example/pages/game-page")));
			}
		});
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		splashHandler.removeCallbacks(splashEnd);
		// Pairs with the playMenuMusic calls in doRealMainMenu and onRestart.
		SoundManager.getInstance().stopMenuMusic();
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();
		// A pending splash gets the full 3000 ms again, not the time that was left when it
		// stopped.
		if(showSplash)
			splashHandler.postDelayed(splashEnd, 3000);
		else
			SoundManager.getInstance().playMenuMusic();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
        super.onConfigurationChanged(newConfig);
        
        // In the splash state only the layout is reset, and the already posted splashEnd keeps its
        // original timing.
        if(showSplash)
        	setContentView(R.layout.splashscreen);
        else
        	doRealMainMenu();
    }
}
