/*
 * Holds an OperationType together with the otp string given at construction. It gathers nothing
 * from the host and has no no-argument constructor.
 */
package com.dranomex.weblogger.sitemanager.restapirequests;

import com.dranomex.remotecomm.costants.OperationType;

public class OperationRequestJsonBean {

    private OperationType operationType;
    private String otp;

    public OperationRequestJsonBean(OperationType operationType, String otp) {
        this.operationType = operationType;
        this.otp = otp;
    }

    public OperationType getOperationType() {
        return operationType;
    }
    public void setOperationType(OperationType operationType) {
        this.operationType = operationType;
    }
    public String getOtp() {
        return otp;
    }
    public void setOtp(String otp) {
        this.otp = otp;
    }

}
