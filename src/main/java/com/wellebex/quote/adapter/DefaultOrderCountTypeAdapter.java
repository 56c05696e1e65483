/*
 * Shows market configs as a list of tappable names and gives the row at selectedPosition a
 * highlight background color. A tap is forwarded to an ItemClickLisener with the row index read
 * from the view tag set at bind time. The adapter never moves its own selection on a tap, so the
 * owner calls setSelectedPosition and then refreshes the list for the highlight to move.
 */
package com.wellebex.quote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.CloudMarketConfig;
import com.wellebex.quote.R;

import java.util.List;

public class DefaultOrderCountTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CloudMarketConfig> items;

    /**
     * -1 leaves every row unhighlighted.
     */
    private int selectedPosition = -1;

    private Context context;

    private ItemClickLisener itemClickListener;

    private final LayoutInflater inflater;

    public DefaultOrderCountTypeAdapter(List<CloudMarketConfig> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the index; no refresh is triggered here.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = inflater.inflate(R.layout.default_order_count_type_item, viewGroup, false);
        return new DefaultOrderCountTypeAdapter.TypeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        final String name = items.get(i).getName();
        TypeViewHolder holder = (TypeViewHolder) viewHolder;
        holder.typeText.setText(name);
        if (selectedPosition == i) {
            // Colors are resolved through the context held by HsConfiguration, not the adapter's
            // own context.
            holder.typeText.setBackgroundColor(HsConfiguration.getInstance().getContext().getResources().getColor(R.color._FB7F4D));
        } else {
            holder.typeText.setBackgroundColor(HsConfiguration.getInstance().getContext().getResources().getColor(R.color._f0f0f0));
        }
        // The bound index is stored as the tag so the click listener, created once per holder,
        // reports the row the holder currently shows rather than the one it was created for.
        holder.typeText.setTag(i);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    class TypeViewHolder extends RecyclerView.ViewHolder {
        private TextView typeText;
        public TypeViewHolder(@NonNull View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.tv_default_order_count_type);
            typeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called with no null check, so setItemClickListener must be
                    // called before any row can be tapped.
                    itemClickListener.onItemClick(v, (int)v.getTag());
                }
            });
        }
    }

    public void setItemClickListener(ItemClickLisener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickLisener {
        void onItemClick(View view, int position);
    }
}
