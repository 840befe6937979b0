// Stand-in for the JPush SDK (a push service): the answer to JPushInterface.setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	// responseCode 0 means success.
	void gotResult(int responseCode, String alias, Set<String> tags);
}
