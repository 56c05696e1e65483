/*
 * Runs a flipping strip of announcements inside a parent view. getView inflates the flipper into
 * the parent and starts it, and onCreate reads the "marquee" setting to choose which announcement
 * type to accept. receiveData parses matching events into three parallel lists, then rebuilds one
 * TextView per title on the UI thread; tapping a text forwards that row's title, date and serial
 * number to page "1-18-2". getView has to run before data arrives, because showItems writes into
 * container.
 */
package com.wellebex.main.baseView.mainInfo.marquee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.wellebex.armo.sdk.common.busi.info.InfoGetSerialNoPacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.DataInterface;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementWidget extends DataInterface {
    /**
     * The ViewFlipper found in getView; it is null until getView runs.
     */
    private ViewGroup container = null;
    private String marqueeType = null; // 公告类型
    private int scrollInterval = 15;
	private InfoGetSerialNoPacket serialNoPacket;


    private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the index set in showItems, which is the same position in titles, dates
			// and serialNos.
			int index = ((Integer) v.getTag()).intValue();

			Intent intent = new Intent();
			intent.putExtra("content_title_key", titles.get(index));
			intent.putExtra("info_date", dates.get(index));
			intent.putExtra("content_key", "");
			intent.putExtra("info_serial", serialNos.get(index));
			ForwardUtils.forward(activity, "1-18-2", intent);
		}
	};
	//这几个list用于保存收到的消息
	private ArrayList<String> titles = new ArrayList<String>();
	/**
	 * receiveData appends to all three lists together, so index i describes the same row in each.
	 */
	private ArrayList<String> dates = new ArrayList<String>();
	private ArrayList<String> serialNos = new ArrayList<String>();

    public AnnouncementWidget(Activity activity, Handler messageHandler) {
        super(activity, messageHandler);
    }

    @Override
    public void onCreate() {
        // 获取marquee参数
        loadMarqueeConfig();
    }

    private void loadMarqueeConfig() {
        String marqueeConfig = HsConfiguration.getInstance().getParamConfig().getConfig("marquee");
        if (marqueeConfig != null && marqueeConfig.length() != 0) {
            // The setting is a type or alias:type, optionally followed by "-" and an interval. For
            // "n:T-20" the split gives ["n:T", "20"] and the colon is at 1, so marqueeType becomes
            // "T". scrollInterval becomes 20, with its current value passed to Tool.parseInt as
            // the fallback.
            String[] marqueeParamters = marqueeConfig.split("-");
            int pos = marqueeParamters[0].indexOf(":");
            if (pos == -1) {
                marqueeType = marqueeParamters[0]; // 没有别名
            } else { // 有别名
                marqueeType = marqueeParamters[0].substring(pos + 1);
            }
            if (marqueeParamters.length > 1) {
                scrollInterval = Tool.parseInt(marqueeParamters[1], scrollInterval);
            }
            clearState();
        }
    }

	private void showItems(List<String> items) {

		// Cleared first, so each call rebuilds the flipper from the whole list instead of
		// appending to it.
		container.removeAllViews();
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				TextView t = new TextView(activity);
				t.setId(i);
				t.setText(items.get(i));
				t.setMaxLines(1);
				t.setTextSize(16);
				t.setGravity(Gravity.CENTER);
				t.setTextColor(Color.argb(255, 51, 51, 51));
				t.setTag(Integer.valueOf(i));
				t.setOnClickListener(itemClickListener);
				
				container.addView(t, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				// Set inside the loop, so the box background appears only once there is at least
				// one item.
				container.setBackgroundResource(R.drawable.home_marqueeinfobox);
			}
		}
	}
	
    @Override
    public void getView(ViewGroup viewGroup) {

        LayoutInflater layoutInflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with viewGroup as the parent attaches the layout and returns the parent, so
        // the lookups below search the whole parent.
        View view = layoutInflator.inflate(R.layout.home_announcement_flipper_layout, viewGroup);

          container = (ViewGroup) view.findViewById(R.id.home_annu_container);
        // Alpha 0 keeps the container invisible until showItems sets the box background. The
        // container is later cast to ViewFlipper, so the layout must supply one under that id.
        container.setBackgroundColor(Color.argb(0, 255, 0, 0));
        ImageButton saleDepartmentButton = (ImageButton) view.findViewById(R.id.IB_sale_department);
        if (!HsConfiguration.getInstance().getParamConfig().getBoolean("sale_department_available")) {
            // 若未配置，则不显示“销售部门”按钮
            saleDepartmentButton.setVisibility(View.GONE);
        } else {
            saleDepartmentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ForwardUtils.forward(activity, "1-4-2");
                }
            });
        }
        ((ViewFlipper) container).startFlipping();

    }

    @Override
    public void receiveData(INetworkEvent iNetworkEvent) {
        if (iNetworkEvent.getFunctionId() == 20526) {
            // Only the first row is checked: if its type differs from marqueeType, the whole
            // packet is dropped. With no marquee setting, marqueeType is null and any non-empty
            // packet is dropped, while an empty packet passes and redraws the current lists.
            serialNoPacket = new InfoGetSerialNoPacket(iNetworkEvent.getMessageBody());
			//收集当前的消息
			if (serialNoPacket.nextRow() && !serialNoPacket.getInfoType().equals(marqueeType)) {
				return;
			}
			// Rewinds because the type check above consumed the first row.
			serialNoPacket.beforeFirst();
			while (serialNoPacket.nextRow()) {
				titles.add(serialNoPacket.getTitle());
				dates.add(serialNoPacket.getDate());
				serialNos.add(serialNoPacket.getSerialNo());
			}

			// Views are touched only on the UI thread; the owning view's Handler is what calls
			// this method.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showItems(titles);
				}
			});
		}
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    private void clearState() {
    }
}
