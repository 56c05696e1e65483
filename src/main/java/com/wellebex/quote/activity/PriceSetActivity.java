/*
 * Lets the user choose one of five default order prices (queue, opponent, market, over-price,
 * latest) for either draw-line orders or reverse orders, and saves the choice in the runtime
 * configuration. onWellebexInitPage reads the intent flag into isDrawPrice. That flag picks the
 * config key (drawline_price or fanshou_price) and the page title. The method then binds all five
 * labels to one shared click listener and marks the stored choice through highlightSelectedPrice.
 * Each click clears every row with resetPriceViews, colours the tapped label, shows its marker
 * image and writes that label's Chinese price name under the same key, so the next visit
 * highlights it.
 */
package com.wellebex.quote.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.gmubase.utils.StatusBarUitl;
import com.wellebex.quote.R;

/**
 * 排队价、超价、市价、最新价、对手价 选择Activity
 */
public class PriceSetActivity extends AbstractBaseActivity {
    /**
     * Holds the stored price name. Only the five case labels in highlightSelectedPrice produce a
     * highlight; any other string leaves every row unmarked.
     */
    private String priceType;//价格类型

    private TextView queuePriceView;
    private TextView sellPriceView;
    private TextView marketPriceView;
    private TextView overPriceView;
    private TextView latestPriceView;
    /**
     * Static, so one value is shared by every instance of this activity. It is rewritten from the
     * intent on each page init, and both getCustomeTitle and the click listener read it.
     */
    private static boolean isDrawPrice;
    /**
     * Read once when the activity object is built. The value "1" swaps the selected text colour
     * from _EB3349 to _3491f6, both when the page opens and on each click.
     */
    private String themeStyle = HsConfiguration.getInstance().getParamConfig().getConfig("app_theme_style");

    /**
     * Each image is the selection marker under its label. resetPriceViews hides all five, and a
     * selection shows exactly one.
     */
    private ImageView queuePriceImage;
    private ImageView sellPriceImage;
    private ImageView marketPriceImage;
    private ImageView overPriceImage;
    private ImageView latestPriceImage;

    @Override
    protected void onWellebexInitPage() {
        //状态栏字体变成黑色
        StatusBarUitl.setStatusTextColor(true, PriceSetActivity.this);

        Intent it = getIntent();
        // A missing extra counts as true, so a launch without isdrawprice edits the draw-line
        // default.
        if (it.getBooleanExtra("isdrawprice", true)) {
            isDrawPrice = true;
        } else {
            isDrawPrice = false;
        }

        //获取价格类型
        if (isDrawPrice) {
            priceType = HsConfiguration.getInstance().getRuntimeConfig().getConfig("drawline_price");
        } else {
            priceType = HsConfiguration.getInstance().getRuntimeConfig().getConfig("fanshou_price");
        }

        queuePriceView = (TextView) findViewById(R.id.paiduijia);
        queuePriceView.setOnClickListener(priceClickListener);
        sellPriceView = (TextView) findViewById(R.id.duishoujia);
        sellPriceView.setOnClickListener(priceClickListener);
        marketPriceView = (TextView) findViewById(R.id.shijia);
        marketPriceView.setOnClickListener(priceClickListener);
        overPriceView = (TextView) findViewById(R.id.chaojia);
        overPriceView.setOnClickListener(priceClickListener);
        latestPriceView = (TextView) findViewById(R.id.new_price);
        latestPriceView.setOnClickListener(priceClickListener);

        queuePriceImage = (ImageView) findViewById(R.id.paiduijia_image);

        sellPriceImage = (ImageView) findViewById(R.id.duishoujia_image);

        marketPriceImage = (ImageView) findViewById(R.id.shijia_image);

        overPriceImage = (ImageView) findViewById(R.id.chaojia_image);

        latestPriceImage = (ImageView) findViewById(R.id.new_price_image);

        // Runs last because it touches both the text views and the marker images, which must
        // already be looked up.
        highlightSelectedPrice();
    }

    @Override
    protected void onSetContentView(Context mContext, ViewGroup container) {
        View.inflate(this, R.layout.price_set_layout, getMainLayout());
    }

    @Override
    public CharSequence getCustomeTitle() {
        // Uses the same flag that chose the config key, so the title always names the setting
        // being edited.
        if (isDrawPrice) {
            return "画线下单默认价格设置";
        } else {
            return "反手默认下单方式";
        }
    }

    /**
     * 根据用户所选择的价格，突出显示该选项的颜色
     */
    private void highlightSelectedPrice() {
        // Each case first sets the red colour and then overwrites it when themeStyle is "1", so
        // the theme colour wins. Example: stored "超价" with themeStyle "1" ends with overPriceView
        // in _3491f6 and overPriceImage visible.
        switch (priceType) {
            case "排队价":
                queuePriceView.setTextColor(getResources().getColor(R.color._EB3349));
                if ("1".equals(themeStyle)) {
                    queuePriceView
                            .setTextColor(getResources().getColor(R.color._3491f6));
                }
                queuePriceImage.setVisibility(View.VISIBLE);
                break;
            case "最新价":
                latestPriceView.setTextColor(getResources().getColor(R.color._EB3349));
                if ("1".equals(themeStyle)) {
                    latestPriceView.setTextColor(getResources().getColor(R.color._3491f6));
                }
                latestPriceImage.setVisibility(View.VISIBLE);
                break;
            case "超价":
                overPriceView.setTextColor(getResources().getColor(R.color._EB3349));
                if ("1".equals(themeStyle)) {
                    overPriceView.setTextColor(getResources().getColor(R.color._3491f6));
                }
                overPriceImage.setVisibility(View.VISIBLE);
                break;
            case "市价":
                marketPriceView.setTextColor(getResources().getColor(R.color._EB3349));
                if ("1".equals(themeStyle)) {
                    marketPriceView.setTextColor(getResources().getColor(R.color._3491f6));
                }
                marketPriceImage.setVisibility(View.VISIBLE);
                break;
            case "对手价":
                sellPriceView.setTextColor(getResources().getColor(R.color._EB3349));
                if ("1".equals(themeStyle)) {
                    sellPriceView.setTextColor(getResources().getColor(R.color._3491f6));
                }
                sellPriceImage.setVisibility(View.VISIBLE);
                break;
            // An unknown or empty stored name leaves all rows in their layout state, with nothing
            // selected.
            default:
                break;
        }
    }

    /**
     * 因为在选择的时候可能涉及到不同价格间的切换，所以需要首先将所有的按钮重置。
     */
    private void resetPriceViews() {

        // Returns every row to grey _333333 with its marker GONE, so a later selection can only
        // ever leave one row marked.
        queuePriceView.setTextColor(getResources().getColor(R.color._333333));
        latestPriceView.setTextColor(getResources().getColor(R.color._333333));
        overPriceView.setTextColor(getResources().getColor(R.color._333333));
        marketPriceView.setTextColor(getResources().getColor(R.color._333333));
        sellPriceView.setTextColor(getResources().getColor(R.color._333333));

        queuePriceImage.setVisibility(View.GONE);
        latestPriceImage.setVisibility(View.GONE);
        overPriceImage.setVisibility(View.GONE);
        marketPriceImage.setVisibility(View.GONE);
        sellPriceImage.setVisibility(View.GONE);

    }

    /**
     * 点击事件处理
     */
    View.OnClickListener priceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Every branch follows the same order: reset all rows, colour the tapped one (themed),
            // show its marker, then save. The saved string must match a case label in
            // highlightSelectedPrice exactly, or reopening the page shows no selection.
            int id = v.getId();
            if (id == R.id.paiduijia) {
                resetPriceViews();

                queuePriceView.setTextColor(getResources().getColor(R.color._EB3349));
                if ("1".equals(themeStyle)) {
                    queuePriceView
                            .setTextColor(getResources().getColor(R.color._3491f6));
                }

                //队列价TextView向下有一个选中标示
                queuePriceImage.setVisibility(View.VISIBLE);

                // The same static flag read at init picks which of the two keys this tap
                // overwrites.
                if (isDrawPrice) {
                    //保存用户新选择的默认画线下单格式
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("drawline_price", "排队价");
                } else {
                    //保存用户新选择的默认反手下单格式
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("fanshou_price", "排队价");
                }

            } else if (id == R.id.duishoujia) {
                resetPriceViews();

                sellPriceView.setTextColor(getResources().getColor(R.color._EB3349));
                if ("1".equals(themeStyle)) {
                    sellPriceView
                            .setTextColor(getResources().getColor(R.color._3491f6));
                }

                //对手价TextView向下有一个选中标示
                sellPriceImage.setVisibility(View.VISIBLE);
                if (isDrawPrice) {
                    //保存用户新选择的默认画线下单格式
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("drawline_price", "对手价");
                } else {
                    //保存用户新选择的默认反手下单格式
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("fanshou_price", "对手价");
                }

            } else if (id == R.id.shijia) {
                resetPriceViews();

                marketPriceView.setTextColor(getResources().getColor(R.color._EB3349));
                if ("1".equals(themeStyle)) {
                    marketPriceView.setTextColor(getResources().getColor(R.color._3491f6));
                }

                //市价TextView向下有一个选中标示
                marketPriceImage.setVisibility(View.VISIBLE);
                if (isDrawPrice) {
                    //保存用户新选择的默认画线下单格式
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("drawline_price", "市价");
                } else {
                    //保存用户新选择的默认反手下单格式
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("fanshou_price", "市价");

                }

            } else if (id == R.id.chaojia) {
                resetPriceViews();

                overPriceView.setTextColor(getResources().getColor(R.color._EB3349));
                if ("1".equals(themeStyle)) {
                    overPriceView.setTextColor(getResources().getColor(R.color._3491f6));
                }

                //超价TextView向下有一个选中标示
                overPriceImage.setVisibility(View.VISIBLE);
                if (isDrawPrice) {
                    //保存用户新选择的默认画线下单格式
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("drawline_price", "超价");
                } else {
                    //保存用户新选择的默认反手下单格式
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("fanshou_price", "超价");
                }

            } else if (id == R.id.new_price) {
                // Resetting first matters when switching choices. Without it, the previously saved
                // row would stay coloured and marked next to the new one.
                resetPriceViews();

                latestPriceView.setTextColor(getResources().getColor(R.color._EB3349));
                if ("1".equals(themeStyle)) {
                    latestPriceView.setTextColor(getResources().getColor(R.color._3491f6));

                }

                //最新价TextView向下有一个选中标示
                latestPriceImage.setVisibility(View.VISIBLE);
                if (isDrawPrice) {
                    //保存用户新选择的默认画线下单格式
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("drawline_price", "最新价");
                } else {
                    //保存用户新选择的默认反手下单格式
                    HsConfiguration.getInstance().getRuntimeConfig().setConfig("fanshou_price", "最新价");
                }
            }
        }
    };
}
