package com.calrefen.android.sdk;

/** Download Types - indicates the current download */
enum DownloadType {
	/**
	 * NONE is the default; run() returns at once for it.
	 */
	YUME_DOWNLOADTYPE_NONE,
	YUME_DOWNLOADTYPE_PLAYLIST,
	YUME_DOWNLOADTYPE_BITMAP,
	YUME_DOWNLOADTYPE_ASSET,
	YUME_DOWNLOADTYPE_PFTRACKER,
	YUME_DOWNLOADTYPE_HEAD
}
