/*
 * Subclasses supply the screen name, the title and the content layout. The other hooks have
 * defaults: no ads setup, the feature always enabled, no drawer, no toolbar and one fixed theme.
 * setupActionBar is not called from here, so a subclass calls it once its bar exists.
 */
package com.mivorio.dev623845.app691156;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen: onCreate sets the theme, the content view and the ads, and closes a
 * screen whose feature is not enabled.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * "none" names no required feature, so it is enabled; the app has no other feature to
     * unlock.
     */
    public static class FeatureChecker {
        public boolean isEnabled(Context context, String feature) {
            return "none".equals(feature);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the window and the action bar are built
        // with it.
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
        initContentView();
        setupAds();
        // The check runs after the view and the ads are set up, so a disabled screen still builds
        // them before it finishes.
        if (!checkFeatureEnabled()) {
            finish();
        }
    }

    protected abstract String getScreenName();

    protected abstract String getActivityTitle();

    protected abstract void initContentView();

    /**
     * Entries are class names relative to the package, e.g. "Gallery214841".
     */
    public String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    public void setupAds() {
    }

    protected boolean checkFeatureEnabled() {
        return true;
    }

    protected boolean hasNavigationDrawer() {
        return false;
    }

    protected boolean usesToolbar() {
        return false;
    }

    protected int getThemeStyle() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is null when the theme has no action bar, and then the title is
        // skipped.
        if (actionBar != null) {
            actionBar.setTitle(getActivityTitle());
        }
    }
}
