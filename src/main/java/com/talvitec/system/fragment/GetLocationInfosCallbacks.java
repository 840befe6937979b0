/*
 * Host activities implement this so attached fragments can read their query mode.
 */
package com.talvitec.system.fragment;

public interface GetLocationInfosCallbacks {
	public int onSectionAttached(); // 返回1表示查询我的签到
}
