/*
 * Plain stand-in for Huawei's push service agent (HMS), which can't be had here: there is no push
 * service, so every call answers its handler that the service is unavailable.
 */
package com.huawei.android.hms.agent;

import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetPushStateHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.android.hms.agent.push.handler.QueryAgreementHandler;

public final class HMSAgent {
    /** Result code: no push service on this phone. */
    public static final int SERVICE_UNAVAILABLE = -1005;

    private HMSAgent() {
    }

    public static final class Push {
        private Push() {
        }

        public static void getToken(GetTokenHandler handler) {
            handler.onResult(SERVICE_UNAVAILABLE);
        }

        public static void deleteToken(String token, DeleteTokenHandler handler) {
            handler.onResult(SERVICE_UNAVAILABLE);
        }

        public static void getPushState(GetPushStateHandler handler) {
            handler.onResult(SERVICE_UNAVAILABLE);
        }

        public static void enableReceiveNormalMsg(boolean enable, EnableReceiveNormalMsgHandler handler) {
            handler.onResult(SERVICE_UNAVAILABLE);
        }

        public static void enableReceiveNotifyMsg(boolean enable, EnableReceiveNotifyMsgHandler handler) {
            handler.onResult(SERVICE_UNAVAILABLE);
        }

        public static void queryAgreement(QueryAgreementHandler handler) {
            handler.onResult(SERVICE_UNAVAILABLE);
        }
    }
}
