// Stand-in for the Umeng update agent: calls do nothing (the app's own CheckUpdateApk does the
// real check).
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void setDefault() {
	}

	public static void update(Context context) {
	}
}
