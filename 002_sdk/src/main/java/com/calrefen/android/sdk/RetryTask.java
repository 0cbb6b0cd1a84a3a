/*
 * A periodic timer task that puts its DownloadTask back on the download queue at each tick,
 * counting every retry and stopping the timer at the limit.
 */
package com.calrefen.android.sdk;

import java.util.TimerTask;

final class RetryTask extends TimerTask {
	private DownloadTask owner;
	RetryTask(DownloadTask task) {
		this.owner = task;
	}
	@Override
	public final void run() {

		DownloadTask task = this.owner;

		task.retryCount++;
		// With maxRetries 3, the third tick stops the timer but still re-queues the task, so a
		// later failure sees retryCount equal to maxRetries and reports it instead of retrying.
		if (task.retryCount == task.maxRetries) {
			task.cancelRetry();
		}
		if (task.request != null) {
			// log the retry message
			if (task.request.type == DownloadType.YUME_DOWNLOADTYPE_HEAD) {
				task.sdkContext.logInfo("Retrying Content Length Download: " + task.url);
			}
			else if (task.request.type == DownloadType.YUME_DOWNLOADTYPE_ASSET) {
				task.sdkContext.logInfo("Retrying Asset Download: " + task.url);
			}
		}

		// append the task back to the queue
        DownloadQueue.getInstance().add(task);
	}
}
