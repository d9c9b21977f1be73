package com.admob.android.ads;

/**
 * Stand-in for the AdMob ad service's settings, which no registry serves. There is no service,
 * so there is nothing to set.
 */
public class AdManager
{
	public static void setTestDevices(String[] devices)
	{
	}
}
