package com.talvizo.common;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.talvizo.arcticexpedition.R;

/**
 * The app's sounds: short effects through a SoundPool, loaded once when init runs, and the looping
 * menu music, game music and walking sound through MediaPlayers.
 */
public class SoundManager
{
	private static SoundManager instance;
	
	private static final int[] effects = { R.raw.button, R.raw.puzzlemove, R.raw.rotateleft, R.raw.rotateright,
			R.raw.score, R.raw.win, R.raw.lose, R.raw.nomoremoves, R.raw.bear, R.raw.splash, R.raw.icecrack };
	
	private final Context context;
	private final SoundPool soundPool;
	private final SparseIntArray soundIds = new SparseIntArray();
	private MediaPlayer menuMusic;
	private MediaPlayer gameMusic;
	private MediaPlayer walk;
	
	public static void init(Context context)
	{
		instance = new SoundManager(context.getApplicationContext());
	}
	
	public static SoundManager getInstance()
	{
		return instance;
	}
	
	private SoundManager(Context context)
	{
		this.context = context;
		soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME).build()).build();
		for(int rawId : effects)
			soundIds.put(rawId, soundPool.load(context, rawId, 1));
	}
	
	public void play(int rawId)
	{
		soundPool.play(soundIds.get(rawId), 1f, 1f, 1, 0, 1f);
	}
	
	public void playMenuMusic()
	{
		menuMusic = startLoop(menuMusic, R.raw.menuwind);
	}
	
	public void stopMenuMusic()
	{
		menuMusic = stopLoop(menuMusic);
	}
	
	public void playGameMusic()
	{
		gameMusic = startLoop(gameMusic, R.raw.backgroundwind);
	}
	
	public void stopGameMusic()
	{
		gameMusic = stopLoop(gameMusic);
	}
	
	public void playWalk()
	{
		walk = startLoop(walk, R.raw.walk);
	}
	
	public void stopWalk()
	{
		walk = stopLoop(walk);
	}
	
	/**
	 * Starts the loop unless it already plays; MediaPlayer.create gives null when the sound can't
	 * be opened, and the game goes on without it.
	 */
	private MediaPlayer startLoop(MediaPlayer player, int rawId)
	{
		if(player == null)
		{
			player = MediaPlayer.create(context, rawId);
			if(player == null)
				return null;
			player.setLooping(true);
		}
		if(!player.isPlaying())
			player.start();
		return player;
	}
	
	private MediaPlayer stopLoop(MediaPlayer player)
	{
		if(player != null)
		{
			player.stop();
			player.release();
		}
		return null;
	}
}
