// Stand-in for the ad SDK's banner size: the ad service is not rebuilt here. Only the member the app uses.
package com.google.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
