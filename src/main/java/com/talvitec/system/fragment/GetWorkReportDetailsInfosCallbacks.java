/*
 * Declares a callback through which a host supplies the report detail records for a given
 * position.
 */
package com.talvitec.system.fragment;

import com.talvitec.system.json.ReportSearchDetailInfo;

import java.util.ArrayList;

public interface GetWorkReportDetailsInfosCallbacks {
	public ArrayList<ReportSearchDetailInfo> onSectionAttached(int postiton); // 获取list数据
}
