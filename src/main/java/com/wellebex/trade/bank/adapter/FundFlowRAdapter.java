/*
 * Generic RecyclerView adapter that builds its holders by reflection. A delegate names a holder
 * class per position. getItemViewType registers each new class in holderClasses and returns its
 * index as the view type, and createHolder maps that index back to a class and inflates the layout
 * named by its RLayout annotation. Full binds copy position, item and the adapter's selected
 * position into the holder before calling bindView, while binds with payloads go straight to
 * onPartialBind. The items list passed in is kept by reference and mutated by the replace methods.
 */
package com.wellebex.trade.bank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.widget.adapter.RLayout;
import com.wellebex.widget.listener.OnItemClickListener;
import com.wellebex.widget.listener.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

public class FundFlowRAdapter<T> extends  RecyclerView.Adapter{
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FundFlowRViewHolder)holder,position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindHolder((FundFlowRViewHolder)holder,position,payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FundFlowRAdapter(Context context, List<T> items, FlowFundRAdapterDelegate<T> delegate) {
        this.context = context;
        this.items = items;
        this.delegate = delegate;
        holderClasses = new ArrayList<>();
    }


    protected Context context;

    protected List<T> items;

    private FlowFundRAdapterDelegate<T> delegate;

    /**
     * Changed only through setSelectedPosition, which does not notify. Holders see a new value at
     * their next full bind.
     */
    protected int selectedPosition = RecyclerView.NO_POSITION;

    private List<Class<? extends FundFlowRViewHolder<T>>> holderClasses;

    private Object extra;

    public FundFlowRViewHolder<T> createHolder(ViewGroup parent, int viewType) {
        try {
            // The viewType is an index into holderClasses, valid because RecyclerView asks
            // getItemViewType for a position before creating a holder of its type.
            Class<? extends FundFlowRViewHolder<T>> holderClass = holderClasses.get(viewType);
            int layoutId = getLayoutId(holderClass);
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            // Requires a public constructor taking exactly one View. Any failure in lookup,
            // inflation or construction is printed and null is returned.
            FundFlowRViewHolder<T> holder = holderClass.getConstructor(View.class).newInstance(itemView);
            holder.setAdapter(this);
            return holder;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Classes are appended only once, so indices stay stable. For example, if positions 0, 1
        // and 2 map to classes A, B and A, the view types are 0, 1 and 0.
        Class<? extends FundFlowRViewHolder<T>> holderClass = delegate.getHolderClass(position);
        if (!holderClasses.contains(holderClass)) {
            holderClasses.add(holderClass);
        }
        return holderClasses.indexOf(holderClass);
    }

    /**
     * Click listeners capture the position at bind time and are attached only if a listener is
     * already set. Any exception during bind is printed, and the row is hidden with its listeners
     * removed.
     */
    public void bindHolder(FundFlowRViewHolder<T> vh, final int position) {
        try {
            // A recycled view may have been made INVISIBLE by an earlier failed bind, so
            // visibility is restored first.
            vh.itemView.setVisibility(View.VISIBLE);
            vh.setPosition(position);
            vh.setItem(items.get(position));
            vh.setSelectedPosition(selectedPosition);
            vh.bindView();
            if (itemClickListener != null) {
                vh.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(v, position);
                    }
                });
            }
            if (itemLongClickListener != null) {
                vh.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return itemLongClickListener.onItemLongClick(v, position);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            vh.rootView.setOnClickListener(null);
            vh.rootView.setOnLongClickListener(null);
            vh.itemView.setVisibility(View.INVISIBLE);
            return;
        }
    }

    public void bindHolder(@NonNull FundFlowRViewHolder<T> holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full rebind. Otherwise the holder updates itself from the payloads
        // and keeps the item and position stored at its last full bind.
        if (payloads.isEmpty()) {
            bindHolder(holder, position);
        } else {
            holder.onPartialBind(position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Replaces rather than appends. It clears the selection, reports the old range as removed,
     * refills the list and reports the new range as inserted at 0. A null argument leaves the list
     * empty.
     */
    public void appendItems(List<T> items) {
        if (this.items != null) {
            setSelectedPosition(RecyclerView.NO_POSITION);
            notifyItemRangeRemoved(0, this.items.size());
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
                notifyItemRangeInserted(0, items.size());
            }
        } else {
            this.items = new ArrayList<>();
            if (items != null) {
                this.items.addAll(items);
                notifyItemRangeInserted(0, items.size());
            }
        }
    }

    /**
     * Performs the same replacement as appendItems but sends a single notifyDataSetChanged instead
     * of range events. A null argument leaves the list empty.
     */
    public void setItems(List<T> items) {
        if (this.items != null) {
            setSelectedPosition(RecyclerView.NO_POSITION);
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
        } else {
            this.items = new ArrayList<>();
            if (items != null) {
                this.items.addAll(items);
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public T getItem(int position) {
        // Returns null for positions outside 0 to count - 1 instead of throwing.
        return position >= 0 && position < getItemCount() ? items.get(position) : null;
    }


    // Resolves the layout named by the holder's RLayout annotation
    private int getLayoutId(Class<?> holderClass) {
        // The base class has no layout and yields 0. A holder class without an RLayout annotation
        // throws a NullPointerException below, which createHolder catches. Otherwise the layout
        // resource is found by name in the app's package.
        if(holderClass == FundFlowRViewHolder.class) {
            return 0;
        }
        RLayout rLayout = holderClass.getAnnotation(RLayout.class);
        return context.getResources().getIdentifier(rLayout.layoutName(), "layout", context.getPackageName());
    }

    public List<T> getItems() {
        return items;
    }

    //region OnItemClick
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }
    //endregion
}
