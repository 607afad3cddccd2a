/*
 * Robolectric tests that play GameActivity through its GameView. Helpers start a game from an
 * intent, read private view fields by reflection, synthesise touches at map fields or tile slots,
 * and advance the main looper in 40 ms frames until the skier stops. Each test then asserts the
 * view state, map cells, score, sounds, dialogs or the activity result.
 */
package com.talvizo.arcticexpedition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;

import com.talvizo.arcticexpedition.gameutils.ArcticExpeditionTileProvider;
import com.talvizo.arcticexpedition.gameutils.ArcticMap;
import com.talvizo.arcticexpedition.gameutils.ArcticMapStartTile;
import com.talvizo.arcticexpedition.gameutils.ArcticMapTile;
import com.talvizo.arcticexpedition.gameutils.ArcticSkier;
import com.talvizo.arcticexpedition.gameutils.MapPosition;
import com.talvizo.arcticexpedition.gameutils.PlacableArcticTile;
import com.talvizo.arcticexpedition.gameutils.Position;
import com.talvizo.common.SoundManager;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	ActivityController<GameActivity> controller;
	GameView view;
	ArcticMap map;
	ArcticExpeditionTileProvider aetp;

	/**
	 * SoundManager is a static singleton, so init runs before each test; the game and the played
	 * helper then share one fresh SoundPool.
	 */
	@Before
	public void startSound() {
		SoundManager.init(RuntimeEnvironment.getApplication());
	}

	void startGame(Intent intent) {
		// setup runs create, start and resume, so the view is live when its fields are read.
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		view = controller.get().mGameView;
		// The view's private map is read by reflection; tests change its cells in place so the
		// running game sees the changes.
		map = ReflectionHelpers.getField(view, "map");
		aetp = ArcticExpeditionTileProvider.getInstance();
	}

	void startGame(String mode, String difficulty) {
		startGame(new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
				.putExtra("GameMode", mode).putExtra("GameDifficulty", difficulty));
	}

	/** Lets the skier walk until he stops, drawing a frame before each of his steps as the phone would. */
	void walk() {
		// One frame bitmap the size of the view is reused; drawing into it runs the view's
		// per-frame code, including the removal of expired score texts.
		Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		ArcticSkier skier = ReflectionHelpers.getField(view, "skier");
		// The do-while draws at least one frame even if the skier is already still; idleFor
		// advances virtual time by 40 ms and runs whatever falls due.
		do {
			view.draw(new Canvas(frame));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		} while (skier.isMoving());
	}

	void touch(int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	Position screenCenter(MapPosition mp) {
		// getPositionCenter gives map-bitmap coordinates, and the map is drawn map.dy lower, so
		// adding dy gives the screen point to touch.
		Position pos = mp.getPositionCenter(aetp.tileW, aetp.tileH);
		pos.y += map.dy;
		return pos;
	}

	PlacableArcticTile slot(int i) {
		// Every drag picks up the tile in slot 0 of placeableTiles.
		return ReflectionHelpers.<PlacableArcticTile[]>getField(view, "placeableTiles")[i];
	}

	/** Drags the tile of slot 0 onto the field at to, where it hovers. */
	void drag(Position to) {
		// Reads the slot centre before touching, from the tile's current pos.
		Position from = slot(0).getCenterPos();
		touch(MotionEvent.ACTION_DOWN, from.x, from.y);
		// A single move goes straight to the target; afterwards the tile either hovers there or is
		// expected back at origPos.
		touch(MotionEvent.ACTION_MOVE, to.x, to.y);
		touch(MotionEvent.ACTION_UP, to.x, to.y);
	}

	/** Touches the hovering tile, releases it and touches it again, which fixes it. */
	void fix(Position at) {
		touch(MotionEvent.ACTION_DOWN, at.x, at.y);
		touch(MotionEvent.ACTION_UP, at.x, at.y);
		touch(MotionEvent.ACTION_DOWN, at.x, at.y);
		touch(MotionEvent.ACTION_UP, at.x, at.y);
	}

	/** The field that the start tile's path leads into. */
	MapPosition entry() {
		// getPair crosses the side of the start path's far endpoint into the neighbouring cell, so
		// mp is the field the path enters next.
		return map.getOtherEndpoint(map.getStartEndpoint()).getPair().mp;
	}

	boolean played(int rawId) {
		// Reads the private SoundPool so its Robolectric shadow can tell whether a resource was
		// played since this SoundManager was created.
		SoundPool sounds = ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
		return shadowOf(sounds).wasResourcePlayed(rawId);
	}

	@Test
	public void theChosenModeAndDifficultyReachTheGame() {
		GameModeSelectionActivity modes = Robolectric.buildActivity(GameModeSelectionActivity.class).setup().get();
		Button exploration = modes.findViewById(R.id.imageButtonExploration);
		Button escape = modes.findViewById(R.id.imageButtonEscape);
		Button hard = modes.findViewById(R.id.ButtonHard);
		Button medium = modes.findViewById(R.id.ButtonMedium);
		// Before any click, Escape and Medium are the marked choices.
		assertEquals(modes.colActive, escape.getCurrentTextColor());
		assertEquals(modes.colActive, medium.getCurrentTextColor());
		exploration.performClick();
		hard.performClick();
		assertEquals(modes.colActive, exploration.getCurrentTextColor());
		assertEquals(modes.colPassive, escape.getCurrentTextColor());
		assertEquals(modes.colActive, hard.getCurrentTextColor());
		assertEquals(modes.colPassive, medium.getCurrentTextColor());
		// Guards the colour checks above, which would pass trivially if the two colours were
		// equal.
		assertTrue(modes.colActive != modes.colPassive);

		// The game intent is taken from the shadow and launched by hand, because Robolectric
		// records started activities without creating them.
		modes.findViewById(R.id.button5).performClick();
		startGame(shadowOf(modes).getNextStartedActivity());
		assertEquals(GameView.GameMode.Exploration, view.gameMode);
		assertEquals(GameView.GameDifficulty.Hard, view.gameDifficulty);
		// Counts cells below -1 (bear, iceberg or open water); Hard Exploration is expected to
		// place six obstacles and two waypoints.
		int obstacles = 0;
		for (int x = 0; x < map.w; x++)
			for (int y = 0; y < map.h; y++)
				if (map.map[x][y].tileindex < -1) obstacles++;
		assertEquals(6, obstacles);
		assertEquals(2, map.waypoints.size());
	}

	@Test
	public void placingAndFixingATileMovesTheSkierAndScores() {
		startGame("Exploration", "Easy");
		// The first walk takes the skier along the start tile until he stops, before any tile is
		// placed.
		walk();
		int walked = map.walkedPath.size();
		assertTrue(walked > 0);
		Position target = screenCenter(entry());
		int tileindex = slot(0).tileindex;

		drag(target);
		assertEquals(GameView.EventStates.Hovering, view.state);
		fix(target);
		assertEquals(GameView.EventStates.None, view.state);
		assertEquals(tileindex, map.map[entry().x][entry().y].tileindex);
		// After fixing, slot 0 holds its tile at the slot position again.
		assertEquals(slot(0).origPos.x, slot(0).pos.x, 0.01f);

		walk();
		// More than five new steps show that he walked onto the fixed tile and beyond.
		assertTrue(map.walkedPath.size() > walked + 5);
		// One fixed tile is expected to score 100 and to produce the score sound and one floating
		// text.
		assertEquals(100, (int) ReflectionHelpers.getField(view, "score"));
		assertTrue(played(R.raw.score));
		List<?> texts = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "scoreManager"), "scores");
		assertEquals(1, texts.size());
		// After a second of virtual time the text is expected to have expired, but expired texts
		// are only removed while drawing, so walk draws a frame before the list is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		walk();
		assertTrue(texts.isEmpty());
	}

	@Test
	public void aTileDroppedOffTheMapOrOnATakenFieldGoesBack() {
		startGame("Exploration", "Hard");
		walk();
		// Five tile widths left of the screen is off the map, so the drop is refused and the tile
		// returns to its slot.
		drag(new Position(-5 * aetp.tileW, 0));
		assertEquals(GameView.EventStates.None, view.state);
		assertEquals(slot(0).origPos.y, slot(0).pos.y, 0.01f);

		MapPosition obstacle = null;
		// Keeps the last obstacle found in scan order; dropping onto a taken field must also send
		// the tile back.
		for (int x = 0; x < map.w; x++)
			for (int y = 0; y < map.h; y++)
				if (map.map[x][y].tileindex < -1) obstacle = new MapPosition(x, y);
		drag(screenCenter(obstacle));
		assertEquals(GameView.EventStates.None, view.state);
		assertEquals(slot(0).origPos.y, slot(0).pos.y, 0.01f);
	}

	@Test
	public void sweepingTurnsTheTileInSixtyDegreeSteps() {
		startGame("Exploration", "Easy");
		walk();
		Position center = screenCenter(entry());
		drag(center);
		// The sweep starts two tile widths right of the hovering tile's centre, at angle 0.
		float r = 2 * aetp.tileW;
		touch(MotionEvent.ACTION_DOWN, center.x + r, center.y);
		double angle = Math.toRadians(70);
		// Screen y grows downward, so this point lies 70 degrees clockwise around the centre, and
		// the tile follows the finger without snapping.
		touch(MotionEvent.ACTION_MOVE, center.x + r * (float) Math.cos(angle), center.y + r * (float) Math.sin(angle));
		assertEquals(70, slot(0).rotation, 0.5f);
		assertTrue(played(R.raw.rotateleft));
		// The release point lies at 90 degrees, yet the expected rotation is 60, the nearest
		// sixty-degree step to the 70 reached by the last move.
		touch(MotionEvent.ACTION_UP, center.x, center.y + r);
		assertEquals(60, slot(0).rotation, 0.01f);
		assertEquals(GameView.EventStates.Hovering, view.state);
	}

	@Test
	public void sweepingTheSeaScrollsTheMapAndFlingsOn() throws InterruptedException {
		startGame("Exploration", "Easy");
		walk();
		// Idles first so that dy is read after anything time-driven has settled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		float dy = map.dy;
		// The point (5, 40) is expected to be open sea rather than a tile or slot, so this touch
		// starts a scroll.
		touch(MotionEvent.ACTION_DOWN, 5, 40);
		assertEquals(GameView.EventStates.ScreenScrolled, view.state);
		// Two moves of 60 px each, about 60 ms apart, drag the finger at roughly 1 px per ms.
		for (int i = 1; i <= 2; i++) {
			// The scroller times the sweep by the wall clock.
			Thread.sleep(60);
			touch(MotionEvent.ACTION_MOVE, 5, 40 + 60 * i);
		}
		// While the finger is down, scrolling follows it one to one: 2 × 60 px moves dy by exactly
		// 120.
		assertEquals(dy + 120, map.dy, 0.01f);
		touch(MotionEvent.ACTION_UP, 5, 160);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After release the fling carries on, moving dy at least 30 px beyond the 120 px that were
		// dragged.
		assertTrue(map.dy > dy + 150);
		assertEquals(GameView.EventStates.None, view.state);
	}

	@Test
	public void aPathOffTheTopWinsAndTheScoreGoesToTheHighScores() {
		ActivityController<GameModeSelectionActivity> modes = Robolectric.buildActivity(GameModeSelectionActivity.class).setup();
		modes.get().findViewById(R.id.button5).performClick();
		Intent game = shadowOf(modes.get()).getNextStartedActivity();
		startGame(game);
		// A start tile that leads up into the middle column, and straight tiles up to the top.
		ReflectionHelpers.setField(map, "startTile", new ArcticMapStartTile(2, 0, map.w / 2, map.h));
		for (int y = 0; y < map.h; y++)
			map.map[map.w / 2][y] = new ArcticMapTile(11, 0, map.w / 2, y);
		map.waypoints.clear();
		walk();

		AlertDialog won = ShadowAlertDialog.getLatestAlertDialog();
		// The win dialog is expected to show 3100 for this straight run of map.h tiles.
		assertEquals("You Win! Your score: 3100", shadowOf(won).getMessage().toString());
		assertTrue(played(R.raw.win));
		// Confirming the dialog is expected to finish the game with RESULT_OK and the score as the
		// "score" extra.
		won.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
		Intent result = shadowOf(controller.get()).getResultIntent();
		assertEquals(3100, result.getIntExtra("score", -1));

		// The result is handed back to the mode screen by hand, which then opens the high score
		// screen with the same score.
		shadowOf(modes.get()).receiveResult(game, Activity.RESULT_OK, result);
		Intent highscore = shadowOf(modes.get()).getNextStartedActivity();
		assertEquals(HighscoreActivity.class.getName(), highscore.getComponent().getClassName());
		assertEquals(3100, highscore.getIntExtra("score", -1));
	}

	@Test
	public void walkingIntoABearLoses() {
		startGame("Exploration", "Easy");
		// Turns the entry field into a bear (-2) before the first walk, so the skier walks
		// straight into it.
		map.map[entry().x][entry().y].tileindex = -2;
		walk();

		Dialog over = ShadowDialog.getLatestDialog();
		assertTrue(over.isShowing());
		assertTrue(played(R.raw.bear));
		assertTrue(played(R.raw.lose));
		// button1 of the custom dialog ends the game; a lost game reports RESULT_CANCELED with
		// score -1.
		over.findViewById(R.id.button1).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
		assertEquals(-1, shadowOf(controller.get()).getResultIntent().getIntExtra("score", 0));
	}

	@Test
	public void inEscapeModeTheIceMeltsFromTheBottomAtTheSixthWalk() {
		startGame("Escape", "Medium");
		walk();
		MapPosition entry = entry();
		// The first walk counts as 1, so five placements bring the count to 6; fields are filled
		// from the bottom row upward.
		int walks = 1;
		for (int y = map.h - 1; walks < 6; y--)
			for (int x = 0; x < map.w && walks < 6; x++) {
				// Skips fields that are taken and the entry field.
				if (map.map[x][y].tileindex != -1 || (x == entry.x && y == entry.y)) continue;
				// Until the sixth walk, the bottom row must not hold any open water (-4).
				for (int row = 0; row < map.w; row++)
					assertFalse(map.map[row][map.h - 1].tileindex == -4);
				Position target = screenCenter(new MapPosition(x, y));
				drag(target);
				fix(target);
				walk();
				walks++;
			}
		// After the sixth walk, every cell of the bottom row is open water.
		for (int x = 0; x < map.w; x++)
			assertEquals(-4, map.map[x][map.h - 1].tileindex);
		assertTrue(played(R.raw.icecrack));
	}

	@Test
	public void leavingTheGameStopsTheSkierTheMusicAndTheWakeLock() {
		// Registers a 500 ms length for the game music resource, which ShadowMediaPlayer needs
		// before it can prepare and start the player.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.talvizo.arcticexpedition/" + R.raw.backgroundwind),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		startGame("Escape", "Easy");
		MediaPlayer music = ReflectionHelpers.getField(SoundManager.getInstance(), "gameMusic");
		assertTrue(music.isPlaying());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Leaving is expected to clear the walked path, stop the music, release the wake lock and
		// have SoundManager drop its player, since stopLoop returns null.
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(map.walkedPath.isEmpty());
		assertFalse(music.isPlaying());
		assertNull(ReflectionHelpers.getField(SoundManager.getInstance(), "gameMusic"));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Coming back keeps the same GameView and takes the wake lock again.
		controller.restart().resume();
		assertSame(view, controller.get().mGameView);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause().stop();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
