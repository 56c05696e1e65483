/*
 * Lists configurable codes, each row pairing a name with an editable count that is stored in
 * shared preferences under prefixKey plus the row's code. Rows read their stored value when bound,
 * and an input's trimmed text is saved when it loses focus. While an input holds focus, the
 * adapter tracks its row in focusedPosition and its latest text in focusedText, which the text
 * watcher keeps current. saveFocusedValue lets the owner save that tracked edit when no focus
 * change happens. Empty text clears the stored value, and zero is never written.
 */
package com.wellebex.quote.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.common.model.CloudCodeConfig;
import com.wellebex.common.utils.ShPrefSetUtils;
import com.wellebex.quote.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

public class DefaultOrderCountDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CloudCodeConfig> configs;

    private Context context;

    private String prefixKey;

    private final LayoutInflater inflater;

    /**
     * Adapter position of the input that last gained focus; -1 means none yet, and saveValue
     * ignores -1, so saveFocusedValue before any focus writes nothing.
     */
    private int focusedPosition = -1;

    /**
     * Trimmed text of the focused input, updated by the text watcher so saveFocusedValue saves
     * edits typed after focus was gained.
     */
    private String focusedText = "";

    public DefaultOrderCountDetailAdapter(Context context,
                                          String prefixKey,
                                          List<CloudCodeConfig> codeConfigs) {
        this.configs = codeConfigs;
        this.context = context;
        this.prefixKey = prefixKey;
        inflater = LayoutInflater.from(context);
    }

    public void saveFocusedValue() {
        saveValue(focusedPosition, focusedText);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = inflater.inflate(R.layout.default_order_count_detail_item, viewGroup, false);
        return new DefaultOrderCountDetailAdapter.DetailViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The stored string is read with key prefixKey + code; both branches leave the field
        // showing exactly the stored value or nothing, which also replaces text left in a recycled
        // holder.
        CloudCodeConfig config = configs.get(i);
        DetailViewHolder holder = (DetailViewHolder) viewHolder;
        holder.nameView.setText(config.getName());
        final String value = ShPrefSetUtils.getInstance(context).getString(prefixKey + config.getCode(), "");
        if (!"".equals(value)) {
            holder.inputView.setText(value);
        } else {
            holder.inputView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        if (configs != null) {
            return  configs.size();
        }
        return 0;
    }

    class DetailViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private EditText inputView;

        @NotNull
        private View.OnFocusChangeListener createFocusListener(EditText inputView) {
            return new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Read once before branching so the same trimmed value is saved on blur and
                    // captured as focusedText on focus.
                    String inputValue = inputView.getText().toString().trim();
                    if (!(hasFocus)) {
                        hideKeyboard(v);
                        // The hint is "1" while the field is unfocused and empty while it is
                        // focused.
                        inputView.setHint("1");
                        // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) for a row being
                        // removed, and saveValue skips that case.
                        saveValue(getAdapterPosition(), inputValue);
                    } else {
                        showKeyboard(v);
                        inputView.setHint("");
                        if (!TextUtils.isEmpty(inputValue)) {
                            // Puts the caret after existing text, e.g. "25" places it at index 2,
                            // so typing appends.
                            inputView.setSelection(inputValue.length());
                        }
                        focusedPosition = getAdapterPosition();
                        focusedText = inputValue;
                    }
                }
            };
        }

        @NotNull
        private TextWatcher createTextWatcher(EditText inputView) {
            return new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String value = s.toString().trim();
                    // Only the row recorded as focused updates focusedText, so text set on other
                    // rows while binding leaves the tracked edit alone.
                    if (focusedPosition == getAdapterPosition()) {
                        focusedText = value;
                    }
                }
            };
        }

        public DetailViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_default_order_count_name);
            inputView = itemView.findViewById(R.id.et_default_order_count);
            inputView.setOnFocusChangeListener(createFocusListener(inputView));
            inputView.addTextChangedListener(createTextWatcher(inputView));
        }
    }

    /**
     * Empty text stores an empty string, which onBindViewHolder shows as an empty field. Other
     * text is parsed as a long and stored in canonical form, so "007" is saved as "7". A parsed
     * zero such as "0" or "00" returns before writing, leaving any earlier value in place.
     */
    private void saveValue(int position, String inputValue) {
       if (position == -1) {
           return;
       }
       CloudCodeConfig clickConfig = configs.get(position);
       if (TextUtils.isEmpty(inputValue)) {
           ShPrefSetUtils.getInstance(context).putString(prefixKey + clickConfig.getCode(), "");
       } else {
           long value = Long.parseLong(inputValue);
           if (value == 0) {
               return;
           }
           ShPrefSetUtils.getInstance(context).putString(prefixKey + clickConfig.getCode(), String.valueOf(value));
       }
    }

    /**
     * A null manager skips the call; flag 0 requests hiding with no extra conditions.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm =
                (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    // 延迟200ms弹出软键盘
    private void showKeyboard(View v) {
        Timer timer = new Timer();
        final View fv = v;
        class TimeTask extends TimerTask {
            public void run() {
                InputMethodManager inputMgr = (InputMethodManager) fv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(fv, 0);
            }
        }
        timer.schedule(new TimeTask(), 200);
    }

}
