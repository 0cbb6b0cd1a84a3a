/*
 * Holds one live-feed entry as plain string fields, each starting as "" so a getter returns an
 * empty string, not null, until its setter runs. It extends Info, but its bitmap hooks keep no
 * image: setBitmap discards what it gets and getBitmapUrl returns null. Setters store exactly what
 * they receive, so passing null replaces the "" default and the matching getter then returns null.
 */
package com.solnonia;

import android.graphics.Bitmap;

public class LiveFeedInfo extends Info{
	
	/**
	 * Position-like and flag-like values such as itemNum, vote, allPointsEverEarned, userLevel,
	 * liked and isLiked are all kept as raw strings; nothing in this class parses or checks them,
	 * so callers convert them themselves.
	 */
	private String itemNum = "";
	private String feedbackId = "";
	private String nickname = "";
	private String appName = "";
	private String avatarUrl = "";
	private String accountId = "";
	private String installDate = "";
	private String appId = "";
	private String vote = "";
	private String feedbackText = "";
	/**
	 * The large thumbnail URL is kept apart from thumbnailUrl, and neither is reported through
	 * getBitmapUrl.
	 */
	private String thumbnailUrlLarge = "";
	private String thumbnailUrl = "";
	private String allPointsEverEarned = "";
	private String joinedDate = "";
	private String userLevel = "";
	private String liked = "";
	private String comments = "";
	/**
	 * isLiked and userLiked are separate fields with no link between them; setting one leaves the
	 * other unchanged.
	 */
	private String isLiked = "";
	private String userLiked = "";
	
	
	public String getFeedbackId() {
		return feedbackId;
	}
	public void setFeedbackId(String feedbackId) {
		this.feedbackId = feedbackId;
	}
	
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	
	public String getAccountId() {
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	public String getInstallDate() {
		return installDate;
	}
	public void setInstallDate(String installDate) {
		this.installDate = installDate;
	}
	
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public String getVote() {
		return vote;
	}
	public void setVote(String vote) {
		this.vote = vote;
	}
	
	public String getFeedbackText() {
		return feedbackText;
	}
	public void setFeedbackText(String feedbackText) {
		this.feedbackText = feedbackText;
	}
	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	
	public String getAllPointsEverEarned() {
		return allPointsEverEarned;
	}
	public void setAllPointsEverEarned(String allPointsEverEarned) {
		this.allPointsEverEarned = allPointsEverEarned;
	}
	
	public String getJoinedDate() {
		return joinedDate;
	}
	public void setJoinedDate(String joinedDate) {
		this.joinedDate = joinedDate;
	}
	
	public String getUserLevel() {
		return userLevel;
	}
	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}
	
	public String getLiked() {
		return liked;
	}
	public void setLiked(String liked) {
		this.liked = liked;
	}
	
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	
	/**
	 * The bitmap passed in is dropped and no field changes, so an image handed to this entry
	 * through the Info interface is not kept.
	 */
	@Override
	public void setBitmap(Bitmap b) {
		
	}
	/**
	 * Returns null rather than one of the thumbnail or avatar URLs stored above.
	 */
	@Override
	public String getBitmapUrl() {
		return null;
	}
	public void setItemNum(String itemNum) {
		this.itemNum = itemNum;
	}
	public String getItemNum() {
		return itemNum;
	}
	
	public void setThumbnailUrlLarge(String thumbnailUrlLarge) {
		this.thumbnailUrlLarge = thumbnailUrlLarge;
	}
	public String getThumbnailUrlLarge() {
		return thumbnailUrlLarge;
	}
	
	public void setIsLiked(String isLiked) {
		this.isLiked = isLiked;
	}
	public String getIsLiked() {
		return isLiked;
	}
	
	public void setUserLiked(String userLiked) {
		this.userLiked = userLiked;
	}
	public String getUserLiked() {
		return userLiked;
	}

}
