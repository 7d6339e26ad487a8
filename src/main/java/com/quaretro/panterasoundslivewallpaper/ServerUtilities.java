/*
 * Posts a device's name, category and registration id as a form to the server's register or
 * unregister path, then records in GCMRegistrar whether the server now holds the device. Both
 * public methods share post, whose outcome is reduced to a single 200 check, so any failure leaves
 * the stored flag as it was.
 */
package com.quaretro.panterasoundslivewallpaper;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Tells the app's server at CommonUtilities.SERVER_URL which devices hold a GCM registration id.
 */
public final class ServerUtilities {

	/**
	 * Registers the device on the server; on success it counts as registered on the server.
	 */
	static void register(Context context, String name, String category, String regId) {
		if (post(CommonUtilities.SERVER_URL + "register", name, category, regId)) {
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
	}

	/**
	 * Unregisters the device from the server.
	 */
	static void unregister(Context context, String name, String category, String regId) {
		if (post(CommonUtilities.SERVER_URL + "unregister", name, category, regId)) {
			GCMRegistrar.setRegisteredOnServer(context, false);
		}
	}

	// Form-encoded POST; true when the server answers 200
	private static boolean post(String endpoint, String name, String category, String regId) {
		try {
			// Each value is URL-encoded in UTF-8, so "Live Wallpapers" goes out as
			// "Live+Wallpapers". A null field throws a NullPointerException, which the IOException
			// catch below does not take.
			byte[] body = ("name=" + URLEncoder.encode(name, "UTF-8")
					+ "&category=" + URLEncoder.encode(category, "UTF-8")
					+ "&regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(endpoint).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// Fixed-length streaming sends a Content-Length with no chunking, so exactly
			// body.length bytes must be written.
			conn.setFixedLengthStreamingMode(body.length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// getResponseCode waits for the answer, and any status but 200, including other 2xx
			// codes, counts as failure.
			int status = conn.getResponseCode();
			conn.disconnect();
			return status == 200;
		} catch (IOException e) {
			Log.e(CommonUtilities.TAG, "Posting to " + endpoint + " failed", e);
			return false;
		}
	}
}
