/*
 * A horizontal progress dialog configured through a fluent builder. The builder records each
 * setting and applies it in build. That method also wires the negative button so that a press
 * reports the dialog and NEGATIVE to an optional listener.
 */
package dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Progress dialog of a download, built with DownloadDialogBuilder.
 */
public class DownloadDialog extends ProgressDialog {

    /**
     * Private, so the builder's build method is the only way to create one.
     */
    private DownloadDialog(Context context) {
        super(context);
    }

    public interface DownloadDialogCancelListener {
        void onClick(DownloadDialog downloadDialog, DialogAction action);
    }

    public static class DownloadDialogBuilder {
        private final Context context;
        private int title;
        private int content;
        private boolean indeterminate;
        private int max;
        private boolean showMinMax;
        /**
         * Only cancelable has a non-zero default. The resource ids stay 0 unless their setters are
         * called.
         */
        private boolean cancelable = true;
        private int negativeText;
        private DownloadDialogCancelListener onNegative;

        public DownloadDialogBuilder(Context context) {
            this.context = context;
        }

        public DownloadDialogBuilder title(int title) {
            this.title = title;
            return this;
        }

        public DownloadDialogBuilder content(int content) {
            this.content = content;
            return this;
        }

        public DownloadDialogBuilder progress(boolean indeterminate, int max, boolean showMinMax) {
            this.indeterminate = indeterminate;
            this.max = max;
            this.showMinMax = showMinMax;
            return this;
        }

        public DownloadDialogBuilder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DownloadDialogBuilder negativeText(int negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public DownloadDialogBuilder onNegative(DownloadDialogCancelListener onNegative) {
            this.onNegative = onNegative;
            return this;
        }

        public DownloadDialog build() {
            final DownloadDialog dialog = new DownloadDialog(context);
            dialog.setTitle(title);
            // build resolves content and negativeText with getString. Both must therefore hold
            // string resource ids before build is called.
            dialog.setMessage(context.getString(content));
            dialog.setProgressStyle(STYLE_HORIZONTAL);
            dialog.setIndeterminate(indeterminate);
            dialog.setMax(max);
            // A null number format removes the "progress/max" text under the bar, leaving only the
            // percentage.
            if (!showMinMax) {
                dialog.setProgressNumberFormat(null);
            }
            dialog.setCancelable(cancelable);
            // The dialog is final, so the listener can hand this same instance back to the caller.
            // Like any AlertDialog button, the negative button dismisses the dialog after the
            // click handler runs.
            dialog.setButton(BUTTON_NEGATIVE, context.getString(negativeText), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // With no listener set, pressing the button just dismisses the dialog.
                    if (onNegative != null) {
                        onNegative.onClick(dialog, DialogAction.NEGATIVE);
                    }
                }
            });
            return dialog;
        }
    }
}
