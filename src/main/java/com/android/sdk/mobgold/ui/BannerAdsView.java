/*
 * Renders one ad into a MobRequest view. When the ad has a banner URL it shows that image.
 * Otherwise it composes a bitmap on the fly from two downloaded icons, a tiled backdrop and two
 * lines of text. showAds builds an ImageView, wires its click to GoldHandler.click with the
 * current AdsModel, pings the ad's beacon on a background thread, and adds the view to layoutView
 * inside adView. ImageOperations and fetch turn a banner URL into a Drawable, yielding null on
 * failure.
 */
package com.android.sdk.mobgold.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.sdk.mobgold.MobRequest;
import com.android.sdk.mobgold.model.AdsModel;
import com.android.sdk.mobgold.util.GoldHandler;
import com.android.sdk.mobgold.util.GoldHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class BannerAdsView {
	public MobRequest adView;
	public AdsModel adModel;
	public RelativeLayout layoutView;
	private int bgColor = 0xff000001;
	private int txColor = 0xffffffff;
	
	public BannerAdsView(MobRequest adv) {
		adView = adv;
		layoutView = new RelativeLayout(adv.getContext());
	}
	
	/**
	 * Reads adView's current width and height for the composed banner, so it must run after adView
	 * has been laid out. A zero size makes Bitmap.createBitmap throw, and the empty catch then
	 * leaves the image view blank.
	 */
	public void showAds(AdsModel ads) {
		adView.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams relParams;
		ImageView imgBg = new ImageView(adView.getContext());

		// Kept in a field because the click listener reads adModel at tap time, so a tap reports
		// whichever ad was shown last.
		adModel = ads;

		RelativeLayout.LayoutParams imagelay = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		imagelay.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imgBg.setLayoutParams(imagelay);

		if (ads.banner.equals("")) {
			try {
				// constructing the dynamic image premium ad banner
				Integer x01;
				Integer x02;
				Float y01;
				Float y02;
				Float adBySize;
				Float adTextSize;
				Float adTextPos;
				Float adByPos;

				Integer displayWidth = adView.getWidth();
				Integer displayHeight = adView.getHeight();
				
				Integer iconSpan1, iconSpan2;
				Double dblIconSpan1, dblIconSpan2;
				// All geometry scales with the view height. Example for a 320x50 view: icons of 38
				// and 30 px at y 6.5 and 11, ad text size 12 with baseline 30, attribution text
				// size 8 with baseline 45.
				dblIconSpan1 = displayHeight * 0.76;
				dblIconSpan2 = displayHeight * 0.60;
				iconSpan1 = dblIconSpan1.intValue();
				iconSpan2 = dblIconSpan2.intValue();
				y01 = displayHeight * 0.13F;
				y02 = displayHeight * 0.22F;

				adTextSize = displayHeight * 0.24F;
				adBySize = displayHeight * 0.16F;
				adTextPos = displayHeight * 0.50F;
				adByPos = displayHeight * 0.9F;

				Bitmap BackGround = Bitmap.createBitmap(displayWidth,
						displayHeight, Bitmap.Config.ARGB_8888);
				Paint paint = new Paint(Paint.DITHER_FLAG);
				Canvas canvas = new Canvas();
				canvas.setBitmap(BackGround);

				Bitmap bitmap;
				Bitmap bitApp;
				Bitmap oribitmap = GoldHelper.DownloadImage(ads.attrIconAd);
				Bitmap oribitApp = GoldHelper.DownloadImage(ads.attrIconApp);
				Bitmap blkg = GoldHelper
						.DownloadImage("http://www.adnetwork.example/ext/img/blend_short.png");
				Bitmap scblkg;
				bitmap = Bitmap.createScaledBitmap(oribitmap, iconSpan1,
						iconSpan1, true);
				bitApp = Bitmap.createScaledBitmap(oribitApp, iconSpan2,
						iconSpan2, true);
				// The backdrop is squeezed into a strip 1 px wide and 70 px taller than the view.
				// The loop below stamps it at every x, stretching it across the full width.
				scblkg = Bitmap.createScaledBitmap(blkg, 1, displayHeight + 70,
						true);

				if (bitmap == null || bitApp == null || blkg == null) {
					// can't load image
					imgBg = new ImageView(adView.getContext());
				}

				x01 = 5;
				// The app icon sits 7 px from the right edge. With width 320 and a 30 px icon, x02
				// is 283, and the right-aligned attribution text ends 5 px left of it, at 278.
				x02 = (canvas.getWidth()) - (iconSpan2 + 7);

				Integer mid_point = canvas.getWidth() / 2;

				// start to draw canvas
				canvas.drawColor(bgColor);
				for (int i = 0; i < displayWidth; i++) {
					canvas.drawBitmap(scblkg, i, 0, paint);
				}
				canvas.drawBitmap(bitmap, x01, y01, paint);
				canvas.drawBitmap(bitApp, x02, y02, paint);

				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setColor(txColor);

				paint.setTextSize(adBySize);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(ads.AdBy, x02 - 5, adByPos, paint);

				paint.setTextSize(adTextSize);
				paint.setTextAlign(Paint.Align.CENTER);
				// Centered horizontally at mid_point, with its baseline 5 px below the view's half
				// height.
				canvas.drawText(ads.attrText, mid_point, adTextPos + 5, paint);

				Drawable image = new BitmapDrawable(BackGround);
				image.draw(canvas);

				image.setAlpha(255);
				imgBg.setImageDrawable(image);
				imgBg.setAdjustViewBounds(true);
				imgBg.setVisibility(View.VISIBLE);
				imgBg.setAdjustViewBounds(true);
				imgBg.setScaleType(ImageView.ScaleType.FIT_XY);
			} catch (Exception e) {
			}
		} else {
			// show premium ad banner
			Drawable d = ImageOperations(adView.getContext(),
					ads.banner, "iconAd.jpg");
			// d is null when the banner can't be fetched or decoded; the view then stays empty.
			if (d != null) d.setAlpha(255);
	        imgBg.setImageDrawable(d);
			imgBg.setAdjustViewBounds(true);
			imgBg.setVisibility(View.VISIBLE);
			imgBg.setAdjustViewBounds(true);
			imgBg.setScaleType(ImageView.ScaleType.FIT_XY);
			imgBg.setBackgroundColor(bgColor);
		}
		
		imgBg.bringToFront();
		imgBg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GoldHandler.click(adView.getContext(), adModel);
			}
		});

		// The beacon URL is expected to already carry a query string, since the device udid is
		// appended with a leading &.
		if (!ads.beacon.equals("")) {
			// posted off the UI thread, where network access is forbidden
			new Thread() {
				public void run() {
					// add udid info to beacon
					try {
						HttpPost httppost = new HttpPost(ads.beacon + "&udid=" + GoldHelper.getUdid(adView.getContext()));

						// Execute HTTP Post Request
						HttpParams httpParameters = new BasicHttpParams();

						HttpClient httpclient = new DefaultHttpClient(httpParameters);
						HttpResponse response = httpclient.execute(httppost);
						System.out.println("beacon resp : " + response.toString());
					} catch (Exception e) {
						Log.e("BEACON", e.toString());
					}
				}
			}.start();
		}
		
		relParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutView.setLayoutParams(relParams);

		// layoutView is created once in the constructor and reused, so each call adds another
		// image view to it.
		layoutView.addView(imgBg);
		adView.addView(layoutView);
		adView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns null on a malformed URL or a read error; otherwise the stream is closed once the
	 * Drawable has been decoded.
	 */
	private Drawable ImageOperations(Context ctx, String url, String saveFilename) {
        try {
            InputStream is = (InputStream) this.fetch(url);
            Drawable d = Drawable.createFromStream(is, "src");
            if (is != null) is.close();
            return d;
        } catch (MalformedURLException e) {
            Log.e("IMAGE OPERATION", e.getMessage());
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            Log.e("IMAGE OPERATION", e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
    
	/**
	 * Catches every exception itself and returns null instead, so the declared exceptions never
	 * leave this method. A non-null result is whatever URL.getContent yields, which
	 * ImageOperations casts to an InputStream.
	 */
	public Object fetch(String address) throws MalformedURLException,IOException {
		Object content = null;
		try {
			URL url = new URL(address);
			content = url.getContent();
		} catch (Exception e) {
			e.printStackTrace();
            Log.e("FETCH", e.toString());

		}
        return content;
    }
}
