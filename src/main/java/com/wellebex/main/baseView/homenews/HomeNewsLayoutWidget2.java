/*
 * Builds the home news block by inflating a layout into the container, wiring three "more"
 * controls to the news list page, and embedding a HomeNewsFragment that shows a page built from a
 * fixed path plus the channel id. The fragment gets a back reference through setWidget, and its
 * resize callback writes into the public newsLayout and fragmentContainer fields and signals this
 * widget's handler. getView assigns those fields before it shows the fragment. reloadNews reloads
 * the fragment with the configured news URL and needs getView to have run first.
 */
package com.wellebex.main.baseView.homenews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.home.manager.UiManager;
import com.wellebex.business.hswidget.DataInterface;
import com.wellebex.business.lightcore.LightCore;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;

/**
 * 期货资讯layout
 *
 */
public class HomeNewsLayoutWidget2 extends DataInterface
{
	private ViewGroup contentView;
	
	/**
	 * Public so that HomeNewsFragment.resize can set its size; it is assigned in getView.
	 */
	public LinearLayout newsLayout;
	private ImageView moreNewsIcon;
	private TextView moreNewsText;
	private String imei = HsConfiguration.getInstance().getRuntimeConfig().getDeviceId();
	public FrameLayout fragmentContainer;
	public HomeNewsFragment newsFragment;
	
	public HomeNewsLayoutWidget2(Activity activity, Handler handler, ScrollView inflatelayout)
	{
		super(activity, handler);
	}

	@Override
	public void onCreate()
	{
		resetLayout();
	}

	private void resetLayout()
	{		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public void getView(ViewGroup container)
	{

		LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		int layoutId = R.layout.hslight_home_newzixunlayout;

		// Because a root is passed, the layout is attached and container itself is returned.
		// contentView is therefore the container, and the lookups search all of it.
		contentView = (ViewGroup) mInflater.inflate(layoutId, container);
		newsLayout = (LinearLayout) contentView.findViewById(R.id.new_linlayout);

		String homeBannerTitle = HsConfiguration.getInstance().getParamConfig().getConfig("home_banner_info_title");

		moreNewsIcon = (ImageView) contentView.findViewById(R.id.morenews);
		moreNewsText = (TextView) contentView.findViewById(R.id.morenews_text);

		TextView moreNewsButton = (TextView) contentView.findViewById(R.id.home_textonclick);
		moreNewsButton.setText(homeBannerTitle);
		// All three controls open page "1-18" with an identical bundle: the same id under jumpId
		// and a fixed title.
		moreNewsIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("jumpId", "1-18");
				bundle.putString("title_name", "期货资讯");

				UiManager.getInstance().openPage("1-18", bundle);
			}
		});
		moreNewsText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("jumpId", "1-18");
				bundle.putString("title_name", "期货资讯");

				UiManager.getInstance().openPage("1-18", bundle);
			}
		});

		(contentView.findViewById(R.id.iv_more)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("jumpId", "1-18");
				bundle.putString("title_name", "期货资讯");

				UiManager.getInstance().openPage("1-18", bundle);
			}
		});

		String serverUrl = HsConfiguration.getInstance().getParamConfig().getConfig("home_information_url");// 取公告前，先取出url
		String infoUrl = serverUrl + "&user_impType=android" + "&openid=" + imei + "&pageSize=3";
		// The fragment's page URL is a fixed path with the build's channel id appended as chnl;
		// for example, channel id "abc" gives "…&chnl=abc".
		String lightUrl = "info.vhost.light.com/model/shouye_app.html?levelType=0&pageSize=3&chnl=" + Tool.getChannelId();
		fragmentContainer = (FrameLayout) contentView.findViewById(R.id.home_news_fragment);
		// The bundle pairs the host container with the page URL, and showPage then hosts the
		// fragment in this activity.
		Bundle bundle = LightCore.createBundle(fragmentContainer, lightUrl);

		newsFragment = new HomeNewsFragment();
		// Set before the page is shown so that the page's resize calls find this widget; resize
		// calls made while widget is null are dropped.
		newsFragment.setWidget(this);
		LightCore.showPage(bundle, newsFragment, activity);
	}

	/**
	 * Loads the configured news URL, not the page URL used in getView, into the existing fragment.
	 * newsFragment is null until getView runs, so an earlier call throws.
	 */
	public void reloadNews() {
		String serverUrl = HsConfiguration.getInstance().getParamConfig().getConfig("home_information_url");// 取公告前，先取出url
		String infoUrl = serverUrl + "&user_impType=android" + "&openid=" + imei + "&pageSize=3";
		newsFragment.loadUrl(infoUrl);
	}

	/**
	 * Overriden method is invoked on receiving data
	 */
	@Override
	public void receiveData(INetworkEvent event)
	{
	}

	@Override
	public void onResume()
	{

	}

	@Override
	public void onPause()
	{

	}
}
