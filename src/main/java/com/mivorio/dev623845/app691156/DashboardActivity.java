/*
 * An abstract base for dashboard screens. In onCreate it either hides the action bar or finds this
 * activity's position in the list from getActivityClassNames. It then shows a content ad if the
 * subclass allows it and calls AdLoader.init. Its options menu is inflated from a resource and
 * gets an extra share item. A selected item goes first to the share intent, then to AppIdProvider,
 * then to the superclass.
 */
package com.mivorio.dev623845.app691156;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioRecyclerActivity {
    /**
     * This activity's position in getActivityClassNames. It stays -1 when the action bar is hidden
     * or when the class is not listed.
     */
    int currentIndex;
    private ImageView logoView;

    public DashboardActivity() {
        this.currentIndex = -1;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldHideActionBar()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else if (this.currentIndex == -1) {
            String[] activityClassNames = getActivityClassNames();
            String currentClassName = getClass().getName();
            String packagePrefix = getPackageName() + ".";
            int i = 0;
            int length = activityClassNames.length;
            // Find the position of this activity among the listed activity classes.
            while (i < length && !currentClassName.equals(packagePrefix + activityClassNames[i])) {
                i++;
            }
            // If the loop ran past the end, no name matched and the index falls back to -1.
            this.currentIndex = i < length ? i : -1;
        }
        if (shouldShowContentAd()) {
            // Puts the content ad into the contentAdLayout container of the current view, but only
            // when the subclass opts in.
            AdLoader.show(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Position.CONTENT);
        }

        // Runs on every onCreate, whatever the two flags return.
        AdLoader.init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (inflater != null) {
            inflater.inflate(R.menu.dashboard_options_menu, menu);
        }
        // The share item is added in code after the inflated menu.
        MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the logo view was never set. Clearing both
        // drawables and the field lets the images be released with the activity.
        if (this.logoView != null) {
            this.logoView.setImageDrawable(null);
            this.logoView.setBackgroundDrawable(null);
            this.logoView = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share is checked first, so a share click never reaches AppIdProvider or the superclass.
        if (item.getItemId() == R.id.share) {
            startActivity(DeviceUtils.createShareIntent(this));
            return true;
        } else if (AppIdProvider.handleMenuItem(this, item)) {
            return true;
        } else {
            if (super.onOptionsItemSelected(item)) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected abstract boolean shouldHideActionBar();

    protected abstract boolean shouldShowContentAd();
}
