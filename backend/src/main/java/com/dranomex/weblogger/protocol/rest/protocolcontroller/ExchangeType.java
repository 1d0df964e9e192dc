/*
 * Maps the two exchange formats a REST device can use to an integer id and a display name, and
 * resolves either one back to its constant through two static maps filled once when the class
 * loads. Name lookups ignore case, and null, blank or unknown input gives null.
 */
package com.dranomex.weblogger.protocol.rest.protocolcontroller;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public enum ExchangeType {

	JSON(1, "Json"),
	XML(2, "Xml");

	private String exchangeType;
	private Integer exchangeTypeId;

	private static Map<String, ExchangeType> _map = new HashMap<String, ExchangeType>();
	private static Map<Integer, ExchangeType> _mapInt = new HashMap<Integer, ExchangeType>();

	static {
		for (ExchangeType xt : ExchangeType.values()) {
			// keys are lower case, lookups lower-case their input
			_map.put(xt.getexchangeType().toLowerCase(), xt);
			_mapInt.put(xt.getexchangeTypeId(), xt);
		}
	}

	private ExchangeType(Integer exchangeTypeId, String exchangeType) {
		this.exchangeTypeId = exchangeTypeId;
		this.exchangeType = exchangeType;
	}

	public String getexchangeType() {
		return this.exchangeType;
	}

	public Integer getexchangeTypeId() {
		return this.exchangeTypeId;
	}

	/**
	 * Blank input returns null without a lookup; otherwise "XML", "xml" and "Xml" all resolve to
	 * XML.
	 */
	public static ExchangeType getExchangeTypeEnum(String exchangeType) {
		ExchangeType ret = null;
		if (!StringUtils.isBlank(exchangeType)) {
			ret = _map.get(exchangeType.toLowerCase());
		}
		return ret;
	}

	public static ExchangeType getExchangeTypeEnum(Integer exchangeType) {
		ExchangeType ret = null;
		if (exchangeType != null) {
			ret = _mapInt.get(exchangeType);
		}
		return ret;
	}

}
