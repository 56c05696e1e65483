/*
 * Builds argument bundles that embed a GMU page inside an existing FrameLayout, and attaches that
 * page's fragment to the layout. createBundle packs the container's view id, a page id and the
 * start page into a GmuConfig with loading display turned off. showPage reads the page id and
 * container id back from that bundle, so it expects a bundle made by createBundle; it then adds
 * the fragment under the page id as its tag and shows it. Both methods print and swallow
 * exceptions: createBundle then returns null and showPage stops.
 */
package com.wellebex.business.lightcore;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.widget.PageBaseFragment;

import org.json.JSONObject;

public class LightCore {

    public static Bundle createBundle(FrameLayout containerView, String startPage) {
        // Gives a number from 100000 to 999999. For example, a Math.random() value of 0.5 gives
        // (4.5 + 1) * 100000 = 550000, so the id is "light_550000".
        String pageId = "light_" + (int) ((Math.random() * 9 + 1) * 100000);
        return createBundle(containerView, startPage, pageId);
    }

    public static Bundle createBundle(FrameLayout containerView, String startPage, String pageId) {
        try {
            JSONObject inputParams = new JSONObject();
            inputParams.put("containerId", containerView.getId());
            inputParams.put("pageid", pageId);
            inputParams.put("startPage", startPage);
            Bundle bundle = new Bundle();
            // Both flags are set false for this embedded use.
            bundle.putBoolean("bundle_key_need_cache", false);
            bundle.putBoolean("bundle_key_is_page", false);
            JSONObject config = new JSONObject();
            JSONObject buildConfig = new JSONObject();
            buildConfig.put("disableShowLoading", true);
            config.put("config", buildConfig);
            // Wraps the build config; the inputParams set next carry the container and page ids
            // that showPage looks up.
            GmuConfig gmuConfig = new GmuConfig(config);
            gmuConfig.setValue("inputParams", inputParams);
            bundle.putParcelable("bundle_key_gmu_config", gmuConfig);
            return bundle;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static void showPage(Bundle mBundle, PageBaseFragment pBaseFragment, Context context) {
        if (mBundle == null) {
            return;
        }
        try {
            GmuConfig mConfig = (GmuConfig) mBundle.getParcelable("bundle_key_gmu_config");
            // If any of these values is missing, nothing is shown and no error is reported.
            if (mConfig != null && mConfig.getConfig() != null && mConfig.getInputParams() != null && mConfig.getInputParams().getString("containerId") != null && mConfig.getInputParams().getString("pageid") != null) {
                String pageId = mConfig.getInputParams().getString("pageid");
                int containerId = mConfig.getInputParams().getInt("containerId");
                if (!TextUtils.isEmpty(pageId)) {
                    // Arguments cannot be replaced once the fragment's state is saved; keep the
                    // existing ones and still show the page.
                    if (!pBaseFragment.isStateSaved()) {
                        pBaseFragment.setArguments(mBundle);
                    }
                    // The context must be an AppCompatActivity; any other type throws
                    // ClassCastException, which the catch swallows.
                    FragmentTransaction mTransaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                    // Adding only when the fragment is not yet attached lets a repeated call
                    // simply show it again instead of adding it twice.
                    if (!pBaseFragment.isAdded()) {
                        mTransaction.add(containerId, pBaseFragment, pageId);
                    }
                    mTransaction.show(pBaseFragment);
                    // Allowing state loss lets the commit go through even after the activity has
                    // saved its state, in line with the arguments check above.
                    mTransaction.commitAllowingStateLoss();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
