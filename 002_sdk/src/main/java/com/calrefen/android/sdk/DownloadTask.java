package com.calrefen.android.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Timer;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * One HTTP job whose behaviour comes from request.type. It reports to handler with what 0 when run
 * starts, 1 on failure and 2 on success. Every result message carries this task as obj; the start
 * message carries none.
 */
final class DownloadTask implements Runnable {
	Logger sdkContext = Logger.getInstance();
	/** request type */
	DownloadRequest request;

	/** absolute url to download */
	String url;

	/** Body of the POST, if desired */
	JSONObject jsonBody;

	/** data format of the POST body. Used when POST is needed with JSON body */
	String contentType; 

	/** Response text from the server */
	String responseBody;

	/** Downloaded bitmap */
	Bitmap bitmap;

	/** Content length of url */
	long contentLength;

	/** HTTP Status code */
	int statusCode;

	/** HTTP message */
	String reasonPhrase;

	/** Directory to save the downloaded asset, file in this directory signifies a completed download */
	String targetDir;

	/** Directory to save the incomplete downloaded asset, a download is resumed from the files in this directory */
	String downloadDir;

	boolean enabled;

	/** connection and socket timeout, in seconds */
	int timeoutSeconds;

	/** retry interval in seconds */
	int retryIntervalSeconds;

	/** maximum number of retries before the status is returned with failed or length 0 */
	int maxRetries;

	/** current count of the number of retries */
	int retryCount;

	/** flag to indicate whether the download should abort */
	boolean aborted;

	/** flag to indicate whether the download was cancelled */
	private boolean cancelled;

	/** reference to the handler used for sending messages (0: started, 1: failed, 2: succeeded) */
	Handler handler;

	/** file cache */
	DeviceInfo fileCache;

	/**  number of bytes that were downloaded */
	private long bytesDone;

	/** number of bytes that should be downloaded */
	private long bytesTotal;

	/** file used for saving */
	private File targetFile;

	/** http client to use */
	HttpClient httpClient;

	/** HTTP context to use */
	HttpContext httpContext;

	/** handle to the HTTP GET request object */
	private HttpGet getRequest;

	/** handle to the HTTP HEAD request object */
	private HttpHead headRequest;

	/** handle to the HTTP POST request object */
	private HttpPost postRequest;

	/** current thread that is servicing this request */
	Thread thread;

	/** timer used to resubmit the failed requests */
	private Timer retryTimer;

	/** download task constructor */
	public DownloadTask(String url) {
		// Every field is cleared before url is set, so a new task has no request objects,
		// retryCount 0, and neither aborted nor cancelled.
		this.url = null;
		this.jsonBody = null;
		this.contentType = null;
		this.responseBody = null;
		this.getRequest = null;
		this.headRequest = null;
		this.postRequest = null;
		this.thread = null;
		this.bitmap = null;
		this.contentLength = 0;
		this.statusCode = 0;
		this.request = null;
		this.reasonPhrase = null;
		this.targetDir = null;
		this.downloadDir = null;
		this.enabled = false;
		this.timeoutSeconds = 0;
		this.retryIntervalSeconds = 0;
		this.maxRetries = 0;
		this.retryCount = 0;
		this.aborted = false;
		this.cancelled = false;
		this.httpContext = null;
		this.bytesDone = 0;
		this.bytesTotal = 0;
		this.url = url;
	}
	
	/** Enqueue the download task */
	public final boolean enqueue() {
    	// All three enqueue methods add to the same queue and always return true. request.type
    	// alone decides what run() does.
    	DownloadQueue.getInstance().add(this);
		return true;
	}
	
	public final boolean enqueueHead() {
    	DownloadQueue.getInstance().add(this);
		return true;
	}

	public final boolean enqueueBitmap() {
    	DownloadQueue.getInstance().add(this);
		return true;
	}

	/** Method to cancel the download */
	public final void execute() {
		// Despite its name, this method cancels. Only asset, HEAD and playlist tasks are handled.
		// cancelled is set first so that an asset failure caught after the abort exits without
		// reporting or retrying. The retry timer is cancelled before aborting so it cannot re-add
		// the task.
		if ((request.type == DownloadType.YUME_DOWNLOADTYPE_ASSET) || (request.type == DownloadType.YUME_DOWNLOADTYPE_HEAD) || (request.type == DownloadType.YUME_DOWNLOADTYPE_PLAYLIST)) {
			// update the cancel flag
			this.cancelled = true;
			// cancel the retry timer, if running
			cancelRetry();
			// check for head request
			if (request.type == DownloadType.YUME_DOWNLOADTYPE_HEAD) {
				// If no matching request object exists yet, the cancel helpers only remove the
				// task from the queue.
				cancelHead();	
			}
			else if ((request.type == DownloadType.YUME_DOWNLOADTYPE_ASSET) || (request.type == DownloadType.YUME_DOWNLOADTYPE_PLAYLIST)) {
				cancelGet();
			}
		}
	}

	/**
	 * Method to set the timeout.
	 */
	private void applyTimeouts() {
		// Only the first non-null request among post, get and head gets timeouts. Example with
		// timeoutSeconds 10: asset connect 10000 ms, other types connect 20000 ms, read 10000 ms.
		if (postRequest != null) {
			if (request.type == DownloadType.YUME_DOWNLOADTYPE_ASSET) {
				HttpConnectionParams.setConnectionTimeout(postRequest.getParams(), timeoutSeconds * 1000);
			}
			else {
				HttpConnectionParams.setConnectionTimeout(postRequest.getParams(), ( timeoutSeconds << 1 ) * 1000);
			}
			HttpConnectionParams.setSoTimeout(postRequest.getParams(), timeoutSeconds * 1000);
		}
		else if (getRequest != null) {
			if (request.type == DownloadType.YUME_DOWNLOADTYPE_ASSET) {
				HttpConnectionParams.setConnectionTimeout(getRequest.getParams(), timeoutSeconds * 1000);
			}
			else {
				HttpConnectionParams.setConnectionTimeout(getRequest.getParams(), ( timeoutSeconds << 1 ) * 1000);
			}
			HttpConnectionParams.setSoTimeout(getRequest.getParams(), timeoutSeconds * 1000);
		}
		else if (headRequest != null) {
			if (request.type == DownloadType.YUME_DOWNLOADTYPE_HEAD) {
				HttpConnectionParams.setConnectionTimeout(headRequest.getParams(), timeoutSeconds * 1000);
			}
			HttpConnectionParams.setSoTimeout(headRequest.getParams(), timeoutSeconds * 1000);
		}
	}

	/** Method to cancel the HTTP GET download, or the POST of a playlist sent with a JSON body */
	final void cancelGet() {
		// Aborting makes the blocking execute or read in the worker fail; join then waits for
		// run() to finish. thread must be set whenever getRequest or postRequest is non-null.
		HttpRequestBase running = (postRequest != null) ? postRequest : getRequest;
		if (running != null) {
			running.abort();
			this.thread.interrupt();
			try {
				this.thread.join();
			}
			catch (InterruptedException exception) {
				// nothing
			}
		}
		else {
		    DownloadQueue.getInstance().remove(this);
		}
	}

	/** Method to cancel the HTTP HEAD download */
	final void cancelHead() {
		if (headRequest != null) {
			this.headRequest.abort();
			this.thread.interrupt();
			try {
				this.thread.join();
			}
			catch (InterruptedException exception) {
				// nothing
			}
		}
		else {
		    DownloadQueue.getInstance().remove(this);
		}
	}

	/** Method to run the task on a separate thread */
	@Override
	public final void run() {

		// Cleared at the start of each run so a re-queued retry is not treated as aborted.
		if (this.aborted) {
			this.aborted = false;
		}

		if (this.handler != null) {
			this.handler.sendMessage(Message.obtain(this.handler, 0));
		}

		// check the download request type
		switch (this.request.type) {
			case YUME_DOWNLOADTYPE_PLAYLIST: {
				HttpResponse response = null;
				try {
					// POST is used only when both a JSON body and a content type are set;
					// otherwise a plain GET is sent.
					boolean isPOSTRequestProvided = this.jsonBody != null && this.contentType != null;
					if (isPOSTRequestProvided) {
						// create a new HTTP POST request
						this.postRequest = new HttpPost(this.url);
                        String params = this.jsonBody.toString();
                        StringEntity stringEntity = new StringEntity(params);
                        stringEntity.setContentType(this.contentType);
                        this.postRequest.setEntity(stringEntity);
					}
					else {
						// create a new HTTP GET request
						this.getRequest = new HttpGet(this.url);
					}
					
					// Must follow creation of the request, since timeouts are set on its params.
					this.applyTimeouts();
					// execute the HTTP request
					if (isPOSTRequestProvided) {
						response = this.httpClient.execute(this.postRequest, this.httpContext);
					} else {
						response = this.httpClient.execute(this.getRequest, this.httpContext);
					}
					// Without a handler, nothing is read or reported, but the body is still
					// consumed.
					if (this.handler != null) {
						StatusLine statusLine = response.getStatusLine();
						this.statusCode = statusLine.getStatusCode();
						this.reasonPhrase = statusLine.getReasonPhrase();
						// Only 200 counts as success. Any other code reports failure through
						// sendResult, which never retries.
						if (this.statusCode == HttpURLConnection.HTTP_OK) {
							this.readResponseText(response.getEntity());
						} else {
							sendResult(1, null);
						}
					}
					// Consuming the entity releases the connection back to the shared client.
					response.getEntity().consumeContent();
				}
				catch (Exception exception) {
					this.sendResult(1, null);
					try {
						if (response != null && response.getEntity() != null)
							response.getEntity().consumeContent();
					} catch (IOException e) {
						// nothing
					}
				}
				break;
			}
			case YUME_DOWNLOADTYPE_BITMAP: {
				HttpResponse response = null;

				try {
					// create a new HTTP GET request for the associated url
					this.getRequest = new HttpGet(this.url);

					this.applyTimeouts();
					// execute the HTTP request
					response = this.httpClient.execute(this.getRequest);

					if (this.handler != null) {
						StatusLine statusLine = response.getStatusLine();
						this.statusCode = statusLine.getStatusCode();
						this.reasonPhrase = statusLine.getReasonPhrase();
						// check the status code of the HTTP response
						if (this.statusCode == HttpURLConnection.HTTP_OK) {
							// retrieve the response entity, and the content length of the response
							HttpEntity entity = response.getEntity();
							this.contentLength = entity.getContentLength();
							// Buffers the whole body in memory before decoding.
							BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
							// read the image from the response
							// decodeStream returns null for data that is not an image; success is
							// still sent in that case.
							this.bitmap = BitmapFactory.decodeStream(bufferedHttpEntity.getContent());

							handler.sendMessage(Message.obtain(this.handler, 2, this));
						}
						else {
							handler.sendMessage(Message.obtain(this.handler, 1, this));
						}
					}

					// finished
					response.getEntity().consumeContent();
				}
				catch (Exception exception) {
					if (handler != null) { handler.sendMessage(Message.obtain(this.handler, 1, this)); }
					try {
						if (response != null && response.getEntity() != null)
							response.getEntity().consumeContent();
					} catch (IOException e) {
						// nothing
					}
				}
				break;
			}
			case YUME_DOWNLOADTYPE_ASSET: {
				HttpResponse response = null;

				try {
					// reset
					this.bytesDone = 0;
					// Counters are reset so a retry resumes from the file on disk, not from the
					// previous run's counts.
					this.bytesTotal = 0;
					String fileName = DeviceInfo.getFileName(this.url);
					// A cached asset reports success at once. break leaves the switch, so the task
					// is still removed from the queue below.
					if(this.fileCache.isCached(this.url)) {
						notifyStatus(2);
						break;
					}
					// setup the save file
                    // the partial file is kept in the download dir
                    File targetDirectory = new File(this.downloadDir);
                    // The partial file lives in downloadDir. A complete one is moved to targetDir
                    // under the same name.
                    this.targetFile = new File(targetDirectory, fileName);
                    if (this.targetFile != null) {
						if (this.targetFile.exists() == false) {
							this.targetFile.createNewFile();
							this.bytesDone = 0;
						}
						else {
							// resume the download at this offset
							this.bytesDone = this.targetFile.length();
						}
					}
					// create GET request
					this.getRequest = new HttpGet(this.url);
					// Resumes from the length already on disk, e.g. 40000 bytes gives "Range:
					// bytes=40000-".
					if (this.bytesDone > 0) {
						// inject resume headers
						this.getRequest.addHeader("Range", "bytes=" + this.bytesDone + "-");
					}
					this.applyTimeouts();
					// execute the HTTP request
					response = this.httpClient.execute(this.getRequest);

					if (handler != null) {
						// check status of the HTTP response
						StatusLine statusLine = response.getStatusLine();
						this.statusCode = statusLine.getStatusCode();
						this.reasonPhrase = statusLine.getReasonPhrase();
						this.contentLength = response.getEntity().getContentLength();
						switch (this.statusCode) {
							// A 200 means the range was ignored, so counting restarts at 0 and
							// saveToFile overwrites the file.
							case HttpURLConnection.HTTP_OK:
								// read the content of the file from the response
								this.bytesDone = 0;
								this.bytesTotal = this.contentLength;
								this.saveToFile(response.getEntity());
								break;
							// A 206 length covers only the rest, e.g. 60000 remaining + 40000 on
							// disk = bytesTotal 100000.
							case HttpStatus.SC_PARTIAL_CONTENT:
								this.bytesTotal = this.contentLength + this.bytesDone;
								this.saveToFile(response.getEntity());
								break;
							default:
								notifyStatus(1);
								break;
						}
					}

					// finished
					response.getEntity().consumeContent();
				}
				catch (Exception exception) {
					// A failure after cancel or abort is neither reported nor retried.
					if (this.aborted || this.cancelled) {
						break;
					}
					notifyStatus(1);
					try {
						if (response != null && response.getEntity() != null)
							response.getEntity().consumeContent();
					} catch (IOException e) {
						// nothing
					}
				}
				break;
			}
			case YUME_DOWNLOADTYPE_PFTRACKER: {
				HttpResponse response = null;
				try {
					// create GET request
					this.getRequest = new HttpGet(this.url);

					this.applyTimeouts();
					// execute the HTTP request
					response = this.httpClient.execute(this.getRequest);
					if (handler != null) {
						StatusLine statusLine = response.getStatusLine();
						this.statusCode = statusLine.getStatusCode();
						this.reasonPhrase = statusLine.getReasonPhrase();
						if (this.statusCode == HttpURLConnection.HTTP_OK) {
							handler.sendMessage(Message.obtain(this.handler, 2, this));
						}
						else {
							handler.sendMessage(Message.obtain(this.handler, 1, this));
						}
					}

					// finished
					response.getEntity().consumeContent();
				}
				catch (Exception exception) {
					if (handler != null) { handler.sendMessage(Message.obtain(this.handler, 1, this)); }
					try {
						if (response != null && response.getEntity() != null)
							response.getEntity().consumeContent();
					} catch (IOException e) {
						// nothing
					}
				}
				break;
			}
			case YUME_DOWNLOADTYPE_HEAD: {
				// -1 means unknown until a Content-Length header is parsed.
				this.contentLength = -1;

				// create a new HTTP HEAD request for the associated url
				this.headRequest = new HttpHead(this.url);
				try {
					// execute the HTTP request
					HttpResponse response = this.httpClient.execute(this.headRequest);
					// A 200 with no Content-Length header sends no status. A non-numeric value
					// throws in parseLong and is reported as failure.
					if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
						Header[] tHeaders = response.getHeaders("Content-Length");
						if (tHeaders.length > 0) {
							// initialize the status using the header data
							this.contentLength = Long.parseLong(tHeaders[0].getValue());
							
							notifyStatusRetry(2);
						}
					}
					else {
						notifyStatusRetry(1);
					}
				}
				catch (Exception exception) {
					// A failure after cancel or abort is neither reported nor retried.
					if (this.aborted || this.cancelled) {
						break;
					}
					notifyStatusRetry(1);
				}
				break;
			}
			default:
				// NONE returns without removing the task or starting the next one.
				return;
		}
		
		// remove this task from the queue and continue with the next one
		DownloadQueue queue = DownloadQueue.getInstance();
		try {
			// The queue is shared across threads, so removal holds its lock. A task with a
			// scheduled retry is removed too; RetryTask re-adds it.
			synchronized (queue.tasks) {
				queue.tasks.remove(this);
			}
			queue.processNext();
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Method to read the HTTP Response body into a string and post the same
	 * to the handler along with appropriate status.
	 * 
	 * @param HttpEntity entity
	 * @throws IOException
	 * @throws IllegalStateException
	 */
	private void readResponseText(
			HttpEntity entity)
					throws IllegalStateException, IOException
	{
		// An empty body, or one longer than Integer.MAX_VALUE, leaves "" and is reported as
		// failure. An unknown length (-1) passes the size check.
		String responseText = "";

		this.contentLength = entity.getContentLength();

		if (this.contentLength <= Integer.MAX_VALUE){
			BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
			StringBuffer stringBuffer = new StringBuffer("");
			String line = null;
			String lineSeparator = System.getProperty("line.separator");

			while ((line = reader.readLine()) != null) {
				// Every line gains the platform separator, so text always ends with one and
				// original line endings are replaced.
				stringBuffer.append(line + lineSeparator);
			}
			responseText = stringBuffer.toString();
			reader.close();
		}
		else {
			sdkContext.logError("HTTP Content too large to be buffered in memory: Length: " + this.contentLength);
		}
		
		// Check if empty string
		if ("".equals(responseText)) {
			this.sendResult(1, null);
		}
		else {
			// Send the response
			this.sendResult(2, responseText);
		}
	}

	/** Method to store data streamed from an HttpEntity to the target file */
	private void saveToFile(HttpEntity entity) throws IOException {
		// A null stream returns without any status. An exception closes the file and the stream
		// and is passed on to run(), which reports or retries the failure unless the task was
		// cancelled.
		FileOutputStream fileStream = null;
		InputStream inputStream = null;
		try {
			inputStream = entity.getContent();
			if (inputStream == null) {
				return;
			}
			// Appends when resuming (bytesDone > 0); overwrites for a fresh download or a 200
			// restart.
			fileStream = new FileOutputStream(this.targetFile, this.bytesDone > 0);
			// create a buffer for reading from the stream
			byte [] buffer = new byte [ 1024 << 1 ];
			int readCount;
			// read from stream and save to file
			while ((readCount = inputStream.read(buffer)) > 0) {
				fileStream.write(buffer, 0, readCount);
				this.bytesDone += readCount;
			}
			// The file is moved and a status sent only when the byte count matches exactly. A
			// short body or unknown length (-1) sends nothing.
			if (this.bytesDone == this.bytesTotal) {
				File targetDirectory = new File(this.targetDir);
				if(this.targetFile.renameTo(new File(targetDirectory, this.targetFile.getName())) == false) {
					notifyStatus(1);
				}
				else {
					notifyStatus(2);
				}
			}
			// close the streams
			inputStream.close();
			fileStream.close();
		}
		catch (Exception exception) {
			exception.printStackTrace();
			if (fileStream != null) {
				fileStream.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			throw exception;
		}
	}

	/** Method to set the status and send the appropriate message based on the response */
	private void sendResult(int status, String resultString) {
		// responseBody is set before sending so the handler reads it from the task. This path
		// never retries.
		if (this.handler != null) {
			responseBody = resultString;
			this.handler.sendMessage(Message.obtain(this.handler, status, this));
		}
	}

	/** sends the current status of this download */
	private void notifyStatus(int status) {
		// Only failures can retry. Retries are off when maxRetries or the interval is 0. The first
		// failure starts the timer. Failures between 1 and maxRetries-1 send nothing, since the
		// timer keeps firing. At maxRetries the failure is sent. Example with maxRetries 3: four
		// attempts, and only the last failure is reported.
		if (this.handler != null) {
			// check if auto-retry is enabled
			boolean enableRetry = false;
			if (status == 1) {
				if ((this.maxRetries == 0) || (this.retryIntervalSeconds == 0)) {
					enableRetry = false;
				}
				else if (this.retryCount == this.maxRetries) {
					enableRetry = false;
				}
				else if (this.retryCount == 0) {
					enableRetry = true;
				}
				else {
					// a retry is already scheduled
					return;
				}
			}
			// send appropriate status
			if (enableRetry) {
				this.scheduleRetry();
			}
			else {
				this.handler.sendMessage(Message.obtain(this.handler, status, this));
			}
		}
	}

	/**
	 * Same retry rules as notifyStatus; used by HEAD requests.
	 */
	private void notifyStatusRetry(int status) {
		if (this.handler != null) {
			// check if auto-retry is enabled
			boolean enableRetry = false;
			if (status == 1) {
				if ((this.maxRetries == 0) || (this.retryIntervalSeconds == 0)) {
					enableRetry = false;
				}
				else if (this.retryCount == this.maxRetries) {
					enableRetry = false;
				}
				else if (this.retryCount == 0) {
					enableRetry = true;
				}
				else {
					// a retry is already scheduled
					return;
				}
			}
			// send appropriate status
			if (enableRetry) {
				this.scheduleRetry();
			}
			else {
				this.handler.sendMessage(Message.obtain(this.handler, status, this));
			}
		}
	}

	/** schedules a retry for the current operation */
	private void scheduleRetry() {
		// Created once. It first fires after delay, then repeats every delay (5 s interval gives
		// 5000 ms) until cancelRetry.
		if (this.retryTimer == null) {
			int delay = this.retryIntervalSeconds * 1000;
			this.retryTimer = new Timer();
			this.retryTimer.schedule(new RetryTask(this), delay, delay);
		}
	}

	/** cancels the current retry */
	final synchronized void cancelRetry() {
		// Synchronized because it is called from execute() and from the timer thread.
		if (this.retryTimer != null) {
			this.retryTimer.cancel();
			this.retryTimer = null;
		}
	}

} // end DownloadTask
