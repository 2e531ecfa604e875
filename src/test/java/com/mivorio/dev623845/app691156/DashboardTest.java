/*
 * Checks the launcher dashboard. The manifest's launch intent resolves to MainActivity, whose grid
 * lists the screens from activity_000_classes and opens one on tap. Its menu shares the app and
 * opens its store page, and a subclass can hide the action bar. ColumnGridLayoutManager adapts its
 * column count to the grid width only while use_adaptive_columns is on.
 */
package com.mivorio.dev623845.app691156;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /** A dashboard that asks for no action bar. */
    public static class BarlessDashboard extends MainActivity {
        @Override
        protected boolean shouldHideActionBar() {
            return true;
        }
    }

    /**
     * The launch intent is resolved from the package manager instead of naming MainActivity, so
     * the test also proves the manifest's launcher entry points at it.
     */
    static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, so the grid is laid
        // out when this returns.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void launcherListsEachScreenUnderItsLabelAndATapOpensIt() {
        MainActivity activity = launch();
        assertTrue(activity.getSupportActionBar().isShowing());
        RecyclerView grid = activity.findViewById(R.id.recycler);
        String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
        // Child count equals the array length only while every entry fits on the test display.
        assertEquals(classes.length, grid.getChildCount());
        // Each child is the simple_list_item_1 TextView itself, so the row is cast directly.
        TextView entry = (TextView) grid.getChildAt(0);
        // The label is the target's manifest label, loaded through the package manager.
        assertEquals(activity.getString(R.string.Gallery214841_activity_title), entry.getText().toString());

        entry.performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees the next
        // recorded start, or null.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery214841.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void optionsMenuSharesTheAppAndOpensItsStorePage() {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);

        // clickMenuItem returns whether the activity handled the item.
        assertTrue(shadow.clickMenuItem(R.id.share));
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the ending is checked, so the app name and the link's prefix may change.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + activity.getPackageName()));

        assertTrue(shadow.clickMenuItem(R.id.rate_app));
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), view.getData());

        // An item that is neither share nor the app's own falls through to false.
        assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(R.id.captions)));
        // Null here also shows that the share and rate starts above were both consumed and nothing
        // else was started.
        assertEquals(null, shadow.getNextStartedActivity());
    }

    @Test
    public void subclassThatAsksForItGetsNoActionBar() {
        // Built without an intent, since only the action bar choice made in onCreate is under
        // test.
        BarlessDashboard activity = Robolectric.buildActivity(BarlessDashboard.class).setup().get();
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    /** 1080 x 1920 px: a 1080 px reference width. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
    public void columnCountFollowsTheGridWidthOnlyWhenAdaptive() {
        Context context = RuntimeEnvironment.getApplication();
        // 3 columns planned at 1080 px are 360 px wide; at 1440 px, 4 columns keep that width.
        assertEquals(4, spanCountAt1440(context));

        // Same assets, metrics and configuration as the app, with only use_adaptive_columns forced
        // off; every other boolean goes to the real value.
        Resources base = context.getResources();
        Resources adaptiveOff = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id == R.bool.use_adaptive_columns ? false : super.getBoolean(id);
            }
        };
        // With adaptive columns off, the planned count of 3 is kept whatever the width.
        assertEquals(3, spanCountAt1440(new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return adaptiveOff;
            }
        }));
    }

    /**
     * Lays the grid out at 1440 px, wider than the 1080 px reference, then attaches the manager
     * and reads the span count it chose.
     */
    private static int spanCountAt1440(Context context) {
        RecyclerView grid = new RecyclerView(context);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(context, 3);
        grid.setLayoutManager(manager);
        // layout sets the bounds directly without a measure pass, so the grid is 1440 px wide when
        // the manager attaches.
        grid.layout(0, 0, 1440, 800);
        manager.onAttachedToWindow(grid);
        int spanCount = manager.getSpanCount();
        // Attached again at the same width, as when its view is made again, it keeps that count.
        manager.onDetachedFromWindow(grid, null);
        manager.onAttachedToWindow(grid);
        assertEquals(spanCount, manager.getSpanCount());
        return spanCount;
    }
}
