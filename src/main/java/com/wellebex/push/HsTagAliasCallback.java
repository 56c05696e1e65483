/*
 * Callback passed through HsPushProxy.setAliasAndTags that reports a result code together with the
 * alias and tags.
 */
package com.wellebex.push;

import java.util.Set;

public interface HsTagAliasCallback {

    void onTagAliasResult(int code, String alias, Set<String> tags);
}
