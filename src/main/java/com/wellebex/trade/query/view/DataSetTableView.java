/*
 * Base for list-row views that keep a shared TablePacket and the index of the row they show, plus
 * two optional string lists. The packet holds a cursor: getDataSet and getTablePacket move it to
 * the stored row before returning it, so reads made after either call come from this view's row.
 */
package com.wellebex.trade.query.view;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.wellebex.armo.sdk.common.busi.TablePacket;

import java.util.ArrayList;

public class DataSetTableView extends LinearLayout {
	
	protected TablePacket dataSet;
	protected int row;
	
	public DataSetTableView(Context context) {
		super(context);
	}
	
	public void setData(TablePacket dataSet, int row, ArrayList<String> mRecords,ArrayList<String> mDates) {
		this.dataSet = dataSet;
		this.row = row;
		this.mRecords = mRecords;
		this.mDates = mDates;
	}
	
	public void setDataSetRow(TablePacket dataSet, int row) {
		this.dataSet = dataSet;
		this.row = row;
	}

	public void setDataSetWithCheckbox(TablePacket dataSet, int row, boolean showCheckbox,
			final CompoundButton.OnCheckedChangeListener checkListener, boolean isChcked) {
		this.dataSet = dataSet;
		this.row = row;
	}
	
	public TablePacket getDataSet() {
		// Rows may share one packet, so its cursor can point at another view's row; resetting it
		// here is what makes the returned packet read this view's row.
		dataSet.setIndex(row);
		return dataSet;
	}
	
	public TablePacket getTablePacket() {
		dataSet.setIndex(row);
		return dataSet;
	}
	
	public TablePacket getInfoServiceNoContentPacket(){
		// Unlike the two getters above, this returns the packet without moving its cursor, so it
		// reads whichever row was last selected.
		return dataSet;
	}
	
	public int getRow() {
		return row;
	}

	public ArrayList<String> mRecords;

	public ArrayList<String> mDates;

	public ArrayList<String> getmRecords() {
		return mRecords;
	}

	public void setmRecords(ArrayList<String> mRecords) {
		this.mRecords = mRecords;
	}

	public ArrayList<String> getmDates() {
		return mDates;
	}

	public void setmDates(ArrayList<String> mDates) {
		this.mDates = mDates;
	}
}
