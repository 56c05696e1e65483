/*
 * Settings page with one check box that picks whether price change is compared with the previous
 * settlement or the previous close, stored under the runtime config key funck_price_compare. Setup
 * reads the stored value to set the box and the counter's parity; each click then derives the new
 * value from the parity and writes it back at once.
 */
package com.wellebex.quote.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.gmubase.utils.StatusBarUitl;
import com.wellebex.quote.R;

public class FunckPriceSet extends AbstractBaseActivity {

	private CheckBox preCheckBox;
 	private RelativeLayout rootLayout;
 	private int clickCount=0;// 偶数：昨结，奇数：昨收
 	private String compareType;
 	/**
 	 * Read once when the activity is constructed; "1" switches the check box to the blue drawable.
 	 */
 	private String themeStyle= HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style");

	@Override
	protected void onWellebexInitPage() {
        StatusBarUitl.setStatusTextColor(true,this); // 设置状态栏字体颜色
		preCheckBox = (CheckBox)findViewById(R.id.pre_set);
		if("1".equals(themeStyle)){
			preCheckBox.setButtonDrawable(R.drawable.seting_jisuan_checkbox_checked_style_blue);
		}
		compareType = HsConfiguration.getInstance().getRuntimeConfig().getConfig("funck_price_compare");
		// Any stored value other than 昨结, including none, starts as 昨收 with the box checked and an
		// odd count.
		if ("昨结".equals(compareType)) {
			preCheckBox.setChecked(false);
			clickCount=0;
		} else {
			preCheckBox.setChecked(true);
			clickCount = 1;
		}
		rootLayout = (RelativeLayout) findViewById(R.id.layout);

			preCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The parity flips on every click from the starting value; for example,
					// starting at 1, the first click gives 2 and stores 昨结.
					clickCount++;
					if (clickCount % 2 == 0) {
						preCheckBox.setSelected(false);
						compareType = "昨结";
					} else {
						compareType = "昨收";
						preCheckBox.setSelected(true);
					}
					HsConfiguration.getInstance().getRuntimeConfig().setConfig("funck_price_compare", compareType);
				}
			});
	}

    @Override
	 protected void onSetContentView(Context context,ViewGroup root) {
		 View.inflate(this, R.layout.funckprice, getMainLayout());
	 }
    
    @Override
    protected CharSequence getCustomeTitle() {  
    	return "涨跌计算比较价格";  
    }

	@Override
	public void onResume() {
		super.onResume();
	}
}
