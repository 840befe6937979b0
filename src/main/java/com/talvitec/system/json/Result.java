/*
 * Offers a second reading of an answer that ResultInfo rejects, keeping the code as text so that
 * quoted codes can be compared as strings.
 */
package com.talvitec.system.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * A {"result":…} answer read as text, such as "0000" when the session is gone.
 */
public class Result {
	public String result;

	/**
	 * The answer in json; null when json is no such object, such as a list or an error page.
	 */
	public static Result parse(String json) {
		try {
			return new Gson().fromJson(json, Result.class);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
