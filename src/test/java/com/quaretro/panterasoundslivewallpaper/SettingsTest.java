/*
 * Drives SettingsActivity as a user would, tapping rows and picking list entries, then builds a
 * WallpaperHost and checks that the engine honours what was saved. A second test checks that the
 * interstitial is shown only once the main looper has run the load callback that InterstitialAd
 * posts.
 */
package com.quaretro.panterasoundslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	// Taps the preference's row, as a user would
	private static void click(SettingsActivity activity, String key) {
		// The row is matched by the identity of its Preference in the adapter, so it does not
		// depend on the order in the XML. Idling afterwards runs the click's posted work, such as
		// opening a list dialog.
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == activity.findPreference(key)) {
				list.performItemClick(null, i, adapter.getItemId(i));
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void choose(SettingsActivity activity, String key, int entry) {
		click(activity, key);
		// entry is a zero-based index into the list's entries; the dialog must be the latest one
		// opened by the click.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wallpaperActsOnTheSettingsSaved() throws Exception {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Every key the engine reads must be present, because findPreference gives null for a
		// missing key.
		for (String key : new String[] { "transition", "period", "listNames", "sounds_enabled", "volume_level", "animations_enabled", "animations_number" }) {
			assertNotNull(key, activity.findPreference(key));
		}
		// Entry 1 of transition is the slide that the check below expects as transition 2; entry 0
		// of period gives the one-second period.
		choose(activity, "transition", 1);
		choose(activity, "period", 0);
		// animations_enabled toggles from its default, after which the engine keeps no sprites
		// list.
		click(activity, "animations_enabled");
		// setProgress(100) on the bound view reaches SeekBarPreference.onProgressChanged, which
		// stores 100 as volume_level.
		ListView list = activity.getListView();
		((SeekBar) activity.findPreference("volume_level").getView(null, list).findViewById(R.id.seekBarPrefSeekBar)).setProgress(100);

		// Volume 100 plays at twice the level of the default 50
		WallpaperHost host = new WallpaperHost(480, 800);
		assertNull(WallpaperHost.get(host.engine, "sprites"));
		host.touch(MotionEvent.ACTION_DOWN, 240, 400);
		// Level 100 gives 10 × max / 100; with a stream maximum of 15 that is 1.5, against 0.75 at
		// the default 50.
		assertEquals(10f * SoundsAndSpritesTest.maxVolume(host) / 100, SoundsAndSpritesTest.played(host).get(0).leftVolume, 0.0001);

		// Transition 2 slides the next image in from the right after a period of one second
		host.until(() -> host.rgb(477, 2) != GalleryTest.RED);
		assertEquals(GalleryTest.GREEN, host.rgb(477, 2));
		assertEquals(GalleryTest.RED, host.rgb(2, 2));

		// Sounds off makes the centre tap silent
		click(activity, "sounds_enabled");
		host.touch(MotionEvent.ACTION_DOWN, 240, 400);
		// The count stays at the earlier single playback, so a setting changed while the host runs
		// still reaches the engine.
		assertEquals(1, SoundsAndSpritesTest.played(host).size());
	}

	@Test
	public void showsTheInterstitialOnceLoaded() {
		// Only create() runs, and loadAd's answer is posted to the main looper, so nothing is
		// logged until idle runs it and show logs exactly once.
		Robolectric.buildActivity(SettingsActivity.class).create();
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}
}
