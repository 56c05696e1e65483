package com.wellebex.message.template;

import java.util.HashMap;

/** The record templates of one biz code, by module (function) and record code. */
public class HsBiz {

    private final HashMap<String, HsRecordTemplate> records = new HashMap<>();

    public void addRecordTemplate(int moduleCode, int recordCode, HsRecordTemplate template) {
        records.put(moduleCode + ":" + recordCode, template);
    }

    /** Null for an unknown module/record pair. */
    public HsRecordTemplate getRecordTemplate(int moduleCode, int recordCode) {
        return records.get(moduleCode + ":" + recordCode);
    }
}
