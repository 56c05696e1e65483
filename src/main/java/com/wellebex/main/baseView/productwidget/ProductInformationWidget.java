/*
 * Shows a recommended-product list and a horizontal row of advertisement images inside a host
 * layout. Each onResume calls loadProducts, which requests products over HTTP, parses the JSON
 * into FundProduct objects and posts them in a what == 1 message to this class's Handler. That
 * Handler replaces the shared products list and refreshes MyAdapter, so getView must have run for
 * the list to show the data. Row clicks open HtmlActivity for the clicked product, with a 1000 ms
 * guard against repeat clicks. Advertisement clicks go through ForwardUtils.
 */
package com.wellebex.main.baseView.productwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.armo.sdk.common.config.DtkConfig;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.hswidget.DataInterface;
import com.wellebex.business.webview.HtmlActivity;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.OkHttpUtils;
import com.wellebex.common.utils.ForwardUtils;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;
import com.wellebex.main.baseView.advertise.model.AdvertiseModel;
import com.wellebex.widget.toast.HsToast;
import com.wellebex.widget.view.MyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 热销产品列表及广告图片
 */
public class ProductInformationWidget extends DataInterface {

    // 防重复点击间隔时间(ms)
    public static final int CLICK_INTERVAL_MS = 1000;

    /**
     * Inflated in getView and kept as the container of the list, the title and the advertisement
     * strip.
     */
    private LinearLayout rootView = null;
    /**
     * Read from AdvertiseHelperCopy in getView; null or empty means no images are added.
     */
    private List<AdvertiseModel> advertises = null;
    /**
     * Stays null until getView runs, which is why the Handler checks it before notifying.
     */
    private MyAdapter adapter;

    /**
     * Shared by the Handler, the adapter and the row click listener. It is cleared and refilled in
     * place, so the adapter always reads this same instance.
     */
    private List<FundProduct> products = new ArrayList<>();
    /**
     * These risk codes are constant variables, which lets the adapter's switch use them as case
     * labels for the parsed prod_risk_level.
     */
    private final int riskDefault = 0;
    private final int riskLow = 1;
    private final int riskMidLow = 2;
    private final int riskMid = 3;
    private final int riskMidHigh = 4;
    private final int riskHigh = 5;
    /**
     * Time of the last row click that was accepted. Starting at 0 lets the first click pass.
     */
    private long lastClickTime = 0L;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the widget. Only
     * what == 1 is handled, and it swaps in the downloaded products and redraws the list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored. msg.obj is cast without a check, so only
            // loadProducts should send what == 1.
            if (msg.what == 1) {
                products.clear();
                products.addAll((List<FundProduct>) msg.obj);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private Context context;
    private MyListView listView;

    /**
     * The handler parameter goes only to the superclass; the field of the same name is this
     * class's own Handler for product updates.
     */
    public ProductInformationWidget(Activity activity, Handler handler) {
        super(activity, handler);
        this.activity = activity;
        this.context = activity;
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {
        // A new request goes out on every resume, so the list is refreshed each time the widget
        // comes back.
        loadProducts();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void getView(ViewGroup rootLayout) {
        // Looked up in the widget's own layout: the news widget's title has the same id.
        this.rootView = (LinearLayout) LayoutInflater.from(activity).inflate(
                R.layout.product_information, rootLayout, false);
        // The view is inflated with attachToRoot false and then added here by hand, so it is
        // attached exactly once.
        rootLayout.addView(rootView);
        LinearLayout llProductInformation = (LinearLayout) rootView.findViewById(R.id.ll_product_information);
        listView = (MyListView) rootView.findViewById(R.id.fundProduct_lv);
        TextView title = (TextView) rootView.findViewById(R.id.home_textonclick);
        title.setText("热销产品");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: an accepted click at 5000 ms, then a click at 5800 ms gives 800, which
                // is at most 1000, so it is dropped. A click at 6100 ms gives 1100 and passes.
                // Dropped clicks do not move lastClickTime.
                long timeNow = Calendar.getInstance().getTimeInMillis();
                if (timeNow - lastClickTime <= CLICK_INTERVAL_MS)
                    return;

                lastClickTime = timeNow;
                // The position indexes products directly rather than going through the adapter's
                // getItem, which returns null.
                String prod_id = products.get(position).getId();
                Intent intent = new Intent(context, HtmlActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The URL is the configured base followed by the query. Example: base "B" and id
                // "42" give "B?prod_id=42".
                String url = HsConfiguration.getInstance().getParamConfig().getConfig("tzyj_hot_products_parameter") + "?prod_id=" + prod_id;
                intent.putExtra("key_url", url);
                intent.putExtra("activity_title_key", "基金商城");
                intent.putExtra("activity_id", "2-57");
                intent.putExtra("icon_home_id", "2-57");
                intent.putExtra("hyt_product", "product");
                context.startActivity(intent);
            }
        });
        //列表显示
        adapter = new MyAdapter(context);
        listView.setAdapter(adapter);
        // 获取广告管理数据
        AdvertiseHelperCopy advertiseHelper = AdvertiseHelperCopy.getInstance(DtkConfig.getInstance()
                .getContext());
        advertises = advertiseHelper.getFinancialModels();

        // Returning here skips only the image strip; the list and its adapter are already set up.
        if(advertises == null || advertises.size() == 0 ){//服务器广告图片为空
            return;
        }

        // Each image is 140×60 dp. The first gets a 16 dp left margin, the last gets 12 dp left
        // and 16 dp right, and the others get 12 dp left. With a single advertisement only the
        // first branch applies, so it has no right margin.
        for (int i = 0; i < advertises.size(); i++) {
            ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Tool
                    .dpToPx(140.0F), Tool.dpToPx(60.0F));
            int margin = Tool.dpToPx(12.0F);
            int headAndTailMargin = Tool.dpToPx(16.0F);
            if (i == 0) {
                layoutParams.setMargins(headAndTailMargin, 0, 0, 0);
            } else if (i == advertises.size() - 1) {
                layoutParams.setMargins(margin, 0, headAndTailMargin, 0);
            } else {
                layoutParams.setMargins(margin, 0, 0, 0);
            }

            imageView.setLayoutParams(layoutParams);

            final AdvertiseModel advertise = advertises.get(i);

            // The click handler reads the model back from this tag; it is the same object as the
            // captured advertise.
            imageView.setTag(advertise);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Content equal to this marker only shows a toast and does not navigate.
                    if ("本地图片".equals(advertise.getContent())) {
                        HsToast.makeText(context, "本地图片不跳转", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent();
                    AdvertiseModel advertiseModel = (AdvertiseModel) v.getTag();
                    // The model's title is passed as the target URL and its content as the page
                    // title.
                    intent.putExtra("url", advertiseModel.getTitle());
                    intent.putExtra("title_name", advertiseModel.getContent());
                    ForwardUtils.forward(activity, "1-65",
                            intent);
                }
            });
            imageView.setImageBitmap(advertise.getBitmap());
            llProductInformation.addView(imageView);
        }
    }

    /**
     * 加载热销产品
     */
    private void loadProducts() {
        // The address is the configured management-centre base plus a fixed path. The three
        // parameters select the product kind, the recommendation slot and the limit.
        final String addr = HsConfiguration.getInstance().getParamConfig().getConfig("tzyj_operation_managercenter_addr") + "/prod/recom/query";
        Map<String, String> params = new HashMap<>();
        params.put("prod_kind", "1");
        params.put("recom_location", "10");
        params.put("limit", "3");
        OkHttpUtils.get(addr, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the request is only logged, so the current list stays on screen.
                Log.e("test1", "size" +
                        "1--1------" + "dfdf"
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The old list is replaced only after the response parses. If parsing fails,
                    // no refresh message is sent. A failed, unparsable or unsuccessful response
                    // leaves the previous list as it was.
                    List<FundProduct> loaded = new ArrayList<>();
                    // string() reads the whole body and closes it, so the body can only be read
                    // once.
                    String data = response.body().string();
                    Log.e("test1", "size" +
                            "2--" + data
                    );
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(data);
                        // A missing "items" array or a non-object element throws. The catch below
                        // swallows it, so no message is sent.
                        JSONArray items = jsonObject.getJSONArray("items");
                        for (int i = 0; i < items.size(); i++) {
                            JSONObject o = (JSONObject) items.get(i);
                            String prod_code = o.getString("prod_code");
                            String prod_name = o.getString("prod_name");
                            String prod_abbrname = o.getString("prod_abbrname");
                            String prod_type = o.getString("prod_type");
                            String prod_start_balance = o.getString("prod_start_balance");
                            String prod_risk_level = o.getString("prod_risk_level");
                            String prod_year_yield_rate = o.getString("prod_year_yield_rate");
                            // The one-year increase comes from the "price_increase_year" key.
                            String prod_year_yield_return = o.getString("price_increase_year");
                            String prod_id = o.getString("prod_id");
                            // The arguments follow the constructor's order, with id third, which
                            // differs from the order the values were read.
                            FundProduct fundProduct = new FundProduct(prod_code, prod_name,prod_id, prod_abbrname, prod_type, prod_start_balance, prod_risk_level, prod_year_yield_rate, prod_year_yield_return);
                            loaded.add(fundProduct);
                        }
                        Log.e("test1", "size" +
                                "1--" + loaded.size()
                        );
                        // Sending through the Handler means the list is changed and the adapter
                        // notified on the Handler's looper thread, not in this callback.
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = loaded;
                        handler.sendMessage(message);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Unsuccessful responses are closed without reading the body.
                    response.close();
                }
            }
        });
    }

    /**
     * Holds one product's fields exactly as strings from the JSON; a key missing from the item
     * leaves its field null.
     */
    class FundProduct {
        private String code ;

        public void setCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        private String name;

        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        private String abbrName;

        public String getAbbrName() {
            return abbrName;
        }

        public void setAbbrName(String abbrName) {
            this.abbrName = abbrName;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getStartBalance() {
            return startBalance;
        }

        public void setStartBalance(String startBalance) {
            this.startBalance = startBalance;
        }

        public String getRiskLevel() {
            return riskLevel;
        }

        public void setRiskLevel(String riskLevel) {
            this.riskLevel = riskLevel;
        }

        public String getYieldRate() {
            return yieldRate;
        }

        public void setYieldRate(String yieldRate) {
            this.yieldRate = yieldRate;
        }

        public String getIncreaseYear() {
            return increaseYear;
        }

        public void setIncreaseYear(String increaseYear) {
            this.increaseYear = increaseYear;
        }

        private String type;
        private String startBalance;
        private String riskLevel;
        private String yieldRate;
        private String increaseYear;

        public FundProduct(String code,String name,String id, String abbrName, String type, String startBalance, String riskLevel, String yieldRate, String increaseYear) {
            this.code = code;
            this.name = name;
            this.id = id;
            this.abbrName = abbrName;
            this.type = type;
            this.startBalance = startBalance;
            this.riskLevel = riskLevel;
            this.yieldRate = yieldRate;
            this.increaseYear = increaseYear;
        }
    }

    /**
     * Reads the outer products list directly, so its count follows the list the Handler refills.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; the click listener and getView index
            // products themselves.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Rows are inflated with no parent; the ViewHolder in the tag saves repeated
                // lookups when a row is recycled.
                convertView = inflater.inflate(R.layout.product_information_new, null);
                holder.oneText = (TextView) convertView.findViewById(R.id.one_text);
                holder.twoText = (TextView) convertView.findViewById(R.id.two_text);
                holder.codeName = (TextView) convertView.findViewById(R.id.code_name);
                holder.startBalance = (TextView) convertView.findViewById(R.id.prod_start_balance);
                holder.riskLevel = (TextView) convertView.findViewById(R.id.prod_risk_level);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // If the position is past the end of the list, the row is returned without being
            // filled.
            if(products.size() <= position){
                return convertView;
            }
            String yieldValue = null;
            //数据填充
            if("2".equals(products.get(position).getType())){
                holder.twoText.setText("七日年化");
                yieldValue = products.get(position).getYieldRate();
            }else{
                holder.twoText.setText("近一年涨幅");
                yieldValue = products.get(position).getIncreaseYear();
            }
            // Only a value that is neither empty nor "--" is rounded to 2 decimals and colored:
            // one color above zero, grey at zero, another below zero. Otherwise the text color
            // stays as it was, which on a recycled row is the previous product's color.
            if(!Tool.isEmpty(yieldValue) && !"--".equals(yieldValue)) {
                yieldValue = Tool.formatDecimal(Double.valueOf(yieldValue), 2);
                if (Double.valueOf(yieldValue) > 0) {
                    holder.oneText.setTextColor(0xFFEB3349);
                } else if (Double.valueOf(yieldValue) == 0) {
                    holder.oneText.setTextColor(0xFF898989);
                } else {
                    holder.oneText.setTextColor(0xFF1FB125);
                }
            }
            // "%" is always appended, so "--" shows as "--%".
            holder.oneText.setText(yieldValue + "%");
            holder.codeName.setText(products.get(position).getAbbrName());
            // Example: "1000" shows as "1000元起购".
            holder.startBalance.setText(products.get(position).getStartBalance() + "元起购");
            // Codes 0 to 5 become risk labels. Any other integer is shown as the raw code.
            String risk = products.get(position).getRiskLevel();
            if(!Tool.isEmpty(risk)) {
            switch (Integer.parseInt(risk)) {
                case riskDefault:
                    risk = "默认";
                    break;
                case riskLow:
                    risk = "低风险";
                    break;
                case riskMidLow:
                    risk = "中低风险";
                    break;
                case riskMid:
                    risk = "中风险";
                    break;
                case riskMidHigh:
                    risk = "中高风险";
                    break;
                case riskHigh:
                    risk = "高风险";
                    break;
            }
            }
            holder.riskLevel.setText(risk);
            return convertView;
        }
    }

    /**
     * Caches the five text views of one row; each row view stores it as its tag.
     */
    public class ViewHolder {
        public TextView oneText;
        public TextView twoText;
        public TextView codeName;
        public TextView startBalance;
        public TextView riskLevel;

    }


    /**
     * Left empty: the product data arrives through the OkHttp callback and the Handler, not
     * through this event.
     */
    @Override
    public void receiveData(INetworkEvent event) {

    }

}
