package com.admob.android.ads;

/**
 * Stand-in for the AdMob ad service's settings, which no registry serves. There is no service,
 * so the test devices are only kept.
 */
public class AdManager
{
	private static String[] testDevices;

	public static void setTestDevices(String[] devices)
	{
		testDevices=devices;
	}
}
