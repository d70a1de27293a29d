/*
 * Shows a dialog fragment with an optional title, message and up to two buttons, and reports
 * button taps to listeners supplied by the caller. newInstance puts the texts in the fragment
 * arguments, onCreate reads them back, and onCreateView applies them to the inflated layout,
 * hiding the view for any null text. The style set in onCreate and the window feature requested in
 * onCreateDialog both drop the platform title bar, so only the layout's own title shows. The
 * listeners are held only in fields and are set after construction.
 */
package es.norverex.android.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import es.norverex.android.R;
import es.norverex.android.utilities.StringUtilities;

public class DialogWithMessage extends DialogFragment implements View.OnClickListener {

    /**
     * Button codes passed to OnClickListener.onClick: 0 for positive, 1 for negative.
     */
    public static final int BUTTON_POSITIVE = 0;
    public static final int BUTTON_NEGATIVE = 1;

    /**
     * newInstance writes the four texts under these keys and onCreate reads them back, so both
     * sides must use the same keys.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE_BUTTON = "positive-button";
    private static final String ARG_NEGATIVE_BUTTON = "negative-button";

    private String _title;
    private String _message;
    private String _positiveButton;
    private String _negativeButton;

    /**
     * The listener receives the dialog so that it can dismiss it. When a listener is set, the
     * dialog does not dismiss itself.
     */
    public interface OnClickListener {
        public void onClick(DialogFragment dialog, int button);
    }

    private OnClickListener _positiveListener = null;
    private OnClickListener _negativeListener = null;

    /**
     * The framework uses this empty constructor to recreate the fragment, and the texts come back
     * from the arguments.
     */
    public DialogWithMessage() {}

    public static DialogWithMessage newInstance(String title, String message, String positiveButton, String negativeButton) {
        DialogWithMessage fragment = new DialogWithMessage();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_POSITIVE_BUTTON, positiveButton);
        args.putString(ARG_NEGATIVE_BUTTON, negativeButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The texts are reset first, so a fragment without arguments shows no title, message or
        // buttons, because each null text hides its view.
        _title = null;
        _message = null;
        _positiveButton = null;
        _negativeButton = null;

        if (getArguments() != null) {
            _message = getArguments().getString(ARG_MESSAGE);
            _title = getArguments().getString(ARG_TITLE);
            _positiveButton = getArguments().getString(ARG_POSITIVE_BUTTON);
            _negativeButton = getArguments().getString(ARG_NEGATIVE_BUTTON);
        }

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_with_message, container, false);

        TextView titleTxt = (TextView) rootView.findViewById(R.id.title);
        titleTxt.setText(StringUtilities.getString(_title));

        TextView messageTxt = (TextView) rootView.findViewById(R.id.message);
        messageTxt.setText(StringUtilities.getString(_message));

        Button positiveBtn = (Button) rootView.findViewById(R.id.positive_btn);
        positiveBtn.setText(StringUtilities.getString(_positiveButton));

        Button negativeBtn = (Button) rootView.findViewById(R.id.negative_btn);
        negativeBtn.setText(StringUtilities.getString(_negativeButton));

        // Visibility depends on the raw field being null, not on the converted text, so an empty
        // string still shows its view.
        if (_title == null) titleTxt.setVisibility(View.GONE);
        if (_message == null) messageTxt.setVisibility(View.GONE);
        if (_positiveButton == null) positiveBtn.setVisibility(View.GONE);
        if (_negativeButton == null) negativeBtn.setVisibility(View.GONE);

        // Both buttons go to this fragment's onClick, which tells them apart by view id.
        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void setPositiveListener(OnClickListener listener) {
        _positiveListener = listener;
    }

    public void setNegativeListener(OnClickListener listener) {
        _negativeListener = listener;
    }

    public void removePositiveListener() {
        _positiveListener = null;
    }

    public void removeNegativeListener() {
        _negativeListener = null;
    }

    @Override
    public void onClick(View v) {
        // Example: a tap on positive_btn with no positive listener dismisses the dialog. With a
        // listener set, the listener gets (this, 0) and the dialog stays open until the listener
        // dismisses it. Taps from any other view id are ignored.
        switch (v.getId()) {
            case R.id.positive_btn:
                if (_positiveListener == null) {
                    dismiss();
                } else {
                    _positiveListener.onClick(this, BUTTON_POSITIVE);
                }
                break;
            case R.id.negative_btn:
                if (_negativeListener == null) {
                    dismiss();
                } else {
                    _negativeListener.onClick(this, BUTTON_NEGATIVE);
                }
                break;
        }
    }

}
