/*
 * Draws an ad's image overlays and its top and bottom control bars over a video or surface view,
 * and drives their timing and tap handling. loadOverlays takes the element list from the custom
 * info or the slate info. It counts bar controls and sets position flags, then builds a root
 * layout and a full-screen banner layout through placeBanners and buildLayout, and wraps each
 * element's ImageView in an ImageAdState kept in overlays. Images come from a local file or are
 * requested through the ad loader; handleMessage fills them in or marks them failed. onTimeTick
 * and onTimeRemove show and hide entries by playback second, and handleTouch routes taps to a URL,
 * a slate switch, the dialer, a calendar dialog or play/pause/replay. The setters and
 * attachVideoView or attachSurfaceView must run before loadOverlays, because deviceInfo and
 * layoutHelper are used there without null checks, and clearOverlays resets the layout state for
 * the next load.
 */
package com.calrefen.android.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;

/**
 * Holds one ad's overlay state at a time; every view it builds is handed to layoutHelper, which
 * attaches it to the screen.
 */
final class AdOverlayManager {

	// Logging.
	private Logger logger = Logger.getInstance();

	// Classes.
	private AdDownloadManager adLoader;
	/**
	 * Read for its paused flag and pause position, and driven directly by the play, pause and
	 * replay controls.
	 */
	private VideoPlayer videoPlayer;
	private CustomInfo customInfo = null;
	private SlateInfo slateInfo = null;
	/**
	 * Non-null only while a slate ad runs; its slateType decides where the timer label goes, which
	 * flags mark all overlays as shown or removed, and what a slate link does.
	 */
	private SlateState slateState = null;
	private DeviceInfo deviceInfo;
	private CalendarHelper calendarHelper = null;
	private AdEventDispatcher tracker = null;
	/**
	 * Opened by handleTouch for go_to_url links; its showing flag picks the slide direction in
	 * pauseOverlays.
	 */
	Browser browser;
	/**
	 * Receives every attach, detach, slide and show call, so every path that touches the screen
	 * needs it set first.
	 */
	AdActivity2 layoutHelper;

	// Layouts.
	private RelativeLayout rootLayout;
	/**
	 * Full-screen layout holding topBar and bottomBar; buildLayout creates it only when a top or
	 * bottom position is in use.
	 */
	private RelativeLayout bannerLayout;
	private LinearLayout topBar;
	private LinearLayout bottomBar;
	/**
	 * Sits inside topBar and holds the more-info image; timerContainer below sits inside bottomBar
	 * and holds the timer image.
	 */
	private RelativeLayout moreInfoContainer;
	private RelativeLayout timerContainer;
	private RelativeLayout slateLayout;
	private RelativeLayout videoTimerLayout;
	private RelativeLayout externalTimerLayout;

	// Lists.
	private volatile ArrayList<ImageAdState> overlays;
	/**
	 * Scratch list reused by findPositionRank; it is cleared and refilled on every call.
	 */
	private ArrayList<String> positionList = null;

	// Views.
	private ImageView moreInfoView;
	private ImageView timerImageView;
	/**
	 * Set to whichever image view is tagged as the timer, by positionOverlay or placeInBanner.
	 */
	private ImageView timerView = null;
	private TextView externalTimerText;
	private TextView slateTimerText;
	private TextView videoTimerText;
	private FrameLayout containerLayout;
	private VideoView videoView;
	private SurfaceView surfaceView;

	// Counters, Variables, Booleans.
	static boolean clickLocked = false;
	boolean timerActive = false;
	boolean controlsAdded = false;
	String adUrl = null;
	private int containerWidth = 0;
	private int containerHeight = 0;
	/**
	 * Element count of the loaded list, including elements later skipped; onTimeTick compares
	 * shownCount against it.
	 */
	private int totalOverlays = 0;

	/**
	 * Side of each square bar icon and the height of each bar; timer text size is derived from it
	 * as iconSize / 4.
	 */
	private int iconSize = 0;
	private int spacing = 10;
	private int screenWidth;
	private int screenHeight;
	private int statusBarHeight = 0;
	/**
	 * Advanced by onTimeTick and onTimeRemove, and reset by loadOverlays and by a replay.
	 */
	private int shownCount = 0;
	private int removedCount = 0;
	/**
	 * Fallback delay for the active timer when the current slate screen has no positive duration.
	 */
	private int defaultIntervalSecs = 5;
	/**
	 * Number of bottom-bar controls found in the slate elements; placeInBanner uses it to decide
	 * whether bottom-right items still fit.
	 */
	private int controlCount = 0;
	/**
	 * Number of bars in use, 0 to 2; needsResize and resizeVideo force it to 2.
	 */
	private int rowCount = 0;
	/**
	 * When true, createImageView skips positioning, so layout is left to a later updateOverlays or
	 * refreshOverlays call.
	 */
	private boolean embedded = false;
	private boolean timerEnabled = false;
	private boolean hasTopOverlay = false;
	private boolean hasTopLeftOverlay = false;
	private boolean hasBottomOverlay = false;
	private boolean hasCustomOverlay = false;
	private boolean moreInfoShown = false;
	private boolean externalTimerShown = false;
	/**
	 * Ensures the timer label is positioned once per layout pass; refreshOverlays and
	 * clearTimerPositioned clear it.
	 */
	private boolean timerPositioned;
	/**
	 * Copied from deviceInfo.highDensity; when set, timer text is 5 points smaller and the logo
	 * slot width is doubled.
	 */
	private boolean compactText = false;
	/**
	 * Empty means the bundled image is used; a non-empty value is downloaded, and handleMessage
	 * matches incoming downloads against it.
	 */
	private String moreInfoUrl = "";
	private String timerUrl = "";
	private String timerLabel = "";
	private String overlayType;
	private int timerColor = Color.WHITE;

	// Handler & Runnable.
	private View.OnClickListener clickListener;
	private View.OnTouchListener touchListener;
	private Timer activeTimer;
	private Runnable resetTouchTask;

	// Images.
	private Bitmap moreInfoBitmap = null;
	private Bitmap timerBitmap = null;

	// Constructor.
	public AdOverlayManager() {
		clickListener = new ButtonClickListener(this);
		touchListener = new TouchListener(this);
		resetTouchTask = new ResetTouchTask();
	}

	// Set ad loader.
	public final void setAdLoader(AdDownloadManager loader) {
		adLoader = loader;
	}

	// Set ad overlay layout helper.
	public final void setLayoutHelper(AdActivity2 helper) {
		layoutHelper = helper;
	}

	// Set browser.
	public final void setBrowser(Browser cbBrowser) {
		browser = cbBrowser;
	}

	// Set calendar helper.
	public final void setCalendarHelper(CalendarHelper helper) {
		calendarHelper = helper;
	}

	// Set device info.
	public final void setDeviceInfo(DeviceInfo info) {
		deviceInfo = info;
	}

	// Set ad event tracker.
	public final void setTracker(AdEventDispatcher dispatcher) {
		tracker = dispatcher;
	}

	// Set icon size.
	public final void setIconSize(int size) {
		iconSize = size;
	}

	public final int getIconSize() {
		return iconSize;
	}

	// Set spacing.
	public final void setSpacing(int space) {
		spacing = space;
	}

	// Set timer enabled.
	public final void setTimerEnabled(boolean enabled) {
		timerEnabled = enabled;
	}

	// Attach video view to overlay manager.
	public final void attachVideoView(FrameLayout container, VideoView aView) {
		containerLayout = container;
		videoView = aView;
		surfaceView = null;
	}

	// Attach surface view to overlay manager.
	public final void attachSurfaceView(FrameLayout container, SurfaceView aView) {
		containerLayout = container;
		surfaceView = aView;
		videoView = null;
	}

	// Set video player.
	public final void setVideoPlayer(VideoPlayer player) {
		videoPlayer = player;
	}

	// Set custom info.
	public final void setCustomInfo(CustomInfo info) {
		customInfo = info;
	}

	// Set slate info.
	public final void setSlateInfo(SlateInfo info) {
		slateInfo = info;
	}

	// Set slate state.
	public final void setSlateState(SlateState state) {
		slateState = state;
	}

	// Set embedded mode.
	public final void setEmbedded(boolean value) {
		embedded = value;
	}

	public final boolean isEmbedded() {
		return embedded;
	}

	// Set ad url.
	final void setAdUrl(String value) {
		adUrl = value;
	}

	// Load ad overlays.
	public final void loadOverlays(String value) {

		// Reset various properties of the overlay manager before loading overlays.
		controlCount = 0;
		clickLocked = false;
		totalOverlays = 0;
		shownCount = 0;
		removedCount = 0;

		boolean playPauseFound = false;
		compactText = deviceInfo.highDensity;
		// Read here because buildLayout and resizeLayouts subtract it from the banner height.
		statusBarHeight = deviceInfo.getStatusBarHeight();

		// Variables.
		ArrayList imgAdArr = null;
		overlayType = value;

		// Overlays from Creative Builder. 
		if (overlayType.equals("customizations")) {
			if (customInfo != null) {
				imgAdArr = customInfo.imageAds;
				if (imgAdArr == null) {
					logger.error("Error fetching Image Overlays (imageAdArr is NULL).");
					return;
				}
			} else {
				logger.error("Error fetching Image Overlays (customInfo is NULL).");
				return;
			}
		}

		// Overlays from external ad.
		else if (overlayType.equals("slate")) {
			if (slateInfo != null) {
				imgAdArr = slateInfo.elements;
				if (imgAdArr == null) {
					logger.error("Error fetching Slate Overlays (imageAdArr is NULL).");
					return;
				}
			} else {
				logger.error("Error fetching Slate Overlays (slateElementsInfo is NULL).");
				return;
			}

			// Shadows the field of the same name; the field is set later from the same list.
			int totalOverlays = imgAdArr.size();

			for (int i = 0; i < totalOverlays; i++) {
				CustomOverlayBanner element = null;
				Object obj = imgAdArr.get(i);
				if (obj != null) {
					element = (CustomOverlayBanner)obj;
					if (element != null) {
						String type = element.bannerType;
						if (type != null) {
							type = type.toLowerCase();
							String ctrlName = element.name;
							if (type.equals("control")) {
								if (ctrlName != null) {
									ctrlName = ctrlName.toLowerCase();
									// Play and pause share one slot; for example, control elements
									// play, pause and stop plus a timer display give controlCount
									// 1 + 0 + 1 + 1 = 3.
									if (ctrlName.equals("play") || ctrlName.equals("pause")) {
										if (!playPauseFound) {
											controlCount++;
										}
										playPauseFound = true;
									} else {
										controlCount++;
									}
								}
							}
							else if (type.equals("display")) {
								if (ctrlName != null) {
									ctrlName = ctrlName.toLowerCase();
									if (ctrlName.equals("timer")) {
										controlCount++;
									}
								}
							}
						}
					}
				}
			}
		}

		// Check if overlays exist in each position.
		hasTopOverlay = false;
		hasBottomOverlay = false;
		hasCustomOverlay = false;
		rowCount = 0;
		hasTopLeftOverlay = false;

		String logoPos = null;
		int totalOverlays = imgAdArr.size();

		// For slate, control, display and buttons/icons elements go to a bar named by their title,
		// while custom banners and any other type go on the root layout; an element with a null
		// bannerType sets nothing, and any customization element marks a custom overlay.
		for (int i = 0; i < totalOverlays; i++) {
			if (overlayType.equals("slate")) {
				CustomOverlayBanner element = (CustomOverlayBanner)imgAdArr.get(i);
				String type = element.bannerType;
				if (type != null) {
					type = type.toLowerCase();
					if (type.equals("custom overlay banner")) {
						hasCustomOverlay = true;
					} else {
						if (type.equals("control") || type.equals("display") || type.equals("buttons/icons")) {
							logoPos = element.title;
							if (logoPos != null) {
								logoPos = logoPos.toLowerCase();
								if (logoPos.equals("top_left")) {
									hasTopLeftOverlay = true;
								}
								if (logoPos.equals("top_left") || logoPos.equals("top_right")) {
									hasTopOverlay = true;
								}
								if (logoPos.equals("bottom_left") || logoPos.equals("bottom_right")) {
									hasBottomOverlay = true;
								}
							}
						} else {
							hasCustomOverlay = true;
						}
					}
				}
			} else if (overlayType.equals("customizations")) {
				hasCustomOverlay = true;
			}
		}

		// Count the banner rows in use.
		if (hasTopOverlay) {
			rowCount++;
		}
		if (hasBottomOverlay) {
			rowCount++;
		}

		// Non-embedded ads, and embedded ads with a slate, get their layouts built and attached
		// now; an embedded ad without a slate only measures the container, so createOverlayViews
		// still has sizes to check.
		if(!embedded) {
			// Banner & more info / timer placeholders.
			placeBanners();
		} else if (slateState != null) {
			// Banner & more info / timer placeholders.
			placeBanners();
		} else {
			measureContainer();
		}

		// Total overlays.
		if (imgAdArr != null) {
			this.totalOverlays = imgAdArr.size();
		}

		// Reset & create overlay view objects.
		overlays = new ArrayList<ImageAdState>();
		createOverlayViews(imgAdArr);

		// Clear overlays if none were created.
		if (overlays != null) {
			// An empty list becomes null so the time and refresh methods skip this ad entirely.
			if (overlays.size() == 0) {
				overlays = null;
				return;
			}
		}
	}

	// Place overlay banners.
	private void placeBanners() {
		measureContainer();
		buildLayout();
		if (hasCustomOverlay) {
			if (rootLayout != null) {
				layoutHelper.addOverlayLayout(containerLayout, rootLayout, true, false, false);
			}
		}
		if (hasTopOverlay || hasBottomOverlay) {
			if (bannerLayout != null) {
				layoutHelper.addOverlayLayout(containerLayout, bannerLayout, false, hasTopOverlay, hasBottomOverlay);
				initControls();
			}
		}
	}

	// Update overlay directly from template.
	final void updateTopBottom(boolean top, boolean bottom) {
		compactText = deviceInfo.highDensity;
		statusBarHeight = deviceInfo.getStatusBarHeight();
		if (top) {
			hasTopOverlay = true;
		}
		if (bottom) {
			hasBottomOverlay = true;
		}
		rowCount = 0;
		if (hasTopOverlay) {
			rowCount++;
		}
		if (hasBottomOverlay) {
			rowCount++;
		}
		measureContainer();
		buildLayout();
		layoutHelper.addOverlayLayout(containerLayout, bannerLayout, false, hasTopOverlay, hasBottomOverlay);
		initControls();
		externalTimerShown = false;
		moreInfoShown = false;
		layoutTimers();
	}

	/**
	 * Places the more-info image at the right end of the top bar and the timer image and label at
	 * the left end of the bottom bar, creating each view the first time and reusing its layout
	 * params afterwards.
	 */
	private void layoutTimers() {
		int x = 0;
		int y = 0;
		ArrayList imgAdArr = null;

		// Get MoreInfo & Timer URLs.
		if (moreInfoView == null || timerImageView == null) {
			if (customInfo != null) {
				imgAdArr = customInfo.imageAds;
			}
			if (imgAdArr != null) {
				int totalOverlays = imgAdArr.size();
				for (int i = 0; i < totalOverlays; i++) {
					Object obj = imgAdArr.get(i);
					if (obj != null) {
						AdConfig image = (AdConfig)obj;
						if (image != null) {
							String url = image.videoUrl;
							if (url != null) {
								url = url.toLowerCase();
								String link = image.clickUrl;
								if (url.equals("moreinfo")) {
									moreInfoUrl = link;
								} else if (url.equals("timer")) {
									timerUrl = link;
								}
							}
						}
					}
				}
			}
		}

		// More Info View Layout.
		if (moreInfoContainer != null) {
			// Right-aligned slot: with a banner width of 1080 and spacing 10, x = 1080 - (10 +
			// 152) = 918.
			x = bannerLayout.getLayoutParams().width - (1 * (spacing + 152));

			// More Info View.
			RelativeLayout.LayoutParams params = null;
			if (moreInfoView == null) {

				// Check if More Info Image needs to be downloaded / create download task.
				if (!moreInfoUrl.equals("")) {
					logger.debug("Downloading MoreInfo Image from network.");
					adLoader.hitGenericTracker(moreInfoUrl);
				} else {
					loadMoreInfoAsset();
				}

				// Create more info view.
				moreInfoView = new ImageView(deviceInfo.getContext());
				if (moreInfoView != null) {
					moreInfoView.setOnClickListener(clickListener);
					moreInfoContainer.addView(moreInfoView);

					// Set More Info Image if no external URL was specified.
					if (moreInfoUrl.equals("") && moreInfoBitmap != null && !moreInfoShown) {
						moreInfoView.setImageBitmap(moreInfoBitmap);
						moreInfoShown = true;
					}
				}
				params = new RelativeLayout.LayoutParams(152, iconSize);

			} else if (moreInfoView != null) {
				params = (RelativeLayout.LayoutParams)moreInfoView.getLayoutParams();
			}
			if (params != null) {
				params.addRule(RelativeLayout.ALIGN_RIGHT);
				params.setMargins(x, y, 0, 0);
				if (moreInfoView != null) {
					moreInfoView.setLayoutParams(params);
				}
			}
		}

		// Timer View Layout.
		if (timerContainer != null) {
			// The timer image starts one spacing in from the left edge.
			x = 1 * spacing;

			// Timer Image View.
			RelativeLayout.LayoutParams params = null;
			if (timerImageView == null) {

				// Check if Timer Image needs to be downloaded / create download task.
				if (!timerUrl.equals("")) {
					logger.debug("Downloading Timer Image from network.");
					adLoader.hitGenericTracker(timerUrl);
				} else {
					loadTimerAsset();
				}

				// Create Timer Image View.
				timerImageView = new ImageView(deviceInfo.getContext());
				if (timerImageView != null) {
					timerContainer.addView(timerImageView);

					// Set Timer Image if no external URL was specified.
					if (timerUrl.equals("") && timerBitmap != null && !externalTimerShown) {
						timerImageView.setImageBitmap(timerBitmap);
					}
				}

				params = new RelativeLayout.LayoutParams(iconSize, iconSize);
			} else if (timerImageView != null) {
				params = (RelativeLayout.LayoutParams)timerImageView.getLayoutParams();
			}
			if (params != null) {
				params.addRule(RelativeLayout.ALIGN_LEFT);
				params.setMargins(x, y, 0, 0);
				if (timerImageView != null) {
					timerImageView.setLayoutParams(params);
				}
			}

			// Timer Label.
			if (timerImageView != null && !externalTimerShown) {

				// Create external timer layout & add to master layout.
				if (externalTimerLayout == null) {
					externalTimerLayout = new RelativeLayout(deviceInfo.getContext());
					if (externalTimerLayout != null) {
						layoutHelper.addVideoTimerLayout(externalTimerLayout);
						layoutHelper.attachVideoTimerLayout();
					}
				}

				// Create external timer text view & add to container layout.
				if (externalTimerText == null) {
					externalTimerText = new TextView(deviceInfo.getContext());
					if (externalTimerText != null) {
						externalTimerText.setText(timerLabel);
						externalTimerText.setTextColor(timerColor);
						if (compactText) {
							// With iconSize 80 the text size is 80 / 4 = 20, or 15 when
							// compactText is set.
							externalTimerText.setTextSize((iconSize / 4) - 5);
						} else {
							externalTimerText.setTextSize(iconSize / 4);
						}
						externalTimerText.setTypeface(null, Typeface.BOLD);
						layoutHelper.addVideoTimerText(externalTimerText);
					}
				}

				// Center the label.
				int size = iconSize;
				int textX = x;
				if (externalTimerText != null) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)externalTimerText.getLayoutParams();
					if (layoutParams == null) {
						layoutParams = new RelativeLayout.LayoutParams(size, size);
					}
					if (layoutParams != null) {
						// Offsets the label into the icon: spacing 10 and iconSize 80 give textX =
						// 10 + 40 - 15 = 35; negative results are clamped to 0.
						textX += ((size / 2) - 15);
						int textY = y;
						if (textX < 0) {
							textX = 0;
						}
						if (textY < 0) {
							textY = 0;
						}
						layoutParams.setMargins(textX, textY, 0, 0);
						externalTimerText.setGravity(Gravity.CENTER_VERTICAL);
						externalTimerText.setLayoutParams(layoutParams);
						layoutHelper.updateTimerText(false);
						externalTimerShown = true;
					}
				}
				layoutHelper.refreshExternalTimer();
			}
		}
	}

	// Load More Info Asset.
	private void loadMoreInfoAsset() {
		if (moreInfoBitmap == null) {
			logger.debug("Getting MoreInfo Image Data from Local Asset.");
			moreInfoBitmap = BitmapFactory.decodeStream(getClass().getResourceAsStream("more_info.png"));
		}
	}

	// Load Timer Asset.
	private void loadTimerAsset() {
		if (timerBitmap == null) {
			logger.debug("Getting Timer Image Data from Local Asset.");
			timerBitmap = BitmapFactory.decodeStream(getClass().getResourceAsStream("timer.png"));
		}
	}

	// Show slate layout on top pane layout.
	final void showSlateLayout() {

		// Create slate layout & add to master layout.
		if (slateLayout == null) {
			slateLayout = new RelativeLayout(deviceInfo.getContext());
			if (slateLayout != null) {
				slateLayout.setTag("yumeSlateLayout");
				layoutHelper.addSlateLayout(slateLayout);
				layoutHelper.attachSlateLayout();
			}
		}
	}

	// Place slate timer on top pane layout.
	final void showSlateTimer(boolean type) {

		// Create slate timer text view & add to slate layout.
		if (slateTimerText == null) {
			slateTimerText = new TextView(deviceInfo.getContext());
			if (slateTimerText != null) {
				slateTimerText.setText(timerLabel);
				if (!type) {
					slateTimerText.setTextColor(Color.WHITE);
				} else {
					slateTimerText.setTextColor(timerColor);
				}
				if (compactText) {
					slateTimerText.setTextSize((iconSize / 4) - 5);
				} else {
					slateTimerText.setTextSize(iconSize / 4);
				}
				slateTimerText.setTypeface(null, Typeface.BOLD);
				layoutHelper.addSlateTimerText(slateTimerText);
				layoutHelper.updateTimerText(true);
			}
		}
	}

	// Reset slate layout.
	final void resetSlateLayout() {
		if (slateLayout != null) {
			logger.debug("Resetting Image Timer Layout");
			slateLayout = null;
			slateTimerText = null;
		}
	}

	// Reset video timer layout.
	private void resetVideoTimerLayout() {
		if (videoTimerLayout != null) {
			logger.debug("Resetting Video Timer Layout");
			layoutHelper.removeVideoTimerLayout();
			videoTimerLayout = null;
			videoTimerText = null;
		}
	}

	// Position slate / video timer.
	private void positionTimer(int x, int y, int w, int h, boolean margin, boolean slate) {

		// Get timer text view layout params.
		RelativeLayout.LayoutParams layoutParams = null;
		if (slate) {
			if (slateTimerText == null) {
				// Nothing to position until showSlateTimer or placeInBanner has created the
				// matching text view.
				return;
			} else {
				layoutParams = (RelativeLayout.LayoutParams)slateTimerText.getLayoutParams();
			}
		} else {
			if (videoTimerText == null) {
				return;
			} else {
				layoutParams = (RelativeLayout.LayoutParams)videoTimerText.getLayoutParams();
			}
		}

		// Create new layout params.
		if (layoutParams == null) {
			if (margin) {
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			} else {
				layoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
			}
		}
		if (layoutParams == null) {
			return;
		}

		// Re-position and resize the timer.
		x += ((w / 2) - 15);
		y += ((h / 2) - 15);
		if (y < 0) {
			y = 0;
		}
		if (x < 0) {
			x = 0;
		}
		if (margin) {
			layoutParams.setMargins(x, y, 0, 0);
		} else {
			layoutParams.setMargins(x, 0, 0, 0);
		}
		if (slate) {
			slateTimerText.setGravity(Gravity.CENTER_VERTICAL);
			slateTimerText.setLayoutParams(layoutParams);
		} else {
			videoTimerText.setGravity(Gravity.CENTER_VERTICAL);
			videoTimerText.setLayoutParams(layoutParams);
			// Only the video label triggers updateTimerText, always with false because this branch
			// runs only when slate is false.
			layoutHelper.updateTimerText(slate);
		}
	}

	// Clear timer placement flag.
	public final void clearTimerPositioned() {
		timerPositioned = false;
	}

	// Measure the size of the container layout.
	private void measureContainer() {
		if (videoView != null) {
			containerWidth = containerLayout.getLayoutParams().width;
			containerHeight = containerLayout.getLayoutParams().height;
		} else if (surfaceView != null) {
			containerWidth = containerLayout.getLayoutParams().width;
			containerHeight = containerLayout.getLayoutParams().height;
		}
		Context context = deviceInfo.getContext();
		if(context != null) {
			// The screen size comes from the default display; resizeLayouts uses it for the banner
			// and bar widths.
			Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
	}

	// Build the layout on which overlays will be placed.
	private void buildLayout() {
		int width = containerWidth;
		int height = containerHeight;
		// An existing root layout means the tree is already built; resetState clears it to force a
		// rebuild.
		if (rootLayout != null) {
			return;
		}
		rootLayout = new RelativeLayout(deviceInfo.getContext());
		if (rootLayout != null) {
			rootLayout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
			// Bar views left over without a root layout are not rebuilt.
			if (bannerLayout != null || topBar != null || bottomBar != null
					|| moreInfoContainer != null || timerContainer != null) {
				return;
			}
			if (hasTopOverlay || hasBottomOverlay) {
				bannerLayout = new RelativeLayout(deviceInfo.getContext());
				if (bannerLayout == null) {
					return;
				}
			}
			if (hasTopOverlay) {
				moreInfoContainer = new RelativeLayout(deviceInfo.getContext());
				if (moreInfoContainer == null) {
					return;
				}
				topBar = new LinearLayout(deviceInfo.getContext());
				if (topBar == null) {
					return;
				}
			}
			if (hasBottomOverlay) {
				timerContainer = new RelativeLayout(deviceInfo.getContext());
				if (timerContainer == null) {
					return;
				}
				bottomBar = new LinearLayout(deviceInfo.getContext());
				if (bottomBar == null) {
					return;
				}
			}
			if (bannerLayout != null) {
				int screenWidth = deviceInfo.getDisplayWidth();
				int screenHeight = deviceInfo.getDisplayHeight() - statusBarHeight;
				// Banner height excludes the status bar: a 1920 display with a 50 status bar gives
				// a 1870 tall banner.
				bannerLayout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));

				// Setup more info container.
				if (topBar != null) {
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, iconSize);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					int startColor = 0xFF616261;
					int endColor = 0xFF131313;
					// Both bars use the same two colors, with the gradient direction mirrored
					// between top and bottom.
					GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{startColor, endColor});
					shape.setCornerRadius(0f);
					topBar.setBackgroundDrawable(shape);
					bannerLayout.addView(topBar, layoutParams);
					topBar.addView(moreInfoContainer);
				}

				// Setup timer container.
				if (bottomBar != null) {
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, iconSize);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					int startColor = 0xFF616261;
					int endColor = 0xFF131313;
					GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
					shape.setCornerRadius(0f);
					bottomBar.setBackgroundDrawable(shape);
					bannerLayout.addView(bottomBar, layoutParams);
					bottomBar.addView(timerContainer);
				}
				// Immediately reapplies sizes from measureContainer, which can differ from the
				// display sizes used above.
				resizeLayouts();
			}
		}
	}

	// Load and add app specific viewing controls.
	private void initControls() {
		if (containerLayout != null && !controlsAdded) {
			layoutHelper.addControls();
			controlsAdded = true;
			if (needsResize(-1)) {
				resizeVideo();
			}
		}
	}

	// Resize the overlay layouts.
	private void resizeLayouts() {
		if (rootLayout != null) {
			int width = containerWidth;
			int height = containerHeight;
			ViewGroup.LayoutParams cbLayoutParams = rootLayout.getLayoutParams();
			if (cbLayoutParams != null) {
				cbLayoutParams.width = width;
				cbLayoutParams.height = height;
				rootLayout.setLayoutParams(cbLayoutParams);
			}
		}
		if (bannerLayout != null) {
			ViewGroup.LayoutParams overlayLayoutParams = bannerLayout.getLayoutParams();
			if (overlayLayoutParams != null) {
				overlayLayoutParams.width = screenWidth;
				overlayLayoutParams.height = screenHeight - statusBarHeight;
				bannerLayout.setLayoutParams(overlayLayoutParams);
			}
			ViewGroup.LayoutParams params;
			if (topBar != null) {
				params = topBar.getLayoutParams();
				if (params != null) {
					params.width = screenWidth;
					params.height = iconSize;
					topBar.setLayoutParams(params);
				}
			}
			if (bottomBar != null) {
				params = bottomBar.getLayoutParams();
				if (params != null) {
					params.width = screenWidth;
					params.height = iconSize;
					bottomBar.setLayoutParams(params);
				}
			}
		}
	}

	// Resize and reposition overlays.
	public final void refreshOverlays() {
		try {

			measureContainer();
			resizeLayouts();

			// Reposition more info & timer.
			if (moreInfoShown || externalTimerShown) {
				layoutTimers();
			}

			// Reposition custom overlays.
			timerPositioned = false;
			if (overlays != null) {
				int totalOverlays = overlays.size();
				for (int i = 0; i < totalOverlays; i++) {
					ImageAdState adState = overlays.get(i);
					if (adState == null) {
						continue;
					}
					ImageView imageView = adState.imageView;
					AdConfig imgAd = adState.adConfig;
					int width = adState.width;
					int height = adState.height;
					if (imageView != null) {
						imageView.setVisibility(View.INVISIBLE);
						positionOverlay(imgAd, imageView, width, height);
						placeInBanner(imgAd, imageView);
						if (imgAd.isEnabled) {
							imageView.setVisibility(View.VISIBLE);
						} else {
							imageView.setVisibility(View.INVISIBLE);
						}
						// Only one of play and pause stays visible, chosen from the player's
						// paused flag.
						if (!overlayType.equals("customizations")) {
							CustomOverlayBanner ad = (CustomOverlayBanner)imgAd;
							String imgTitle = null;
							if (ad != null) {
								imgTitle = ad.name;
							}
							if (imgTitle != null) {
								imgTitle = imgTitle.toLowerCase();
								if (videoPlayer.paused) {
									if (imgTitle.equals("pause")) {
										imageView.setVisibility(View.INVISIBLE);
									}
								} else {
									if (imgTitle.equals("play")) {
										imageView.setVisibility(View.INVISIBLE);
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Re-draw banners and reposition overlays.
	public synchronized final void updateOverlays() {
		try {

			if (overlays == null) {
				return;
			}

			// Re-draw banners (with top & bottom controls).
			placeBanners();

			// Reposition custom overlays.
			if (overlays != null) {
				int totalOverlays = overlays.size();
				for (int i = 0; i < totalOverlays; i++) {
					ImageAdState adState = overlays.get(i);
					ImageView imageView = adState.imageView;
					AdConfig imgAd = adState.adConfig;
					if (imageView != null) {
						String url = (String)imageView.getTag();
						if (url != null) {
							String localFileName = deviceInfo.getLocalFilePath(url);
							if (localFileName != null) {
								adState.isLoaded = true;
							}
						}

						// Place overlay.
						positionOverlay(imgAd, imageView, adState.width, adState.height);
						placeInBanner(imgAd, imageView);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Create image views of each of the overlays.
	private void createOverlayViews(ArrayList<?> imgAdArr) {
		int totalOverlays = imgAdArr.size();
		AdConfig image = null;
		for (int i = 0; i < totalOverlays; i++) {
			if (overlayType.equals("customizations")) {
				image = (AdConfig)imgAdArr.get(i);
			} else if (overlayType.equals("slate")) {
				image = (CustomOverlayBanner)imgAdArr.get(i);
			}
			if (image != null) {

				// A positioned overlay cannot be displayed without a valid container size.
				if (containerWidth <= 0 || containerHeight <= 0) {
					// height and bitrate are the fields positionOverlay reads as x and y
					// percentages; an element that sets either one is skipped when the container
					// size is unusable.
					if (image.height > 0 || image.bitrate > 0) {
						if (videoView != null) {
							logger.error("Image Overlay " + (i+1) + " cannot be displayed due to invalid VideoView size.");
						} else if (surfaceView != null) {
							logger.error("Image Overlay " + (i+1) + " cannot be displayed due to invalid SurfaceView size.");
						}
						continue;
					}
				}

				ImageView imageView = createImageView(image);
				if (imageView != null) {
					ImageAdState adState = new ImageAdState();
					adState.imageView = imageView;
					adState.retries = image.duration;
					adState.isVisible = false;
					adState.adConfig = image;
					adState.isLoaded = image.isPrefetched;
					adState.width = image.startTime;
					adState.height = image.endTime;
					if (overlays != null) {
						overlays.add(adState);
					}
				}
			}
		}
	}

	// Create an image view to hold the image overlay.
	private ImageView createImageView(AdConfig image) {
		Bitmap imageData = null;
		ImageView imageView = null;
		try {
			String url = image.clickUrl;
			imageView = new ImageView(deviceInfo.getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// Alpha 200 out of 255 leaves the overlay slightly see-through.
			imageView.setAlpha(200);
			imageView.setAdjustViewBounds(true);
			imageView.setId(image.maxDuration);
			imageView.setTag(url);
			String tag = image.customizations;
			if (tag != null) {
				// Only elements with a non-empty customizations value get the touch listener.
				if (tag.length() > 0) {
					imageView.setOnTouchListener(touchListener);
				}
			}
			String localFileName = deviceInfo.getLocalFilePath(url);
			if (localFileName == null) {
				// No local copy: the download is requested and the view stays empty until
				// handleMessage receives it.
				adLoader.hitGenericTracker(url);
			} else {
				imageData = BitmapFactory.decodeFile(localFileName);
				imageView.setImageBitmap(imageData);

				// Width & height of the loaded image.
				int width = 0;
				int height = 0;
				if (imageData != null) {
					width = imageData.getWidth();
					height = imageData.getHeight();
				}

				// Position overlays later when embedded.
				if (!embedded) {
					positionOverlay(image, imageView, width, height);
					placeInBanner(image, imageView);
					image.isPrefetched = true;
				} else {
					image.isPrefetched = false;
				}

				// Save image width/height.
				image.startTime = width;
				image.endTime = height;
			}
		} catch (Exception ex) {
			// A failing element returns null and createOverlayViews skips it.
			imageView = null;
			logger.error("Exception creating Image View.");
			ex.printStackTrace();
		}
		return imageView;
	}

	// Clear image / logo overlays.
	public synchronized final void clearOverlays() {
		try {
			if (overlays == null) {
				if (controlsAdded) {
					layoutHelper.removeControls();
				}
				if (moreInfoShown || externalTimerShown) {
					layoutHelper.removeExternalControls();
				}
				resetState();
				return;
			}
			if (hasCustomOverlay) {
				if (rootLayout != null) {
					layoutHelper.removeOverlayLayout();
				}
			}
			if (controlsAdded) {
				layoutHelper.removeControls();
			}
			resetState();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Position the overlay & resize if required.
	private void positionOverlay(AdConfig imgAd, ImageView imageView, int width, int height) {

		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;

		// Only custom overlays are positioned here.
		if (!hasCustomOverlay) {
			return;
		}

		// Overlays in the top or bottom bar are placed by placeInBanner.
		if (!overlayType.equals("customizations")) {
			CustomOverlayBanner ad = (CustomOverlayBanner)imgAd;
			String type = null;
			if (ad != null) {
				type = ad.bannerType;
			}
			if (type != null) {
				type = type.toLowerCase();
				if (type.equals("control") || type.equals("display") || type.equals("buttons/icons")) {
					return;
				}
			}
		}

		// Resize / reposition.
		int containerWidth = containerLayout.getLayoutParams().width;
		int containerHeight = containerLayout.getLayoutParams().height;
		w = (containerWidth * imgAd.minDuration) / 100;
		h = (containerHeight * imgAd.skipOffset) / 100;
		x = (containerWidth * imgAd.height) / 100;
		y = (containerHeight * imgAd.bitrate) / 100;
		// In slate mode a bannerType of "timer" marks the view as the timer, and its tag becomes
		// "timer" in place of the URL.
		if (overlayType.equals("slate")) {
			CustomOverlayBanner ad = (CustomOverlayBanner)imgAd;
			String imgTitle = null;
			if (ad != null) {
				imgTitle = ad.bannerType;
			}
			if (imgTitle != null) {
				imgTitle = imgTitle.toLowerCase();
				if (imgTitle.equals("timer")) {
					timerView = imageView;
					timerView.setTag("timer");
				}
			}
		}
		if (w > 0 && h > 0) {
			setOverlayBounds(imageView, x, y, w, h);
		} else {
			// Without a percentage size, the bitmap is centered on the point: x 500 with a 120
			// wide image gives 440; x -300 gives -(300 - 60) = -240, which setOverlayBounds then
			// clamps to 0.
			if (x == 0) {
				x = 0;
			} else if (x < 0) {
				x = Math.abs(x) - (width / 2);
				if (x > 0) {
					x = -x;
				}
			} else if (x > 0) {
				x = x - (width / 2);
			}
			if (y == 0) {
				y = 0;
			} else if (y < 0) {
				y = Math.abs(y) - (height / 2);
				if (y > 0) {
					y = -y;
				}
			} else if (y > 0) {
				y = y - (height / 2);
			}
			setOverlayBounds(imageView, x, y, width, height);
		}
	}

	// Set the overlay layout properties.
	private void setOverlayBounds(ImageView imageView, int x, int y, int w, int h) {
		int containerWidth = containerLayout.getLayoutParams().width;
		int containerHeight = containerLayout.getLayoutParams().height;
		int imgWidth = w;
		int imgHeight = h;
		int lowerLimitX = 0;
		int lowerLimitY = 0;

		// Start X.
		if (x == 0) {
			x = lowerLimitX;
		} else if (x < 0) {
			x = lowerLimitX;
		}

		// Start Y.
		if (y == 0) {
			y = lowerLimitY;
		} else if (y < 0) {
			y = lowerLimitY;
		}

		int newLeft = x;
		int newTop = y;

		// Position the overlay within the container bounds.
		if (x + w > containerWidth) {
			int extraBounds = x + w - containerWidth;
			newLeft = x - extraBounds;
			if (newLeft < 0) {
				newLeft = x;
				imgWidth = w - extraBounds;
			}
		}
		if (y + h > containerHeight) {
			int extraBounds = y + h - containerHeight;
			newTop = y - extraBounds;
			if (newTop < 0) {
				newTop = y;
				imgHeight = h - extraBounds;
			}
		}

		// Resize the overlay to fit the container bounds.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
		} else {
			layoutParams.width = imgWidth;
			layoutParams.height = imgHeight;
		}
		layoutParams.setMargins(newLeft, newTop, 0, 0);
		imageView.setLayoutParams(layoutParams);

		// Position the timer.
		if (slateState != null) {
			String timerTag = (String)imageView.getTag();
			if (timerTag != null) {
				if (timerTag.equals("timer") && !controlsAdded && slateState.slateType.equals("slate_logo_image") && !timerPositioned) {
					imageView.setBackgroundColor(Color.WHITE);
					if (slateTimerText != null) {
						slateTimerText.setTextColor(Color.BLACK);
						positionTimer(newLeft, newTop, imgWidth, imgHeight, true, true);
						timerPositioned = true;
					}
				}
			}
		}
	}

	// Place the overlay within the top or bottom bar of the banner overlay.
	private void placeInBanner(AdConfig imgAd, ImageView imageView) {

		// Only overlays in the top or bottom bar are placed here.
		if (!hasTopOverlay && !hasBottomOverlay) {
			return;
		}
		if (bannerLayout == null) {
			return;
		}

		// Measure banner width.
		int containerWidth = bannerLayout.getLayoutParams().width;
		// The banner width comes from the params set in buildLayout and resizeLayouts.
		int w = iconSize;
		int h = iconSize;

		// Check if overlay can be placed in the banner.
		CustomOverlayBanner imgBanner = (CustomOverlayBanner)imgAd;
		String type = null;
		if (imgBanner != null) {
			type = imgBanner.bannerType;
		}
		if (type != null) {
			type = type.toLowerCase();
			if (type.equals("custom overlay banner")) {
				return;
			}
		}

		// Get overlay position & name.
		String position = imgBanner.title;
		String title = null;
		// An element without a title has no bar position.
		if (position == null) {
			// An element without a title has no bar slot and is left where it is.
			return;
		}
		position = position.toLowerCase();
		title = imgBanner.name;
		if (title != null) {
			title = title.toLowerCase();
			if (compactText) {
				if (title.equals("ad by yume - logo")) {
					// The logo slot is 92 wide, or 184 in compact mode; every other icon stays
					// iconSize wide.
					w = 92 * 2;
				}
			} else {
				if (title.equals("ad by yume - logo")) {
					w = 92;
				}
			}
		}

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new RelativeLayout.LayoutParams(w, h);
		}

		// Align overlay in top bar - top left.
		if (position.equals("top_left")) {
			int order = findPositionRank(imgBanner, "top_left");
			if (order != -1) {
				layoutParams.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
				// Left slots run outward from the left edge: order 2 with w 80 and spacing 10
				// gives 1 * 80 + 2 * 10 = 100.
				int topX = ((order - 1) * w) + (order * spacing);
				layoutParams.setMargins(topX, 0, 0, 0);
			}
		}

		// Align overlay in top bar - top right.
		else if (position.equals("top_right")) {
			int order = findPositionRank(imgBanner, "top_right");
			if (order != -1) {
				layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, RelativeLayout.TRUE);
				// Right slots are set back from the banner width: width 1080, w 80, spacing 10
				// give 990 for order 1 and 900 for order 2.
				int topX = containerWidth - (order * (w + spacing));
				layoutParams.setMargins(topX, 0, 0, 0);

				// Hide the overlay if it would overlap the top left logo.
				if (hasTopLeftOverlay) {
					int imgSize = 0;
					if (compactText) {
						imgSize = 92 * 2;
					} else {
						imgSize = 92;
					}
					// With a top-left logo, a right item starting before 92 + 2 * 10 = 112 (or 204
					// in compact mode) is disabled; refreshOverlays and onTimeTick read that flag.
					if (topX < (imgSize + (2 * spacing))) {
						imgBanner.isEnabled = false;
					} else {
						imgBanner.isEnabled = true;
					}
				}
			}
		}

		// Align overlay in bottom bar - bottom left.
		else if (position.equals("bottom_left")) {
			int order = findPositionRank(imgBanner, "bottom_left");
			if (order != -1) {
				layoutParams.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
				int bottomX = ((order - 1) * w) + (order * spacing);
				layoutParams.setMargins(bottomX, 0, 0, 0);

				// Check if timer exists and get reference to timer image view.
				if (overlayType.equals("slate") && title != null && title.equals("timer")) {
					timerView = imageView;
					timerView.setTag("timer");
				}

				// Position the timer overlay within an image / video slate.
				if (slateState != null) {
					String timerTag = (String)imageView.getTag();
					if (timerTag != null) {
						if (timerTag.equals("timer")) {
							// An image slate puts the label on the slate layout; any other slate
							// type uses a video timer layout built once and kept until
							// resetVideoTimerLayout.
							if (slateState.slateType.equals("slate_logo_image") && !timerPositioned) {

								// Place timer view on the top pane layout.
								showSlateLayout();

								// Place timer text view on top pane layout and position within the timer view.
								showSlateTimer(true);
								positionTimer(bottomX, 0, w, h, false, true);
							} else {

								// Get video timer layout & text view & position within controls bar.
								if (title != null) {
									if (title.equals("timer") && !timerPositioned) {

										// Create video timer layout & add to master layout.
										if (videoTimerLayout == null) {
											videoTimerLayout = new RelativeLayout(deviceInfo.getContext());
											if (videoTimerLayout != null) {
												videoTimerLayout.setTag("yumeSlateLayout");
												layoutHelper.addVideoTimerLayout(videoTimerLayout);
												layoutHelper.attachVideoTimerLayout();
											}
										}

										// Create video timer text view & add to video/surface container layout.
										if (videoTimerText == null) {
											videoTimerText = new TextView(deviceInfo.getContext());
											if (videoTimerText != null) {
												videoTimerText.setText(timerLabel);
												videoTimerText.setTextColor(timerColor);
												if (compactText) {
													videoTimerText.setTextSize((iconSize / 4) - 5);
												} else {
													videoTimerText.setTextSize(iconSize / 4);
												}
												videoTimerText.setTypeface(null, Typeface.BOLD);
												layoutHelper.addVideoTimerText(videoTimerText);
											}
										}

										// Center the timer.
										positionTimer(bottomX, 0, w, h, false, false);
									}
								}
							}
							// Set whichever branch ran, so the label is not repositioned until
							// refreshOverlays or clearTimerPositioned clears it.
							timerPositioned = true;
						}
					}
				}
			}
		}

		// Align overlay in bottom bar - bottom right.
		else if (position.equals("bottom_right")) {
			int order = findPositionRank(imgBanner, "bottom_right");
			if (order != -1) {
				layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, RelativeLayout.TRUE);
				int bottomX = containerWidth - (order * (w + spacing));
				layoutParams.setMargins(bottomX, 0, 0, 0);

				// Check if there is not enough space in the bottom row.
				int imgSize = 0;
				if (controlCount != 0) {
					// Space reserved for the bottom-left controls: 3 controls with iconSize 80 and
					// spacing 10 need 3 * 80 + 4 * 10 = 280, so a bottom-right item starting
					// before x 280 is disabled.
					imgSize = (controlCount * iconSize) + ((controlCount + 1) * spacing);
				}
				if (bottomX < imgSize) {
					imgBanner.isEnabled = false;
				} else {
					imgBanner.isEnabled = true;
				}
			}
		}
		// Applied even when no slot matched, leaving any new params at w by h with no rule or
		// margin.
		imageView.setLayoutParams(layoutParams);
	}

	// Find position of the given overlay within an overlay row.
	private int findPositionRank(CustomOverlayBanner imgAd, String position) {
		int rankNum = -1;
		if (positionList == null) {
			positionList = new ArrayList<String>();
			if (positionList == null) {
				return rankNum;
			}
		} else {
			positionList.clear();
		}
		positionList.add(0, "1");
		positionList.add(1, "2");
		positionList.add(2, "3");
		if (position.equals("top_left") || position.equals("bottom_left")) {
			Collections.sort(positionList);
		} else if (position.equals("top_right") || position.equals("bottom_right")) {
			Collections.sort(positionList, Collections.reverseOrder());
		}

		// Get position rank of the given image.
		String target = null;
		int totalOverlays = positionList.size();
		for (int i = 0; i < totalOverlays; i++) {
			Object obj = positionList.get(i);
			if (obj != null) {
				target = (String)obj;
				if (target != null) {
					if (target.equals(imgAd.target)) {
						rankNum = i + 1;
						break;
					}
				}
			}
		}
		return rankNum;
	}

	// Reset overlay manager state.
	private void resetState() {
		rootLayout = null;
		bannerLayout = null;
		topBar = null;
		bottomBar = null;
		timerContainer = null;
		moreInfoContainer = null;
		controlsAdded = false;
		overlays = null;
		customInfo = null;
		embedded = false;
		slateState = null;
		moreInfoUrl = "";
		timerUrl = "";
		moreInfoView = null;
		timerImageView = null;
		moreInfoShown = false;
		externalTimerShown = false;
		timerView = null;
		hasBottomOverlay = false;
		hasTopOverlay = false;
		hasCustomOverlay = false;
		controlCount = 0;
		hasTopLeftOverlay = false;
		resetSlateLayout();
		resetVideoTimerLayout();
		if (externalTimerLayout != null) {
			logger.debug("Resetting External Ad Video Timer Layout");
			layoutHelper.removeVideoTimerLayout();
			externalTimerLayout = null;
			externalTimerText = null;
		}
	}

	// Handle touch event on image overlay.
	final void handleTouch(View v) {
		if (overlayType.equals("slate")) {
			if (slateInfo == null || slateInfo.elements == null) {
				logger.error("Error handling Touch Event: slateElementsInfo / slateElementArr is NULL.");
				return;
			}
		} else {
			if (customInfo == null || customInfo.imageAds == null) {
				logger.error("Error handling Touch Event: customInfo / imgAdArray is NULL.");
				return;
			}
		}

		// Variables.
		ArrayList imgAdArr = null;

		// Get an array of ads to get video controls.
		if (overlayType.equals("slate")) {
			imgAdArr = slateInfo.elements;
		} else {
			imgAdArr = customInfo.imageAds;
		}

		if (imgAdArr == null) {
			return;
		}

		// Set ad data as per the provided index.
		String target = null;
		String toSlate = null;
		String fromSlate = null;
		String phoneNumber = null;
		String calPhoneUrl = null;
		String calTarget = null;
		String playUrl = null;
		String pauseUrl = null;
		String replayUrl = null;

		// Ad Popup - Call to Action.
		int totalOverlays = imgAdArr.size();
		for (int i = 0; i < totalOverlays; i++) {

			// Slate Ad - Video and/or Logo.
			if (overlayType.equals("slate")) {
				CustomOverlayBanner ad = null;
				Object obj = imgAdArr.get(i);
				if (obj != null) {
					ad = (CustomOverlayBanner)obj;
					if (ad != null) {
						String url = ad.clickUrl;
						if (url != null) {
							if (url.equals(v.getTag())) {
								String linkType = ad.clickUrl2;
								String ctrlType = ad.name;
								if (linkType != null) {
									linkType = linkType.toLowerCase();
								}
								if (ctrlType != null) {
									ctrlType = ctrlType.toLowerCase();
								}
								if (linkType != null) {
									if (linkType.equals("go_to_url")) {
										target = ad.customizations;
									} else if (linkType.equals("link_to_slate")) {
										toSlate = ad.imageUrl;
										fromSlate = ad.customizations;
									} else if (linkType.equals("call")) {
										phoneNumber = ad.text;
										calPhoneUrl = ad.customizations;
									} else if (linkType.equals("close_ad")) {
										// close_ad reuses the slate path with the key "none";
										// unless the screens map has that key, currentScreen
										// becomes null below and the ad is finished.
										toSlate = "none";
										fromSlate = ad.customizations;
									} else if (linkType.equals("calendar")) {
										calTarget = ad.customizations;
									}
								}
								if (ctrlType != null) {
									if (ctrlType.equals("replay")) {
										replayUrl = ad.customizations;
									} else if (ctrlType.equals("play")) {
										playUrl = ad.customizations;
									} else if (ctrlType.equals("pause")) {
										pauseUrl = ad.customizations;
									}
								}
							}
						}
					}
				}
			}

			// CB Ad.
			else {
				AdConfig ad = null;
				Object obj = imgAdArr.get(i);
				if (obj != null) {
					ad = (AdConfig)obj;
					if (ad != null) {
						if (ad.maxDuration == v.getId()) {
							target = ad.customizations;
						}
					}
				}
			}
		}

		// Show an url associated with the click tag.
		if (target != null && target.length() > 0) {

			// Slide away controls.
			if (controlsAdded) {
				// Bars slide away before the browser opens, and only when controls were added.
				if (hasTopOverlay || hasBottomOverlay) {
					layoutHelper.slideControls(false);
				}
			}

			// Display click through url.
			browser.openUrl(target);
			return;
		}

		// Show a slate screen associated with the video or logo.
		if (toSlate != null && toSlate.length() > 0) {

			// Check that a slate exists.
			if (slateState == null) {

				// Stop the video.
				videoPlayer.stop();
				return;
			}

			// Reset video playback on selecting a slate url.
			if (slateState.slateType.equals("video")) {

				// Stop the video.
				videoPlayer.stop();

				// Reset video timer layout.
				resetVideoTimerLayout();
			}
			// Detached before the screen switch so the old slate's listener receives no further
			// events.
			videoPlayer.slateListener = null;

			// Reset image slate.
			if (slateState.slateType.equals("slate_logo_image")) {

				// Reset slate timer.
				slateState.slateTimer.cancel();

				// Reset slate layout.
				resetSlateLayout();
			}

			// Switch to associated slate.
			SlateState state = slateState;
			// The current screen is cleared and the type set to "none" before the new screen is
			// shown; a missing screen finishes the ad.
			state.clearScreen();
			state.slateType = "none";
			SlateScreen screen = state.screens.get(toSlate);
			state.screenName = toSlate;
			if (state.currentScreen != null) {
				state.currentScreen = null;
			}
			state.currentScreen = screen;
			if (state.currentScreen != null) {
				state.showScreen();
			} else {
				state.videoPlayer.slateListener = null;
				state.eventDispatcher.finishAd();
			}

			// Hit the tracker for the slate Url.
			if (fromSlate != null) {
				adLoader.hitTracker(fromSlate, false);
			}
		}

		// Place a phone call.
		else if (phoneNumber != null && phoneNumber.length() > 0) {

			// Hit tracker for the call to phone Url.
			if (calPhoneUrl != null) {
				adLoader.hitTracker(calPhoneUrl, false);
			}

			// Interrupt playback.
			if (slateState != null) {
				if (slateState.slateType.equals("slate_logo_image")) {

					// Reset slate timer.
					slateState.slateTimer.cancel();
				}

				// Stop the video.
				if (slateState.slateType.equals("video")) {
					videoPlayer.stop();
				}

				videoPlayer.slateListener = null;
			} else {
				videoPlayer.stop();
			}

			// Clear overlays.
			clearOverlays();

			// Clear activity.
			tracker.finishAd();

			// Build the dial uri.
			String phoneStr = "tel:" + phoneNumber;
			// ACTION_DIAL opens the dialer with the number filled in; it does not start the call
			// itself.
			Intent callEvent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneStr));

			// Display the dialer.
			Context parentActivity = deviceInfo.getActivityContext();
			if(parentActivity != null) {
				parentActivity.startActivity(callEvent);
			}
		}

		// Add an event to the phone calendar.
		else if (calTarget != null && calTarget.length() > 0) {
			if (calendarHelper != null) {
				CalendarHelper helper = calendarHelper;

				// Check calendar read & write permissions.
				helper.activity = (Activity) helper.deviceInfo.getActivityContext();
				boolean granted;
				if (helper.activity == null) {
					granted = false;
				} else {
					int readPermission = helper.activity.checkCallingOrSelfPermission("android.permission.READ_CALENDAR");
					int writePermission = helper.activity.checkCallingOrSelfPermission("android.permission.WRITE_CALENDAR");
					// Both permissions are needed;
					// otherwise no dialog is shown.
					if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
						helper.logger.debug("Permission GRANTED for Calendar Read & Write Operations.");
						granted = true;
					} else {
						helper.logger.debug("Permission DENIED for Calendar Read & Write Operations.");
						granted = false;
					}
				}

				// Ask the user to confirm the calendar update.
				if (granted) {
					helper.activity = (Activity) helper.deviceInfo.getActivityContext();
					if (helper.activity != null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(helper.activity);
						builder.setMessage("Update Event in Calendar?")
								.setCancelable(false)
								.setPositiveButton("Yes", new CalendarUpdateListener(helper, calTarget))
								.setNegativeButton("No", new CalendarCancelListener());
						helper.dialog = builder.create();
						helper.dialog.show();
					}
				}
			} else {
				logger.error("Error adding Calendar Event.");
			}
		}

		// Replay ad.
		else if (replayUrl != null && replayUrl.length() > 0) {

			// Reset the timer text.
			layoutHelper.setTimerText(":00", true);

			// Stop CB active timer.
			stopTimer();

			// Handle replay event.
			handleControl("Replay", replayUrl);
		}

		// Play ad.
		else if (playUrl != null && playUrl.length() > 0) {
			handleControl("Play", playUrl);
		}

		// Pause ad.
		else if (pauseUrl != null && pauseUrl.length() > 0) {
			handleControl("Pause", pauseUrl);
		}

		// Nothing to handle.
		else {
			logger.debug("No clicktag associated with the Image Overlay.");
			// Releases the click lock right away because no action follows.
			clickLocked = false;
		}
	}

	// Handle video controls.
	private void handleControl(String action, String url) {

		// Check if overlays exist.
		if (overlays == null) {
			return;
		}

		// Show / hide custom controls.
		int totalViews = overlays.size();
		ImageAdState adState = null;
		String type = null;
		ImageView imageView = null;
		AdConfig imgAd = null;
		CustomOverlayBanner imgBanner = null;
		for (int i = 0; i < totalViews; i++) {
			adState = overlays.get(i);
			imgAd = adState.adConfig;
			imageView = adState.imageView;
			imgBanner = (CustomOverlayBanner)imgAd;
			type = imgBanner.name;
			if (type != null) {
				type = type.toLowerCase();
				if (type.equals("play")) {
					if (action.equals("Replay") || action.equals("Play")) {
						imageView.setVisibility(View.INVISIBLE);
					} else if (action.equals("Pause")) {
						imageView.setVisibility(View.VISIBLE);
					}
				}
				if (type.equals("pause")) {
					if (action.equals("Replay") || action.equals("Play")) {
						imageView.setVisibility(View.VISIBLE);
					} else if (action.equals("Pause")) {
						imageView.setVisibility(View.INVISIBLE);
					}
				}
			}
		}

		// Track click information.
		if (url != null) {
			adLoader.hitTracker(url, false);
		}

		// Replay.
		if (action.equals("Replay")) {

			// Remove displayed overlays before replaying.
			try {
				if (overlays != null) {
					int viewCount = overlays.size();
					ArrayList<ImageAdState> adViews = new ArrayList<ImageAdState>();
					for (int i = 0; i < viewCount; i++) {
						Object item = overlays.get(i);
						if (item != null) {
							ImageAdState state = (ImageAdState)item;
							if (state != null) {
								AdConfig image = state.adConfig;
								if (image != null) {
									ImageView view = state.imageView;
									if (view != null) {
										if (!"timer".equals(view.getTag())) {
											if (state.isVisible) {
												image.width = 0;
												adViews.add(state);
											}
										}
									}
								}
							}
						}
					}

					if (adViews.size() > 0) {
						layoutHelper.removeOverlays(adViews);
					}

					// Reset overlays removed / shown counters.
					removedCount = 0;
					// Counting restarts at 1 rather than 0.
					shownCount = 1;
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}

			// Replay video.
			videoPlayer.resetPlayback();
			videoPlayer.setCompleted(false);
			// Progress ticks restart before playback so onTimeTick sees the new positions from 0.
			videoPlayer.startProgressTimer();
			try {
				videoPlayer.playFrom(0);
			} catch (IllegalStateException ex) {

				// Log an error.
				if (videoPlayer.videoView != null) {
					videoPlayer.logger.error("IllegalStateException while replaying Video.");
				} else if (videoPlayer.surfaceView != null) {
					videoPlayer.logger.error("IllegalStateException while replaying Media.");
				}
				ex.printStackTrace();
			}
		}

		// Resume playback.
		else if (action.equals("Play")) {
			try {
				// Resumes from the position saved by the Pause branch, in milliseconds.
				videoPlayer.playFrom(videoPlayer.pausePosition);
				videoPlayer.paused = false;
			} catch (IllegalStateException ex) {

				// Log an error.
				if (videoPlayer.videoView != null) {
					videoPlayer.logger.error("IllegalStateException while resuming Video Playback.");
				} else if (videoPlayer.surfaceView != null) {
					videoPlayer.logger.error("IllegalStateException while resuming Media Player.");
				}
				ex.printStackTrace();
			}
		}

		// Pause playback.
		else if (action.equals("Pause")) {
			try {
				// Saves the current position before marking paused, using whichever of VideoView
				// or MediaPlayer is in use.
				if (videoPlayer.videoView != null) {
					videoPlayer.videoView.pause();
					videoPlayer.pausePosition = videoPlayer.videoView.getCurrentPosition();
				} else if (videoPlayer.surfaceView != null && videoPlayer.mediaPlayer != null) {
					videoPlayer.mediaPlayer.pause();
					videoPlayer.pausePosition = videoPlayer.mediaPlayer.getCurrentPosition();
				}
				videoPlayer.paused = true;
			} catch (IllegalStateException ex) {

				// Log an error.
				if (videoPlayer.videoView != null) {
					videoPlayer.logger.error("IllegalStateException while pausing Video Playback.");
				} else if (videoPlayer.surfaceView != null) {
					videoPlayer.logger.error("IllegalStateException while pausing Media Player.");
				}
				ex.printStackTrace();
			}
		}

		// Reset click lock.
		new Thread(resetTouchTask).start();
	}

	// Called on the video playback time while a video is playing. Check the timer to display
	// custom overlays.
	public synchronized final void onTimeTick(int pos) {
		try {
			int seconds = pos / 1000;
			if (overlays != null) {
				int totalOverlays = overlays.size();
				CustomOverlayBanner imgBanner = null;
				AdConfig imgAd = null;
				for (int i = 0; i < totalOverlays; i++) {
					ImageAdState adState = overlays.get(i);
					if (adState == null) {
						continue;
					}
					if (overlayType.equals("slate")) {
						imgBanner = (CustomOverlayBanner)adState.adConfig;
						imgAd = adState.adConfig;
					} else if (overlayType.equals("customizations")) {
						imgAd = adState.adConfig;
					}

					// Check if the Image Overlay should be rendered.
					if (adState.isLoaded && !adState.isVisible && seconds >= adState.retries) {
						if (imgAd != null && imgAd.width >= 0) {
							String localFileName = DeviceInfo.getFileName((String)adState.imageView.getTag());
							if (localFileName != null) {
								logger.debug("Displaying Image Overlay: " + (i+1) + " (" + localFileName + ")");
							} else {
								logger.debug("Displaying Image Overlay: " + (i+1) + " (timer)");
							}
							String type = null;
							if (imgBanner != null) {
								type = imgBanner.bannerType;
								if (type != null) {
									type = type.toLowerCase();
									// Custom banners, empty types and timers go to the overlay
									// layer; bar types go to the controls layer with visibility
									// from isEnabled.
									if (type.equals("custom overlay banner") || type.equals("") || type.equals("timer")) {
										layoutHelper.showOverlay(adState);
									} else if (type.equals("control") || type.equals("display") || type.equals("buttons/icons")) {
										if (imgBanner.isEnabled) {
											adState.imageView.setVisibility(View.VISIBLE);
										} else {
											adState.imageView.setVisibility(View.INVISIBLE);
										}

										// Inflate custom layouts within widgets layer.
										layoutHelper.showControl(adState);
									}
								}
							} else {
								layoutHelper.showOverlay(adState);
							}
						} else {
							logger.debug("Image Overlay: " + (i+1) + " cannot be displayed due to invalid duration.");
						}

						// Increment number of overlays shown.
						shownCount++;

						// Flag when all overlays have been shown.
						if (shownCount == this.totalOverlays) {
							if (slateState != null) {
								if (slateState.slateType.equals("slate_logo_image")) {
									slateState.overlaysShown = true;
								} else if (slateState.slateType.equals("video")) {
									videoPlayer.overlaysShown = true;
								}
							} else {
								videoPlayer.overlaysShown = true;
							}
						}
					}

					// Keep the play button hidden while the video timer runs.
					if (imgBanner != null) {
						String btnType = imgBanner.name;
						if (btnType != null) {
							btnType = btnType.toLowerCase();
							if (btnType.equals("play")) {
								adState.imageView.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Called on the video playback time while a video is playing. Check the timer to remove custom overlays.
	public synchronized final void onTimeRemove(int pos) {
		try {
			int seconds = pos / 1000;
			int removeAt = 0;
			if (overlays != null) {
				int totalViews = overlays.size();
				for (int i = 0; i < totalViews; i++) {
					ImageAdState adState = overlays.get(i);
					if (adState == null) {
						continue;
					}
					if (adState != null) {
						AdConfig imgAd = adState.adConfig;
						if (imgAd != null) {
							removeAt = imgAd.width + adState.retries;
							ImageView imgView = adState.imageView;
							if (imgView != null) {
								if ("timer".equals(imgView.getTag())) {
									continue;
								}
								if (seconds >= removeAt && imgAd.width > 0) {
									if (adState.isVisible) {

										// Hide the Image Overlay.
										imgAd.width = -1;
										logger.debug("Removing Image Overlay: " + (i+1) + " (" + DeviceInfo.getFileName((String)imgView.getTag()) + ")");
										if (hasCustomOverlay) {
											layoutHelper.removeOverlay(adState);
										}
										if (hasTopOverlay || hasBottomOverlay) {
											layoutHelper.removeControl(adState);
										}

										// Increment number of overlays removed.
										removedCount++;

										// Flag when all overlays have been removed.
										if (removedCount == totalOverlays) {
											if (slateState != null) {
												if (slateState.slateType.equals("slate_logo_image")) {
													slateState.overlaysRemoved = true;
												} else if (slateState.slateType.equals("video")) {
													videoPlayer.overlaysRemoved = true;
												}
											} else {
												videoPlayer.overlaysRemoved = true;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Handler.
	public final void handleMessage(android.os.Message msg) {
		ImageAdState adState = null;
		ImageView imageView = null;
		AdConfig imgAd = null;
		Bitmap imageData = null;
		String curTag = null;
		String url = null;
		int totalOverlays = 0;
		DownloadTask download = null;
		switch (msg.what) {
		case 0:
			break;
		case 1:

			// Downloaded bitmap could not be loaded as an image.
			download = (DownloadTask) msg.obj;
			url = download.url;

			// Load fallback MoreInfo / Timer icon.
			if (moreInfoUrl.equals(url)) {

				// Load fallback image asset.
				logger.error("Error Downloading External Ad MoreInfo Image");
				loadMoreInfoAsset();
				if (!moreInfoShown) {
					if (moreInfoView != null) {
						moreInfoView.setImageBitmap(moreInfoBitmap);
					}
					moreInfoShown = true;
				}
			} else if (timerUrl.equals(url)) {

				// Load fallback image asset.
				logger.error("Error Downloading External Ad Timer Image");
				loadTimerAsset();
				if (!externalTimerShown) {
					if (timerImageView != null) {
						timerImageView.setImageBitmap(timerBitmap);
					}
				}
			}

			// Mark failed overlays as not loaded.
			if (overlays != null) {
				totalOverlays = overlays.size();
				for (int i = 0; i < totalOverlays; i++) {
					adState = overlays.get(i);
					if (adState == null) {
						continue;
					}
					if (adState != null) {
						imageView = adState.imageView;
						if (imageView != null) {
							curTag = (String)imageView.getTag();
							if (curTag.equals(url)) {
								logger.error("Error Downloading Image Overlay: " + (i+1) + " (" + DeviceInfo.getFileName(url) + ")");
								adState.isLoaded = false;
							}
						}
					}
				}
			}
			break;

		case 2:

			// Downloaded bitmap has been loaded as an image.
			download = (DownloadTask) msg.obj;
			imageData = download.bitmap;
			url = download.url;

			// Set downloaded MoreInfo / Timer icon.
			if (moreInfoUrl.equals(url)) {
				logger.debug("Downloaded External Ad MoreInfo Image");
				if (moreInfoView != null) {
					moreInfoView.setImageBitmap(imageData);
				}
			} else if (timerUrl.equals(url)) {
				logger.debug("Downloaded External Ad Timer Image");
				if (timerImageView != null) {
					timerImageView.setImageBitmap(imageData);
				}
			}

			// Load image overlays as each of them is downloaded.
			if (overlays != null) {
				totalOverlays = overlays.size();
				for (int i = 0; i < totalOverlays; i++) {
					adState = overlays.get(i);
					if (adState == null) {
						continue;
					}
					if (adState != null) {
						imageView = adState.imageView;
						imgAd = adState.adConfig;
						if (imageView != null) {
							curTag = (String)imageView.getTag();
							// Only entries not yet loaded are filled in, so a repeated message
							// does not lay an overlay out twice.
							if (curTag.equals(url) && !adState.isLoaded) {
								logger.debug("Downloaded Image Overlay: " + (i+1) + " (" + DeviceInfo.getFileName(url) + ")");
								imageView.setImageBitmap(imageData);
								adState.isLoaded = true;
								int width = 0;
								int height = 0;
								if (imageData != null) {
									width = imageData.getWidth();
									height = imageData.getHeight();
								}
								// The downloaded bitmap's size is stored and used to center the
								// overlay and clamp it to the container.
								adState.width = width;
								adState.height = height;
								positionOverlay(imgAd, imageView, width, height);
								placeInBanner(imgAd, imageView);
							}
						}
					}
				}
			}
			break;
		}
	}

	// Stop the timer.
	final void stopTimer() {
		if (activeTimer != null) {
			logger.debug("Stopping CB Active Timer.");
			timerActive = false;
			activeTimer.cancel();
			activeTimer = null;
		}
	}

	// Pause overlays.
	final void pauseOverlays() {

		// Stop CB active timer.
		stopTimer();

		// Slide away controls.
		if (browser.showing) {
			layoutHelper.slideControls(false);
		} else {
			layoutHelper.slideControls(true);
		}

		videoPlayer.controlsShown = false;
	}

	// Start the CB active timer.
	public synchronized final void startTimer() {
		layoutHelper.showControls(true);
		try {

			// Check if a timer is required.
			if (timerEnabled) {
				if (activeTimer == null) {
					int interval = 0;
					SlateScreen syncedSlate = null;
					if (slateState != null) {
						syncedSlate = slateState.currentScreen;
						if (syncedSlate != null) {
							interval = syncedSlate.duration * 1000;
						}
					}
					if (interval <= 0) {
						interval = defaultIntervalSecs * 1000;
					}
					logger.debug("Starting CB Active Timer: Interval (secs): " + interval / 1000);
					activeTimer = new Timer();
					TimerTask2 timerTask = new TimerTask2(this);
					activeTimer.schedule(timerTask, interval);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		timerActive = true;
	}

	// Check if the video is taller than the space left by two control rows.
	final boolean needsResize(int height) {
		int videoHeight = height;
		if (videoHeight == -1) {
			if (videoView != null) {
				videoHeight = videoView.getLayoutParams().height;
			} else if (surfaceView != null) {
				videoHeight = surfaceView.getLayoutParams().height;
			}
		}
		int screenHeight = 0;
		String orientation = deviceInfo.orientation;
		if (orientation != null) {
			if (orientation.equals("PORTRAIT")) {
				screenHeight = deviceInfo.getDisplayHeight();
			}
			if (orientation.equals("LANDSCAPE")) {
				screenHeight = deviceInfo.getDisplayWidth();
			}
		}
		int controlsHeight = 0;
		int maxHeight = 0;
		if (screenHeight > 0) {
			controlsHeight = 2 * iconSize;
			rowCount = 2;
			maxHeight = screenHeight - controlsHeight;
		}
		if (videoHeight > maxHeight) {
			return true;
		}
		return false;
	}

	// Resize the video to the space left by two control rows.
	final void resizeVideo() {
		ViewGroup.LayoutParams videoParams = null;
		if (videoView != null) {
			videoParams = videoView.getLayoutParams();
		} else if (surfaceView != null) {
			videoParams = surfaceView.getLayoutParams();
		}
		int screenHeight = 0;
		String orientation = deviceInfo.orientation;
		if (orientation != null) {
			if (orientation.equals("PORTRAIT")) {
				screenHeight = deviceInfo.getDisplayHeight();
			}
			if (orientation.equals("LANDSCAPE")) {
				screenHeight = deviceInfo.getDisplayWidth();
			}
		}
		int controlsHeight = 0;
		int newHeight = 0;
		if (screenHeight > 0) {
			controlsHeight = 2 * iconSize;
			rowCount = 2;
			newHeight = screenHeight - controlsHeight - statusBarHeight;
		}
		if (videoParams != null) {
			videoParams.height = newHeight;
			if (videoView != null) {
				layoutHelper.setVideoLayoutParams(videoView, null, videoParams);
			} else if (surfaceView != null) {
				layoutHelper.setVideoLayoutParams(null, surfaceView, videoParams);
			}
		}
	}

	// Check if the ad timer is active.
	public final boolean isTimerActive() {
		boolean out = false;
		if (activeTimer != null) {
			out = true;
		}
		return out;
	}
}
