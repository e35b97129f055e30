/*
 * Builds AppCompat AlertDialogs for messages, warnings, yes/no questions, text input and a rate
 * request, and returns each one created but not shown. Resource-id overloads turn ids into strings
 * with resolveStringOrDefault and getStringOrNull. There, 0 usually means a default text and -1
 * means none. They then hand off to string-level builders, which put in the app name or warning
 * caption and the platform OK/Cancel texts wherever a value is null or empty. Button clicks reach
 * callers through plain OnClickListeners or through the small callback interfaces declared here,
 * and adapter methods convert between the two. The many alias methods near the end only forward to
 * these builders with fixed arguments.
 */
package com.altevo.navigator.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.altevo.navigator.map.MapActivity;
import com.altevo.navigator_pro_truck.R;

/**
 * Holds no state: every member is static or nested, and each call makes its own builder and
 * dialog, so dialogs never share anything.
 */
public class CommonDlgs {

    /*
        message dialogs definitions
    */

    public static AlertDialog createMessageDialogByRes(
        Context context,
        int titleResId,
        int messageResId,
        int okResId,
        DialogInterface.OnClickListener listener // may be null
    ) {
        // Example: titleResId 0 gives the app name, and -1 gives null, which createMessageDialog
        // turns back into the app name. Any other id is looked up, so here 0 and -1 end with the
        // same caption.
        String caption = CommonDlgs.resolveStringOrDefault(titleResId, context, context.getString(R.string.app_name));
        // Message ids 0 and -1 both give null, which createMessageDialog shows as an empty
        // message.
        String message = CommonDlgs.getStringOrNull(context, messageResId);
        String okText = CommonDlgs.resolveStringOrDefault(okResId, context, context.getString(android.R.string.ok));
        return createMessageDialog(context, caption, message, okText, listener);
    }

    /**
     * String-level builder that the resource overloads and several aliases end in. It puts in
     * defaults for a null or empty caption and OK text, so callers may pass null for every text
     * argument.
     */
    public static AlertDialog createMessageDialog(
        Context context,
        String caption,
        String message,
        String okText,
        DialogInterface.OnClickListener listener // may be null
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (caption == null || caption.isEmpty())
            caption = context.getString(R.string.app_name);
        builder.setTitle(caption);

        // The message is parsed as HTML, so markup such as <b> or <br> renders. A null message
        // becomes "" first, so the parser always gets a string.
        CharSequence message_html = Html.fromHtml(message == null ? "" : message);
        builder.setMessage(message_html);

        // The back key and outside touches do not close it; the single button is the only way out.
        builder.setCancelable(false);
        if (okText == null || okText.isEmpty())
            okText = context.getString(android.R.string.ok);

        // A caller's listener fully replaces the dismiss-only handler below, so that listener
        // alone decides what OK does.
        if (listener != null)
            builder.setPositiveButton(okText, listener); // listener determines action after clicking "Ok"
        else
            builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss(); // default action on Ok is to dismiss the dialog
                }
            });

        return builder.create();
    }

    // rate request dialog definition

    public interface onInfoButton {
        /**
         * The neutral button exists only when the dislike string is non-empty, so this can only be
         * called when that string has text.
         */
        void onDislike(); // neutral button

        void onLike(); // positive button

        void onExit(); // negative button
    }

    /**
     * Three-button rate prompt with OK-style positive (onLike), negative (onExit) and an optional
     * neutral button (onDislike). The MapActivity is used only as a context here. The dialog is
     * cancelable but has no cancel listener, so closing it with back calls no onInfoButton method.
     */
    public static AlertDialog createRateDialog(
        final MapActivity context,
        final onInfoButton button
    ) {
        // Resource id 0 makes resolveStringOrDefault return the given default, so this caption is
        // always the app name.
        final String caption = CommonDlgs.resolveStringOrDefault(0, context, context.getString(R.string.app_name));
        // Real resource ids go through Context.getString, so message and the button texts are the
        // resource texts, not null.
        final String message = CommonDlgs.getStringOrNull(context, R.string.erate_helpus);
        final String yesText = CommonDlgs.getStringOrNull(context, R.string.erate_like);
        final String noText = CommonDlgs.getStringOrNull(context, R.string.text_exit);
        final String dontAskAgain = CommonDlgs.getStringOrNull(context, R.string.erate_dislike);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String caption_f = caption;
        if (caption_f == null || caption_f.isEmpty())
            caption_f = context.getString(R.string.app_name);
        builder.setTitle(caption_f);

        // Like the other message dialogs, the rate text is parsed as HTML.
        CharSequence message_html = Html.fromHtml(message);
        builder.setMessage(message_html);

        builder.setCancelable(true);
        builder.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                button.onLike();
            }
        });
        builder.setNegativeButton(noText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                button.onExit();
            }
        });
        // An empty dislike string leaves the dialog with only the like and exit buttons.
        if (dontAskAgain != null && !dontAskAgain.isEmpty()) {
            DialogInterface.OnClickListener do_nothing_listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    button.onDislike();
                }
            };
            builder.setNeutralButton(dontAskAgain, do_nothing_listener); // we can have up to three buttons
        }
        return builder.create();
    }

    /*
        text input dialogs definitions
    */

    public interface onInputButton {
        /**
         * Receives the text exactly as typed, without trimming; it is called only when that text
         * is non-empty.
         */
        void onInput(String input); // positive button

        /**
         * onCancel and onOption default to doing nothing, so a lambda-style implementation only
         * needs onInput.
         */
        default void onCancel() { } // cancel button

        default void onOption() { } // neutral button
    }

    /**
     * Title 0 gives the app name. messageResId 0 gives "" and -1 gives null, and createInputDialog
     * shows no message for either. OK and Cancel are always the platform strings.
     * getStringOrNull(-1) is always null, so this dialog never has a neutral button and onOption
     * never fires.
     */
    public static AlertDialog createInputDialogByRes(
        final Context context,
        int titleResId,
        int messageResId,
        String initialText,
        final onInputButton cbf
    ) {
        String caption = CommonDlgs.resolveStringOrDefault(titleResId, context, context.getString(R.string.app_name));
        String message = CommonDlgs.resolveStringOrDefault(messageResId, context, "");
        String okText = CommonDlgs.resolveStringOrDefault(0, context, context.getString(android.R.string.ok));
        String cancelText = CommonDlgs.resolveStringOrDefault(0, context, context.getString(android.R.string.cancel));
        String neutralText = CommonDlgs.getStringOrNull(context, -1);
        return createInputDialog(context, caption, message, InputType.TYPE_CLASS_TEXT, initialText, okText, cancelText, neutralText, cbf);
    }

    /**
     * Equivalent to createTextInputDialog: a plain text field, platform OK/Cancel, and no neutral
     * button. The FragmentActivity is only used as a Context.
     */
    public static AlertDialog createInputDialogForActivity(
        final FragmentActivity context,
        String caption,
        String message,
        String initialText,
        final CommonDlgs.onInputButton cbf
    ) {
        return createInputDialog(context, caption, message, InputType.TYPE_CLASS_TEXT, initialText, context.getString(android.R.string.ok), context.getString(android.R.string.cancel), null, cbf );
    }

    /**
     * Builds a text entry dialog. An EditText sits inside a padded LinearLayout that becomes the
     * dialog view. The OK button's enabled state is set by the show listener at first and by a
     * TextWatcher after each edit. OK calls onInput, Cancel calls onCancel and the optional
     * neutral button calls onOption. The dialog is returned unshown; both enabled-state hooks look
     * up the positive button on the created dialog.
     */
    public static AlertDialog createInputDialog(
        final Context context,
        String caption,
        String message,
        int editType,
        final String initialText,
        String okText,
        String cancelText,
        String neutralText,
        final onInputButton cbf
    ) {
        final EditText input = new EditText(context);
        input.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // The field is wrapped so that horizontal padding can be applied around it; the layout,
        // not the EditText, is set as the dialog view.
        final LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        layout.addView(input);
        float scale = context.getResources().getDisplayMetrics().density;
        // Converts 24dp to pixels, rounding to the nearest pixel: density 1.33 gives 31.92 + 0.5 =
        // 32.42, so 32 rather than the truncated 31.
        int pad = (int) (24 * scale + 0.5f);
        layout.setPadding(pad, 0, pad, 0); // left, top, right, bottom

        // The input type is applied before any text is set.
        input.setInputType(editType);
        // Preselecting the initial text lets the first keystroke replace it. The text is set
        // before the TextWatcher is attached, so this setText does not run the watcher; the show
        // listener sets the first OK state instead.
        if (initialText != null && initialText.length() > 0) {
            input.setText(initialText);
            input.selectAll();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // if caption is null we need to set default caption
        if (caption == null || caption.isEmpty())
            caption = context.getString(R.string.app_name);
        builder.setTitle(caption);

        // A null or empty message leaves out the message area. Unlike the message dialogs, the
        // text is not parsed as HTML.
        if (message != null && message.length() > 0)
            builder.setMessage(message);
        // The back key does nothing, so the Cancel button is the only route to onCancel.
        builder.setCancelable(false); // custom dialogs are not cancelable

        builder.setView(layout);

        if (okText == null || okText.isEmpty())
            okText = context.getString(android.R.string.ok);
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Get the user's input
                String str = input.getText().toString();
                // Empty input is ignored without calling the callback. A non-empty string is
                // passed untrimmed, so " a " reaches onInput with its spaces. The callback runs
                // before dismiss.
                if (!str.isEmpty()) {
                    cbf.onInput(str);
                    dialog.dismiss();
                }
            }
        });
        if (cancelText == null || cancelText.isEmpty())
            cancelText = context.getString(android.R.string.cancel);
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                cbf.onCancel();
                // cancel() rather than dismiss(), so a cancel listener that a caller attaches to
                // the returned dialog also runs after onCancel.
                dialog.cancel();
            }
        });
        if (neutralText != null && !neutralText.isEmpty()) {
            DialogInterface.OnClickListener do_nothing_listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Only reports to onOption; this listener itself does not close the dialog.
                    cbf.onOption();
                }
            };
            builder.setNeutralButton(neutralText, do_nothing_listener); // we can have up to three buttons
        }
        // Create the AlertDialog object
        final AlertDialog dialog = builder.create();

        // we want the positive button action (OK) to execute only if some text is specified
        input.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
                // Runs after every edit. OK is enabled only while the trimmed text is non-empty,
                // so "  " disables it and " a" enables it.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!s.toString().trim().isEmpty());
            }
        });

        // The window may be null, hence the guard. The soft keyboard is forced visible so the user
        // can type at once.
        Window window = dialog.getWindow();
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // when shown, OK is enabled only if there is some initial text
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                View positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // The starting state of OK comes from the initial text. This check does not trim,
                // so an initial "  " starts with OK enabled until the first edit.
                positiveButton.setEnabled(initialText != null && !initialText.isEmpty());
            }
        });

        // Returned unshown: the caller must call show(), and the show listener then sets the OK
        // state.
        return dialog;
    }

    /*
        question dialogs definitions
    */

    public interface onQuestionButton {
        /**
         * Two layers of callbacks. The dialog calls onPositive, onNegative and onResult, and by
         * default onPositive and onNegative forward to onYes and onNo, so callers override either
         * pair. Overriding onPositive or onNegative skips onYes or onNo.
         */
        default void onNegative() { onNo(); }

        default void onPositive() { onYes(); }

        /**
         * In createQuestionDialog, the neutral button passes true and cancelling by back or
         * outside touch passes false. Both happen only when a cancel text was given; the positive
         * and negative buttons never call it.
         */
        default void onResult(boolean yes) { }

        default void onYes() { }

        default void onNo() { }

        default void onCheckBoxChanged(boolean enabled) { }

        default void onDontAskAgain(boolean dontAsk) { }
    }

    /**
     * Two-method callback that createYesNoDialog(Context, int, int, YesNo) adapts into onPositive
     * and onNegative.
     */
    public interface YesNo {
        void yes();

        void no();
    }

    /** An OK-button listener that calls onOption(). */
    public interface onOptionButton extends DialogInterface.OnClickListener {
        /**
         * onOption is the only abstract method, so an instance can be written as a lambda and
         * passed wherever a DialogInterface.OnClickListener is accepted.
         */
        void onOption();

        @Override
        default void onClick(DialogInterface dialog, int which) { onOption(); }
    }

    /** An OK-button listener that calls WhenOk(). */
    public abstract static class onOkListener implements DialogInterface.OnClickListener {
        /**
         * The dialog and button arguments of onClick are dropped; subclasses only see the WhenOk
         * call.
         */
        protected abstract void WhenOk();

        @Override
        public void onClick(DialogInterface dialog, int which) { WhenOk(); }
    }

    /**
     * Id rules: positive or negative 0 gives the Yes/No strings. Neutral 0 gives the platform
     * Cancel text, which makes the dialog cancelable with a neutral button. Neutral -1 gives null:
     * no neutral button, not cancelable, and onResult is never called. Other ids are looked up as
     * strings.
     */
    public static AlertDialog createQuestionDialogByRes(
        Context context,
        int titleResId,
        int messageResId,
        int positiveResId,
        int negativeResId,
        int neutralResId,
        final onQuestionButton button
    ) {
        String caption = CommonDlgs.resolveStringOrDefault(titleResId, context, context.getString(R.string.app_name));
        // Message ids 0 and -1 both give null, shown as an empty message.
        String question = CommonDlgs.getStringOrNull(context, messageResId);
        String yesText = CommonDlgs.resolveStringOrDefault(positiveResId, context, context.getString(R.string.text_yes));
        String noText = CommonDlgs.resolveStringOrDefault(negativeResId, context, context.getString(R.string.text_no));
        String cancelText = CommonDlgs.resolveStringOrDefault(neutralResId, context, context.getString(android.R.string.cancel));
        return createQuestionDialog(context, caption, question, yesText, noText, cancelText, button);
    }

    /** Question dialog whose Yes button runs the listener; the other buttons only close it. */
    public static AlertDialog createQuestionDialogByRes(Context context, int titleResId, int messageResId, int positiveResId, int negativeResId, int neutralResId, final DialogInterface.OnClickListener yesListener) {
        // The adapter calls yesListener with a null dialog and BUTTON_POSITIVE, so that listener
        // cannot use its dialog argument.
        return createQuestionDialogByRes(context, titleResId, messageResId, positiveResId, negativeResId, neutralResId, new onQuestionButton() {
            @Override
            public void onPositive() { yesListener.onClick(null, DialogInterface.BUTTON_POSITIVE); }
        });
    }

    public static AlertDialog createYesNoDialogByRes(Context context, int captionResId, int message, final onQuestionButton button) {
        // Ids 0, 0 and -1 give Yes and No with a null cancel text, so the dialog has two buttons,
        // is not cancelable, and never calls onResult.
        return createQuestionDialogByRes(context, captionResId, message, 0, 0, -1, button);
    }

    public static AlertDialog createYesNoDialog(Context context, String caption, String message, final onQuestionButton button) {
        // A null cancel text gives the same two-button, non-cancelable dialog as the resource
        // version.
        return createQuestionDialog(context, caption, message, context.getString(R.string.text_yes), context.getString(R.string.text_no), null, button);
    }

    /**
     * cancelText drives both cancelability and the neutral button. null means not cancelable and
     * no neutral button. "" means cancelable with no neutral button, so only back or outside touch
     * reports onResult(false). Any other text means cancelable with a neutral button that reports
     * onResult(true).
     */
    public static AlertDialog createQuestionDialog(
        Context context,
        String caption,
        String question,
        String yesText,
        String noText,
        String cancelText,
        final onQuestionButton button
    ) {
        final boolean cancelable = cancelText != null;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // if caption is null we need to set default caption
        if (caption == null || caption.isEmpty())
            caption = context.getString(R.string.app_name);
        builder.setTitle(caption);

        // The question is parsed as HTML; null becomes "".
        CharSequence message_html = Html.fromHtml(question == null ? "" : question);
        builder.setMessage(message_html);

        builder.setCancelable(cancelable);

        builder.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                button.onPositive();
            }
        });
        builder.setNegativeButton(noText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                button.onNegative();
            }
        });
        if (cancelable && !cancelText.isEmpty()) {
            DialogInterface.OnClickListener do_nothing_listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    button.onResult(true);
                }
            };
            builder.setNeutralButton(cancelText, do_nothing_listener); // we can have up to three buttons
        }
        // Only cancelable dialogs can be cancelled by back or outside touch, so the listener is
        // attached only then.
        if (cancelable) { // only cancelable dialogs need to have "on cancel" listener
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    button.onResult(false);
                }
            });
        }

        return builder.create();
    }

    /*
        aux functions
    */

    // 0 gives the default string, -1 gives null
    public static String resolveStringOrDefault(int stringResId, Context context, String defaultStr) {
        // Example: (0, ctx, "OK") returns "OK"; (-1, ctx, "OK") returns null. Any other id goes to
        // getStringOrNull, which calls Context.getString; an id with no resource throws
        // Resources.NotFoundException.
        if (stringResId == 0) {
            return defaultStr;
        }
        else if (stringResId == -1) {
            return null;
        }
        return CommonDlgs.getStringOrNull(context, stringResId);
    }

    /**
     * Unlike resolveStringOrDefault, 0 gives null rather than a default. It is used for message
     * ids, where 0 means no message.
     */
    public static String getStringOrNull(Context context, int stringResId) {
        if (stringResId == 0 || stringResId == -1)
            return null;
        else
            return context.getString(stringResId);
    }

    /*
        warning dialogs definitions
    */

    public static AlertDialog createWarningDialogByRes(
        Context context,
        int messageResId
    ) {
        // Warning caption, platform OK text, a dismiss-only OK and no second button, so the dialog
        // is not cancelable.
        return createWarningDialogWithButtons(context, R.string.warning_caption, messageResId, 0, null);
    }

    public static AlertDialog createWarningDialogWithButtons(
        Context context,
        int captionResId,
        int messageResId,
        int okResId,
        DialogInterface.OnClickListener listener // may be null
    ) {
        // captionResId 0 gives the warning caption. -1 gives null, which createWarningDialogFull
        // also turns into the warning caption.
        String caption = CommonDlgs.resolveStringOrDefault(captionResId, context, context.getString(R.string.warning_caption));
        String message = CommonDlgs.getStringOrNull(context, messageResId);
        String okText = CommonDlgs.resolveStringOrDefault(okResId, context, context.getString(android.R.string.ok));
        // A null cancel text means a single-button, non-cancelable dialog.
        return createWarningDialogFull(context, caption, message, okText, listener, null);
    }

    public static AlertDialog createWarningDialogWithListener(
        Context context,
        int messageResId,
        final DialogInterface.OnClickListener okListener
    ) {
        // okListener replaces the dismiss-only default of createWarningDialogFull.
        return createWarningDialogWithButtons(context, R.string.warning_caption, messageResId, 0, okListener);
    }

    public static AlertDialog createWarningDialogText(
        Context context,
        String warning // human readable error message
    ) {
        // The warning string is shown as plain text, not parsed as HTML.
        return createWarningDialogFull(context, context.getString(R.string.warning_caption), warning, context.getString(android.R.string.ok), null, null);
    }

    /**
     * Any non-null cancelText, even "", makes the dialog cancelable and adds a negative button
     * that only dismisses.
     */
    public static AlertDialog createWarningDialogFull(
        Context context,
        String caption,
        String message,
        String okText,
        DialogInterface.OnClickListener okListener, // may be null = dialog.dismiss()
        String cancelText //  if not null, appears in the right button, default is don't show any right button
    ) {
        boolean cancelable = cancelText != null;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The default caption here is the warning caption, not the app name used by the message
        // and question builders.
        if (caption == null || caption.isEmpty())
            caption = context.getString(R.string.warning_caption);
        builder.setTitle(caption);

        // Set as plain text, unlike the message and question builders that use Html.fromHtml, so
        // tags in warnings show literally.
        builder.setMessage(message);
        builder.setCancelable(cancelable);

        if (okText == null || okText.isEmpty())
            okText = context.getString(android.R.string.ok);

        if (okListener != null)
            builder.setPositiveButton(okText, okListener); // determines action after Ok
        else
            builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss(); // default action on Ok is to just only dismiss the dialog
                }
            });

        // The negative button calls no callback, so callers learn nothing about a cancel.
        if (cancelable)
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();  // dismiss the dialog always
                }
            });

        return builder.create();
    }

    /*
        other names of the dialogs above, as their callers use them
    */

    public static AlertDialog createMessageDialog(Context context, int titleResId, int messageResId, int okResId, DialogInterface.OnClickListener listener) {
        return createMessageDialogByRes(context, titleResId, messageResId, okResId, listener);
    }

    public static AlertDialog createMessageDialog(Context context, int messageResId, DialogInterface.OnClickListener listener) {
        // Title and OK ids 0 give the app name and platform OK.
        return createMessageDialogByRes(context, 0, messageResId, 0, listener);
    }

    /** A message dialog with an optional second button that only dismisses. */
    public static AlertDialog createMessageDialog(Context context, String caption, String message, String okText, DialogInterface.OnClickListener listener, String cancelText) {
        // The app name is substituted here because createWarningDialogFull would otherwise fall
        // back to the warning caption. The message stays plain text, unlike the five-argument
        // string overload.
        if (caption == null || caption.isEmpty())
            caption = context.getString(R.string.app_name);
        return createWarningDialogFull(context, caption, message, okText, listener, cancelText);
    }

    public static AlertDialog createOkDialog(Context context, String caption, String message, String okText, DialogInterface.OnClickListener listener) {
        return createMessageDialog(context, caption, message, okText, listener);
    }

    public static AlertDialog createTextDialog(Context context, String text) {
        // All defaults: app name caption, platform OK, dismiss-only OK, and no cancel text, so the
        // dialog is not cancelable; the text is shown as plain text.
        return createMessageDialog(context, null, text, null, null, null);
    }

    public static AlertDialog createInfoDialog(Context context, int titleResId, int messageResId, int okResId, DialogInterface.OnClickListener listener) {
        return createMessageDialogByRes(context, titleResId, messageResId, okResId, listener);
    }

    public static AlertDialog createInfoDialogByRes(Context context, int titleResId, int messageResId, int okResId, DialogInterface.OnClickListener listener) {
        return createMessageDialogByRes(context, titleResId, messageResId, okResId, listener);
    }

    public static AlertDialog infoDialog(Context context, int titleResId, int messageResId, int okResId, DialogInterface.OnClickListener listener) {
        return createMessageDialogByRes(context, titleResId, messageResId, okResId, listener);
    }

    public static AlertDialog message(Context context, int titleResId, int messageResId, int okResId, DialogInterface.OnClickListener listener) {
        return createMessageDialogByRes(context, titleResId, messageResId, okResId, listener);
    }

    public static AlertDialog messageDialog(Context context, int messageResId) {
        // A null listener gives the dismiss-only OK.
        return createMessageDialogByRes(context, 0, messageResId, 0, null);
    }

    public static AlertDialog createDialog(Context context, int titleResId, int messageResId, int okResId, DialogInterface.OnClickListener listener) {
        return createMessageDialogByRes(context, titleResId, messageResId, okResId, listener);
    }

    public static AlertDialog createCaptionDialog(Context context, int titleResId, int messageResId, int okResId, DialogInterface.OnClickListener listener) {
        return createMessageDialogByRes(context, titleResId, messageResId, okResId, listener);
    }

    public static AlertDialog okDialog(Context context, int messageResId, onOkListener listener) {
        // onOkListener is itself an OnClickListener, so it is passed straight through and the OK
        // click runs WhenOk.
        return createMessageDialogByRes(context, 0, messageResId, 0, listener);
    }

    public static AlertDialog titledOkDialog(Context context, int titleResId, int messageResId, int okResId, onOkListener listener) {
        return createMessageDialogByRes(context, titleResId, messageResId, okResId, listener);
    }

    public static AlertDialog createWarningDialog(Context context, int captionResId, int messageResId, int okResId, DialogInterface.OnClickListener listener) {
        return createWarningDialogWithButtons(context, captionResId, messageResId, okResId, listener);
    }

    public static AlertDialog errorDialog(Context context, int captionResId, int messageResId, int okResId, DialogInterface.OnClickListener listener) {
        return createWarningDialogWithButtons(context, captionResId, messageResId, okResId, listener);
    }

    public static AlertDialog warning(Context context, int captionResId, int messageResId, int okResId, DialogInterface.OnClickListener listener) {
        return createWarningDialogWithButtons(context, captionResId, messageResId, okResId, listener);
    }

    public static AlertDialog warning(Context context, int messageResId, DialogInterface.OnClickListener listener) {
        return createWarningDialogWithListener(context, messageResId, listener);
    }

    public static AlertDialog warning(Context context, int messageResId) {
        return createWarningDialogByRes(context, messageResId);
    }

    /** A warning with an OK button (okListener) and a cancel button that only dismisses; the caption defaults to the app name. */
    public static AlertDialog createConfirmDialog(Context context, String caption, String message, String okText, DialogInterface.OnClickListener okListener, String cancelText) {
        // A null cancelText gives a single-button, non-cancelable dialog.
        return createMessageDialog(context, caption, message, okText, okListener, cancelText);
    }

    public static AlertDialog createTextInputDialog(Context context, String caption, String message, String initialText, onInputButton cbf) {
        return createInputDialog(context, caption, message, InputType.TYPE_CLASS_TEXT, initialText, context.getString(android.R.string.ok), context.getString(android.R.string.cancel), null, cbf);
    }

    public static AlertDialog questionDialog(Context context, int titleResId, int messageResId, int positiveResId, int negativeResId, int neutralResId, onQuestionButton button) {
        return createQuestionDialogByRes(context, titleResId, messageResId, positiveResId, negativeResId, neutralResId, button);
    }

    public static AlertDialog questionDialog(Context context, int titleResId, int messageResId, onQuestionButton button) {
        // Ids 0, 0 and -1 give Yes/No buttons, no neutral button, and a non-cancelable dialog.
        return createQuestionDialogByRes(context, titleResId, messageResId, 0, 0, -1, button);
    }

    public static AlertDialog customQuestionDialog(Context context, int titleResId, int messageResId, int positiveResId, int negativeResId, int neutralResId, onQuestionButton button) {
        return createQuestionDialogByRes(context, titleResId, messageResId, positiveResId, negativeResId, neutralResId, button);
    }

    public static AlertDialog createDialog(Context context, int titleResId, int messageResId, int positiveResId, int negativeResId, int neutralResId, onQuestionButton button) {
        return createQuestionDialogByRes(context, titleResId, messageResId, positiveResId, negativeResId, neutralResId, button);
    }

    public static AlertDialog createDialog(Context context, int titleResId, int messageResId, int positiveResId, int negativeResId, int neutralResId, DialogInterface.OnClickListener listener) {
        // Goes to the int overload of createQuestionDialog, where one listener serves every
        // button.
        return createQuestionDialog(context, titleResId, messageResId, positiveResId, negativeResId, neutralResId, listener);
    }

    public static AlertDialog createQuestionDialog(Context context, int titleResId, int messageResId, onQuestionButton button) {
        return createQuestionDialogByRes(context, titleResId, messageResId, 0, 0, -1, button);
    }

    /** Yes/No (title, message, stop navigation...): the positive button is the only one that calls onPositive. */
    public static AlertDialog confirmDialog(Context context, int titleResId, int messageResId, onQuestionButton button) {
        return createQuestionDialogByRes(context, titleResId, messageResId, 0, 0, -1, button);
    }

    public static AlertDialog createYesNoDialog(Context context, int captionResId, int messageResId, final YesNo button) {
        // Positive maps to yes() and negative to no(). Both are overridden directly, so onYes and
        // onNo are never reached.
        return createYesNoDialogByRes(context, captionResId, messageResId, new onQuestionButton() {
            @Override
            public void onPositive() { button.yes(); }

            @Override
            public void onNegative() { button.no(); }
        });
    }

    public static AlertDialog createYesNoDialogByRes(Context context, int captionResId, int messageResId, DialogInterface.OnClickListener listener) {
        // Same id rules as createQuestionDialogByRes: Yes and No, no neutral button, not
        // cancelable.
        return createQuestionDialog(context, captionResId, messageResId, 0, 0, -1, listener);
    }

    public static AlertDialog createYesNoDialog(Context context, String caption, String message, String yesText, String noText, String cancelText, DialogInterface.OnClickListener listener) {
        return createQuestionDialog(context, caption, message, yesText, noText, cancelText, listener);
    }

    /**
     * Question dialog whose buttons all report to one listener, which tells them apart by
     * DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE / BUTTON_NEUTRAL. Ids as in
     * createQuestionDialogByRes.
     */
    public static AlertDialog createQuestionDialog(Context context, int titleResId, int messageResId, int positiveResId, int negativeResId, int neutralResId, DialogInterface.OnClickListener listener) {
        // Ids resolve as in createQuestionDialogByRes: 0 gives Yes, No or Cancel, and a neutral -1
        // gives null.
        String caption = CommonDlgs.resolveStringOrDefault(titleResId, context, context.getString(R.string.app_name));
        String question = CommonDlgs.getStringOrNull(context, messageResId);
        String yesText = CommonDlgs.resolveStringOrDefault(positiveResId, context, context.getString(R.string.text_yes));
        String noText = CommonDlgs.resolveStringOrDefault(negativeResId, context, context.getString(R.string.text_no));
        String cancelText = CommonDlgs.resolveStringOrDefault(neutralResId, context, context.getString(android.R.string.cancel));
        return createQuestionDialog(context, caption, question, yesText, noText, cancelText, listener);
    }

    /**
     * One listener serves every button and tells them apart by the which argument. null cancelText
     * means not cancelable. "" means cancelable with no neutral button. No cancel listener is set,
     * so back closes the dialog without calling the listener.
     */
    public static AlertDialog createQuestionDialog(Context context, String caption, String question, String yesText, String noText, String cancelText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (caption == null || caption.isEmpty())
            caption = context.getString(R.string.app_name);
        builder.setTitle(caption);
        // The question is parsed as HTML, like the other question builder.
        builder.setMessage(Html.fromHtml(question == null ? "" : question));
        builder.setCancelable(cancelText != null);
        builder.setPositiveButton(yesText, listener);
        builder.setNegativeButton(noText, listener);
        if (cancelText != null && !cancelText.isEmpty())
            builder.setNeutralButton(cancelText, listener);
        return builder.create();
    }

    /** The rate dialog where every button reports to one listener (DialogInterface.BUTTON_*). */
    public static AlertDialog createRateDialog(final MapActivity context, final DialogInterface.OnClickListener listener) {
        // The listener is called with a null dialog, so it can only use which: neutral for
        // dislike, positive for like, negative for exit.
        return createRateDialog(context, new onInfoButton() {
            public void onDislike() { listener.onClick(null, DialogInterface.BUTTON_NEUTRAL); }

            public void onLike() { listener.onClick(null, DialogInterface.BUTTON_POSITIVE); }

            public void onExit() { listener.onClick(null, DialogInterface.BUTTON_NEGATIVE); }
        });
    }

}
