package com.calrefen.android.sdk;

/**
 * type starts as NONE, which run() ignores, so it must be set before queuing.
 */
final class DownloadRequest {
	/** type of the download request */
	DownloadType type;

	/** container for keeping track of which type of ad is downloading */
	YuMeAdBlockType adBlockType;

	/** download request constructor */
	DownloadRequest() {
		this.type = DownloadType.YUME_DOWNLOADTYPE_NONE;
		this.adBlockType = YuMeAdBlockType.YUME_ADBLOCKTYPE_NONE;
	}
}
