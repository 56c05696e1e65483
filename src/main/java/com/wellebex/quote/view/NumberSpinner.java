/*
 * A numeric stepper: a label, an editable number field, and minus and plus buttons that move the
 * value by a configurable offset. Both buttons read the current text through getValue, add or
 * subtract the offset in changeValue, and write the result back through the shared DecimalFormat.
 * Every text change, typed or set in code, passes through the TextWatcher. The watcher calls the
 * registered NumberSpinnerValueChangeListener only when the trimmed text differs from the last
 * non-blank text it recorded.
 */
package com.wellebex.quote.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;
import com.wellebex.quote.interfaces.NumberSpinnerValueChangeListener;

import java.text.DecimalFormat;

public class NumberSpinner extends LinearLayout {
    private EditText valueEdit;
    private TextView textView;
    private NumberSpinnerValueChangeListener valueChangeListener;

    /**
     * Pattern for every value written into the field; it starts as "0", so 2.6 is shown as "3",
     * and setOffset replaces it.
     */
    private DecimalFormat decimalFormat;

    /**
     * Step added or subtracted on each button tap; initView sets it to 1 until setOffset is
     * called.
     */
    private float offset;

    public NumberSpinner(Context context) {
        super(context);
        initView(context);
    }

    public NumberSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // The label text comes from the NumberSpinner_text XML attribute, and the TypedArray is
        // recycled only after that read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberSpinner);
        CharSequence text = typedArray.getText(R.styleable.NumberSpinner_text);
        textView.setText(text);
        typedArray.recycle();
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.winner_number_spinner_view, this);
        view.findViewById(R.id.number_spinner_delete).setOnClickListener(clickListener);
        view.findViewById(R.id.number_spinner_add).setOnClickListener(clickListener);

        valueEdit = (EditText) view.findViewById(R.id.number_spinner_value);
        textView = (TextView) view.findViewById(R.id.number_spinner_text);
        offset = 1;
        decimalFormat = new DecimalFormat("0");
        // The watcher is attached last, so values written by setValue or the buttons after
        // construction also pass through afterTextChanged.
        valueEdit.addTextChangedListener(textWatcher);
    }

    public void setOffset(float offset) {
        this.offset = offset;
        // The pattern becomes the offset's own decimal string, e.g. offset 1f gives the pattern
        // "1.0".
        decimalFormat = new DecimalFormat(String.valueOf(offset));
    }

    private void changeValue(float off) {
        // The step starts from the parsed current text, so unparseable text counts as 0 and a plus
        // tap then writes just the offset.
        float newValue = getValue() + off;
        valueEdit.setText(decimalFormat.format(newValue));
    }

    public void setValue(float value) {
        valueEdit.setText(decimalFormat.format(value));
    }

    /**
     * Returns 0 for blank text, for text Tool.isNumber rejects, and for text Float.parseFloat
     * cannot read, so callers never see an exception.
     */
    public float getValue() {
        float value = 0;
        String newString = valueEdit.getText().toString();
        if (Tool.isNumber(newString)) {
            try {
                value =  Float.parseFloat(newString);
            } catch (Exception e) {
                value = 0;
            }
        }
        return value;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setText(int resid) {
        textView.setText(resid);
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.number_spinner_delete) {

                // A decrease happens only while the value is above 1: with offset 1, 2 drops to 1
                // and further taps do nothing, but with offset 0.5, 1.2 still drops to 0.7.
                if (getValue() > 1) {
                    changeValue(-1 * offset);
                }
            } else if (id == R.id.number_spinner_add) {

                changeValue(offset);
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        // Last non-blank text seen; it is null until the first one, so that first text, e.g. an
        // initial setValue, is only recorded and notifies nobody.
        String lastText;

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String newString = s.toString().trim();
            // Blank text is skipped without touching lastText, so clearing the field and retyping
            // the same number raises no change.
            if (newString.length() == 0) {
                return;
            }
            if (lastText != null) {
                if (!lastText.equals(newString)) {
                    // With no listener set, this returns before lastText is updated, so the
                    // recorded text stays at the older value until a listener exists.
                    if (null == valueChangeListener) {
                        return;
                    } else {
                        valueChangeListener.onValueChanged(NumberSpinner.this);
                    }
                }
            }
            lastText = newString;
        }
    };

    /**
     * The listener is called from afterTextChanged on the thread that changed the text, whenever
     * the trimmed text differs from the last recorded non-blank text.
     */
    public void setNumberSpinnerValueChangeListener(NumberSpinnerValueChangeListener listener) {
        valueChangeListener = listener;
    }
}
