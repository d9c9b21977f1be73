package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the AdMob ad service's banner view, which no registry serves. It fetches and shows
 * no ads: it only fills its slot with a plain grey box so the layout around it stays the same.
 */
public class AdView extends View
{
	public AdView(Context context)
	{
		super(context);
		setBackgroundColor(Color.GRAY);
	}

	/**
	 * There is no ad service to target or ask, so these leave the slot as it is.
	 */
	public void setKeywords(String keywords)
	{
	}

	public void requestFreshAd()
	{
	}
}
