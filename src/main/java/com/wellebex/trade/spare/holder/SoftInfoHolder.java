/*
 * Binds one app row: a logo, a name and a download button whose click opens the item's download
 * address with a view intent from the activity currently on top. The item comes from the inherited
 * data field, so bindAppItem must run only after the holder has been given its model.
 */
package com.wellebex.trade.spare.holder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.trade.R;
import com.wellebex.trade.spare.model.SoftInfoModel;
import com.wellebex.widget.adapter.RLayout;
import com.wellebex.widget.view.RViewHolder;


@RLayout(layoutName = "item_app_list")
public class SoftInfoHolder extends RViewHolder<SoftInfoModel> {
    private ImageView logoImageView;


    private TextView nameTextView;


    private View downloadButton;


    /**
     * Looks up the three child views once, so each later bind only sets their content.
     */
    public SoftInfoHolder(View itemView) {
        super(itemView);
        logoImageView = itemView.findViewById(R.id.appLogoImageView);
        nameTextView = itemView.findViewById(R.id.appNameTextView);
        downloadButton = itemView.findViewById(R.id.appDownLoadBtn);
    }

    @Override
    public void bindAppItem() {
        logoImageView.setImageResource(data.getLogoResId());
        nameTextView.setText(data.getName());
        // The listener reads data when the button is tapped, so it opens the address of the item
        // bound at that moment.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null or empty address makes the click do nothing.
                if (!TextUtils.isEmpty(data.getDownloadUrl())) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(data.getDownloadUrl()));
                        Activity activity = HsActivityManager.getInstance().getCurrentActivity();
                        // If no app can handle the address, a chooser with a fixed title is
                        // started instead; any exception in this block is caught, and the click
                        // then has no effect.
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            ForwardUtils.startActivity(activity, intent);
                        } else {
                            activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });

    }
}
