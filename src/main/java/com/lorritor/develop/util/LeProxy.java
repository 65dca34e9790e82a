/*
 * Wraps a bound BleService as a shared singleton that connects to devices, splits outgoing command
 * frames into BLE-sized packets, reassembles incoming notification chunks into whole frames, and
 * republishes events as local broadcasts. Outgoing batches go through mHandler. It hands each
 * batch to the cached thread pool and waits on a latch, so batches posted to it go out one after
 * another. After service discovery, a timer task and the read callback run a fixed handshake that
 * sets the inter-packet delay and whether packets are encrypted, and only then is
 * services-discovered broadcast. Frames that expect a reply are tracked by sequence number in
 * sequenceMap: a matching reply removes the entry, otherwise the frame is resent up to four times
 * before a synthetic response is broadcast.
 */
package com.lorritor.develop.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.lorritor.develop.R;
import com.lorritor.develop.model.CommendTypeModel;
import com.lorritor.develop.model.Crystal.CrystalProtocol;
import com.lorritor.develop.model.Crystal.body.response.ResponseUtil;
import com.lorritor.develop.ui.DeviceApplication;
import com.lorritor.develop.ui.activity.BaseActivity;
import com.ble.api.DataUtil;
import com.ble.ble.BleCallBack;
import com.ble.ble.BleService;
import com.ble.ble.adaption.OnResultListener;
import com.ble.ble.constants.BleUUIDS;
import com.ble.ble.oad.OADListener;
import com.ble.ble.oad.OADManager;
import com.ble.ble.oad.OADProxy;
import com.ble.ble.oad.OADType;
import com.ble.ble.util.GattUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LeProxy {

    /**
     * These are the exact action and extra strings used on intents sent through
     * LocalBroadcastManager, so receivers must register the same values, leading dot included.
     */
    public static final String ACTION_GATT_CONNECTED =
            ".LeProxy.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED =
            ".LeProxy.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED =
            ".LeProxy.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_CONNECT_ERROR =
            ".LeProxy.ACTION_CONNECT_ERROR";
    public static final String ACTION_CONNECT_TIMEOUT =
            ".LeProxy.ACTION_CONNECT_TIMEOUT";
    public static final String ACTION_DATA_AVAILABLE =
            ".LeProxy.ACTION_DATA_AVAILABLE";
    public static final String ACTION_REG_DATA_AVAILABLE =
            ".LeProxy.ACTION_REG_DATA_AVAILABLE";
    public static final String ACTION_RSSI_AVAILABLE =
            ".LeProxy.ACTION_RSSI_AVAILABLE";
    public static final String EXTRA_DATA =
            ".LeProxy.EXTRA_DATA";
    public static final String EXTRA_REG_DATA =
            ".LeProxy.EXTRA_REG_DATA";
    public static final String EXTRA_REG_FLAG =
            ".LeProxy.EXTRA_REG_FLAG";
    public static final String EXTRA_RSSI =
            ".LeProxy.EXTRA_RSSI";
    public static final String EXTRA_UUID =
            ".LeProxy.EXTRA_UUID";
    public static final String EXTRA_ADDRESS =
            ".LeProxy.EXTRA_ADDRESS";
    public static final String ACTION_GATT_MESSAGE_FAIL =
            ".LeProxy.ACTION_MESSAGE_FAIL";
    private static final String TAG = "LeProxy";
    /**
     * Created lazily by getInstance, so every caller shares this one object, and with it the
     * service, handshake state, receive buffer and sequence map.
     */
    private static LeProxy mInstance;
    /**
     * Set only by setBleService; until then the null-checked wrappers return false, null or an
     * empty list, or do nothing.
     */
    private BleService mBleService;
    /**
     * Milliseconds the handler sleeps before dispatching a batch whose command type parses as
     * "0030".
     */
    private int waitTime = 200;
    /**
     * Milliseconds slept after each packet and between retries of a failed packet; it stays 20
     * until the discovery handshake replaces it with 1.5 times the period read from the device.
     */
    private int sleepTime = 20;
    /**
     * 是否对数据进行加密
     */
    private boolean sendEncode;
    /**
     * 服务发现后读取0x1004通道的阶段，=1：读取传输周期
     * =2，读取是否加密
     */
    private int requestPoint = 1;
    /**
     * Runs each batch's packet loop off the handler thread; a cached pool makes threads as needed,
     * so one batch's reply wait does not hold up the next batch.
     */
    private ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    /**
     * Maps a frame's sequence number, as hex text from getSequence, to how many times it has been
     * resent; pool threads write it and the receive path removes from it.
     */
    private Map<String, Integer> sequenceMap = Collections.synchronizedMap(new HashMap<String, Integer>());
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that first creates the singleton, and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only sendBatchWithoutResend (what 45) and sendBatch (what 56) post here, and both
            // attach address, data and encode.
            Bundle data = msg.getData();
            if (data != null) {
                String address = data.getString("address");
                byte[] sendData = data.getByteArray("data");
                boolean encode = data.getBoolean("encode");
                CrystalProtocol protocol = new CrystalProtocol();
                // The type is parsed from the frame as handed in, before any packet splitting.
                String commendType = protocol.parseCommendType(sendData);
                if ("0030".equals(commendType)) {
                    //0030命令发送前先等待
                    try {
                        Thread.sleep(waitTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The latch makes this method block until the pool thread counts down, after its
                // packets are sent or a packet finally fails, so batches queued on this handler
                // never interleave.
                CountDownLatch countDownLatch = new CountDownLatch(1);
                // Only 45 and 56 start a worker; a message with any other what and data would
                // leave the await below waiting.
                switch (msg.what) {
                    case 45:
                        sendBatchNoResendByHandler(address, sendData, encode, countDownLatch);
                        break;
                    case 56:
                        int timeoutMills = data.getInt("timeoutMills");
                        sendBatchByHandler(address, sendData, encode, timeoutMills, countDownLatch);
                        break;
                }
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private final BleCallBack mBleCallBack = new BleCallBack() {

        @Override
        public void onConnected(String address) {
            Log.i(TAG, "onConnected() - " + address);
            // Starts periodic RSSI reads for the new link, with 1000 passed as the interval;
            // results come back in onReadRemoteRssi and are rebroadcast.
            mBleService.startReadRssi(address, 1000);
            updateBroadcast(address, ACTION_GATT_CONNECTED);
        }

        @Override
        public void onConnectTimeout(String address) {
            Log.e(TAG, "onConnectTimeout() - " + address);
            updateBroadcast(address, ACTION_CONNECT_TIMEOUT);
        }

        @Override
        public void onConnectionError(String address, int error, int newState) {
            Log.e(TAG, "onConnectionError() - " + address + " error code: " + error +
                    ", new state: " + newState);
            updateBroadcast(address, ACTION_CONNECT_ERROR);
        }

        @Override
        public void onDisconnected(String address) {
            Log.e(TAG, "onDisconnected() - " + address);
            updateBroadcast(address, ACTION_GATT_DISCONNECTED);
        }

        @Override
        public void onServicesDiscovered(String address) {
            Log.i(TAG, "onServicesDiscovered() - " + address);
            Timer timer = new Timer();
            // The task's first run, 300 ms after discovery, enables notifications; its second run,
            // 100 ms later, starts the read handshake and cancels itself. The services-discovered
            // broadcast is therefore sent later, from onCharacteristicRead.
            timer.schedule(new ServicesDiscoveredTask(address), 300, 100);
            ToastUtil.show(mBleService.getApplicationContext(), R.string.connected);
        }

        @Override
        public void onServicesUndiscovered(String address, int status) {
            Log.e(TAG, "onServicesUndiscovered() - " +
                    address + ", status = " + status);
        }

        @Override
        public void onCharacteristicChanged(String address,
                                            BluetoothGattCharacteristic characteristic) {

            Log.i("okntc", "onCharacteristicChanged() - " + address
                    + " uuid=" + characteristic.getUuid().toString() + "\n" +
                    " len=" + characteristic.getValue().length + " ["
                    + DataUtil.byteArrayToHex(characteristic.getValue()) + "]");
            // Chunks are buffered until a whole frame is assembled; the overload below broadcasts
            // nothing before that.
            updateBroadcast(address, characteristic);
        }

        @Override
        public void onCharacteristicRead(String address,
                                         BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.d("read数据的状态：" + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "onCharacteristicRead() - " + address + " uuid=" +
                        characteristic.getUuid().toString() + "\n" +
                        " len=" + characteristic.getValue().length + " ["
                        + DataUtil.byteArrayToHex(characteristic.getValue()) + "]");
                // CHARACTERS[3] answers the two handshake reads started by ServicesDiscoveredTask;
                // every other successful read goes to the frame assembler, just like a
                // notification.
                if (characteristic.getUuid().equals(BleUUIDS.CHARACTERS[3])) {
                    LogUtil.d("收到了从1004通道发来的数据");
                    if (characteristic.getValue() != null) {
                        // cancelTask resets requestPoint to 1 before the first read, and phase 1
                        // sets it to 2 before the second read, so each result reaches the right
                        // phase.
                        switch (requestPoint) {
                            // Phase 1 reads the first two bytes as an unsigned 16-bit period and
                            // scales it by 1.5, truncating the result: a period of 45 gives a
                            // sleepTime of 67 ms. It then queues 0x40 to CHARACTERS[4] and reads
                            // CHARACTERS[3] again.
                            case 1:
                                //传输休眠周期
                                sleepTime = (int) (((DataUtil.buildUint16(characteristic.getValue()[1],
                                        characteristic.getValue()[0]) & 0xffff)) * 1.5f);
                                //写入0x40后再次读取，获取是否加密
                                requestPoint = 2;
                                queueSend(address, BleUUIDS.PRIMARY_SERVICE, BleUUIDS.CHARACTERS[4],
                                        new byte[]{(byte) 0x40}, false);
                                readCharacteristic(address, BleUUIDS.PRIMARY_SERVICE,
                                        BleUUIDS.CHARACTERS[3]);
                                break;
                            // Phase 2 sets sendEncode from bit 0x02 of the first byte, and that
                            // flag selects 17- or 20-byte packets. The same flag is handed to the
                            // service through setDecode, and only after that is
                            // services-discovered broadcast.
                            case 2:
                                //判断参数返回的是否加密
                                if ((characteristic.getValue()[0] & 0x02) == 0x02) {
                                    sendEncode = true;
                                } else {
                                    sendEncode = false;
                                }
                                mBleService.setDecode(sendEncode);
                                updateBroadcast(address, ACTION_GATT_SERVICES_DISCOVERED);
                                break;
                            default:
                                break;
                        }
                    }

                } else {
                    // Results of non-handshake reads share the receive buffer with notifications,
                    // so they are appended to any frame already partly received.
                    updateBroadcast(address, characteristic);
                }
            }
        }

        @Override
        public void onRegRead(String address, String value, int regId, int status) {
            // Register reads without GATT_SUCCESS are dropped without a broadcast; RSSI reads
            // below are handled the same way.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final Intent intent =
                        new Intent(ACTION_REG_DATA_AVAILABLE);
                intent.putExtra(EXTRA_ADDRESS, address);
                intent.putExtra(EXTRA_REG_FLAG, regId);
                intent.putExtra(EXTRA_REG_DATA, value);
                LocalBroadcastManager.getInstance(mBleService).sendBroadcast(intent);
            }
        }

        @Override
        public void onCharacteristicWrite(String address,
                                          BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("okntc", "onCharacteristicWrite() - " + address + ", " +
                        characteristic.getUuid().toString() + "\n" +
                        " len=" + characteristic.getValue().length + " ["
                        + DataUtil.byteArrayToHex(characteristic.getValue()) + "]");
                // Each acknowledged write updates the shared last-send time, as the batch senders
                // also do after a whole batch.
                DeviceApplication.getInstantce().setSendTime(new Date().getTime());
            }
        }

        @Override
        public void onReadRemoteRssi(String address, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final Intent intent =
                        new Intent(ACTION_RSSI_AVAILABLE);
                intent.putExtra(EXTRA_ADDRESS, address);
                intent.putExtra(EXTRA_RSSI, rssi);
                LocalBroadcastManager.getInstance(mBleService).sendBroadcast(intent);
            }
        }
    };
    /**
     * 数据接收缓冲
     */
    private List<Byte> bufList = new ArrayList<>();
    /**
     * Only logs outcomes; error codes other than 1 to 4 log nothing.
     */
    private OnResultListener mAdaptionResultListener = new OnResultListener() {
        @Override
        public void onSuccess(String address) {
            Log.e(TAG, "配置成功！" + address);
        }

        @Override
        public void onError(String s, com.ble.ble.adaption.Error error) {
            switch (error.getErrorCode()) {
                case 1:
                    Log.e(TAG, "没链接设备");
                    break;
                case 2:
                    Log.e(TAG, "写入失败");
                    break;
                case 3:
                    Log.e(TAG, "写入超时");
                    break;
                case 4:
                    Log.e(TAG, "无需适配");
                    break;
            }
        }
    };

    private LeProxy() {
    }

    /**
     * Double-checked creation under the class lock; the first caller's thread also fixes which
     * looper mHandler uses.
     */
    public static LeProxy getInstance() {
        if (null == mInstance) {
            synchronized (LeProxy.class) {
                if (null == mInstance) {
                    mInstance = new LeProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * 不需要重发
     */
    private void sendBatchNoResendByHandler(final String address, final byte[] sendData,
                                            final boolean encode, final CountDownLatch countDownLatch) {
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                boolean sendResult;
                int sendCount;
                int packageLength;
                //加密一包可以发送17个字节，不加密一包可以发送20个字节
                if (sendEncode) {
                    packageLength = 17;
                } else {
                    packageLength = 20;
                }
                //按包长要分为几包发送，最后一包发送多少个字节
                sendCount = sendData.length / packageLength;
                // Example: a 45-byte frame sent unencrypted gives two full 20-byte packets (bytes
                // 0–19 and 20–39) and a remainder of 5 (bytes 40–44). Sent encrypted, it gives two
                // 17-byte packets and a remainder of 11.
                int remainder = sendData.length % packageLength;
                int index = 0;
                int succeedCount = 0;
                for (int i = 0; i < sendCount; i++) {

                    byte[] sendBytes = new byte[packageLength];
                    int k = 0;
                    for (int j = index; j < index + packageLength; j++) {
                        sendBytes[k] = sendData[j];
                        k++;
                    }
                    sendResult = send(address, sendBytes, sendEncode);
                    int m = 0;
                    // A failed full packet is retried up to five more times, sleepTime apart, so
                    // it gets at most six attempts.
                    while (!sendResult && m < 5) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sendResult = send(address, sendBytes, sendEncode);
                        m++;
                    }
                    // Giving up mid-batch still counts down the latch so the handler is released;
                    // the remaining packets are not sent, and nothing is logged or broadcast.
                    if (!sendResult) {
                        if (countDownLatch != null) {
                            countDownLatch.countDown();
                        }
                        return;
                    }
                    succeedCount++;
                    //每包发送后延迟sleepTime毫秒
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    index = index + packageLength;
                }
                int endIndex = sendData.length;
                //剩余的包发送
                if (remainder > 0) {
                    byte[] sendBytes = new byte[remainder];
                    for (int i = 0; i < remainder; i++) {
                        sendBytes[i] = sendData[endIndex - remainder + i];
                    }
                    // The partial last packet gets a single attempt with no retry; if it fails,
                    // the counts below do not match and the batch is not logged.
                    sendResult = send(address, sendBytes, sendEncode);
                    if (sendResult) {
                        succeedCount++;
                    }
                }
                boolean isSuccess = false;
                // Success requires every full and partial packet to have gone through; a
                // zero-length frame gives 0 == 0 and counts as sent.
                if (succeedCount == sendCount + ((remainder > 0) ? 1 : 0)) {
                    isSuccess = true;
                }
                if (isSuccess) {
                    DeviceApplication.getInstantce().setSendTime(new Date().getTime());
                    //发送成功，保存数据
                    BluetoothUtil.getInstance().saveLog(BaseActivity.logFile, new CrystalProtocol().getStringFromBytesArray(sendData),
                            1);
                }
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        });
    }

    /**
     * 需要重发
     */
    private void sendBatchByHandler(final String address, final byte[] data, final boolean encode,
                                    final int curTimeOutMills, final CountDownLatch countDownLatch) {
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The sequence is read before sending; a frame shorter than 9 bytes has none, so
                // it is sent once with no resend tracking.
                String sequence = getSequence(data);
                int resendCount = 0;
                if (sequence != null && !"".equals(sequence)) {
                    // The first send stores 0; each resend comes back through sendBatch and raises
                    // the stored count, giving 0, 1, 2, 3, 4.
                    if (sequenceMap.containsKey(sequence)) {
                        resendCount = sequenceMap.get(sequence) + 1;
                        sequenceMap.put(sequence, resendCount);
                    } else {
                        sequenceMap.put(sequence, resendCount);
                    }
                    LogUtil.v("保存了序列号：" + sequence + "," + "次数" + resendCount);
                }
                boolean sendResult;
                int sendCount;
                int packageLength;
                //加密一包可以发送17个字节，不加密一包可以发送20个字节
                if (sendEncode) {
                    packageLength = 17;
                } else {
                    packageLength = 20;
                }
                //按包长要分为几包发送，最后一包发送多少个字节
                sendCount = data.length / packageLength;
                int remainder = data.length % packageLength;
                int index = 0;
                int succeedCount = 0;
                for (int i = 0; i < sendCount; i++) {

                    byte[] sendBytes = new byte[packageLength];
                    int k = 0;
                    for (int j = index; j < index + packageLength; j++) {
                        sendBytes[k] = data[j];
                        k++;
                    }
                    sendResult = send(address, sendBytes, sendEncode);
                    int m = 0;
                    while (!sendResult && m < 5) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sendResult = send(address, sendBytes, sendEncode);
                        m++;
                    }
                    if (!sendResult) {
                        //发送失败，不需要重发
                        updateBroadcast(address, LeProxy.ACTION_GATT_MESSAGE_FAIL);
                        if (countDownLatch != null) {
                            countDownLatch.countDown();
                        }
                        return;
                    }
                    succeedCount++;
                    //每包发送后延迟sleepTime毫秒
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    index = index + packageLength;
                }
                final long start = System.currentTimeMillis();
                int endIndex = data.length;
                //剩余的包发送
                if (remainder > 0) {
                    byte[] sendBytes = new byte[remainder];
                    for (int i = 0; i < remainder; i++) {
                        sendBytes[i] = data[endIndex - remainder + i];
                    }
                    sendResult = send(address, sendBytes, sendEncode);
                    if (sendResult) {
                        succeedCount++;
                    } else {
                        // A failed final packet also broadcasts the fail action, but the latch is
                        // still released below.
                        updateBroadcast(address, LeProxy.ACTION_GATT_MESSAGE_FAIL);
                    }
                }

                boolean isSuccess = false;
                if (succeedCount == sendCount + ((remainder > 0) ? 1 : 0)) {
                    isSuccess = true;
                }

                // The latch is released before the reply wait, so the handler can start the next
                // batch while this thread sleeps.
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
                //完成所有包发送
                if (isSuccess) {
                    DeviceApplication.getInstantce().setSendTime(new Date().getTime());
                    //发送成功
                    BluetoothUtil.getInstance().saveLog(BaseActivity.logFile, new CrystalProtocol().getStringFromBytesArray(data),
                            1);
                    try {
                        // Waits out the reply timeout on this pool thread; a reply with the same
                        // sequence arriving meanwhile removes the map entry in updateBroadcast,
                        // and that stops the resend below.
                        Thread.sleep(curTimeOutMills);
                        LogUtil.v(sequence + "休眠了" + curTimeOutMills + "ms");
                        // With counts 0 to 3, the frame is posted again through sendBatch, giving
                        // at most four resends; at count 4, the entry is dropped and a synthetic
                        // reply is broadcast instead.
                        if (resendCount < 4) {
                            //仍未收到应答，进行重发
                            if (sequenceMap.containsKey(sequence)) {
                                LogUtil.v(sequence + ":进行了第" + resendCount + "次重发");
                                // A resend notice carrying the address and a text with the resend
                                // count is broadcast before the frame is posted again.
                                Intent resendIntent = new Intent(".OKNTC.ACTION_COMMEND_RESEND_MESSAGE");
                                resendIntent.putExtra(LeProxy.EXTRA_ADDRESS, address);
                                resendIntent.putExtra("msg", sequence + ":进行了第" + resendCount + "次重发");
                                LocalBroadcastManager.getInstance(mBleService).sendBroadcast(resendIntent);
                                // The resend waits in the handler queue behind any batch already
                                // queued; if the device has disconnected, sendBatch returns false
                                // and no resend happens.
                                sendBatch(address, data, sendEncode, curTimeOutMills);
                            }
                        } else if (sequenceMap.containsKey(sequence)) {
                            sequenceMap.remove(sequence);
                            LogUtil.v(sequence + ":重发失败");
                            // The burn screens read the type of the reply that never came.
                            CrystalProtocol protocol = new CrystalProtocol();
                            String type = protocol.parseCommendType(protocol.befoeEscape(data, 1, data.length - 1));
                            Intent failIntent = new Intent(".OKNTC.ACTION_COMMEND_SEND_MESSAGE_RESPONSE");
                            failIntent.putExtra(LeProxy.EXTRA_ADDRESS, address);
                            // The reply type is the request type plus one, written as four hex
                            // digits: a request of type 0030 yields 0031.
                            failIntent.putExtra("commendType", String.format("%04x", Integer.parseInt(type, 16) + 1));
                            LocalBroadcastManager.getInstance(mBleService).sendBroadcast(failIntent);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void setBleService(IBinder service) {
        // Registers mBleCallBack with the service and turns decoding off until the handshake reads
        // the encryption flag. It then sets 5000 as the connect timeout and initializes the
        // service.
        this.mBleService = ((BleService.LocalBinder) service).getService(mBleCallBack);
        mBleService.setDecode(false);
        mBleService.setConnectTimeout(5000);
        mBleService.initialize();
    }

    /**
     * Returns null until a service is bound.
     */
    public OADProxy getOADProxy(OADListener oadListener, OADType oadType) {
        if (mBleService != null) {
            return OADManager.getOADProxy(mBleService, oadListener, oadType);
        }
        return null;
    }

    public boolean connect(String address, boolean autoConnect) {
        if (mBleService != null) {
            return mBleService.connect(address, autoConnect);
        }
        return false;
    }

    public void setDecode(boolean sendEncode) {
        if (mBleService != null) {
            mBleService.setDecode(sendEncode);
        }
    }

    public void disconnect(String address) {
        if (mBleService != null) {
            mBleService.setAutoConnect(address, false);
            mBleService.disconnect(address);
        }
    }

    public BluetoothGatt getBluetoothGatt(String address) {
        if (mBleService != null) {
            return mBleService.getBluetoothGatt(address);
        }
        return null;
    }

    public List<BluetoothDevice> getConnectedDevices() {
        if (mBleService != null) {
            return mBleService.getConnectedDevices();
        }
        return new ArrayList<>();
    }

    /**
     * Writes one packet exactly as given, with no splitting; the batch senders call this once per
     * packet.
     */
    public boolean send(String address, byte[] data, boolean encode) {
        if (mBleService != null) {
            return mBleService.send(address, data, encode);
        }
        return false;
    }

    /**
     * Looks up the characteristic in the GATT held for that address before writing, instead of
     * using the service's default send.
     */
    public boolean send(String address, UUID serviceUUID, UUID characterUUID, byte[] data, boolean encode) {
        boolean result = false;
        if (mBleService != null) {
            BluetoothGatt gatt = mBleService.getBluetoothGatt(address);
            BluetoothGattCharacteristic characteristic = GattUtil.getGattCharacteristic(gatt, serviceUUID, characterUUID);
            result = mBleService.send(gatt, characteristic, data, encode);
        }
        return result;
    }

    /**
     * Uses the same lookup as the send above, but passes the write to the service's queueSend; the
     * discovery handshake uses this for its single-byte writes to CHARACTERS[4].
     */
    public boolean queueSend(String address, UUID serviceUUID, UUID characterUUID, byte[] data, boolean encode) {
        boolean result = false;
        if (mBleService != null) {
            BluetoothGatt gatt = mBleService.getBluetoothGatt(address);
            BluetoothGattCharacteristic characteristic = GattUtil.getGattCharacteristic(gatt, serviceUUID, characterUUID);
            result = mBleService.queueSend(gatt, characteristic, data, encode);
        }
        return result;
    }

    /**
     * 数据发送成功后不需要重发
     */
    public boolean sendBatchWithoutResend(String address, byte[] sendData, boolean encode) {
        // Returning true only means the frame was posted to mHandler; the packet outcome is never
        // reported back to the caller.
        if (!isConnected(address)) {
            //当前没有处于连接状态
            return false;
        }
        Message msg = new Message();
        msg.what = 45;
        Bundle bundle = new Bundle();
        bundle.putString("address", address);
        bundle.putByteArray("data", sendData);
        bundle.putBoolean("encode", encode);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        return true;
    }

    /**
     * Uses 1000 ms as the reply timeout.
     */
    public boolean sendBatch(String address, byte[] sendData, boolean encode) throws InterruptedException {
        return sendBatch(address, sendData, encode, 1000);
    }

    /**
     * 发送后等待timeOutMills毫秒，未收到应答则重发
     */
    public boolean sendBatch(String address, byte[] sendData, boolean encode, int timeOutMills) throws InterruptedException {
        // Same contract as sendBatchWithoutResend, but the frame is tracked by sequence and resent
        // if no reply arrives within timeOutMills.
        if (!isConnected(address)) {
            //当前没有处于连接状态
            return false;
        }
        Message msg = new Message();
        msg.what = 56;
        Bundle bundle = new Bundle();
        bundle.putString("address", address);
        bundle.putByteArray("data", sendData);
        bundle.putBoolean("encode", encode);
        bundle.putInt("timeoutMills", timeOutMills);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        return true;
    }

    @Deprecated
    public boolean sendBatchUnencode(String address, byte[] sendData) throws InterruptedException {
        return sendBatch(address, sendData, false, 1000);
    }

    public boolean isConnected(String address) {
        // A null address or no bound service counts as not connected, and that is what makes the
        // batch senders return false.
        return mBleService != null &&
                address != null && mBleService.getConnectionState(address) == BluetoothProfile.STATE_CONNECTED;
    }

    public boolean enableNotification(String address, UUID serviceUUID, UUID characterUUID) {
        // Unlike the other wrappers, this uses mBleService without a null check, so it must only
        // run after setBleService; ServicesDiscoveredTask calls it on its first run.
        BluetoothGatt gatt = mBleService.getBluetoothGatt(address);

        BluetoothGattCharacteristic characteristic = GattUtil.getGattCharacteristic(gatt, serviceUUID, characterUUID);
        Log.e(TAG, "gatt=" + gatt + ", characteristic=" + characteristic);

        return setCharacteristicNotification(gatt, characteristic, true);
    }

    public boolean setCharacteristicNotification(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic, boolean enable) {
        if (mBleService != null) {
            return mBleService.setCharacteristicNotification(gatt, characteristic, enable);
        }
        return false;
    }

    /**
     * The result comes back through onRegRead as ACTION_REG_DATA_AVAILABLE, with the register id
     * in EXTRA_REG_FLAG.
     */
    public void readReg(String address, int register) {
        if (mBleService != null) {
            mBleService.readReg(address, register);
        }
    }

    public void setReg(String address, int register, int value) {
        if (mBleService != null) {
            mBleService.setReg(address, register, value);
        }
    }

    /**
     * The result arrives in onCharacteristicRead, which treats CHARACTERS[3] as handshake data and
     * anything else as frame bytes.
     */
    public boolean readCharacteristic(String address, UUID serviceUUID, UUID characterUUID) {
        boolean result = false;
        if (mBleService != null) {
            BluetoothGatt gatt = mBleService.getBluetoothGatt(address);
            BluetoothGattCharacteristic characteristic = GattUtil.getGattCharacteristic(gatt, serviceUUID, characterUUID);
            result = mBleService.read(gatt, characteristic);
        }
        return result;
    }

    /**
     * The intent carries only the address; mBleService serves as the context, so a service must be
     * bound.
     */
    private void updateBroadcast(final String address, final String action) {
        final Intent intent = new Intent(action);
        intent.putExtra(LeProxy.EXTRA_ADDRESS, address);
        LocalBroadcastManager.getInstance(mBleService).sendBroadcast(intent);
    }

    private void updateBroadcast(final String address,
                                 final BluetoothGattCharacteristic characteristic) {
        // Nothing is broadcast until isNotifyCompleted reports that bufList holds a whole frame;
        // partial chunks only accumulate.
        if (isNotifyCompleted(characteristic.getValue())) {
            LogUtil.d("character changed broadcast");
            final Intent intent = new Intent();
            intent.putExtra(LeProxy.EXTRA_ADDRESS, address);
            intent.putExtra(LeProxy.EXTRA_UUID, characteristic.getUuid().toString());
            byte[] bufBytes = getBufBytes();
            // A reply carrying the sequence of a tracked request removes that request's entry,
            // which cancels its pending resend.
            String sequence = getSequence(bufBytes);
            if (sequence != null) {
                LogUtil.v("收到了序列号：" + sequence);
                if (sequenceMap.containsKey(sequence)) {
                    sequenceMap.remove(sequence);
                }
            }
            intent.putExtra(LeProxy.EXTRA_DATA, bufBytes);

            byte[] bs = new byte[bufList.size()];
            for (int i = 0; i < bufList.size(); i++) {
                bs[i] = bufList.get(i);
            }
            BluetoothUtil.getInstance().saveLog(BaseActivity.logFile, new CrystalProtocol().getStringFromBytesArray(bs),
                    2);
            // The buffer is cleared before dispatch, so the next frame starts from empty whatever
            // happens below.
            bufList.clear();

            // Replies reporting the unauthenticated channel are swallowed here. Other replies go
            // out under the action registered for their command type; types with no registered
            // action, or an empty one, are dropped.
            if (interuptResponse(bufBytes, address)) {
                String commendType = ResponseUtil.getCommendType(bufBytes);
                CommendTypeModel commendTypeModel = DeviceApplication.getInstantce().getCommendTypeByType(commendType);
                if (commendTypeModel != null && !TextUtils.isEmpty(commendTypeModel.getAction())) {
                    intent.setAction(commendTypeModel.getAction());
                    LocalBroadcastManager.getInstance(mBleService).sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * 通讯通道未认证时重新登录，返回false表示不再分发该应答
     */
    private boolean interuptResponse(byte[] data, String address) {
        CrystalProtocol crystalProtocol = new CrystalProtocol();
        byte[] befoeEscape = crystalProtocol.befoeEscape(data, 1, data.length - 1);
        String commendType = crystalProtocol.parseCommendType(befoeEscape);
        String errCode = crystalProtocol.parseResponseState(befoeEscape);

        // Only state 0013 on a reply whose type is neither 0071 nor 0073 triggers the re-login;
        // those two types are passed on even with that state.
        if (!"0071".equals(commendType) &&
                !"0073".equals(commendType) &&
                "0013".equals(errCode)) {
            String error = "应答类型异常  " + 19 + "  通讯通道未认证";
            BluetoothUtil.getInstance().saveLog(BaseActivity.logFile, error, 3);

            DeviceApplication.getInstantce().getSpUtil();
            // The user name, password and device address come from the same preferences file; if
            // no address is stored, the login is skipped but the reply is still swallowed.
            String userName = PreferencesUtil.getString(mBleService,
                    "preferences_okntc", "userName");
            DeviceApplication.getInstantce().getSpUtil();
            String pwd = PreferencesUtil.getString(mBleService,
                    "preferences_okntc", "userPwd");
            DeviceApplication.getInstantce().getSpUtil();
            String bluetoothAddress = PreferencesUtil.getString(mBleService,
                    "preferences_okntc", "bluetoothAddress");
            if (!TextUtils.isEmpty(bluetoothAddress)) {
                BluetoothUtil.getInstance().doLogin(mBleService, bluetoothAddress, userName, pwd);
            }
            return false;
        }
        return true;
    }

    /**
     * Returns a copy of the current buffer, or null when the buffer is empty.
     */
    public byte[] getBufBytes() {
        byte[] bs = null;
        if (bufList != null && bufList.size() > 0) {
            bs = new byte[bufList.size()];
            for (int i = 0; i < bufList.size(); i++) {
                bs[i] = bufList.get(i);
            }
        }
        return bs;
    }

    /**
     * 判断是否接收到一帧完整的数据
     */
    private boolean isNotifyCompleted(byte[] bytes) {
        // A frame opens and closes with 0xFE and has a two-byte length right after the opening
        // byte; either length byte may be escaped with 0xFD, which shifts the offsets below.
        Boolean flag = false;
        if (null != bytes && bytes.length > 0) {
            // With an empty buffer, a chunk that does not start with 0xFE is discarded, so
            // reassembly resumes at the next frame start.
            if (bufList.size() == 0 && bytes[0] != (byte) 0xFE) {
                return flag;
            }
            for (byte b : bytes) {
                bufList.add(b);
            }
            //最后一个数据字节等于FE，代表着一帧数据解析结束
            if (bytes[bytes.length - 1] == (byte) 0xFE) {
                // A buffer shorter than 3 bytes at a closing 0xFE cannot hold a length field, so
                // it is thrown away.
                if (bufList.size() < 3) {
                    bufList.clear();
                    return flag;
                }
                int index;
                byte byte1 = bufList.get(1);
                //判断转义,FD是可以包含的字节，
                if (byte1 == (byte) 0xFD) {
                    //表示存在转义
                    if (bufList.size() < 4) {
                        bufList.clear();
                        return flag;
                    }
                    byte1 = getEscapeBefore(byte1, bufList.get(2));
                    byte byte2 = bufList.get(3);
                    //第二个字节
                    if (byte2 == (byte) 0xFD) {
                        if (bufList.size() < 5) {
                            bufList.clear();
                            return flag;
                        }
                        byte2 = getEscapeBefore(byte2, bufList.get(4));
                        index = 4;
                    } else {
                        index = 3;
                    }
                    byte[] byteArr = new byte[]{0x00, 0x00, byte1, byte2};
                    int pacakgeLength = byte2Int(byteArr);
                    LogUtil.d("bufList.size()" + bufList.size());
                    LogUtil.d("pacakgeLength" + pacakgeLength);
                    // The length counts the bytes between the length field and the closing 0xFE,
                    // so the expected total is length + 2 + index. Example: FE 00 05, then five
                    // bytes, then FE is nine bytes, with index 2 and length 5. Any other size
                    // drops the whole buffer.
                    if (bufList.size() == pacakgeLength + 2 + index) {
                        flag = true;
                    } else {
                        bufList.clear();
                    }
                } else {
                    // The first length byte is unescaped here, so only the second length byte can
                    // carry an escape.
                    byte byte2 = bufList.get(2);
                    //表示第二个字节为FD
                    if (byte2 == (byte) 0xFD) {
                        byte2 = getEscapeBefore(byte2, bufList.get(3));
                        index = 3;
                    } else {
                        index = 2;
                    }
                    byte[] byteArr = new byte[]{0x00, 0x00, byte1, byte2};
                    int pacakgeLength = byte2Int(byteArr);
                    LogUtil.d("bufList.size()" + bufList.size());
                    LogUtil.d("pacakgeLength" + pacakgeLength);
                    if (bufList.size() == pacakgeLength + 2 + index) {
                        flag = true;
                    } else {
                        bufList.clear();
                    }
                }

            }
        }
        return flag;
    }

    /**
     * Only the byte after the marker matters: 0x01 decodes to 0xFE, and anything else to 0xFD.
     */
    private byte getEscapeBefore(byte byte1, byte byte2) {
        if (byte2 == (byte) 0x01) {
            return (byte) 0xFE;
        } else {
            return (byte) 0xFD;
        }
    }

    /**
     * Reads the array as a big-endian integer; with {0, 0, hi, lo} as used above, 0x01 0x2C gives
     * 300.
     */
    private int byte2Int(byte[] bytes) {
        int number = 0;
        for (int i = 0; i < bytes.length; i++) {
            number += (bytes[i] & 0xFF) << (8 * (3 - i));
        }
        return number;
    }

    /**
     * Needs at least 9 bytes both before and after befoeEscape, which is called with bounds 1 and
     * length - 1. Bytes 5 to 8 of the result become the sequence, as DataUtil hex text.
     */
    private String getSequence(byte[] value) {
        if (value != null && value.length >= 9) {
            CrystalProtocol crystalProtocol = new CrystalProtocol();
            byte[] befoeEscape = crystalProtocol.befoeEscape(value, 1, value.length - 1);
            if (befoeEscape == null || befoeEscape.length < 9) {
                return null;
            }
            byte[] sequenceIdBytes = new byte[4];
            int k = 0;
            for (int i = 5; i < 9; i++) {
                sequenceIdBytes[k] = befoeEscape[i];
                k++;
            }
            return DataUtil.byteArrayToHex(sequenceIdBytes);
        } else {
            return null;
        }
    }

    /**
     * Runs on the Timer thread scheduled in onServicesDiscovered; runCount selects between its two
     * steps.
     */
    private class ServicesDiscoveredTask extends TimerTask {
        String address;
        int runCount;

        ServicesDiscoveredTask(final String address) {
            this.address = address;
        }

        /**
         * Starts the read handshake: requestPoint must be 1 when the first read result arrives, so
         * it is reset before the read. Cancelling afterwards stops the 100 ms repeats.
         */
        void cancelTask() {
            requestPoint = 1;
            queueSend(address, BleUUIDS.PRIMARY_SERVICE, BleUUIDS.CHARACTERS[4],
                    new byte[]{(byte) 0x27}, false);
            readCharacteristic(address, BleUUIDS.PRIMARY_SERVICE,
                    BleUUIDS.CHARACTERS[3]);
            Log.w(TAG, "Cancel ServicesDiscoveredTask: " + this.cancel()
                    + ", i=" + runCount);
        }

        @Override
        public void run() {
            // The first run only enables notifications on CHARACTERS[1]; the next run goes to
            // cancelTask, which cancels the task, so the handshake starts once.
            if (runCount == 0) {
                boolean result = enableNotification(address, BleUUIDS.PRIMARY_SERVICE,
                        BleUUIDS.CHARACTERS[1]);
                Log.i(TAG, "Enable 0x1002 notification: " + result);
            } else {
                cancelTask();
            }
            runCount++;
        }
    }

}
