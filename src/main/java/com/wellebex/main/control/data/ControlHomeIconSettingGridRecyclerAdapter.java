/*
 * Shows a grid of control icons, each with an image, a title and an edit badge, and routes taps
 * and drags according to two flags. When edit mode is off, a tap passes the item to the listener's
 * onItemClick. In edit mode with sort mode on, a tap goes to onSortItemClick, and a touch that
 * moves more than 100 ms after going down starts an ItemTouchHelper drag, which reorders the list
 * through onItemMove. In edit mode with sort mode off, a tap goes to onEditItemClick, and the
 * badge shows whether the item's serial number is already in the iconData list. The setters only
 * store values, so views already bound keep their old look until the caller triggers a rebind.
 */
package com.wellebex.main.control.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.business.center.CenterControlData;
import com.wellebex.business.center.ControlToolUtils;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.main.R;
import com.wellebex.main.utils.OnDragVHListener;
import com.wellebex.main.utils.OnItemMoveListener;

import java.util.ArrayList;
import java.util.List;

public class ControlHomeIconSettingGridRecyclerAdapter extends RecyclerView.Adapter implements OnItemMoveListener {

    /**
     * Moves that come within 100 ms of the finger going down do not start a drag, so a quick tap
     * in sort mode still reaches the click listener.
     */
    private static final long dragDelayMillis = 100L;
    private Context context;
    private LayoutInflater inflater;
    /**
     * This is the caller's own list, stored by reference. onItemMove reorders it in place, so the
     * caller's list holds the new order.
     */
    private List<CenterControlData> items;
    private ItemTouchHelper touchHelper;
    private ControlHomeIconSettingListListener listener;
    private boolean editMode;
    private boolean sortMode;
    /**
     * One timestamp shared by every holder. It is written on ACTION_DOWN and read on each
     * ACTION_MOVE of whichever item is being touched.
     */
    private long touchDownTime;
    /**
     * isAdded reads this, so it must be set before items are bound in edit mode with sort mode
     * off.
     */
    private ControlHomeIconData iconData;

    public void setListener(ControlHomeIconSettingListListener listener) {
        this.listener = listener;
    }

    public ControlHomeIconSettingGridRecyclerAdapter(Context context, ItemTouchHelper touchHelper) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.touchHelper = touchHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.control_home_icon_more_setting_item, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // getAdapterPosition returns NO_POSITION while the item is being removed or laid
                // out, so such clicks are ignored.
                if (position == RecyclerView.NO_POSITION) return;
                if (editMode) {
                    if (sortMode) {
                        addIcon(holder);
                    } else {
                        removeIcon(holder);
                    }
                } else {
                    if (listener != null) {
                        listener.onItemClick(items.get(position));
                    }
                }
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (editMode && sortMode) {
                    final int action = MotionEventCompat.getActionMasked(event);
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // For example, down at 1000 ms and a move at 1080 ms gives 80, so no
                            // drag starts; a move at 1150 ms gives 150 > 100, so startDrag runs,
                            // and it runs again on each later move.
                            final long intervalMillis = System.currentTimeMillis() - touchDownTime;
                            if (intervalMillis > dragDelayMillis) {
                                touchHelper.startDrag(holder);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            touchDownTime = 0L;
                            break;
                        default:
                            break;
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener still gets
                // the tap.
                return false;
            }
        });

        return holder;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements OnDragVHListener {

        private View rootView;
        private ImageView iconView;
        private ImageView editView;
        private TextView titleView;
        private boolean addable = true;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.image_view);
            editView = (ImageView) itemView.findViewById(R.id.img_edit);
            titleView = (TextView) itemView.findViewById(R.id.text_view);
        }

        @Override
        public void onDragSelected() {

        }

        @Override
        public void onDragClear() {

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder vh = (MyViewHolder) holder;
            //支持灰（夜间）白（日间）两种主题图标的切换显示
            if(HsConfiguration.getInstance().getParamConfig().getBoolean("is_future_light_control")){
                if (HsConfiguration.getInstance().getRuntimeConfig().isNightMode()){
                    ControlToolUtils.loadNightImage(items.get(position).getImg(), vh.iconView, context, R.drawable.icon_home_default);
                }else {
                    ControlToolUtils.loadDayImage(items.get(position).getImg(), vh.iconView, context, R.drawable.icon_home_default);
                }
            }else{
                ControlToolUtils.loadImage(items.get(position).getImg(), vh.iconView, context, R.drawable.icon_home_default);
            }
            vh.titleView.setText(items.get(position).getText());

            // In sort mode the badge is shown but its image is not set here, so it keeps whatever
            // the layout or an earlier bind gave it.
            if (editMode) {
                vh.rootView.setBackgroundResource(R.color._f5f5fa);
                vh.editView.setVisibility(View.VISIBLE);
                if (!sortMode) {
                    if (isAdded(items.get(position))) {
                        vh.editView.setImageResource(R.drawable.icon_home_added);
                        vh.addable = false;
                    } else {
                        vh.editView.setImageResource(R.drawable.icon_home_add);
                        vh.addable = true;
                    }
                }
            } else {
                vh.rootView.setBackgroundResource(R.color.transparent);
                vh.editView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Linear scan that matches on serial number with equals. The candidate's serial number is
     * dereferenced, so it must not be null. A null iconData or icon list fails here.
     */
    private boolean isAdded(CenterControlData data) {
        ArrayList<CenterControlData> list = iconData.getmIconList();
        for (int i = 0; i < list.size(); i++) {
            if (data.getSerialNo().equals(list.get(i).getSerialNo())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    private void addIcon(MyViewHolder holder) {
        int position = holder.getAdapterPosition();
        // The click listener has already excluded NO_POSITION, so this check only rejects
        // positions past the current end of the list.
        if (position > items.size() - 1) return;
        CenterControlData data = items.get(position);
        if (listener != null) {
            listener.onSortItemClick(data);
        }
    }

    private void removeIcon(MyViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position > items.size() - 1) return;
        CenterControlData data = items.get(position);
        if (listener != null) {
            listener.onEditItemClick(data);
        }
    }

    /**
     * Called through OnItemMoveListener while a drag passes over items. For example, [A,B,C] moved
     * from 0 to 2 becomes [B,C] after the remove and [B,C,A] after the insert, and notifyItemMoved
     * then animates only that one move.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        CenterControlData data = items.get(fromPosition);
        items.remove(fromPosition);
        items.add(toPosition, data);
        notifyItemMoved(fromPosition, toPosition);
    }

    public List<CenterControlData> getItems() {
        return items;
    }

    /**
     * The list is not copied and no notify call is made, so the caller must refresh the adapter
     * after replacing it.
     */
    public void setItems(List<CenterControlData> items) {
        this.items = items;
    }

    /**
     * Read on every click, touch and bind. Views already on screen change only when they are
     * rebound.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setSortMode(boolean sortMode) {
        this.sortMode = sortMode;
    }

    public ControlHomeIconData getIconData() {
        return iconData;
    }

    public void setIconData(ControlHomeIconData iconData) {
        this.iconData = iconData;
    }
}
