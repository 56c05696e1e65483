/*
 * Screen that lists downloadable apps read from the tl_soft_config parameter, a JSON array of
 * objects. Page init builds a RecyclerView whose adapter shows each item with SoftInfoHolder. It
 * then calls loadSoftConfig, which parses the config into SoftInfoModel items and hands the list
 * to the adapter.
 */
package com.wellebex.trade.spare.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.config.ParamConfig;
import com.wellebex.trade.R;
import com.wellebex.trade.spare.holder.SoftInfoHolder;
import com.wellebex.trade.spare.model.SoftInfoModel;
import com.wellebex.widget.adapter.RAdapter;
import com.wellebex.widget.adapter.RAdapterDelegate;
import com.wellebex.widget.view.RViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftDownLoadActivity extends AbstractBaseActivity {

    private RecyclerView listView;
    private RAdapter<SoftInfoModel> adapter;
    private List<SoftInfoModel> softInfos;

    @Override
    protected void onWellebexInitPage() {
        handStatusBar();
        listView = (RecyclerView) findViewById(R.id.appListView);
        // softInfos is still null here; the adapter only receives items when loadSoftConfig calls
        // setDataList.
        adapter = new RAdapter<SoftInfoModel>(this, softInfos, new RAdapterDelegate<SoftInfoModel>() {
            @Override
            public Class<? extends RViewHolder<SoftInfoModel>> getViewHolderClass(int viewType) {
                return SoftInfoHolder.class;
            }
        });
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        listView.setHasFixedSize(true);
        loadSoftConfig();
    }

    @Override
    protected void onSetContentView(Context context, ViewGroup group) {
        // The layout is inflated into getMainLayout(), not into the group argument.
        View.inflate(context, R.layout.activity_softdown,getMainLayout());
    }

    private void loadSoftConfig() {
        ParamConfig config = HsConfiguration.getInstance().getParamConfig();
        // With an empty or missing config nothing is parsed and the adapter is left as it was
        // built.
        if (!TextUtils.isEmpty(config.getConfig("tl_soft_config"))) {
            if (softInfos == null) {
                softInfos = new ArrayList<>();
            }
            try {
                JSONArray array = new JSONArray(config.getConfig("tl_soft_config"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    SoftInfoModel model = new SoftInfoModel();
                    model.setName(jsonObject.optString("name"));
                    model.setCompany(jsonObject.optString("company"));
                    model.setDownloadUrl(jsonObject.optString("url"));
                    // ico names a drawable resource, and getIdentifier returns 0 when no drawable
                    // has that name; optString gives an empty string for missing keys.
                    model.setLogoResId(getResources().getIdentifier(jsonObject.optString("ico"), "drawable", getPackageName()));
                    softInfos.add(model);
                }
            } catch (JSONException e) {
            }
            adapter.setDataList(softInfos);
            adapter.notifyDataSetChanged();
        }
    }


}
