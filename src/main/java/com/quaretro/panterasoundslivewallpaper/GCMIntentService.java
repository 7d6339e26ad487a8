/*
 * Handles GCM callbacks. Registration and unregistration report the id to ServerUtilities along
 * with the app's name and category strings. An incoming message is read from its "price" extra and
 * split into a description and a URL; the description becomes a notification whose tap opens
 * About, with the URL passed as About's "message" extra.
 */
package com.quaretro.panterasoundslivewallpaper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    @SuppressWarnings("hiding")
    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // Hands the sender id to the base class.
        super(CommonUtilities.SENDER_ID);
    }

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        Log.d("NAME", getResources().getString(R.string.name));
        ServerUtilities.register(context, getResources().getString(R.string.name), getResources().getString(R.string.category), registrationId);
    }

    /**
     * Method called on device unregistered
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        ServerUtilities.unregister(context, getResources().getString(R.string.name), getResources().getString(R.string.category), registrationId);
    }

    /**
     * Method called on Receiving a new message
     * */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        // Example payload: "Sale+today_ENDMESSAGE_http:\/\/a.example\/p_VERSION_2".
        String message = intent.getExtras().getString("price");
        generateNotification(context, message);
    }

    /**
     * Method called on receiving an error
     * */
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    /**
     * Method called on receiving a recoverable error
     * */
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Create a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, String message) 
    {
    	if(message!=null && !message.trim().isEmpty())	
    	{
    	// Anything after "_VERSION_" is split off and never read.
    	String []  messageAndVersion = message.split("_VERSION_");
    	// Requires "_ENDMESSAGE_" before any "_VERSION_", because index 1 is read below.
    	String []  descriptionAndUrl = messageAndVersion[0].split("_ENDMESSAGE_");
    	
    	String message_description = descriptionAndUrl[0];
    	// For the example payload, the description becomes "Sale today".
    	message_description=message_description.replace('+', ' ');
    	
    	String urls = descriptionAndUrl[1];
    	
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      	    
        Intent notificationIntent = new Intent (context, About.class); 
        // The URL is left escaped here; About removes the backslashes and checks the scheme.
        notificationIntent.putExtra("message", urls);
        
        // If About is already at the top of the task, it is reused instead of stacking a new copy.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        Notification notification = new Notification(R.drawable.launcher, context.getResources().getString(R.string.name), System.currentTimeMillis());
        // FLAG_UPDATE_CURRENT replaces the extras of any earlier pending intent, so a tap opens
        // the latest URL.
        PendingIntent intent = PendingIntent.getActivity(context, 0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, context.getResources().getString(R.string.name), message_description, intent);
        // Tapping the notification also removes it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Every message uses id 0, so a new notification replaces the previous one.
        notificationManager.notify(0, notification);
        
    	}
    }
}
