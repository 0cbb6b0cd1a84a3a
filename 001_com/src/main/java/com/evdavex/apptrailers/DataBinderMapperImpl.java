/*
 * Maps Android data binding layout resource ids to binding classes for 31 layouts of this app.
 * getDataBinder first turns an R.layout id into a dense local id through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag against that layout's expected tag
 * string and builds the matching BindingImpl. getLayoutId runs the other way, from a tag string
 * back to the R.layout id, through InnerLayoutIdLookup, and convertBrIdToString reads
 * InnerBrLookup. The static tables are filled once at class load and only read afterwards, so when
 * a layout is added or renamed, the local ids, tag strings and switch cases must be kept in step.
 */
package com.evdavex.apptrailers;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.evdavex.apptrailers.databinding.ActivityAdvideoBindingImpl;
import com.evdavex.apptrailers.databinding.ActivityAppratingBindingImpl;
import com.evdavex.apptrailers.databinding.ActivityConfirmToConvertBindingImpl;
import com.evdavex.apptrailers.databinding.ActivityDailyquizcompletedBindingImpl;
import com.evdavex.apptrailers.databinding.ActivityDobgenderBindingImpl;
import com.evdavex.apptrailers.databinding.ActivityHistoryBindingImpl;
import com.evdavex.apptrailers.databinding.ActivityLaunchBindingImpl;
import com.evdavex.apptrailers.databinding.ActivityLoginBindingImpl;
import com.evdavex.apptrailers.databinding.ActivityLoginChooserBindingImpl;
import com.evdavex.apptrailers.databinding.ActivityMainBindingImpl;
import com.evdavex.apptrailers.databinding.ActivityPerkWcflow1BindingImpl;
import com.evdavex.apptrailers.databinding.ActivityPerkWcflow2BindingImpl;
import com.evdavex.apptrailers.databinding.ActivityQuestionsBindingImpl;
import com.evdavex.apptrailers.databinding.ActivitySettingsBindingImpl;
import com.evdavex.apptrailers.databinding.ActivitySignupBindingImpl;
import com.evdavex.apptrailers.databinding.ActivitySuspendedUserBindingImpl;
import com.evdavex.apptrailers.databinding.ActivityVideodetailsBindingImpl;
import com.evdavex.apptrailers.databinding.ActivityVideosBindingImpl;
import com.evdavex.apptrailers.databinding.ActivityWatchVideosBindingImpl;
import com.evdavex.apptrailers.databinding.ActivityWebviewBindingImpl;
import com.evdavex.apptrailers.databinding.ActivityWebviewperkBindingImpl;
import com.evdavex.apptrailers.databinding.AppBarMainBindingImpl;
import com.evdavex.apptrailers.databinding.DialogPointsConvertedBindingImpl;
import com.evdavex.apptrailers.databinding.FragmentHomecarouselBindingImpl;
import com.evdavex.apptrailers.databinding.HistoryItemBindingImpl;
import com.evdavex.apptrailers.databinding.PopupListviewItemLayoutBindingImpl;
import com.evdavex.apptrailers.databinding.QuestionContainerLayoutBindingImpl;
import com.evdavex.apptrailers.databinding.SettingsItemBindingImpl;
import com.evdavex.apptrailers.databinding.VideosItemBindingImpl;
import com.evdavex.apptrailers.databinding.WatchvideoCarouselItemBindingImpl;
import com.evdavex.apptrailers.databinding.WatchvideoMenuItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the lookups the data binding library's DataBinderMapper asks for, plus a dependency
 * list; it holds no instance state, so one instance can serve every call.
 */
@SuppressWarnings("unchecked")
public class DataBinderMapperImpl extends android.databinding.DataBinderMapper {
  
  /**
   * Local ids run from 1 to 31, one per layout, in the same order as the registration block below.
   * They must stay above 0, because SparseIntArray.get returns 0 for an absent key and
   * getDataBinder treats 0 as an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYADVIDEO = 1;

  private static final int LAYOUT_ACTIVITYAPPRATING = 2;

  private static final int LAYOUT_ACTIVITYCONFIRMTOCONVERT = 3;

  private static final int LAYOUT_ACTIVITYDAILYQUIZCOMPLETED = 4;

  private static final int LAYOUT_ACTIVITYDOBGENDER = 5;

  private static final int LAYOUT_ACTIVITYHISTORY = 6;

  private static final int LAYOUT_ACTIVITYLAUNCH = 7;

  private static final int LAYOUT_ACTIVITYLOGIN = 8;

  private static final int LAYOUT_ACTIVITYLOGINCHOOSER = 9;

  private static final int LAYOUT_ACTIVITYMAIN = 10;

  private static final int LAYOUT_ACTIVITYPERKWCFLOW1 = 11;

  private static final int LAYOUT_ACTIVITYPERKWCFLOW2 = 12;

  private static final int LAYOUT_ACTIVITYQUESTIONS = 13;

  private static final int LAYOUT_ACTIVITYSETTINGS = 14;

  private static final int LAYOUT_ACTIVITYSIGNUP = 15;

  private static final int LAYOUT_ACTIVITYSUSPENDEDUSER = 16;

  private static final int LAYOUT_ACTIVITYVIDEODETAILS = 17;

  private static final int LAYOUT_ACTIVITYVIDEOS = 18;

  private static final int LAYOUT_ACTIVITYWATCHVIDEOS = 19;

  private static final int LAYOUT_ACTIVITYWEBVIEW = 20;

  private static final int LAYOUT_ACTIVITYWEBVIEWPERK = 21;

  /**
   * From here on the ids cover layouts whose resource names do not begin with activity_, such as
   * the app bar, a dialog, a fragment and list items; the numbering only has to be unique, not
   * grouped.
   */
  private static final int LAYOUT_APPBARMAIN = 22;

  private static final int LAYOUT_DIALOGPOINTSCONVERTED = 23;

  private static final int LAYOUT_FRAGMENTHOMECAROUSEL = 24;

  private static final int LAYOUT_HISTORYITEM = 25;

  private static final int LAYOUT_POPUPLISTVIEWITEMLAYOUT = 26;

  private static final int LAYOUT_QUESTIONCONTAINERLAYOUT = 27;

  private static final int LAYOUT_SETTINGSITEM = 28;

  private static final int LAYOUT_VIDEOSITEM = 29;

  private static final int LAYOUT_WATCHVIDEOCAROUSELITEM = 30;

  /**
   * 31 is the highest id, matching the capacity given to both lookup tables below; a new layout
   * would take 32 and need an entry in each table plus a switch case.
   */
  private static final int LAYOUT_WATCHVIDEOMENUITEM = 31;

  /**
   * Keyed by the app's R.layout value, which the resource system assigns and which can be any int,
   * so a sparse array indexes it rather than a plain array; the value is the small local id used
   * by the switch in getDataBinder.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(31);
  static {
    // Each put pairs a layout resource with its local id; a layout missing here makes
    // getDataBinder return null for it even though a switch case exists.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_advideo, LAYOUT_ACTIVITYADVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_apprating, LAYOUT_ACTIVITYAPPRATING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_confirm_to_convert, LAYOUT_ACTIVITYCONFIRMTOCONVERT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_dailyquizcompleted, LAYOUT_ACTIVITYDAILYQUIZCOMPLETED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_dobgender, LAYOUT_ACTIVITYDOBGENDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_history, LAYOUT_ACTIVITYHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_launch, LAYOUT_ACTIVITYLAUNCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login_chooser, LAYOUT_ACTIVITYLOGINCHOOSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_perk_wcflow1, LAYOUT_ACTIVITYPERKWCFLOW1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_perk_wcflow2, LAYOUT_ACTIVITYPERKWCFLOW2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_questions, LAYOUT_ACTIVITYQUESTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_settings, LAYOUT_ACTIVITYSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_signup, LAYOUT_ACTIVITYSIGNUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_suspended_user, LAYOUT_ACTIVITYSUSPENDEDUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_videodetails, LAYOUT_ACTIVITYVIDEODETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_videos, LAYOUT_ACTIVITYVIDEOS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_watch_videos, LAYOUT_ACTIVITYWATCHVIDEOS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_webview, LAYOUT_ACTIVITYWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_webviewperk, LAYOUT_ACTIVITYWEBVIEWPERK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.app_bar_main, LAYOUT_APPBARMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_points_converted, LAYOUT_DIALOGPOINTSCONVERTED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_homecarousel, LAYOUT_FRAGMENTHOMECAROUSEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.history_item, LAYOUT_HISTORYITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.popup_listview_item_layout, LAYOUT_POPUPLISTVIEWITEMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.question_container_layout, LAYOUT_QUESTIONCONTAINERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_item, LAYOUT_SETTINGSITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.videos_item, LAYOUT_VIDEOSITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.watchvideo_carousel_item, LAYOUT_WATCHVIDEOCAROUSELITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.watchvideo_menu_item, LAYOUT_WATCHVIDEOMENUITEM);
  }

  /**
   * Builds the binding for a single root view. Example: layoutId R.layout.activity_login looks up
   * to 8, the root tag must equal layout/activity_login_0, and the result is a new
   * ActivityLoginBindingImpl over that view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // An unknown layoutId yields 0 here and goes straight to the null return without touching the
    // view, so a null view only fails for registered layouts.
    if(localizedLayoutId > 0) {
      // The tag is read only once the layout is known; a missing tag raises a plain
      // RuntimeException, which is distinct from the IllegalArgumentException thrown for a wrong
      // tag below.
      final Object tag = view.getTag();
      if(tag == null) throw new RuntimeException("view must have a tag");
      // Each case compares the tag with its layout's exact string ending in _0. equals is called
      // on the string literal, so a tag of any other type, say an Integer, just fails the match
      // and reaches the IllegalArgumentException that quotes the received tag.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYADVIDEO: {
          if ("layout/activity_advideo_0".equals(tag)) {
            return new ActivityAdvideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_advideo is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAPPRATING: {
          if ("layout/activity_apprating_0".equals(tag)) {
            return new ActivityAppratingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_apprating is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCONFIRMTOCONVERT: {
          if ("layout/activity_confirm_to_convert_0".equals(tag)) {
            return new ActivityConfirmToConvertBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_confirm_to_convert is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDAILYQUIZCOMPLETED: {
          if ("layout/activity_dailyquizcompleted_0".equals(tag)) {
            return new ActivityDailyquizcompletedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_dailyquizcompleted is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDOBGENDER: {
          if ("layout/activity_dobgender_0".equals(tag)) {
            return new ActivityDobgenderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_dobgender is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHISTORY: {
          if ("layout/activity_history_0".equals(tag)) {
            return new ActivityHistoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_history is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLAUNCH: {
          if ("layout/activity_launch_0".equals(tag)) {
            return new ActivityLaunchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_launch is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGINCHOOSER: {
          if ("layout/activity_login_chooser_0".equals(tag)) {
            return new ActivityLoginChooserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login_chooser is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        // Binding class names follow the layout name with underscores dropped and words
        // capitalised, so activity_perk_wcflow1 pairs with ActivityPerkWcflow1BindingImpl; a view
        // tagged layout/activity_perk_wcflow2_0 would throw here.
        case  LAYOUT_ACTIVITYPERKWCFLOW1: {
          if ("layout/activity_perk_wcflow1_0".equals(tag)) {
            return new ActivityPerkWcflow1BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_perk_wcflow1 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPERKWCFLOW2: {
          if ("layout/activity_perk_wcflow2_0".equals(tag)) {
            return new ActivityPerkWcflow2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_perk_wcflow2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYQUESTIONS: {
          if ("layout/activity_questions_0".equals(tag)) {
            return new ActivityQuestionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_questions is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGS: {
          if ("layout/activity_settings_0".equals(tag)) {
            return new ActivitySettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSIGNUP: {
          if ("layout/activity_signup_0".equals(tag)) {
            return new ActivitySignupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_signup is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSUSPENDEDUSER: {
          if ("layout/activity_suspended_user_0".equals(tag)) {
            return new ActivitySuspendedUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_suspended_user is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIDEODETAILS: {
          if ("layout/activity_videodetails_0".equals(tag)) {
            return new ActivityVideodetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_videodetails is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIDEOS: {
          if ("layout/activity_videos_0".equals(tag)) {
            return new ActivityVideosBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_videos is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWATCHVIDEOS: {
          if ("layout/activity_watch_videos_0".equals(tag)) {
            return new ActivityWatchVideosBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_watch_videos is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEBVIEW: {
          if ("layout/activity_webview_0".equals(tag)) {
            return new ActivityWebviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_webview is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEBVIEWPERK: {
          if ("layout/activity_webviewperk_0".equals(tag)) {
            return new ActivityWebviewperkBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_webviewperk is invalid. Received: " + tag);
        }
        // A view tagged for one layout but passed with another layoutId, for example an app bar
        // root tagged layout/activity_main_0, is rejected here rather than bound with the wrong
        // class.
        case  LAYOUT_APPBARMAIN: {
          if ("layout/app_bar_main_0".equals(tag)) {
            return new AppBarMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for app_bar_main is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPOINTSCONVERTED: {
          if ("layout/dialog_points_converted_0".equals(tag)) {
            return new DialogPointsConvertedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_points_converted is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOMECAROUSEL: {
          if ("layout/fragment_homecarousel_0".equals(tag)) {
            return new FragmentHomecarouselBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_homecarousel is invalid. Received: " + tag);
        }
        // Item layouts such as this one use the same single-view path as activity screens; each
        // call builds a fresh binding over the given view, so binding the same view twice yields
        // two objects.
        case  LAYOUT_HISTORYITEM: {
          if ("layout/history_item_0".equals(tag)) {
            return new HistoryItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for history_item is invalid. Received: " + tag);
        }
        case  LAYOUT_POPUPLISTVIEWITEMLAYOUT: {
          if ("layout/popup_listview_item_layout_0".equals(tag)) {
            return new PopupListviewItemLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for popup_listview_item_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_QUESTIONCONTAINERLAYOUT: {
          if ("layout/question_container_layout_0".equals(tag)) {
            return new QuestionContainerLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for question_container_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGSITEM: {
          if ("layout/settings_item_0".equals(tag)) {
            return new SettingsItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VIDEOSITEM: {
          if ("layout/videos_item_0".equals(tag)) {
            return new VideosItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for videos_item is invalid. Received: " + tag);
        }
        case  LAYOUT_WATCHVIDEOCAROUSELITEM: {
          if ("layout/watchvideo_carousel_item_0".equals(tag)) {
            return new WatchvideoCarouselItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for watchvideo_carousel_item is invalid. Received: " + tag);
        }
        case  LAYOUT_WATCHVIDEOMENUITEM: {
          if ("layout/watchvideo_menu_item_0".equals(tag)) {
            return new WatchvideoMenuItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for watchvideo_menu_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not one of the 31 registered layouts, because every registered
    // case either returns or throws.
    return null;
  }

  /**
   * Variant for a layout whose content is several root views. Null or empty input returns null
   * before any lookup, and for a registered layout only views[0] must carry a tag. The switch has
   * no cases, so once that tag check passes the result is null for every layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Indexing views[0] depends on the empty check at the top of the method.
      final Object tag = views[0].getTag();
      if(tag == null) throw new RuntimeException("view must have a tag");
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a root tag string to its R.layout id. Null and unknown tags give 0; only
   * the _0 tag forms are registered, so layout/activity_main_1, for example, also gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing happens only on the non-null branch, so an absent key cannot raise a
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the name for a BR id; only id 0, named _all, is registered, and SparseArray.get gives
   * null for any other id.
   */
  @Override
  public String convertBrIdToString(int id) {
    String tmpVal = InnerBrLookup.sKeys.get(id);
    return tmpVal;
  }

  /**
   * Lists one other mapper, from the data binding library's baseAdapters package, as this mapper's
   * dependency; a new instance of it is created on each call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class whose table is built only when getLayoutId first touches it, not when the outer
   * class loads.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keys are the same tag strings getDataBinder checks, and values are R.layout ids, so each
     * entry must mirror a line of INTERNAL_LAYOUT_ID_LOOKUP and a switch case.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(31);

    static {
      sKeys.put("layout/activity_advideo_0", com.evdavex.apptrailers.R.layout.activity_advideo);
      sKeys.put("layout/activity_apprating_0", com.evdavex.apptrailers.R.layout.activity_apprating);
      sKeys.put("layout/activity_confirm_to_convert_0", com.evdavex.apptrailers.R.layout.activity_confirm_to_convert);
      sKeys.put("layout/activity_dailyquizcompleted_0", com.evdavex.apptrailers.R.layout.activity_dailyquizcompleted);
      sKeys.put("layout/activity_dobgender_0", com.evdavex.apptrailers.R.layout.activity_dobgender);
      sKeys.put("layout/activity_history_0", com.evdavex.apptrailers.R.layout.activity_history);
      sKeys.put("layout/activity_launch_0", com.evdavex.apptrailers.R.layout.activity_launch);
      sKeys.put("layout/activity_login_0", com.evdavex.apptrailers.R.layout.activity_login);
      sKeys.put("layout/activity_login_chooser_0", com.evdavex.apptrailers.R.layout.activity_login_chooser);
      sKeys.put("layout/activity_main_0", com.evdavex.apptrailers.R.layout.activity_main);
      sKeys.put("layout/activity_perk_wcflow1_0", com.evdavex.apptrailers.R.layout.activity_perk_wcflow1);
      sKeys.put("layout/activity_perk_wcflow2_0", com.evdavex.apptrailers.R.layout.activity_perk_wcflow2);
      sKeys.put("layout/activity_questions_0", com.evdavex.apptrailers.R.layout.activity_questions);
      sKeys.put("layout/activity_settings_0", com.evdavex.apptrailers.R.layout.activity_settings);
      sKeys.put("layout/activity_signup_0", com.evdavex.apptrailers.R.layout.activity_signup);
      sKeys.put("layout/activity_suspended_user_0", com.evdavex.apptrailers.R.layout.activity_suspended_user);
      sKeys.put("layout/activity_videodetails_0", com.evdavex.apptrailers.R.layout.activity_videodetails);
      sKeys.put("layout/activity_videos_0", com.evdavex.apptrailers.R.layout.activity_videos);
      sKeys.put("layout/activity_watch_videos_0", com.evdavex.apptrailers.R.layout.activity_watch_videos);
      sKeys.put("layout/activity_webview_0", com.evdavex.apptrailers.R.layout.activity_webview);
      sKeys.put("layout/activity_webviewperk_0", com.evdavex.apptrailers.R.layout.activity_webviewperk);
      sKeys.put("layout/app_bar_main_0", com.evdavex.apptrailers.R.layout.app_bar_main);
      sKeys.put("layout/dialog_points_converted_0", com.evdavex.apptrailers.R.layout.dialog_points_converted);
      sKeys.put("layout/fragment_homecarousel_0", com.evdavex.apptrailers.R.layout.fragment_homecarousel);
      sKeys.put("layout/history_item_0", com.evdavex.apptrailers.R.layout.history_item);
      sKeys.put("layout/popup_listview_item_layout_0", com.evdavex.apptrailers.R.layout.popup_listview_item_layout);
      sKeys.put("layout/question_container_layout_0", com.evdavex.apptrailers.R.layout.question_container_layout);
      sKeys.put("layout/settings_item_0", com.evdavex.apptrailers.R.layout.settings_item);
      sKeys.put("layout/videos_item_0", com.evdavex.apptrailers.R.layout.videos_item);
      sKeys.put("layout/watchvideo_carousel_item_0", com.evdavex.apptrailers.R.layout.watchvideo_carousel_item);
      sKeys.put("layout/watchvideo_menu_item_0", com.evdavex.apptrailers.R.layout.watchvideo_menu_item);
    }
  }
  /**
   * Like InnerLayoutIdLookup, this holder is initialised on first use, here by
   * convertBrIdToString.
   */
  private static class InnerBrLookup {
    /**
     * The capacity of 2 only sizes the initial storage; one entry is put, and SparseArray grows as
     * needed.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }
}
