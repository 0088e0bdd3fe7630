package app.fragments;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rockstargames.sampnew.R;

import app.adapter.TabsAdapter;
import app.config.LauncherConfig;
import app.prefs.Prefs;

/**
 * Settings screen with tabs backed by a ViewPager; the winter tab is added only while
 * LauncherConfig.winterMode is true.
 */
public class SettingsFragment2 extends Fragment {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        this.viewPager = v.findViewById(R.id.vpMain);

        this.tabLayout = v.findViewById(R.id.tabs);

        // Assumes child 0 of the TabLayout is a LinearLayout holding the tab views; dividers go
        // between tabs.
        LinearLayout linearLayout = (LinearLayout)tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(G().getColor(R.color.separator));
        // Width 2 px sets the divider thickness; dividerPadding trims 10 px from its ends.
        drawable.setSize(2, 1);
        linearLayout.setDividerPadding(10);
        linearLayout.setDividerDrawable(drawable);

        return v;
    }

    // вкладки

    public final void setupTabs(ViewPager viewPager) {
        TabsAdapter adapter = new TabsAdapter(m());

        adapter.addFragment(new SettingsFragment(), "Клиент");
        adapter.addFragment(new GraphicSettingsFragment(), "Прочее");
        // Tabs appear in insertion order: client, other, then the optional winter tab.
        if (LauncherConfig.winterMode) {
        adapter.addFragment(new WinterFragment(), "Зима");
        }


        viewPager.setAdapter(adapter);
    }

    @Override
    public void e0(Bundle savedInstanceState) {
        super.e0(savedInstanceState);

        // Relies on viewPager and tabLayout being set in onCreateView.
        setupTabs(viewPager);
        // Runs after the adapter is set, so the tabs take their titles from it.
        tabLayout.setupWithViewPager(viewPager);

        this.tabLayout.c(new TabLayout.d_2() {
            @Override
            public void a(TabLayout.g_2 tab) {}
            @Override
            public void c(TabLayout.g_2 tab) {}
            @Override
            public void b(TabLayout.g_2 tab) {
            }
        });
    }




  @Override
    public void H0() {
        super.H0();
        FragmentActivity activity = g();

          // уведомление при первом запуске
        if (!(new Prefs().hasKey(activity, "tip_1") && new Prefs().getBoolean(activity, "tip_1")))
        {
            d.a.a.f_2.d_2 builder = new d.a.a.f_2.d_2(activity);
            builder.x("Добро пожаловать в настройки!");
            builder.f("Первым делом Вам нужно придумать ник-нейм (имя) для своего будущего персонажа\n\nПожалуйста, придумайте оригинальный ник-нейм и обязательно запомните его\nОн понадобиться Вам в дальнейшем для входа в игру\n\nВАЖНО: Если при входе в игру у Вас просит ввести пароль, но Вы еще не играли в игру, то значит, что этот ник-нейм уже занят и Вам нужно придумать новый!");
            builder.b(false);
            builder.t("Я всё понял!");

            builder.v();
            new Prefs().setBoolean(activity, "tip_1", true);
        }



    }

}
