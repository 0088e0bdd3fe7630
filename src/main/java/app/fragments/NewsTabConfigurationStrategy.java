/*
 * Gives TabLayoutMediator one shared, stateless strategy; the mediator still creates a tab for
 * each pager page, and this callback changes none of them.
 */
package app.fragments;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public final class NewsTabConfigurationStrategy implements TabLayoutMediator.TabConfigurationStrategy {
    public static final NewsTabConfigurationStrategy INSTANCE = new NewsTabConfigurationStrategy();

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        // Tabs are left without text or icon
    }
}
