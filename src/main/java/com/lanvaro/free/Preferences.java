package com.lanvaro.free;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.core.DrawableIds;
import app.core.LayoutIds;
import app.core.ItemInfo;
import app.core.ShellCommand;
import app.core.ViewIds;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPInputStream;

public class Preferences { 
	
	final String logTag = "Ifast:";
	
	final String logTagV2 = "Ifast2:";
	
	long lastRxBytes = 0;
	 
	long lastTxBytes = 0;
	
	long lastRxMobile = 0;
	 
	long lastTxMobile = 0;
	
	String dataDir = "";
	
	boolean debugEnabled = false;
	
	boolean hasSysfsStats = false;
	
	boolean hasProcNetDev = false;
	
	boolean hasRoot = false;
	
	CopyOnWriteArrayList appList = null;
	  
	CopyOnWriteArrayList blockApps = null;
	
	CopyOnWriteArrayList fullApps = null;
	
	CopyOnWriteArrayList installedApps = null;
	
	private static final byte[] readBuffer = new byte[16];  
	
	/**
	 * Capabilities are probed once, here. The flags stay fixed for the object's lifetime even if
	 * file access changes later.
	 */
	public Preferences(){
		 hasSysfsStats = canReadSysfsStats();
		 hasProcNetDev = canReadProcNetDev();
		 hasRoot = isRooted();
	} 
	
	/**
	 * Parses the leading ASCII digits of at most 16 bytes and stops at the first non-digit, so
	 * "12345\n" gives 12345. The buffer is a shared static, which is why the method is static
	 * synchronized. A failed read returns 0, while readStatFile returns -1 for an unreadable file.
	 */
	private static synchronized long readFileNumber(RandomAccessFile file, String path) {
        long new_val = 0L;
        try {
            file.read(readBuffer);
            file.close(); 
        }
        catch (IOException e) {
            return 0;
        } finally {
            if (file != null) {
                try {
                	file.close();
                } catch (IOException ignored) {} 
            }
        }
        for (int i = 0; i < readBuffer.length; i++) { 
        	
            byte b = readBuffer[i];
            if (b >= '0' && b <= '9') {
            	
            	new_val = new_val * 10 + (b - '0'); 
                 
            } else { 
                break;
            }
        }
        return new_val;
    }
	
	private static long readStatFile(String path) {
        RandomAccessFile f = openStatFile(path);
        if (f == null) { return -1; }
        return readFileNumber(f, path); 
	}
	
	private static RandomAccessFile openStatFile(String str) {
        File file = new File(str);
        if (!file.canRead()) {
            Log.e("STATS", "Exception opening TCP statistics file " + str);
            return null;
        }
        try {
            return new RandomAccessFile(file, "r");
        } catch (IOException e) { Log.w("STATS", "Exception opening TCP statistics file " + str, e);  return null; }
    }
	
	  /**
	   * Returns true when /proc/config.gz is absent or unreadable, so an unknown kernel config
	   * counts as supported. A match is a line prefix: "CONFIG_NET_SCHED=" needs the option set,
	   * not just named.
	   */
	  public static boolean configHasOption(String opt) {
		  try {
			    
			    File configFile = new File("/proc/config.gz");
			    
			    if(!configFile.exists()){ return true;}
			   
			   InputStream is = new FileInputStream(configFile);
			   
			   InputStream ips = new GZIPInputStream(is);
			   
			   InputStreamReader ipsr = new InputStreamReader(ips);
			   
			   BufferedReader buffered = new BufferedReader(ipsr);
			    
			   String line;
			    
			   while ((line = buffered.readLine()) != null){
				     
			    	if(line.startsWith(opt))
			    	{
			    		ips.close();
				    	  
			    		return true;
			    	}
			    	
			     }
			   
			     ips.close();
			    
			    return false;
			    
			  } catch (IOException e) {
			    e.printStackTrace();
			    
			    return true;
			  }
	  }
	  
	 
	  @SuppressWarnings("deprecation")
	  private RemoteViews buildRemoteViews(Context context,FirewallRule rule){
		  
		  RemoteViews remoteViews = new RemoteViews(context.getPackageName(),  LayoutIds.notificationLayout); 
		  
		  remoteViews.setImageViewResource(ViewIds.iconView, DrawableIds.notificationIcon);
		  
		  if(rule!=null)
		  {
			  
			  remoteViews.setTextViewText(ViewIds.quotaLabel, "Quota");
			  
			  remoteViews.setTextViewText(ViewIds.usageLabel, "Data usage"); 
			  
			  String note_label = getNetworkLabel(rule.type) + " Rule Stats"; 
			  
			  remoteViews.setTextViewText(ViewIds.titleText, note_label);
			  
			  remoteViews.setTextViewText(ViewIds.usageText, "» " + formatBytes(rule.lastUsed));
			  
			  // Float division of usedBytes by quota. A zero quota gives infinity, which the int
			  // cast clamps to Integer.MAX_VALUE (red). 0/0 gives NaN, which casts to 0 (green).
			  // Example: 600 MB used of 1 GB is 60%, in the 50–74 band.
			  int percent = (int) (rule.lastUsed * 100.0F / rule.quota);
			  if (debugEnabled) {  System.out.println(percent +""); }
			  
			  remoteViews.setTextViewText(ViewIds.percentText, percent+"%"); 
			  
			  int color = Color.GREEN;
			  
			  if(percent < 50) { color = Color.GREEN; } 
			  else if (percent < 75) { color = Color.parseColor("#ee7421");  } 
			  else if (percent < 90) { color = Color.parseColor("#f64e05");  }
			  else { color = Color.RED; }
			  
			  remoteViews.setTextColor(ViewIds.percentText, color);
			  
			  remoteViews.setTextColor(ViewIds.usageText, color);
			  
			  remoteViews.setTextViewText(ViewIds.quotaText,      formatBytes(rule.quota));
			  
		}
		else {  
			  
			  remoteViews.setTextViewText(ViewIds.titleText, "BWR is active ..");
			  remoteViews.setTextViewText(ViewIds.usageText, "Use this area to watch your rules");
			  
			  remoteViews.setTextViewText(ViewIds.quotaLabel, "");
			  remoteViews.setTextViewText(ViewIds.usageLabel, "");
			  remoteViews.setTextViewText(ViewIds.percentText, "");
			  remoteViews.setTextViewText(ViewIds.quotaText, "");
			  
			  int colorGrey = Color.parseColor("#D3D3D3");
			  
			  remoteViews.setTextColor(ViewIds.usageText, colorGrey); 
		  }
		  return remoteViews;
	  }
	
	public String readDefaultRouteIface(){
			File localFile = new File("/proc/net/route");
			BufferedReader localBufferedReader = null;
			
			String result = null;
		 
			try {
		 
				localBufferedReader = new BufferedReader(new FileReader(localFile));
		 
				while (true) {
		 
					String line = localBufferedReader.readLine();
					if (line == null)
						break;
		 
					if (debugEnabled) {
						Log.e(logTagV2, line);
					}
					
					StringTokenizer st = new StringTokenizer(line);
					
					String previous_token = null;
					
					int i = 0;
					
					// the default route has destination 00000000 right after the interface name
					while (st.hasMoreElements()) {
						String token = st.nextToken();
						
						if(debugEnabled) {Log.e(logTagV2, token); }
						
						if (token.equalsIgnoreCase("00000000")) {
							
							if(i==1) {
								
										if(debugEnabled){
											 Log.e(logTagV2, token);
										}
							 
										// Each line of the route table is scanned, so a later
										// default route overwrites an earlier match. Token index 1
										// is the destination column and previous_token is the
										// interface name.
										result = previous_token;
										i = 0;
										break;
								}
						}
						i++;
						previous_token = token;
					}
				}
		 
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (debugEnabled) { Log.e(logTag, "ohhhh2");  }
		 
					// Returning from finally is what delivers result. If the file could not be
					// opened, the reader stays null and the method returns null.
					if (localBufferedReader != null) {
						localBufferedReader.close();
						return result;
					}
		 
				} catch (IOException localIOException) {
					return null;
				}
			}
		 
			return null;
	}
	
	
	public String findInterfaceByName(){
		
		try {
            // getNetworkInterfaces can return null when there are no interfaces. The resulting
            // exception is caught below and the method returns null.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		     while (interfaces.hasMoreElements()) {
		       NetworkInterface current = interfaces.nextElement();
		       
		        Enumeration<InetAddress> addresses = current.getInetAddresses();
		       
		         while (addresses.hasMoreElements()) {
		        	 InetAddress current_addr = addresses.nextElement();
		        	 if (current_addr.isLoopbackAddress()) continue;
		      
		        	 // This is a substring match on the name, so e.g. "rmnet0" matches "rm" and
		        	 // "net". The first non-loopback address of a matching interface decides.
		        	 if (current.getName().contains("rm") 
		        			 || current.getName().contains("rad") 
		        			 || current.getName().contains("net") 
		        			 || current.getName().contains("pdp") 
		        			 || current.getName().contains("ppp") 
		        			 || current.getName().contains("ccinet") 
		        			 || current.getName().contains("ccmni")
		        			 || current.getName().contains("vsnet")
		        			 || current.getName().contains("qmi")
		        			 || current.getName().contains("cc2mni")
		        			 ) { return current.getName(); }
		         }
		     }
	   } catch (Exception e) {
		   
		   if(debugEnabled){
			   Log.d(logTag, "No such interface");
		   }
		
	   }
		
		return null;
	}
	
	public String findRouteInterface(){
		
			ArrayList list = readLines("/proc/net/route");
		 
			int lineno = 0;
			
			String result = null;
			
			  for (@SuppressWarnings("rawtypes")
			final Iterator localIterator = list.iterator(); localIterator.hasNext();) {
			  
				String line = (String) localIterator.next();
		 
				// the first line of the route table is the header
			    if (line == null || lineno == 0) { lineno++; continue; }
			    
				StringTokenizer st = new StringTokenizer(line);
				
				String iface_name = st.nextToken().toString();   
				
		          try {
		        	  	NetworkInterface iface = NetworkInterface.getByName(iface_name);
		        	  
		        	  	if (!iface.isLoopback() && iface.isUp() && !iface.getName().contains("wlan") && !iface.getName().contains("rndis") && !iface.getName().contains("p2p") && !iface.getName().contains("tun")){
		        	  		
		        	  		result = iface.getName();
		        	  		
		        	  		break;
		        	  	}

		        } catch (SocketException e) {
		          e.printStackTrace();
		        }
            }
			
			return result;
	}
	
	
	@SuppressWarnings("deprecation") 
	public String findBluetoothTetherIface(Context context){
		
		ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The tethering queries are reached by reflection and invoked with no arguments. If a
		// method is absent, its result stays null.
		Method[] methods = connectivity.getClass().getDeclaredMethods();
		 
		String[] bluetoothRegexs = null;
		
		for (Method method : methods) {
			if (method.getName().equals("getTetherableBluetoothRegexs")) {
				try {
					bluetoothRegexs = (String[]) method.invoke(connectivity, (Object[]) null);
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		String[] tetheredIfaces = null;
		
		for (Method method : methods) {
			if (method.getName().equals("getTetheredIfaces")) {
				try {
					tetheredIfaces = (String[]) method.invoke(connectivity, (Object[]) null);
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// The first tethered interface matching any Bluetooth pattern wins. A non-null but empty
		// pattern list skips both this and the subnet fallback, giving null.
		if(bluetoothRegexs!=null && bluetoothRegexs.length>0) {
			
			if(debugEnabled){
				Log.i("blue"," blueTethering on interface " + bluetoothRegexs +"...");
			}
			
			if(tetheredIfaces!=null && tetheredIfaces.length>0){
				for (String ifac : tetheredIfaces) {
						
					if(debugEnabled){
						Log.i("UsbTethering"," UsbTethering on interface " + ifac +"...");
					}
					
					for (String regex : bluetoothRegexs)
						if (ifac.matches(regex))
							{
								return String.format("%s", ifac);
							}
				}
				
			}
			
		}
		
		// Subnet fallback only when the pattern query is unavailable: 192.168.44 to 192.168.48 for
		// Bluetooth. Wifi uses 192.168.43 and USB 192.168.42.
		if(bluetoothRegexs==null && tetheredIfaces!=null && tetheredIfaces.length>0){
			
			for(String ifac : tetheredIfaces){
				
				if (isOnSubnet(ifac,"192.168.44") || isOnSubnet(ifac,"192.168.45") || isOnSubnet(ifac,"192.168.46") || isOnSubnet(ifac,"192.168.47") || isOnSubnet(ifac,"192.168.48") )
				{ 	
					if(debugEnabled) {
						Log.i("##BWWIFI", " GOT-it By subnet" + ifac +"...");
					}
					
					return ifac; 
				}
				
			}
			
		}
		
		return null;
	}
	
	
	@SuppressWarnings("deprecation") 
	public String findWifiTetherIface(Context context){
		
		if(debugEnabled){
			Log.i("##BWWifi"," Wifi Tethering on interface ");
		}
		
		ConnectivityManager i_connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		Method[] methods = i_connectivity.getClass().getDeclaredMethods();
		 
		String[] tetheredIfaces = null;
		
		for (Method method : methods) {
			if (method.getName().equals("getTetheredIfaces")) {
				try {
					tetheredIfaces = (String[]) method.invoke(i_connectivity, (Object[]) null);
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// This loop only logs; the match happens below.
		if(tetheredIfaces!=null && tetheredIfaces.length>0){
			for (String ifac : tetheredIfaces) {
						
					if(debugEnabled){
						Log.i("##BWWIFI"," UsbTethering on interface " + ifac +"...");
					}
					
			}
		
		}
		
		String[] wifiRegexs = null;
		
		for (Method method : methods) {
			if (method.getName().equals("getTetherableWifiRegexs")) {
				try {
					wifiRegexs = (String[]) method.invoke(i_connectivity, (Object[]) null);
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		if(wifiRegexs!=null && wifiRegexs.length>0){
			
			Log.i("Wifi Tethering"," Wifi Tethering on interface " + wifiRegexs +"...");
			
			if(tetheredIfaces!=null && tetheredIfaces.length>0){
				for (String ifac : tetheredIfaces) {
						
					if(debugEnabled){
						Log.i("##BWWIFI"," UsbTethering on interface " + ifac +"...");
					}
					
					for (String regex : wifiRegexs)
						if (ifac.matches(regex))
							{
								return String.format("%s", ifac);
							}
				}
				
			}
			
		}
		
		if(wifiRegexs==null && tetheredIfaces!=null && tetheredIfaces.length>0){
			
			for(String ifac : tetheredIfaces){
				
				if (isOnSubnet(ifac,"192.168.43"))
				{ 	
					if(debugEnabled) {
						Log.i("##BWWIFI", " GOT-it By subnet" + ifac +"...");
					}
					
					return ifac; 
				}
				
			}
			
		}
		
		return null;
	}
	
	
	@SuppressWarnings("deprecation") 
	public String findUsbTetherIface(Context context){
		
		ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		Method[] methods = connectivity.getClass().getDeclaredMethods();
		
		String[] usbRegexs = null;
		
		for (Method method : methods) {
			if (method.getName().equals("getTetherableUsbRegexs")) {
				try {
					usbRegexs = (String[]) method.invoke(connectivity, (Object[]) null);
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		String[] tetheredIfaces = null;
		
		for (Method method : methods) {
			if (method.getName().equals("getTetheredIfaces")) {
				try {
					tetheredIfaces = (String[]) method.invoke(connectivity, (Object[]) null);
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		if(usbRegexs!=null && usbRegexs.length>0) {
			
			if(debugEnabled){
				Log.i("UsbTethering"," UsbTethering on interface " + usbRegexs +"...");
			}
			
			if(tetheredIfaces!=null && tetheredIfaces.length>0){
				for (String ifac : tetheredIfaces) {
						
					if(debugEnabled){
						Log.i("UsbTethering"," UsbTethering on interface " + ifac +"...");
					}
					
					for (String regex : usbRegexs)
						if (ifac.matches(regex))
							{
								return String.format("%s", ifac);
							}
				}
				
			}
			
		}
		
		if(usbRegexs==null && tetheredIfaces!=null && tetheredIfaces.length>0){
			
			for(String ifac : tetheredIfaces){
				
				if (isOnSubnet(ifac,"192.168.42"))
				{ 	
					if(debugEnabled) {
						Log.i("##BWWIFI", " GOT-it By subnet" + ifac +"...");
					}
					
					return ifac; 
				}
				
			}
			
		}
		
		return null;
		
	}
	

	/**
	 * Tries route-table interfaces that are up and not wifi, rndis, p2p or tun first, then the
	 * default route, then interface-name matching. The first non-null answer wins.
	 */
	public String findActiveInterface(){

			if(hasRouteFile()){
				
				String iface = findRouteInterface();
				if(iface!=null) return iface;
				
			}
			
			String route_iface = readDefaultRouteIface();
			if(route_iface!=null) {
						return route_iface;
			}
				
			String iface_name = findInterfaceByName();
			if(iface_name!=null) return iface_name;	
	
		return null;
		
	}
	
	/**
	 * Returns 0 when the file is missing, empty or not positive. Non-numeric content makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	double readWifiLimit() {
		String str = readFirstLine(dataDir + "/.wifitup.conf");
		if (str != null) {
			
			int limit = Integer.parseInt(str);
			if (limit > 0) { return limit; }
		}
		return 0;
	} 
	
	double readUsbLimit() { 
		String str = readFirstLine(dataDir + "/.usbtup.conf");
		 
		if (str != null) {
			
			int limit = Integer.parseInt(str);
			if (limit > 0) { return limit; }
		}
		return 0;
	} 
	
	double readBluetoothLimit() { 
		String str = readFirstLine(dataDir + "/.bluetup.conf");
		 
		if (str != null) {
			
			int limit = Integer.parseInt(str);
			if (limit > 0) { return limit; }
		}
		return 0;
	} 
	
	void writeWifiLimit(int limit) {
		writeTextFileSynced(dataDir + "/.wifitup.conf", Integer.toString(limit));
	}
	
	void writeUsbLimit(int limit) {
		writeTextFileSynced(dataDir + "/.usbtup.conf", Integer.toString(limit));
	}
	
	void writeBluetoothLimit(int limit) {
		writeTextFileSynced(dataDir + "/.bluetup.conf", Integer.toString(limit));
	}
	
	 /**
	  * Type 1 reads .full.conf and type 2 reads .block.conf. Any other type leaves the path empty,
	  * which reads as an empty list. Each line is used whole, since readLine output never contains
	  * "\n"; a blank line gives an empty entry.
	  */
	 ArrayList loadConfigPackages(int list_type) {
		ArrayList result = new ArrayList();
		
		String file = "";
		
		if(list_type==1)
		{
			
			file = dataDir + "/.full.conf";
			
		} else if (list_type==2){
			
			file = dataDir + "/.block.conf";
			
		} 
		ArrayList list = readLines(file);
		if (!list.isEmpty()) {
			
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				String line = (String) iter.next();
				String first_part = line.split("\n")[0];
				if (first_part != null) { result.add(first_part); }
			}
		}
		return result;
	}
	
	public String getNetworkLabel(int network_id) {
		String label = new String();
		 
		new Constants();
		
        if(network_id==6)
        { 
           label = String.format("%s", "Wifi Tethering");
        }
        else if(network_id==7)
        { 
			label = String.format("%s", "Usb Tethering");
        } else if(network_id==8)
        { 
			label = String.format("%s", "Bluetooth Tethering");
        }
        else if(network_id==1) {
        	label = String.format("%s", "Mobile");
	       } 
	       else if(network_id==2)
	       { 
	          label = String.format("%s", "Wifi Access");
	       }
	       else if(network_id==3)
	       {   
	          label = String.format("%s", "Bluetooth Access");
	       }
	       else if(network_id==4)
	       { 
	          // Network 4 gets an empty label and unknown ids a single space, so the title never
	          // reads "null".
	          label = "";
	       }
	       else { label = String.format("%s", " "); }
        
		return label;
	}
	
	Notification buildNotification(Context context) {
		 Notification notification = new Notification();
		 
		 NotificationCompat.Builder builder = buildNotificationBuilder(context, null);
		 NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		     
		 notification = builder.build();
		     
		 // Ongoing plus no-clear keeps the notification from being swiped or cleared by "clear
		 // all".
		 notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR; 
		     
		 return notification; 
	}
	
	int getTetherLimit(int networkId) {
		int result = 0;
		
		new Constants();
		
		if(networkId == 6) { 
			
			// The stored limit is divided by 8, e.g. a stored 8000 gives 1000. Integer division,
			// so a stored 7 gives 0.
			result = (int) readWifiLimit()/8;
			
		}  else if(networkId == 7) {
        	
        	result = (int) readUsbLimit()/8;
        	
        } else if(networkId == 8) {
        	
        	result = (int) readBluetoothLimit()/8;
        	
        }
		
		return result;
	 }
	
	@TargetApi(Build.VERSION_CODES.O)
	NotificationChannel createChannel(Context context){
		
		NotificationChannel notificationChannel = null;
		
		// Returns null below API 26; callers only use the channel on 26 and up. Creating a channel
		// that already exists with this id is allowed by the platform, so this can run on every
		// notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 notificationChannel = new NotificationChannel(
				 "bwr10001", "bwr_channel",
                 NotificationManager.IMPORTANCE_LOW);
		notificationManager.createNotificationChannel(notificationChannel);
		}
		
		return notificationChannel;
	}
	
	public CopyOnWriteArrayList getInstalledInternetApps(Context context){
		
		int i = 0;
		
		CopyOnWriteArrayList app_list = new CopyOnWriteArrayList();
		
		PackageManager packageManager = context.getPackageManager();
		
		for (ApplicationInfo packageInfo : packageManager.getInstalledApplications(PackageManager.GET_META_DATA )) {
		    
			try {
				
				PackageInfo pInfo = packageManager.getPackageInfo(packageInfo.packageName, PackageManager.GET_PERMISSIONS);
				
				if(hasPermission(pInfo, Manifest.permission.INTERNET, context)) {
					
					CharSequence name = packageManager.getApplicationLabel(packageInfo);
					
					if(debugEnabled){
						System.out.println(name);
						System.out.println(packageInfo.processName);
						System.out.println(packageInfo.uid);
					}
					
					AppEntry entry = new AppEntry();
					
					entry.label = pInfo.applicationInfo.loadLabel(packageManager).toString();
					
					entry.packageName = new String(packageInfo.processName);
					
					entry.speed = packageInfo.uid;
					
					entry.icon = pInfo.applicationInfo.loadIcon(packageManager);
					
					// FLAG_SYSTEM is bit 0, so the masked value is either 0 or 1.
					boolean isSystemPackage = (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1? true:false;
					
					// system apps are listed first
					if(isSystemPackage){
						
						// Inserting at index 0 puts system apps first, in reverse of the order
						// they were found.
						app_list.add(0,entry);
					} else {
						app_list.add(entry);
					}
					
					i++;
					
				}
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		    
		}
		
		if(debugEnabled){
			System.out.println(i);
		}
		
		// Returns null rather than an empty list when no app requests INTERNET.
		if(app_list.isEmpty()) return null;
		return app_list;
		
	}
	
	public int getPrefInt(Context context, String pref_name){
	    
		// "<package>_preferences" is the default shared preferences file. MODE_MULTI_PROCESS makes
		// the read pick up writes from other processes. A missing key reads as 0.
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName() + "_preferences" , Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		
		int updateVersion = pref.getInt(pref_name, 0);
		
		return updateVersion; 
		
	}
	
	public String getPrefString(Context context, String pref_name){

		SharedPreferences pref = context.getSharedPreferences(context.getPackageName() + "_preferences" , Context.MODE_PRIVATE );

		String updateVersion = pref.getString(pref_name, "");

		return updateVersion;

	}
	
	void setTetherLimit(int networkId, int tempLimit) {
		new Constants();
		if(networkId==6)
        { 
           writeWifiLimit(tempLimit);
        }
        else if(networkId==7)
        { 
        	
        	writeUsbLimit(tempLimit);
        	
        } else if(networkId==8)
        { 
        	
        	writeBluetoothLimit(tempLimit);
        	
        }
		
	}
	
	public void putPrefInt(Context context, String pref_name, int value){
				
		if(debugEnabled) {   System.out.println("putsharedkey  :" + value + "for" + context); }
		
		SharedPreferences pref = context.getSharedPreferences(context.getPackageName() + "_preferences" , Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putInt(pref_name, value);
		
		editor.apply();
	}
	
	public boolean updateUsageAlert(Context context, String iface, int network_id, long tetherLimit, long ruleBytes, TimeHolder holder, long lastCumulative, boolean upload){

		long bytes[] = null;
		
		 // Source priority is sysfs, then /proc/net/dev, then TrafficStats or ifconfig. Only the
		 // slot for the requested direction is filled: [0] for download, [1] for upload.
		 if(hasSysfsStats)
		 {
			bytes = getSysfsBytes(iface, upload);
		 } else if(hasProcNetDev) {
				bytes = getBytesForIface(iface, upload);
			 } else {
					bytes = getTrafficPair(context, iface, network_id, upload);
		 	}
		
			if(!upload) {
				
				if(debugEnabled) {  System.out.println(bytes[0]);  }
				
				if (debugEnabled) {
					Log.e(logTagV2, "Down checking Net");
				}
				
				// A counter of 0 or -1 means the source could not be read. The method reports "not
				// reached" and leaves holder unchanged.
				if(bytes[0]<=0) { return false; }
				
				// A counter within 2000 of the limit counts as reached. Example: limit 1000000,
				// ruleBytes 400000, counter 1500000, lastCumulative 900000 gives 400000 + 600000 =
				// 1000000, which is not below 998000. So holder.value becomes the limit and the
				// method returns true.
				if(ruleBytes + (bytes[0] - lastCumulative) < tetherLimit - 2000) {
				
					// Below the limit, holder gets only the delta since lastCumulative. ruleBytes
					// is not added in.
					holder.value = (bytes[0] - lastCumulative);
				
					if(debugEnabled){ 
					      System.out.println(holder.value); }
					
				} else {
					
					holder.value = tetherLimit; return true;
					
				} 
				
			} else if(upload){
				
				if(bytes[1]<=0) { return false; }
				
				if(debugEnabled){ Log.e(logTagV2, "up checking tethering");  }

				if(debugEnabled) {  System.out.println(bytes[1]); }
				
				if(debugEnabled) {  System.out.println(lastCumulative); }
				
				if(debugEnabled) { System.out.println(ruleBytes + (bytes[1] - lastCumulative)); }
				
				if(ruleBytes + (bytes[1] - lastCumulative) < tetherLimit - 2000) {
					
					holder.value = (bytes[1] - lastCumulative);
						
					if(debugEnabled){
						System.out.println("RUNNING before ");
					}
					
					if (debugEnabled) { System.out.println(holder.value); }
					
					return false;
				} else {
					
					holder.value = tetherLimit; 
				
					if(debugEnabled){
						System.out.println("RUNNING after");
					}
					
					if (debugEnabled) { System.out.println(holder.value); }
					
					 return true;
				}
				
			}
			
			return false;
		
	}
	 
	 /**
	  * Returns the trimmed first line. Returns null when the file is missing, unreadable or empty,
	  * or when reading fails.
	  */
	 public String readFirstLine(String path) {
		 
		 	String  line = null;
		  	
		 	File localFile = new File(path);
		  	
		  	if(!isReadableFile(path)) { return null; }
		  	
		  	InputStream ins = null;
		  	
		  	BufferedReader buffered = null;
		  	
		  	try {
					
			    	 ins = new FileInputStream(localFile);
			    	 
			    	 buffered = new BufferedReader(new InputStreamReader(ins), 8192);
				   
			    line = buffered.readLine();
			    
			    if(line!=null){
			    	return line.trim();
			    } else { return null; }
			   	    
			} catch (Exception ex) { 
			    	
			    if(debugEnabled) {
					Log.d(logTag, "Unexpected error - Here is what I know: "+ex.getMessage());
				}
				
				return null; 
				
			} finally { 
				
					if (ins!=null) {
						 try {
							ins.close();
							buffered.close();
						} catch (Exception e){}
					}
			} 
		 
	 }
	 
	 /**
	  * Unreadable files give an empty list. A read error keeps the lines read so far, each
	  * trimmed.
	  */
	 public ArrayList readLines(String path) {
		 
		 ArrayList list = new ArrayList();
		 
		 File localFile = new File(path);
		 
		 if (localFile.canRead()) {
			 
			 InputStream ins = null;
			 
			 BufferedReader buffered = null;
			 
			 try {
				 
				 ins = new FileInputStream(localFile);
				 
				 buffered = new BufferedReader(new InputStreamReader(ins), 8192);
				 
				 String line;
				 
				 while ((line = buffered.readLine()) != null) {
					 list.add(line.trim());
				 }
				 
			 } catch (Exception ex) {
				 
				 if(debugEnabled) {
					 Log.d(logTag, "Unexpected error - Here is what I know: "+ex.getMessage());
				 }
				 
			 } finally {
				 
				 try {
					 ins.close();
					 buffered.close();
				 } catch (Exception e){}
			 }
		 }
		 
		 return list;
	 }
	 
	 
	 String serializeRule(FirewallRule rule){
		 
		 if(debugEnabled) {System.out.println(rule.state); }
		 
		 // Example output:
		 // "i:3;n:6;d:0;u:0;fd:0;nt:0;a:1000000;r:250000;e:1;rn:Home;fs:0;wt:0;sv:1".
		 // parseRuleStats reads the same keys back.
		 String serialized = String.format("i:%d;n:%d;d:%d;u:%d;fd:%d;nt:%d;a:%d;r:%d;e:%d;rn:%s;fs:%d;wt:%d;sv:%d",
		  		
	  		            rule.ruleId, 
	  				    rule.type, 
	  				    rule.downLimit, 
	  				    rule.upLimit,
	  				    rule.fallbackDown,
	  				    rule.notifyType,
	  				    rule.quota,
	  				    rule.lastUsed,
	  				    rule.state,
		  				rule.ruleName,
		  				rule.repeat,  
		  				rule.warnEnabled, 
		  				rule.priority);
		 
		 if(debugEnabled) {System.out.println(serialized); }
		 
		 return serialized;
		 
	 }
	 
	 FirewallRule parseRuleStats(String rule_serialized)
		{
		  
		FirewallRule rule = new FirewallRule();
		
		if(rule_serialized==null) return null;
		
		// This is only a check that these letters appear somewhere in the string. Input without
		// them yields a default Rule, and only null input yields null.
		if(rule_serialized.contains("i") && 
			rule_serialized.contains("d") && 
			rule_serialized.contains("u") && 
			rule_serialized.contains("a") && 
			rule_serialized.contains("r") && 
			rule_serialized.contains("e") && 
			rule_serialized.contains("rn"))
		{
		
				// Keys match case-insensitively. Every field needs a value after its colon:
				// "x:".split(":") has one element, so pairs[1] would throw. A rule name containing
				// ';' or ':' is cut at that character. "sv" is written by serializeRule but not
				// read back here.
				String[] lines = rule_serialized.split(";");
				
				for (String line : lines){
					
				     String[] pairs = line.split(":");
				     
					if(pairs[0].equalsIgnoreCase("i")) {
						rule.ruleId = Integer.parseInt(pairs[1]); }
					
					if(pairs[0].equalsIgnoreCase("n")) {
						rule.type = Integer.parseInt(pairs[1]); }
					
					if(pairs[0].equalsIgnoreCase("d")) {
						rule.downLimit = Integer.parseInt(pairs[1]); }
					
					else if(pairs[0].equalsIgnoreCase("u")) {
						rule.upLimit = Integer.parseInt(pairs[1]); }
					
					else if(pairs[0].equalsIgnoreCase("a")) {
						rule.quota = Long.parseLong(pairs[1]); }
					
					else if(pairs[0].equalsIgnoreCase("r")) {
						rule.lastUsed = Long.parseLong(pairs[1]); }
					
					else if(pairs[0].equalsIgnoreCase("e")) {
						rule.state = Integer.parseInt(pairs[1]); }
					
					else if(pairs[0].equalsIgnoreCase("fd")) {
						rule.fallbackDown = Integer.parseInt(pairs[1]); }
					
					else if(pairs[0].equalsIgnoreCase("nt")) {
						rule.notifyType = Integer.parseInt(pairs[1]); }
					
					else if(pairs[0].equalsIgnoreCase("rn")) {
						
						if(debugEnabled) {System.out.println("pairs[1]"); }
						
						if(debugEnabled) {System.out.println(String.valueOf(pairs[1])); }
						
						rule.ruleName = String.format("%s", String.valueOf(pairs[1]));}
					
					else if(pairs[0].equalsIgnoreCase("fs")) {
						rule.repeat = Integer.parseInt(pairs[1]); }
					
					else if(pairs[0].equalsIgnoreCase("wt")) {
						rule.warnEnabled = Integer.parseInt(pairs[1]); }
					
				}
			
		}    
		return rule;    
		}
	
	/**
	 * Entries match when processName equals a config line exactly.
	 */
	CopyOnWriteArrayList filterAppsByType(int list_type, CopyOnWriteArrayList full_apps){
		
		CopyOnWriteArrayList result = new CopyOnWriteArrayList();
		
		ArrayList listed_procs = loadConfigPackages(list_type);
		
		if (!listed_procs.isEmpty()) {
			
			for (Iterator iter = listed_procs.iterator(); iter.hasNext();) {
				
				String process_name = (String) iter.next();
				
				for (Iterator it = full_apps.iterator(); it.hasNext();)
				{
					AppEntry next_app = (AppEntry) it.next();
					
					if(next_app.packageName.compareTo(process_name)==0)
					{
						result.add(next_app);
						// Removing while iterating works because a CopyOnWriteArrayList iterator
						// walks a snapshot. The caller's list is changed: matched entries move out
						// of full_apps into the result, so each app lands in at most one filtered
						// list.
						full_apps.remove(next_app);
					}
				}
				
			}
		}
		return result;
	}
	
	protected NotificationCompat.Builder buildNotificationBuilder(Context context, FirewallRule rule) {
		 
		 Intent activityIntent = null;
		 
		 @SuppressLint("NewApi") PackageManager manager = context.getPackageManager();
		 
		 activityIntent = manager.getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
		 
		 if(rule!=null) {
			   activityIntent.putExtra("network_id", rule.type);
			   activityIntent.putExtra("rule_id", rule.ruleId);
			   activityIntent.putExtra("type_notif", 1);
		 }
		  
	        // A fixed request code with FLAG_UPDATE_CURRENT makes each rebuild replace the extras
	        // of the same pending intent. FLAG_IMMUTABLE is required by the platform from API 31.
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, 10001, activityIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);  
	        
	        NotificationCompat.Builder builder = null;
	        
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	       
	        @SuppressLint("NewApi") NotificationChannel notificationChannel = createChannel(context);
	        
	        builder = new NotificationCompat.Builder(context, notificationChannel.getId())
	        		.setSmallIcon(DrawableIds.notificationIcon)
	                .setContentIntent(pendingIntent)
	                .setContentTitle("")
	                .setContentText("");
	        
	        } else {
	        	   builder = new NotificationCompat.Builder(context)
	        			   .setSmallIcon(DrawableIds.notificationIcon)
	                       .setContentIntent(pendingIntent);
	        }
	        
	        builder.setCustomContentView(buildRemoteViews(context,rule));
	        
	        return builder;
	  }
	 
	void sendNotification(Context context, FirewallRule rule, boolean publish){
		 
	     NotificationCompat.Builder builder = buildNotificationBuilder(context,rule);
	     
	     NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    	 
	     if(rule==null) { if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  builder.setPriority(NotificationCompat.PRIORITY_MAX); } else {  builder.setPriority(NotificationCompat.PRIORITY_MIN); } }
	     
	     Notification notification = builder.build();
	     
	     if(debugEnabled) {  System.out.println("Sending notif 10001 " + formatBytes(rule.lastUsed) + "/" + formatBytes(rule.quota)); 
	     
	     }
	     
	     notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR; 
	     
	     if(publish)
	     {     
	        // The status notification always uses id 10001, so publishing updates it in place and
	        // cancel removes it.
	        notificationManager.notify(10001, notification);  
	     } else {
	    	 
	    	 notificationManager.cancel(10001);
	    
	     }
	}
	
	public void showAlertNotification(Context context, String title, String text, int network_id, int rule_id, boolean playSound){
		
		NotificationCompat.Builder builder = null;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			
			@SuppressLint("NewApi") NotificationChannel notificationChannel = createChannel(context);
			
			builder = new NotificationCompat.Builder(context, notificationChannel.getId())
					.setSmallIcon(DrawableIds.notificationIcon)
					.setContentTitle(title)
					.setContentText(text);
			
		} else {
			builder = new NotificationCompat.Builder(context)
					.setSmallIcon(DrawableIds.notificationIcon)
					.setContentTitle(title)
					.setContentText(text);
		}
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		if(playSound) { builder.setSound(alarmSound); }
		
		// Each network id gets its own pending intent, e.g. network 6 uses request code 10007.
		// FLAG_ONE_SHOT makes it usable once.
		int requestCode = network_id + 10001;
		
		Intent activityIntent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
		
		activityIntent.putExtra("network_id", network_id);
		activityIntent.putExtra("rule_id", rule_id);
		activityIntent.putExtra("type_notif", 1);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, activityIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		
		builder.setContentIntent(pendingIntent);
		
		builder.setAutoCancel(true);
		
		builder.addAction(0, "Tap to View", pendingIntent);
		
		Notification notification = builder.build();
		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// Alerts all use notification id 0, so a new alert replaces the previous one without
		// touching the status notification 10001.
		notificationManager.notify(0, notification);
	}
	
	/**
	 * Checks only the requested permissions in the manifest, not whether they were granted.
	 */
	public boolean hasPermission(PackageInfo info, String permission_name, Context context){
		
		try {
			
			if (info.requestedPermissions != null) {
				for (String p : info.requestedPermissions) {
					    if (p.equals(permission_name)) {
					         return true;
					     }
					}
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}
	
		return false;
	}
	
	/**
	 * True when a "su" file exists in any listed directory. The constructor stores this in
	 * hasRoot, which gates parseIfconfigBytes.
	 */
	public boolean isRooted(){
		
		String paths[] = {"/sbin/", "/system/bin/", "/system/xbin/", "/system/sbin/", "/data/local/xbin/", "/data/local/bin/", "/data/local/sbin/", "/su/bin/", "/vendor/bin/", "/su/xbin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
		Boolean result = false;
		for (String path : paths) {
			File f = new File(path + "su");
			if (f.exists()) { 
				result = true;
				break; 
			}
		}
		return result;
	}
	
	public boolean isReadableFile(String path){
		
        File localFile = new File(path);
        
        boolean result = false;
        
        if ((localFile.exists()) && (localFile.canRead())) { result=true; }
		
        return result;
        
	}
	
	@SuppressLint("NewApi") public boolean isFirewallActive(Context context){
		
	    int active = getPrefInt(context, "BWR_FW_ACTIVE");
	    
	    System.out.println("is_fw_active :"+ active + "for " + context);
	    boolean result = false;
	    
	    if(active > 0) { result = true; }

        return result;
	    
	}
	
	public boolean isAppFirewallActive(Context context){
		
	    int active = getPrefInt(context, "BWR_APP_FW_ACTIVE");
	    
	    if(debugEnabled) {   System.out.println("is_fw_active :"+ active + "for " + context); }
	    boolean result = false;
	    
	    if(active > 0) { result = true; }

        return result;
	    
	}
	
	public boolean isPremiumApp(Context context){
		
	    int premium = getPrefInt(context, "BWR_PREMIUM_APP");
	    
	    if(debugEnabled) {   System.out.println("BWR_PREMIUM_APP defaults to : "+ premium); }
	    boolean result = false;
	    
	    if(premium > 0) { result = true; }

        return result;
	    
	}
	
	public boolean isRated(Context context){
		
	    int rated = getPrefInt(context, "BWR_PREF_KEY_RATED");
	    
	    boolean result = false;
	    
	    if(rated > 0) { result = true; }
        return result;
	    
	}
	
	public void setDataDir(String dataDir) {
		this.dataDir = dataDir;
	}
	
	public boolean isFeatureAvailable() {
		return false;
	}
	
	@SuppressLint("NewApi") public void applyQosMarks(int qos_id, String iface)
	{
		
		if(debugEnabled) { System.out.println("qos_id:" + qos_id); }
		if(debugEnabled) { System.out.println("ifc:" + iface); }
		
		if(iface==null) { return; }
		
		new Constants();
		
		List<String> commands = new ArrayList<String>();
		
		// Teardown goes flush, unlink from POSTROUTING, then delete, because iptables refuses to
		// delete a chain that still has rules or references. "|| true" keeps these steps from
		// failing when the chain does not exist yet, as on the first run.
		commands.add(String.format("iptables -tmangle -F bwr_post || true"));
		
		commands.add(String.format("iptables -t mangle -D POSTROUTING -o %s -j bwr_post || true", iface));
	    
		commands.add(String.format("iptables -t mangle -X bwr_post || true "));
		
		commands.add(String.format("iptables -t mangle -N bwr_post"));
	    
	    commands.add(String.format("iptables -t mangle -I POSTROUTING -o %s -j bwr_post",iface));
	    
	    // Every app in fullApps gets the same mark 1000; qos_id does not reach the per-app rules.
	    Iterator<AppEntry> apps = fullApps.iterator();
	    
	    while(apps.hasNext()){
	    	
	    	AppEntry app = apps.next();
	    	
	    	commands.add(String.format("iptables -t mangle  -A bwr_post  -m owner --uid-owner %d -j MARK --set-mark %d", app.speed, 1000));
		    
	    }
	    
	    // -I puts this app's own uid at the head of the chain, ahead of the appended marks, and
	    // classifies it into class 1:12.
	    commands.add(String.format("iptables -t mangle  -I bwr_post  -m owner --uid-owner %s -j CLASSIFY --set-class %d:12",android.os.Process.myUid(), 1));
	    
	    String script = "\n";
	    
	    for (String str : commands) {
	    	
	    	script+=str  + "\n";
	    	
	    }
	    
	    if(debugEnabled) {System.out.println(script); }
	    
	    String mvscript = dataDir + "/iptpostfile"; 
		
		writeTextFileSynced(mvscript, script);
		 
		String exec_mvscript = "chmod 777 " + mvscript;
		
		ShellCommand shell1 = new ShellCommand();
		
		 try { shell1.execute(exec_mvscript);
		  } catch (Exception e1) {
		   e1.printStackTrace();
		  }  
		 
		// The "2" is passed to the script as $1. The script file is deleted after running, or
		// after a failure to run.
		final String param = "sh " + mvscript + " " + 2 + " >/dev/null";
		ShellCommand shell = new ShellCommand();
		 
		try {

				shell.execute(param);
				File file = new File(mvscript);
				
				if (file.exists()) {
					file.delete();
				} 

		} catch (Exception e) { 
		 	
			File file = new File(mvscript);
			
			if (file.exists()) {
				file.delete();
			}
			
			e.printStackTrace(); 
			 
		}  
	}
	
	
	@SuppressLint("NewApi") public void applyPreroutingMark(int qos_id, String iface)
	{
		
		List<String> commands = new ArrayList<String>();
		
		commands.add(String.format("iptables -tmangle -F bwr_pre || true"));
		
		commands.add(String.format("iptables -t mangle -D PREROUTING -i %s -j bwr_pre || true", iface));
	    
		commands.add(String.format("iptables -t mangle -X bwr_pre || true"));
		
		commands.add(String.format("iptables -t mangle -N bwr_pre || true"));
	    
	    commands.add(String.format("iptables -t mangle -I PREROUTING -i %s -j bwr_pre", iface));

	    // The mark is qos_id + 1000, so qos_id 5 marks incoming packets on iface with 1005.
	    commands.add(String.format("iptables -t mangle -I bwr_pre -i %s -j MARK --set-mark %d", iface, qos_id+1000));
	    
	    String script = "\n";
	    
	    for (String str : commands) {
	    	
	    	script+=str  + "\n";
	    	
	    }
	    
	    if(debugEnabled) {System.out.println(script); }
	    
	    String mvscript = dataDir + "/iptprefile"; 
		
		writeTextFileSynced(mvscript, script);
		 
		String exec_mvscript = "chmod 777 " + mvscript;
		
		ShellCommand shell1 = new ShellCommand();
		
		 try { shell1.execute(exec_mvscript);
		  } catch (Exception e1) {
		   e1.printStackTrace();
		  }  
		 
		final String param = "sh " + mvscript + " " + 2 + " >/dev/null";
		ShellCommand shell = new ShellCommand();
		 
		try {

				shell.execute(param);
				File file = new File(mvscript);
				
				if (file.exists()) {
					file.delete();
				} 

		} catch (Exception e) { 
		 	
			File file = new File(mvscript);
			
			if (file.exists()) {
				file.delete();
			}
			
			e.printStackTrace(); 
			 
		}  
	}
	
	public void removeOutputRules(String iface){
		
		List<String> commands = new ArrayList<String>();
		
		commands.add(String.format("iptables -F bwr_out || true"));
		
		commands.add(String.format("iptables -t filter -D OUTPUT -o %s -j bwr_out || true", iface));
	    
		commands.add(String.format("iptables -t filter -X bwr_out || true"));
	    
	    String script = "\n";
	    
	    for (String str : commands) {
	    	
	    	script+=str  + "\n";
	    	
	    }
	    
	    if(debugEnabled) {System.out.println(script); }
	    
	    String mvscript = dataDir + "/remiptfile"; 
		
		writeTextFileSynced(mvscript, script);
		 
		String exec_mvscript = "chmod 777 " + mvscript;
		
		ShellCommand shell1 = new ShellCommand();
		
		 try { shell1.execute(exec_mvscript);
		  } catch (Exception e1) {
		   e1.printStackTrace();
		  }  
		 
		final String param = "sh " + mvscript + " " + 2 + " >/dev/null";
		ShellCommand shell = new ShellCommand();
		 
		try {

				shell.execute(param);
				File file = new File(mvscript);
				
				if (file.exists()) {
					file.delete();
				} 

		} catch (Exception e) { 
			
			e.printStackTrace(); 
			 
		}  
	}
	
	public void disableOutputRules(Context context, int network_id, String iface){
		removeOutputRules(iface);
	}
	
	
	public String formatBytes(long bytes){
		
		String result = "";
		
		DecimalFormat formatter = new DecimalFormat("#");
		
		// Decimal units, and DecimalFormat rounds half-even: 2500000000 gives "2.5 GB", 1234567
		// gives "1.2 MB", 1234 gives "1 KB", 999 gives "999 B".
		if (bytes >= 1000000000) {
			formatter.applyPattern("#.##");
			result = formatter.format(bytes / 1000000000.0) + " GB";
		}
		else if (bytes >= 1000000) {
			formatter.applyPattern("#.#");
			result = formatter.format(bytes / 1000000.0) + " MB";
		} else if (bytes >= 1000) {
			result = formatter.format(bytes / 1000.0) + " KB";
		} else {
			result = String.format("%d B",bytes);
		}
		
		return result;
		
	}
	
	public String formatRate(long bits){
		
		// Anything below 1000, including negatives, shows "0 Kb". 1500000 gives "1.5 Mbps".
		String result = new String("0 Kb");
		NumberFormat formatter = new DecimalFormat("#.##");
		
		if (bits >= 1000000) {
			result = formatter.format(bits / 1000000.0) + " Mbps";
		} else if (bits >= 1000) {
			result = formatter.format(bits / 1000.0) + " Kbps";
		}
		
		return result;
		
	}
	
	public ItemInfo getNetworkTypeInfo(int type){
		
		ItemInfo info = new ItemInfo();
		
		switch (type) {
			case 1:
				info.label = "GSM - GPRS";
				break;
			case 2:
				info.label = "GSM - EDGE";
				break;
			case 3:
				info.label = "UMTS";
				break;
			case 4:
				info.label = "CDMA";
				break;
			case 5:
				info.label = "CDMA - EVDO 0";
				break;
			case 6:
				info.label = "CDMA - EVDO A";
				break;
			case 7:
				info.label = "CDMA - 2000";
				break;
			case 8:
				info.label = "UMTS - HSDPA ";
				break;
			case 9:
				info.label = "UMTS - HSUPA ";
				break;
			case 10:
				info.label = "UMTS - HSPA ";
				break;
			default:
				info.label = "Unknown";
				break;
		}
		
		info.width = 0;
		info.height = 0;
		
		return info;
	}
	
	/**
	 * Without the config file every option counts as present.
	 */
	public boolean isSupported(){
		
		File config = new File("/proc/config.gz");
		
		if(config.exists() && config.canRead()){
			return Preferences.configHasOption("CONFIG_NET_SCHED=") &&
				Preferences.configHasOption("CONFIG_NET_SCH_HTB=") &&
				Preferences.configHasOption("CONFIG_NET_CLS_U32");
		} 
		
		return true;
	}
	
	public long[] getSysfsBytes(String iface, boolean upload){
		
		long[] results = {-1,-1};
		
		// The slot not requested stays -1. A file that exists but fails to read gives 0.
		if(iface==null || iface.equals("")) return results;
		
		if(upload) {
			
			results[1] = readStatFile(String.format("/sys/class/net/%s/statistics/tx_bytes", iface));
			return results;
		}
		
		results[0] = readStatFile(String.format("/sys/class/net/%s/statistics/rx_bytes", iface));
		
		return results;
		
	}
	
	public boolean canReadSysfsStats(){
		
		boolean result = false;
		
		if(isReadableFile("/sys/class/net/lo/statistics/rx_bytes"))
		{
			result = true;
		}
		
		return result;
		
	}
	
	public boolean canReadProcNetDev(){
		
		boolean result = false;
		
		if(isReadableFile("/proc/net/dev"))
		{
			result = true;
		}
		
		return result;
		
	}
	
	public boolean hasRouteFile(){
		
		boolean result = false;
		
		if(isReadableFile("/proc/net/route"))
		{
			result = true;
		}
		
		return result;
		
	}
	
	public String getIfaceIp(String iface){
		
		 AsyncTask asyncTask = new BackgroundTask() {
			   
			    @SuppressWarnings("rawtypes")
				@Override
			    protected String doInBackground(String... params) {
			     
			   String ip = params[0];
			   
			   NetworkInterface intf = null;
			   
			   if(iface==null) return "0.0.0.0";
			   
			   try {
				    	intf = NetworkInterface.getByName(iface);
				    	 
				} catch (Exception e) { return null; }
			   
			   if(intf!=null) {
				   
				   Enumeration addresses = intf.getInetAddresses();
				   
				   while (addresses.hasMoreElements()) {
				   
					   InetAddress inetAddress = (InetAddress) addresses.nextElement();
					   
					   // The first non-loopback, non-link-local IPv4 address wins. IPv6 addresses
					   // only set "IPv6-Addr", which a later IPv4 address still replaces.
					   if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
					        
					        if (inetAddress instanceof Inet4Address) {
					        	
					            ip = inetAddress.getHostAddress();
					            
					            break;
					            
					        } else { ip = "IPv6-Addr"; }
					   }
				   }
			   }
			   
			   return ip;
			   
			    }

				@Override
				protected void onPostExecute(String arg0) {
					
				}
			    
			  };
			  try {
				return (String) asyncTask.execute(new String[]{"0.0.0.0"}).get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		
		return "0.0.0.0";
		
	}
	
	public long[] readNetDevBytes(String iface){
		
		long[] result = {0,0};
		
		// Returns {0,0} here, unlike the sysfs path, which uses -1 for "unknown".
		if(iface==null || iface.equals("")) return result;
		ArrayList list = readLines("/proc/net/dev");
		
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			String line = (String) iter.next();
			if (line != null && line.startsWith(iface + ":")) {
				// After ':' becomes a space, fields[0] is the interface name, fields[1] is
				// received bytes and fields[9] is transmitted bytes. Example: "eth0: 1000 10 0 0 0
				// 0 0 0 2000 20 ..." gives {1000, 2000}.
				String replaced = line.replace(':', ' ');
				String[] fields = replaced.split(" +");
				result[0] += Long.parseLong(fields[1]);
				result[1] += Long.parseLong(fields[9]);
			}
		}
		
		return result;
		
	}
	
	
	public long getTrafficBytes(String traffic_iface, boolean upload){
		
	    long[] bytes = readNetDevBytes(traffic_iface);
	    
	    if(!upload){
	    	return bytes[0];
		} else {
			return bytes[1];
		}
		 
	}
	
	long[] getBytesForIface(String iface, boolean upload){
		
		long[] results = {-1,-1};
		
		if(iface==null || iface.equals("")) return results;
		
		if(upload) {
			
			results[1] = getTrafficBytes(iface, upload);
			
			return results;
		}
		
		results[0] = getTrafficBytes(iface, upload);
		
		return results;
		
	}
	
	public long getBytesForType(Context context, String iface, int type, boolean upload){
		
		if(iface!=null && !iface.equals("")) {
		    if(!hasSysfsStats)
		    {
				 if(hasProcNetDev)
					{
					return getTrafficBytes(iface, upload);
					} else {
						return getTrafficByType(context, iface,type,upload);
					}
		    } else {
		    	
		    	if(upload)
				{
					
					return readStatFile(String.format("/sys/class/net/%s/statistics/tx_bytes", iface));
				}
				
				return readStatFile(String.format("/sys/class/net/%s/statistics/rx_bytes", iface));
		    }
		    
		}
		
		return -1;
		 
	}
	
	public long getTrafficByType(Context context, String iface, int type, boolean upload){
		
		long result = -1;
		new Constants();
		
		// 1: mobile, 2: wifi, 3 and 4: not measured, 6 to 8: tethering
		if(type == 1) {
			
		   if(upload) {  result = TrafficStats.getMobileTxBytes(); }
		    else { result = TrafficStats.getMobileRxBytes(); }
		   
		} else if(type == 2) { 
			
			// "Wifi" here is all non-mobile traffic: total minus mobile. TrafficStats returns -1
			// when counters are unsupported.
			if(upload) {  result = TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes(); }
			else { result = TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes(); }
			
		}  else if(type == 4 || type == 3) { 
			
			// Types 3 and 4, and any type not listed, give -1.
			return -1; 
			
		} else if(type == 6){
		
			result = parseIfconfigBytes(iface, upload);
                   
		}  else if(type == 8){
			
			result = parseIfconfigBytes(iface, upload);
		
		} else if(type == 7){
			
			result = parseIfconfigBytes(iface, upload);
		}
			
		return result;
		
	}
	
	long[] getTrafficPair(Context context, String iface, int type, boolean upload) {
		
		long[] result = {-1,-1};
		
		if(upload)
		{
			result[1] = getTrafficByType(context, iface,type,upload);
		} else {
				result[0] = getTrafficByType(context, iface,type,upload);
		}
		
		return result;
		
	}
	
	public boolean writeTextFile(String path, String content) {
		
		OutputStream out = null;
		
		boolean result = true;
		
		// Overwrites the file. Returns false only when closing fails; an open or write error is
		// logged and still returns true. Writers synchronize on this instance.
		if(debugEnabled) Log.d("ifast:", "Writing " + content.length() + " bytes to file: " + path);
                
	    synchronized (this) {	
		        
	            try
	            {
	              out = new FileOutputStream(path);
	              out.write(content.getBytes());
	              out.flush();
	            }
	            catch (Exception e) {
	               
	            	if(debugEnabled) Log.d("ifast:", "Unexpected error - Here is what I know: "+e.getMessage());
	              
	            } finally {
	            	
	                if (out != null) {
	                  
	                  try
	                  {
	                      out.close();
	                  }
	                  catch (IOException localIOException2)
	                  {
	                	  result = false;
	                  }
	                  
	                }
	            }
	        }
	    
		return result;
		
	}
	

	public boolean writeTextFileSynced(String filename, String content){
	    
		OutputStream out = null;
		
		boolean result = true;
		
		if(debugEnabled) Log.d("ifast:", "Writing " + content.length() + " bytes to file: " + filename);
                
	    synchronized (this) {	
		        
	            try
	            {
	              out = new FileOutputStream(filename);
	              out.write(content.getBytes());
	              out.flush();
	            }
	            catch (Exception e) {
	               
	            	if(debugEnabled) Log.d("ifast:", "Unexpected error - Here is what I know: "+e.getMessage());
	              
	            } finally {
	            	
	                if (out != null) {
	                  
	                  try
	                  {
	                      out.close();
	                  }
	                  catch (IOException localIOException2)
	                  {
	                	  result = false;
	                  }
	                  
	                }
	            }
	        }
	    
		return result;
	}
	
	
	public void writeScriptFile(String readable_file, String output_file){
		
		writeTextFileSynced(output_file, "");
		
		// Both passes use the same 13-place letter rotation, which is its own inverse. The text in
		// output_file is rotated here, and the heredoc below rotates it back, so the shell reading
		// the FIFO receives the original text of readable_file.
		String cmd1 = ("cat " +  readable_file  + " | tr 'a-zA-Z' 'n-za-mN-ZA-M' " + ">" +  output_file + "; chmod 777 " + output_file);
		
		ShellCommand shell = new ShellCommand(); 
		  
		 try { 
				shell.executeScript(cmd1);
				   
		  } catch (Exception e) {
				   
			       // readable_file is deleted only when the shell call throws. On success it is
			       // left in place.
			       File file = new File(readable_file);
					
					if (file.exists()) {
						file.delete();
					} 
					   e.printStackTrace();
		  }	
		
		  ArrayList lines = readLines(output_file);
		
		  File file = new File(output_file);
		 
		  file.delete();
		  
		  // The FIFO path is dataDir with "skrypt" appended directly. sh reads the FIFO in the
		  // background while the heredoc feeds it. The heredoc is unquoted, so $ expressions in
		  // the lines are expanded before tr. No line may be exactly EOF_EOF, or the script is cut
		  // short there.
		  String script = ("FIFO=" + dataDir + "skrypt;"
				  			+ "mkfifo $FIFO;"
				  			+ "sh $FIFO &\n" ) + "tr 'a-zA-Z' 'n-za-mN-ZA-M' >$FIFO <<EOF_EOF"  + "\n";
		  
	   if ((lines != null) && (!lines.isEmpty())) {
			for (Iterator localIterator = lines.iterator(); localIterator.hasNext(); ) {
				String str2 = (String)localIterator.next();
				script += str2 + "\n";
			}
	   }
		
	   script += "EOF_EOF\n" + "rm $FIFO >/dev/null 2>/dev/null\n";
	   
	   writeTextFileSynced(output_file, script); 
	   
	}
	
	public long parseIfconfigBytes(String iface, boolean upload){
		
		long result = -1;
		
		if(!hasRoot) return result;
		
		String bytes_stats = "";
		
		ShellCommand cmd = new ShellCommand();
		
		bytes_stats= cmd.run(iface);
		
		// Needs at least two "bytes" segments in the command output. The number is taken after the
		// first colon of each segment.
		String[] stats = bytes_stats.split("bytes");
		
		String rx_str = stats[1].substring(stats[1].indexOf(":")+1, stats[1].indexOf(" "));
		
		String tx_str = stats[2].substring(stats[2].indexOf(":")+1, stats[2].indexOf(" "));
		
		if(upload){
			
			result = Long.parseLong(tx_str);
			
		} else {
			
			result = Long.parseLong(rx_str);
		}
		
		return result;
		
	}
	
	public String checkInterfaceSubnet(String iface_name, String subnet){
	
		AsyncTask asyncTask = new BackgroundTask() {

		    @SuppressWarnings("rawtypes")
		    @Override
		    protected String doInBackground(String... params) {
		    String  result = "false";
		     
		    // The result is the string "true" or "false", never a Boolean. The task is run and
		    // then awaited with get(), so the calling thread blocks until the lookup finishes.
		    if(iface_name==null) return result;
		    
		    NetworkInterface intf = null;
		   
		    try {
		    	intf = NetworkInterface.getByName(iface_name);
		    	 
		   } catch (Exception e) { e.printStackTrace(); return result; }
		    
		    if(intf==null) return result;
		   
		    Enumeration addresses = intf.getInetAddresses();
		   
		     while (addresses.hasMoreElements()) {
		   
		       InetAddress inetAddress = (InetAddress) addresses.nextElement();
		       
		       if (inetAddress.isLoopbackAddress()) continue;
		       
		       // only the first non-loopback IPv4 address is checked
		       if (inetAddress instanceof Inet4Address) {
		
		           String finalAddr = inetAddress.getHostAddress();
		           
		           if(finalAddr.toString().startsWith(subnet)){
		        	   
		        	   result = "true";
		           }
		       
		           return result;
		       }
		     }
		     return result;   
		    }

			@Override
			protected void onPostExecute(String arg0) {
				
			}
		    
		  };
		  try {
			return (String) asyncTask.execute(new String[]{"false"}).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	
	return "false";
	
}
	
	public Boolean isOnSubnet(String iface_name, String subnet){
		
		String on_subnet = checkInterfaceSubnet(iface_name, subnet);
		
		Boolean result = false;
		
		// The reference comparison holds because checkInterfaceSubnet only returns its "true" and
		// "false" string literals, which are interned.
		if(on_subnet=="true") { result=true; }
		
		return result;
	}
	
	public void applyAppQosAsync(Context context, int qos_id, String iface)
	{
		new BackgroundTask()
    	{
         	@Override
    		 protected String doInBackground(String... params) 
    		{
    			
    			installedApps  = getInstalledInternetApps(context);
    			 
    			// The order matters. The full list (type 1) takes its matches out of installedApps
    			// first, so the block list (type 2) only sees the apps that are left.
    			fullApps = filterAppsByType(1,installedApps);  
    			blockApps = filterAppsByType(2,installedApps); 
     			
    			return "";
    		}  
    		 
    		@Override
    		protected void onPostExecute(String result) {	
    			// This runs after doInBackground has assigned fullApps, which applyQosMarks
    			// iterates. Calling applyQosMarks before that point finds fullApps still null.
    			applyQosMarks(qos_id, iface);
    		}
    	}.execute(new String[0]);  
		
	}


}
