/*
 * An activity with no behaviour of its own that gathers constants used across the app: broadcast
 * action strings, option, context-menu and dialog ids, preference keys, ad timing values, tab
 * tags, connection and colour codes, and limits. Ids in different groups reuse the same numbers,
 * because menu items, dialogs and activity request codes are separate id spaces that only need to
 * be unique within themselves.
 */
package com.zennora.ais3bb;

import android.app.Activity;
import android.view.Menu;

public class WifiActivity extends Activity {

	public enum Action { TEXT, PHONE, MEDRECT, VIDEO, SKY, LEADER, RICH_MEDIA, SETTINGS };
	/**
	 * Broadcast action strings. A receiver must use the exact string, and the two constants have
	 * different prefixes.
	 */
	public static String WIFI_REFRESHED = "com.zennora.ais3bb.WIFI_REFRESHED";
	public static String WIFI_SCHEDULE = "com.zennora.WIFI_SCHEDULE";

	/**
	 * Option-menu ids are offsets from Menu.FIRST, running 0 to 8. Offset 7 is MENU_MORE_APP,
	 * declared further down, so the offsets do not repeat within this group.
	 */
	public static final int MENU_REFRESH = Menu.FIRST;
	public static final int MENU_HELP = Menu.FIRST + 1;
	public static final int MENU_HELP_THAI = Menu.FIRST + 2;
	public static final int MENU_HELP_ENG = Menu.FIRST + 3;
    public static final int MENU_WIFI_SETTING = Menu.FIRST + 4;	
	public static final int MENU_PREFERENCE = Menu.FIRST + 5;
	public static final int MENU_TOGGLE_BOOKMARK = Menu.FIRST + 6;
	public static final int MENU_ADS = Menu.FIRST + 8;

	
	/**
	 * Request code for starting the preference screen. It equals MENU_REFRESH, which is harmless
	 * because request codes are a separate space.
	 */
	public static final int ACTIVITY_PREFERENCE = Menu.FIRST;
	public static final int MENU_MORE_APP = Menu.FIRST + 7;
	/**
	 * Context-menu ids start at offset 20 so they stay clear of the option-menu range, and exit
	 * sits far out at offset 99.
	 */
	public static final int MENU_CURRENT = Menu.FIRST + 20;
	public static final int MENU_ENABLE = Menu.FIRST + 21;
	public static final int MENU_DISABLE = Menu.FIRST + 22;
	public static final int MENU_REMOVE = Menu.FIRST + 23;
	public static final int MENU_CANCEL = Menu.FIRST + 24;
	public static final int MENU_EXIT = Menu.FIRST + 99;
	
	/**
	 * Dialog ids repeat the menu numbers but only need to be unique among dialogs.
	 */
	public static final int DIALOG_HELP_ENG = Menu.FIRST;
	public static final int DIALOG_HELP_THAI = Menu.FIRST + 1;
	public static final int DIALOG_ENABLE_WIFI = Menu.FIRST + 2;
	public static final int DIALOG_ADS_NOT_COMPLETE= Menu.FIRST + 3;
	public static final int DIALOG_MORE_APP = Menu.FIRST + 4;
	public static final int DIALOG_RE_ADD = Menu.FIRST + 5;
	
	public static final String LEADBOLT_OFFER = "YOUR_LEADBOLT_OFFER_ID";
	public static final String LEADBOLT_TOP_APPS = "YOUR_LEADBOLT_TOP_APPS_ID";

	public static final String KEY_CHANGELOG_VERSION_VIEWED = "KEY_CHANGELOG_VERSION_VIEWED";
	
    /**
     * Each key string equals its constant's name. Stored data depends on the string, so changing a
     * string orphans values already saved under the old key.
     */
    public static final String WIFI_PREFERENCE ="AIS3BB_PREFERENCE";
    public static final String NEW_WIFI_FOUND = "NEW_WIFI_FOUND";
    
    public static final String PREF_MESSAGE_BODY = "PREF_MESSAGE_BODY"; 
    public static final String PREF_MESSAGE_FROM = "PREF_MESSAGE_FROM"; 
    public static final String PREF_OPEN_COUNT = "PREF_OPEN_COUNT";
    public static final String PREF_OPEN_SSID = "PREF_OPEN_SSID";
    public static final String PREF_OPEN_LEVEL = "PREF_OPEN_LEVEL";
    public static final String PREF_SECURED_COUNT = "PREF_SECURED_COUNT";
    public static final String PREF_SECURED_SSID = "PREF_SECURED_SSID";
    public static final String PREF_SECURED_LEVEL = "PREF_SECURED_LEVEL";
    public static final String PREF_UPDATE_FREQ = "PREF_UPDATE_FREQ";
    

    public static final String PREF_SHARE_OFFER = "PREF_SHARE_OFFER";
    public static final String PREF_ADWHIRL_COUNT = "PREF_ADWHIRL_COUNT";
    
    public static final String PREF_LAST_AD_CLICK = "PREF_LAST_AD_CLICK";
    public static final String PREF_LAST_OFFER = "PREF_LAST_OFFER";
    public static final String PREF_LAST_OFFER2 = "PREF_LAST_OFFER2";
    public static final String PREF_LAST_OFFER3 = "PREF_LAST_OFFER3";
    public static final String PREF_LAST_OFFER4 = "PREF_LAST_OFFER4";
    public static final String PREF_LAST_OFFER5 = "PREF_LAST_OFFER5";
    public static final String PREF_LAST_OFFER2_ADS = "PREF_LAST_OFFER2_ADS";
    
    public static final String PREF_ADMOB_COUNT = "PREF_ADMOB_COUNT";
    public static final String PREF_CONNECTION_STATUS = "PREF_CONNECTION_STATUS";
    public static final String PREF_LAST_ADS = "PREF_LAST_ADS";
    public static final String PREF_LAST_DISPLAY_ADS = "PREF_LAST_DISPLAY_ADS";
    public static final String PREF_WIDGET_COUNT = "PREF_WIDGET_COUNT";
    public static final String PREF_NOTIFICATION = "PREF_NOTIFICATION";
    public static final String PREF_BOOKMARK_VISIBLE = "PREF_BOOKMARK_VISIBLE";
    public static final String PREF_NOTIFICATION_FILTER = "PREF_NOTIFICATION_FILTER";
    public static final String PREF_NOTIFICATION_FILTER2 = "PREF_NOTIFICATION_FILTER2";
    public static final String PREF_NOTIFICATION_FILTER3 = "PREF_NOTIFICATION_FILTER3";
    
    public static final String PREF_MIN_LEVEL = "PREF_MIN_LEVEL";
    
    public static final String PREF_SSID = "PREF_SSID";   
    public static final String PREF_SSID_FILTER1 = "PREF_SSID_FILTER1";   
    public static final String PREF_SSID_FILTER2 = "PREF_SSID_FILTER2";    
    public static final String PREF_SSID_FILTER3 = "PREF_SSID_FILTER3";    
    
    public static final String PREF_AUTO_UPDATE = "PREF_AUTO_UPDATE";

    /**
     * Default SSID match strings, both lowercase.
     */
    public static final String DEFAULT_SSID = "3bb"; 
    public static final String DEFAULT_SSID2 = "ais";
    
    public static final int ADS_SOMA_REFRESH_SECOND = 15;
    /**
     * Evaluates as 15 * 0.8 * 1000 = 12000 ms, so this schedule runs before each 15 s refresh
     * falls due.
     */
    public static final int ADS_SCHEDULE_MILLI_SECOND = (int)(ADS_SOMA_REFRESH_SECOND*0.8*1000);
    /**
     * Evaluates as 0.5 * 1000 = 500 ms.
     */
    public static final int ADS_START_MILLI_SECOND = (int)(0.5*1000);
    
    public static final String TAB_FREE = "FreeTab";
    public static final String TAB_KNOWN = "KnownTab";
    public static final String TAB_SECURED = "SecuredTab";

    
    public static final int QUIT_RESULT = 1;
    
    public static final int CONNECTION_NO_CONNECTION = 0;
    public static final int CONNECTION_MOBILE = 1;
    public static final int CONNECTION_WIFI = 2;
    
    public static final int WIDGET_NO_CONNECTION = 0;
    public static final int WIDGET_MOBILE = 1;
    public static final int WIDGET_WIFI = 2;

    /**
     * Units are in the names: the gap is in minutes and the expiry durations are in hours.
     */
    public static final int GAP_DURATION_MINUTE = 30;
    public static final int EXPIRED_DURATION_HOUR = 3; 
    
    public static final int EXPIRED_DURATION_HOUR2 = 3; 
    public static final int EXPIRED_DURATION_HOUR3 = 3; 
    public static final int EXPIRED_DURATION_HOUR4 = 3; 
    public static final int EXPIRED_DURATION_HOUR5 = 3; 
    
    public static final boolean DEFAULT_AUTO_UPDATE = false; 
    /**
     * Both waits are zero, so any delay built on them is none.
     */
    public static final int WAIT_DURATION_MILLI_SECOND = 0; 
    public static final int ADS_WAIT_DURATION_MILLI_SECOND = 0;
    public static final int ADS_DURATION_SECOND = 60;
    
    /**
     * Colour codes share the 0 to 5 range that Wifi.getImageID returns, with index 0 for the
     * strongest bucket.
     */
    public static final int COLOR_GREEN = 0;
    public static final int COLOR_BLUE = 1;
    public static final int COLOR_YELLOW = 2;
    public static final int COLOR_ORANGE = 3;
    public static final int COLOR_RED = 4;
    public static final int COLOR_BLACK = 5;
    
    public static final int WIDGET_EXPIRED_DURATION = 3; 
    public static final int WIDGET_COUNT_ADS = 2;
    /**
     * Has the same 12000 ms value as ADS_SCHEDULE_MILLI_SECOND.
     */
    public static final int WIDGET_DELAY_MILLI_SECOND = 12000;
    
    /**
     * Ad source codes, given as 1 and 2 so that 0 is left free.
     */
    public static final int ADS_ADMOB = 2;
    public static final int ADS_SOMA = 1;
    
    public static final int SOMA_PUBLISHER_ID = 0;
    public static final int SOMA_ADSPACE_ID = 0;
    
    
    /**
     * Maximum number of bookmarks.
     */
    public static final int BOOKMARK_LIMIT = 50;
}
