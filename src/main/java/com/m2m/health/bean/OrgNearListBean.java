package com.m2m.health.bean;

import java.util.List;

/**
 * 附近门店列表 {code, msg, data:[{shop_id, shop_name, org_name}]}
 */
public class OrgNearListBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Text, as MainActivity reads Hawk "Haas_shop_id" back with a String cast.
         */
        private String shop_id;
        private String shop_name;
        private String org_name;

        public String getShop_id() {
            return shop_id;
        }

        public String getShop_name() {
            return shop_name;
        }

        public String getOrg_name() {
            return org_name;
        }
    }
}
