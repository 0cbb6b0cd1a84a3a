package com.calrefen.android.sdk;

import java.util.ArrayList;

/**
 * Queues ad events on the current AdActivity2. When an event or its suppress event is ADCOMPLETED,
 * it also runs the ad teardown.
 */
final class AdEventDispatcher {

	/** Ad Block type for the current ad in context */
	YuMeAdBlockType adBlockType;

	/** flag indicating whether the in-context ad is eligible to report events */
	boolean reportEnabled;

	/** reference to the owner YuMeAPI instance */
	private YuMeAPIInterfaceImpl apiImpl;

	/** Current instance of Ad Activity */
	AdActivity2 activity;

	/** AdEventDispatcher constructor */
	public AdEventDispatcher(
			YuMeAPIInterfaceImpl apiReference)
	{
		this.adBlockType = YuMeAdBlockType.YUME_ADBLOCKTYPE_NONE;
		this.reportEnabled = false;
		this.activity = null;
		this.apiImpl = apiReference;
	}

	/** Posts the Ad Present event to the associated YuMeAPI delegate */
	public final void notifyAdPresent() {

		// dispatch the event
		this.dispatchEvent(
				this.adBlockType,
				YuMeAdEvent.YUME_ADEVENT_ADPRESENT,
				YuMeAdEvent.YUME_ADEVENT_NONE,
				null);
	}

	/** Posts the Ad Playing event to the associated YuMeAPI delegate */
	public final void notifyAdPlaying() {

		// dispatch the event
		this.dispatchEvent(
				this.adBlockType,
				YuMeAdEvent.YUME_ADEVENT_ADPLAYING,
				YuMeAdEvent.YUME_ADEVENT_NONE,
				null);
	}

	/** Posts the Ad Completed event to the associated YuMeAPI delegate */
	public final void notifyAdCompleted() {
		// dispatch the event
		this.dispatchEvent(
				this.adBlockType,
				YuMeAdEvent.YUME_ADEVENT_ADCOMPLETED,
				YuMeAdEvent.YUME_ADEVENT_NONE,
				null);
	}

	/** Posts the Ad Absent event to the associated YuMeAPI delegate */
	public final void notifyAdAbsent() {
		// dispatch the event
		this.dispatchEvent(
				this.adBlockType,
				YuMeAdEvent.YUME_ADEVENT_ADABSENT,
				YuMeAdEvent.YUME_ADEVENT_ADCOMPLETED,
				null);
	}

	/**
	 * Method to report ad event to the delegate.
	 * @param adBlockType ad block type of the event
	 * @param adEvent the ad event
	 * @param suppressEvent second ad event
	 * @param eventData event data
	 */
	final void dispatchEvent(
			YuMeAdBlockType adBlockType,
			YuMeAdEvent adEvent,
			YuMeAdEvent suppressEvent,
			String eventData)
	{
		// activity must be set. If it is null, the exception is caught below and the event is
		// dropped, but completion handling still runs.
		AdActivity2 adActivity = this.activity;
		try {
			// initialize the event queue if not present
			if (adActivity.eventQueue == null) {
				adActivity.eventQueue = new ArrayList<AdEventMessage>();
			}

			// guard for non-null queue ref
			if (adActivity.eventQueue != null) {
				// push the event and data to the end of the queue
				AdEventMessage message = new AdEventMessage();
				message.adBlockType = adBlockType;
				message.adEvent = adEvent;
				message.suppressEvent = suppressEvent;
				message.eventData = eventData;
				// Only the change from empty to one event posts eventRunnable. Events added while
				// the list is non-empty are not posted again.
				adActivity.eventQueue.add(message);

				// start processing if this is the only queued event
				if (adActivity.eventQueue.size() == 1) {
					// post a new runnable to this activity's thread using the activity's handle
					adActivity.runOnUiThread(adActivity.eventRunnable);
				}

			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}

		// check if ad complete
		if ((adEvent == YuMeAdEvent.YUME_ADEVENT_ADCOMPLETED) ||(suppressEvent == YuMeAdEvent.YUME_ADEVENT_ADCOMPLETED)) {

			// disable future Ad Events
			this.apiImpl.adEventsEnabled = false;

			// Also reached for ADABSENT, which passes ADCOMPLETED as its suppress event. Ad events
			// are already disabled before this call.
			this.apiImpl.onAdCompleted();

			// Without reporting, tracking data is dropped; with it, completion is reported for the
			// block type passed in.
			if(this.reportEnabled == false && this.apiImpl.adInfo != null) {
				this.apiImpl.adInfo.trackingData = null;
			}

			if(this.reportEnabled) {
				this.apiImpl.eventReporter.reportAdCompleted(adBlockType);
			}

			this.apiImpl.playlistHolder.playlist = null;

			// dismiss the calendar dialog if it is showing
			CalendarHelper calendarHelper = this.apiImpl.calendarHelper;
			// Each link is checked before dismissing, since the helper or its dialog may be null.
			if (calendarHelper != null && calendarHelper.dialog != null && calendarHelper.dialog.isShowing()) {
				calendarHelper.dialog.dismiss();
			}

			this.apiImpl.releaseAdResources();

			// reset the current adblocktype
			this.adBlockType = YuMeAdBlockType.YUME_ADBLOCKTYPE_NONE;
			// Resets so the next ad starts with block type NONE and reporting off.
			this.reportEnabled = false;
		}
	}

} // end AdEventDispatcher
