/*
 * Holds a login response: a status code, a count, a message, an app id and a nested DataBean with
 * the account and member details. All fields are private, with getters and setters that only read
 * and write them, and no values are checked or converted. The numeric fields use Integer rather
 * than int, so a value the source leaves out stays null instead of becoming 0.
 */
package com.m2m.health.bean;

public class LoginBean {

    /**
     * Comparing getCode() with an int literal unboxes the value, which throws NullPointerException
     * when code was never set.
     */
    private Integer code;
    private Integer count;
    private DataBean data;
    private String msg;
    /**
     * This top-level app_id is separate from DataBean.app_id; setting one does not change the
     * other.
     */
    private String app_id;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be created and filled without a LoginBean. A null data field means
     * no DataBean was set.
     */
    public static class DataBean {

        private String account_id;
        private String account_name;
        private String account_sn;
        private String header_img;
        private String related_org_id;
        /**
         * Kept as the raw string; nothing here parses it into a time value.
         */
        private String vip_create_time;
        private String login_num;
        private String archive_id;
        /**
         * Stored as Integer; nothing here limits the values to 0 and 1, so any integer or null can
         * be held.
         */
        private Integer is_rookie;
        private String app_id;
        private Integer is_complete_doc;
        private Integer shop_id;
        private Integer style;
        private Integer is_reset;
        /**
         * Kept as a string, so a caller must parse it before doing any arithmetic, and a parse can
         * fail on an empty or non-numeric value.
         */
        private String vip_discount;
        private String member_id;
        /**
         * An Integer here while ServiceBean.org_id is a String, so copying between them needs a
         * conversion such as String.valueOf, which turns null into "null".
         */
        private Integer org_id;
        private Integer market_id;
        private String member_phone;
        private String member_grade;
        private String member_title;
        /**
         * Integer holds at most 2147483647, so a number larger than that cannot be stored in this
         * field.
         */
        private Integer login_time;

        /**
         * Accessors pass values straight through; a getter on an unset field returns null.
         */
        public Integer getLogin_time() {
            return login_time;
        }

        public void setLogin_time(Integer login_time) {
            this.login_time = login_time;
        }

        public String getMember_id() {
            return member_id;
        }

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }

        public Integer getOrg_id() {
            return org_id;
        }

        public void setOrg_id(Integer org_id) {
            this.org_id = org_id;
        }

        public String getMember_phone() {
            return member_phone;
        }

        public void setMember_phone(String member_phone) {
            this.member_phone = member_phone;
        }

        public String getMember_grade() {
            return member_grade;
        }

        public void setMember_grade(String member_grade) {
            this.member_grade = member_grade;
        }

        public String getMember_title() {
            return member_title;
        }

        public void setMember_title(String member_title) {
            this.member_title = member_title;
        }

        public String getAccount_name() {
            return account_name;
        }

        public void setAccount_name(String account_name) {
            this.account_name = account_name;
        }

        public String getVip_discount() {
            return vip_discount;
        }

        public void setVip_discount(String vip_discount) {
            this.vip_discount = vip_discount;
        }

        public String getAccount_id() {
            return account_id;
        }

        public void setAccount_id(String account_id) {
            this.account_id = account_id;
        }

        public String getAccount_sn() {
            return account_sn;
        }

        public void setAccount_sn(String account_sn) {
            this.account_sn = account_sn;
        }

        public String getHeader_img() {
            return header_img;
        }

        public void setHeader_img(String header_img) {
            this.header_img = header_img;
        }

        public String getRelated_org_id() {
            return related_org_id;
        }

        public void setRelated_org_id(String related_org_id) {
            this.related_org_id = related_org_id;
        }

        public String getVip_create_time() {
            return vip_create_time;
        }

        public void setVip_create_time(String vip_create_time) {
            this.vip_create_time = vip_create_time;
        }

        public String getLogin_num() {
            return login_num;
        }

        public void setLogin_num(String login_num) {
            this.login_num = login_num;
        }

        public String getArchive_id() {
            return archive_id;
        }

        public void setArchive_id(String archive_id) {
            this.archive_id = archive_id;
        }

        public Integer getIs_rookie() {
            return is_rookie;
        }

        public void setIs_rookie(Integer is_rookie) {
            this.is_rookie = is_rookie;
        }

        public String getApp_id() {
            return app_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public Integer getIs_complete_doc() {
            return is_complete_doc;
        }

        public void setIs_complete_doc(Integer is_complete_doc) {
            this.is_complete_doc = is_complete_doc;
        }

        public Integer getShop_id() {
            return shop_id;
        }

        public void setShop_id(Integer shop_id) {
            this.shop_id = shop_id;
        }

        public Integer getStyle() {
            return style;
        }

        public void setStyle(Integer style) {
            this.style = style;
        }

        public Integer getIs_reset() {
            return is_reset;
        }

        public void setIs_reset(Integer is_reset) {
            this.is_reset = is_reset;
        }

        /**
         * Like the other Integer fields, market_id stays null until set; code that unboxes it must
         * check for that first.
         */
        public Integer getMarket_id() {
            return market_id;
        }

        public void setMarket_id(Integer market_id) {
            this.market_id = market_id;
        }
    }
}
