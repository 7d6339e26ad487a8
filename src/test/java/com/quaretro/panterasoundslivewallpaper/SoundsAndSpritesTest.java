/*
 * Checks that taps play sounds and that sprites move, reading the engine's private soundPool and
 * sprites fields through WallpaperHost.get. played gathers the recorded playbacks of the three raw
 * sounds. maxVolume gives the system stream's maximum, which the expected volumes scale by.
 */
package com.quaretro.panterasoundslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundsAndSpritesTest {

	static List<ShadowSoundPool.Playback> played(WallpaperHost host) {
		ShadowSoundPool pool = shadowOf((SoundPool) WallpaperHost.get(host.engine, "soundPool"));
		List<ShadowSoundPool.Playback> played = new ArrayList<ShadowSoundPool.Playback>();
		// Only these three raw resources are counted; a sound played from any other resource would
		// not appear.
		for (int sound : new int[] { R.raw.sound1, R.raw.sound2, R.raw.sound3 }) {
			played.addAll(pool.getResourcePlaybacks(sound));
		}
		return played;
	}

	static int maxVolume(WallpaperHost host) {
		return ((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
	}

	@Test
	public void centreTapPlaysOneSound() throws Exception {
		WallpaperHost host = new WallpaperHost(480, 800);
		// On a 480×800 screen, a tap at (100, 100) must play nothing, while the centre (240, 400)
		// plays one sound.
		host.touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(0, played(host).size());
		host.touch(MotionEvent.ACTION_DOWN, 240, 400);
		assertEquals(1, played(host).size());
		// The default volume gives 5 × max / 100; with a maximum of 15 that is 0.75.
		assertEquals(5f * maxVolume(host) / 100, played(host).get(0).leftVolume, 0.0001);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void spritesFlyWrapAndFleeATap() throws Exception {
		// A 60 s period keeps the image still; even with animations_number at 10, the engine makes
		// two sprites here.
		WallpaperHost.settings().putString("period", "60").putInt("animations_number", 10).commit();
		WallpaperHost host = new WallpaperHost(480, 800);
		List<Sprite> sprites = (List<Sprite>) WallpaperHost.get(host.engine, "sprites");
		assertEquals(2, sprites.size());

		// Layer 0 falls straight down, frame by frame, drawn where it is, and comes back at the top
		Sprite drop = sprites.get(0);
		drop.setXPosition(240);
		drop.setYPosition(100);
		host.step();
		// Samples the centre of the sprite's box after one frame, which must be white.
		assertEquals(0xffffff, host.rgb(240 + drop.getWidth() / 2, drop.getYPosition() + drop.getHeight() / 2));
		// x must never change while y grows; the loop ends once y wraps below its start, and it
		// must wrap to exactly -height, just above the screen.
		host.until(() -> {
			if (drop.getYPosition() < 100) {
				return true;
			}
			assertEquals(240, drop.getXPosition());
			return false;
		});
		assertEquals(-drop.getHeight(), drop.getYPosition());
		// The animation frame must change from the value captured here within the minute that
		// until allows.
		Object frame = WallpaperHost.get(drop, "frameCurrent");
		host.until(() -> !frame.equals(WallpaperHost.get(drop, "frameCurrent")));

		// Layer 1 takes a random trajectory
		host.until(() -> sprites.get(1).getYDirection() != 0);

		// A tap below and right of the sprite sends it up and away
		drop.setXPosition(240);
		drop.setYPosition(400);
		// The tap lands 10 px right of and below the sprite's centre; after ten 20 ms steps the
		// sprite must have moved up.
		host.touch(MotionEvent.ACTION_DOWN, 250 + drop.getWidth() / 2, 410 + drop.getHeight() / 2);
		for (int i = 0; i < 10; i++) {
			host.step();
		}
		assertTrue(drop.getYPosition() < 400);
	}
}
