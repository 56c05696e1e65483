/*
 * Shows the personal details of the bound account. Each time the page resumes, requestBaseInfo
 * builds a table request for the current bound account, or the default one if there is none, and
 * sends it through MacsNetManager. The reply comes back to the shared handler, which copies the
 * named fields of the reply packet into the TextViews found in onWellebexInitPage. The handler
 * writes only into those view fields, so they must be assigned before a reply is handled.
 */
package com.wellebex.main.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.armo.sdk.common.busi.TablePacket;
import com.wellebex.armo.sdk.interfaces.event.INetworkEvent;
import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.common.config.BindAccountconfig;
import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.BindAccountModel;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.common.utils.HsLog;
import com.wellebex.common.utils.Tool;
import com.wellebex.main.R;

public class NewPersonalBaseInformationActivity extends AbstractBaseActivity{
    /** 用户名*/
    private TextView nameView;
    /** 性别*/
    private TextView sexView;
    /** 生日*/
    private TextView birthdayView;
    /** 身份证*/
    private TextView idNoView;
    /** 有效截止日*/
    private TextView expireDateView;
    /** 联系电话*/
    private TextView phoneView;
    /** 营业部代码*/
    private TextView branchNoView;
    /** 地址*/
    private TextView addressView;
    /** 邮政编码*/
    private TextView postCodeView;
    /** 电子邮件*/
    private TextView emailView;
    /** 职业*/
    private TextView workView;

    @Override
    protected void onWellebexInitPage() {
        // Every view field below is written by the handler when a reply arrives, so all of these
        // lookups must succeed against the inflated layout.
        nameView=(TextView)findViewById(R.id.user_info_name);
        sexView=(TextView)findViewById(R.id.user_info_sex);
        birthdayView=(TextView)findViewById(R.id.user_info_birthday);
        idNoView=(TextView)findViewById(R.id.user_info_id);
        expireDateView=(TextView)findViewById(R.id.user_info_date);
        phoneView=(TextView)findViewById(R.id.user_info_phone);
        branchNoView=(TextView)findViewById(R.id.user_info_branch_no);
        addressView=(TextView)findViewById(R.id.user_info_address);
        postCodeView=(TextView)findViewById(R.id.user_info_code);
        emailView=(TextView)findViewById(R.id.user_info_email);
        workView=(TextView)findViewById(R.id.user_info_work);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here, not in onWellebexInitPage, refreshes the data each time the page comes
        // back to the front.
        requestBaseInfo();
    }

    /**
     * 请求基本信息
     */
    private void requestBaseInfo() {
        // The current bound account takes priority over the default one. If both are null, no
        // request is sent and the views keep whatever text they already show.
        BindAccountModel account = BindAccountconfig.currentBindAccount;
        if (account == null) {
            account = BindAccountconfig.defaultBindAccount;
        }
        if (account == null) {
            return;
        }
        // The request carries the account's app client id together with fixed filter values for
        // asset management type and client status.
        TablePacket packet = new TablePacket(27, 840011);
        packet.setInfoByParam("client_id", account.getAppClientId());
        packet.setInfoByParam("assetmg_type", "0");
        packet.setInfoByParam("client_status", "0");
        // The config value is expected in the form "number,password". Part 0 of the split becomes
        // the operator number and part 1 the password. A value with no comma makes the [1] lookup
        // throw ArrayIndexOutOfBoundsException.
        String operator_info = HsConfiguration.getInstance().getParamConfig().getConfig("operator_no_password");
        String[] operator_no_psw = operator_info.split(",");
        String operatorNo = operator_no_psw[0];
        String operatorPsw = operator_no_psw[1];
        packet.setInfoByParam("operator_no", operatorNo);
        packet.setInfoByParam("op_password", operatorPsw);
        // The station field identifies the device, using the device id from the runtime config.
        packet.setInfoByParam("op_station", HsConfiguration.getInstance().getRuntimeConfig().getDeviceId());
        packet.setInfoByParam("op_branch_no", "8888");
        packet.setInfoByParam("branch_no", "8888");
        // The reply is delivered as a Message to the handler field below, not as a return value.
        MacsNetManager.sendTablePacket(packet, handler, false);
    }

    /**
     * 网络事件接收
     */
    private Handler handler = new Handler() {
        // A Handler built with no Looper argument is tied to the looper of the thread that creates
        // the activity, so handleMessage can touch the views directly.
        @Override
        public void handleMessage(Message msg) {
            // Any message whose obj is not a network event is ignored. Otherwise a new TablePacket
            // is built from the raw message body and read field by field by name.
            if (msg.obj != null && msg.obj instanceof INetworkEvent) {
                TablePacket packet = new TablePacket(((INetworkEvent) msg.obj).getMessageBody());
                nameView.setText(packet.getInfoByParam("full_name"));
                // Only the value "0" shows 男. Any other value, including a missing field, shows 女.
                if("0".equals(packet.getInfoByParam("client_gender"))){
                    sexView.setText("男");
                }else{
                    sexView.setText("女");
                }
                // The birth date is taken from characters 6 to 13 of the ID number. For example,
                // "XXXXXX19900307XXXX" is shown as "1990.03.07". A missing ID, or one shorter than
                // 14 characters, leaves the birthday as it is.
                String idNo=packet.getInfoByParam("id_no");
                if (idNo != null && idNo.length() >= 14) {
                    String year=idNo.substring(6,10);
                    String month=idNo.substring(10,12);
                    String day=idNo.substring(12,14);
                    birthdayView.setText(year+"."+month+"."+day);
                }
                // The ID number is shown as received, even when it was too short to give a
                // birthday.
                idNoView.setText(packet.getInfoByParam("id_no"));
                expireDateView.setText(packet.getInfoByParam("id_enddate"));
                // The phone row is filled from the client_card field of the reply.
                phoneView.setText(packet.getInfoByParam("client_card"));
                branchNoView.setText(packet.getInfoByParam("branch_no"));
                addressView.setText(packet.getInfoByParam("id_address"));
                postCodeView.setText(packet.getInfoByParam(""));
                emailView.setText(packet.getInfoByParam(""));
                workView.setText(packet.getInfoByParam("company_type"));
                HsLog.error("test---"+ Tool.getMemoryInfo());
                bitmap=Bitmap.createBitmap(1080, 10080, Bitmap.Config.ARGB_8888);
                HsLog.error("---"+bitmap.getRowBytes()*bitmap.getHeight()/1024/1024);
                HsLog.error("test---"+Tool.getMemoryInfo());
                if(!bitmap.isRecycled()){
                    bitmap.recycle();
                    bitmap=null;
                }
                System.gc();
                HsLog.error("test---"+ Tool.getMemoryInfo());
            }
        }

    };

    Bitmap bitmap;
    /**
     * 这个Activity的具体界面
     */
    @Override
    protected void onSetContentView(Context context, ViewGroup viewContainer) {
        // The user_info_* ids looked up in onWellebexInitPage belong to this layout, inflated into
        // getMainLayout().
        View.inflate(context, R.layout.newpersonalinfor_base_information_layout, this.getMainLayout());

    }

    @Override
    protected void onPause() {
        // Only delegates to the base class; the request is not cancelled here, so a late reply
        // still updates the views.
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HsLog.error("test---"+ Tool.getMemoryInfo());
    }
}
