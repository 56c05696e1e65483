/*
 * Copies the id, name, image, jump URL and auth type of one activity into a new CenterControlData;
 * content_form and forced_flag are not carried over.
 */
package com.wellebex.business.center.dialog.utils;

import com.wellebex.business.center.CenterControlData;
import com.wellebex.business.center.dialog.data.CenterControlPopupAboutModel;

/**
 * 把控制中心弹窗的一条活动转成跳转数据。
 */
public class CenterDataUtils {

    /**
     * bean must be non-null, as it is dereferenced directly.
     */
    public static CenterControlData convert(CenterControlPopupAboutModel.ActivityBean.ActivityListBean bean) {
        CenterControlData data = new CenterControlData();
        data.setId(bean.getActivity_id());
        data.setText(bean.getActivity_name());
        data.setImg(bean.getImage_path());
        data.setEvt(bean.getClient_jump_url());
        data.setNeedLogin(bean.getAuth_type());
        return data;
    }
}
