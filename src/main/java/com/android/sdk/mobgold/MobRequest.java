/*
 * A RelativeLayout that requests ads and shows them. Construction first makes sure the device IP
 * is known: if AdsSetting holds none, it requests it, and onHttpResponse stores the
 * "/getserver.php" reply and then calls showAd; otherwise it calls showAd at once. Every request
 * runs through MobApiTask and returns through onHttpResponse or onError. onHttpResponse routes
 * each reply by apiType: interstitial and awareness replies fill myInterstitialAds or myPopupAds,
 * and any other reply fills myAds and picks a view for it by AdType. Listener callbacks and view
 * work are always posted to mHandler, and setListener, showInterstitial and showPopUp drive the
 * interstitial and popup path.
 */
package com.android.sdk.mobgold;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.sdk.mobgold.api.MobApiTask;
import com.android.sdk.mobgold.api.MobGoldApi;
import com.android.sdk.mobgold.model.AdsModel;
import com.android.sdk.mobgold.other.AirGold;
import com.android.sdk.mobgold.other.Bookmark;
import com.android.sdk.mobgold.setting.AdsSetting;
import com.android.sdk.mobgold.ui.BannerAdsView;
import com.android.sdk.mobgold.ui.ExpandAdsView;
import com.android.sdk.mobgold.ui.FloatingAdsView;
import com.android.sdk.mobgold.ui.PopupAdsView;
import com.android.sdk.mobgold.util.GoldHelper;
import com.android.sdk.mobgold.util.GoldListener;
import com.android.sdk.mobgold.util.MobHttpListener;
import com.android.sdk.mobgold.util.MobHttpObject;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public  class MobRequest extends RelativeLayout implements MobHttpListener  {
	AdsSetting adsetting = AdsSetting.getDefault();
	/**
	 * Bound to the main looper so that network callbacks can touch views and the listener from the
	 * UI thread.
	 */
	public Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Sent unchanged as the last argument of every showAd request.
	 */
	private String ad_type = "0"; 
	/**
	 * Only stored and returned by setShowAd and getShowAd.
	 */
	private boolean AdView;

	private Context mContext;
	public AdsModel myAds;
	public AdsModel myPopupAds;
	public AdsModel myInterstitialAds;
	/**
	 * Static, so text set on one instance is seen by all of them.
	 */
	private static String mAdText;

	public boolean insterstitialReady = false;
	public GoldListener mListener = null;
	public static final int POP_UP_TYPE =777;       
	public static final int INTERSTITIAL_TYPE =888;   
	public static final int BANNER_TYPE =999;  
	public Timer timer;
	/**
	 * Both are replaced on every five-second retry by CheckInsterstitialReady.
	 */
	public TimerTask checkReady;



	public MobRequest(Context context) {
		this(context, null, 0);
	}

	public MobRequest(Context context, AttributeSet attrs) {
		
		this(context, attrs, 0);

	}
	
	public MobRequest(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		adsetting.initKey(context);
		mContext=context;
		insterstitialReady=false;
		// An empty IP means no "/getserver.php" reply has been stored yet.
		if(AdsSetting.getDeviceIp().equals("")){
			MobGoldApi api = MobGoldApi.getIPAddress(this);
			new MobApiTask(api).execute((Void) null);

		}
		else{
			// mListener is still null during construction, so with a known IP this branch always
			// ends in showAd.
			if(mListener!=null){ 
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mListener.onReady();


					}
				});
			}
			else{
				showAd(mContext);
			}
		}
		new AirGold(context,"app");
	 
		// Home Screen Shortcut
		SharedPreferences settings = context.getSharedPreferences("bookmarkPref",Context.MODE_PRIVATE);
		// The flag is false only until the first shortcut is made; the commit is synchronous, so
		// the shortcut is created once per install.
		boolean firstRun = settings.getBoolean("Bookmark", false);
		if(firstRun==false){
			Bookmark myBookmark = Bookmark.getInstance();
			myBookmark.createShotcut("http://promo-wall.example/wall?sm="+GoldHelper.getPubId(context), "Promo", context, "android-adicon");
			settings = context.getSharedPreferences("bookmarkPref",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("Bookmark", true);
			editor.commit();

		}

	}
	
	
	

	/**
	 * This function to set show ads or not
	 * 
	 * @param vis
	 *           True if ads want to show otherwise false
	 * */
	public void setShowAd(boolean vis) {
		AdView = vis;
	}

	/**
	 * 
	 * @return Is Shown Ads
	 * */
	public boolean getShowAd() {
		return AdView;
	}

	/**
	 * This function to show ad
	 * 
	 * @param context
	 *           Context level application
	 * 
	 * 
	 * */
	public void showAd(Context context) {
	    // Sends the test mode, the AdsSetting device fields and ad_type; the reply reaches
	    // onHttpResponse under a path other than the interstitial and awareness ones.
	    int testmode=GoldHelper.getTestMode(context);
		MobGoldApi api = MobGoldApi.getAdvertise(this,testmode,AdsSetting.pub_id,AdsSetting.agent,AdsSetting.getDeviceIp(),AdsSetting.version, AdsSetting.model, AdsSetting.brand, this.ad_type);
		new MobApiTask(api).execute((Void) null);
		 
	}
	
	
	/**
	 * Polls for the device IP: each run cancels the finished Timer, then either schedules a fresh
	 * one five seconds out or, once the IP is set, requests the interstitial.
	 */
	public class CheckInsterstitialReady extends TimerTask{
		@Override
		public void run() {
            // the timer that ran this task has nothing left to run, so its thread may end
            timer.cancel();
            if(AdsSetting.getDeviceIp().equals("")){
            	System.out.println("masih kosong");
            	timer = new Timer();
            	checkReady = new CheckInsterstitialReady();
        		timer.schedule(checkReady, 5000);      	
            }
            else{
            	System.out.println("sstart interstitial");
            	getInterstitial(mContext);
            }         
        }
	}

	public void getInterstitial(Context context) {
		// Unlike showAd, it sends a fixed 0 for test mode and ad type.
		MobGoldApi api = MobGoldApi.getInterstitial(this,0,AdsSetting.pub_id,AdsSetting.agent,AdsSetting.getDeviceIp(),AdsSetting.version, AdsSetting.model, AdsSetting.brand, 0);
		new MobApiTask(api).execute((Void) null);
	}
	public void getPopUp(Context context) {
		MobGoldApi api = MobGoldApi.getAwareness(this,0,AdsSetting.pub_id,AdsSetting.agent,AdsSetting.getDeviceIp(),AdsSetting.version, AdsSetting.model, AdsSetting.brand, 0);
		new MobApiTask(api).execute((Void) null);
	}
	/**
	 * Setting a listener starts the interstitial fetch. Without an IP the fetch waits for the
	 * polling task, because the server needs the IP.
	 */
	public void setListener(GoldListener listener) {
		mListener = listener;
		if(AdsSetting.getDeviceIp().equals("")){
			System.out.println("init timer");
			timer = new Timer();
			checkReady = new CheckInsterstitialReady();
			timer.schedule(checkReady, 5000);	
		}
		else{
			getInterstitial(mContext);
		}
		
	}
	
	public void setAdText(String text) {
		mAdText = text;

	}

	public static String getAdText() {
		return mAdText;
	}


	public void setAdVisibility()
	{
		// Throws if myAds is null; it is only called after a reply has filled myAds.
		if (myAds.banner.equals("")){
			this.setVisibility(View.GONE);
		}

	}

	@Override
	public void onError(final String errorMessage) {
		// Unlike an empty reply, a transport error shows no toast when there is no listener.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mListener != null){ 
					mListener.onFailedToReceiveAd(errorMessage);
				}
			}
		});
	}

	@Override
	public void onHttpResponse(MobHttpObject httpResponse) {
		 System.out.println("response: "+httpResponse.response);
		String response = httpResponse.response;
		
		// An empty body counts as "no ad" for every request type, including the IP request.
		if(response.equalsIgnoreCase("")){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mListener!=null){ 
						mListener.onFailedToReceiveAd("No Ads Available");

					}
					else{
						Toast toast = Toast.makeText(mContext, "No Ads Available", Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			});
			return;
		}
		// The body of this reply is the IP itself; storing it unblocks polling, and the banner ad
		// is requested right away.
		if(httpResponse.apiType.equals("/getserver.php")){
			AdsSetting.setDeviceIp(httpResponse.response);	
			showAd(mContext);

		}	
		else if(httpResponse.apiType== "/get_ads_inter.php?" || httpResponse.apiType== "/get_ads_aware.php?"){  
			final boolean popUp = httpResponse.apiType== "/get_ads_aware.php?";
			AdsModel ads = new AdsModel();
			// The model is assigned before parsing, so a failed parse leaves an empty or partly
			// filled model in that field.
			if (popUp) myPopupAds = ads; else myInterstitialAds = ads;
			JSONObject jObject;
			try {
				jObject = new JSONObject(response);
				// A missing or empty "text" key is turned into a JSONException, so its message
				// reaches the listener as the failure reason.
				if (!jObject.has("text") || jObject.getString("text").equalsIgnoreCase("")) {
					throw new JSONException("No Ads Available");
				}

				ads.attrText = jObject.getString("text");
				ads.attrIconAd = jObject.getString("icon_ad");
				ads.attrIconApp = jObject.getString("icon_app");
				ads.attrLink = jObject.getString("link");
				ads.banner = jObject.getString("banner");
				ads.beacon = jObject.getString("beacon");
				ads.AdType = jObject.getString("adtype");
				ads.AdBy = jObject.getString("ad_by");
				if(jObject.has("url")) {
					ads.url = jObject.getString("url");
				}
				// Only interstitial replies fire onReady; popup ads are kept until showPopUp is
				// called.
				if(mListener!=null && !popUp){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mListener.onReady();
						}
					});
					
					}


			}catch (JSONException e) {
				e.printStackTrace();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(mListener != null){ 
							mListener.onFailedToReceiveAd(e.getMessage());
						}
					}
				});

			}
			
		}
		else if(httpResponse.apiType!= "/get_ads_aware.php?") {
			String lclTxColor="";
			String lclBgColor="";
			myAds = new AdsModel();
			JSONObject jObject;
			try {
				jObject = new JSONObject(response);
				if (!jObject.has("text") || jObject.getString("text").equalsIgnoreCase(""))  {
					throw new JSONException("No Ads Available");
				}
				myAds.attrText = jObject.getString("text");
				myAds.attrIconAd = jObject.getString("icon_ad");
				myAds.attrIconApp = jObject.getString("icon_app");
				myAds.attrLink = jObject.getString("link");
				myAds.banner = jObject.getString("banner");
				myAds.beacon = jObject.getString("beacon");
				myAds.AdType = jObject.getString("adtype");
				myAds.AdBy = jObject.getString("ad_by");
				// "bg_col" is required (getString throws without it), while "tx_col" is optional.
				lclBgColor="#" + jObject.getString("bg_col");
				if(jObject.has("tx_col")){
					lclTxColor="#"+jObject.getString("tx_col");
				}
				if(jObject.has("url")) {
					myAds.url = jObject.getString("url");
				}
				// Only six-digit hex colours are applied: "bg_col":"ff0000" becomes "#ff0000" and
				// is parsed, while "fff" would give "#fff" and leave the model's default.
				if(lclBgColor.matches("#[a-fA-F0-9]{6}")){
					myAds.bgColor= Color.parseColor(lclBgColor);
				}

				if(lclTxColor.matches("#[a-fA-F0-9]{6}")){
					myAds.txColor= Color.parseColor(lclTxColor);
				}

				// Type-specific values go into fixed addParam slots: 0 holds the search text, 1
				// the phone number and 2 the SMS parameter (for "X" only, which also fills slot
				// 1).
				if(myAds.AdType.equals("M") || myAds.AdType.equals("S")) {
					myAds.searchText = jObject.getString("search_text");
					myAds.addParam[0]=myAds.searchText;
				}else if(myAds.AdType.equals("C") || myAds.AdType.equals("X")) {
					myAds.phoneNum = jObject.getString("phone_number");
					myAds.addParam[1] = myAds.phoneNum;
					if(myAds.AdType.equals("X")){
						myAds.smsTtext = jObject.getString("sms_param");
						myAds.addParam[2] = myAds.smsTtext;
					}
				}else if(myAds.AdType.equals("P") || myAds.AdType.equals("F") || myAds.AdType.equals("FE")){
					if(jObject.has("url")) {
						myAds.url = jObject.getString("url");
					}
					if(jObject.has("url_data")) {
						myAds.url_data = jObject.getString("url_data");
					}
					if(jObject.has("close_button")){
						// Any value other than "false", ignoring case, enables the close button.
						myAds.closeButton=jObject.getString("close_button").equalsIgnoreCase("false")?false:true;
					}
				}

				// Chooses the view on the main thread: "e"/"ae" expand, "p" popup, "f"/"fe"
				// floating, and anything else a banner. Popup and floating ads first hide this
				// layout when the banner is empty.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(myAds.AdType.equalsIgnoreCase("e")||myAds.AdType.equalsIgnoreCase("ae")){
							ExpandAdsView banner = new ExpandAdsView(MobRequest.this,mContext );
							banner.showAds(myAds);
							return;
						}
						if(myAds.AdType.equalsIgnoreCase("p")){
							setAdVisibility();
							PopupAdsView banner = new PopupAdsView(mContext,MobRequest.this);
							banner.showAds(myAds);
							return;
						}
						if(myAds.AdType.equalsIgnoreCase("f")||myAds.AdType.equalsIgnoreCase("fe")){
							setAdVisibility();
							FloatingAdsView banner = new FloatingAdsView(mContext,MobRequest.this);
							banner.showAds(myAds);
							return;
						}

						BannerAdsView banner = new BannerAdsView(MobRequest.this);
						banner.showAds(myAds);


					}
				});



			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(mListener != null){ 
							mListener.onFailedToReceiveAd(e.getMessage());
						}
						else{
							Toast toast = Toast.makeText(mContext,e.getMessage(), Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				});

			}
		}
	}
	//launching popUp
	public void showPopUp(Context context) {
		// Shows whatever the last awareness reply left in myPopupAds, so a getPopUp reply must
		// have arrived first.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				PopupAdsView banner = new PopupAdsView(mContext,MobRequest.this);
				banner.showAds(myPopupAds);
			}
		});
	}

	public void showInterstitial(Context context) {
		// myInterstitialAds is filled only after an interstitial reply; onReady signals that it is
		// set.
		GoldActivity.launchAdActivity(this,myInterstitialAds, context);

	}

	/**
	 * GoldActivity.onDestroy calls this, so the listener hears about the close after the
	 * interstitial screen goes away.
	 */
	public void stopLoading() {
		if(mListener !=null){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onCloseScreen();

				}
			});


		}

	}
	/**
	 * Unlike the constructor, it does not check the "Bookmark" flag, so each call makes another
	 * shortcut; it also takes the id from AdsSetting.pub_id rather than GoldHelper.getPubId.
	 */
	public void createShortcut(Context context) {
		String pub_id = AdsSetting.pub_id;
		Bookmark myBookmark = Bookmark.getInstance();
		myBookmark.createShotcut("http://promo-wall.example/wall?sm="+pub_id, "Promo", context, "android-adicon");
		SharedPreferences settings = context.getSharedPreferences("bookmarkPref",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("Bookmark", true);
		editor.commit();

	}

}
