/*
 * Asks the user for a promotional code in an editable field, which can be pre-filled from the
 * argument given to newInstance. The typed text goes to the listeners when a button is tapped or
 * Enter is pressed. The argument travels in the fragment arguments to onCreate and then into the
 * EditText in onCreateView. The EditText is kept in a field so the click and key handlers can read
 * its current text. A button tap first hides the soft keyboard, then calls the matching listener,
 * or dismisses the dialog when none is set.
 */
package es.norverex.android.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import es.norverex.android.R;
import es.norverex.android.utilities.StringUtilities;

public class PromotionalCodeDialog extends DialogFragment implements View.OnClickListener,
                                                                     View.OnKeyListener {

    public static final int BUTTON_POSITIVE = 0;
    public static final int BUTTON_NEGATIVE = 1;

    private static final String ARG_PROMOTIONAL_CODE = "promo-code";

    /**
     * Initial text for the field, null when no argument was given.
     */
    private String _defaultPromoCode;

    private EditText _promoCode;

    /**
     * Unlike DialogWithMessage's listener, this one also receives the field's text at the moment
     * of the tap.
     */
    public interface OnClickListener {
        public void onClick(DialogFragment dialog, CharSequence promoCode, int button);
    }

    private OnClickListener _positiveListener = null;
    private OnClickListener _negativeListener = null;

    public PromotionalCodeDialog() {}

    public static PromotionalCodeDialog newInstance(String promoCode) {
        PromotionalCodeDialog fragment = new PromotionalCodeDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PROMOTIONAL_CODE, promoCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _defaultPromoCode = null;

        if (getArguments() != null) {
            _defaultPromoCode = getArguments().getString(ARG_PROMOTIONAL_CODE);
        }

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_promotional_code, container, false);

        // Kept in a field so onClick and onKey can read the text later. Both handlers rely on
        // onCreateView having run.
        _promoCode = (EditText) rootView.findViewById(R.id.promo_code_edit_text);
        _promoCode.setText(StringUtilities.getString(_defaultPromoCode));
        _promoCode.setOnKeyListener(this);

        Button positiveBtn = (Button) rootView.findViewById(R.id.positive_btn);
        Button negativeBtn = (Button) rootView.findViewById(R.id.negative_btn);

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
        // getView() supplies the window token, so this needs the view to still exist when the tap
        // arrives.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        switch (v.getId()) {
            case R.id.positive_btn:
                if (_positiveListener == null) {
                    dismiss();
                } else {
                    // With a listener set, the dialog stays open and the listener decides whether
                    // to dismiss it.
                    _positiveListener.onClick(this, _promoCode.getText(), BUTTON_POSITIVE);
                }
                break;
            case R.id.negative_btn:
                if (_negativeListener == null) {
                    dismiss();
                } else {
                    _negativeListener.onClick(this, _promoCode.getText(), BUTTON_NEGATIVE);
                }
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter is handled. Other keys and actions return false, so the field
        // still processes them. Enter acts like the positive button, but the dialog is then
        // dismissed even when a listener is set, and the keyboard is not hidden first.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            if (_positiveListener == null) {
                dismiss();
            } else {
                _positiveListener.onClick(this, _promoCode.getText(), BUTTON_POSITIVE);
            }
            dismiss();
            return true;
        }
        return false;
    }

}
