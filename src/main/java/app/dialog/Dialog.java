/*
 * Builds simple Android alert dialogs from up to four optional texts and one positive-button
 * listener. The caller creates a DialogBuilder, sets any texts, then calls create(), which
 * BaseDialog provides. create() turns createBuilder()'s AlertDialog.Builder into the dialog. Each
 * text is read only when createBuilder() runs, so setters called after that have no effect on a
 * dialog already built. The cancelable and transparentBackground fields belong to BaseDialog and
 * are only set here.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Plain text dialogs: an optional title, a message and up to two buttons.
 */
public final class Dialog {

    private Dialog() {
    }

    /**
     * Collects the texts, then create() builds the AlertDialog through BaseDialog. Every button
     * closes the dialog after its listener has run; the negative button only closes it.
     */
    public static final class DialogBuilder extends BaseDialog {
        /**
         * Kept for createBuilder(), which needs it to make the AlertDialog.Builder; it is final,
         * so one builder always targets one context.
         */
        public final Context context;
        public String title;
        public String message;
        public String positiveText;
        public String negativeText;
        /**
         * May stay null; the positive button is then added with no listener and only closes the
         * dialog.
         */
        public DialogInterface.OnClickListener positiveListener;

        public DialogBuilder(Context context) {
            this.context = context;
            // These dialogs have no view of their own, so the theme's background stays and the
            // text remains readable.
            this.transparentBackground = false;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setCancelable(boolean cancelable) {
            // Writes BaseDialog's field; this class never reads it itself.
            this.cancelable = cancelable;
        }

        public void setPositiveText(String positiveText) {
            this.positiveText = positiveText;
        }

        public void setNegativeText(String negativeText) {
            this.negativeText = negativeText;
        }

        public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
        }

        /**
         * A text left null leaves its part out: no title bar, no message or no button.
         */
        @Override
        public AlertDialog.Builder createBuilder() {
            // A new builder on every call, so calling create() twice gives two separate dialogs
            // built from the current field values.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (title != null) {
                builder.setTitle(title);
            }
            if (message != null) {
                builder.setMessage(message);
            }
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, positiveListener);
            }
            if (negativeText != null) {
                // The null listener gives the negative button nothing to run besides closing.
                builder.setNegativeButton(negativeText, null);
            }
            return builder;
        }
    }
}
