package com.talvitec.system.json;

/**
 * A {"result":…} answer read as text, such as "0000" when the session is gone.
 */
public class Result {
	public String result;
}
