/*
 * Steps the user through a sequence of full-screen guide views, one popup per view, and dims the
 * activity underneath. The caller starts it with showCurrent(). This object is the click listener
 * of every guide view, so each tap advances through next() until the last view. A tap on the last
 * view stores "false" under the stock-detail or trade guide key in the parameter config and closes
 * the popup. Each popup reports its dismissal to onDismiss, which removes the dimming, and
 * dismiss() sets a flag that cancels a show still waiting on its delay.
 */
package com.wellebex.business.hswidget.popwindow;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.Tool;

public class GuidPopwindow implements OnClickListener, OnDismissListener {
    
	private View[] guideViews = null;
	/**
	 * Index into guideViews of the view being shown; it starts at 0, so the first showCurrent call
	 * shows the first view.
	 */
	private int currentIndex = 0;
	private Activity activity;
	private PopupWindow popupWindow;
	private int guideType = 0;
	/**
	 * Set by dismiss() and cleared by showCurrent, so a show still waiting out its 200 ms delay is
	 * skipped after an outside dismiss.
	 */
	private boolean dismissRequested = false;
	
	public static final int TYPE_STOCK_DETAIL = 1;
	public static final int TYPE_TRADE = 2;
	
	public GuidPopwindow(View[] guideViews,Activity activity,int guideType)
	{
		this.guideViews = guideViews;
		this.activity = activity;
		this.guideType = guideType;
		for(int i = 0;i < guideViews.length;i++)
		{
			guideViews[i].setOnClickListener(this);
		}
	}
	
	public boolean isGuideShowing()
	{
		if (popupWindow != null) {
			return popupWindow.isShowing();
		}else {
			return false;
		}
	}
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	public void onClick(View v) {
		
		// A tap on the last view in the array ends the guide; a tap on any earlier view moves to
		// the next one.
		if(currentIndex + 1 == guideViews.length)
		{
			// Guide types other than the two constants store nothing and only close the popup.
			if(guideType == TYPE_STOCK_DETAIL)
			{
				HsConfiguration.getInstance().getParamConfig().setValue("is_show_stock_detail_guide", "false");
			}else if(guideType == TYPE_TRADE)
			{
				HsConfiguration.getInstance().getParamConfig().setValue("is_show_trade_guide", "false");
			}
			
			if(popupWindow != null)popupWindow.dismiss();
		}else{
			next();
		}
	}
	
	public void next()
	{
		currentIndex++;
		showCurrent();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void showCurrent()
	{
		dismissRequested = false;
		// Closing the previous step's popup fires onDismiss, which removes the dimming; the lines
		// below dim the window again for the new popup, so this order must stay.
		if(popupWindow != null)popupWindow.dismiss();
	    popupWindow = new PopupWindow(guideViews[currentIndex], LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setFocusable(true);
		
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// A half-transparent activity window plus FLAG_DIM_BEHIND darkens the screen behind the
		// guide; onDismiss reverts both.
		params.alpha = 0.5f;
		
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
		popupWindow.setOutsideTouchable(true);
		
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point point = new Point();
		
		// Display.getSize exists from API 13; older versions fall back to the width and height
		// getters.
		if (Build.VERSION.SDK_INT >= 13) {
			display.getSize(point); 
		}else {
			point.set(display.getWidth(), display.getHeight());
		}
		
		final int statusBarHeight = Tool.getStatusBarHeight();
    	int viewHeight = point.y - statusBarHeight;
    	
    	if(!activity.isFinishing())
    	{
	    	// The show waits 200 ms and checks dismissRequested and the activity state again when
	    	// it runs, because the guide may be dismissed or the activity may finish in between.
	    	new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					if(!dismissRequested && !activity.isFinishing())
					{
						popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, statusBarHeight);
					}
				}
			}, 200);
    	}
		
    	if(Tool.needsHeightAdjustment())
    	{
    		// Subtracts a further 5/3 of the status bar height with integer math, e.g. status bar
    		// 60 on a 1920 screen: 60*2/3 = 40, plus 60 = 100, so 1920 − 60 − 100 = 1760.
    		viewHeight -= statusBarHeight * 2/3 + statusBarHeight;
    	}
    	
		// Size and position are applied before the delayed show runs, so the popup appears below
		// the status bar at the computed height.
		popupWindow.setWidth(point.x);
		popupWindow.setHeight(viewHeight);
		popupWindow.update(0, statusBarHeight, point.x, viewHeight);
		popupWindow.setOnDismissListener(this);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	public void onDismiss() {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.alpha = 1.0f;
		
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
	}
	
	public void dismiss()
	{
		dismissRequested = true;
		if(popupWindow != null)popupWindow.dismiss();
	}
}
