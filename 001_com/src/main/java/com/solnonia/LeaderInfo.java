/*
 * Holds one leaderboard row as three public strings, nickname, total points and avatar url, each
 * starting empty and readable directly or through its getter and setter.
 */
package com.solnonia;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class LeaderInfo extends Info implements Parcelable {
	/**
	 * Because these fields are public, code can change them without the setters, which add no
	 * checks anyway.
	 */
	public String nickName = "";
	public String allPoints = "";
	public String avatarUrl = "";
	
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setAllPoints(String allPoints) {
		this.allPoints = allPoints;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAllPoints() {
		return allPoints;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}
	
	@Override
	public void setBitmap(Bitmap b) {
		
	}
	
	@Override
	public String getBitmapUrl() {
		return null;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
}
