/*
 * Tests the image cycle through WallpaperHost. Each test writes the transition and period
 * settings, with animations off so no sprite is drawn over the sampled pixels, and builds a host
 * of a given size. It then steps the main looper until sampled pixels show the expected image.
 * Images are told apart by their solid background colour, so a pixel colour outside IMAGES means a
 * blend is on screen.
 */
package com.quaretro.panterasoundslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	// Background colours of the portrait images, in asset order
	static final int RED = 0xc81e1e, GREEN = 0x1ea03c, BLUE = 0x283cc8;
	/**
	 * Serves both to tell a pure image colour from a blend and as the expected cycle order.
	 */
	static final List<Integer> IMAGES = Arrays.asList(RED, GREEN, BLUE);

	/**
	 * The keys are written to the default preferences before the host is built, and the host's
	 * engine reads them from there.
	 */
	private WallpaperHost host(String transition, String period, int width, int height) throws Exception {
		WallpaperHost.settings().putString("transition", transition).putString("period", period)
				.putBoolean("animations_enabled", false).commit();
		return new WallpaperHost(width, height);
	}

	@Test
	public void showsImagesInAssetOrderWithFades() throws Exception {
		WallpaperHost host = host("1", "1", 480, 800);
		host.step();
		List<Integer> shown = new ArrayList<Integer>();
		shown.add(host.rgb(2, 2));
		boolean[] blended = new boolean[1];
		// Each new pure colour is recorded and any blended frame is noted; stopping at four
		// colours forces the cycle to wrap from BLUE back to RED.
		host.until(() -> {
			int colour = host.rgb(2, 2);
			blended[0] |= !IMAGES.contains(colour);
			if (IMAGES.contains(colour) && colour != shown.get(shown.size() - 1)) {
				shown.add(colour);
			}
			return shown.size() == 4;
		});
		assertEquals(Arrays.asList(RED, GREEN, BLUE, RED), shown);
		assertTrue(blended[0]);
	}

	@Test
	public void fadeTakesItsTimeHoweverFastFramesDraw() throws Exception {
		// Frames this small draw in well under a millisecond; the fade still starts after the
		// period of 1 s and ends 2 s later
		WallpaperHost host = host("1", "1", 3, 5);
		// until alone would allow a minute, so this separate 6 s bound is what fails if the fade
		// runs too long.
		long start = System.currentTimeMillis();
		host.until(() -> host.rgb(0, 0) == GREEN);
		assertTrue(System.currentTimeMillis() - start < 6000);
	}

	@Test
	public void slidesInFromTheirSide() throws Exception {
		for (String transition : new String[] { "2", "3" }) {
			WallpaperHost host = host(transition, "1", 480, 800);
			// Transition 2 enters from the right, so x = 477 near the right edge of 480 is
			// watched; transition 3 enters from the left, at x = 2. The mirrored column 479 -
			// incoming (2 or 477) must still show RED.
			int incoming = transition.equals("2") ? 477 : 2;
			host.until(() -> host.rgb(incoming, 2) != RED);
			assertEquals(GREEN, host.rgb(incoming, 2));
			assertEquals(RED, host.rgb(479 - incoming, 2));
		}
	}

	@Test
	public void fixedBackgroundPansWithTheHomeScreen() throws Exception {
		WallpaperHost.settings().putString("listNames", "0").commit();
		WallpaperHost host = host("1", "1", 800, 480);
		// A step of 0.5 gives home pages at offsets 0, 0.5 and 1; offset 1 with xPixels -800 is
		// the last page, one full screen width to the left.
		host.engine.onOffsetsChanged(0, 0, 0.5f, 0, 0, 0);
		host.step();
		// The square of landscape image 0 stands in its left half
		assertEquals(0x141414, host.rgb(400, 240));
		host.engine.onOffsetsChanged(1, 0, 0.5f, 0, -800, 0);
		host.step();
		assertEquals(0xf08c14, host.rgb(400, 240));
	}

	@Test
	public void swipesGoToTheNextImageAndBack() throws Exception {
		WallpaperHost host = host("1", "60", 480, 800);
		host.step();
		// Dragging from x 400 to 100 is a right-to-left swipe, which brings the next image long
		// before the 60 s period.
		host.touch(MotionEvent.ACTION_DOWN, 400, 100);
		host.touch(MotionEvent.ACTION_UP, 100, 100);
		host.until(() -> host.rgb(2, 2) == GREEN);
		// Made visible again, it goes on with the image that it showed
		host.engine.onVisibilityChanged(false);
		host.engine.onVisibilityChanged(true);
		host.step();
		assertEquals(GREEN, host.rgb(2, 2));
		// The opposite drag, from 100 to 400, goes back to the previous image.
		host.touch(MotionEvent.ACTION_DOWN, 100, 100);
		host.touch(MotionEvent.ACTION_UP, 400, 100);
		host.until(() -> host.rgb(2, 2) == RED);
		// Half a second more checks that the back swipe settles on RED instead of moving on.
		host.run(500);
		assertEquals(RED, host.rgb(2, 2));
	}
}
