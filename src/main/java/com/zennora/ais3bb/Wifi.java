/*
 * Holds one network, built either from a scan result (signal level and capabilities, not
 * configured) or from a saved configuration (priority, key, network id and status, with level 0
 * and empty capabilities), and turns it into display text. The signal level in dBm is mapped to a
 * percentage, which in turn picks one of six image indices. toString, getTitle and getDetail
 * choose their format by the configured flag. updateLevel and updateCapabilities let a caller copy
 * scan data into a configured entry, which changes what those methods print.
 */
package com.zennora.ais3bb;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import java.math.BigDecimal;

public class Wifi {
	/**
	 * Magnitudes of the dBm range mapped to a percentage: -35 dBm gives 100% and -100 dBm gives
	 * 0%.
	 */
	private static final int MAX_SIGNAL_DB = 100; 
	private static final int MIN_SIGNAL_DB = 35;
	private String ssid;
	private String bssid;
	private String capabilities;
	private int level;
	private int configured; /* 0 not configured, 1 configured */
	private int priority;
	private String presharedkey;
	private int networkid;
	private int status;

	public Wifi(){
	}
	
	public String getSSID(){
		return ssid;
	}
	
	/**
	 * Strips double quotes, so quoted configuration SSIDs and unquoted scan SSIDs print alike.
	 */
	public String getSSID2(){
		return ssid.replace("\"", "");
	}
	
	public String getBSSID(){
		return bssid;
	}
	
	/**
	 * A bare "[ESS]" is treated as no security and returns empty, which makes getOpenorSecured
	 * report OPEN.
	 */
	public String getCapabilities(){
		if (capabilities.trim().equalsIgnoreCase("[ess]"))
			return "";
		else
			return capabilities;
	}
	
	public String getCapabilities2(){
		if (capabilities.trim().equals("")){
			return "[OPEN]";
		}else{
			if (capabilities.trim().equalsIgnoreCase("[ess]"))
				return "[OPEN]";
			else
				return capabilities;
		}
	}
	
	public int getLevel(){
		return level;
	}
	
	public int getConfigured(){
		return configured;
	}
	
	public int getPriority(){
		return priority;
	}
	
	public int getNetworkID(){
		return networkid;
	}
	
	public String getPreSharedKey(){
		return presharedkey;
	}
	
	public int getStatus(){
		return status;
	}
	
	public String getStatusText(){
		
		// Codes 0, 1 and 2 match WifiConfiguration.Status CURRENT, DISABLED and ENABLED; any other
		// code gives "N/A".
		return (status==0? "Current":status==1? "Disabled":status==2?"Enabled":"N/A");
	}
	
	public String getOpenorSecured(){
		if (getCapabilities().trim().equals(""))
			return "OPEN";
		else
			return "SECURED";
	}
	
	public double getLevelPercent(){
		// Level 0 means no reading, which is the case for configured entries until updateLevel is
		// called.
		if (level==0)
			return 0;
		else{
			// Example: level -60 gives diff 25 and gap 65, so 25*100/65 = 38.46, and 100 - 38.46
			// rounds to 61.54. Levels stronger than -35 exceed 100 (-30 gives 107.69), and levels
			// weaker than -100 go negative.
			double diff = Math.abs(level) - MIN_SIGNAL_DB;
			double gap = (MAX_SIGNAL_DB - MIN_SIGNAL_DB); 
			double diffpercent = diff * 100 / gap;
			double diffpercent2 = round(100 - diffpercent,2, BigDecimal.ROUND_HALF_UP);
			return diffpercent2;
		}
	}
	
	public int getImageID(){
		double level = getLevelPercent();
		
		// Buckets are 0 for above 80 up to 150, 1 for above 60, 2 for above 40, 3 for above 20, 4
		// for above 0, and 5 for 0, negative or above 150. For example, 61.54 gives 1.
		return level>80 && level<=150?0:level>60 && level<=80?1:level>40 && level<=60? 2:level>20 && level<=40?3:level>0 && level<=20?4:5;   
	}
	
	/**
	 * Scan entries start unconfigured, with no key, network id 0 and status 0.
	 */
	public Wifi( ScanResult info){
		
	    this.ssid = info.SSID;
	    this.bssid = info.BSSID;
	    this.capabilities = info.capabilities;
	    this.level = info.level;
	    this.configured = 0;
	    this.priority = 0;
	    this.presharedkey = "";
	    this.networkid = 0;
	    this.status = 0;
	    
	}
	
	public void updateLevel(int _level){
		level = _level;
	}
	
	public void updateCapabilities(String _capabilities){
		capabilities = _capabilities;
	}
	
	/**
	 * Capabilities start empty, so the entry reads as OPEN until updateCapabilities supplies scan
	 * data.
	 */
	public Wifi( WifiConfiguration info){
		
	    this.ssid = info.SSID;
	    this.bssid = info.BSSID;
	    this.capabilities = "";
	    this.level = 0;
	    this.configured = 1;
	    this.priority = info.priority;
	    this.presharedkey = info.preSharedKey;
	    this.networkid = info.networkId;
	    this.status = info.status;
	    
	    
	}
	
    public static double round(double unrounded, int precision, int roundingMode)
    { 
        // new BigDecimal(double) takes the exact binary value, so a decimal that looks like an
        // exact half may round down.
        BigDecimal bd = new BigDecimal(unrounded); 
        BigDecimal rounded = bd.setScale(precision, roundingMode); 
        return rounded.doubleValue(); 
    } 
	
    public String toString(){
    	String wifiInfo;
		// Unconfigured entries always show capabilities and a signal line. Configured ones show
		// status, and show signal only once a nonzero level has been set.
		if (this.configured==0){
			if (capabilities.trim().equals("")){
				wifiInfo = getSSID2() +" [OPEN]\n"+
						   " Signal -> " + level + "dBm (" + Double.toString(getLevelPercent()) + "%)";
			}else{
				wifiInfo = getSSID2() + " " + getCapabilities2() +"\n"+ 
						   " Signal -> " + level + "dBm (" + Double.toString(getLevelPercent()) + "%)";
			}
		}
		else{
			 wifiInfo = getSSID2()+ " [" + getOpenorSecured() +"] " + " -> " + getStatusText();
			 // Level stays 0 for configured entries unless updateLevel has copied in a scan
			 // reading.
			 if (level != 0)
		        	wifiInfo = wifiInfo + "\n" +
		        			   " Signal -> " + level + "dBm (" + Double.toString(getLevelPercent()) + "%)";
		}
			
		return wifiInfo;        
    }
    
	public String getTitle(){
    	String wifiInfo;
		if (this.configured==0){
				wifiInfo = getSSID2() +" [" + this.getOpenorSecured()+ "]";
		}
		else{
			 wifiInfo = getSSID2()+ " [" + getOpenorSecured() +"] " + " -> " + getStatusText();
		}
			
		return wifiInfo;        
    }
	
	public String getDetail(){
    	String wifiInfo = "";
		// Open scan entries show only the signal, while secured ones prefix their capabilities or
		// "[OPEN]".
		if (this.configured==0){
			if (this.getOpenorSecured().equals("OPEN"))
				wifiInfo = "Signal: " + level + "dBm  (" + Double.toString(getLevelPercent()) + "%)";
			else
				wifiInfo =  getCapabilities2() +" Signal: " + level + "dBm  (" + Double.toString(getLevelPercent()) + "%)";
		}
		else{
			if (this.getOpenorSecured().equals("OPEN"))
				wifiInfo = "";
			else
				wifiInfo = getCapabilities2();
			
	        // Detail for a configured entry may come back empty when it is open and has no level.
	        if (level!=0)
	        	wifiInfo = wifiInfo + " Signal: " + level + "dBm  (" + Double.toString(getLevelPercent()) + "%)";
			
		}
			
		return wifiInfo;        
    }
	
}
