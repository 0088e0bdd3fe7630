/*
 * Shows the settings screen as tabs over a ViewPager and shows a one-time welcome tip the first
 * time the screen starts. onCreateView inflates the layout, keeps the TabLayout and ViewPager, and
 * draws dividers between the tabs. onActivityCreated then fills the pager through setupTabs and
 * links the tab strip to it. That order matters, because the tab titles come from the adapter.
 * onStart checks the "tip_1" flag in Prefs, shows the non-cancelable dialog when the flag is
 * missing or false, and sets the flag.
 */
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.rockstargames.sampnew.R;

import app.adapter.TabsAdapter;
import app.config.LauncherConfig;
import app.prefs.Prefs;

/**
 * Settings screen with tabs backed by a ViewPager; the winter tab is added only while
 * LauncherConfig.winterMode is true.
 */
public class SettingsTabsFragment extends Fragment {

    /**
     * Set in onCreateView and used in onActivityCreated; both fields are null until the view is
     * inflated.
     */
    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment manager adds the returned view to the container
        // itself.
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        this.viewPager = v.findViewById(R.id.vpMain);

        this.tabLayout = v.findViewById(R.id.tabs);

        // Assumes child 0 of the TabLayout is a LinearLayout holding the tab views; dividers go
        // between tabs.
        LinearLayout linearLayout = (LinearLayout)tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.separator));
        // Width 2 px sets the divider thickness; dividerPadding trims 10 px from its ends.
        drawable.setSize(2, 1);
        linearLayout.setDividerPadding(10);
        linearLayout.setDividerDrawable(drawable);

        return v;
    }

    // вкладки

    public final void setupTabs(ViewPager viewPager) {
        // The child fragment manager holds the tab fragments inside this fragment, so they are
        // kept and restored with it rather than with the activity.
        TabsAdapter adapter = new TabsAdapter(getChildFragmentManager());

        adapter.addFragment(new SettingsFragment(), "Клиент");
        adapter.addFragment(new GraphicSettingsFragment(), "Прочее");
        // Tabs appear in insertion order: client, other, then the optional winter tab.
        if (LauncherConfig.winterMode) {
        adapter.addFragment(new WinterFragment(), "Зима");
        }


        // The adapter is fixed at this point; changing LauncherConfig.winterMode later adds or
        // removes no tab until the pager is set up again.
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on viewPager and tabLayout being set in onCreateView.
        setupTabs(viewPager);
        // Runs after the adapter is set, so the tabs take their titles from it.
        tabLayout.setupWithViewPager(viewPager);

        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }




  @Override
    public void onStart() {
        super.onStart();
        // getActivity() is non-null here because onStart runs only while the fragment is attached.
        FragmentActivity activity = getActivity();

          // уведомление при первом запуске
        if (!(new Prefs().hasKey(activity, "tip_1") && new Prefs().getBoolean(activity, "tip_1")))
        {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.title("Добро пожаловать в настройки!");
            builder.content("Первым делом Вам нужно придумать ник-нейм (имя) для своего будущего персонажа\n\nПожалуйста, придумайте оригинальный ник-нейм и обязательно запомните его\nОн понадобиться Вам в дальнейшем для входа в игру\n\nВАЖНО: Если при входе в игру у Вас просит ввести пароль, но Вы еще не играли в игру, то значит, что этот ник-нейм уже занят и Вам нужно придумать новый!");
            // The dialog cannot be dismissed by back or by an outside tap, so the user has to
            // press the positive button.
            builder.cancelable(false);
            builder.positiveText("Я всё понял!");

            builder.show();
            // Saved as soon as the dialog is shown rather than on the button press, so the tip
            // appears only once even if the app closes while it is open.
            new Prefs().putBoolean(activity, "tip_1", true);
        }



    }

}
