/*
 * Shows cached news in a swipeable pager with a tab strip, opening at the page given to the
 * constructor. The list comes from a JSON string in preferences, parsed with NewsListTypeToken;
 * with nothing stored the pager stays empty. Views are looked up through a lazily built id-to-view
 * cache that is emptied in onDestroyView, so a recreated view hierarchy never gets views from the
 * old one. The close button and the adapter's finish callback both leave by triggering the
 * activity's back press.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.rockstargames.sampnew.R;

import app.adapter.NewsPagerAdapter;
import app.res.ViewIds;
import app.prefs.Prefs;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public final class NewsPagerFragment extends Fragment implements OnFinishedListener {
    /**
     * Maps a boxed view id to the View found for it; created on first lookup and cleared along
     * with the view.
     */
    public HashMap viewCache;
    /**
     * Pager position selected once the adapter is attached; 0 when the framework re-creates the
     * fragment.
     */
    public final int initialPage;

    public NewsPagerFragment(int initialPage) {
        this.initialPage = initialPage;
    }

    /**
     * Used by the framework when it re-creates the fragment; the pager restores its own page.
     */
    public NewsPagerFragment() {
        this(0);
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((ImageView) findCachedView(ViewIds.ivClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                ComponentActivity activity = NewsPagerFragment.this.getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        try {
            Type type = new NewsListTypeToken().getType();
            // Gson returns null for a null string, so without stored news the list is null and no
            // adapter is attached.
            List list = (List) new Gson().fromJson(new Prefs().getString(getContext(), "V2_LOCAL_URL_NEWS_API"), type);
            if (list != null) {
                // This fragment is passed both as the host and as the OnFinishedListener that
                // onFinished implements.
                NewsPagerAdapter newsPagerAdapter = new NewsPagerAdapter(this, this, list);
                ViewPager2 viewPager2 = (ViewPager2) findCachedView(ViewIds.vpNews);
                viewPager2.setAdapter(newsPagerAdapter);
                // The mediator is attached after the adapter is set, so it builds one tab per news
                // item; the pager then jumps to initialPage without animation.
                new TabLayoutMediator((TabLayout) findCachedView(ViewIds.intoTabLayout), (ViewPager2) findCachedView(ViewIds.vpNews), NewsTabConfigurationStrategy.INSTANCE).attach();
                ((ViewPager2) findCachedView(ViewIds.vpNews)).setCurrentItem(this.initialPage, false);
            }
        } catch (Exception e) {
            // A failure while parsing or wiring the views is only logged, and the pager stays as
            // it was.
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the shared Factory, which calls the int constructor.
     */
    public static final NewsPagerFragment newInstance(int i) {
        return Companion.newInstance(i);
    }

    public static final class Factory {
        public Factory() {
        }

        public final NewsPagerFragment newInstance(int i) {
            return new NewsPagerFragment(i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_view_pager_news, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache here drops references to the views of the destroyed hierarchy.
        clearViewCache();
    }

    /**
     * Returns null when getView() gives no root. A null lookup is not reused, since a later call
     * finds it missing and searches again.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Called by the adapter when it is done; leaves the screen the same way the close button does.
     */
    @Override
    public void onFinished() {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Declared last, but as a static field it is set when the class initialises, before
     * newInstance can run.
     */
    public static final Factory Companion = new Factory();
}
