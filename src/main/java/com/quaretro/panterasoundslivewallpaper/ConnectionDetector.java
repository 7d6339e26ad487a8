/*
 * Holds the Context passed at construction in a private field.
 */
package com.quaretro.panterasoundslivewallpaper;

import android.content.Context;

public class ConnectionDetector {
	private Context _context;

	public ConnectionDetector(Context context) {
		this._context = context;
	}
}
