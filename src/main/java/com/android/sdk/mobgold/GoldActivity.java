/*
 * Shows an interstitial ad page full-screen in a WebView. launchAdActivity keeps the requesting
 * MobRequest in a static field and starts this activity with the ad's url under the "loadurls"
 * extra. onCreate builds a FrameLayout holding the WebView and a close button, loads that url, and
 * keeps the layout invisible until a page finishes, when it slides in from the left. Pressing the
 * close button finishes the activity, and onDestroy then tells the stored MobRequest through
 * stopLoading.
 */
package com.android.sdk.mobgold;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.sdk.mobgold.model.AdsModel;

public class GoldActivity extends Activity  {
	FrameLayout content;
	/**
	 * Static so that the instance started by launchAdActivity can reach the requesting view in
	 * onDestroy; each launch replaces it.
	 */
	private static MobRequest adView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws if the activity is started without extras; launchAdActivity always attaches the
		// bundle.
		String mUrl = getIntent().getExtras().getString("loadurls");
		WebView webView = new WebView(this);
		webView.clearCache(true);
		content = new FrameLayout(this);
		
		final FrameLayout.LayoutParams av = new FrameLayout.LayoutParams(
		        FrameLayout.LayoutParams.WRAP_CONTENT,
		        FrameLayout.LayoutParams.WRAP_CONTENT
		);

		av.gravity =Gravity.CENTER;

		// The WebView is added first so that the close button, added after it, draws on top.
		content.addView(webView);
	//set X button
		ImageButton close = new ImageButton(this);
		close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		// The button is 100 by 100 pixels, and RIGHT gravity with the default vertical placement
		// pins it to the top-right corner.
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(100, 100);
		closeParams.gravity = Gravity.RIGHT;
		close.setLayoutParams(closeParams);
		close.setBackgroundColor(Color.TRANSPARENT);
		content.addView(close);

		//close button on click
		close.setOnClickListener(new View.OnClickListener(){
			 @Override
	            public void onClick(View arg0) {
				 	finish();
	            }
		});
		
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
	 
		webView.setVerticalScrollBarEnabled(false);    
		webView.setHorizontalScrollBarEnabled(false); 
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	 
		webView.loadUrl(mUrl);
	 
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
		                                String description, String failingUrl) 
		    {
		        Activity a = (Activity) view.getContext();
		        Toast.makeText(a, "Error:" + description, Toast.LENGTH_SHORT).show();
		    }
			 	@Override     
		        public boolean shouldOverrideUrlLoading(WebView view, String url){
		              view.loadUrl(url);
		            return true;
		        }
			 	@Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {   // handle the action start loading page
                    super.onPageStarted(view, url, favicon);
                }
			 	@Override
				public void onPageFinished(WebView view, String url) {
						    super.onPageFinished(view, url);
						    // Runs for every finished page, redirects included, so the slide-in
						    // animation restarts each time.
						    content.setVisibility(View.VISIBLE);
						    // slide the content in from the left
						    final TranslateAnimation aniSlide = new TranslateAnimation(
								    Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0,
								    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);

						    aniSlide.setDuration(1000);
						    content.startAnimation(aniSlide);
			 		
				    		view.canGoForward();
			 	}
		});
		
		setContentView(content);
		// Hidden right after being attached, so nothing shows until onPageFinished makes it
		// visible.
		content.setVisibility(View.INVISIBLE);
		
	}
	
	/**
	 * adModel.url is null when the ad reply had no "url" key. The Intent is built from the view's
	 * application context but started from mContext.
	 */
	public static void launchAdActivity(MobRequest adsView,AdsModel adModel, Context mContext) {
		adView=adsView;
		Bundle bundle = new Bundle();
		bundle.putString("loadurls", adModel.url);
		Intent intent = new Intent(adView.getContext().getApplicationContext(),
				GoldActivity.class);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	
	}
	
	@Override
	protected void onDestroy() {
		// adView is null when the activity is restored in a new process.
		if (adView != null) adView.stopLoading();
		super.onDestroy();
	}

	
}
