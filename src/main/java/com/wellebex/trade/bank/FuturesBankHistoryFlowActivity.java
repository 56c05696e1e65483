/*
 * Queries and lists flow history records for a date range and shows a divider between rows. Setup
 * inflates the layout, wires the list, creates the view model and fills both date fields with
 * today before the first query. Click listeners and the LiveData observer are attached after that.
 * Each query reads the two displayed dates back into plain form, validates them and hands them to
 * the view model. The resulting list comes back through the observer into showFlows, which toggles
 * the empty view and refreshes the adapter. A header item opens a configured help page.
 */
package com.wellebex.trade.bank;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.business.hswidget.header.HeaderTypeName;
import com.wellebex.business.utils.DialogUtils;
import com.wellebex.business.webview.HtmlActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ToastTools;
import com.wellebex.common.utils.Tool;
import com.wellebex.trade.R;
import com.wellebex.trade.bank.adapter.HistoryFlowAdapter;
import com.wellebex.trade.bank.vm.FuturesBankHistoryFlowViewModel;
import com.wellebex.trade.base.TradeAbstractActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FuturesBankHistoryFlowActivity extends TradeAbstractActivity implements View.OnClickListener{
    /**
     * Both date fields hold display-formatted text. query converts them back with
     * Tool.toPlainDate, so these views are the only store of the chosen range.
     */
    private TextView startDateTv;
    private TextView endDateTv;
    private TextView nearlyOneWeekTv;
    private TextView nearlyOneMonthTv;
    private TextView nearlyThreeMonthsTv;
    private TextView queryTv;

    private RecyclerView flowListView;
    private HistoryFlowAdapter adapter;
    private FuturesBankHistoryFlowViewModel viewModel;
    private LinearLayout noDataLayout;

    @Override
    protected void onSetContentView(Context context, ViewGroup viewGroup) {
        View.inflate(context, R.layout.activity_bank_history_flow, getMainLayout());
    }

    @Override
    protected void onWellebexInitPage() {
        super.onWellebexInitPage();
        startDateTv = findViewById(R.id.start_date_tv);
        endDateTv = findViewById(R.id.end_date_tv);
        queryTv = findViewById(R.id.query_tv);
        nearlyOneWeekTv = findViewById(R.id.nearly_one_week);
        nearlyOneMonthTv = findViewById(R.id.nearly_one_month);
        nearlyThreeMonthsTv = findViewById(R.id.nearly_three_months);
        noDataLayout = findViewById(R.id.ll_has_no_data);
        flowListView = findViewById(R.id.flow_list_view);

        adapter = new HistoryFlowAdapter(this);
        flowListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        flowListView.setAdapter(adapter);
        // Divider decoration: onDraw paints the drawable under each laid-out child except the last
        // visible one, and getItemOffsets reserves that height below each non-TextView child.
        flowListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // May be null if the drawable cannot be resolved; getItemOffsets then reserves no
            // space.
            private final Drawable divider = ContextCompat.getDrawable(FuturesBankHistoryFlowActivity.this, R.drawable.trade_bg_eeeeee);
            private Rect bounds = new Rect();

            @Override
            public void onDraw(@NonNull @NotNull Canvas c, @NonNull @NotNull RecyclerView parent, @NonNull @NotNull RecyclerView.State state) {
                // Save and restore leave the canvas state unchanged for whatever draws after the
                // decoration.
                c.save();
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();

                int childCount = parent.getChildCount();
                // Stopping at childCount - 1 leaves no divider under the last visible child. With
                // 0 or 1 children the loop does not run.
                for (int i = 0; i < childCount - 1; i++) {
                    View child = parent.getChildAt(i);

                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                    // The divider starts below the child's bottom margin and is as tall as the
                    // drawable's intrinsic height, which matches the offset reserved in
                    // getItemOffsets.
                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + divider.getIntrinsicHeight();
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
                c.restore();

            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if(divider == null) {
                    outRect.set(0, 0, 0, 0);
                    return;
                }

                // TextView rows get no bottom offset here, so nothing is reserved under them.
                if(!(view instanceof TextView)) {
                    outRect.set(0, 0, 0, divider.getIntrinsicHeight());
                }
            }
        });

        // initData must run first because it creates the view model that observeFlows, called from
        // bindClickListeners, subscribes to. The first query is sent before observing, but
        // LiveData still hands its latest value to the observer once the activity is active.
        initData();
        bindClickListeners();
    }

    private void initData() {
        viewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(FuturesBankHistoryFlowViewModel.class);
        // Start and end both begin as today, so the first query covers a single day.
        String currDate = formatDate(new Date());
        startDateTv.setText(Tool.toDisplayDate(currDate));
        endDateTv.setText(Tool.toDisplayDate(currDate));
        query();
    }

    /**
     * Builds a zero-padded yyyyMMdd string from the date's local calendar fields. Calendar.MONTH
     * is zero-based, hence the + 1. For example, month index 2 and day 5 become "03" and "05",
     * giving eight characters for four-digit years.
     */
    private String formatDate(Date date) {
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(date);

        StringBuilder builder = new StringBuilder();
        builder.append(currentDate.get(Calendar.YEAR));
        if ((currentDate.get(Calendar.MONTH) + 1) < 10) {
            builder.append("0");
        }
        builder.append(currentDate.get(Calendar.MONTH) + 1);
        if (currentDate.get(Calendar.DAY_OF_MONTH) < 10) {
            builder.append("0");
        }
        builder.append(currentDate.get(Calendar.DAY_OF_MONTH));
        return builder.toString();
    }

    private void bindClickListeners() {
        startDateTv.setOnClickListener(this);
        endDateTv.setOnClickListener(this);
        queryTv.setOnClickListener(this);
        nearlyOneWeekTv.setOnClickListener(this);
        nearlyOneMonthTv.setOnClickListener(this);
        nearlyThreeMonthsTv.setOnClickListener(this);
        observeFlows();
    }

    private void observeFlows() {
        viewModel.getFlowGroupsLiveData().observe(this, this::showFlows);
    }

    /**
     * Receives the view model's raw list of groups. The empty-state view tracks null or empty
     * results, while the adapter is handed the list unchanged, null included, and fully refreshed.
     */
    private void showFlows(List flowGroups) {
        if(flowGroups == null || flowGroups.isEmpty()) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
        adapter.setGroups(flowGroups);
        adapter.notifyDataSetChanged();
    }

    @Override
    public CharSequence getCustomeTitle() {
        return getString(R.string.activity_title_future_bank);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both date fields share one picker, and the listener is bound to the clicked view so the
        // chosen date lands in that field. Picking a date does not query by itself; the query
        // button does.
        if(R.id.start_date_tv == id || R.id.end_date_tv == id) {
            DialogUtils.createDatePickerDialog(this, createDateSetListener((TextView) v)).show();
        } else if (R.id.nearly_one_week == id) {
            // Preset buttons reset the end to today, move the start back 7, 31 or 92 days and
            // query at once.
            setRecentDays(7);
        } else if (R.id.nearly_one_month == id) {
            setRecentDays(31);
        } else if (R.id.nearly_three_months == id) {
            setRecentDays(92);
        } else if(R.id.query_tv == id) {
            query();
        }
    }

    private void setRecentDays(int days) {
        endDateTv.setText(Tool.toDisplayDate(formatDate(new Date())));

        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date(System.currentTimeMillis()));
        // Subtracting from the day field can go below 1, and the lenient Calendar rolls it into
        // earlier months. For example, on the 5th, going back 7 days gives day -2, which becomes
        // the 28th of a 30-day previous month.
        currentDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH) - days);
        startDateTv.setText(Tool.toDisplayDate(formatDate(currentDate.getTime())));

        query();
    }

    private DatePickerDialog.OnDateSetListener createDateSetListener(TextView textView) {
        return (view, year, month, dayOfMonth) -> setDateText(textView, view, year, month, dayOfMonth);
    }

    /**
     * DatePicker months are zero-based, so monthOfYear + 1 is written. The padding mirrors
     * formatDate, so picker and preset paths produce the same yyyyMMdd text before display
     * conversion.
     */
    private static void setDateText(TextView textView, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        final StringBuilder birthDate = new StringBuilder();
        birthDate.append(year);
        if ((monthOfYear + 1) < 10) {
            birthDate.append("0");
        }
        birthDate.append(monthOfYear + 1);
        if (dayOfMonth < 10) {
            birthDate.append("0");
        }
        birthDate.append(dayOfMonth);
        textView.setText(Tool.toDisplayDate(birthDate.toString()));
    }

    @Override
    protected void createTitleView() {
        super.createTitleView();
        // The key "head_text" must match the one checked in onHeaderClick.
        mHeaderView.addHeaderItems(1, new HeaderTypeName[]{new HeaderTypeName("head_text", "常见问题")});
    }

    @Override
    public void onHeaderClick(String key) {
        // Opens HtmlActivity with the URL from the "common_question_url" configuration entry. Any
        // other header key falls through to the base class.
        if (key.equals("head_text")) {
            Intent intent = new Intent();
            intent.setClass(this, HtmlActivity.class);
            intent.putExtra("key_url", HsConfiguration.getInstance().getParamConfig().getConfig("common_question_url"));
            intent.putExtra("activity_title_key", "常见问题");
            startActivity(intent);
        } else {
            super.onHeaderClick(key);
        }
    }

    private void query() {
        // Dates are read back from the displayed text, so whatever a preset, the picker or
        // initData last wrote is what gets queried.
        String startDate = Tool.toPlainDate(startDateTv.getText().toString());
        String endDate = Tool.toPlainDate(endDateTv.getText().toString());

        if (Tool.isEmpty(startDate)) {
            ToastTools.showToast(FuturesBankHistoryFlowActivity.this, "开始时间不能为空");
            return;
        }

        if (Tool.isEmpty(endDate)) {
            ToastTools.showToast(FuturesBankHistoryFlowActivity.this, "结束时间不能为空");
            return;
        }

        // Dates are compared as strings. For equal-length zero-padded digit strings like
        // formatDate's, string order equals date order, and equal dates pass.
        if (startDate.compareToIgnoreCase(endDate) > 0) {
            ToastTools.showToast(FuturesBankHistoryFlowActivity.this, "开始时间不能晚于结束时间");
            return;
        }

        // The result does not return here; it arrives through the LiveData observed in
        // observeFlows.
        viewModel.queryFlowHistory(startDate, endDate);
    }
}
