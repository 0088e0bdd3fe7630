package app.adapter;

import androidx.fragment.app.Fragment;

import c.l.d.m_2;
import c.l.d.r;

import java.util.ArrayList;
import java.util.List;

/**
 * fragments and titles are parallel lists. addFragment appends to both, so index i pairs a
 * fragment with its title.
 */
public class TabsAdapter extends r {
    public List<Fragment> fragments = new ArrayList<>();
    public List<String> titles = new ArrayList<>();

    public TabsAdapter(m_2 fm) {
        super(fm);
    }

    @Override
    public int c() {
        return fragments.size();
    }

    @Override
    public CharSequence e(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment p(int position) {
        return fragments.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }
}
