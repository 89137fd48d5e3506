/*
 * Holds a single shared Jackson ObjectMapper as an enum singleton, and turns on escaping of
 * non-ASCII characters whenever it is fetched.
 */
package com.tellerex.sira.tools;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;

public enum JacksonMapper {
	INSTANCE;

	private final ObjectMapper mapper;

	private JacksonMapper() {
		mapper = new ObjectMapper();
	}

	public ObjectMapper getObjectMapper() {

		mapper.getJsonFactory().configure(
				JsonGenerator.Feature.ESCAPE_NON_ASCII, true);

		return mapper;
	}
}
