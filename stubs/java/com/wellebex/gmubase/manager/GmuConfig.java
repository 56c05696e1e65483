// Stand-in for the hybrid framework's GmuConfig (com.wellebex.gmubase, not available): the JSON
// configuration of one page ({"config": {...}, "inputParams": {...}}), passed in a Bundle.
package com.wellebex.gmubase.manager;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GmuConfig implements Parcelable {

    private final JSONObject root;

    public GmuConfig(JSONObject root) {
        this.root = root == null ? new JSONObject() : root;
    }

    /** The page options ("config" section). */
    public JSONObject getConfig() {
        return root.optJSONObject("config");
    }

    /** The parameters the page was opened with ("inputParams" section). */
    public JSONObject getInputParams() {
        return root.optJSONObject("inputParams");
    }

    public void setValue(String key, Object value) throws JSONException {
        root.put(key, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(root.toString());
    }

    public static final Creator<GmuConfig> CREATOR = new Creator<GmuConfig>() {
        @Override
        public GmuConfig createFromParcel(Parcel in) {
            try {
                return new GmuConfig(new JSONObject(in.readString()));
            } catch (JSONException e) {
                return new GmuConfig(null);
            }
        }

        @Override
        public GmuConfig[] newArray(int size) {
            return new GmuConfig[size];
        }
    };
}
