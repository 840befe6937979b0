/*
 * Maps a numeric result code with Gson, and uses NumberOnly so that only a real json number is
 * accepted into result.
 */
package com.talvitec.system.json;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A numeric {"result":…} answer of the service. A code in quotes, such as "0000" when the session
 * is gone, is no ResultInfo: reading it throws, and the callers read it again as a Result.
 */
public class ResultInfo {
	@JsonAdapter(NumberOnly.class)
	public int result;

	static class NumberOnly extends TypeAdapter<Integer> {
		@Override
		public void write(JsonWriter out, Integer value) throws IOException {
			out.value(value);
		}

		@Override
		public Integer read(JsonReader in) throws IOException {
			// Gson's own int reading would turn a quoted "0000" into 0 and hide the lost session
			// behind a zero code. Throwing here makes callers fall back to Result.
			if (in.peek() != JsonToken.NUMBER) {
				throw new JsonSyntaxException("result is no number: " + in.getPath());
			}
			// nextInt also throws for a number that is not a whole int, such as 1.5 or a value
			// beyond int range.
			return in.nextInt();
		}
	}
}
