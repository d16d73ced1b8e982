/*
 * Plain stand-in for Huawei's push service agent (HMS): the result of one call.
 */
package com.huawei.android.hms.agent.push.handler;

public interface EnableReceiveNotifyMsgHandler {
    void onResult(int retCode);
}
