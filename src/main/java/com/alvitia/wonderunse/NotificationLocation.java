/*
 * Forwards a notification tap: it reads inputNum and inputNum2 from the launching intent, starts
 * either the intro screen or a browser view of a server URL, and finishes immediately.
 */
package com.alvitia.wonderunse;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class NotificationLocation extends AppCompatActivity {
	
	WebView wv1;
	AppConfig aconfig;
	AlertDialog.Builder builder;
	
	Boolean flag = true;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.loading_circle_webview);
        
        aconfig = AppConfig.getInstance(); 
    	
		Intent inputintent= getIntent();
		
		String inputnum = inputintent.getStringExtra("inputNum");
		
		Intent intent = null;
		
		String inputnum2 = inputintent.getStringExtra("inputNum2");
		
		// Only the exact string "0" leads to the intro screen; null or any other value opens the
		// URL built from server parts 0 and 6 with mode=2, inputNum and the market number.
		if("0".equals(inputnum2)){			
		  intent = new Intent(this, WonderUnseIntro.class);
		  intent.putExtra("inputNum", inputnum);
		}else{
			
		  intent = new Intent(Intent.ACTION_VIEW);
		  intent.setData(Uri.parse("http://"+aconfig.getServerUrl(0)+aconfig.getServerUrl(6)+"?mode=2&inputNum="+inputnum+"&market_num="+aconfig.getMarketNum()));
		  
		}
        
        startActivity(intent);
        // Finishing right after startActivity keeps this screen out of the back stack.
        finish();

    }
    
    @Override
    protected void onResume() {
    	super.onResume();
	 }
    
}
