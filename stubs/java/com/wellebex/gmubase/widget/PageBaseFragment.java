// Stand-in for the hybrid framework's page fragment (com.wellebex.gmubase, not available): a
// fragment on the page stack whose GmuConfig comes in its arguments (bundle_key_gmu_config);
// subclasses build their views in onCreateContentView.
package com.wellebex.gmubase.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;

import org.json.JSONObject;

public class PageBaseFragment extends Fragment implements IHybridPage {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (HybridCore.getInstance() != null) {
            HybridCore.getInstance().getPageManager().pushPage(this);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    /** The page's view; none by default. */
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** The page's config from its arguments, or null. */
    protected GmuConfig getGmuConfig() {
        Bundle args = getArguments();
        return args == null ? null : (GmuConfig) args.getParcelable(GmuManager.BUNDLE_KEY_GMU_CONFIG);
    }

    /** The parameters the page was opened with, or null. */
    protected JSONObject getInputParams() {
        GmuConfig config = getGmuConfig();
        return config == null ? null : config.getInputParams();
    }

    @Override
    public String getPageId() {
        JSONObject input = getInputParams();
        String id = input == null ? null : input.optString("pageid");
        return TextUtils.isEmpty(id) ? getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) : id;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (HybridCore.getInstance() != null) {
            HybridCore.getInstance().getPageManager().removePage(this);
        }
    }
}
