/*
 * Robolectric tests of the generated data-binding classes. Each test first registers the app's
 * fonts in FontCache, because the layouts bind typefaces by name. The first test binds an
 * activity's content and checks that the fields match the views found by id and that font bindings
 * apply only once the main looper runs. The second inflates a carousel item and the main screen
 * directly, then checks id fields, the included layout and fonts after executePendingBindings.
 */
package com.evdavex.apptrailers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdavex.apptrailers.Utils.PerkUtils;
import com.evdavex.apptrailers.databinding.ActivityAppratingBinding;
import com.evdavex.apptrailers.databinding.ActivityMainBinding;
import com.evdavex.apptrailers.databinding.WatchvideoCarouselItemBinding;
import com.evdavex.apptrailers.helper.FontCache;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

    /**
     * An empty activity, so setContentView has a host with no layout of its own.
     */
    public static class BindingActivity extends Activity {
    }

    private static void addFonts() {
        // As MyApplication.onCreate: the application first, then the names and assets of addFonts.
        PerkUtils.sApplication = RuntimeEnvironment.getApplication();
        String[][] fonts = {{"StagSansRound-SemiBold", "Semibold"}, {"StagSansRound-Bold", "Bold"},
                {"StagSansRound-Book", "Book"}, {"StagSansRound-Light", "Light"}, {"StagSansRound-Medium", "Medium"}};
        for (String[] font : fonts) {
            // Builds the key and asset name from one pair: {"StagSansRound-Bold", "Bold"}
            // registers key StagSansRound-Bold for asset Stag Sans Round-Bold.otf.
            FontCache.getInstance().addFont(font[0], "Stag Sans Round-" + font[1] + ".otf");
        }
    }

    @Test
    public void setContentViewBindsTheLayoutAndAppliesFontsOnTheMainLooper() {
        addFonts();
        Activity activity = Robolectric.buildActivity(BindingActivity.class).create().get();
        // Sets the content and returns the binding; the checks below compare its fields with
        // findViewById on the activity.
        ActivityAppratingBinding binding = DataBindingUtil.setContentView(activity, R.layout.activity_apprating);

        assertSame(activity.findViewById(R.id.bg_apprating), binding.bgApprating);
        assertSame(activity.findViewById(R.id.btnGreat), binding.btnGreat);
        assertSame(activity.findViewById(R.id.btnNeedWork), binding.btnNeedWork);
        assertSame(activity.findViewById(R.id.btnClose), binding.btnClose);
        // Checks that the root view's tag is cleared once it is bound.
        assertNull(binding.bgApprating.getTag());
        // Right after setContentView the font bindings are still pending; they run when the main
        // looper is idled below.
        assertTrue(binding.hasPendingBindings());

        // Drains the main looper so the scheduled bindings execute; after that nothing is pending
        // and the typefaces are set.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(binding.hasPendingBindings());
        FontCache fonts = FontCache.getInstance();
        assertNotNull(fonts.get("StagSansRound-Bold"));
        // assertSame proves the view got the cached Typeface instance, not an equal copy.
        assertSame(fonts.get("StagSansRound-Bold"), binding.btnGreat.getTypeface());
        assertSame(fonts.get("StagSansRound-Medium"), binding.btnClose.getTypeface());
        // The third text binds the font registered as "StagSansRound-SemiBold".
        TextView third = (TextView) ((ViewGroup) binding.btnGreat.getParent()).getChildAt(2);
        assertNotNull(fonts.get("StagSansRound-SemiBold"));
        assertSame(fonts.get("StagSansRound-SemiBold"), third.getTypeface());

        // Binding the root again gives the same binding (its layout tag is gone).
        assertSame(binding, ActivityAppratingBinding.bind(binding.getRoot()));
    }

    @Test
    public void inflateMapsTaggedViewsIdsAndIncludes() {
        addFonts();
        // The app's screens' theme: the main toolbar's AppCompat overlay needs it.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // With attachToParent true, the item's root becomes the parent's first child.
        WatchvideoCarouselItemBinding item = WatchvideoCarouselItemBinding.inflate(inflater, parent, true);
        assertSame(parent.getChildAt(0), item.videoCarouselItem);
        assertSame(item.getRoot().findViewById(R.id.imgView), item.imgView);
        assertSame(item.getRoot().findViewById(R.id.imgSponsored), item.imgSponsored);
        assertSame(item.getRoot().findViewById(R.id.itemTitle2), item.itemTitle2);
        assertSame(item.getRoot().findViewById(R.id.btnPoint), item.btnPoint);
        // Runs the bindings at once instead of waiting for the looper, then checks that the title
        // and the point button share the Book typeface.
        item.executePendingBindings();
        Typeface book = FontCache.getInstance().get("StagSansRound-Book");
        assertSame(book, item.itemTitle.getTypeface());
        assertSame(book, item.btnPoint.getTypeface());

        // Inflated without a parent; the included app bar gets a binding object of its own.
        ActivityMainBinding main = ActivityMainBinding.inflate(inflater);
        assertNotNull(main.appBarMain);
        // The include is a separate binding object, not the outer one.
        assertNotSame(main, main.appBarMain);
        // The included layout's root carries the include's id app_bar_main, and its toolbar is
        // reached through the nested binding.
        assertSame(main.getRoot().findViewById(R.id.app_bar_main), main.appBarMain.getRoot());
        assertSame(main.getRoot().findViewById(R.id.toolbar), main.appBarMain.toolbar);
        main.executePendingBindings();
        // Executing the outer binding also runs the included binding's pending work.
        assertFalse(main.appBarMain.hasPendingBindings());
        // The main layout's root holds exactly one child.
        assertEquals(1, ((ViewGroup) main.getRoot()).getChildCount());
    }
}
