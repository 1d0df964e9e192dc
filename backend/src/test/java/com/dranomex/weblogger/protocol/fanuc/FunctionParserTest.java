package com.dranomex.weblogger.protocol.fanuc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.protocol.fanuc.protocolcontroller.FunctionParser;
import com.dranomex.weblogger.schema.commons.ReturnDataType;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Fanuc function responses: each list holds the function, its status code ("0" is fine) and then
 * the values.
 */
public class FunctionParserTest {

	@Test
	void totalPartNumberKeepsTheWholeCount() {
		Map<String, List<String>> response = Map.of("cnc_total_part_number-1", List.of("cnc_total_part_number", "0", "1999"));
		assertEquals(1999, FunctionParser.parseResponse(response, 7, "cnc_total_part_number-1", 1, 1, ReturnDataType.NUMERIC, null, null, null).getValue());
	}
}
