/*
 * Shows a server page in a web view as a popup for the noid extra, with two close buttons. The
 * custom chrome and view clients share the progress bar, and an AndroidBridge is exposed to page
 * script before the page loads. The first button asks the page to run cmdRejectPopUp; the second
 * finishes the activity.
 */
package com.alvitia.wonderunse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.wonderunse.util.CustomeWebChromeClient;
import com.alvitia.wonderunse.util.CustomeWebView;
import com.alvitia.wonderunse.util.CustomeWebViewClient;

public class PopUp extends AppCompatActivity implements View.OnClickListener{
	AppConfig aconfig;
	WebView mWeb;
	ProgressBar progressBar;
	String noid;
	Button button1;
	Button button2;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup);    
        
        aconfig = AppConfig.getInstance();
        
        progressBar = (ProgressBar) findViewById(R.id.pb1);
        WebView wv_webview1 = (WebView) findViewById(R.id.wv_webview1);
        // Both clients get the same progress bar, so page loading progress is shown in one place.
        wv_webview1.setWebChromeClient(new CustomeWebChromeClient(PopUp.this,PopUp.this,progressBar));
   	 	wv_webview1.setWebViewClient(new CustomeWebViewClient(PopUp.this,PopUp.this,progressBar));
   	 	
	    CustomeWebView wonderunsewebview = new CustomeWebView();
        wonderunsewebview.setWebView(wv_webview1);
        mWeb = wonderunsewebview.getWebView();
	  	  
        // Registered before loadUrl so the loaded page can call it under the name AndroidBridge;
        // the last argument is passed as null.
        mWeb.addJavascriptInterface(new AndroidBridge(mWeb, PopUp.this,PopUp.this,null),"AndroidBridge");
        
 
    	Intent intent = getIntent();
        noid = intent.getStringExtra("noid");
        
 		// noid is appended as given; a missing extra becomes the text "null" in the URL through
 		// string concatenation.
 		mWeb.loadUrl("http://"+aconfig.getServerUrl(0)+aconfig.getServerUrl(6)+"?mode=74&noid="+noid);
 		
 		button1 = (Button)findViewById(R.id.popup_today_close_button);
 		
 		button1.setOnClickListener(this);
 		
 		button2 = (Button)findViewById(R.id.popup_close_button);
 		button2.setOnClickListener(this);
 	
    }
    
    public void onClick(View V){
    	switch(V.getId()){
	    	case R.id.popup_today_close_button:{
	    		 // This does not close the activity itself; what happens next is left to the
	    		 // page's cmdRejectPopUp function.
	    		 mWeb.loadUrl("javascript:cmdRejectPopUp()");
	    		 break;
	    	}
	    	case R.id.popup_close_button:{
	    		 finish();
	    		 break;
	    	}
    	}
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
	 }
    
}
