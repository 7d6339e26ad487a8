/*
 * Checks the push path end to end through WallpaperHost: registration with the push service and
 * with the local GcmServer, unregistration, and a pushed message that becomes a notification
 * opening About. The last test drives About directly. It checks that the web view client shows a
 * dialog while a page loads, keeps the promotion URL in the view and hands any other URL to a
 * browser.
 */
package com.quaretro.panterasoundslivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The record the server should hold: app name, category and WallpaperHost's id, in the name,
	 * category, regId order in which GcmServer stores devices.
	 */
	static final List<String> DEVICE = Arrays.asList("Pantera Sounds Live Wallpaper", "Live Wallpapers", WallpaperHost.REG_ID);

	@Test
	public void registersWithThePushServiceAndTheServer() throws Exception {
		WallpaperHost host = new WallpaperHost(480, 800);
		assertTrue(host.askedForId);
		assertEquals(Arrays.asList(DEVICE), host.server.devices());
		assertEquals(WallpaperHost.REG_ID, GCMRegistrar.getRegistrationId(host.app));
		assertTrue(GCMRegistrar.isRegisteredOnServer(host.app));

		// A device that has an id the server lacks sends it again
		GCMRegistrar.setRegisteredOnServer(host.app, false);
		// The new host brings a fresh, empty GcmServer and points the proxy at it. The list
		// therefore shows only what this second start posts, and since that post lands after
		// construction, the test steps until it arrives.
		WallpaperHost again = new WallpaperHost(480, 800);
		assertFalse(again.askedForId);
		again.until(() -> !again.server.devices().isEmpty());
		assertEquals(Arrays.asList(DEVICE), again.server.devices());
	}

	@Test
	public void unregistersFromTheServer() throws Exception {
		WallpaperHost host = new WallpaperHost(480, 800);
		// The "unregistered" extra makes GCMBaseIntentService clear the stored id and call
		// onUnregistered. ServerUtilities.unregister then removes the device and, on a 200 answer,
		// sets the on-server flag to false.
		host.push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "com.quaretro.panterasoundslivewallpaper"));
		assertTrue(host.server.devices().isEmpty());
		assertEquals("", GCMRegistrar.getRegistrationId(host.app));
		assertFalse(GCMRegistrar.isRegisteredOnServer(host.app));
	}

	@Test
	public void messageShowsANotificationThatOpensAbout() throws Exception {
		WallpaperHost host = new WallpaperHost(480, 800);
		// The price extra joins text and link with markers. "Sale+today" becomes the notification
		// text "Sale today", and the part between _ENDMESSAGE_ and _VERSION_ is the link About
		// loads.
		host.push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", "Sale+today_ENDMESSAGE_http://apphost.example/offer_VERSION_2"));
		List<Notification> shown = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Pantera Sounds Live Wallpaper", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Sale today", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The notification's PendingIntent is unwrapped to its saved Intent, which then starts
		// About as a tap would.
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(About.class.getName(), tap.getComponent().getClassName());
		About about = Robolectric.buildActivity(About.class, tap).setup().get();
		assertEquals("http://apphost.example/offer", shadowOf((WebView) about.findViewById(R.id.promotion_web_view)).getLastLoadedUrl());
	}

	@Test
	public void aboutKeepsThePromotionAndOpensOtherLinksInTheBrowser() {
		// An ftp message is not loaded: About stays on its default promotion page.
		About about = Robolectric.buildActivity(About.class, new Intent().putExtra("message", "ftp://apphost.example/file")).setup().get();
		WebView web = about.findViewById(R.id.promotion_web_view);
		String promotion = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://apphost.example/resources/promotion/", promotion);

		WebViewClient client = shadowOf(web).getWebViewClient();
		// The dialog must be showing between onPageStarted and onPageFinished, and hidden after
		// onPageFinished.
		client.onPageStarted(web, promotion, null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		client.onPageFinished(web, promotion);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The promotion URL returns false and starts nothing; any other URL returns true and goes
		// out as an ACTION_VIEW intent carrying that URL.
		assertFalse(client.shouldOverrideUrlLoading(web, promotion));
		assertNull(shadowOf(about).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(web, "https://apphost.example/other"));
		Intent browser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://apphost.example/other", browser.getDataString());
	}
}
