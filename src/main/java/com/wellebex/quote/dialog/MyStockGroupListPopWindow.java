/*
 * Pops up a list of the stock group names from MyStockTool and announces a picked group over
 * EventBus. Tapping a row posts an "update_current_stock_group" event carrying the name, records
 * it in the static currentGroupName, redraws the rows and closes the popup, while the edit button
 * opens route "1-7-2" instead. selectGroup reloads the names and sets the current group from
 * outside, keeping the adapter's list and the list used for click lookups the same.
 */
package com.wellebex.quote.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.common.event.EventAction;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.MyStockTool;
import com.wellebex.quote.R;
import com.wellebex.quote.holder.MyStockGroupListViewHolder;
import com.wellebex.quote.utils.QuoteViewDecoration;
import com.wellebex.widget.adapter.RAdapter;
import com.wellebex.widget.adapter.RAdapterDelegate;
import com.wellebex.widget.listener.OnItemClickListener;
import com.wellebex.widget.view.RViewHolder;
import com.wellebex.winner.skin_module.SkinManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyStockGroupListPopWindow extends PopupWindow implements RecyclerView.OnItemTouchListener {

    /**
     * Static, so every instance and any other class share one current group, and it outlives the
     * popup.
     */
    public static String currentGroupName  = "我的自选";

    public static final int animationStyle = android.R.style.Animation_Dialog;

    private Activity activity;

    private LinearLayout container;

    private RecyclerView recyclerView;

    private RAdapter<String> adapter;

    private boolean editMode = false;

    private List<String> groups;

    private View contentView;

    public MyStockGroupListPopWindow(Context context) {
        super(context);
        // The context must be an Activity, or this cast throws.
        activity = (Activity) context;
        groups = MyStockTool.getGroupNames();
        initView();

    }


    RAdapterDelegate adapterDelegate = new RAdapterDelegate() {
        @Override
        public Class<? extends RViewHolder> getViewHolderClass(int viewType) {
            return MyStockGroupListViewHolder.class;
        }
    };

    private void initView() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.mystock_group_list_layout, null);
        SkinManager.getInstance().applySkin(contentView);
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.pop_animation);
        // A non-null background lets outside touches dismiss a PopupWindow on older platform
        // versions, and with focusable false the activity underneath keeps key input.
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(contentView);
        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(true);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.mystock_recyclerview);
        // The adapter is given the same groups list that itemClickListener indexes, so a click
        // position maps to the row shown.
        adapter = new RAdapter<>(activity, groups, adapterDelegate);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(this);
        recyclerView.addItemDecoration(new QuoteViewDecoration(activity, 1, 6, 6));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter.setOnItemClickListener(itemClickListener);
        contentView.findViewById(R.id.edit_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardUtils.forward(activity, "1-7-2");
            }
        });
    }

    /**
     * Reapplies the skin and rebinds rows without reloading group names.
     */
    public void refresh() {
        SkinManager.getInstance().applySkin(contentView);
        adapter.notifyDataSetChanged();
    }


    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The event carries the name in its data, because currentGroupName is updated only
            // after posting.
            EventAction action = new EventAction("update_current_stock_group");
            action.setData(groups.get(position));
            EventBus.getDefault().post(action);
            currentGroupName = groups.get(position);
            adapter.notifyDataSetChanged();
            dismiss();
        }
    };



    public void selectGroup(String name){
        currentGroupName = name;
        // Reloads names so renamed or added groups appear, and hands the new list to the adapter
        // so click positions still index the rows on screen.
        groups = MyStockTool.getGroupNames();
        adapter.setDataList(groups);
        adapter.notifyDataSetChanged();

    }


    public boolean getEditMode() {
        return editMode;
    }


    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }


    /**
     * Returning false never takes touches from the RecyclerView, so row clicks still reach the
     * adapter's listener.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


}
