/*
 * Builds an options dialog from one inflated layout that holds three LinearLayout groups of
 * TextView choices: increase, preload and snow. The inflated root is shared by the builder and by
 * every view lookup. Each lookup runs lazily the first time its getter is called. Callers choose
 * which group shows through setPreloadVisibility or setSnowVisibility, attach an action to each
 * choice through the listener setters, and then call create from BaseDialog. Clicking any wired
 * choice closes the dialog before its action runs.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.res.ViewIds;

import com.rockstargames.sampnew.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class OptionsDialogBuilder extends BaseDialog {
    /**
     * Already holds the root view. BaseDialog.create receives this same builder each time, so
     * repeated create calls reuse it.
     */
    public final AlertDialog.Builder builder;
    public final Context context;
    /**
     * Each Lazy runs its lookup once, on the first getValue, and caches the result. The result is
     * null if the id is not in the layout.
     */
    public final Lazy increaseAllText$delegate;
    public final Lazy increaseDetailText$delegate;
    public final Lazy increaseLayout$delegate;
    public final Lazy increaseOffText$delegate;
    public final Lazy preloadLayout$delegate;
    public final Lazy preloadOffText$delegate;
    public final Lazy preloadRadarText$delegate;
    public final Lazy preloadServerAndRadarText$delegate;
    public final Lazy preloadServerText$delegate;
    public final Lazy rootView$delegate;
    public final Lazy snowHardText$delegate;
    public final Lazy snowLayout$delegate;
    public final Lazy snowLowText$delegate;
    public final Lazy snowMediumText$delegate;
    public final Lazy snowOffText$delegate;

    public OptionsDialogBuilder(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        // The lambda calls getContext, so it must not run before context is assigned on the line
        // above. With a null parent, the root's own layout_* attributes are not applied as layout
        // params.
        this.rootView$delegate = LazyKt.lazy(() -> LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_spinner, null));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // Forces inflation here in the constructor because the builder needs the view now. The
        // lookups below stay lazy and search this same root.
        dialogBuilder.setView(getRootView());
        this.builder = dialogBuilder;
        // Each cast is checked when the lookup first runs, not here. A view of a different type
        // under that id throws ClassCastException on first access.
        this.increaseLayout$delegate = LazyKt.lazy(() -> (LinearLayout) getRootView().findViewById(ViewIds.llIncreaseGraphic));
        this.increaseOffText$delegate = LazyKt.lazy(() -> (TextView) getRootView().findViewById(ViewIds.tvIncreaseGraphicOff));
        this.increaseDetailText$delegate = LazyKt.lazy(() -> (TextView) getRootView().findViewById(ViewIds.tvIncreaseGraphicDetail));
        this.increaseAllText$delegate = LazyKt.lazy(() -> (TextView) getRootView().findViewById(ViewIds.tvIncreaseGraphicAll));
        this.preloadLayout$delegate = LazyKt.lazy(() -> (LinearLayout) getRootView().findViewById(ViewIds.llPreloadTex));
        this.preloadOffText$delegate = LazyKt.lazy(() -> (TextView) getRootView().findViewById(ViewIds.tvPreloadTexOff));
        this.preloadServerText$delegate = LazyKt.lazy(() -> (TextView) getRootView().findViewById(ViewIds.tvPreloadTexServer));
        this.preloadRadarText$delegate = LazyKt.lazy(() -> (TextView) getRootView().findViewById(ViewIds.tvPreloadTexRadar));
        this.preloadServerAndRadarText$delegate = LazyKt.lazy(() -> (TextView) getRootView().findViewById(ViewIds.tvPreloadTexServerAndRadar));
        this.snowLayout$delegate = LazyKt.lazy(() -> (LinearLayout) getRootView().findViewById(ViewIds.llSnow));
        this.snowOffText$delegate = LazyKt.lazy(() -> (TextView) getRootView().findViewById(ViewIds.tvSnowOff));
        this.snowLowText$delegate = LazyKt.lazy(() -> (TextView) getRootView().findViewById(ViewIds.tvSnowLow));
        this.snowMediumText$delegate = LazyKt.lazy(() -> (TextView) getRootView().findViewById(ViewIds.tvSnowMedium));
        this.snowHardText$delegate = LazyKt.lazy(() -> (TextView) getRootView().findViewById(ViewIds.tvSnowHard));
    }

    // Dismisses the dialog, then runs the given action if there is one.
    public final void setClickAction(View view, Function0<Unit> action) {
        // The listener reads getDialog at click time, so it works even when set before create. If
        // create was never called, the dialog is null and only the action runs.
        view.setOnClickListener(clicked -> {
            AlertDialog dialog = getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
            // A null action makes the choice only close the dialog.
            if (action != null) {
                action.invoke();
            }
        });
    }

    /**
     * Gives BaseDialog.create the prebuilt builder, which then has cancelable set on it and is
     * built into the dialog.
     */
    @Override
    public AlertDialog.Builder createBuilder() {
        return this.builder;
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * The first call inflates the layout; every later call returns that same view.
     */
    public View getRootView() {
        return (View) this.rootView$delegate.getValue();
    }

    public final LinearLayout getIncreaseLayout() {
        return (LinearLayout) this.increaseLayout$delegate.getValue();
    }

    public final LinearLayout getPreloadLayout() {
        return (LinearLayout) this.preloadLayout$delegate.getValue();
    }

    public final LinearLayout getSnowLayout() {
        return (LinearLayout) this.snowLayout$delegate.getValue();
    }

    public final TextView getIncreaseAllText() {
        return (TextView) this.increaseAllText$delegate.getValue();
    }

    public final TextView getIncreaseDetailText() {
        return (TextView) this.increaseDetailText$delegate.getValue();
    }

    public final TextView getIncreaseOffText() {
        return (TextView) this.increaseOffText$delegate.getValue();
    }

    public final TextView getPreloadOffText() {
        return (TextView) this.preloadOffText$delegate.getValue();
    }

    public final TextView getPreloadRadarText() {
        return (TextView) this.preloadRadarText$delegate.getValue();
    }

    public final TextView getPreloadServerText() {
        return (TextView) this.preloadServerText$delegate.getValue();
    }

    public final TextView getPreloadServerAndRadarText() {
        return (TextView) this.preloadServerAndRadarText$delegate.getValue();
    }

    public final TextView getSnowHardText() {
        return (TextView) this.snowHardText$delegate.getValue();
    }

    public final TextView getSnowLowText() {
        return (TextView) this.snowLowText$delegate.getValue();
    }

    public final TextView getSnowMediumText() {
        return (TextView) this.snowMediumText$delegate.getValue();
    }

    public final TextView getSnowOffText() {
        return (TextView) this.snowOffText$delegate.getValue();
    }

    /**
     * Each listener setter needs its TextView to exist in the layout, because setClickAction calls
     * setOnClickListener on it without a null check. Setting a listener again replaces the earlier
     * action.
     */
    public final void setIncreaseAllListener(Function0<Unit> action) {
        setClickAction(getIncreaseAllText(), action);
    }

    public final void setIncreaseDetailListener(Function0<Unit> action) {
        setClickAction(getIncreaseDetailText(), action);
    }

    public final void setIncreaseOffListener(Function0<Unit> action) {
        setClickAction(getIncreaseOffText(), action);
    }

    public final void setPreloadOffListener(Function0<Unit> action) {
        setClickAction(getPreloadOffText(), action);
    }

    public final void setPreloadRadarListener(Function0<Unit> action) {
        setClickAction(getPreloadRadarText(), action);
    }

    public final void setPreloadServerListener(Function0<Unit> action) {
        setClickAction(getPreloadServerText(), action);
    }

    public final void setPreloadServerAndRadarListener(Function0<Unit> action) {
        setClickAction(getPreloadServerAndRadarText(), action);
    }

    /**
     * When true, only the preload row shows. When false, preload is
     * hidden and the increase and snow rows show.
     */
    public final void setPreloadVisibility(boolean visible) {
        // Layouts missing from the view are skipped rather than failing. setPreloadVisibility and
        // setSnowVisibility both set all three layouts, so whichever runs last decides what shows.
        LinearLayout preloadLayout = getPreloadLayout();
        if (preloadLayout != null) {
            preloadLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        LinearLayout increaseLayout = getIncreaseLayout();
        if (increaseLayout != null) {
            increaseLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        LinearLayout snowLayout = getSnowLayout();
        if (snowLayout != null) {
            snowLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    public final void setSnowHardListener(Function0<Unit> action) {
        setClickAction(getSnowHardText(), action);
    }

    public final void setSnowLowListener(Function0<Unit> action) {
        setClickAction(getSnowLowText(), action);
    }

    public final void setSnowMediumListener(Function0<Unit> action) {
        setClickAction(getSnowMediumText(), action);
    }

    public final void setSnowOffListener(Function0<Unit> action) {
        setClickAction(getSnowOffText(), action);
    }

    /**
     * Mirror of setPreloadVisibility with snow as the chosen group. true shows only snow; false
     * hides snow and shows increase and preload. Either method with false therefore shows the
     * increase group.
     */
    public final void setSnowVisibility(boolean visible) {
        LinearLayout snowLayout = getSnowLayout();
        if (snowLayout != null) {
            snowLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        LinearLayout increaseLayout = getIncreaseLayout();
        if (increaseLayout != null) {
            increaseLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        LinearLayout preloadLayout = getPreloadLayout();
        if (preloadLayout != null) {
            preloadLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }
}
