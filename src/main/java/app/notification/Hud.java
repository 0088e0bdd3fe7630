/*
 * Keeps one optional overlay panel of four text lines in the game's UI layout and updates it from
 * the values passed to update(). The first update with a non-zero type builds the views and
 * attaches them. Later calls only change the text and visibility of each line. A call with type 0
 * detaches the panel and drops rootView, so the next non-zero call builds it again. type and id
 * always hold the last values passed in, even for type 0.
 */
package app.notification;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nvidia.devtech.NvEventQueueActivity;

/**
 * Server-driven text panel at the top of the game UI layout, with up to four lines. update() with
 * type 0 removes it; any other type shows it. Lines take {RRGGBB} colour codes, and an empty line
 * is hidden. GameOverlay toggles rootView while the panel is shown.
 */
public class Hud {
    public NvEventQueueActivity activity = null;
    public LinearLayout rootView = null;
    /**
     * Always four views once built, one for each text argument of update().
     */
    public TextView[] lines = null;
    public int type = 0;
    /**
     * -1 until the first update() call stores a real id.
     */
    public int id = -1;

    public Hud(NvEventQueueActivity activity) {
        this.activity = activity;
    }

    /**
     * True while the panel is in the layout, whatever its visibility, so setHidden can restore it.
     */
    public boolean isShown() {
        return rootView != null;
    }

    /**
     * Runs on the UI thread (GameOverlay.refreshPanelsAsync posts it).
     */
    public void update(int type, int id, String text1, String text2, String text3, String text4) {
        this.type = type;
        this.id = id;
        if (type == 0) {
            if (rootView != null) {
                ((FrameLayout) rootView.getParent()).removeView(rootView);
                rootView = null;
            }
            return;
        }
        if (rootView == null) {
            rootView = new LinearLayout(activity);
            rootView.setOrientation(LinearLayout.VERTICAL);
            // setBackgroundColor takes ARGB, so this is black with alpha 0x80, which shows the
            // game through it.
            rootView.setBackgroundColor(0x80000000);
            // Converts 8 dp to pixels for the current screen; at a density of 2.0 that is 16 px on
            // each side.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics());
            rootView.setPadding(padding, padding, padding, padding);
            lines = new TextView[4];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = new TextView(activity);
                lines[i].setTextColor(Color.WHITE);
                lines[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                rootView.addView(lines[i]);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // Attached to the layout of the activity from NvEventQueueActivity.getInstance(),
            // while the views themselves use this.activity as their context.
            NvEventQueueActivity.getInstance().getGUI().getUiLayout().addView(rootView, params);
        }
        String[] texts = {text1, text2, text3, text4};
        for (int i = 0; i < lines.length; i++) {
            lines[i].setText(GameOverlay.parseColoredText(texts[i]));
            // TextUtils.isEmpty counts null and "" alike, so a missing line takes no space and the
            // panel shrinks to the lines that have text.
            lines[i].setVisibility(TextUtils.isEmpty(texts[i]) ? View.GONE : View.VISIBLE);
        }
    }
}
