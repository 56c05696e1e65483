/*
 * Maps each position to a holder class through the delegate and gives each class a view type
 * number in the order it is first seen. onCreateViewHolder turns the type back into a class, reads
 * the layout name from its RLayout annotation, inflates that layout and calls the holder's (View)
 * constructor. onBindViewHolder passes the item and its position, asks the holder to bind, and
 * attaches any click listeners. A type must be assigned by getItemViewType before a holder of that
 * type can be created.
 */
package com.wellebex.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.widget.listener.OnItemClickListener;
import com.wellebex.widget.listener.OnItemLongClickListener;
import com.wellebex.widget.view.RViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter whose rows are RViewHolder classes chosen per position by a delegate. A
 * holder is built through its (View) constructor from the layout its RLayout annotation names.
 */
public class RAdapter<T> extends RecyclerView.Adapter<RViewHolder<T>> {
    private final Context context;
    private final RAdapterDelegate<T> delegate;
    /**
     * The list index is the view type; entries are only added, and indexOf compares the Class
     * objects.
     */
    private final List<Class<? extends RViewHolder>> holderClasses = new ArrayList<>();
    private List<T> dataList;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public RAdapter(Context context, List<T> dataList, RAdapterDelegate<T> delegate) {
        this.context = context;
        this.dataList = dataList;
        this.delegate = delegate;
    }

    /** Shows the given list (held by reference); null shows nothing. */
    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Class<? extends RViewHolder> holderClass = delegate.getViewHolderClass(position);
        // Example: classes A, B, A for positions 0, 1, 2 give types 0, 1, 0.
        int type = holderClasses.indexOf(holderClass);
        if (type < 0) {
            holderClasses.add(holderClass);
            type = holderClasses.size() - 1;
        }
        return type;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public RViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Class<? extends RViewHolder> holderClass = holderClasses.get(viewType);
        RLayout layout = holderClass.getAnnotation(RLayout.class);
        if (layout == null) {
            throw new IllegalStateException(holderClass.getName() + " has no @RLayout");
        }
        // The layout is looked up by name at runtime in the app's package, so the annotation holds
        // a resource name rather than an R id.
        int layoutId = context.getResources().getIdentifier(layout.layoutName(), "layout", context.getPackageName());
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        try {
            // getConstructor needs a public constructor taking one View.
            return holderClass.getConstructor(View.class).newInstance(itemView);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + holderClass.getName(), e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RViewHolder<T> holder, final int position) {
        // The data must be set before bindAppItem, which binds from it.
        holder.setData(dataList.get(position), position);
        holder.bindAppItem();
        if (itemClickListener != null) {
            // The position is read when the click happens rather than captured here, so rows that
            // have moved since binding report where they are now.
            holder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(v, holder.getBindingAdapterPosition()));
        }
        // Listeners are attached only while set, so a listener added later takes effect when a row
        // is next bound.
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(
                    v -> itemLongClickListener.onItemLongClick(v, holder.getBindingAdapterPosition()));
        }
    }
}
