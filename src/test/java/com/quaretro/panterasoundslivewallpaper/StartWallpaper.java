/*
 * Builds a 480×800 WallpaperHost, whose constructor also registers with the local GcmServer. It
 * then steps the host for three seconds of wall time, writes the screen bitmap at full quality and
 * prints the server's device list.
 */
package com.quaretro.panterasoundslivewallpaper;

import java.io.FileOutputStream;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: hosts the wallpaper in portrait for three seconds and saves what it drew as
 * target/wallpaper.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartWallpaper {
	@Test
	public void start() throws Exception {
		WallpaperHost host = new WallpaperHost(480, 800);
		host.run(3000);
		// The target directory must already exist, since FileOutputStream does not create it.
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			host.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Drew target/wallpaper.png; the app's server lists " + host.server.devices());
	}
}
