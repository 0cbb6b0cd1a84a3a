/*
 * Holds one redeemable reward as string fields that default to "", plus a Bitmap icon. It links to
 * the Info image hooks by returning imageUrl from getBitmapUrl and keeping whatever setBitmap
 * receives in icon, so code working through Info can fetch from that URL and hand the image back.
 * Only setTerms changes its input before storing it.
 */
package com.solnonia;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class RedeemInfo extends Info implements Parcelable {
	private String imageUrl = "";
	private String rewardId = "";
	private String rewardName = "";
	private String rewardBrandName = "";
	private String pointValue = "";
	private String cashValue = "";
	private String desc = "";
	private String descLong = "";
	private String rewardFullCashOut = "";
	private String givesRedeemCode = "";
	private String terms = "";
	private String claimRewardCodeText = "";
	private String redeemUrl = "";
	/**
	 * The one field that is not a string; it stays null until setBitmap is called.
	 */
	private Bitmap icon;

	/**
	 * This is also the value getBitmapUrl returns, so changing it after an image was fetched
	 * leaves the stored icon as it was.
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setRewardId(String rewardId) {
		this.rewardId = rewardId;
	}

	public void setRewardName(String rewardName) {
		this.rewardName = rewardName;
	}

	public void setRedeemUrl(String redeemUrl) {
		this.redeemUrl = redeemUrl;
	}

	public void setRewardBrandName(String rewardBrandName) {
		this.rewardBrandName = rewardBrandName;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDescLong(String descLong) {
		this.descLong = descLong;
	}

	public void setRewardFullCashOut(String rewardFullCashOut) {
		this.rewardFullCashOut = rewardFullCashOut;
	}

	public void setPointValue(String pointValue) {
		this.pointValue = pointValue;
	}

	public void setCashValue(String cashValue) {
		this.cashValue = cashValue;
	}
	
	public void setGivesRedeemCode(String givesRedeemCode) {
		this.givesRedeemCode = givesRedeemCode;
	}
	
	/**
	 * Only a value that reads "na" after trimming, in any case, becomes ""; for example " NA " is
	 * stored as "". Any other value is stored untrimmed, and a null argument throws at trim().
	 */
	public void setTerms(String terms) {
		if (terms.trim().equalsIgnoreCase("na"))
			terms = "";
		this.terms = terms;
	}
	
	public void setClaimRewardCodeText(String claimRewardCodeText) {
		this.claimRewardCodeText = claimRewardCodeText;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getRewardId() {
		return rewardId;
	}

	public String getRewardName() {
		return rewardName;
	}

	public String getRewardBrandName() {
		return rewardBrandName;
	}

	public String getRedeemUrl() {
		return redeemUrl;
	}

	public String getPointValue() {
		return pointValue;
	}

	public String getCashValue() {
		return cashValue;
	}

	public String getDesc() {
		return desc;
	}

	public String getDescLong() {
		return descLong;
	}

	public String getRewardFullCashOut() {
		return rewardFullCashOut;
	}
	
	public String getGivesRedeemCode() {
		return givesRedeemCode;
	}
	
	public String getTerms() {
		return terms;
	}
	
	public String getClaimRewardCodeText() {
		return claimRewardCodeText;
	}
	
	/**
	 * Returns 0, so no special contents such as file descriptors are reported for this object.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		this.icon = bitmap;

	}

	/**
	 * Hands image loaders the same imageUrl stored by setImageUrl, and the fetched result comes
	 * back through setBitmap.
	 */
	@Override
	public String getBitmapUrl() {
		return this.imageUrl;
	}

}
