/*
 * Supplies a ViewPager2 hosted by the given fragment with one NewsPreviewFragment per news item.
 * NewsPreviewFragment.FACTORY builds each page from the item at that position and the one shared
 * finish listener. The page count follows the size of the list.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.welrovan.models.News;

import app.fragments.NewsPreviewFragment;
import app.fragments.OnFinishedListener;

import java.util.List;

public final class NewsPagerAdapter extends FragmentStateAdapter {

    public final OnFinishedListener listener;
    public final List<News> news;

    public NewsPagerAdapter(Fragment fragment, OnFinishedListener listener, List<News> news) {
        super(fragment);

        this.listener = listener;
        this.news = news;
    }

    @Override
    public Fragment createFragment(int position) {
        News news = this.news.get(position);
        return NewsPreviewFragment.FACTORY.create(news, listener);
    }

    @Override
    public int getItemCount() {
        return news.size();
    }
}
