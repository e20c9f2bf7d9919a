package com.wooboo.adlib_android;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the Wooboo ad service's banner view: the ad service is not rebuilt here. It shows a
 * plain placeholder in the ad area and fetches nothing.
 */
public class WoobooAdView extends TextView {
	public WoobooAdView(Context context, String appId, int backgroundColor, int textColor,
			boolean testing, int refreshInterval) {
		super(context);
	}

	public void RequstAdOnce() {
		setText("广告");
	}
}
