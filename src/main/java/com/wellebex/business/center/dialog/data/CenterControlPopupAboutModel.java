/*
 * Holds the operation-center activity reply as plain fields read through getters; with no setters,
 * CenterControlPopupAboutPacket.keep fills them by parsing JSON, each snake_case field name
 * standing for the matching key in the reply. Nothing here checks values, so any field may be
 * null.
 */
package com.wellebex.business.center.dialog.data;

import java.util.List;

/**
 * 运营管理中心活动应答：{"error_no","ts","activity":[{"activity_type","activity_list":[...]}]}。
 */
public class CenterControlPopupAboutModel {
    /**
     * keep() accepts a reply whose error_no is "0" or absent and discards it for any other value.
     */
    private String error_no;
    private String ts;
    /**
     * A null list makes keep() drop the whole reply; entries are matched to the requested type by
     * activity_type.
     */
    private List<ActivityBean> activity;

    public String getError_no() {
        return error_no;
    }

    public String getTs() {
        return ts;
    }

    public List<ActivityBean> getActivity() {
        return activity;
    }

    public static class ActivityBean {
        private String activity_type;
        /**
         * Stored whole per type, though getActivityListBean hands out only element 0; null or
         * empty removes that type's stored list.
         */
        private List<ActivityListBean> activity_list;

        public String getActivity_type() {
            return activity_type;
        }

        public List<ActivityListBean> getActivity_list() {
            return activity_list;
        }

        /** 一条活动 / 公告：图片、跳转地址、登录要求、强制弹出标志和公告内容 */
        public static class ActivityListBean {
            private String activity_id;
            private String activity_name;
            private String image_path;
            /**
             * Becomes the jump event (setEvt) in CenterDataUtils.convert.
             */
            private String client_jump_url;
            /**
             * Passed unchanged to setNeedLogin by CenterDataUtils.convert.
             */
            private String auth_type;
            private String forced_flag;
            private ContentFormBean content_form;

            public String getActivity_id() {
                return activity_id;
            }

            public String getActivity_name() {
                return activity_name;
            }

            public String getImage_path() {
                return image_path;
            }

            public String getClient_jump_url() {
                return client_jump_url;
            }

            public String getAuth_type() {
                return auth_type;
            }

            public String getForced_flag() {
                return forced_flag;
            }

            public ContentFormBean getContent_form() {
                return content_form;
            }

            /** content_type："1" 网址，"2" 文本，"3" HTML；content 可为 richtext://内容号 */
            public static class ContentFormBean {
                private String content_type;
                private String content;

                public String getContent_type() {
                    return content_type;
                }

                public String getContent() {
                    return content;
                }
            }
        }
    }
}
