package com.dranomex.weblogger.sitemanager.restapirequests;

import com.dranomex.remotecomm.common.entities.OwnerCompany;

/**
 * Plain holder for a gateway UUID, a tenant string, an OwnerCompany and a product code, each with
 * a getter and setter. It has only the implicit no-argument constructor and collects nothing
 * itself, so every field stays null until its setter is called.
 */
public class RegistrationStatusBean {
    private String gatewayUUID;
    private String tenant;
    private OwnerCompany company;
    private String productCode;


    public String getGatewayUUID() {
        return gatewayUUID;
    }

    public void setGatewayUUID(String gatewayUUID) {
        this.gatewayUUID = gatewayUUID;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public OwnerCompany getCompany() {
        return company;
    }

    public void setCompany(OwnerCompany company) {
        this.company = company;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
}
