/*
 * Looks up record templates by business code and creates HsCommMessage instances bound to this
 * factory. Templates load lazily through the subclass's loadTemplates whenever the map is null or
 * empty. Entries are keyed by the decimal string of the business code, and module and record codes
 * are resolved inside the HsBiz entry.
 */
package com.wellebex.message;

import com.wellebex.message.template.HsBiz;
import com.wellebex.message.template.HsRecordTemplate;

import java.util.HashMap;

public abstract class HSMessageFoctory {

    protected HashMap<String, HsBiz> bizTemplates;

    public byte[] rawData;

    private void ensureLoaded() {
        if (bizTemplates == null || bizTemplates.isEmpty()) {
            loadTemplates();
        }
    }

    public HsRecordTemplate getDefaultRecord() {
        ensureLoaded();
        // The default record is module 0, record 0 of business "0"; it is null when that business
        // is absent, including when loading left the map unset.
        if (bizTemplates == null || bizTemplates.get("0") == null)
            return null;
        return bizTemplates.get("0").getRecordTemplate(0, 0);
    }

    public HsRecordTemplate getRecord(int bizCode, int moduleCode, int recordCode) {
        ensureLoaded();
        if (bizTemplates == null)
            return null;

        // Business code 12 is looked up as key "12"; an unknown code returns null rather than
        // throwing.
        if (bizTemplates.get(String.valueOf(bizCode)) == null)
            return null;
        return bizTemplates.get(String.valueOf(bizCode)).getRecordTemplate(moduleCode, recordCode);
    }

    public abstract void loadTemplates();

    public HsCommMessage newMessage(int bizCode, int moduleCode, int recordCode) {
        HsCommMessage message = new HsCommMessage(this);
        message.setBizCode(bizCode);
        message.setModuleCode(moduleCode);
        message.setRecordCode(recordCode);
        return message;
    }

}
