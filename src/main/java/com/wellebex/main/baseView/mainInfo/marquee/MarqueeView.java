/*
 * Keeps an AnnouncementWidget only while visible. setVisibility(VISIBLE) creates the widget and
 * lets it fill this layout, and any other visibility pauses it, removes its views and drops it.
 * setActivity must be called first, or no widget is built.
 */
package com.wellebex.main.baseView.mainInfo.marquee;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;

public class MarqueeView extends LinearLayout {

	private Activity activity;
	private AnnouncementWidget announcementWidget;

	public MarqueeView(Context context) {
		super(context);
		initView(context);
	}

	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void initView(Context context) {
	}

	@Override
	public void setVisibility(int visibility) {

		if (visibility == VISIBLE) {
			if (announcementWidget == null && activity != null) {
				announcementWidget = new AnnouncementWidget(activity,
						messageHandler);
				announcementWidget.getView(this);
				// getView runs before onCreate so the container exists before any data can be
				// shown.
				announcementWidget.onCreate();
			}
		} else {
			if (announcementWidget != null) {
				announcementWidget.onPause();
				removeAllViews();
				announcementWidget = null;
			}
		}

		super.setVisibility(visibility);
	}

	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// msg.obj must be an INetworkEvent; events that arrive while no widget exists are
			// dropped.
			INetworkEvent event = (INetworkEvent) msg.obj;
			if (announcementWidget != null) {
				announcementWidget.receiveData(event);
			}
		}

	};

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
