/*
 * Maps each supported command code to a parser and hands out that parser for a variable's command.
 */
package com.dranomex.weblogger.protocol.sunways.bean.parsers;

import com.dranomex.weblogger.protocol.sunways.bean.dailyvalues.ReadDailyValuesResponseParser;
import com.dranomex.weblogger.protocol.sunways.bean.fwprotocol.GetFwProtocolParser;
import com.dranomex.weblogger.protocol.sunways.bean.readonline.ReadOnlineResponseParser;
import com.dranomex.weblogger.protocol.sunways.bean.readonlinept.ReadOnlinePTValuesResponseParser;
import com.dranomex.weblogger.protocol.sunways.constant.CommandCode;
import com.dranomex.weblogger.protocol.sunways.schema.xmod.SunwaysVariable;

import java.util.HashMap;
import java.util.Map;

public abstract class ResponseParserFactory
{
	/**
	 * There is one parser instance per command, created once and shared by every caller. Parsers
	 * therefore must not keep per-response state.
	 */
	private static final Map<Integer, ResponseParser> parsers;
	
	static {
		parsers = new HashMap<Integer, ResponseParser>();
		
		parsers.put(CommandCode.READ_ONLINE_VALUE, new ReadOnlineResponseParser());
		parsers.put(CommandCode.READ_ONLINE_PT_VALUE, new ReadOnlinePTValuesResponseParser());
		parsers.put(CommandCode.DAILY_VALUES, new ReadDailyValuesResponseParser());
		parsers.put(CommandCode.FIRMWARE_PROTOCOL_VERSION, new GetFwProtocolParser());
	}
	
	public static ResponseParser getResponseParser(SunwaysVariable variable)
	{
		int commandCode = variable.getCommand();
		// Commands with no entry throw IllegalArgumentException. This includes the two error-read
		// codes in CommandCode.
		if(parsers.containsKey(commandCode)) return parsers.get(commandCode);
		else throw new IllegalArgumentException("Comando " + variable.getCommand() + " non supportato");
	}
}
