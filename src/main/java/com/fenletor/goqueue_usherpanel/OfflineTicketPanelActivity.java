/*
 * Shows a WebView with the page at the URL supplied by OfflineModeUtils. JavaScript and zoom are
 * on, and the page is fitted to the screen. The exit button just finishes the activity.
 */
package com.fenletor.goqueue_usherpanel;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenletor.goqueue_usherpanel.helper.OfflineModeUtils;

public class OfflineTicketPanelActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_offline_ticket_panel);
		
		this.init();
	}

	private void init(){
		
		findViewById(R.id.exitOfflineTicketPanelBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		this.initWebView();
	}

	private void initWebView() {
		
		WebView mWebView = (WebView) findViewById(R.id.offineTicketPanelWebView);
		
		mWebView.setVisibility(View.VISIBLE);  
		mWebView.setBackgroundColor(Color.TRANSPARENT);  
		mWebView.setVerticalScrollBarEnabled(true);  

		// With a plain WebViewClient, links open inside this WebView instead of being handed to an
		// external browser.
		mWebView.setWebViewClient(new WebViewClient());
		
		//create webviewsettings
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);  
		// Together with overview mode, the page is laid out at its own viewport width and then
		// zoomed out to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDefaultTextEncodingName("UTF-8");

		//load webview
		mWebView.loadUrl(OfflineModeUtils.getInstance(OfflineTicketPanelActivity.this).getWebViewURL());
	}
}
