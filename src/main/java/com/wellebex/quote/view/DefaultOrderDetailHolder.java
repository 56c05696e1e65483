/*
 * Hosts a vertical RecyclerView of order count details. The constructor takes a category string
 * and a list of CloudCodeConfig from the varargs, and the adapter is built from them in onDetach
 * the first time that call passes the isFirstCall check. refreshData only reaches the adapter
 * after that setup.
 */
package com.wellebex.quote.view;

import android.content.Context;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.common.model.CloudCodeConfig;
import com.wellebex.quote.R;
import com.wellebex.quote.adapter.DefaultOrderCountDetailAdapter;
import com.wellebex.quote.base.AbsViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DefaultOrderDetailHolder extends AbsViewHolder {

    private final String category;
    private RecyclerView orderDetailList;
    private final List<CloudCodeConfig> cloudCodes;
    private DefaultOrderCountDetailAdapter countAdapter;

    /**
     * args[0] must be a String and args[1] a List of CloudCodeConfig, or a ClassCastException
     * follows. If args[1] is not a List, cloudCodes is null and is handed to the adapter as is.
     */
    public DefaultOrderDetailHolder(Context context, ViewGroup parent, Object... args) {
        super(context, parent, args);
        category = (String) args[0];
        cloudCodes = castList(args[1], CloudCodeConfig.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.default_order_count_detail_view;
    }

    @Override
    public void initView() {
        orderDetailList = (RecyclerView) findView(R.id.rv_order_count_detail);
    }

    @Override
    public void onDetach() {
        // Later calls return here, so the layout manager and adapter are set only once.
        if (!isFirstCall()) {
            return;
        }
        countAdapter = new DefaultOrderCountDetailAdapter(context, category, cloudCodes);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        orderDetailList.setLayoutManager(linearLayoutManager);
        orderDetailList.setAdapter(countAdapter);
    }

    public void refreshData() {
        // Before the first onDetach there is no adapter, so this call does nothing.
        if (countAdapter != null) {
            countAdapter.saveFocusedValue();
        }
    }

    @Override
    public void onDestroy(@NotNull LifecycleOwner owner) {
        super.onDestroy(owner);
    }

    /**
     * Copies the list, casting each element with Class.cast: a wrong-typed element throws and a
     * null element passes as null. A non-List argument, including null, returns null instead of an
     * empty list.
     */
    public <T> List<T> castList(Object obj, Class<T> clazz) {
        List<T> result = new ArrayList<T>();
        if (obj instanceof List<?>) {
            for (Object o : (List<?>) obj) {
                result.add(clazz.cast(o));
            }
            return result;
        }
        return null;
    }
}
