/*
 * Fills in the DashboardActivity hooks: it reports Dashboard as its screen name, uses the app name
 * as its title, inflates dashboard_main, keeps the action bar and asks for the content ad.
 */
package com.mivorio.dev623845.app691156;

/**
 * The launcher: the dashboard, with its action bar and the content ad.
 */
public class MainActivity extends DashboardActivity {
    @Override
    protected String getScreenName() {
        return "Dashboard";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.dashboard_main);
    }

    @Override
    protected boolean shouldHideActionBar() {
        return false;
    }

    @Override
    protected boolean shouldShowContentAd() {
        return true;
    }
}
