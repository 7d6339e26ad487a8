/*
 * Shows a promotion page in a WebView, starting from a fixed address and switching to the
 * "message" extra when that extra, with plus signs turned into spaces and backslashes removed, has
 * an http or https scheme. A WebViewClient keeps only that exact address inside the WebView and
 * hands every other link to a browsable ACTION_VIEW intent. A progress dialog is opened in
 * onPageStarted and dismissed in onPageFinished or onReceivedError, so those callbacks share the
 * dialog field.
 */
package com.quaretro.panterasoundslivewallpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class About extends Activity {
	private ProgressDialog dialog;
	private String promotion_url;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        // Default address, kept unless the extra passes the checks below.
        promotion_url="http://apphost.example/resources/promotion/";
        
        Bundle extras = getIntent().getExtras();
        
        final WebView web_view = findViewById(R.id.promotion_web_view);
        
        web_view.getSettings().setJavaScriptEnabled(true);
        
        if(extras !=null)
        {
           String urls = extras.getString("message");
           urls=urls.replace('+', ' ');
           if(urls!=null && !urls.isEmpty())
           {
        	   String candidate = urls.replace("\\", "");
        	   // A candidate with any other scheme, or with none, leaves the default in place.
        	   if(isWebUrl(candidate))
        		   promotion_url = candidate;
           }
        }
        
        web_view.setWebViewClient(
                new WebViewClient() {
        	
        	@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		super.shouldOverrideUrlLoading(view, url);
        		boolean result=false;
        		
        		// Only the promotion page itself stays in the WebView; other links open in a browser
        		if(url.equals(promotion_url)) 
        		{
        			// Returning false lets the WebView load the promotion page itself.
        			result=false;
        		}
        		else
        		{
        			// Returning true tells the WebView that the link was handled and must not be
        			// loaded here.
        			result=true;
   				  	Intent i = new Intent();
   	                i.setAction(Intent.ACTION_VIEW);
   	                i.addCategory(Intent.CATEGORY_BROWSABLE);
   	                i.setData(Uri.parse(url));
   	                About.this.startActivity(i);
        		}
        		return result;
        	}
        	
        	 public void onPageFinished(WebView view, String url) 
        	 {
                 super.onPageFinished(view, url);
                 web_view.requestLayout();
                 dialog.dismiss();
             }
        	 
             public void onPageStarted(WebView view, String url, Bitmap favicon) 
             {
                 // Indeterminate and cancelable; a new dialog is created each time a page starts
                 // loading.
                 dialog = ProgressDialog.show(About.this, "Loading...", "Please wait while content is loading", true,true);
                 super.onPageStarted(view, url, favicon);
             }
                 
             public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) 
             {
                   super.onReceivedError(view, errorCode, description, failingUrl);
                   try 
                   {
                	   dialog.dismiss();
                   } 
                   catch (Exception e) 
                   {
                	   e.printStackTrace();
                	   return;
                   }
             }
                });
        
        // Loaded only after the client is set, so the first load also goes through the callbacks
        // above.
        web_view.loadUrl(promotion_url);
        
        
	}

	private static boolean isWebUrl(String url) {
		// A string with no scheme yields null, and equalsIgnoreCase(null) returns false, so it is
		// rejected.
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

}
