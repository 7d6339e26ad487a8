package com.quaretro.panterasoundslivewallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
