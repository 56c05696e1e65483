/*
 * Shows a text banner near the top of the activity that hides itself three seconds after each
 * showMessage call. The constructor inflates the layout and makes a tap on its layout2 container
 * dismiss the window. showMessage either shows the window at once or, when it is already visible,
 * posts a runnable that dismisses and re-shows it with the new text. In both cases a delayed
 * message with what=1 is queued, and the handler turns that message into dismiss().
 */
package com.wellebex.business.hswidget.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.business.R;
import com.wellebex.common.utils.Tool;

public class FutureTradeBackPopupWIndow extends PopupWindow {
	
	public final static int animStyleDialog  = android.R.style.Animation_Dialog;
	private final static int animStyleInputMethod  = android.R.style.Animation_InputMethod;
	
	private Activity activity;
	private View contentView = null;
	private WindowManager windowManager = null;
	private static FutureTradeBackPopupWIndow instance;
	private Context context = null;
	private TextView messageText;
	public Boolean autoHide = false;

	/**
	 * Release strings starting with "1." pick the dialog animation; every other release uses the
	 * input-method animation.
	 */
	private int animationStyle = Build.VERSION.RELEASE.startsWith("1.") ? animStyleDialog:animStyleInputMethod;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what)
			{
				case 1:
					dismiss();
					break;
			}
		}
	};
	
	public FutureTradeBackPopupWIndow(Activity activity) {
		super();
		this.activity = activity;
		contentView = this.activity.getLayoutInflater().inflate(R.layout.cjhb_popupwindow, null);
		
		setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setAnimationStyle(animationStyle);
		setContentView(contentView);
		// Not focusable, so key events and the soft keyboard stay with the activity while the
		// banner is up.
		setFocusable(false);
		setTouchable(true);
		setOutsideTouchable(false);
		
		LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.layout2);
		linearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		messageText = (TextView) contentView.findViewById(R.id.cjhb_text);
	}
	
	private void scheduleDismiss()
	{
		// Each call queues its own message without removing earlier ones, and the first one to
		// come due after 3000 ms calls dismiss().
		handler.sendEmptyMessageDelayed(1, 3000);
	}
	
	public void showMessage(final String text)
	{
		if(!isShowing())
		{
			messageText.setText(text);
			if(contentView == null)
				return;
			try
			{
				// Anchored to the top with a 65 dp y offset; an exception from showAtLocation is
				// only printed, and the banner stays hidden.
				showAtLocation(contentView,Gravity.TOP, 0, Tool.dpToPx(65));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}else {
			// The dismiss and the new show run together in one posted runnable, so the visible
			// banner is replaced by one showing the new text.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					dismiss();
					messageText.setText(text);
					if(contentView == null)
						return;
					try
					{
						showAtLocation(contentView,Gravity.TOP, 0, Tool.dpToPx(65));
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		
		scheduleDismiss();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
}
