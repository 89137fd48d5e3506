/*
 * A Gson deserializer that reads a date sent as epoch milliseconds in text form and returns it as
 * a Date.
 */
package com.tellerex.sira.tools;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JsonDateDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {

		String dateLongRaw = json.getAsJsonPrimitive().getAsString();
		DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",
				Locale.FRENCH);
		try {
			long dateLong = Long.parseLong(dateLongRaw.substring(0,
					dateLongRaw.length()));
			// Formatting and then parsing at second precision drops the milliseconds: 1500 ms
			// becomes the epoch plus one second.
			return sdf.parse(sdf.format(new Date(dateLong)));
		}catch (Exception e) {
			// Any value that is not numeric or cannot be parsed yields the current time instead of
			// an error.
			return new Date();
		}
	}

}
