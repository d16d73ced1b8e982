/*
 * Wraps a command and its payload in a framed packet and sends it to a BLE device through the
 * ViseBle DeviceMirror. sendData builds the frame and passes it to write. write splits the frame
 * into segments of at most 20 bytes and queues them. send then writes one segment per call on the
 * main-thread Handler, 100 ms apart. The queue and the Handler belong to the single shared
 * instance, so starting a new frame cancels any segments of the previous frame that are still
 * waiting.
 */
package com.belrivia.data;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vise.baseble.ViseBle;
import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.model.BluetoothLeDevice;
import com.wh.tools.ConvertUtils;

import java.util.LinkedList;
import java.util.Queue;

public class BleDataPacketProtocol {
    private static final String TAG = BleDataPacketProtocol.class.getSimpleName();

    /**
     * Holds the segments of the frame being sent; write replaces it with a new queue for each
     * frame.
     */
    private Queue<byte[]> dataInfoQueue = new LinkedList<>();
    private final Handler runHandler = new Handler(Looper.getMainLooper());
    private static BleDataPacketProtocol instance;

    /**
     * Creates the shared instance on first use; every caller then shares the same queue and
     * Handler.
     */
    public static BleDataPacketProtocol getInstance() {
        if (instance == null) {
            synchronized (BleDataPacketProtocol.class) {
                if (instance == null) {
                    instance = new BleDataPacketProtocol();
                }
            }
        }
        return instance;
    }

    /**
     * Frame layout for a 2-byte packetHead: 0x55 0xAA at 0–1, the length field from index 2,
     * packetHead at 6–7, the command at 8, the payload from 9, and the checksum after it. For
     * example, with data {0x01,0x02,0x03} the array is 13 bytes, the length value is 1+1+3+2 = 7,
     * and the checksum 0x06 lands at index 12.
     */
    public void sendData(BluetoothLeDevice bluetoothLeDevice, byte[] packetHead, byte command, byte[] data) {
        //封包
        final byte[] sByte = new byte[data.length + packetHead.length + 8];
        sByte[0] = (byte) 0x55;
        sByte[1] = (byte) 0xAA;

        //数据包长度: 1字节消息类型 + 1字节命令 + 可变长数据 + 2字节包头
        ConvertUtils.intToByte(1 + 1 + data.length + 2, sByte, 2);

        // Only the first two bytes of packetHead are copied, so it must hold at least two.
        sByte[6] = packetHead[0];
        sByte[7] = packetHead[1];

        //命令类型
        sByte[8] = command;

        System.arraycopy(data, 0, sByte, 9, data.length);

        //计算校验和，只保留最后一个字节
        sByte[9 + data.length] = checkSum(data);

        Log.d(TAG, "sByte :: " + com.wh.util.ConvertUtils.bytes2HexString(sByte));
        write(bluetoothLeDevice, ViseBle.getInstance().getDeviceMirror(bluetoothLeDevice), sByte);
    }

    /**
     * Sums only the payload bytes (not the command) and wraps at 8 bits. For example, {0x10, 0xF5}
     * sums to 0x105, which is kept as 0x05.
     */
    private byte checkSum(byte[] d) {
        byte mCheckSum = 0;
        for (byte aD : d) {
            mCheckSum += aD;
        }
        return (byte) (mCheckSum & 0x000000FF);//保留校验和的最后一个字节
    }

    /**
     * 对于数据大于20字节的进行分包发送
     */
    private void write(final BluetoothLeDevice bluetoothLeDevice, final DeviceMirror deviceMirror, byte[] data) {
        if (dataInfoQueue != null) {
            dataInfoQueue.clear();
            dataInfoQueue = splitPacketFor20Byte(data);
            // Dropping the pending callbacks stops the delayed sends of any earlier frame, whose
            // queue was just replaced.
            runHandler.removeCallbacksAndMessages(null);
            runHandler.post(new Runnable() {
                @Override
                public void run() {
                    send(bluetoothLeDevice, deviceMirror);
                }
            });
        }
    }

    private void send(final BluetoothLeDevice bluetoothLeDevice, final DeviceMirror deviceMirror) {
        // Does nothing once the queue is empty, or when ViseBle gave no mirror for the device.
        if (dataInfoQueue != null && !dataInfoQueue.isEmpty() && deviceMirror != null) {
            if (dataInfoQueue.peek() != null) {
                deviceMirror.writeData(dataInfoQueue.poll());
            }
            if (dataInfoQueue.peek() != null) {
                // Reschedules itself 100 ms later while segments remain, so the segments go out
                // one at a time and in order.
                runHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        send(bluetoothLeDevice, deviceMirror);
                    }
                }, 100);
            }
        }
    }

    /**
     * 分包
     */
    private Queue<byte[]> splitPacketFor20Byte(byte[] data) {
        Queue<byte[]> splitQueue = new LinkedList<>();
        // A null frame gives an empty queue. An empty array still gives one empty segment, because
        // the do-while body runs once.
        if (data == null)
            return splitQueue;

        byte[] segment = null;
        int offset = 0;
        do {
            byte[] surplusData = new byte[data.length - offset];
            System.arraycopy(data, offset, surplusData, 0, data.length - offset);
            // For example, a 45-byte frame is cut into segments of 20, 20 and 5 bytes.
            if (surplusData.length <= 20) {
                segment = new byte[surplusData.length];
                System.arraycopy(surplusData, 0, segment, 0, surplusData.length);
                offset += surplusData.length;
            } else {
                segment = new byte[20];
                System.arraycopy(data, offset, segment, 0, 20);
                offset += 20;
            }
            splitQueue.offer(segment);
        } while (offset < data.length);
        return splitQueue;
    }

}
