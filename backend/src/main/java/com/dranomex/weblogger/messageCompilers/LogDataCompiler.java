/*
 * Answers a log-data request for exactly one device and one variable by reading stored log rows in
 * a time window and turning them into VariableData entries. Device ids come from numerical
 * messages directly or from aliases in string messages. It first queries the physical variable,
 * then the virtual variable with the same variable id under device -1, adding both results to one
 * list. Each query has its own catch, so a failure in one keeps whatever the other produced.
 * Values are decoded where possible, with the raw value as fallback.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.beans.VariableBean;
import com.dranomex.weblogger.beans.VariableData;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.Ordering;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.LogDataMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.messagebeans.ReceivableMessageString;
import com.dranomex.weblogger.model.entity.LogData;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.schema.xvvar.Xvvar;
import com.dranomex.weblogger.serviceconfig.ServiceConfiguration;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.xml.LogDataHelper;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is a MessageCompiler that takes the LogData request.
 * 
 *
 */
public class LogDataCompiler implements IMessageCompiler {

	/**
	 * Caps each of the two queries, so one reply can hold up to 1000 physical plus 1000 virtual
	 * rows.
	 */
	private static final int LOGDATA_LIMIT = 1000;
	
	private XvarService xvarService;
	private XvvarService xvvarService;
	private XcfgService xcfgService;
	private XmodService xmodService;
	private DataBuffer dataBuffer;
	private static List<GenericVariable> varList;
	private AuthorizationsService authService;
	private ServiceConfiguration config;
	
	public LogDataCompiler(ServiceConfiguration config){
		this.xvarService = WebLoggerRegistry.get(XvarService.class);
		this.xvvarService = WebLoggerRegistry.get(XvvarService.class);
		this.xcfgService = WebLoggerRegistry.get(XcfgService.class);
		this.xmodService = WebLoggerRegistry.get(XmodService.class);
		this.dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
		this.config = config;
		authService = WebLoggerRegistry.get(AuthorizationsService.class);
	}
	
	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		List<Integer> devices = null;
		if (message instanceof ReceivableMessageNumerical){
			devices = ((ReceivableMessageNumerical)message).getDevId();
		}else if (message instanceof ReceivableMessageString){
			devices = IMessageCompiler.getDevIdsFromAliases(((ReceivableMessageString)message).getDevAliases());
		}
				
		LogDataMessage logMessage = new LogDataMessage();
		List<VariableBean> retList = new ArrayList<VariableBean>();
		// Anything other than exactly one device and one variable id gets an empty LogDataMessage,
		// not null, and its list is never set.
		if(devices == null || devices.size() != 1 || message.getVarId() == null || message.getVarId().size() != 1){
			return logMessage;
		}
		try{
		// A missing start defaults to the epoch (0 ms) and a missing end to the current time; both
		// are read as epoch milliseconds.
		Timestamp ta = message.getStartTime() != null ? new Timestamp(message.getStartTime()) : new Timestamp(new Date(0).getTime());
		Timestamp now = new Timestamp(new Date().getTime());
		Timestamp tb = message.getEndTime() != null ? new Timestamp(message.getEndTime()) : now;
			List<LogData> logDatas = null;
			
	 		try{
				// A missing item or element throws here, which the surrounding catch absorbs,
				// leaving only the virtual-variable query.
				Item item = xvarService.getItem(devices.get(0), message.getVarId().get(0));
				XvarElement elem = item.getXvarElement();
				if (authService.isReadableVariable(config.getAuthorizationSet(), elem.getGlobalId())){
					logDatas = LogDataHelper.getData(elem.getGlobalId(), ta, tb, false,Ordering.ASC, LOGDATA_LIMIT);
					// Duplicate rows are dropped using LogData's equals, keeping ascending order.
					logDatas = logDatas.stream().distinct().collect(Collectors.toList());
					
					for(LogData logData : logDatas){
						String globalId = GlobalIdUtil.createGlobalId(logData.getDeviceId(), logData.getVariableId());
						String decodedData = VariableUtil.decodeValue(globalId, logData.getValue(), xvarService, xcfgService, xmodService);
						// An empty decode result falls back to the stored raw value.
						Object value =  !StringUtils.isEmpty(decodedData) ? decodedData : logData.getValue();
						VariableData var = new VariableData(logData.getDeviceId(), logData.getVariableId(), value, logData.getLogTimestamp(), logData.isQuality());
						retList.add(var);	
					}
				}
	 		}catch(Exception ex){
	 			// there may be no logs for this variable
	 		}
			
			try{
				// The virtual variable is looked up with device id -1 and the requested variable
				// id.
				Xvvar virtualVar = xvvarService.getVirtualVar(GlobalIdUtil.createGlobalId(-1, message.getVarId().get(0)));
				if (authService.isReadableVariable(config.getAuthorizationSet(), virtualVar.getGlobalId())){
					// If this query throws partway through the loop, rows already added, including
					// all physical rows, stay in the list.
					logDatas = virtualVar != null ? LogDataHelper.getData(virtualVar.getGlobalId(), ta, tb, false, Ordering.ASC, LOGDATA_LIMIT) : null;
					for(LogData logData : logDatas){
						String globalId = GlobalIdUtil.createGlobalId(logData.getDeviceId(), logData.getVariableId());
						// Virtual variables have no decode table in the xvar, so they are not decoded.
						String decodedData = !GlobalIdUtil.isVirtualVariableGlobalId(globalId) ? VariableUtil.decodeValue(globalId, logData.getValue(), xvarService, xcfgService, xmodService) : null;
						Object value =  !StringUtils.isEmpty(decodedData) ? decodedData : logData.getValue();

						VariableData var = new VariableData(logData.getDeviceId(), logData.getVariableId(), value, logData.getLogTimestamp(), logData.isQuality());
						retList.add(var);	
					}
				}
	 		}catch(Exception ex){
	 			// there may be no virtual variable or no logs for it
	 		}

			// The list is attached only here, after both queries have run or failed.
			logMessage.setLogdataList(retList);
			return logMessage;
		}catch(Exception e){
			return null;
		}		
	}
}
