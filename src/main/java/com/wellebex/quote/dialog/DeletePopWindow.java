/*
 * Shows a bottom bar with cancel and delete buttons over an activity. The caller provides a list
 * of items, a map in which the value "1" marks a checked item, a keepCount and a listener. Delete
 * removes each checked item from the runtime configuration's kline dates and from the caller's own
 * list, then notifies the listener. Delete is refused with a toast when keepCount equals the list
 * size. Either button closes the bar.
 */
package com.wellebex.quote.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.utils.Tool;
import com.wellebex.quote.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DeletePopWindow extends PopupWindow {

	private static final String DELETE_ALERT = "请至少保留一个周期！";

	@SuppressWarnings("deprecation")
	public static final int DIALOG_ANIM_STYLE = android.R.style.Animation_Dialog;

	@SuppressWarnings("deprecation")
	private static final int INPUT_METHOD_ANIM_STYLE = android.R.style.Animation_InputMethod;

	/**
	 * The animation is chosen from the release string: versions starting with "1." get the dialog
	 * animation, and all others get the input-method one.
	 */
	private int animStyle = Build.VERSION.RELEASE.startsWith("1.") ? DIALOG_ANIM_STYLE : INPUT_METHOD_ANIM_STYLE;

	private LinearLayout container;
	private TextView cancelButton;
	private TextView deleteButton;

	private View contentView;
	private Activity activity;
	private int keepCount;
	private HashMap<String, String> checkedMap;
	private ArrayList<String> items;
	/**
	 * Lets the anonymous click listener dismiss this window.
	 */
	private DeletePopWindow self;

	public DeletePopWindow(Activity act) {
		activity = act;
		initView();
		self = this;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.cancel) {
				// Cancel also fires onDeleted, with nothing removed, so the listener cannot tell
				// the two buttons apart.
				listener.onDeleted();
				self.dismiss();
			} else if (id == R.id.delete) {
				// With 3 items and keepCount 3, the toast shows and nothing is removed; with
				// keepCount 1, deleteChecked runs. Both branches then dismiss.
				if (keepCount == items.size())
					Tool.showToast(DELETE_ALERT);
				else
					deleteChecked();
				self.dismiss();
			}
		}
	};

	private TestListener listener = null;

	private void initView() {
		contentView = LayoutInflater.from(activity).inflate(R.layout.daletepopwindows, null);
		setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, Tool.dpToPx(54.0F));
		setBackgroundDrawable(new BitmapDrawable());

		setAnimationStyle(animStyle);

		setHeight(Tool.dpToPx(54.0F));
		setWidth(300);

		setContentView(contentView);

		cancelButton = (TextView) contentView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(clickListener);

		deleteButton = (TextView) contentView.findViewById(R.id.delete);

		deleteButton.setOnClickListener(clickListener);

		// Not focusable, so the activity underneath keeps input focus, and touches outside the bar
		// are not delivered to it.
		setFocusable(false);
		setTouchable(true);
		setOutsideTouchable(false);

	}

	private void deleteChecked() {
		// Walking backwards keeps the unvisited indices valid while removing. For [A,B,C] with A
		// and C checked: i=2 removes C, i=1 keeps B, i=0 removes A, leaving [B].
		for (int i = items.size() - 1; i >= 0; i--) {
			if ("1".equals(checkedMap.get(items.get(i)))) {
				HsConfiguration.getInstance().getRuntimeConfig().removeKlineDate(items.get(i));
				items.remove(i);
			}
		}
		// The listener is called once after the loop, even if nothing was checked.
		listener.onDeleted();
	}

	public void toggle() {
		// Anchors to the decor view at bottom centre when hidden, and otherwise dismisses.
		if (!isShowing())
			showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		else
			dismiss();
	}

	public void setItems(ArrayList<String> items) {
		// Stores the caller's list itself, so deleteChecked removes entries from the caller's
		// copy.
		this.items = items;
	}

	public void setCheckedItems(HashMap<String, String> checkedMap, int keepCount) {
		// Keys whose value is missing or anything other than "1" are left in place by
		// deleteChecked.
		this.checkedMap = checkedMap;
		this.keepCount = keepCount;
	}

	public void setListener(TestListener l) {
		listener = l;
	}

	public interface TestListener {

		public void onDeleted();

	}

}
