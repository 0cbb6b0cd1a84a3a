/*
 * Holds one app entry's display, reward, rating, engagement and video fields as strings, plus an
 * icon bitmap, and fills Info's image hooks with thumbnailUrl and icon. Only seven fields cross a
 * Parcel: writeToParcel and the Parcel constructor handle name, description, category, clickUrl,
 * thumbnailUrl, price and points in that order. Everything else arrives at its field initializer
 * after unparcelling, so pending reads "no", pendingTime "0", icon null and isLoaded false.
 */
package com.solnonia;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/** Holds the data of a single app entry.
 *  Only a subset of the fields is written to a Parcel.
 */
public class AppInfo extends Info implements Parcelable {
	/**
	 * isLoaded has no initializer and is untouched by clear and by parcelling, so it starts false
	 * and changes only through setLoaded.
	 */
	private boolean isLoaded;
	/**
	 * videoWatched is public and lies outside clear and the Parcel, so a copy rebuilt from a
	 * Parcel reads false.
	 */
	public boolean videoWatched = false;
	
	private String name = "";
	private String description = "";
	private String price = "";
	private String clickUrl = "";
	private String thumbnailUrl = "";
	private String category = "";
	private String points = "";
	private String installed = "";
	private String nameAlsoLiked = "";
	private Bitmap icon = null;
	private String type = "";
	private String percentLikedApp = "";
	/**
	 * pending and pendingTime hold text rather than a boolean or number; "no" and "0" are what an
	 * entry reports until set.
	 */
	private String pending= "no";
	private String pendingTime = "0";
	private String avgRating = "";
	private String ratingCount = "";
	private String yourLastScore = "";
	private String yourRankInEngagement = "";
	private String completedEngagementsToday = "";
	private String engagementName = "";
	private String isDeal = "";
	private String videoUrl = "";
	private String videoProgressUrl = "";
	private String videoDoneUrl = "";
	private String videoAdDoneUrl = "";
	private String sponsored = "";

	/**
	 * The clear call repeats the initializer values, so a new entry starts with every string empty
	 * except pending and pendingTime.
	 */
	public AppInfo() {
		clear();
	}
	
	/**
	 * Resets fourteen string fields to empty but leaves type, percentLikedApp, pending,
	 * pendingTime, the rating, score, rank and engagement fields, isDeal, icon, isLoaded and
	 * videoWatched as they were, so a reused entry keeps those values.
	 */
	public void clear() {
		sponsored = "";
		videoAdDoneUrl = "";
		videoDoneUrl = "";
		videoProgressUrl = "";
		videoUrl = "";
		nameAlsoLiked = "";
		installed = "";
		points = "";
		category = "";
		thumbnailUrl = "";
		clickUrl = "";
		price = "";
		description = "";
		name = "";
	}
	
	/**
	 * Reads strings in exactly the order writeToParcel wrote them; changing the order on one side
	 * only shifts values into the wrong fields, for example description landing in name.
	 */
	private AppInfo(Parcel in) {
		name = in.readString();
		description = in.readString();
		category = in.readString();
		clickUrl = in.readString();
		thumbnailUrl = in.readString();
		price = in.readString();
		points = in.readString();
	}

	public void setLoaded(boolean loaded) {
		isLoaded = loaded;
	}
	
	public void setIcon(Bitmap b) {
		icon = b;
	}
	
	public boolean isLoaded() {
		return isLoaded;
	}

	public Bitmap getIcon() {
		return icon;
	}
	
	public String getName() {
		return name;
	}

	public String getClickUrl() {
		return clickUrl;
	}
	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	
	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	public String getCategory() {
		return category;
	}
	
	public String getPoints() {
		return points;
	}
	
	public String getInstalled() {
		return installed;
	}
	
	public String getNameAlsoLiked() {
		return nameAlsoLiked;
	}
	
	// ////////// Setters //////////////// \\\
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setPrice(String price) {
		this.price = price;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
	
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	
	public void setPoints(String points) {
		this.points = points;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	public void setInstalled(String installed) {
		this.installed = installed;
	}

	public void setNameAlsoLiked(String nameAlsoLiked) {
		this.nameAlsoLiked = nameAlsoLiked;
	}
	
	// //////// Parcelable Item \\\\\\\\\ \\

    @Override
    public int describeContents() {
        // Zero, since no parcelled field carries a file descriptor.
        return 0;
    }
    
    // Only the fields needed to show the data are parcelled, not everything
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The icon is not written, so a rebuilt entry has a null icon until setIcon or setBitmap
        // is called again.
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(category);
        dest.writeString(clickUrl);
        dest.writeString(thumbnailUrl);
        dest.writeString(price);
        dest.writeString(points);
    }

    /**
     * Android finds this Creator by the field name CREATOR when rebuilding entries;
     * createFromParcel hands off to the private Parcel constructor.
     */
    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }
        
        // Returns an array of nulls of the requested size for the caller to fill.
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

	/**
	 * These two overrides make icon and thumbnailUrl the Info image pair, so code working with
	 * Info reads the thumbnail url and stores the decoded result in icon.
	 */
	@Override
	public void setBitmap(Bitmap b) {
		setIcon(b);
	}
	@Override
	public String getBitmapUrl() {
		return getThumbnailUrl();
	}
	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setPercentLikedApp(String percentLikedApp) {
		this.percentLikedApp = percentLikedApp;
	}

	public String getPercentLikedApp() {
		return percentLikedApp;
	}

	public void setPending(String pending) {
		this.pending = pending;
	}

	public String getPending() {
		return pending;
	}

	public void setPendingTime(String pendingTime) {
		this.pendingTime = pendingTime;
	}

	public String getPendingTime() {
		return pendingTime;
	}

	public void setAvgRating(String avgRating) {
		this.avgRating = avgRating;
	}

	public String getAvgRating() {
		return avgRating;
	}

	public void setRatingCount(String ratingCount) {
		this.ratingCount = ratingCount;
	}

	public String getRatingCount() {
		return ratingCount;
	}

	public void setCompletedEngagementsToday(String completedEngagementsToday) {
		this.completedEngagementsToday = completedEngagementsToday;
	}

	public String getCompletedEngagementsToday() {
		return completedEngagementsToday;
	}

	public void setYourRankInEngagement(String yourRankInEngagement) {
		this.yourRankInEngagement = yourRankInEngagement;
	}

	public String getYourRankInEngagement() {
		return yourRankInEngagement;
	}

	public void setYourLastScore(String yourLastScore) {
		this.yourLastScore = yourLastScore;
	}

	public String getYourLastScore() {
		return yourLastScore;
	}

	public void setEngagementName(String engagementName) {
		this.engagementName = engagementName;
	}

	public String getEngagementName() {
		return engagementName;
	}

	/**
	 * isDeal and sponsored are kept as raw strings; no parsing or validation happens in this
	 * class.
	 */
	public void setIsDeal(String isDeal) {
		this.isDeal = isDeal;
	}

	public String getIsDeal() {
		return isDeal;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoProgressUrl(String videoProgressUrl) {
		this.videoProgressUrl = videoProgressUrl;
	}

	public String getVideoProgressUrl() {
		return videoProgressUrl;
	}

	public void setVideoDoneUrl(String videoDoneUrl) {
		this.videoDoneUrl = videoDoneUrl;
	}

	public String getVideoDoneUrl() {
		return videoDoneUrl;
	}

	public void setVideoAdDoneUrl(String videoAdDoneUrl) {
		this.videoAdDoneUrl = videoAdDoneUrl;
	}

	public String getVideoAdDoneUrl() {
		return videoAdDoneUrl;
	}

	public void setSponsored(String sponsored) {
		this.sponsored = sponsored;
	}

	public String getSponsored() {
		return sponsored;
	}
}
