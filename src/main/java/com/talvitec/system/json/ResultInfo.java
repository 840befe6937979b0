package com.talvitec.system.json;

/**
 * A numeric {"result":…} answer of the service.
 */
public class ResultInfo {
	public int result;
}
