/*
 * Alias entry row with an edit field and a button. The keyboard Done action and the button both
 * run checkvalidate and, on success, pass the trimmed text to the listener's OnData. Validation
 * shows a toast for blank input. It sends OnError to the listener when the text equals the stored
 * user's current alias.
 */
package com.mimeza.gossiphub.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;

public class ItemAliasName extends LinearLayout {
    private static final String TAG = ItemAliasName.class.getSimpleName();

    public void setmIOnListener(IOnListener mIOnListener) {
        this.mIOnListener = mIOnListener;
    }

    /**
     * Optional: when null, valid input goes nowhere and the same-alias error is not reported.
     */
    private IOnListener mIOnListener;

    public ItemAliasName(Context context) {
        super(context);
        init();
    }

    public ItemAliasName(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemAliasName(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private EditText mEditText;
    private Button mButton;

    private void init() {
        inflate(getContext(), R.layout.item_aliasname_s10, this);

        mEditText = (EditText) findViewById(R.id.edit_aliasname_s10);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done is consumed even when validation fails, so the IME's default Done handling
                // never runs.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (checkvalidate()) {
                        if (mIOnListener != null) {
                            mIOnListener.OnData(mEditText.getText().toString().trim() + "");
                        }
                    }
                    handled = true;
                }
                return handled;
            }
        });
        mButton = (Button) findViewById(R.id.btn_pen_s10);
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button path hides the keyboard first; the Done path leaves it up.
                UIUtils.hideKeyboardIfNeed(getRootView());
                if (checkvalidate()) {
                    if (mIOnListener != null) {
                        mIOnListener.OnData(mEditText.getText().toString().trim() + "");
                    }
                }
            }
        });

        setFont();
    }
    /**
     * A null alias becomes the text "null" through the string concatenation.
     */
    public void setTextAlias(String alias){
        if (mEditText != null) {
            mEditText.setText(alias + "");
        }
    }

    private boolean checkvalidate() {
        // Input is judged after trimming: "   " trims to "" and gets the fill-in toast; " Bob " is
        // checked as "Bob".
        if (mEditText.getText().toString().trim() != null && mEditText.getText().toString().trim().length() > 0 && !mEditText.getText().toString().trim().equals("")) {
            // Exact, case-sensitive match with the stored alias: stored "Bob" rejects "Bob" but
            // accepts "bob".
            if (AppPreferenceManager.getUserInfo().getAlias().equals(mEditText.getText().toString().trim())) {
                if (mIOnListener != null) {
                    mIOnListener.OnError(getResources().getString(R.string.please_enter_your_new_alias));
                }
            } else {
                return true;
            }
        } else {
            UIUtils.showToast(getContext(), getResources().getString(R.string.please_fill_in_alias));
        }
        return false;
    }

    private void setFont() {
        if (mEditText != null)
            mEditText.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_MEDIUM));
    }
}
