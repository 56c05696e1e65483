/*
 * Lets the user edit, validate and reset the integer parameters of fifteen chart indicator tabs,
 * each stored in the shared RuntimeConfig under its own keys. A tab button's tag sets selectedTab,
 * and updateSettingsView then shows that tab's share of eight reusable label and field rows and
 * loads its stored values into them. Text watchers keep fields non-empty and without a leading
 * zero, and some tabs attach upper limits once, guarded by selectedTab because watchers are never
 * removed. Save validates each shown field against a per-tab minimum before writing it, and reset
 * writes fixed defaults; both flag the change and persist the config.
 */
package com.wellebex.quote.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.utils.textwatcher.TextViewWatcher;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.RuntimeConfig;
import com.wellebex.common.utils.AlertTools;
import com.wellebex.common.utils.Tool;
import com.wellebex.gmubase.utils.StatusBarUitl;
import com.wellebex.quote.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener of the fifteen tab buttons; the save and reset buttons get their own
 * anonymous listeners during page setup, so onClick below expects to receive a tab button carrying
 * an Integer tag.
 */
public class KlineSetActivity extends AbstractBaseActivity implements OnClickListener {

    /**
     * Upper limit for each EXPMA field, applied only by the watchers from addExpmaWatchers and
     * only while selectedTab is 1; validateAndSave checks just the lower bound, so this cap lives
     * entirely in the typing path.
     */
    final int            maxPoints     = 120;

    /**
     * Fields in row order, maValue1 at index 0; validateAndSave reads the first
     * jsonParamLength[selectedTab] of them, so this order must match the rows and the parameter
     * numbering of every tab.
     */
    List<EditText>       editTexts     = new ArrayList<EditText>();
    /**
     * Row titles, rewritten by updateSettingsView for each tab and by the reset handler on the MA
     * tab; rows a tab does not use keep their last title but are hidden by setValueLayout.
     */
    TextView             valueLabel1, valueLabel2, valueLabel3, valueLabel4, valueLabel5, valueLabel6,
            valueLabel7, valueLabel8;
    /**
     * The same eight fields serve every tab: field k shows parameter k of whichever tab is
     * selected, so switching tabs overwrites their text with the new tab's stored values and edits
     * that were not saved are dropped.
     */
    EditText             maValue1, maValue2, maValue3, maValue4, maValue5, maValue6, maValue7,
            maValue8;
    /**
     * Both buttons act only on the current tab: save writes that tab's visible fields and reset
     * restores that tab's defaults, leaving the keys of the other tabs untouched.
     */
    Button               saveBtn, resetBtn;
    /**
     * Row containers in the same order as the titles and fields; setValueLayout shows the first N
     * of them through valueLayouts, so a tab with N parameters always uses rows 1 to N.
     */
    private LinearLayout valueLayout1, valueLayout2, valueLayout3, valueLayout4, valueLayout5,
            valueLayout6, valueLayout7, valueLayout8;
    /**
     * Tab buttons; their position in tabButtons, not the order declared here, gives each one its
     * tab index.
     */
    private TextView     maBtn, expmaBtn, sarBtn, bollBtn, pubuBtn, macdBtn, kdjBtn, rsiBtn,
            wrBtn, atrBtn, dmiBtn, cciBtn, psyBtn, dmaBtn, vrBtn;
    /**
     * Index of the shown tab, 0 (MA) until a tab button is clicked. It picks the branch in
     * updateSettingsView, validateAndSave and the reset handler, indexes jsonParamLength, and is
     * read by the capping watchers to decide whether their limit applies.
     */
    private int          selectedTab;

    /**
     * Index i holds row i+1; setValueLayout relies on this order to reveal rows from the top down.
     */
    private List<LinearLayout> valueLayouts     = new ArrayList<LinearLayout>();
    /**
     * Position in this list is the tab index: it is written into each button's tag and read back
     * as selectedTab, and must line up with jsonParamLength and every switch on selectedTab (0 MA,
     * 1 EXPMA, 2 SAR, 3 BOLL, 4 PUBU, 5 MACD, 6 KDJ, 7 RSI, 8 WR, 9 ATR, 10 DMI, 11 CCI, 12 PSY,
     * 13 DMA, 14 VR).
     */
    private List<TextView>     tabButtons       = new ArrayList<TextView>();
    /**
     * Theme code read from the parameter config; only the value "1" changes anything here,
     * swapping the button backgrounds and using the _3491f6 highlight in place of _EB3349.
     */
    private String             themeStyle;

    // true while a validation error dialog is showing
    private boolean            hasError         = false;

    // true once the tab-specific watchers have been attached, so they are attached only once
    private boolean            expmaWatchersAdded  = false;
    /**
     * Set on the first visit to the SAR tab, so its two capping watchers on maValue2 and maValue3
     * are added once however often that tab is shown again.
     */
    private boolean            sarWatchersAdded    = false;
    /**
     * Guards setCustomEditText, which thirteen of the fifteen tab branches call; without it each
     * tab switch would stack one more pair of normalizing watchers on maValue2 and maValue3.
     */
    private boolean            customWatchersAdded = false;

    /**
     * Scratch value for validateAndSave only: set to 0 before each row and replaced by the parsed
     * text when the field is not empty, so an empty field is checked as 0.
     */
    private int                currentValue     = 0;

    /**
     * Runs before any lifecycle callback, so themeStyle is already known when page setup styles
     * the save, reset and MA buttons.
     */
    public KlineSetActivity() {
        // Read once per activity instance; a different theme value in the config is picked up only
        // when this screen is created again.
        themeStyle = HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style");
    }

    /**
     * Adds this screen's layout into the base activity's main container; every findViewById in
     * this class looks up ids from kline_set_activity, so those lookups resolve only after this
     * inflation has happened.
     */
    @Override
    protected void onSetContentView(Context context, ViewGroup parentView) {
        View.inflate(this, R.layout.kline_set_activity, getMainLayout());
    }

    /**
     * Page setup: binds views into the row, field and tab lists, attaches the base normalizing
     * watcher to each field, styles buttons for the theme, fills the fields with the MA values and
     * wires save and reset. Only field values are loaded here; titles and row visibility are
     * changed when updateSettingsView runs after a tab click.
     */
    @Override
    protected void onWellebexInitPage() {
        StatusBarUitl.setStatusTextColor(true, this);

        // Each cast assumes the layout declares this id with this widget type; a mismatch fails
        // with a ClassCastException as soon as the page is set up.
        valueLayout1 = (LinearLayout) findViewById(R.id.value_layout1);
        valueLayout2 = (LinearLayout) findViewById(R.id.value_layout2);
        valueLayout3 = (LinearLayout) findViewById(R.id.value_layout3);
        valueLayout4 = (LinearLayout) findViewById(R.id.value_layout4);
        valueLayout5 = (LinearLayout) findViewById(R.id.value_layout5);
        valueLayout6 = (LinearLayout) findViewById(R.id.value_layout6);
        valueLayout7 = (LinearLayout) findViewById(R.id.value_layout7);
        valueLayout8 = (LinearLayout) findViewById(R.id.value_layout8);

        valueLabel1 = (TextView) findViewById(R.id.value_label1);
        valueLabel2 = (TextView) findViewById(R.id.value_label2);
        valueLabel3 = (TextView) findViewById(R.id.value_label3);
        valueLabel4 = (TextView) findViewById(R.id.value_label4);
        valueLabel5 = (TextView) findViewById(R.id.value_label5);
        valueLabel6 = (TextView) findViewById(R.id.value_label6);
        valueLabel7 = (TextView) findViewById(R.id.value_label7);
        valueLabel8 = (TextView) findViewById(R.id.value_label8);

        // Added in row order so that setValueLayout(n) reveals rows 1 to n and hides the rest.
        valueLayouts.add(valueLayout1);
        valueLayouts.add(valueLayout2);
        valueLayouts.add(valueLayout3);
        valueLayouts.add(valueLayout4);
        valueLayouts.add(valueLayout5);
        valueLayouts.add(valueLayout6);
        valueLayouts.add(valueLayout7);
        valueLayouts.add(valueLayout8);

        // Each of the fifteen ids gets its own button; which tab a button stands for is decided by
        // the order of the adds below, not by these lookups.
        maBtn = (TextView) findViewById(R.id.set_ma_btn);
        expmaBtn = (TextView) findViewById(R.id.set_expma_btn);
        sarBtn = (TextView) findViewById(R.id.set_sar_btn);
        bollBtn = (TextView) findViewById(R.id.set_boll_btn);
        pubuBtn = (TextView) findViewById(R.id.set_pubu_btn);
        macdBtn = (TextView) findViewById(R.id.set_macd_btn);
        kdjBtn = (TextView) findViewById(R.id.set_kdj_btn);
        rsiBtn = (TextView) findViewById(R.id.set_rsi_btn);
        wrBtn = (TextView) findViewById(R.id.set_wr_btn);
        atrBtn = (TextView) findViewById(R.id.set_atr_btn);
        dmiBtn = (TextView) findViewById(R.id.set_dmi_btn);
        cciBtn = (TextView) findViewById(R.id.set_cci_btn);
        psyBtn = (TextView) findViewById(R.id.set_psy_btn);
        dmaBtn = (TextView) findViewById(R.id.set_dma_btn);
        vrBtn = (TextView) findViewById(R.id.set_vr_btn);

        // The add order here defines the tab indices used everywhere else; inserting a button in
        // the middle would shift every later index in jsonParamLength and in all the switches on
        // selectedTab.
        tabButtons.add(maBtn);
        tabButtons.add(expmaBtn);
        tabButtons.add(sarBtn);
        tabButtons.add(bollBtn);
        tabButtons.add(pubuBtn);
        tabButtons.add(macdBtn);
        tabButtons.add(kdjBtn);
        tabButtons.add(rsiBtn);
        tabButtons.add(wrBtn);
        tabButtons.add(atrBtn);
        tabButtons.add(dmiBtn);
        tabButtons.add(cciBtn);
        tabButtons.add(psyBtn);
        tabButtons.add(dmaBtn);
        tabButtons.add(vrBtn);

        // Each button's tag is its boxed index, which onClick casts back to Integer to set
        // selectedTab; all fifteen share this activity as listener.
        for (int i = 0; i < tabButtons.size(); i++) {
            tabButtons.get(i).setTag(i);
            tabButtons.get(i).setOnClickListener(this);
        }

        // Eight fields shared by every tab; their text always holds the parameters of the
        // currently selected tab.
        maValue1 = (EditText) findViewById(R.id.ma_value1);
        maValue2 = (EditText) findViewById(R.id.ma_value2);
        maValue3 = (EditText) findViewById(R.id.ma_value3);
        maValue4 = (EditText) findViewById(R.id.ma_value4);
        maValue5 = (EditText) findViewById(R.id.ma_value5);
        maValue6 = (EditText) findViewById(R.id.ma_value6);
        maValue7 = (EditText) findViewById(R.id.ma_value7);
        maValue8 = (EditText) findViewById(R.id.ma_value8);

        // Same order as valueLayouts so that editTexts.get(i) is the field inside row i+1, which
        // validateAndSave relies on.
        editTexts.add(maValue1);
        editTexts.add(maValue2);
        editTexts.add(maValue3);
        editTexts.add(maValue4);
        editTexts.add(maValue5);
        editTexts.add(maValue6);
        editTexts.add(maValue7);
        editTexts.add(maValue8);

        // Base watcher for field 1, active on every tab: an emptied field becomes "0" with the
        // cursor after it, and a leading zero on a longer text is dropped, e.g. "0" then typing 5
        // gives "05", which becomes "5". Because setText re-runs all watchers of the field, "007"
        // turns into "07" and then into "7".
        maValue1.addTextChangedListener(new TextViewWatcher(3, 7) {
            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the field from ever staying empty, so deleting everything leaves "0" and
                // validateAndSave normally parses a number rather than meeting an empty string.
                if (s == null || Tool.isEmpty(s.toString())) {
                    maValue1.setText("0");
                    maValue1.setSelection(1);
                }
                // Removes one leading character per call; the setText below triggers this watcher
                // again, which removes the next zero until none leads or the text is a lone "0",
                // which is left alone because its length is 1.
                if (s != null && s.toString().startsWith("0") && s.toString().length() > 1) {
                    String str = s.toString().substring(1);
                    maValue1.setText(str);
                    maValue1.setSelection(str.length());
                }
            }

            // Left empty: this watcher only normalizes after a change and sets no upper limit, so
            // values of any size can be typed here on tabs without a capping watcher.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Same normalization for field 2. This field can later also carry the SAR STEP cap, a
        // second normalizer from setCustomEditText and the EXPMA cap; every attached watcher runs
        // on each change, in the order it was added.
        maValue2.addTextChangedListener(new TextViewWatcher(3, 7) {
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || Tool.isEmpty(s.toString())) {
                    maValue2.setText("0");
                    maValue2.setSelection(1);
                }
                if (s != null && s.toString().startsWith("0") && s.toString().length() > 1) {
                    String str = s.toString().substring(1);
                    maValue2.setText(str);
                    maValue2.setSelection(str.length());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Same normalization for field 3, which can likewise gain the SAR MVALUE cap, the second
        // normalizer from setCustomEditText and the EXPMA cap.
        maValue3.addTextChangedListener(new TextViewWatcher(3, 7) {
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || Tool.isEmpty(s.toString())) {
                    maValue3.setText("0");
                    maValue3.setSelection(1);
                }
                if (s != null && s.toString().startsWith("0") && s.toString().length() > 1) {
                    String str = s.toString().substring(1);
                    maValue3.setText(str);
                    maValue3.setSelection(str.length());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Same normalizing watcher for field 4; beyond this, the only watcher ever added to fields
        // 4 to 8 is the EXPMA cap.
        maValue4.addTextChangedListener(new TextViewWatcher(3, 7) {
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || Tool.isEmpty(s.toString())) {
                    maValue4.setText("0");
                    maValue4.setSelection(1);
                }
                if (s != null && s.toString().startsWith("0") && s.toString().length() > 1) {
                    String str = s.toString().substring(1);
                    maValue4.setText(str);
                    maValue4.setSelection(str.length());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Field 5 gets its own copy of the watcher; each anonymous class captures and rewrites
        // only its own EditText, so the copies cannot be shared between fields.
        maValue5.addTextChangedListener(new TextViewWatcher(3, 7) {
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || Tool.isEmpty(s.toString())) {
                    maValue5.setText("0");
                    maValue5.setSelection(1);
                }
                if (s != null && s.toString().startsWith("0") && s.toString().length() > 1) {
                    String str = s.toString().substring(1);
                    maValue5.setText(str);
                    maValue5.setSelection(str.length());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Field 6 normalizer, identical in behavior to the one on field 1.
        maValue6.addTextChangedListener(new TextViewWatcher(3, 7) {
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || Tool.isEmpty(s.toString())) {
                    maValue6.setText("0");
                    maValue6.setSelection(1);
                }
                if (s != null && s.toString().startsWith("0") && s.toString().length() > 1) {
                    String str = s.toString().substring(1);
                    maValue6.setText(str);
                    maValue6.setSelection(str.length());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Field 7 normalizer, identical in behavior to the one on field 1.
        maValue7.addTextChangedListener(new TextViewWatcher(3, 7) {
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || Tool.isEmpty(s.toString())) {
                    maValue7.setText("0");
                    maValue7.setSelection(1);
                }
                if (s != null && s.toString().startsWith("0") && s.toString().length() > 1) {
                    String str = s.toString().substring(1);
                    maValue7.setText(str);
                    maValue7.setSelection(str.length());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Field 8 normalizer; only the MA and EXPMA tabs show this row, since they are the only
        // tabs with eight parameters.
        maValue8.addTextChangedListener(new TextViewWatcher(3, 7) {
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || Tool.isEmpty(s.toString())) {
                    maValue8.setText("0");
                    maValue8.setSelection(1);
                }
                if (s != null && s.toString().startsWith("0") && s.toString().length() > 1) {
                    String str = s.toString().substring(1);
                    maValue8.setText(str);
                    maValue8.setSelection(str.length());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        saveBtn = (Button) findViewById(R.id.save_btn);
        // With theme "1" the save button gets the login_btn_bg drawable; otherwise the background
        // defined in the layout stays.
        if ("1".equals(themeStyle)) {
            saveBtn.setBackgroundResource(R.drawable.login_btn_bg);
        }
        resetBtn = (Button) findViewById(R.id.reset_btn);
        // With theme "1" the reset button gets the second drawable and _3491f6 text so it stands
        // apart from the save button.
        if ("1".equals(themeStyle)) {
            resetBtn.setBackgroundResource(R.drawable.login_btn_bg2);
            resetBtn.setTextColor(getResources().getColor(R.color._3491f6));
        }

        // Startup loads the MA values because selectedTab starts at 0, which is also why the MA
        // button is highlighted at the end of this method.
        RuntimeConfig runtimeConfig = HsConfiguration.getInstance().getRuntimeConfig();
        int kline_set_ma1 = runtimeConfig.getConfigInt("kline_set_ma1");
        int kline_set_ma2 = runtimeConfig.getConfigInt("kline_set_ma2");
        int kline_set_ma3 = runtimeConfig.getConfigInt("kline_set_ma3");
        int kline_set_ma4 = runtimeConfig.getConfigInt("kline_set_ma4");
        int kline_set_ma5 = runtimeConfig.getConfigInt("kline_set_ma5");
        int kline_set_ma6 = runtimeConfig.getConfigInt("kline_set_ma6");
        int kline_set_ma7 = runtimeConfig.getConfigInt("kline_set_ma7");
        int kline_set_ma8 = runtimeConfig.getConfigInt("kline_set_ma8");

        // Each setText here already passes through the normalizing watcher attached above, so a
        // stored 0 shows as "0" and nothing is stripped from ordinary numbers.
        setEditTextValue(kline_set_ma1, maValue1);
        setEditTextValue(kline_set_ma2, maValue2);
        setEditTextValue(kline_set_ma3, maValue3);
        setEditTextValue(kline_set_ma4, maValue4);
        setEditTextValue(kline_set_ma5, maValue5);
        setEditTextValue(kline_set_ma6, maValue6);
        setEditTextValue(kline_set_ma7, maValue7);
        setEditTextValue(kline_set_ma8, maValue8);
        // Save acts on the current tab only; on failure validateAndSave has already shown a
        // message dialog, so the toast is shown only on success.
        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSuccess = validateAndSave();
                if (isSuccess) {
                    Tool.showToast("保存成功");
                }
            }
        });
        // Reset writes the fixed defaults of the current tab straight into the config without
        // validation, then reads them back and shows them; fields of other tabs keep their stored
        // values.
        resetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RuntimeConfig runtimeConfig = HsConfiguration.getInstance().getRuntimeConfig();
                // One case per tab index, in the same order as tabButtons; each case writes only
                // the keys of its own tab.
                switch (selectedTab) {
                    // MA defaults are 5, 10, 20, 40, 60 and three zeros. Only this case also
                    // reshows eight rows and rewrites the titles, matching what updateSettingsView
                    // sets for tab 0.
                    case 0:

                        setValueLayout(8);
                        valueLabel1.setText("参数N1");
                        valueLabel2.setText("参数N2");
                        valueLabel3.setText("参数N3");
                        valueLabel4.setText("参数N4");
                        valueLabel5.setText("参数N5");
                        valueLabel6.setText("参数N6");
                        valueLabel7.setText("参数N7");
                        valueLabel8.setText("参数N8");
                        runtimeConfig.setConfig("kline_set_ma1", "5");
                        runtimeConfig.setConfig("kline_set_ma2", "10");
                        runtimeConfig.setConfig("kline_set_ma3", "20");
                        runtimeConfig.setConfig("kline_set_ma4", "40");
                        runtimeConfig.setConfig("kline_set_ma5", "60");
                        runtimeConfig.setConfig("kline_set_ma6", "0");
                        runtimeConfig.setConfig("kline_set_ma7", "0");
                        runtimeConfig.setConfig("kline_set_ma8", "0");
                        // Values are read back through getConfigInt rather than used directly, so
                        // the fields show what the config returns for the strings just written.
                        int kline_set_ma1 = runtimeConfig.getConfigInt("kline_set_ma1");
                        int kline_set_ma2 = runtimeConfig.getConfigInt("kline_set_ma2");
                        int kline_set_ma3 = runtimeConfig.getConfigInt("kline_set_ma3");
                        int kline_set_ma4 = runtimeConfig.getConfigInt("kline_set_ma4");
                        int kline_set_ma5 = runtimeConfig.getConfigInt("kline_set_ma5");
                        int kline_set_ma6 = runtimeConfig.getConfigInt("kline_set_ma6");
                        int kline_set_ma7 = runtimeConfig.getConfigInt("kline_set_ma7");
                        int kline_set_ma8 = runtimeConfig.getConfigInt("kline_set_ma8");
                        setEditTextValue(kline_set_ma1, maValue1);
                        setEditTextValue(kline_set_ma2, maValue2);
                        setEditTextValue(kline_set_ma3, maValue3);
                        setEditTextValue(kline_set_ma4, maValue4);
                        setEditTextValue(kline_set_ma5, maValue5);
                        setEditTextValue(kline_set_ma6, maValue6);
                        setEditTextValue(kline_set_ma7, maValue7);
                        setEditTextValue(kline_set_ma8, maValue8);

                        break;
                    // EXPMA defaults mirror MA: 5, 10, 20, 40, 60, 0, 0, 0, all within the 120 cap
                    // that the EXPMA watchers apply while this tab is shown.
                    case 1:
                        runtimeConfig.setConfig("kline_set_expma1", "5");
                        runtimeConfig.setConfig("kline_set_expma2", "10");
                        runtimeConfig.setConfig("kline_set_expma3", "20");
                        runtimeConfig.setConfig("kline_set_expma4", "40");
                        runtimeConfig.setConfig("kline_set_expma5", "60");
                        runtimeConfig.setConfig("kline_set_expma6", "0");
                        runtimeConfig.setConfig("kline_set_expma7", "0");
                        runtimeConfig.setConfig("kline_set_expma8", "0");
                        // These locals were declared under case 0; all cases of one switch share a
                        // single scope in Java, so later cases assign them instead of declaring
                        // them again. Wrapping case 0 in braces would leave them undeclared here.
                        kline_set_ma1 = runtimeConfig.getConfigInt("kline_set_expma1");
                        kline_set_ma2 = runtimeConfig.getConfigInt("kline_set_expma2");
                        kline_set_ma3 = runtimeConfig.getConfigInt("kline_set_expma3");
                        kline_set_ma4 = runtimeConfig.getConfigInt("kline_set_expma4");
                        kline_set_ma5 = runtimeConfig.getConfigInt("kline_set_expma5");
                        kline_set_ma6 = runtimeConfig.getConfigInt("kline_set_expma6");
                        kline_set_ma7 = runtimeConfig.getConfigInt("kline_set_expma7");
                        kline_set_ma8 = runtimeConfig.getConfigInt("kline_set_expma8");
                        setEditTextValue(kline_set_ma1, maValue1);
                        setEditTextValue(kline_set_ma2, maValue2);
                        setEditTextValue(kline_set_ma3, maValue3);
                        setEditTextValue(kline_set_ma4, maValue4);
                        setEditTextValue(kline_set_ma5, maValue5);
                        setEditTextValue(kline_set_ma6, maValue6);
                        setEditTextValue(kline_set_ma7, maValue7);
                        setEditTextValue(kline_set_ma8, maValue8);
                        break;
                    // SAR defaults 4, 2, 20, which pass validateAndSave's minimums of 1, 1 and 10
                    // and stay under the watcher caps of 20 for STEP and 100 for MVALUE.
                    case 2:

                        runtimeConfig.setConfig("kline_set_sar1", "4");
                        runtimeConfig.setConfig("kline_set_sar2", "2");
                        runtimeConfig.setConfig("kline_set_sar3", "20");
                        kline_set_ma1 = runtimeConfig.getConfigInt("kline_set_sar1");
                        kline_set_ma2 = runtimeConfig.getConfigInt("kline_set_sar2");
                        kline_set_ma3 = runtimeConfig.getConfigInt("kline_set_sar3");
                        setEditTextValue(kline_set_ma1, maValue1);
                        setEditTextValue(kline_set_ma2, maValue2);
                        setEditTextValue(kline_set_ma3, maValue3);
                        break;
                    // BOLL defaults 26, 26, 2, against validation minimums of 5, 1 and 1.
                    case 3:

                        runtimeConfig.setConfig("kline_index_boll1", "26");
                        runtimeConfig.setConfig("kline_index_boll2", "26");
                        runtimeConfig.setConfig("kline_index_boll3", "2");
                        kline_set_ma1 = runtimeConfig.getConfigInt("kline_index_boll1");
                        kline_set_ma2 = runtimeConfig.getConfigInt("kline_index_boll2");
                        kline_set_ma3 = runtimeConfig.getConfigInt("kline_index_boll3");
                        setEditTextValue(kline_set_ma1, maValue1);
                        setEditTextValue(kline_set_ma2, maValue2);
                        setEditTextValue(kline_set_ma3, maValue3);
                        break;
                    // PUBU defaults 4, 6, 9, 13, 18, 24 for its six rows; validation only requires
                    // each to be at least 0.
                    case 4:

                        runtimeConfig.setConfig("kline_set_pubu1", "4");
                        runtimeConfig.setConfig("kline_set_pubu2", "6");
                        runtimeConfig.setConfig("kline_set_pubu3", "9");
                        runtimeConfig.setConfig("kline_set_pubu4", "13");
                        runtimeConfig.setConfig("kline_set_pubu5", "18");
                        runtimeConfig.setConfig("kline_set_pubu6", "24");
                        kline_set_ma1 = runtimeConfig.getConfigInt("kline_set_pubu1");
                        kline_set_ma2 = runtimeConfig.getConfigInt("kline_set_pubu2");
                        kline_set_ma3 = runtimeConfig.getConfigInt("kline_set_pubu3");
                        kline_set_ma4 = runtimeConfig.getConfigInt("kline_set_pubu4");
                        kline_set_ma5 = runtimeConfig.getConfigInt("kline_set_pubu5");
                        kline_set_ma6 = runtimeConfig.getConfigInt("kline_set_pubu6");
                        setEditTextValue(kline_set_ma1, maValue1);
                        setEditTextValue(kline_set_ma2, maValue2);
                        setEditTextValue(kline_set_ma3, maValue3);
                        setEditTextValue(kline_set_ma4, maValue4);
                        setEditTextValue(kline_set_ma5, maValue5);
                        setEditTextValue(kline_set_ma6, maValue6);
                        break;
                    // MACD defaults 12, 26, 9; each must be at least 1 for a later save to pass.
                    case 5:

                        runtimeConfig.setConfig("kline_index_macd1", "12");
                        runtimeConfig.setConfig("kline_index_macd2", "26");
                        runtimeConfig.setConfig("kline_index_macd3", "9");
                        kline_set_ma1 = runtimeConfig.getConfigInt("kline_index_macd1");
                        kline_set_ma2 = runtimeConfig.getConfigInt("kline_index_macd2");
                        kline_set_ma3 = runtimeConfig.getConfigInt("kline_index_macd3");
                        setEditTextValue(kline_set_ma1, maValue1);
                        setEditTextValue(kline_set_ma2, maValue2);
                        setEditTextValue(kline_set_ma3, maValue3);
                        break;
                    // KDJ defaults 9, 3, 3; validation requires at least 1, 2 and 2.
                    case 6:

                        runtimeConfig.setConfig("kline_index_kdj1", "9");
                        runtimeConfig.setConfig("kline_index_kdj2", "3");
                        runtimeConfig.setConfig("kline_index_kdj3", "3");
                        kline_set_ma1 = runtimeConfig.getConfigInt("kline_index_kdj1");
                        kline_set_ma2 = runtimeConfig.getConfigInt("kline_index_kdj2");
                        kline_set_ma3 = runtimeConfig.getConfigInt("kline_index_kdj3");
                        setEditTextValue(kline_set_ma1, maValue1);
                        setEditTextValue(kline_set_ma2, maValue2);
                        setEditTextValue(kline_set_ma3, maValue3);
                        break;
                    // RSI defaults 7 and 14; each must be at least 2 to save.
                    case 7:

                        runtimeConfig.setConfig("kline_index_rsi1", "7");
                        runtimeConfig.setConfig("kline_index_rsi2", "14");
                        kline_set_ma1 = runtimeConfig.getConfigInt("kline_index_rsi1");
                        kline_set_ma2 = runtimeConfig.getConfigInt("kline_index_rsi2");
                        setEditTextValue(kline_set_ma1, maValue1);
                        setEditTextValue(kline_set_ma2, maValue2);
                        break;
                    // WR default 14 for its single row, whose validation minimum is 2.
                    case 8:

                        runtimeConfig.setConfig("kline_index_wr1", "14");
                        kline_set_ma1 = runtimeConfig.getConfigInt("kline_index_wr1");
                        setEditTextValue(kline_set_ma1, maValue1);
                        break;
                    // ATR default 26, minimum 1; unlike the other tabs its key has no numeric
                    // suffix.
                    case 9:

                        runtimeConfig.setConfig("kline_set_atr", "26");
                        kline_set_ma1 = runtimeConfig.getConfigInt("kline_set_atr");
                        setEditTextValue(kline_set_ma1, maValue1);
                        break;
                    // DMI defaults 14 and 6, each needing at least 1.
                    case 10:
                        runtimeConfig.setConfig("kline_index_dmi1", "14");
                        runtimeConfig.setConfig("kline_index_dmi2", "6");
                        kline_set_ma1 = runtimeConfig.getConfigInt("kline_index_dmi1");
                        kline_set_ma2 = runtimeConfig.getConfigInt("kline_index_dmi2");
                        setEditTextValue(kline_set_ma1, maValue1);
                        setEditTextValue(kline_set_ma2, maValue2);
                        break;

                    // CCI default 14 for its single row, minimum 1.
                    case 11:

                        runtimeConfig.setConfig("kline_index_cci1", "14");
                        kline_set_ma1 = runtimeConfig.getConfigInt("kline_index_cci1");
                        setEditTextValue(kline_set_ma1, maValue1);
                        break;

                    // PSY defaults 12 and 6, each needing at least 2.
                    case 12:

                        runtimeConfig.setConfig("kline_index_psy1", "12");
                        runtimeConfig.setConfig("kline_index_psy2", "6");
                        kline_set_ma1 = runtimeConfig.getConfigInt("kline_index_psy1");
                        kline_set_ma2 = runtimeConfig.getConfigInt("kline_index_psy2");
                        setEditTextValue(kline_set_ma1, maValue1);
                        setEditTextValue(kline_set_ma2, maValue2);
                        break;

                    // DMA defaults 10, 50, 10 against minimums of 2, 10 and 2.
                    case 13:

                        runtimeConfig.setConfig("kline_index_dma1", "10");
                        runtimeConfig.setConfig("kline_index_dma2", "50");
                        runtimeConfig.setConfig("kline_index_dma3", "10");
                        kline_set_ma1 = runtimeConfig.getConfigInt("kline_index_dma1");
                        kline_set_ma2 = runtimeConfig.getConfigInt("kline_index_dma2");
                        kline_set_ma3 = runtimeConfig.getConfigInt("kline_index_dma3");
                        setEditTextValue(kline_set_ma1, maValue1);
                        setEditTextValue(kline_set_ma2, maValue2);
                        setEditTextValue(kline_set_ma3, maValue3);
                        break;

                    // VR default 26 for its single row, minimum 5.
                    case 14:
                        runtimeConfig.setConfig("kline_index_vr1", "26");
                        kline_set_ma1 = runtimeConfig.getConfigInt("kline_index_vr1");
                        setEditTextValue(kline_set_ma1, maValue1);
                        break;
                }
                // Marks the indicator parameters as changed and persists the defaults right away,
                // so a reset takes effect without pressing save.
                runtimeConfig.setConfig("key_quote_zhibiao_change", "true");
                runtimeConfig.saveConfig();
                Tool.showToast("重置成功");
            }
        });

        // Highlights the MA button at startup to match selectedTab 0, using the same colors
        // onClick applies: _EB3349 text, or _3491f6 when themeStyle is "1", on a _ffffff
        // background.
        maBtn.setTextColor(HsConfiguration.getInstance().getContext().getResources()
                .getColor(R.color._EB3349));
        if ("1".equals(themeStyle)) {
            maBtn.setTextColor(getResources().getColor(R.color._3491f6));
        }
        maBtn.setBackgroundColor(HsConfiguration.getInstance().getContext().getResources()
                .getColor(R.color._ffffff));
    }

    /**
     * Shows value as decimal text and puts the cursor after it, e.g. 20 gives "20" with the cursor
     * at index 2. The setText passes through every watcher on the field, so capping watchers also
     * see values set by code.
     */
    private void setEditTextValue(int value, EditText editText) {
        editText.setText(String.valueOf(value));
        editText.setSelection(("" + value).length());
    }

    /**
     * Checks the first jsonParamLength[selectedTab] fields of the current tab in row order against
     * that tab's minimums, writing each passing value under its key with setConfig. The first
     * failing row sets hasError, shows a message dialog and makes the result false; every later
     * row is skipped through the hasError check. Returns true only when every checked row passed.
     */
    private boolean validateAndSave() {
        // Parameter count per tab, indexed by selectedTab: 8 for MA and EXPMA, 6 for PUBU, 3 for
        // SAR, BOLL, MACD, KDJ and DMA, 2 for RSI, DMI and PSY, 1 for WR, ATR, CCI and VR. Each
        // entry equals the row count updateSettingsView shows, so validation reads only visible
        // fields.
        int[] jsonParamLength = new int[] { 8, 8, 3, 3, 6, 3, 3, 2, 1, 1, 2, 1, 2, 3, 1 };
        boolean isSuccess = true;
        RuntimeConfig runtimeConfig = HsConfiguration.getInstance().getRuntimeConfig();
        // Every case runs the same loop shape; only the config keys, the minimum per row and the
        // parameter name in the message differ.
        switch (selectedTab) {
            // MA: every row needs a value of at least 0 and is stored under kline_set_ma1 to
            // kline_set_ma8.
            case 0:

                for (int i = 0; i < jsonParamLength[selectedTab]; i++) {
                    // Reset before each row so an empty field counts as 0 instead of inheriting
                    // the previous row's number.
                    currentValue = 0;
                    final EditText editText = editTexts.get(i);
                    // After the first invalid row the remaining rows are neither parsed nor
                    // stored. hasError is a field cleared only by the dialog button, so a save
                    // started while it is still true writes nothing and returns false.
                    if (hasError) {
                        isSuccess = false;
                        continue;
                    }
                    // An empty field skips parsing and is checked as 0, while the value stored is
                    // still the raw field text.
                    if (!Tool.isEmpty(editText.getText().toString())) {
                        currentValue = Integer.parseInt(editText.getText().toString());
                    }
                    String errorMessage = "";
                    // Switches on the 1-based row number so each case maps one row to its own key
                    // and message.
                    switch (i + 1) {
                        case 1:
                            // Stores the field's text rather than currentValue, so whatever the
                            // normalizing watchers left in the field is what lands in the config.
                            if (currentValue >= 0) {
                                runtimeConfig.setConfig("kline_set_ma1", editText.getText().toString());
                            } else {
                                errorMessage = "参数M1的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                // Set before the dialog is shown so the rest of this loop skips;
                                // the dialog's button handler clears it again once the user
                                // dismisses the message.
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                // A false result suppresses the success toast in the save
                                // listener; the config is still flagged and saved after the
                                // switch.
                                isSuccess = false;
                            }
                            break;
                        // Row 2 to row 8 follow the same rule as row 1, each writing its own
                        // kline_set_maN key and naming its own parameter in the message.
                        case 2:
                            if (currentValue >= 0) {
                                runtimeConfig.setConfig("kline_set_ma2", editText.getText().toString());
                            } else {
                                errorMessage = "参数M2的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });
                                isSuccess = false;
                            }
                            break;
                        case 3:
                            if (currentValue >= 0) {
                                runtimeConfig.setConfig("kline_set_ma3", editText.getText().toString());
                            } else {
                                errorMessage = "参数M3的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });
                                isSuccess = false;
                            }
                            break;
                        case 4:
                            if (currentValue >= 0) {
                                runtimeConfig.setConfig("kline_set_ma4", editText.getText().toString());
                            } else {
                                errorMessage = "参数M4的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });
                                isSuccess = false;
                            }
                            break;
                        case 5:
                            if (currentValue >= 0) {
                                runtimeConfig.setConfig("kline_set_ma5", editText.getText().toString());
                            } else {
                                errorMessage = "参数M5的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });
                                isSuccess = false;
                            }
                            break;
                        case 6:
                            if (currentValue >= 0) {
                                runtimeConfig.setConfig("kline_set_ma6", editText.getText().toString());
                            } else {
                                errorMessage = "参数M6的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });
                                isSuccess = false;
                            }
                            break;
                        case 7:
                            if (currentValue >= 0) {
                                runtimeConfig.setConfig("kline_set_ma7", editText.getText().toString());
                            } else {
                                errorMessage = "参数M7的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });
                                isSuccess = false;
                            }
                            break;
                        case 8:
                            if (currentValue >= 0) {
                                runtimeConfig.setConfig("kline_set_ma8", editText.getText().toString());
                            } else {
                                errorMessage = "参数M8的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });
                                isSuccess = false;
                            }
                            break;

                    }

                }

                break;
            // EXPMA: the same minimum of 0 for all eight rows, stored under kline_set_expma1 to
            // kline_set_expma8; the 120 ceiling comes only from the watchers, not from this check.
            case 1:
                for (int i = 0; i < jsonParamLength[selectedTab]; i++) {
                    currentValue = 0;
                    final EditText editText = editTexts.get(i);
                    if (hasError) {
                        isSuccess = false;
                        continue;
                    }
                    if (!Tool.isEmpty(editText.getText().toString())) {
                        currentValue = Integer.parseInt(editText.getText().toString());
                    }
                    String errorMessage = "";
                    switch (i + 1) {
                        case 1:
                            if (currentValue >= 0) {
                                runtimeConfig
                                        .setConfig("kline_set_expma1", editText.getText().toString());
                            } else {
                                errorMessage = "参数N1的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 2:
                            if (currentValue >= 0) {
                                runtimeConfig
                                        .setConfig("kline_set_expma2", editText.getText().toString());
                            } else {
                                errorMessage = "参数N2的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 3:
                            if (currentValue >= 0) {
                                runtimeConfig
                                        .setConfig("kline_set_expma3", editText.getText().toString());
                            } else {
                                errorMessage = "参数N3的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 4:
                            if (currentValue >= 0) {
                                runtimeConfig
                                        .setConfig("kline_set_expma4", editText.getText().toString());
                            } else {
                                errorMessage = "参数N4的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 5:
                            if (currentValue >= 0) {
                                runtimeConfig
                                        .setConfig("kline_set_expma5", editText.getText().toString());
                            } else {
                                errorMessage = "参数N5的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 6:
                            if (currentValue >= 0) {
                                runtimeConfig
                                        .setConfig("kline_set_expma6", editText.getText().toString());
                            } else {
                                errorMessage = "参数N6的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 7:
                            if (currentValue >= 0) {
                                runtimeConfig
                                        .setConfig("kline_set_expma7", editText.getText().toString());
                            } else {
                                errorMessage = "参数N7的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 8:
                            if (currentValue >= 0) {
                                runtimeConfig
                                        .setConfig("kline_set_expma8", editText.getText().toString());
                            } else {
                                errorMessage = "参数N8的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;

                    }

                }
                break;

            // SAR: N and STEP need at least 1 and MVALUE at least 10. Example with 4, 0, 20: row 1
            // stores "4", row 2 fails and opens the dialog, row 3 is skipped, and the method
            // returns false.
            case 2:
                for (int i = 0; i < jsonParamLength[selectedTab]; i++) {
                    currentValue = 0;
                    final EditText editText = editTexts.get(i);
                    if (hasError) {
                        isSuccess = false;
                        continue;
                    }
                    if (!Tool.isEmpty(editText.getText().toString())) {
                        currentValue = Integer.parseInt(editText.getText().toString());
                    }
                    String errorMessage = "";
                    switch (i + 1) {
                        case 1:
                            if (currentValue >= 1) {
                                runtimeConfig.setConfig("kline_set_sar1", editText.getText().toString());
                            } else {
                                errorMessage = "参数N的值:" + currentValue + "无效\n 有效范围：大于等于1";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 2:
                            if (currentValue >= 1) {
                                runtimeConfig.setConfig("kline_set_sar2", editText.getText().toString());
                            } else {
                                errorMessage = "参数STEP的值:" + currentValue + "无效\n 有效范围：大于等于1";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 3:
                            // MVALUE's minimum is 10 while its watcher refuses typing above 100,
                            // so values entered by hand and saved fall between 10 and 100.
                            if (currentValue >= 10) {
                                runtimeConfig.setConfig("kline_set_sar3", editText.getText().toString());
                            } else {
                                errorMessage = "参数MVALUE的值:" + currentValue + "无效\n 有效范围：大于等于10";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                    }

                }
                break;
            // BOLL: N needs at least 5, M and P at least 1; these keys use the kline_index_
            // prefix, unlike MA, EXPMA, SAR, PUBU and ATR.
            case 3:
                for (int i = 0; i < jsonParamLength[selectedTab]; i++) {
                    currentValue = 0;
                    final EditText editText = editTexts.get(i);
                    if (hasError) {
                        isSuccess = false;
                        continue;
                    }
                    if (!Tool.isEmpty(editText.getText().toString())) {
                        currentValue = Integer.parseInt(editText.getText().toString());
                    }
                    String errorMessage = "";
                    switch (i + 1) {
                        case 1:
                            if (currentValue >= 5) {
                                runtimeConfig.setConfig("kline_index_boll1", editText.getText().toString());
                            } else {
                                errorMessage = "参数N的值:" + currentValue + "无效\n 有效范围：大于等于5";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 2:
                            if (currentValue >= 1) {
                                runtimeConfig.setConfig("kline_index_boll2", editText.getText().toString());
                            } else {
                                errorMessage = "参数M的值:" + currentValue + "无效\n 有效范围：大于等于1";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 3:
                            if (currentValue >= 1) {
                                runtimeConfig.setConfig("kline_index_boll3", editText.getText().toString());
                            } else {
                                errorMessage = "参数P的值:" + currentValue + "无效\n 有效范围：大于等于1";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;

                    }

                }

                break;
            // PUBU: six rows, each at least 0, stored under kline_set_pubu1 to kline_set_pubu6.
            case 4:
                for (int i = 0; i < jsonParamLength[selectedTab]; i++) {
                    currentValue = 0;

                    final EditText editText = editTexts.get(i);
                    if (hasError) {
                        isSuccess = false;
                        continue;
                    }
                    if (!Tool.isEmpty(editText.getText().toString())) {
                        currentValue = Integer.parseInt(editText.getText().toString());
                    }
                    String errorMessage = "";
                    switch (i + 1) {
                        case 1:
                            if (currentValue >= 0) {
                                runtimeConfig.setConfig("kline_set_pubu1", editText.getText().toString());
                            } else {
                                errorMessage = "参数M1的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 2:
                            if (currentValue >= 0) {
                                runtimeConfig.setConfig("kline_set_pubu2", editText.getText().toString());
                            } else {
                                errorMessage = "参数M2的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 3:
                            if (currentValue >= 0) {
                                runtimeConfig.setConfig("kline_set_pubu3", editText.getText().toString());
                            } else {
                                errorMessage = "参数M3的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 4:
                            if (currentValue >= 0) {
                                runtimeConfig.setConfig("kline_set_pubu4", editText.getText().toString());
                            } else {
                                errorMessage = "参数M4的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 5:
                            if (currentValue >= 0) {
                                runtimeConfig.setConfig("kline_set_pubu5", editText.getText().toString());
                            } else {
                                errorMessage = "参数M5的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 6:
                            if (currentValue >= 0) {
                                runtimeConfig.setConfig("kline_set_pubu6", editText.getText().toString());
                            } else {
                                errorMessage = "参数M6的值:" + currentValue + "无效\n 有效范围：大于等于0";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                    }

                }
                break;
            // MACD: S, L and M each need at least 1; no relation between S and L is checked.
            case 5:
                for (int i = 0; i < jsonParamLength[selectedTab]; i++) {
                    currentValue = 0;
                    final EditText editText = editTexts.get(i);
                    if (hasError) {
                        isSuccess = false;
                        continue;
                    }
                    if (!Tool.isEmpty(editText.getText().toString())) {
                        currentValue = Integer.parseInt(editText.getText().toString());
                    }
                    String errorMessage = "";
                    switch (i + 1) {
                        case 1:
                            if (currentValue >= 1) {
                                runtimeConfig
                                        .setConfig("kline_index_macd1", editText.getText().toString());
                            } else {
                                errorMessage = "参数S的值:" + currentValue + "无效\n 有效范围：大于等于1";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 2:
                            if (currentValue >= 1) {
                                runtimeConfig
                                        .setConfig("kline_index_macd2", editText.getText().toString());
                            } else {
                                errorMessage = "参数L的值:" + currentValue + "无效\n 有效范围：大于等于1";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 3:
                            if (currentValue >= 1) {
                                runtimeConfig
                                        .setConfig("kline_index_macd3", editText.getText().toString());
                            } else {
                                errorMessage = "参数M的值:" + currentValue + "无效\n 有效范围：大于等于1";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;

                    }

                }

                break;
            // KDJ: N needs at least 1, M1 and M2 at least 2; for example 9, 1, 3 saves N and stops
            // at M1, leaving M2 unsaved.
            case 6:
                for (int i = 0; i < jsonParamLength[selectedTab]; i++) {
                    currentValue = 0;

                    final EditText editText = editTexts.get(i);
                    if (hasError) {
                        isSuccess = false;
                        continue;
                    }
                    if (!Tool.isEmpty(editText.getText().toString())) {
                        currentValue = Integer.parseInt(editText.getText().toString());
                    }
                    String errorMessage = "";
                    switch (i + 1) {
                        case 1:
                            if (currentValue >= 1) {
                                runtimeConfig.setConfig("kline_index_kdj1", editText.getText().toString());
                            } else {
                                errorMessage = "参数N的值:" + currentValue + "无效\n 有效范围：大于等于1";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 2:
                            if (currentValue >= 2) {
                                runtimeConfig.setConfig("kline_index_kdj2", editText.getText().toString());
                            } else {
                                errorMessage = "参数M1的值:" + currentValue + "无效\n 有效范围：大于等于2";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 3:
                            if (currentValue >= 2) {
                                runtimeConfig.setConfig("kline_index_kdj3", editText.getText().toString());
                            } else {
                                errorMessage = "参数M2的值:" + currentValue + "无效\n 有效范围：大于等于2";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;

                    }

                }

                break;
            // RSI: N1 and N2 each need at least 2.
            case 7:
                for (int i = 0; i < jsonParamLength[selectedTab]; i++) {
                    currentValue = 0;
                    final EditText editText = editTexts.get(i);
                    if (hasError) {
                        isSuccess = false;
                        continue;
                    }
                    if (!Tool.isEmpty(editText.getText().toString())) {
                        currentValue = Integer.parseInt(editText.getText().toString());
                    }
                    String errorMessage = "";
                    switch (i + 1) {
                        case 1:
                            if (currentValue >= 2) {
                                runtimeConfig.setConfig("kline_index_rsi1", editText.getText().toString());
                            } else {
                                errorMessage = "参数N1的值:" + currentValue + "无效\n 有效范围：大于等于2";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 2:
                            if (currentValue >= 2) {
                                runtimeConfig.setConfig("kline_index_rsi2", editText.getText().toString());
                            } else {
                                errorMessage = "参数N2的值:" + currentValue + "无效\n 有效范围：大于等于2";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;

                    }

                }

                break;
            // WR: a single row with minimum 2, stored under kline_index_wr1.
            case 8:
                for (int i = 0; i < jsonParamLength[selectedTab]; i++) {
                    currentValue = 0;
                    final EditText editText = editTexts.get(i);
                    if (hasError) {
                        isSuccess = false;
                        continue;
                    }
                    if (!Tool.isEmpty(editText.getText().toString())) {
                        currentValue = Integer.parseInt(editText.getText().toString());
                    }
                    String errorMessage = "";
                    switch (i + 1) {
                        case 1:
                            if (currentValue >= 2) {
                                runtimeConfig.setConfig("kline_index_wr1", editText.getText().toString());
                            } else {
                                errorMessage = "参数N的值:" + currentValue + "无效\n 有效范围：大于等于2";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                    }

                }
                break;
            // ATR: a single row with minimum 1, stored under kline_set_atr.
            case 9:

                for (int i = 0; i < jsonParamLength[selectedTab]; i++) {
                    currentValue = 0;
                    final EditText editText = editTexts.get(i);
                    if (hasError) {
                        isSuccess = false;
                        continue;
                    }
                    if (!Tool.isEmpty(editText.getText().toString())) {
                        currentValue = Integer.parseInt(editText.getText().toString());
                    }
                    String errorMessage = "";
                    switch (i + 1) {
                        case 1:
                            if (currentValue >= 1) {
                                runtimeConfig.setConfig("kline_set_atr", editText.getText().toString());
                            } else {
                                errorMessage = "参数N的值:" + currentValue + "无效\n 有效范围：大于等于1";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                    }

                }
                break;
            // DMI: N and M each need at least 1.
            case 10:

                for (int i = 0; i < jsonParamLength[selectedTab]; i++) {
                    currentValue = 0;
                    final EditText editText = editTexts.get(i);
                    if (hasError) {
                        isSuccess = false;
                        continue;
                    }
                    if (!Tool.isEmpty(editText.getText().toString())) {
                        currentValue = Integer.parseInt(editText.getText().toString());
                    }
                    String errorMessage = "";
                    switch (i + 1) {
                        case 1:
                            if (currentValue >= 1) {
                                runtimeConfig.setConfig("kline_index_dmi1", editText.getText().toString());
                            } else {
                                errorMessage = "参数N的值:" + currentValue + "无效\n 有效范围：大于等于1";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 2:
                            if (currentValue >= 1) {
                                runtimeConfig.setConfig("kline_index_dmi2", editText.getText().toString());
                            } else {
                                errorMessage = "参数M的值:" + currentValue + "无效\n 有效范围：大于等于1";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                    }

                }
                break;
            // CCI: a single row with minimum 1.
            case 11:

                for (int i = 0; i < jsonParamLength[selectedTab]; i++) {
                    currentValue = 0;
                    final EditText editText = editTexts.get(i);
                    if (hasError) {
                        isSuccess = false;
                        continue;
                    }
                    if (!Tool.isEmpty(editText.getText().toString())) {
                        currentValue = Integer.parseInt(editText.getText().toString());
                    }
                    String errorMessage = "";
                    switch (i + 1) {
                        case 1:
                            if (currentValue >= 1) {
                                runtimeConfig.setConfig("kline_index_cci1", editText.getText().toString());
                            } else {
                                errorMessage = "参数N的值:" + currentValue + "无效\n 有效范围：大于等于1";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                    }

                }
                break;
            // PSY: N and M each need at least 2.
            case 12:

                for (int i = 0; i < jsonParamLength[selectedTab]; i++) {
                    currentValue = 0;
                    final EditText editText = editTexts.get(i);
                    if (hasError) {
                        isSuccess = false;
                        continue;
                    }
                    if (!Tool.isEmpty(editText.getText().toString())) {
                        currentValue = Integer.parseInt(editText.getText().toString());
                    }
                    String errorMessage = "";
                    switch (i + 1) {
                        case 1:
                            if (currentValue >= 2) {
                                runtimeConfig.setConfig("kline_index_psy1", editText.getText().toString());
                            } else {
                                errorMessage = "参数N的值:" + currentValue + "无效\n 有效范围：大于等于2";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 2:
                            if (currentValue >= 2) {
                                runtimeConfig.setConfig("kline_index_psy2", editText.getText().toString());
                            } else {
                                errorMessage = "参数M的值:" + currentValue + "无效\n 有效范围：大于等于2";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                    }

                }
                break;
            // DMA: SHORT needs at least 2, LONG at least 10 and M at least 2.
            case 13:

                for (int i = 0; i < jsonParamLength[selectedTab]; i++) {
                    currentValue = 0;
                    final EditText editText = editTexts.get(i);
                    if (hasError) {
                        isSuccess = false;
                        continue;
                    }
                    if (!Tool.isEmpty(editText.getText().toString())) {
                        currentValue = Integer.parseInt(editText.getText().toString());
                    }
                    String errorMessage = "";
                    switch (i + 1) {
                        case 1:
                            if (currentValue >= 2) {
                                runtimeConfig.setConfig("kline_index_dma1", editText.getText().toString());
                            } else {
                                errorMessage = "参数SHORT的值:" + currentValue + "无效\n 有效范围：大于等于2";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 2:
                            // LONG's minimum of 10 is checked on its own; no comparison with SHORT
                            // is made, so SHORT may be larger.
                            if (currentValue >= 10) {
                                runtimeConfig.setConfig("kline_index_dma2", editText.getText().toString());
                            } else {
                                errorMessage = "参数LONG的值:" + currentValue + "无效\n 有效范围：大于等于10";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                        case 3:
                            if (currentValue >= 2) {
                                runtimeConfig.setConfig("kline_index_dma3", editText.getText().toString());
                            } else {
                                errorMessage = "参数M的值:" + currentValue + "无效\n 有效范围：大于等于2";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                    }

                }
                break;
            // VR: a single row with minimum 5, stored under kline_index_vr1.
            case 14:

                for (int i = 0; i < jsonParamLength[selectedTab]; i++) {
                    currentValue = 0;
                    final EditText editText = editTexts.get(i);
                    if (hasError) {
                        isSuccess = false;
                        continue;
                    }
                    if (!Tool.isEmpty(editText.getText().toString())) {
                        currentValue = Integer.parseInt(editText.getText().toString());
                    }
                    String errorMessage = "";
                    switch (i + 1) {
                        case 1:
                            if (currentValue >= 5) {
                                runtimeConfig.setConfig("kline_index_vr1", editText.getText().toString());
                            } else {
                                errorMessage = "参数N的值:" + currentValue + "无效\n 有效范围：大于等于5";
                                hasError = true;
                                AlertTools.showMessage(KlineSetActivity.this, errorMessage,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                hasError = false;
                                            }
                                        });

                                isSuccess = false;
                            }
                            break;
                    }

                }
                break;
        }
        // saveConfig runs whether or not validation passed. Rows accepted before the first invalid
        // one have already been written with setConfig, so they are persisted. The invalid row and
        // every row after it keep their previously stored values. Example: on the MA tab with 5,
        // -1, 20, kline_set_ma1 is saved as "5", while kline_set_ma2 and kline_set_ma3 stay as
        // they were.
        // an open chart reads the parameters again when it is next shown
        runtimeConfig.setConfig("key_quote_zhibiao_change", "true");
        runtimeConfig.saveConfig();
        // False if any row failed or was skipped, so the save listener shows its toast only when
        // every visible row was written.
        return isSuccess;
    }

    /**
     * Restyles every tab button to the unselected colors, highlights the clicked one, then
     * switches selectedTab and reloads the rows. Field values are replaced from the config, so
     * edits not yet saved on the old tab are discarded.
     */
    @Override
    public void onClick(View v) {
        // Clearing every button first leaves exactly one highlighted, whichever tab was selected
        // before.
        for (int i = 0; i < tabButtons.size(); i++) {
            tabButtons.get(i).setTextColor(
                    HsConfiguration.getInstance().getContext().getResources()
                            .getColor(R.color._333333));
            tabButtons.get(i).setBackgroundColor(
                    HsConfiguration.getInstance().getContext().getResources()
                            .getColor(R.color._f4f4f4));
        }
        ((TextView) v).setTextColor(HsConfiguration.getInstance().getContext().getResources()
                .getColor(R.color._EB3349));
        // Theme "1" overrides the highlight text color set just above; the background is _ffffff
        // either way.
        if ("1".equals(themeStyle)) {
            ((TextView) v).setTextColor(HsConfiguration.getInstance().getContext().getResources()
                    .getColor(R.color._3491f6));
        }
        ((TextView) v).setBackgroundColor(HsConfiguration.getInstance().getContext()
                .getResources().getColor(R.color._ffffff));

        // The tag is the Integer index set in onWellebexInitPage; a view without that tag would
        // fail this cast.
        selectedTab = (Integer) v.getTag();
        // Must follow the selectedTab update, since updateSettingsView and the watchers it
        // attaches all branch on selectedTab.
        updateSettingsView();
    }

    /**
     * For the current tab, shows the right number of rows, sets their titles, loads each stored
     * value into its field and makes sure the tab's watchers are attached. It is called from
     * onClick after selectedTab has been updated.
     */
    private void updateSettingsView() {
        RuntimeConfig runtimeConfig = HsConfiguration.getInstance().getRuntimeConfig();
        switch (selectedTab) {
            // MA: eight rows titled N1 to N8, values from kline_set_ma1 to kline_set_ma8.
            case 0:
                setValueLayout(8);
                valueLabel1.setText("参数N1");
                valueLabel2.setText("参数N2");
                valueLabel3.setText("参数N3");
                valueLabel4.setText("参数N4");
                valueLabel5.setText("参数N5");
                valueLabel6.setText("参数N6");
                valueLabel7.setText("参数N7");
                valueLabel8.setText("参数N8");
                int kline_set_ma1 = runtimeConfig.getConfigInt("kline_set_ma1");
                int kline_set_ma2 = runtimeConfig.getConfigInt("kline_set_ma2");
                int kline_set_ma3 = runtimeConfig.getConfigInt("kline_set_ma3");
                int kline_set_ma4 = runtimeConfig.getConfigInt("kline_set_ma4");
                int kline_set_ma5 = runtimeConfig.getConfigInt("kline_set_ma5");
                int kline_set_ma6 = runtimeConfig.getConfigInt("kline_set_ma6");
                int kline_set_ma7 = runtimeConfig.getConfigInt("kline_set_ma7");
                int kline_set_ma8 = runtimeConfig.getConfigInt("kline_set_ma8");
                setEditTextValue(kline_set_ma1, maValue1);
                setEditTextValue(kline_set_ma2, maValue2);
                setEditTextValue(kline_set_ma3, maValue3);
                setEditTextValue(kline_set_ma4, maValue4);
                setEditTextValue(kline_set_ma5, maValue5);
                setEditTextValue(kline_set_ma6, maValue6);
                setEditTextValue(kline_set_ma7, maValue7);
                setEditTextValue(kline_set_ma8, maValue8);
                // Adds the second normalizing pair on fields 2 and 3 the first time any tab that
                // calls it is shown; later calls return at once.
                setCustomEditText();
                break;
            // EXPMA: the same eight titles as MA but its own keys kline_set_expma1 to
            // kline_set_expma8.
            case 1:
                setValueLayout(8);
                valueLabel1.setText("参数N1");
                valueLabel2.setText("参数N2");
                valueLabel3.setText("参数N3");
                valueLabel4.setText("参数N4");
                valueLabel5.setText("参数N5");
                valueLabel6.setText("参数N6");
                valueLabel7.setText("参数N7");
                valueLabel8.setText("参数N8");
                kline_set_ma1 = runtimeConfig.getConfigInt("kline_set_expma1");
                kline_set_ma2 = runtimeConfig.getConfigInt("kline_set_expma2");
                kline_set_ma3 = runtimeConfig.getConfigInt("kline_set_expma3");
                kline_set_ma4 = runtimeConfig.getConfigInt("kline_set_expma4");
                kline_set_ma5 = runtimeConfig.getConfigInt("kline_set_expma5");
                kline_set_ma6 = runtimeConfig.getConfigInt("kline_set_expma6");
                kline_set_ma7 = runtimeConfig.getConfigInt("kline_set_expma7");
                kline_set_ma8 = runtimeConfig.getConfigInt("kline_set_expma8");
                setEditTextValue(kline_set_ma1, maValue1);
                setEditTextValue(kline_set_ma2, maValue2);
                setEditTextValue(kline_set_ma3, maValue3);
                setEditTextValue(kline_set_ma4, maValue4);
                setEditTextValue(kline_set_ma5, maValue5);
                setEditTextValue(kline_set_ma6, maValue6);
                setEditTextValue(kline_set_ma7, maValue7);
                // These loads run before addExpmaWatchers, so on the first visit stored values
                // reach the fields without the cap; on later visits the caps are already attached
                // and also see this setText made by code.
                setEditTextValue(kline_set_ma8, maValue8);

                // Attaches the 120 cap to all eight fields on the first EXPMA visit only.
                addExpmaWatchers();

                break;
            // SAR: three rows titled N, STEP and MVALUE.
            case 2:
                setValueLayout(3);
                valueLabel1.setText("参数N");
                valueLabel2.setText("参数STEP");
                valueLabel3.setText("参数MVALUE");
                kline_set_ma1 = runtimeConfig.getConfigInt("kline_set_sar1");
                kline_set_ma2 = runtimeConfig.getConfigInt("kline_set_sar2");
                kline_set_ma3 = runtimeConfig.getConfigInt("kline_set_sar3");
                setEditTextValue(kline_set_ma1, maValue1);
                setEditTextValue(kline_set_ma2, maValue2);
                setEditTextValue(kline_set_ma3, maValue3);

                // The values above are loaded on every visit; only attaching the caps is skipped
                // once they exist.
                if (sarWatchersAdded) {
                    break;
                }
                sarWatchersAdded = true;
                // STEP cap: rejects any edit that would make field 2 exceed 20 while the SAR tab
                // is shown, and repeats the empty and leading-zero normalization of the base
                // watcher.
                maValue2.addTextChangedListener(new TextViewWatcher(3, 2) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s == null || Tool.isEmpty(s.toString())) {
                            maValue2.setText("0");
                            maValue2.setSelection(1);
                        }
                        if (s != null && s.toString().startsWith("0") && s.toString().length() > 1) {
                            String str = s.toString().substring(1);
                            maValue2.setText(str);
                            maValue2.setSelection(str.length());
                        }
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The selectedTab check keeps this cap from affecting field 2 on other
                        // tabs, since the watcher stays attached after leaving SAR.
                        if (!Tool.isEmpty(s.toString()) && selectedTab == 2) {
                            if (Integer.parseInt(s.toString()) > 20) {
                                // Removes just the characters this edit inserted: with "15" and a
                                // 9 typed at the end, s is "159", start 2, count 1, so the field
                                // goes back to "15" with the cursor at 2.
                                String editable = s.toString().substring(0, start) + s.toString().substring(start + count);
                                maValue2.setText(editable);
                                maValue2.setSelection(start);
                            }
                        }
                    }
                });

                // MVALUE cap: the same technique with a limit of 100 on field 3, e.g. "10" plus a
                // typed 5 gives "105", which reverts to "10".
                maValue3.addTextChangedListener(new TextViewWatcher(3, 3) {
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s == null || Tool.isEmpty(s.toString())) {
                            maValue3.setText("0");
                            maValue3.setSelection(1);
                        }
                        if (s != null && s.toString().startsWith("0") && s.toString().length() > 1) {
                            String str = s.toString().substring(1);
                            maValue3.setText(str);
                            maValue3.setSelection(str.length());
                        }
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (!Tool.isEmpty(s.toString()) && selectedTab == 2) {
                            // The limit is strictly greater than 100, so exactly 100 can be typed
                            // and passes the minimum of 10 in validateAndSave.
                            if (Integer.parseInt(s.toString()) > 100) {
                                String editable = s.toString().substring(0, start) + s.toString().substring(start + count);
                                maValue3.setText(editable);
                                maValue3.setSelection(start);
                            }
                        }
                    }
                });

                break;
            // BOLL: three rows titled N, M and P.
            case 3:
                setValueLayout(3);
                valueLabel1.setText("参数N");
                valueLabel2.setText("参数M");
                valueLabel3.setText("参数P");
                kline_set_ma1 = runtimeConfig.getConfigInt("kline_index_boll1");
                kline_set_ma2 = runtimeConfig.getConfigInt("kline_index_boll2");
                kline_set_ma3 = runtimeConfig.getConfigInt("kline_index_boll3");
                // Here the watchers are attached before the values are loaded, unlike most tabs;
                // since these watchers only normalize, ordinary stored numbers show the same
                // either way.
                setCustomEditText();
                setEditTextValue(kline_set_ma1, maValue1);
                setEditTextValue(kline_set_ma2, maValue2);
                setEditTextValue(kline_set_ma3, maValue3);
                break;
            // PUBU: six rows titled M1 to M6, values from kline_set_pubu1 to kline_set_pubu6.
            case 4:
                setValueLayout(6);
                valueLabel1.setText("参数M1");
                valueLabel2.setText("参数M2");
                valueLabel3.setText("参数M3");
                valueLabel4.setText("参数M4");
                valueLabel5.setText("参数M5");
                valueLabel6.setText("参数M6");
                kline_set_ma1 = runtimeConfig.getConfigInt("kline_set_pubu1");
                kline_set_ma2 = runtimeConfig.getConfigInt("kline_set_pubu2");
                kline_set_ma3 = runtimeConfig.getConfigInt("kline_set_pubu3");
                kline_set_ma4 = runtimeConfig.getConfigInt("kline_set_pubu4");
                kline_set_ma5 = runtimeConfig.getConfigInt("kline_set_pubu5");
                kline_set_ma6 = runtimeConfig.getConfigInt("kline_set_pubu6");
                setEditTextValue(kline_set_ma1, maValue1);
                setEditTextValue(kline_set_ma2, maValue2);
                setEditTextValue(kline_set_ma3, maValue3);
                setEditTextValue(kline_set_ma4, maValue4);
                setEditTextValue(kline_set_ma5, maValue5);
                setEditTextValue(kline_set_ma6, maValue6);
                setCustomEditText();
                break;
            // MACD: three rows titled S, L and M.
            case 5:
                setValueLayout(3);
                valueLabel1.setText("参数S");
                valueLabel2.setText("参数L");
                valueLabel3.setText("参数M");
                kline_set_ma1 = runtimeConfig.getConfigInt("kline_index_macd1");
                kline_set_ma2 = runtimeConfig.getConfigInt("kline_index_macd2");
                kline_set_ma3 = runtimeConfig.getConfigInt("kline_index_macd3");
                setEditTextValue(kline_set_ma1, maValue1);
                setEditTextValue(kline_set_ma2, maValue2);
                setEditTextValue(kline_set_ma3, maValue3);
                setCustomEditText();
                break;
            // KDJ: three rows titled N, M1 and M2.
            case 6:
                setValueLayout(3);
                valueLabel1.setText("参数N");
                valueLabel2.setText("参数M1");
                valueLabel3.setText("参数M2");
                kline_set_ma1 = runtimeConfig.getConfigInt("kline_index_kdj1");
                kline_set_ma2 = runtimeConfig.getConfigInt("kline_index_kdj2");
                kline_set_ma3 = runtimeConfig.getConfigInt("kline_index_kdj3");
                setEditTextValue(kline_set_ma1, maValue1);
                setEditTextValue(kline_set_ma2, maValue2);
                setEditTextValue(kline_set_ma3, maValue3);
                setCustomEditText();
                break;
            // RSI: two rows titled N1 and N2.
            case 7:
                setValueLayout(2);
                valueLabel1.setText("参数N1");
                valueLabel2.setText("参数N2");
                kline_set_ma1 = runtimeConfig.getConfigInt("kline_index_rsi1");
                kline_set_ma2 = runtimeConfig.getConfigInt("kline_index_rsi2");
                setEditTextValue(kline_set_ma1, maValue1);
                setEditTextValue(kline_set_ma2, maValue2);
                setCustomEditText();
                break;
            // WR: a single row titled N, loaded from kline_index_wr1.
            case 8:
                setValueLayout(1);
                valueLabel1.setText("参数N");
                kline_set_ma1 = runtimeConfig.getConfigInt("kline_index_wr1");
                kline_set_ma2 = runtimeConfig.getConfigInt("kline_index_wr2");
                setEditTextValue(kline_set_ma1, maValue1);
                setCustomEditText();
                break;
            // ATR: a single row titled N, loaded from kline_set_atr.
            case 9:
                setValueLayout(1);
                valueLabel1.setText("参数N");
                kline_set_ma1 = runtimeConfig.getConfigInt("kline_set_atr");
                setEditTextValue(kline_set_ma1, maValue1);
                setCustomEditText();
                break;
            // DMI: two rows titled N and M.
            case 10:
                setValueLayout(2);
                valueLabel1.setText("参数N");
                valueLabel2.setText("参数M");
                kline_set_ma1 = runtimeConfig.getConfigInt("kline_index_dmi1");
                kline_set_ma2 = runtimeConfig.getConfigInt("kline_index_dmi2");
                setEditTextValue(kline_set_ma1, maValue1);
                setEditTextValue(kline_set_ma2, maValue2);
                setCustomEditText();
                break;
            // CCI: a single row titled N.
            case 11:
                setValueLayout(1);
                valueLabel1.setText("参数N");
                kline_set_ma1 = runtimeConfig.getConfigInt("kline_index_cci1");
                setEditTextValue(kline_set_ma1, maValue1);
                setCustomEditText();
                break;
            // PSY: two rows titled N and M.
            case 12:
                setValueLayout(2);
                valueLabel1.setText("参数N");
                valueLabel2.setText("参数M");
                kline_set_ma1 = runtimeConfig.getConfigInt("kline_index_psy1");
                kline_set_ma2 = runtimeConfig.getConfigInt("kline_index_psy2");
                setEditTextValue(kline_set_ma1, maValue1);
                setEditTextValue(kline_set_ma2, maValue2);
                setCustomEditText();
                break;
            // DMA: three rows titled SHORT, LONG and M.
            case 13:
                setValueLayout(3);
                valueLabel1.setText("参数SHORT");
                valueLabel2.setText("参数LONG");
                valueLabel3.setText("参数M");
                kline_set_ma1 = runtimeConfig.getConfigInt("kline_index_dma1");
                kline_set_ma2 = runtimeConfig.getConfigInt("kline_index_dma2");
                kline_set_ma3 = runtimeConfig.getConfigInt("kline_index_dma3");
                setEditTextValue(kline_set_ma1, maValue1);
                setEditTextValue(kline_set_ma2, maValue2);
                setEditTextValue(kline_set_ma3, maValue3);
                setCustomEditText();
                break;
            // VR: a single row titled N.
            case 14:
                setValueLayout(1);
                valueLabel1.setText("参数N");
                kline_set_ma1 = runtimeConfig.getConfigInt("kline_index_vr1");
                setEditTextValue(kline_set_ma1, maValue1);
                setCustomEditText();
                break;
        }
    }

    /**
     * Adds, once per activity, a watcher to each of the eight fields that rejects an edit pushing
     * its value above maxPoints while selectedTab is 1, and that repeats the empty and
     * leading-zero normalization. On other tabs these watchers still normalize but never cap.
     */
    private void addExpmaWatchers() {
        if (expmaWatchersAdded) {
            return;
        }
        expmaWatchersAdded = true;

        // Cap and normalizer for field 1; the seven copies below differ only in the field they
        // read and rewrite.
        maValue1.addTextChangedListener(new TextViewWatcher(3, 2) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The tab check keeps the 120 cap off field 1 while other tabs reuse it, since
                // this watcher is never removed.
                if (!Tool.isEmpty(s.toString()) && selectedTab == 1) {
                    // Example: "12" with a 5 typed at the end gives s "125", start 2, count 1; 125
                    // exceeds 120, so the field returns to "12" with the cursor at 2. A digit
                    // inserted in the middle is removed the same way: "10" with 5 typed at index 1
                    // gives "150" and becomes "10".
                    if (Integer.parseInt(s.toString()) > maxPoints) {
                        String editable = s.toString().substring(0, start) + s.toString().substring(start + count);
                        // This setText re-runs every watcher of the field on the shortened text
                        // before the current call returns.
                        maValue1.setText(editable);
                        maValue1.setSelection(start);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || Tool.isEmpty(s.toString())) {
                    maValue1.setText("0");
                    maValue1.setSelection(1);
                }
                if (s != null && s.toString().startsWith("0") && s.toString().length() > 1) {
                    String str = s.toString().substring(1);
                    maValue1.setText(str);
                    maValue1.setSelection(str.length());
                }
            }
        });

        // Field 2 copy of the EXPMA cap and normalizer.
        maValue2.addTextChangedListener(new TextViewWatcher(3, 2) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!Tool.isEmpty(s.toString()) && selectedTab == 1) {
                    if (Integer.parseInt(s.toString()) > maxPoints) {
                        String editable = s.toString().substring(0, start) + s.toString().substring(start + count);
                        maValue2.setText(editable);
                        maValue2.setSelection(start);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || Tool.isEmpty(s.toString())) {
                    maValue2.setText("0");
                    maValue2.setSelection(1);
                }
                if (s != null && s.toString().startsWith("0") && s.toString().length() > 1) {
                    String str = s.toString().substring(1);
                    maValue2.setText(str);
                    maValue2.setSelection(str.length());
                }
            }
        });

        // Field 3 copy of the EXPMA cap and normalizer.
        maValue3.addTextChangedListener(new TextViewWatcher(3, 2) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!Tool.isEmpty(s.toString()) && selectedTab == 1) {
                    if (Integer.parseInt(s.toString()) > maxPoints) {
                        String editable = s.toString().substring(0, start) + s.toString().substring(start + count);
                        maValue3.setText(editable);
                        maValue3.setSelection(start);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || Tool.isEmpty(s.toString())) {
                    maValue3.setText("0");
                    maValue3.setSelection(1);
                }
                if (s != null && s.toString().startsWith("0") && s.toString().length() > 1) {
                    String str = s.toString().substring(1);
                    maValue3.setText(str);
                    maValue3.setSelection(str.length());
                }
            }
        });

        // Field 4 copy; on this field it is the only watcher besides the base normalizer.
        maValue4.addTextChangedListener(new TextViewWatcher(3, 2) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!Tool.isEmpty(s.toString()) && selectedTab == 1) {
                    if (Integer.parseInt(s.toString()) > maxPoints) {
                        String editable = s.toString().substring(0, start) + s.toString().substring(start + count);
                        maValue4.setText(editable);
                        maValue4.setSelection(start);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || Tool.isEmpty(s.toString())) {
                    maValue4.setText("0");
                    maValue4.setSelection(1);
                }
                if (s != null && s.toString().startsWith("0") && s.toString().length() > 1) {
                    String str = s.toString().substring(1);
                    maValue4.setText(str);
                    maValue4.setSelection(str.length());
                }
            }
        });

        // Field 5 copy of the EXPMA cap and normalizer.
        maValue5.addTextChangedListener(new TextViewWatcher(3, 2) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!Tool.isEmpty(s.toString()) && selectedTab == 1) {
                    if (Integer.parseInt(s.toString()) > maxPoints) {
                        String editable = s.toString().substring(0, start) + s.toString().substring(start + count);
                        maValue5.setText(editable);
                        maValue5.setSelection(start);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || Tool.isEmpty(s.toString())) {
                    maValue5.setText("0");
                    maValue5.setSelection(1);
                }
                if (s != null && s.toString().startsWith("0") && s.toString().length() > 1) {
                    String str = s.toString().substring(1);
                    maValue5.setText(str);
                    maValue5.setSelection(str.length());
                }
            }
        });

        // Field 6 copy of the EXPMA cap and normalizer.
        maValue6.addTextChangedListener(new TextViewWatcher(3, 2) {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!Tool.isEmpty(s.toString()) && selectedTab == 1) {
                    if (Integer.parseInt(s.toString()) > maxPoints) {
                        String editable = s.toString().substring(0, start) + s.toString().substring(start + count);
                        maValue6.setText(editable);
                        maValue6.setSelection(start);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || Tool.isEmpty(s.toString())) {
                    maValue6.setText("0");
                    maValue6.setSelection(1);
                }
                if (s != null && s.toString().startsWith("0") && s.toString().length() > 1) {
                    String str = s.toString().substring(1);
                    maValue6.setText(str);
                    maValue6.setSelection(str.length());
                }
            }
        });

        // Field 7 copy of the EXPMA cap and normalizer.
        maValue7.addTextChangedListener(new TextViewWatcher(3, 2) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!Tool.isEmpty(s.toString()) && selectedTab == 1) {
                    if (Integer.parseInt(s.toString()) > maxPoints) {
                        String editable = s.toString().substring(0, start) + s.toString().substring(start + count);
                        maValue7.setText(editable);
                        maValue7.setSelection(start);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || Tool.isEmpty(s.toString())) {
                    maValue7.setText("0");
                    maValue7.setSelection(1);
                }
                if (s != null && s.toString().startsWith("0") && s.toString().length() > 1) {
                    String str = s.toString().substring(1);
                    maValue7.setText(str);
                    maValue7.setSelection(str.length());
                }
            }
        });

        // Field 8 copy; this row is visible only on the MA and EXPMA tabs, and only EXPMA
        // activates the cap.
        maValue8.addTextChangedListener(new TextViewWatcher(3, 2) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!Tool.isEmpty(s.toString()) && selectedTab == 1) {
                    if (Integer.parseInt(s.toString()) > maxPoints) {
                        String editable = s.toString().substring(0, start) + s.toString().substring(start + count);
                        maValue8.setText(editable);
                        maValue8.setSelection(start);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || Tool.isEmpty(s.toString())) {
                    maValue8.setText("0");
                    maValue8.setSelection(1);
                }
                if (s != null && s.toString().startsWith("0") && s.toString().length() > 1) {
                    String str = s.toString().substring(1);
                    maValue8.setText(str);
                    maValue8.setSelection(str.length());
                }
            }
        });
    }

    /**
     * Shows the first length rows and hides the rest, e.g. 3 shows rows 1 to 3 and hides rows 4 to
     * 8. A length above 8 shows all rows and zero or less hides them all; GONE takes hidden rows
     * out of the layout instead of leaving blank space.
     */
    public void setValueLayout(int length) {
        int i = 0;
        // Bounded by the list size as well, so a length larger than the row count cannot index
        // past the end.
        while (i < length && i < valueLayouts.size()) {
            valueLayouts.get(i).setVisibility(View.VISIBLE);
            i++;
        }
        // Continues from where the first loop stopped, hiding every remaining row.
        for (; i < valueLayouts.size(); i++) {
            valueLayouts.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Attaches one more normalizing watcher to fields 2 and 3 the first time it is called; the
     * flag makes every later call a no-op. These watchers set no upper limit and behave like the
     * base ones added during page setup.
     */
    public void setCustomEditText() {
        if (customWatchersAdded) {
            return;
        }
        customWatchersAdded = true;
        // Field 2 gets a normalizer identical to its base watcher, with an empty onTextChanged and
        // so no cap.
        maValue2.addTextChangedListener(new TextViewWatcher(3, 7) {
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || Tool.isEmpty(s.toString())) {
                    maValue2.setText("0");
                    maValue2.setSelection(1);
                }
                if (s != null && s.toString().startsWith("0") && s.toString().length() > 1) {
                    String str = s.toString().substring(1);
                    maValue2.setText(str);
                    maValue2.setSelection(str.length());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Field 3 gets the same kind of extra normalizer as field 2.
        maValue3.addTextChangedListener(new TextViewWatcher(3, 7) {
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || Tool.isEmpty(s.toString())) {
                    maValue3.setText("0");
                    maValue3.setSelection(1);
                }
                if (s != null && s.toString().startsWith("0") && s.toString().length() > 1) {
                    String str = s.toString().substring(1);
                    maValue3.setText(str);
                    maValue3.setSelection(str.length());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its rectangle, taken from
     * getLocationInWindow plus its width and height. Example: a field at left 40, top 300, 200
     * wide and 50 tall keeps the keyboard for 40 < x < 240 and 300 < y < 350; a touch exactly on
     * an edge counts as outside. A null or non-EditText view gives false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Sees every touch before the views do. On a press it may hide the keyboard and then
     * dispatches normally; other actions go first to the window's view tree and fall back to the
     * inherited dispatch only when no view consumed them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the initial press is tested, so moves and releases of the same gesture never hide
        // the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            // The view focused before this press is delivered, so the test is made against the
            // field the user was typing in.
            View v = getCurrentFocus();

            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Both checks guard hideSoftInputFromWindow, which needs the focused view's window
                // token.
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

            }
            // The press is always passed on whether or not the keyboard was hidden, so the tapped
            // view still receives it.
            return super.dispatchTouchEvent(ev);
        }
        // For non-press actions a view that consumes the event ends handling here with true.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Title text this screen supplies to the base activity.
     */
    @Override
    public CharSequence getCustomeTitle() {
        return "指标参数修改";
    }

}
