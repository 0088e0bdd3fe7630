/*
 * Groups the game screen's overlay pieces, a HUD, a menu, a score board and a speedometer panel,
 * which the constructor creates together for one activity. Public methods that change views hand
 * the work to the UI thread with runOnUiThread, where private helpers close, update or hide the
 * pieces. Static helpers parse {RRGGBB} colour codes into styled text, split on newlines and tabs,
 * measure up to four tab-separated column widths and widen a TextView to its longest line.
 */
package app.notification;

import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nvidia.devtech.NvEventQueueActivity;
import com.rockstargames.sampnew.R;

import java.util.regex.Pattern;

public class GameOverlay {
    /**
     * Used with matches(), so the whole string must be hex digits, at least one: "ff00AA" passes,
     * while "" and "ff00zz" fail.
     */
    public static final Pattern hexPattern = Pattern.compile("\\p{XDigit}+");
    public NvEventQueueActivity activity = null;
    public Hud hud = null;
    public MenuOverlay menu = null;
    public ScoreBoard infoPanel = null;
    public SpeedometerMenu statusPanel = null;
    public FrameLayout uiLayout = null;

    /**
     * uiLayout is looked up by id, so the activity's content view must already be set or the field
     * stays null.
     */
    public GameOverlay(NvEventQueueActivity activity, SurfaceView surfaceView) {
        this.activity = activity;
        this.uiLayout = activity.findViewById(R.id.game_ui_layout);
        this.hud = new Hud(activity);
        this.menu = new MenuOverlay(activity);
        this.infoPanel = new ScoreBoard(activity);
        this.statusPanel = new SpeedometerMenu(activity);
    }

    public static void fitWidthToText(final TextView textView) {
        // post runs the measuring later on the UI thread, reading the text size and typeface
        // current at that time.
        textView.post(new Runnable() {
            @Override
            public void run() {
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(textView.getTextSize());
                textPaint.setTypeface(textView.getTypeface());
                textPaint.measureText(textView.getText().toString());
                // The 10000-pixel width keeps lines from wrapping, so each layout line ends only
                // at an explicit line break and its width is the text's natural width.
                StaticLayout staticLayout = new StaticLayout(textView.getText(), textPaint, 10000, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                int lineCount = staticLayout.getLineCount();
                float lineWidth = staticLayout.getLineWidth(0);
                // A line at least as wide as the current value replaces it with 5 percent added:
                // widths 100 and 120 give 105, then 126.
                for (int i = 0; i < lineCount; i++) {
                    if (staticLayout.getLineWidth(i) >= lineWidth) {
                        lineWidth = staticLayout.getLineWidth(i) * 1.05f;
                    }
                }
                ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                layoutParams.width = (int) lineWidth;
                textView.setLayoutParams(layoutParams);
            }
        });
    }

    public static boolean isSupportedChar(char ch) {
        return " !\"#$%&\\'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~\u2500\u2502\u250c\u2510\u2514\u2518\u251c\u2524\u252c\u2534\u253c\u2580\u2584\u2588\u258c\u2590\u2591\u2592\u2593\u2320\u25a0\u2219\u221a\u2248\u2264\u2265\u2321\u00b0\u00b2\u00b7\u00f7\u2550\u2551\u2552\u0451\u2553\u2554\u2555\u2556\u2557\u2558\u2559\u255a\u255b\u255c\u255d\u255e\u255f\u2560\u2561\u0401\u2562\u2563\u2564\u2565\u2566\u2567\u2568\u2569\u256a\u256b\u256c\u00a9\u044e\u0430\u0431\u0446\u0434\u0435\u0444\u0433\u0445\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u044f\u0440\u0441\u0442\u0443\u0436\u0432\u044c\u044b\u0437\u0448\u044d\u0449\u0447\u044a\u042e\u0410\u0411\u0426\u0414\u0415\u0424\u0413\u0425\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u042f\u0420\u0421\u0422\u0423\u0416\u0412\u042c\u042b\u0417\u0428\u042d\u0429\u0427\u042a".contains("" + ch);
    }

    /**
     * Returns one maximum per column over all lines, measured after colour codes are parsed so
     * {RRGGBB} markup adds no width.
     */
    public static float[] measureColumnWidths(TextView textView, String[] lines) {
        float[] widths = {0.0f, 0.0f, 0.0f, 0.0f};
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textView.getTextSize());
        textPaint.setTypeface(textView.getTypeface());
        for (int i = 0; i < lines.length; i++) {
            String[] columns = splitTabs(lines[i]);
            // Columns past the fourth are ignored: lines "a\tbb" and "ccc" give column 0 the width
            // of "ccc", column 1 that of "bb", and columns 2 and 3 stay 0.
            for (int col = 0; col < 4 && col + 1 <= columns.length; col++) {
                float lineWidth = new StaticLayout(parseColoredText(columns[col]), textPaint, 10000, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false).getLineWidth(0);
                if (widths[col] < lineWidth) {
                    widths[col] = lineWidth;
                }
            }
        }
        return widths;
    }

    public static String[] splitLines(String text) {
        return text.split(Pattern.quote("\n"));
    }

    public static String[] splitTabs(String text) {
        return text.split(Pattern.quote("\t"));
    }

    public static boolean isHexColor(String text) {
        return hexPattern.matcher(text).matches();
    }

    private void showNotice(int notificationId, int iconId, int buttonType, int buttonColor, int maxProgress, String title, String text, String buttonText, int overlayColor) {
        new NotificationPopup().show(this.activity, notificationId, iconId, buttonType, buttonColor, maxProgress, title, text, buttonText, overlayColor);
    }

    /**
     * closeMenu sends response 0 to the activity only if the menu is attached, so a closed menu
     * stays silent before the HUD gets the six values.
     */
    private void refreshPanels(int type, int id, String text1, String text2, String text3, String text4) {
        this.menu.closeMenu();
        this.infoPanel.closeScoreBoardDefault();
        this.hud.update(type, id, text1, text2, text3, text4);
    }

    /**
     * The HUD root view changes only while the HUD is shown, and existing popup content views in
     * slots 0 to 3 take the new visibility; panels close only when closePanels is true, and
     * showing again does not reopen them.
     */
    private void applyVisibility(int visibility, boolean closePanels) {
        if (hud != null && hud.isShown()) {
            View hudView = this.hud.rootView;
            if (hudView != null) {
                hudView.setVisibility(visibility);
            }
        }
        if (closePanels && this.menu.isAttached()) {
            this.menu.closeMenu();
        }
        if (closePanels && this.infoPanel.isAttached()) {
            this.infoPanel.closeScoreBoardDefault();
        }
        if (closePanels && this.statusPanel.isAttached()) {
            this.statusPanel.dismiss();
        }
        if (NotificationPopup.slots != null) {
            for (int slot = 0; slot < 4; slot++) {
                if (!(NotificationPopup.slots[slot] == null || NotificationPopup.slots[slot].getPopup() == null)) {
                    View popupView = NotificationPopup.slots[slot].contentView;
                    if (popupView != null) {
                        popupView.setVisibility(visibility);
                    }
                }
            }
        }
    }

    // Turns {RRGGBB} colour codes into HTML font tags
    public static Spanned parseColoredText(String text) {
        // tail is the last run of text, emitted just before the loop ends; color stays white until
        // the first valid code.
        String tail = "";
        String rest = text == null ? "" : text;
        String color = "ffffff";
        String html = "";
        int indexOf = rest.indexOf('{');
        while (true) {
            // A code takes 8 characters, the braces plus six hex digits, so with no brace or fewer
            // than 8 characters left the rest is plain text.
            if (indexOf == -1 || indexOf + 1 >= rest.length() || indexOf + 7 + 1 > rest.length()) {
                tail = rest;
            } else if (indexOf + 7 + 1 == rest.length() && rest.charAt(indexOf + 7) == '}'
                    && isHexColor(rest.substring(indexOf + 1, indexOf + 7))) {
                // A valid code at the very end colours nothing and is dropped.
                if (indexOf != 0) {
                    tail = rest.substring(0, indexOf);
                }
            } else if (rest.charAt(indexOf + 7) != '}') {
                // A brace without } seven places later is literal text; only the search moves past
                // it, so it stays in the output.
                indexOf = rest.indexOf('{', indexOf + 1);
                continue;
            } else {
                String colorCode = rest.substring(indexOf + 1, indexOf + 7);
                boolean isHexColor = isHexColor(colorCode);
                if (indexOf + 7 + 1 == rest.length()) {
                    if (isHexColor) {
                        break;
                    }
                    tail = rest;
                } else if (!isHexColor) {
                    indexOf = rest.indexOf('{', indexOf + 1);
                    continue;
                } else {
                    // Text before a valid code is emitted in the previous colour; at index 0 there
                    // is none, so no empty font tag is added.
                    if (indexOf != 0) {
                        html = html + "<font color=\"#" + color + "\">";
                        html += rest.substring(0, indexOf);
                        html = html + "</font>";
                    }
                    // Example: "Hi {ff0000}Red" emits "Hi " in white, leaves rest as "Red" with
                    // color ff0000, and the next pass emits "Red" in red.
                    rest = rest.substring(indexOf + 7 + 1);
                    indexOf = rest.indexOf('{');
                    color = colorCode;
                    continue;
                }
            }
            if (tail.length() != 0) {
                html = html + "<font color=\"#" + color + "\">";
                html += tail;
                html = html + "</font>";
            }
            break;
        }
        // Newlines become <br> after all segments are built, since Html.fromHtml treats a raw
        // newline as plain whitespace.
        return Html.fromHtml(html.replaceAll(Pattern.quote("\n"), "<br>"));
    }

    public void clearNotifications() {
        this.activity.runOnUiThread(() -> NotificationPopup.dismissAll());
    }

    public void showNotificationAt(int id) {
        this.activity.runOnUiThread(() -> NotificationPopup.dismissById(id));
    }

    public void showNoticeAsync(int notificationId, int iconId, int buttonType, int buttonColor, int maxProgress, String title, String text, String buttonText, int overlayColor) {
        this.activity.runOnUiThread(() -> showNotice(notificationId, iconId, buttonType, buttonColor, maxProgress, title, text, buttonText, overlayColor));
    }

    public Hud getHud() {
        return this.hud;
    }

    /**
     * The HUD counts when shown and the other panels when attached; the first hit returns true,
     * and a null field counts as not visible.
     */
    public boolean isAnyPanelVisible() {
        if (hud != null && hud.isShown()) {
            return true;
        }
        if (menu != null && menu.isAttached()) {
            return true;
        }
        if (infoPanel != null && infoPanel.isAttached()) {
            return true;
        }
        return statusPanel != null && statusPanel.isAttached();
    }

    public void refreshPanelsAsync(int type, int id, String text1, String text2, String text3, String text4) {
        if (this.hud != null) {
            this.activity.runOnUiThread(() -> refreshPanels(type, id, text1, text2, text3, text4));
        }
    }

    public MenuOverlay getMenu() {
        return this.menu;
    }

    public ScoreBoard getInfoPanel() {
        return this.infoPanel;
    }

    public SpeedometerMenu getStatusPanel() {
        return this.statusPanel;
    }

    public FrameLayout getUiLayout() {
        return this.uiLayout;
    }

    public void setHidden(boolean hidden) {
        // visibility is assigned exactly once in either branch, so it is effectively final and the
        // lambda can capture it.
        int visibility;
        if (hidden) {
            // GONE also frees the views' layout space, and hiding passes closePanels as true, so
            // the menu, score board and speedometer panel close too.
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        this.activity.runOnUiThread(() -> applyVisibility(visibility, hidden));
    }
}
