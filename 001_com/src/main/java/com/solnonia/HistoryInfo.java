/*
 * Holds one history item as strings plus an icon, and ties Info's image hooks to thumbnailUrl and
 * icon, with getBitmap returning whatever setBitmap last stored. Each string field starts empty,
 * and setters store values as given, with no parsing or null checks.
 */
package com.solnonia;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class HistoryInfo extends Info implements Parcelable {
	private String itemId = "";
	private String itemType = "";
	/**
	 * icon has no initializer, so getBitmap returns null until setBitmap has been called.
	 */
	private Bitmap icon;
	private String thumbnailUrl = "";
	private String itemName = "";
	private String itemBrandName = "";
	/**
	 * Points, action date, vote and the pending fields are kept as raw text; any numeric or date
	 * meaning is left to the caller.
	 */
	private String itemPoints = "";
	private String actionDate = "";
	private String vote = "";
	private String itemActionUrl = "";
	private String itemCustomMessage = "";
	/**
	 * itemHasCodePayload is a string, not a boolean, so callers compare its text to decide whether
	 * a code exists.
	 */
	private String itemHasCodePayload = "";
	private String itemPending = "";
	private String itemPendingTime = "";
	
	/**
	 * Reads the same field that the setBitmap override writes, so the two form a get and set pair
	 * for the icon.
	 */
	public Bitmap getBitmap() {
		return icon;
	};
	public String getItemType() {
		return itemType;
	}
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	public String getItemPoints() {
		return itemPoints;
	}
	public void setItemPoints(String itemPoints) {
		this.itemPoints = itemPoints;
	}
	public String getActionDate() {
		return actionDate;
	}
	public void setActionDate(String actionDate) {
		this.actionDate = actionDate;
	}
	public String getVote() {
		return vote;
	}
	public void setVote(String vote) {
		this.vote = vote;
	}
	public String getItemActionUrl() {
		return itemActionUrl;
	}
	public void setItemActionUrl(String itemActionUrl) {
		this.itemActionUrl = itemActionUrl;
	}
	public String getItemCustomMessage() {
		return itemCustomMessage;
	}
	public void setItemCustomMessage(String itemCustomMessage) {
		this.itemCustomMessage = itemCustomMessage;
	}
	public String getItemHasCodePayload() {
		return itemHasCodePayload;
	}
	public void setItemHasCodePayload(String itemHasCodePayload) {
		this.itemHasCodePayload = itemHasCodePayload;
	}
	@Override
	public void setBitmap(Bitmap b) {
		this.icon = b;
	}
	/**
	 * Returns thumbnailUrl, the url Info callers read when they need this item's image.
	 */
	@Override
	public String getBitmapUrl() {
		return getThumbnailUrl();
	}
	@Override
	public int describeContents() {
		// Zero, since the class holds no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getItemId() {
		return itemId;
	}
	public void setItemBrandName(String itemBrandName) {
		this.itemBrandName = itemBrandName;
	}
	public String getItemBrandName() {
		return itemBrandName;
	}
	public void setItemPending(String itemPending) {
		this.itemPending = itemPending;
	}
	public String getItemPending() {
		return itemPending;
	}
	public void setItemPendingTime(String itemPendingTime) {
		this.itemPendingTime = itemPendingTime;
	}
	public String getItemPendingTime() {
		return itemPendingTime;
	}
}
