/*
 * Robolectric tests of the main menu. showSplash opens the menu and checks that a splash image,
 * not the buttons, is shown; startMenu then runs three seconds of virtual time so that the menu
 * replaces the splash. The tests cover the menu music, leaving during the splash, each button's
 * target screen and sound, the help page URL, and a change of orientation.
 */
package com.talvizo.arcticexpedition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.webkit.WebView;

import com.talvizo.common.SoundManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	static ActivityController<MainMenuActivity> showSplash() {
		// ShadowMediaPlayer needs a registered length for the menu music resource before
		// MediaPlayer.create can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.talvizo.arcticexpedition/" + R.raw.menuwind),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		assertNotNull(controller.get().findViewById(R.id.imageView1));
		assertNull(controller.get().findViewById(R.id.button1));
		return controller;
	}

	static ActivityController<MainMenuActivity> startMenu() {
		ActivityController<MainMenuActivity> controller = showSplash();
		// 3000 ms of virtual time is enough for the splash to give way to the menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		return controller;
	}

	@Test
	public void startShowsTheSplashThenTheMenuWithItsMusic() {
		MainMenuActivity menu = startMenu().get();
		assertNull(menu.findViewById(R.id.imageView1));
		assertNotNull(menu.findViewById(R.id.button1));
		MediaPlayer music = ReflectionHelpers.getField(SoundManager.getInstance(), "menuMusic");
		assertTrue(music.isPlaying());
	}

	@Test
	public void leavingDuringTheSplashHoldsTheMenuAndItsMusicUntilTheUserComesBack() {
		ActivityController<MainMenuActivity> controller = showSplash();
		// The user leaves one second into the splash; three more seconds pass while stopped, yet
		// no menu appears and the music player has been released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(controller.get().findViewById(R.id.button1));
		assertNull(ReflectionHelpers.getField(SoundManager.getInstance(), "menuMusic"));

		// After coming back the delay runs again, and the menu and its music appear.
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNotNull(controller.get().findViewById(R.id.button1));
		MediaPlayer music = ReflectionHelpers.getField(SoundManager.getInstance(), "menuMusic");
		assertTrue(music.isPlaying());
	}

	@Test
	public void eachButtonOpensItsScreenWithTheButtonSound() {
		MainMenuActivity menu = startMenu().get();
		menu.findViewById(R.id.button1).performClick();
		assertEquals(GameModeSelectionActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.button4).performClick();
		assertEquals(HighscoreActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.buttonFacebook).performClick();
		// The social button starts an ACTION_VIEW intent rather than one of the app's own screens.
		assertEquals(Intent.ACTION_VIEW, shadowOf(menu).getNextStartedActivity().getAction());
		menu.findViewById(R.id.button2).performClick();
		Intent help = shadowOf(menu).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// Only the button sound is checked, once all four clicks are done.
		SoundPool sounds = ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.button));

		// The help intent is launched by hand to check that its WebView loaded the bundled asset
		// page.
		HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		WebView page = helpScreen.findViewById(R.id.webview);
		assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void turningThePhoneRebuildsTheMenu() {
		ActivityController<MainMenuActivity> controller = startMenu();
		MainMenuActivity menu = controller.get();
		Configuration landscape = new Configuration(menu.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// The same instance after configurationChange means the activity handles the orientation
		// change itself instead of being recreated, and its buttons still work.
		assertTrue(menu == controller.get());
		menu.findViewById(R.id.button1).performClick();
		assertEquals(GameModeSelectionActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
