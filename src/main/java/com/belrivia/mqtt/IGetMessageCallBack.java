/*
 * Receives the raw payload bytes of each message arriving on the receive topic.
 */
package com.belrivia.mqtt;

/**
 * 该接口用于mqtt接收数据的回调
 */

public interface IGetMessageCallBack {
    void getMessage(byte[] message);
}
