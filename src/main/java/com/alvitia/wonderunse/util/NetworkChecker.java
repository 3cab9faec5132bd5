/*
 * Reports whether the device has a cellular or Wi-Fi connection. It uses a capability-based check
 * on API 28 and later and a per-type NetworkInfo check on older levels, and any exception along
 * either path is swallowed and reported as false.
 */
package com.alvitia.wonderunse.util;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkChecker 
{
	private final static String TAG = "NwtworkChecker";
	
	public static boolean isNetworkConnected(ConnectivityManager manager)
	{
		boolean result = false;
		try
		{
			// Build.VERSION_CODES.P is API level 28; earlier levels take the NetworkInfo path.
			if  (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				result = getNetworkConnect_new(manager);
			else
				result = getNetworkConnect_old(manager);
		}
		catch (Exception e)
		{
		}
		return result;
	}
	
	private static boolean getNetworkConnect_old(ConnectivityManager manager)
	{
		boolean result = false;
		try
		{
			NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Either type being connected is enough; a null NetworkInfo for a type counts as not
			// connected.
			result = ((mobile != null && mobile.isConnected()) ||
					(wifi != null && wifi.isConnected()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	private static boolean getNetworkConnect_new(ConnectivityManager manager)
	{
		boolean result = false;
		try
		{
			NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
			// Only the active network's transports are tested, so a network with only another
			// transport such as Ethernet yields false; a null capabilities object throws and is
			// caught, leaving false.
			result = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
						networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
