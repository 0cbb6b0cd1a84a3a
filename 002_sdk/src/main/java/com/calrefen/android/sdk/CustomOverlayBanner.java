/*
 * An AdConfig subclass of plain string fields whose constructor presets bannerType to a fixed
 * label.
 */
package com.calrefen.android.sdk;

final class CustomOverlayBanner extends AdConfig {
	String bannerType;
	String name;
	String imageUrl;
	String text;
	String title;
	String clickUrl2;
	String target;

	CustomOverlayBanner() {
		this.bannerType = "custom overlay banner";
	}
}
