/*
 * A full-screen menu of thirteen buttons whose showing and hiding go through the ViewFadeHelper
 * base. prepareView inflates the menu into the UI layout reached through the activity's getGUI(),
 * wires the buttons and sets the promo label from multiplier. Pressing a button sends its action
 * number to the activity's onMenuResponse and hides the menu; action 0 is exit, and the others
 * play a click animation and send after a 300 ms delay. setMultiplier stores the multiplier and
 * then shows the menu.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nvidia.devtech.NvEventQueueActivity;
import com.rockstargames.sampnew.R;

import app.animation.ViewFadeHelper;

import java.util.ArrayList;

public class MenuOverlay extends ViewFadeHelper {
    
    public ArrayList<MenuButton> buttons = null;
    /**
     * Values below 2 hide the promo label.
     */
    public int multiplier = 1;

    public class MenuButton 
    {
        public int action;
        public int viewId;

        public MenuButton(int action, int viewId)
        {
            this.action = action;
            this.viewId = viewId;
        }
    }


    public MenuOverlay(NvEventQueueActivity activity)
    {
        super(activity, 250, 250);
        buttons = new ArrayList<>();
    }

    @Override
    public void prepareView()
    {
        LayoutInflater layoutInflater = (LayoutInflater)NvEventQueueActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with no parent leaves sizing to addView, whose wrap-content params are then
        // swapped for centred match-parent ones.
        target = (ViewGroup)layoutInflater.inflate(R.layout.ui_menu, null);

        NvEventQueueActivity.getInstance().getGUI().getUiLayout().addView(target, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)target.getLayoutParams();

        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;

        params.gravity = Gravity.CENTER;
        target.setLayoutParams(params);

        // Both calls look up views in target, so they must run after inflation.
        initButtons();
        updatePromoLabel(multiplier);
    }


    public void closeMenu()
    {
        onMenuItemSelected(0);
    }

    public void onMenuItemSelected(int action)
    {
        // No response is sent when the menu is not attached, but hide still runs.
        if (isAttached())
            NvEventQueueActivity.getInstance().onMenuResponse(action);
        super.hide();
    }

    public final void initButtons()
    {
        // Clearing first keeps repeated prepareView calls from stacking duplicate entries.
        buttons.clear();
        buttons.add(new MenuButton(0, R.id.ui_menu_btn_exit));

        buttons.add(new MenuButton(1, R.id.ui_menu_btn_up1));
        buttons.add(new MenuButton(2, R.id.ui_menu_btn_up2));
        buttons.add(new MenuButton(3, R.id.ui_menu_btn_up3));
        buttons.add(new MenuButton(4, R.id.ui_menu_btn_up4));

        buttons.add(new MenuButton(5, R.id.ui_menu_btn_center1));
        buttons.add(new MenuButton(6, R.id.ui_menu_btn_center2));
        buttons.add(new MenuButton(7, R.id.ui_menu_btn_center3));
        buttons.add(new MenuButton(8, R.id.ui_menu_btn_center4));

        buttons.add(new MenuButton(9, R.id.ui_menu_btn_down1));
        buttons.add(new MenuButton(10, R.id.ui_menu_btn_down2));
        buttons.add(new MenuButton(11, R.id.ui_menu_btn_down3));
        buttons.add(new MenuButton(12, R.id.ui_menu_btn_down4));

        for(int i = 0; i < buttons.size(); i++)
        {
            final MenuButton button = buttons.get(i);
            // Each lambda captures its own final button, so every view reports its own action.
            target.findViewById(button.viewId).setOnClickListener(v -> onButtonClick(button, v));
        }
    }


    private void onButtonClick(final MenuButton button, View view)
    {
        if (button.action == 0)
        {
            closeMenu();
        }
        else
        {
            view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.button_click));
            // The 300 ms wait lets the click animation play before the action is sent and the menu
            // hides.
            new Handler().postDelayed(() -> dispatchAction(button),300);
        }

    }
    private void dispatchAction(final MenuButton button)
    {
        onMenuItemSelected(button.action);
    }

    @SuppressLint("SetTextI18n")
    public final void updatePromoLabel(int mult)
    {

        View x2 = target.findViewById(R.id.menu_x2);
        // Any value below 2, including 0 and negatives, hides the label; mult 3 makes the label
        // text end in X3.
        if (mult >= 2)
        {
            ((TextView)target.findViewById(R.id.menu_x2_label)).setText("Акция X" + mult);
            x2.setVisibility(View.VISIBLE);
        }
        else
        {
            x2.setVisibility(View.GONE);
        }

    }
    /**
     * prepareView reads this field for the promo label, so it is set before show().
     */
    public void setMultiplier(int mult)
    {
        multiplier = mult;
        super.show();
    }

}
