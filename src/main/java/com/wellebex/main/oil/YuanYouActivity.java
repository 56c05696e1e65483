/*
 * Screen that hosts two function grids, a NinecaseWidgetBase and a NinecaseWidgetAdded, and relays
 * lifecycle and network events to them. onWellebexInitPage builds each widget into its container,
 * makes a true callback from either widget finish the activity, and registers both in
 * dataInterfaces. mHandler forwards INetworkEvent messages to every registered widget and treats
 * any other message as a signal to dismiss the progress dialog. onResume and onPause forward to
 * the same list in registration order.
 */
package com.wellebex.main.oil;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.hswidget.DataInterface;
import com.wellebex.business.hswidget.NineCaseGridView;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.baseView.nineCaseWidget.NinecaseWidget;

import java.util.ArrayList;
import java.util.List;

public class YuanYouActivity extends AbstractBaseActivity {

    private LinearLayout baseFunctionLayout;
    private LinearLayout addedFunctionLayout;
    private ViewGroup functionContainer;
    /** 页面集合 */
    private List<ViewGroup> pageViews = null;

    int pageCount = 1;
    /**
     * Widgets are notified in the order they were added: base first, then added.
     */
    private ArrayList<DataInterface> dataInterfaces = new ArrayList<>();
    /**
     * Passed to both widgets when they are built. Network events fan out to all registered
     * widgets; any other message only dismisses the progress dialog, and errors from that are
     * ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof INetworkEvent) {
                INetworkEvent event = (INetworkEvent) msg.obj;
                for (DataInterface dataInterface : dataInterfaces) {
                    dataInterface.receiveData(event);
                }
            } else {
                try {
                    dismissProgressDialog();
                } catch (Exception e) {
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onWellebexInitPage() {
        // Both containers come from activity_yuan_you, so this depends on onSetContentView having
        // inflated that layout first.
        baseFunctionLayout = (LinearLayout) findViewById(R.id.base_function);
        addedFunctionLayout = (LinearLayout) findViewById(R.id.added_function);

        NinecaseWidgetBase baseNineCaseWidget = new NinecaseWidgetBase(this, mHandler);
        NinecaseWidgetAdded addedNinecaseWidget = new NinecaseWidgetAdded(this, mHandler);

        baseNineCaseWidget.getView(baseFunctionLayout);
        addedNinecaseWidget.getView(addedFunctionLayout);

        baseNineCaseWidget.setOnClickYuanYouListener(new NinecaseWidget.OnClickYuanYouListener() {
            @Override
            public void onClickYuanYou(boolean end) {
                if (end) {
                    YuanYouActivity.this.finish();
                }
            }
        });
        addedNinecaseWidget.setOnClickYuanYouListener(new NinecaseWidget.OnClickYuanYouListener() {
            @Override
            public void onClickYuanYou(boolean end) {
                if (end) {
                    YuanYouActivity.this.finish();
                }
            }
        });

        // Widgets are registered after getView has built their views, so onCreate and later
        // lifecycle calls act on existing views.
        dataInterfaces.add(baseNineCaseWidget);
        dataInterfaces.add(addedNinecaseWidget);
        for (DataInterface dataInterface : dataInterfaces) {
            dataInterface.onCreate();
        }
    }


    @Override
    protected void onSetContentView(Context context, ViewGroup mainLayout) {
        // Inflates into the base class's main layout rather than the mainLayout argument.
        View.inflate(context, R.layout.activity_yuan_you, this.getMainLayout() );
    }

    /**
     * 当Activity获得焦点时调用.
     */
    @Override
    protected void onResume() {
        super.onResume();
        View decorView = getWindow().getDecorView();
        // Asks for dark status bar icons and lets the content draw under the status bar with a
        // stable layout; this is reapplied on every resume.
        int uiOptions =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);
        for (DataInterface dataInterface : dataInterfaces) {
            dataInterface.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (DataInterface dataInterface : dataInterfaces) {
            dataInterface.onPause();
        }
    }

    /**
     * Returns at once for an empty config; otherwise builds one item per well-formed key:name
     * entry, skipping entries without a colon, and passes each entry's array index as the third
     * argument.
     */
    private void buildFunctionGrid(String functionConfig ) {
        if (Tool.isEmpty(functionConfig)) {
            return;
        }
        String[] functionArray = functionConfig.split(",");
        ArrayList<LinearLayout> itemViews = new ArrayList<>();
        NineCaseGridView gridview = (NineCaseGridView) functionContainer.findViewById(R.id.home_ninecase_item);
        for (int i = 0; i < functionArray.length; i++) {
            String functionInfo = functionArray[i];
            if (functionInfo == null || functionInfo.length() <= 0
                    || functionInfo.split(":").length < 2) {
                continue;
            }

            String key = functionInfo.split(":")[0];

            String name = functionInfo.split(":")[1];
            LinearLayout layout = createRelativeLayout(key, name, i);
            if (layout != null) {
                itemViews.add(layout);
            }
        }
    }

    /**
     * 创建功能页面视图
     */
    protected LinearLayout createRelativeLayout(String key, String name, int isHot) {
        Bundle bundle = new Bundle();
        LinearLayout layoutItem = (LinearLayout) getLayoutInflater().inflate(R.layout.home_function_item, null);
        ImageView iconView = (ImageView) layoutItem
                .findViewById(R.id.iv_icon_home);
        iconView.setImageResource(-1);
        TextView textView = (TextView) layoutItem.findViewById(R.id.tv_icon_home);
        textView.setText(name);
        bundle.putString("jumpId", key);
        bundle.putString("title_name", name);
        layoutItem.setTag(bundle);
        layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){

                }

            }
        });
        return layoutItem;
    }
}
