/*
 * Lists the rows of one TradeQuery result. The query acts as a cursor: getCount reads its row
 * count, while getItem and getView move it to the position asked for. getView reuses a recycled
 * view of type T or builds one by reflection, then binds it to the row.
 */
package com.wellebex.trade.query.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;
import com.wellebex.trade.query.view.DataSetTableView;

/**
 * 查询结果列表：每行一个 T（带 Context 构造的 DataSetTableView），显示数据集的对应行
 */
public class DataSetTableAdapter<T extends DataSetTableView> extends BaseAdapter {
	private final Context context;
	private final Class<T> viewClass;
	private TradeQuery dataSet;

	public DataSetTableAdapter(Context context, Class<T> viewClass) {
		this.context = context;
		this.viewClass = viewClass;
	}

	public void setDataSet(TradeQuery dataSet) {
		this.dataSet = dataSet;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null data set shows an empty list.
		return dataSet == null ? 0 : dataSet.getRowCount();
	}

	@Override
	public Object getItem(int position) {
		// Returns the same shared query each time, so its values must be read before another
		// position moves the cursor.
		dataSet.setIndex(position);
		return dataSet;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T view;
		// isInstance is false for a null convertView, so a new view is built then.
		if (viewClass.isInstance(convertView)) {
			view = viewClass.cast(convertView);
		} else {
			try {
				// getConstructor finds only a public constructor, so T needs a public (Context)
				// constructor.
				view = viewClass.getConstructor(Context.class).newInstance(context);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(viewClass.getName() + " needs a (Context) constructor", e);
			}
		}
		dataSet.setIndex(position);
		view.setDataSetRow(dataSet, position);
		return view;
	}
}
