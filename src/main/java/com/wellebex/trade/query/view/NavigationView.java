/*
 * Row of previous and next buttons inflated from a layout into this view; both start disabled, and
 * callers fetch them through the getters to enable them and attach listeners.
 */
package com.wellebex.trade.query.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wellebex.trade.R;

public class NavigationView extends LinearLayout {
	
	private Button preButton;
	
	private Button nextButton;

	public NavigationView(Context context) {
		super(context);
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true adds the inflated children directly under this LinearLayout, so
		// findViewById below finds them.
		layoutInflater.inflate(R.layout.winner_list_navigation_layout, this,true);
		
		preButton = (Button) findViewById(R.id.nav_pre_btn);
		preButton.setEnabled(false);
		nextButton = (Button) findViewById(R.id.nav_next_btn);
		nextButton.setEnabled(false);
	}
	
	public Button getPreButton() {
		return preButton;
	}
	
	public Button getNextButton() {
		return nextButton;
	}
}
