/*
 * Shows game notification popups stacked up from the bottom of the screen, with up to four visible
 * at once and the rest held in a shared queue. Each call to show fills one instance's PopupWindow
 * from the game's values, then places it in the first free slot or queues it. A timed popup runs a
 * CountDownTimer whose progress bar counts milliseconds down to zero. Buttons, body taps, the
 * timer and dismissAll/dismissById all end in sendResponse, which reports a code to the activity
 * once and then calls dismiss. dismiss frees the slot, shifts later slots down, moves a queued
 * popup into the top slot and repositions every visible popup using slotOffset.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nvidia.devtech.NvEventQueueActivity;
import com.rockstargames.sampnew.R;

import java.util.LinkedList;

/**
 * Each instance owns one popup window, while the static members coordinate all instances in the
 * process.
 */
public class NotificationPopup {
    public PopupWindow popup = null;
    public View contentView = null;
    public NvEventQueueActivity activity = null;
    public ProgressBar progressBar = null;
    public CountDownTimer countdownTimer = null;
    /**
     * Passed back to the activity with every response and matched by dismissById.
     */
    public int notificationId = -1;
    /**
     * -1 means no countdown: the bar is hidden and startCountdown does nothing. Otherwise this is
     * the countdown length in milliseconds, because the timer counts down from the bar's progress.
     */
    public int maxProgress = -1;
    /**
     * Set by the first sendResponse so that later clicks or a timer end report nothing more.
     */
    public boolean responded = false;

    /**
     * Incremented by each show, queued or not, and decremented by each dismiss, never below zero.
     */
    public static int activeCount = 0;
    /**
     * Index 0 is the lowest on screen. show fills the first empty index and dismiss shifts entries
     * down, so occupied entries stay packed toward index 0.
     */
    public static NotificationPopup[] slots = null;
    public static LinkedList<NotificationPopup> queue = null;

    public PopupWindow getPopup( )
    {
        return popup;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void show(final NvEventQueueActivity _activity, int notification_id, int icon_id, int button_type, int button_color, int max_progress, String title, String text, String button_text, int overlay_color)
    {
        activity = _activity;

        // Lazy setup on the first show; dismiss and findFreeSlot read slots without a null check,
        // so a show must have run first.
        if( slots == null ) {
            queue = new LinkedList<NotificationPopup>();
            slots = new NotificationPopup[4];
            for( int i = 0; i < slots.length; ++i )
                slots[i] = null;
        }

        // The window and its inflated view are built once per instance and reused if show is
        // called on it again.
        if( popup == null ) {
            LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = layoutInflater.inflate(R.layout.notification_layout, null, false);
            popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            popup.setAnimationStyle(R.style.PopupWindowAnimationNotification);
            popup.setTouchable(true);
            popup.setOutsideTouchable(false);
        }

        notificationId = notification_id;
        maxProgress = max_progress;

        View rootContainer = contentView.findViewById(R.id.notification_root);
        TextView textTitle = (TextView)contentView.findViewById(R.id.notification_title);
        TextView textContent = (TextView)contentView.findViewById(R.id.notification_text);
        LinearLayout textArea = (LinearLayout)contentView.findViewById(R.id.notification_text_area);
        LinearLayout buttonsAreaGroup = (LinearLayout)contentView.findViewById(R.id.notification_buttons);
        FrameLayout singleButtonGroup = (FrameLayout)contentView.findViewById(R.id.notification_single_button);
        TextView singleButtonTextView = (TextView)contentView.findViewById(R.id.notification_single_button_text);
        LinearLayout yesNoButtonsGroup = (LinearLayout)contentView.findViewById(R.id.notification_yes_no_buttons);
        FrameLayout yesButtonGroup = (FrameLayout)contentView.findViewById(R.id.notification_yes_button);
        FrameLayout noButtonGroup = (FrameLayout)contentView.findViewById(R.id.notification_no_button);

        progressBar = (ProgressBar)contentView.findViewById(R.id.notification_progress);

        // The bar starts full and startCountdown counts it down from this value; for example,
        // max_progress 5000 gives a five-second countdown in 100 ms ticks.
        if( maxProgress != -1 ) {
            progressBar.setMax(maxProgress);
            progressBar.setProgress(maxProgress);
        }
        else {
            progressBar.setVisibility(View.GONE);
        }

        // title and text must not be null; an empty string hides its view.
        if( title.length() > 0 ) {
            textTitle.setText(GameOverlay.parseColoredText(title));
            textTitle.setVisibility(View.VISIBLE);
        }
        else {
            textTitle.setVisibility(View.GONE);
        }

        if( text.length() > 0 ) {
            textContent.setText(GameOverlay.parseColoredText(text));
            textContent.setVisibility(View.VISIBLE);
        }
        else {
            textContent.setVisibility(View.GONE);
        }

        View iconView = null;
        // Icon ids 1 to 13 each pick a view from the layout; any other id leaves iconView null, so
        // no icon is shown or tinted.
        switch (icon_id) {
            case 1:
                iconView = contentView.findViewById(R.id.notification_icon_info);
                break;
            case 2:
                iconView = contentView.findViewById(R.id.notification_eat);
                break;
            case 3:
                iconView = contentView.findViewById(R.id.notification_icon_car);
                break;
            case 4:
                iconView = contentView.findViewById(R.id.notification_icon_car_lock);
                break;
            case 5:
                iconView = contentView.findViewById(R.id.notification_offer);
                break;
            case 6:
                iconView = contentView.findViewById(R.id.notification_home_one);
                break;
            case 7:
                iconView = contentView.findViewById(R.id.notification_home_two);
                break;
            case 8:
                iconView = contentView.findViewById(R.id.notification_money);
                break;
            case 9:
                iconView = contentView.findViewById(R.id.notification_money_red);
                break;
            case 10:
                iconView = contentView.findViewById(R.id.notification_money_green);
                break;
            case 11:
                iconView = contentView.findViewById(R.id.notification_icon_crown);
                break;
            case 12:
                iconView = contentView.findViewById(R.id.notification_icon_crown_red);
                break;
            case 13:
                iconView = contentView.findViewById(R.id.notification_icon_crown_green);
                break;
        }

        if (iconView != null) {
            iconView.setVisibility(View.VISIBLE);
            // Zero means no tint. Splitting and rejoining the ARGB channels gives back the same
            // int: for example, 0x80FF0000 gives a=128, r=255, g=0, b=0. The split is what
            // supplies the alpha for setAlpha.
            if (overlay_color != 0) {
                int a = (overlay_color >> 24) & 0xFF;
                int r = (overlay_color >> 16) & 0xFF;
                int g = (overlay_color >> 8) & 0xFF;
                int b = overlay_color & 0xFF;
                int modeColor = Color.argb(a, r, g, b);

                Drawable bg = iconView.getBackground();
                if (bg != null) {
                    // A new drawable from the constant state, once mutated, carries its own state,
                    // so the alpha and filter change this icon only and not other drawables loaded
                    // from the same resource.
                    Drawable wrappedBg = bg.getConstantState().newDrawable().mutate();
                    wrappedBg.setAlpha(a);
                    wrappedBg.setColorFilter(modeColor, PorterDuff.Mode.SRC_ATOP);
                    iconView.setBackground(wrappedBg);
                }
            }
        }

        // Type 0 and any unknown type hide the buttons and widen the text area to the popup's full
        // width. Type 1 shows one colored button that answers 1. Type 2 shows yes and no buttons
        // that answer 1 and 0.
        switch ( button_type ) {
        case 0:
        default:
            ViewGroup.LayoutParams layoutParam = (ViewGroup.LayoutParams) textArea.getLayoutParams();
            layoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            textArea.setLayoutParams(layoutParam);
            buttonsAreaGroup.setVisibility(View.GONE);
            break;

        case 1:
            int aSingle = (button_color >> 24) & 0xFF;
            int rSingle = (button_color >> 16) & 0xFF;
            int gSingle = (button_color >> 8) & 0xFF;
            int bSingle = button_color & 0xFF;
            int modeColorSingle = Color.argb(aSingle, rSingle, gSingle, bSingle);
            // Uses the same channel split as the icon tint, drawing the color over the background
            // with SRC_OVER.
            singleButtonGroup.getBackground().setAlpha(aSingle);
            singleButtonGroup.getBackground().setColorFilter(modeColorSingle, PorterDuff.Mode.SRC_OVER);

            singleButtonTextView.setText(GameOverlay.parseColoredText(button_text));

            singleButtonGroup.setVisibility(View.VISIBLE);

            singleButtonGroup.setOnClickListener(v -> {onSingleButtonClick(v);});

            break;
        case 2:
            yesNoButtonsGroup.setVisibility(View.VISIBLE);

            yesButtonGroup.setOnClickListener(v -> {onYesClick(v);});
            noButtonGroup.setOnClickListener(v -> {onNoClick(v);});

            break;
        }

        // A tap anywhere on the body answers 0, the same code as the no button.
        rootContainer.setOnClickListener((View v) ->  {onRootClick(v);});

        // Counted before the slot check, so queued popups are included.
        activeCount++;

        // All slots taken: wait in the queue until one is freed
        int nextSlot = findFreeSlot();
        // push adds at the head of the list and dismiss takes from the head, so the most recently
        // queued popup is the next one shown. A queued popup gets no layout listener; dismiss
        // starts its countdown when it moves into a slot.
        if( nextSlot == -1 ) {
            queue.push(this);
            return;
        }

        // The countdown waits until the bar has been laid out. The listener removes itself first
        // because global layout fires on every layout pass and would otherwise restart the timer
        // each time.
        progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                startCountdown();
            }
        });

        // With Gravity.BOTTOM the y value is the distance up from the bottom edge, so slot 0 is
        // lowest.
        int offset = slotOffset(nextSlot);
        slots[nextSlot] = this;
        popup.showAtLocation(activity.GetParentLayout(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, offset);
    }

    public void dismiss()
    {
        if(popup != null)
            popup.dismiss();

        // A queued popup is not in slots, so slot stays -1 and nothing shifts or is pulled from
        // the queue.
        int slot = -1;
        for( int i = 0; i < slots.length; ++i) {
            if( slots[i] == this )
            {
                slot = i;
                slots[i] = null;
                break;
            }
        }

        if( slot != -1 ) {
            // Shift the remaining notifications down and fill the last slot from the queue
            for( int i = slot; i < slots.length - 1; ++i )
                slots[i] = slots[i + 1];
            // For example, with A, B, C, D in slots and B dismissed, the array becomes A, C, D,
            // null, and the head of the queue, if any, takes index 3.
            slots[slots.length - 1] = null;

            if( queue.size() > 0 ) {
                slots[slots.length - 1] = queue.getFirst();
                queue.removeFirst();

                NotificationPopup nextPopup = slots[slots.length - 1];
                // Shown directly at the top slot's offset, with its countdown started here,
                // because queued popups never got the layout listener.
                nextPopup.getPopup().showAtLocation(activity.GetParentLayout(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, slotOffset(slots.length - 1));
                nextPopup.startCountdown();

                // While the game is paused the window is shown but its content is hidden.
                if( NvEventQueueActivity.mGamePaused )
                    nextPopup.contentView.setVisibility(View.GONE);
            }
        }

        // Moves each remaining window to its slot's new offset; passing -1 for width and height
        // keeps their current size.
        for( int i = 0; i < slots.length; ++i ) {
            if( slots[i] == null ) continue;
            slots[i].getPopup().update(0, slotOffset(i), -1, -1);
        }

        --activeCount;
        // Clamped so extra dismiss calls cannot drive the count negative.
        if( activeCount < 0 ) activeCount = 0;
    }

    private void onSingleButtonClick(View v)
    {
        // Each click handler plays an animation, then answers 100 ms later through a Handler on
        // the current thread's looper, so the animation starts before the popup is dismissed.
        Animation buttonAnim = AnimationUtils.loadAnimation(activity, R.anim.button_click);
        v.startAnimation(buttonAnim);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The single button answers 1, as the yes button does.
                NotificationPopup.respondTo(NotificationPopup.this, 1);
            }
        }, 100);
    }

    private void onYesClick(View v)
    {
        Animation buttonAnim = AnimationUtils.loadAnimation(activity, R.anim.popup_hide);
        v.startAnimation(buttonAnim);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationPopup.respondTo(NotificationPopup.this, 1);
            }
        }, 100);
    }

    private void onNoClick(View v)
    {
        Animation buttonAnim = AnimationUtils.loadAnimation(activity, R.anim.popup_hide);
        v.startAnimation(buttonAnim);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The no button answers 0.
                NotificationPopup.respondTo(NotificationPopup.this, 0);
            }
        }, 100);
    }

    private void onRootClick(View v)
    {
        Animation buttonAnim = AnimationUtils.loadAnimation(activity, R.anim.button_click);
        v.startAnimation(buttonAnim);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationPopup.respondTo(NotificationPopup.this, 0);
            }
        }, 100);
    }

    /**
     * Response codes reaching here are 1 for the single or yes button, 0 for no or a body tap, and
     * 100 for the timer ending or for dismissAll and dismissById.
     */
    public final void sendResponse(int response)
    {
        // A second tap, or the countdown ending, within a click's 100 ms delay sends nothing more.
        if (responded) return;
        responded = true;
        if (countdownTimer != null)
            countdownTimer.cancel();

        // The activity is told before dismiss runs, so it hears about this popup before any queued
        // popup is moved on screen.
        activity.onNotificationResponse(notificationId, response);

        dismiss();
    }

    /**
     * Returns the lowest empty index, or -1 when all four are occupied.
     */
    public final int findFreeSlot()
    {
        for( int i = 0; i < slots.length; ++i ) {
            if( slots[i] == null )
                return i;
        }
        return -1;
    }

    // Vertical offset from the bottom of the screen for the given slot
    public final int slotOffset( int slot )
    {
        // Let D43 and D5 be the pixel sizes of R.dimen._43sdp and R.dimen._5sdp. Slot 0 sits at D5
        // and slot 2 at 2*D43 + 3*D5, so each slot up adds one D43 step plus one D5 gap.
        return (activity.getResources().getDimensionPixelSize(R.dimen._43sdp)) * (slot)
                + activity.getResources().getDimensionPixelSize(R.dimen._5sdp) * (slot + 1);
    }

    public void startCountdown() {
        // Cancelling first keeps a popup from running two timers if this is called again.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if( maxProgress != -1 ) {
            // The length comes from the bar's current progress, which show set to maxProgress, so
            // progress values are milliseconds. Each 100 ms tick sets the bar to the time left.
            countdownTimer = new CountDownTimer(progressBar.getProgress(), 100) {
                public void onTick(long millisUntilFinished) {
                    // The animated setProgress overload exists only from API level 24 (N).
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        NotificationPopup.getProgressBar(NotificationPopup.this).setProgress((int) millisUntilFinished, true);
                    else
                        NotificationPopup.getProgressBar(NotificationPopup.this).setProgress((int) millisUntilFinished);
                }

                public void onFinish() {
                    NotificationPopup.getProgressBar(NotificationPopup.this).setProgress(0);
                    // Timing out answers 100.
                    NotificationPopup.respondTo(NotificationPopup.this, 100);
                }
            }.start();
        }
    }

    /**
     * Static helpers let the anonymous timer and Runnable classes reach a given instance.
     */
    public static ProgressBar getProgressBar(NotificationPopup notification) {
        return notification.progressBar;
    }

    public static void respondTo(NotificationPopup notification, int response) {
        notification.sendResponse(response);
    }

    public static void dismissAll() {
        // The queue is cleared first so each dismissal below finds it empty and pulls no queued
        // popup into the freed slot; the cleared popups are dropped without a response.
        if (queue != null && !queue.isEmpty())
            queue.clear();

        if (slots != null) {
            // Responding dismisses the popup and shifts the next one into the same slot
            int i = 0;
            // i advances only past an empty slot, because after a response the next popup has
            // shifted into index i. For example, with A and B in slots 0 and 1: A responds, B
            // moves to 0, B responds, and then i climbs past four empty slots.
            while (i < 4) {
                if (slots[i] != null) {
                    slots[i].sendResponse(100);
                    continue;
                }
                i++;
            }
        }
    }

    public static void dismissById(int notificationId) {
        if (queue != null && !queue.isEmpty()) {
            // removeIf exists from API level 24. The older path restarts the scan at index 0 after
            // each removal by setting i to -1 before the loop's increment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                queue.removeIf(notification -> notification.notificationId == notificationId);
            else {
                for (int i=0;i<queue.size();i++) {
                    NotificationPopup notification = queue.get(i);
                    if (notification.notificationId == notificationId) {
                        queue.remove(notification);
                        i=-1;
                    }
                }
            }
        }

        if (slots != null) {
            // Restart the scan after each response, since dismissing shifts the slots
            for (int i=0;i<4;i++) {
                // For example, with ids 7, 3, 7 in slots 0 to 2 and notificationId 7: slot 0
                // responds, the slots become 3, 7, and the rescan finds the second 7 at index 1.
                if (slots[i] != null && slots[i].notificationId == notificationId) {
                    slots[i].sendResponse(100);
                    i=-1;
                }
            }
        }
        if (slots != null) {
            for (int i = 0; i < 4; i++) {
                if (slots[i] != null && slots[i].notificationId == notificationId) {
                    slots[i].sendResponse(100);
                    i=0;
                }
            }
        }
    }
}
