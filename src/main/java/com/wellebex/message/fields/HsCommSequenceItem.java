package com.wellebex.message.fields;

import com.wellebex.message.HsCommRecord;
import com.wellebex.message.template.HsRecordTemplate;

import java.util.ArrayList;

/** A field holding a list of sub-records. */
public class HsCommSequenceItem extends HsFieldItem {

    private final ArrayList<HsCommRecord> records = new ArrayList<>();
    private final HsRecordTemplate template;

    public HsCommSequenceItem(HsRecordTemplate template) {
        super(TYPE_SEQUENCE, 0, null);
        this.template = template;
    }

    public int getCount() {
        return records.size();
    }

    /** Null when index is out of range. */
    public HsCommRecord getRecord(int index) {
        return index >= 0 && index < records.size() ? records.get(index) : null;
    }

    /** Appends an empty record, typed by the same template as the record holding this sequence. */
    public HsCommRecord addRecord() {
        HsCommRecord record = new HsCommRecord(template);
        records.add(record);
        return record;
    }

    @Override
    public long getLong() {
        return records.size();
    }

    @Override
    public String getString() {
        return null;
    }
}
