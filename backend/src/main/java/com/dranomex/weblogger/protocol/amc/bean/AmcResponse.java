/*
 * Holds an Integer data value answering an AmcRequest; getData returns that field whatever request
 * is passed, after reading the request's variable.
 */
package com.dranomex.weblogger.protocol.amc.bean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmcResponse
{
    private static final Logger logger=LoggerFactory.getLogger(AmcResponse.class);

    protected Integer data;

    public AmcResponse()
    {
    }

    public void read(AmcRequest request) throws Exception
    {
        request.getVariable();
    }

    public Object getData(AmcRequest request)
    {
        request.getVariable();
        return data;
    }
}
