/*
 * Collects a title, a message, button labels and click listeners for a message dialog through
 * chained setters, then builds a DialogWithMessage from them in show(). Each int overload reads
 * its string resource through the Context given at construction, so the text is fixed when the
 * setter is called, not when the dialog is shown. Any value left unset stays null, and
 * DialogWithMessage hides that part of the dialog.
 */
package es.norverex.android.ui.dialogs;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class DialogBuilder {
    private Context _context;
    private FragmentManager _fragmentManager;

    private String _title;
    private String _message;
    private String _positiveButton;
    private String _negativeButton;

    private DialogWithMessage.OnClickListener _positiveListener;
    private DialogWithMessage.OnClickListener _negativeListener;

    public DialogBuilder(Context context, FragmentManager fragmentManager) {
        _context = context;
        _fragmentManager = fragmentManager;

        // All six values start null. A null button label later hides that button, and a null
        // listener makes its button just dismiss the dialog.
        _title = null;
        _message = null;
        _positiveButton = null;
        _negativeButton = null;
        _positiveListener = null;
        _negativeListener = null;
    }

    public DialogBuilder setTitle(String title) {
        _title = title;
        return this;
    }

    public DialogBuilder setTitle(int resId) {
        _title = _context.getString(resId);
        return this;
    }

    public DialogBuilder setMessage(String message) {
        _message = message;
        return this;
    }

    public DialogBuilder setMessage(int resId) {
        _message = _context.getString(resId);
        return this;
    }

    public DialogBuilder setPositiveButton(String text, DialogWithMessage.OnClickListener listener) {
        _positiveButton = text;
        _positiveListener = listener;
        return this;
    }

    public DialogBuilder setPositiveButton(int textId, DialogWithMessage.OnClickListener listener) {
        _positiveButton = _context.getString(textId);
        _positiveListener = listener;
        return this;
    }

    public DialogBuilder setNegativeButton(String text, DialogWithMessage.OnClickListener listener) {
        _negativeButton = text;
        _negativeListener = listener;
        return this;
    }

    public DialogBuilder setNegativeButton(int textId, DialogWithMessage.OnClickListener listener) {
        _negativeButton = _context.getString(textId);
        _negativeListener = listener;
        return this;
    }

    /**
     * The texts go into the fragment arguments through newInstance, but the listeners are set
     * directly on the instance. Every dialog shown from a builder uses the same FragmentManager
     * tag.
     */
    public DialogFragment show() {
        DialogWithMessage dialog = DialogWithMessage.newInstance(
                _title,
                _message,
                _positiveButton,
                _negativeButton);
        dialog.setPositiveListener(_positiveListener);
        dialog.setNegativeListener(_negativeListener);
        dialog.show(_fragmentManager, "dialog-with-message");
        return dialog;
    }
}
