/*
 * Shows the preference screen built from the settings XML resource and, while it is created,
 * starts loading an interstitial ad that is shown as soon as it arrives. The activity registers
 * itself as the ad listener. Only onReceiveAd acts on a callback, and all the other callbacks
 * ignore their events.
 */
package com.quaretro.panterasoundslivewallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class SettingsActivity extends PreferenceActivity implements AdListener {
	
	private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        
        // Create the interstitial.
        interstitial = new InterstitialAd(this, "ca-app-pub-0000000000000000/0000000000");

        // Create ad request.
        AdRequest adRequest = new AdRequest();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
        
        // Set Ad Listener to use the callbacks below
        interstitial.setAdListener(this);
      }
    
    @Override
    public void onDismissScreen(Ad arg0) {
    }

    @Override
    public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
    }

    @Override
    public void onLeaveApplication(Ad arg0) {
    }

    @Override
    public void onPresentScreen(Ad arg0) {
    }

    @Override
    public void onReceiveAd(Ad ad) {
    	// The identity check makes sure only the interstitial created in onCreate is shown, not
    	// some other ad this listener might be told about.
    	if (ad == interstitial) {
    		interstitial.show();
        }
    }
}
