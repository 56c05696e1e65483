/*
 * Lets the user choose which K-line chart periods appear in the shared runtime configuration, out
 * of fifteen fixed labels grouped into minute, hour and day-or-longer periods. onWellebexInitPage
 * first calls findViews to bind each period's text cell and tick icon and attach one shared click
 * listener. It then reads the colon-separated "kline_date" value and highlights every stored
 * period. Each click toggles one period: it removes or adds the label through the runtime config
 * and updates the cell's colour and icon to match. Removing is refused when the selected list has
 * only one entry left.
 */
package com.wellebex.quote.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;

import java.util.ArrayList;

/**
 * k线图周期管理页面
 */
public class AddKlineDateActivity extends AbstractBaseActivity {
    /**
     * 分钟k线
     */
    private final static String oneMinutePeriod = "1分钟";
    /**
     * Each label must match, character for character, the tokens stored under "kline_date".
     * existKinedate and onWellebexInitPage both compare with equals, so a change here without a
     * matching change in stored data leaves old selections unrecognised.
     */
    private final static String threeMinutePeriod = "3分钟";
    private final static String fiveMinutePeriod = "5分钟";
    private final static String tenMinutePeriod = "10分钟";
    private final static String fifteenMinutePeriod = "15分钟";
    private final static String thirtyMinutePeriod = "30分钟";
    
    /**
     * 小时k线
     */
    private final static String oneHourPeriod = "1小时";
    private final static String twoHourPeriod = "2小时";
    private final static String threeHourPeriod = "3小时";
    private final static String fourHourPeriod = "4小时";
    
    /**
     * 日线以上
     */
    private final static String oneDayPeriod = "1日";
    private final static String oneWeekPeriod = "1周";
    private final static String oneMonthPeriod = "1月";
    private final static String oneQuarterPeriod = "1季";
    private final static String oneYearPeriod = "1年";
    
    /**
     * The click listener appends this marker right after every period it adds. It equals none of
     * the fifteen labels, so when it is read back as a token in onWellebexInitPage, no restore
     * branch matches it.
     */
    private final static String plusSign = "+";
    
    /**
     * 保存已经选择过的周期
     */
    private ArrayList<String> selectedPeriods;
    
    /**
     * These cells are both labels and click targets. The listener tells periods apart by the view
     * id of the clicked cell, and findViews binds these fields to those ids.
     */
    private TextView oneMinuteText;
    private TextView threeMinuteText;
    private TextView fiveMinuteText;
    private TextView tenMinuteText;
    private TextView fifteenMinuteText;
    private TextView thirtyMinuteText;
    
    private TextView oneHourText;
    private TextView twoHourText;
    private TextView threeHourText;
    private TextView fourHourText;
    
    private TextView oneDayText;
    private TextView oneWeekText;
    private TextView oneMonthText;
    private TextView oneQuarterText;
    private TextView oneYearText;
    
    /**
     * Each icon shows whether its period is selected. Every place that changes a cell's colour
     * sets the matching icon to VISIBLE or GONE at the same time, so the two stay in step.
     */
    private View oneMinuteIcon;
    private View threeMinuteIcon;
    private View fiveMinuteIcon;
    private View tenMinuteIcon;
    private View fifteenMinuteIcon;
    private View thirtyMinuteIcon;
    private View oneHourIcon;
    private View twoHourIcon;
    private View threeHourIcon;
    private View fourHourIcon;
    private View oneDayIcon;
    private View oneWeekIcon;
    private View oneMonthIcon;
    private View oneQuarterIcon;
    private View oneYearIcon;
    
    /**
     * One listener serves all fifteen period cells. It tests the clicked id against each layout id
     * in turn, and each matching block ends in return, so a click handles exactly one period.
     */
    View.OnClickListener periodClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The list is fetched again on every click, so the size check below sees removals and
            // additions made by earlier clicks rather than a list captured when the page opened.
            selectedPeriods = HsConfiguration.getInstance().getRuntimeConfig().getKlineDateList();
            int id = v.getId();
            // Whether a period is selected comes from existKinedate, which parses the stored
            // "kline_date" string. The minimum-count check uses the list fetched above, so the two
            // sources are read separately on each click.
            if (id == R.id.one_minutes){
                if(existKinedate(oneMinutePeriod)){
                    // Refusing removal at size 1 keeps the list from being emptied. For example,
                    // if the list holds only "1分钟", a click shows the toast and changes neither
                    // the config nor the view.
                    if (selectedPeriods.size() == 1) {
                        // The toast asks the user to keep at least one commonly used period.
                        Tool.showToast("请至少保留一个常用周期！");
                    } else {
                        // This colour marks an unselected period. The selected colour used in the
                        // add branch and in onWellebexInitPage must stay consistent with it.
                        oneMinuteText.setTextColor(getResources().getColor(R.color._333333));
                        HsConfiguration.getInstance().getRuntimeConfig().removeKlineDate(oneMinutePeriod);
                        oneMinuteIcon.setVisibility(View.GONE);
                    }
                    return;
                }else{
                    // The add path has no size guard. The period label is added first and the plus
                    // marker second, so each addition appends a pair in that order.
                    oneMinuteText.setTextColor(getResources().getColor(R.color._EB3349));
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(oneMinutePeriod);
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(plusSign);
                    oneMinuteIcon.setVisibility(View.VISIBLE);
                }
                return;
            }
            // The same remove-or-add pattern as the one-minute block, keyed on the three_minutes
            // id and its own text cell, icon and label. Every block below follows it, so a change
            // to the toggle rules has to be repeated in all fifteen.
            if (id == R.id.three_minutes){
                if(existKinedate(threeMinutePeriod)){
                    if (selectedPeriods.size() == 1) {
                        Tool.showToast("请至少保留一个常用周期！");
                    } else {
                        threeMinuteText.setTextColor(getResources().getColor(R.color._333333));
                        HsConfiguration.getInstance().getRuntimeConfig().removeKlineDate(threeMinutePeriod);
                        threeMinuteIcon.setVisibility(View.GONE);
                    }
                    return;
                }else{
                    threeMinuteText.setTextColor(getResources().getColor(R.color._EB3349));
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(threeMinutePeriod);
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(plusSign);
                    threeMinuteIcon.setVisibility(View.VISIBLE);
                }
                return;
            }
            // The branches keep their layout order (minutes, then hours, then day and longer), but
            // the order does not affect the result because each id matches only one branch.
            if (id == R.id.five_minutes) {
                if (existKinedate(fiveMinutePeriod)) {
                    if (selectedPeriods.size() == 1) {
                        Tool.showToast("请至少保留一个常用周期！");
                    } else {
                        fiveMinuteText.setTextColor(getResources().getColor(R.color._333333));
                        HsConfiguration.getInstance().getRuntimeConfig().removeKlineDate(fiveMinutePeriod);
                        fiveMinuteIcon.setVisibility(View.GONE);
                    }
                    return;
                } else {
                    fiveMinuteText.setTextColor(getResources().getColor(R.color._EB3349));
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(fiveMinutePeriod);
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(plusSign);
                    fiveMinuteIcon.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (id == R.id.ten_minutes) {
                if (existKinedate(tenMinutePeriod)) {
                    if (selectedPeriods.size() == 1) {
                        Tool.showToast("请至少保留一个常用周期！");
                    } else {
                        tenMinuteText.setTextColor(getResources().getColor(R.color._333333));
                        HsConfiguration.getInstance().getRuntimeConfig().removeKlineDate(tenMinutePeriod);
                        tenMinuteIcon.setVisibility(View.GONE);
                    }
                    return;
                } else {
                    tenMinuteText.setTextColor(getResources().getColor(R.color._EB3349));
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(tenMinutePeriod);
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(plusSign);
                    tenMinuteIcon.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (id == R.id.fifteen_minutes) {
                if (existKinedate(fifteenMinutePeriod)) {
                    if (selectedPeriods.size() == 1) {
                        Tool.showToast("请至少保留一个常用周期！");
                    } else {
                        fifteenMinuteText.setTextColor(getResources().getColor(R.color._333333));
                        HsConfiguration.getInstance().getRuntimeConfig().removeKlineDate(fifteenMinutePeriod);
                        fifteenMinuteIcon.setVisibility(View.GONE);
                    }
                    return;
                } else {
                    fifteenMinuteText.setTextColor(getResources().getColor(R.color._EB3349));
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(fifteenMinutePeriod);
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(plusSign);
                    fifteenMinuteIcon.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (id == R.id.thirty_minutes) {
                if (existKinedate(thirtyMinutePeriod)) {
                    if (selectedPeriods.size() == 1) {
                        Tool.showToast("请至少保留一个常用周期！");
                    } else {
                        thirtyMinuteText.setTextColor(getResources().getColor(R.color._333333));
                        HsConfiguration.getInstance().getRuntimeConfig().removeKlineDate(thirtyMinutePeriod);
                        thirtyMinuteIcon.setVisibility(View.GONE);
                    }
                    return;
                } else {
                    thirtyMinuteText.setTextColor(getResources().getColor(R.color._EB3349));
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(thirtyMinutePeriod);
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(plusSign);
                    thirtyMinuteIcon.setVisibility(View.VISIBLE);
                }
                return;
            }
            // The hour periods start here. They use the same colours, guard and add order as the
            // minute periods.
            if (id == R.id.one_hour) {
                if (existKinedate(oneHourPeriod)) {
                    if (selectedPeriods.size() == 1) {
                        Tool.showToast("请至少保留一个常用周期！");
                    } else {
                        oneHourText.setTextColor(getResources().getColor(R.color._333333));
                        HsConfiguration.getInstance().getRuntimeConfig().removeKlineDate(oneHourPeriod);
                        oneHourIcon.setVisibility(View.GONE);
                    }
                    return;
                } else {
                    oneHourText.setTextColor(getResources().getColor(R.color._EB3349));
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(oneHourPeriod);
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(plusSign);
                    oneHourIcon.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (id == R.id.two_hour) {
                if (existKinedate(twoHourPeriod)) {
                    if (selectedPeriods.size() == 1) {
                        Tool.showToast("请至少保留一个常用周期！");
                    } else {
                        twoHourText.setTextColor(getResources().getColor(R.color._333333));
                        HsConfiguration.getInstance().getRuntimeConfig().removeKlineDate(twoHourPeriod);
                        twoHourIcon.setVisibility(View.GONE);
                    }
                    return;
                } else {
                    twoHourText.setTextColor(getResources().getColor(R.color._EB3349));
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(twoHourPeriod);
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(plusSign);
                    twoHourIcon.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (id == R.id.three_hour) {
                if (existKinedate(threeHourPeriod)) {
                    if (selectedPeriods.size() == 1) {
                        Tool.showToast("请至少保留一个常用周期！");
                    } else {
                        threeHourText.setTextColor(getResources().getColor(R.color._333333));
                        HsConfiguration.getInstance().getRuntimeConfig().removeKlineDate(threeHourPeriod);
                        threeHourIcon.setVisibility(View.GONE);
                    }
                    return;
                } else {
                    threeHourText.setTextColor(getResources().getColor(R.color._EB3349));
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(threeHourPeriod);
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(plusSign);
                    threeHourIcon.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (id == R.id.four_hour) {
                if (existKinedate(fourHourPeriod)) {
                    if (selectedPeriods.size() == 1) {
                        Tool.showToast("请至少保留一个常用周期！");
                    } else {
                        fourHourText.setTextColor(getResources().getColor(R.color._333333));
                        HsConfiguration.getInstance().getRuntimeConfig().removeKlineDate(fourHourPeriod);
                        fourHourIcon.setVisibility(View.GONE);
                    }
                    return;
                } else {
                    fourHourText.setTextColor(getResources().getColor(R.color._EB3349));
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(fourHourPeriod);
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(plusSign);
                    fourHourIcon.setVisibility(View.VISIBLE);
                }
                return;
            }
            // The day-or-longer periods start here and use the same toggle rules.
            if (id == R.id.one_day) {
                if (existKinedate(oneDayPeriod)) {
                    if (selectedPeriods.size() == 1) {
                        Tool.showToast("请至少保留一个常用周期！");
                    } else {
                        oneDayText.setTextColor(getResources().getColor(R.color._333333));
                        HsConfiguration.getInstance().getRuntimeConfig().removeKlineDate(oneDayPeriod);
                        oneDayIcon.setVisibility(View.GONE);
                    }
                    return;
                } else {
                    oneDayText.setTextColor(getResources().getColor(R.color._EB3349));
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(oneDayPeriod);
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(plusSign);
                    oneDayIcon.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (id == R.id.one_week) {
                if (existKinedate(oneWeekPeriod)) {
                    if (selectedPeriods.size() == 1) {
                        Tool.showToast("请至少保留一个常用周期！");
                    } else {
                        oneWeekText.setTextColor(getResources().getColor(R.color._333333));
                        HsConfiguration.getInstance().getRuntimeConfig().removeKlineDate(oneWeekPeriod);
                        oneWeekIcon.setVisibility(View.GONE);
                    }
                    return;
                } else {
                    oneWeekText.setTextColor(getResources().getColor(R.color._EB3349));
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(oneWeekPeriod);
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(plusSign);
                    oneWeekIcon.setVisibility(View.VISIBLE);
                }
                return;
            }
            // The month cell's layout id is one_mouth. findViews binds oneMonthText to the same
            // id, so the two must stay identical or this branch never fires.
            if (id == R.id.one_mouth) {
                if (existKinedate(oneMonthPeriod)) {
                    if (selectedPeriods.size() == 1) {
                        Tool.showToast("请至少保留一个常用周期！");
                    } else {
                        oneMonthText.setTextColor(getResources().getColor(R.color._333333));
                        HsConfiguration.getInstance().getRuntimeConfig().removeKlineDate(oneMonthPeriod);
                        oneMonthIcon.setVisibility(View.GONE);
                    }
                    return;
                } else {
                    oneMonthText.setTextColor(getResources().getColor(R.color._EB3349));
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(oneMonthPeriod);
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(plusSign);
                    oneMonthIcon.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (id == R.id.one_quarter) {
                if (existKinedate(oneQuarterPeriod)) {
                    if (selectedPeriods.size() == 1) {
                        Tool.showToast("请至少保留一个常用周期！");
                    } else {
                        oneQuarterText.setTextColor(getResources().getColor(R.color._333333));
                        HsConfiguration.getInstance().getRuntimeConfig().removeKlineDate(oneQuarterPeriod);
                        oneQuarterIcon.setVisibility(View.GONE);
                    }
                    return;
                } else {
                    oneQuarterText.setTextColor(getResources().getColor(R.color._EB3349));
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(oneQuarterPeriod);
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(plusSign);
                    oneQuarterIcon.setVisibility(View.VISIBLE);
                }
                return;
            }
            // This is the last id test. A click from a view whose id matches none of the branches
            // falls through and changes nothing.
            if (id == R.id.one_year) {
                if (existKinedate(oneYearPeriod)) {
                    if (selectedPeriods.size() == 1) {
                        Tool.showToast("请至少保留一个常用周期！");
                    } else {
                        oneYearText.setTextColor(getResources().getColor(R.color._333333));
                        HsConfiguration.getInstance().getRuntimeConfig().removeKlineDate(oneYearPeriod);
                        oneYearIcon.setVisibility(View.GONE);
                    }
                    return;
                } else {
                    oneYearText.setTextColor(getResources().getColor(R.color._EB3349));
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(oneYearPeriod);
                    HsConfiguration.getInstance().getRuntimeConfig().addKlineDate(plusSign);
                    oneYearIcon.setVisibility(View.VISIBLE);
                }
                return;
            }
            
        }
    };

    /**
     * Only inflates the layout. View lookup and listener wiring happen later in onWellebexInitPage.
     */
    @Override
    protected void onSetContentView(Context context, ViewGroup group) {
        // The layout is attached to the container returned by getMainLayout. Every view that
        // findViews looks up must exist in this layout, or the casts and listener calls there get
        // a null view.
        View.inflate(this, R.layout.addklinedate, getMainLayout());
    }

    /**
     * Rebuilds the on-screen selection from stored configuration each time the page is
     * initialised. It only switches cells to the selected look and never clears one, so any cell
     * not named in the stored string keeps the state it had in the layout.
     */
    @Override
    protected void onWellebexInitPage() {
        // findViews must run before the loop below because the loop writes to the text and icon
        // fields it assigns. Run in the other order, those fields are still null.
        findViews();
        String kineDate = HsConfiguration.getInstance().getRuntimeConfig().getConfig("kline_date");
        // If the stored value is empty or only whitespace, nothing is highlighted and the method
        // returns early. The cell fields and click listeners are already set up at this point, so
        // the page still responds to clicks.
        if(kineDate.trim().length() == 0){
            return;
        }
        // The stored value is split on colons. For example, "1分钟:1日" yields two tokens, and the
        // one-minute and one-day cells are turned red with their icons shown.
        String[] dates = kineDate.split(":");
        // Tokens are compared with exact equality. A token outside the fifteen labels, such as the
        // plus marker, matches no branch, and a repeated token only reapplies the same colour and
        // visibility.
        for (String string : dates) {
            if (string.equals(oneMinutePeriod)) {
                oneMinuteText.setTextColor(getResources().getColor(R.color._EB3349));
                oneMinuteIcon.setVisibility(View.VISIBLE);
            }else if(string.equals(threeMinutePeriod)){
                threeMinuteText.setTextColor(getResources().getColor(R.color._EB3349));
                threeMinuteIcon.setVisibility(View.VISIBLE);
            }else if(string.equals(fiveMinutePeriod)){
                fiveMinuteText.setTextColor(getResources().getColor(R.color._EB3349));
                fiveMinuteIcon.setVisibility(View.VISIBLE);
            }else if(string.equals(tenMinutePeriod)){
                tenMinuteText.setTextColor(getResources().getColor(R.color._EB3349));
                tenMinuteIcon.setVisibility(View.VISIBLE);
            }else if(string.equals(fifteenMinutePeriod)){
                fifteenMinuteText.setTextColor(getResources().getColor(R.color._EB3349));
                fifteenMinuteIcon.setVisibility(View.VISIBLE);
            }else if(string.equals(thirtyMinutePeriod)){
                thirtyMinuteText.setTextColor(getResources().getColor(R.color._EB3349));
                thirtyMinuteIcon.setVisibility(View.VISIBLE);
            }else if(string.equals(oneHourPeriod)){
                oneHourText.setTextColor(getResources().getColor(R.color._EB3349));
                oneHourIcon.setVisibility(View.VISIBLE);
            }else if(string.equals(twoHourPeriod)){
                twoHourText.setTextColor(getResources().getColor(R.color._EB3349));
                twoHourIcon.setVisibility(View.VISIBLE);
            }else if(string.equals(threeHourPeriod)){
                threeHourText.setTextColor(getResources().getColor(R.color._EB3349));
                threeHourIcon.setVisibility(View.VISIBLE);
            }else if(string.equals(fourHourPeriod)){
                fourHourText.setTextColor(getResources().getColor(R.color._EB3349));
                fourHourIcon.setVisibility(View.VISIBLE);
            }else if(string.equals(oneDayPeriod)){
                oneDayText.setTextColor(getResources().getColor(R.color._EB3349));
                oneDayIcon.setVisibility(View.VISIBLE);
            }else if(string.equals(oneWeekPeriod)){
                oneWeekText.setTextColor(getResources().getColor(R.color._EB3349));
                oneWeekIcon.setVisibility(View.VISIBLE);
            }else if(string.equals(oneMonthPeriod)){
                oneMonthText.setTextColor(getResources().getColor(R.color._EB3349));
                oneMonthIcon.setVisibility(View.VISIBLE);
            }else if(string.equals(oneQuarterPeriod)){
                oneQuarterText.setTextColor(getResources().getColor(R.color._EB3349));
                oneQuarterIcon.setVisibility(View.VISIBLE);
            }else if(string.equals(oneYearPeriod)){
                oneYearText.setTextColor(getResources().getColor(R.color._EB3349));
                oneYearIcon.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Binds each period's text cell and icon to its layout id and attaches the shared listener to
     * each text cell. The icons get no listener, so only a tap on a text cell toggles a period.
     */
    private void findViews(){
        // The cast to TextView assumes each of these ids is a text view in the layout. The
        // listener's id tests rely on the very same constants.
        oneMinuteText = (TextView) findViewById(R.id.one_minutes);
        oneMinuteText.setOnClickListener(periodClickListener);
        threeMinuteText = (TextView) findViewById(R.id.three_minutes);
        threeMinuteText.setOnClickListener(periodClickListener);
        fiveMinuteText = (TextView) findViewById(R.id.five_minutes);
        fiveMinuteText.setOnClickListener(periodClickListener);
        tenMinuteText = (TextView) findViewById(R.id.ten_minutes);
        tenMinuteText.setOnClickListener(periodClickListener);
        fifteenMinuteText = (TextView) findViewById(R.id.fifteen_minutes);
        fifteenMinuteText.setOnClickListener(periodClickListener);
        thirtyMinuteText = (TextView) findViewById(R.id.thirty_minutes);
        thirtyMinuteText.setOnClickListener(periodClickListener);
        
        oneHourText = (TextView) findViewById(R.id.one_hour);
        oneHourText.setOnClickListener(periodClickListener);
        twoHourText = (TextView) findViewById(R.id.two_hour);
        twoHourText.setOnClickListener(periodClickListener);
        threeHourText = (TextView) findViewById(R.id.three_hour);
        threeHourText.setOnClickListener(periodClickListener);
        fourHourText = (TextView) findViewById(R.id.four_hour);
        fourHourText.setOnClickListener(periodClickListener);
        
        oneDayText = (TextView) findViewById(R.id.one_day);
        oneDayText.setOnClickListener(periodClickListener);
        oneWeekText = (TextView) findViewById(R.id.one_week);
        oneWeekText.setOnClickListener(periodClickListener);
        // This reuses the one_mouth id that the listener tests for the month period, keeping the
        // click and restore paths pointed at the same view.
        oneMonthText = (TextView) findViewById(R.id.one_mouth);
        oneMonthText.setOnClickListener(periodClickListener);
        oneQuarterText = (TextView) findViewById(R.id.one_quarter);
        oneQuarterText.setOnClickListener(periodClickListener);
        oneYearText = (TextView) findViewById(R.id.one_year);
        oneYearText.setOnClickListener(periodClickListener);
        
        // The icon ids follow an iv_ prefix pattern that mirrors the text ids. Each icon field is
        // paired by name with its text field in every toggle and restore step.
        oneMinuteIcon = findViewById(R.id.iv_one_minutes);
        threeMinuteIcon = findViewById(R.id.iv_three_minutes);
        fiveMinuteIcon = findViewById(R.id.iv_five_minutes);
        tenMinuteIcon = findViewById(R.id.iv_ten_minutes);
        fifteenMinuteIcon = findViewById(R.id.iv_fifteen_minutes);
        thirtyMinuteIcon = findViewById(R.id.iv_thirty_minutes);
        oneHourIcon = findViewById(R.id.iv_one_hour);
        twoHourIcon = findViewById(R.id.iv_two_hour);
        threeHourIcon = findViewById(R.id.iv_three_hour);
        fourHourIcon = findViewById(R.id.iv_four_hour);
        oneDayIcon = findViewById(R.id.iv_one_day);
        oneWeekIcon = findViewById(R.id.iv_one_week);
        oneMonthIcon = findViewById(R.id.iv_one_mouth);
        oneQuarterIcon = findViewById(R.id.iv_one_quarter);
        oneYearIcon = findViewById(R.id.iv_one_year);
    }

    /**
     * Returns whether the given label currently appears in the stored "kline_date" string. It
     * reads and parses that string on every call instead of using the runtime list, so the answer
     * follows whatever the runtime config holds at the time of the click.
     */
    public boolean existKinedate(String date) {
        String datetime = HsConfiguration.getInstance().getRuntimeConfig().getConfig("kline_date");
        // An empty or blank stored value means no period counts as present, so the listener takes
        // the add path for whichever cell was clicked.
        if (datetime.trim().length() == 0) {
            return false;
        }
        // The match is whole-token, not substring. With "15分钟:1日" stored, asking for "5分钟" returns
        // false, because equals compares each token exactly and "15分钟" is a different token.
        String[] strs = datetime.split(":");

        // The loop returns on the first equal token, so duplicates in the stored string do not
        // change the result.
        for (String str : strs) {
            if (str.equals(date)) {
                return true;
            }
        }
        return false;

    }
    
}
