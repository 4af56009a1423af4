package com.taobao.orange;

/**
 * STAND-IN for the remote config library's listener (the library is not served): told when a
 * group's configs have come.
 */
public interface OrangeConfigListenerV1 {

    void onConfigUpdate(String groupName, boolean isFromCache);
}
