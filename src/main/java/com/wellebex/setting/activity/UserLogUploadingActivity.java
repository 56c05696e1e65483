/*
 * Lists saved log files, named by date, and uploads the chosen one together with the last four
 * digits of the user's phone number. loadLogList turns each path from UserLogUtils into a
 * UserLogData with a readable date and a sort time and hands the sorted list to a UserLogAdapter.
 * Tapping a row stores its position, and the submit button checks the phone input and the
 * selection before passing the file path to UserLogUploadPresenter. The presenter is attached to
 * this view during page setup and reports the outcome through handleResult.
 */
package com.wellebex.setting.activity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.utils.Tool;
import com.wellebex.common.utils.UserLogUtils;
import com.wellebex.gmubase.utils.StatusBarUitl;
import com.wellebex.setting.R;
import com.wellebex.setting.bean.UserLogData;
import com.wellebex.setting.inter.UserLogUploadConstract;
import com.wellebex.setting.presenter.UserLogUploadPresenter;
import com.wellebex.setting.widget.ClickSpanWidget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class UserLogUploadingActivity extends AbstractBaseActivity implements UserLogUploadConstract.View {

    private Button submitButton;
    private EditText phoneInput;
    private ListView logList;

    /**
     * -1 means no row has been tapped yet, and submit refuses to upload in that state.
     */
    private int selectedLogIndex = -1;

    private UserLogUploadPresenter presenter;

    @Override
    protected void onWellebexInitPage() {
        StatusBarUitl.setStatusTextColor(true, this);
        presenter = new UserLogUploadPresenter();
        presenter.attachView(this);
        phoneInput = (EditText) findViewById(R.id.phone_et);

        TextView topTxt = (TextView) findViewById(R.id.top_text);
        String spanText = "请输入" + "手机号后4位" + "，并上传对应日期的日志，以便我们提供技术支持";
        SpannableString spannableString = new SpannableString(spanText);
        // The span covers the phone-number phrase; its click handler is empty, so a tap on it does
        // nothing.
        ClickSpanWidget clickSpanWidget = new ClickSpanWidget(this) {
            @Override
            public void onClick(@NonNull View view) {
            }
        };
        // The span runs from index 3 to 9, the length of the lead-in phrase up to that length plus
        // the six characters of the phone phrase.
        spannableString.setSpan(clickSpanWidget, "请输入".length(),
                "请输入".length() + "手机号后4位".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        topTxt.setText(spannableString);
        // A transparent highlight hides the pressed background that appears when the span is
        // tapped.
        topTxt.setHighlightColor(getResources().getColor(R.color.transparent));
        // LinkMovementMethod is required for the TextView to pass taps to its clickable span.
        topTxt.setMovementMethod(LinkMovementMethod.getInstance());

        logList = (ListView) findViewById(R.id.log_list);
        submitButton = (Button) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank input or fewer than four characters is rejected, so "123" is refused while
                // "1234" passes.
                if (Tool.isTrimEmpty(phoneInput.getText().toString()) ||
                        phoneInput.getText().toString().length() < 4) {
                    Tool.showToast("请输入手机号后四位");
                    return;
                }
                if (selectedLogIndex < 0) {
                    Tool.showToast("请选择需要上传的日志");
                    return;
                }
                UserLogAdapter adapter = (UserLogAdapter) logList.getAdapter();
                List<?> datas = adapter.getDatas();
                // Guards against a stored position beyond the current list.
                if (datas.size() > selectedLogIndex) {
                    UserLogData data = (UserLogData) datas.get(selectedLogIndex);
                    presenter.upload(phoneInput.getText().toString(),
                            data.getPath());
                }
            }
        });

        logList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedLogIndex = i;
            }
        });
        loadLogList();
    }

    private void loadLogList() {
        // When this is null no adapter is set; submit still stops at the selection check because
        // no row can be tapped.
        List<String> logDirs = UserLogUtils.getInstance().getLogFiles();
        if (logDirs == null)
            return;

        List<UserLogData> adapterDatas = new ArrayList<>();
        for (String s : logDirs) {
            UserLogData data = new UserLogData();
            data.setPath(s);
            // The last path segment is expected in yyyy-MM-dd form; if parsing fails, time stays 0
            // and the raw segment is shown as the date.
            String date = s.substring(s.lastIndexOf("/") + 1);
            long time = 0;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date parsedDate = sdf.parse(date);
                time = parsedDate.getTime();
                date = new SimpleDateFormat("yyyy年MM月dd日").format(parsedDate);
            } catch (Exception e) {
            }
            data.setDate(date);
            data.setTime(time);
            adapterDatas.add(data);
            // The list is sorted after every addition; the final order comes from UserLogData's
            // own comparison.
            Collections.sort(adapterDatas);
        }

        UserLogAdapter adapter = new UserLogAdapter(this);
        adapter.setDatas(adapterDatas);
        logList.setAdapter(adapter);
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup group) {
        View.inflate(context, R.layout.user_log_uploading_activity, getMainLayout());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with presenter.attachView(this) in onWellebexInitPage.
        presenter.detachView();
    }

    @Override
    public void handleResult(boolean success) {
        // Called by the presenter when an upload finishes; only a success flag is passed in.
        if (success) {
            Tool.showToast("日志上传成功！");
        } else {
            Tool.showToast("日志上传失败！");
        }
    }

    @Override
    protected CharSequence getCustomeTitle() {
        return "上传运行日志";
    }
}
