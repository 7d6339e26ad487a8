package com.quaretro.panterasoundslivewallpaper;

/**
 * Constants shared by the GCM code.
 */
public final class CommonUtilities {

    /**
     * Base URL of the GCM server.
     */
    static final String SERVER_URL = "http://apphost.example/gcmserver/";

    /**
     * Google API project id registered to use GCM.
     */
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    
    /**
     * Tag used on log messages.
     */
    static final String TAG = "App GCM";

}
