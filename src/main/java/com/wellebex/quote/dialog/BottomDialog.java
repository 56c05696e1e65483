/*
 * Shows a list of strings in a full-width dialog pinned to the bottom of the screen. In plain mode
 * the strings go into an ArrayAdapter, and a row click reports its position to Dialogcallback and
 * cancels the dialog. In custom mode the strings go into items and are drawn by the inner
 * BaseAdapter, which marks the row equal to selectedItem. Clicks in that mode reach only a
 * listener given to setOnItemClickListener. Call setItems before show, and in plain mode call
 * setCallback before the user can tap a row.
 */
package com.wellebex.quote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.quote.R;

import java.util.ArrayList;
import java.util.List;

public class BottomDialog {
	private ArrayList<String> items;
	private Context context;
	private Dialog dialog;
	private String selectedItem;
	private ListView listView;
	private AdapterView.OnItemClickListener itemClickListener;
	private boolean useCustomAdapter;
	private ArrayAdapter<String> arrayAdapter;
	private Dialogcallback callback;

	public BottomDialog(Context context, boolean useCustomAdapter) {
		this(context, useCustomAdapter, true);
	}

	/**
	 * cancelOnTouchOutside: whether a tap outside the list closes the dialog.
	 */
	public BottomDialog(Context context, boolean useCustomAdapter, boolean cancelOnTouchOutside) {
		this.context = context;
		this.useCustomAdapter = useCustomAdapter;
		// Built in both modes because setItems clears it on every call; in custom mode it simply
		// stays empty.
		arrayAdapter = new ArrayAdapter<String>(context, R.layout.switch_item_layout);

		dialog = new Dialog(context, R.style.MyDialogTopRight);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.bottom_dialog_list);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        Window dialogWindow = dialog.getWindow(); 
        // Window attributes are adjusted after setContentView so the dialog spans the screen width
        // and sits at the bottom.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; 
        lp.gravity = Gravity.BOTTOM; 
        dialogWindow.setAttributes(lp);

		listView = (ListView) dialog.findViewById(R.id.bottom_list);
		
		// Custom mode installs no listener here, so row taps do nothing until
		// setOnItemClickListener is called.
		if(useCustomAdapter){
			
		}else{
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position is the index in the array or list last passed to setItems.
					callback.dialogdo(position);
					dialog.cancel();
				}
			});
		}
	
	}

	
	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return itemClickListener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		// This replaces the plain-mode listener from the constructor as well, so after this call
		// Dialogcallback is no longer notified.
		this.itemClickListener = itemClickListener;
		// 如果在listView设置OnItemClickListener之前设置了OnItemClickListener, 这里就需要再listView上动态的设置一遍.
		listView.setOnItemClickListener(getOnItemClickListener());
	}

	/**
	 * Reads items only when the list draws, so it reflects the latest setItems call. getItem
	 * returns null and getItemId returns 0, so callers must work from positions.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and every row is inflated fresh, so previously marked rows
			// are never reused.
			View v = LayoutInflater.from(context).inflate(R.layout.switch_item_new_layout, null);
			TextView textView = (TextView) v.findViewById(R.id.switemtext);
			ImageView im = (ImageView) v.findViewById(R.id.rem_image);
			textView.setText(items.get(position));
			// In custom mode selectedItem may be left unset, and then no row is marked. Only the row
			// equal to it gets the marker image.
			if (selectedItem != null && selectedItem.equals(items.get(position))) {

				im.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.remenber));
			}
			return v;
		}
	};


	public void setItems(String[] strings) {
		// Each call starts a new items list and empties arrayAdapter, so only one of them is
		// filled. For example, {"A","B"} in plain mode leaves arrayAdapter holding A and B and
		// items empty.
		items = new ArrayList<String>();
		int length = strings.length;
		arrayAdapter.clear();
		for (int i = 0; i < length; i++) {
			if(useCustomAdapter){
				items.add(strings[i]);
			}else{
				arrayAdapter.add(strings[i]);
			}
		}
		if(useCustomAdapter){
			listView.setAdapter(adapter);
		}else{
			listView.setAdapter(arrayAdapter);
		}
	}

	/**
	 * Behaves the same as the array overload, but takes a List.
	 */
	public void setItems(List<String> list) {
		items = new ArrayList<String>();
		arrayAdapter.clear();
		for (int i = 0; i < list.size(); i++) {
			if(useCustomAdapter){
				items.add(list.get(i));
			}else{
				arrayAdapter.add(list.get(i));
			}
		}
		if(useCustomAdapter){
			listView.setAdapter(adapter);
		}else{
			listView.setAdapter(arrayAdapter);
		}
	}

	public void setSelectedItem(String selectedItem) {
		// Only the custom adapter reads this, at draw time; set it before show so the rows render
		// with the marker. Plain mode ignores it.
		this.selectedItem = selectedItem;
	}

	public void setCallback(Dialogcallback callback) {
		this.callback = callback;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public interface Dialogcallback {
		void dialogdo(int position);
	};

}
