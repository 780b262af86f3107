/*
 * Holds a service id, an org id and an account serial as strings, with plain accessors. It
 * implements Serializable, so instances can be written with Java serialization. No
 * serialVersionUID is declared, so the runtime derives one from the class, and changing the fields
 * changes that value.
 */
package com.m2m.health.bean;

import java.io.Serializable;

public class ServiceBean implements Serializable {
    private String serviceId;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * A String here, while LoginBean.DataBean.org_id is an Integer.
     */
    private String org_id;

    public String getOrg_id() {
        return org_id;
    }

    public void setOrg_id(String org_id) {
        this.org_id = org_id;
    }

    private String account_sn;

    public String getAccount_sn() {
        return account_sn;
    }

    public void setAccount_sn(String account_sn) {
        this.account_sn = account_sn;
    }
}
