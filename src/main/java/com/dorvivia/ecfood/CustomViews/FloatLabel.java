/*
 * Stacks a small coloured label above an EditText; both take their text from the hint and
 * inputType attributes set on this view. The label stays invisible until the field holds text, so
 * the hint seems to rise above the field. Callers read and set the input through getEditText.
 */
package com.dorvivia.ecfood.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.ecfood.R;

/**
 * An EditText with its hint (android:hint, android:inputType of this view) floating above it as a
 * label once there is text.
 */
public class FloatLabel extends LinearLayout {

    private final TextView label;
    private final EditText editText;

    public FloatLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // Indexes follow this array, whose attribute ids must be in ascending order.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint, android.R.attr.inputType});
        CharSequence hint = a.getText(0);
        // Falls back to plain text when inputType is absent. A missing hint leaves both the label
        // and the field hint empty.
        int inputType = a.getInt(1, InputType.TYPE_CLASS_TEXT);
        a.recycle();

        label = new TextView(context);
        label.setText(hint);
        // setTextSize(float) takes scaled pixels, so the label is 12sp.
        label.setTextSize(12);
        label.setTextColor(getResources().getColor(R.color.gustapp));
        // INVISIBLE rather than GONE keeps the label's height reserved, so the field does not
        // shift down when typing starts.
        label.setVisibility(INVISIBLE);
        addView(label);

        editText = new EditText(context);
        editText.setHint(hint);
        editText.setInputType(inputType);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including setText, so clearing the field hides the
                // label again.
                label.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }
}
