/*
 * Robolectric tests of the high score screen, seeded through the shared preferences file that it
 * reads. Ten scores are saved under numbered keys, then the screen is opened with or without a
 * score extra. The tests check that a qualifying score asks for a name and is listed first, and
 * that a low or negative score asks for nothing.
 */
package com.talvizo.arcticexpedition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HighscoreActivityTest {

	static HighscoreActivity open(Integer score) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HighscoreActivity.class);
		// A null score leaves the extra out, as when the list is opened from the menu.
		if (score != null) intent.putExtra("score", (int) score);
		return Robolectric.buildActivity(HighscoreActivity.class, intent).setup().get();
	}

	static String row(HighscoreActivity screen, int position, int textView) {
		ListView list = screen.findViewById(R.id.listView1);
		// Builds the row straight from the adapter, so rows are read without layout or scrolling.
		View item = list.getAdapter().getView(position, null, list);
		return ((TextView) item.findViewById(textView)).getText().toString();
	}

	/** Saves ten scores, 1000 to 1009. */
	static SharedPreferences.Editor saveTen() {
		SharedPreferences.Editor saved = RuntimeEnvironment.getApplication()
				.getSharedPreferences("arctic_expedition_shared_preferences", Context.MODE_PRIVATE).edit();
		// Slot i holds score 1000+i and name Pi, so 1009 is the highest and 1000 the lowest.
		for (int i = 0; i < 10; i++)
			saved.putInt(HighscoreActivity.keyHighscoreScore + i, 1000 + i).putString(HighscoreActivity.keyHighscoreName + i, "P" + i);
		saved.commit();
		return saved;
	}

	@Test
	public void aWonScoreIsAskedForSavedAndListedHighestFirst() {
		saveTen();
		HighscoreActivity screen = open(3100);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("Ann");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Ann's 3100 went in at the top and 1000 dropped out, so ten entries remain, with P9
		// second and 1001 last.
		assertEquals(10, screen.highscore.size());
		assertEquals("Ann", row(screen, 0, R.id.textViewName));
		assertEquals("3100", row(screen, 0, R.id.textViewScore));
		ListView list = screen.findViewById(R.id.listView1);
		TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.textViewName);
		// The newly entered row is shown in opaque red.
		assertEquals(0xffff0000, name.getCurrentTextColor());

		screen = open(null);
		assertEquals("Ann", row(screen, 0, R.id.textViewName));
		assertEquals("P9", row(screen, 1, R.id.textViewName));
		assertEquals("1001", row(screen, 9, R.id.textViewScore));
	}

	@Test
	public void aScoreBelowTheTenthOrANegativeOneAddsNothing() {
		SharedPreferences.Editor saved = saveTen();
		HighscoreActivity screen = open(1000);
		// 1000 only ties the tenth score, so no name dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(10, screen.highscore.size());
		assertEquals("1009", row(screen, 0, R.id.textViewScore));

		saved.clear().commit();
		// Even with the list emptied, the lost-game score -1 asks for nothing.
		open(-1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
