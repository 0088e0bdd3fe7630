/*
 * Template for dialogs: a subclass supplies an AlertDialog.Builder, and create applies the
 * cancelable flag, builds and stores the dialog, and can clear the window background.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseDialog {
    public AlertDialog dialog;
    public boolean cancelable = true;
    public boolean transparentBackground = true;

    public abstract AlertDialog.Builder createBuilder();

    /**
     * Each call builds a new AlertDialog and replaces the stored one, so getDialog afterwards
     * returns the latest dialog.
     */
    public AlertDialog create() {
        AlertDialog.Builder builder = createBuilder();
        builder.setCancelable(isCancelable());
        setDialog(builder.create());
        if (isTransparentBackground()) {
            Dialog shownDialog = getDialog();
            Window window;
            if (!(shownDialog == null || (window = shownDialog.getWindow()) == null)) {
                // Color 0 is fully transparent, so only the dialog's own layout is drawn, without
                // the default window background.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
        }
        AlertDialog result = getDialog();
        if (result != null) {
            return result;
        }
        // Reached only if builder.create() returned null. Intrinsics.throwNpe throws a
        // NullPointerException.
        Intrinsics.throwNpe();
        throw null;
    }

    public boolean isCancelable() {
        return this.cancelable;
    }

    public AlertDialog getDialog() {
        return this.dialog;
    }

    public boolean isTransparentBackground() {
        return this.transparentBackground;
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }
}
