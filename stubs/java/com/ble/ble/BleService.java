/* Stand-in for the vendor BLE SDK's BleService, written for this project on Android's own
 * Bluetooth API: one BluetoothGatt per device address, events passed on to the BleCallBack on the
 * main thread, and a per-device queue for the operations that must wait for the previous one. */
package com.ble.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ble.ble.constants.BleUUIDS;
import com.ble.ble.util.GattUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BleService extends Service {

    private final IBinder mBinder = new LocalBinder();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BluetoothGatt> mGatts = Collections.synchronizedMap(new HashMap<String, BluetoothGatt>());
    private final Map<String, Integer> mStates = Collections.synchronizedMap(new HashMap<String, Integer>());
    private final Map<String, Boolean> mAutoConnect = Collections.synchronizedMap(new HashMap<String, Boolean>());
    /**
     * Queued reads, writes and descriptor writes of each gatt; the head is the one in progress.
     * Guarded by this.
     */
    private final Map<BluetoothGatt, LinkedList<Op>> mQueues = new HashMap<>();
    private BleCallBack mCallBack = new BleCallBack() {
    };
    private BluetoothAdapter mAdapter;
    private int mConnectTimeout = 10000;
    /**
     * The module's link cipher is not known here, so data passes unchanged whatever this says.
     */
    private boolean mDecode;

    public class LocalBinder extends Binder {
        public BleService getService(BleCallBack callBack) {
            mCallBack = callBack;
            return BleService.this;
        }
    }

    private static class Op {
        /**
         * A characteristic (read when data is null, else written) or a descriptor (written).
         */
        final Object target;
        final byte[] data;
        int tries;

        Op(Object target, byte[] data) {
            this.target = target;
            this.data = data;
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, final int status, final int newState) {
            final String address = gatt.getDevice().getAddress();
            if (mGatts.get(address) != gatt) {
                return;
            }
            mStates.put(address, newState);
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (BleService.this) {
                    mQueues.remove(gatt);
                }
                // With autoConnect the gatt stays open and Android connects it again when the
                // device is back.
                if (!Boolean.TRUE.equals(mAutoConnect.get(address))) {
                    close(address);
                }
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                post(() -> mCallBack.onConnectionError(address, status, newState));
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                post(() -> mCallBack.onConnected(address));
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                post(() -> mCallBack.onDisconnected(address));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
            final String address = gatt.getDevice().getAddress();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                post(() -> mCallBack.onServicesDiscovered(address));
            } else {
                post(() -> mCallBack.onServicesUndiscovered(address, status));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final String address = gatt.getDevice().getAddress();
            final BluetoothGattCharacteristic c = copy(characteristic);
            post(() -> mCallBack.onCharacteristicChanged(address, c));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            final String address = gatt.getDevice().getAddress();
            final BluetoothGattCharacteristic c = copy(characteristic);
            post(() -> mCallBack.onCharacteristicRead(address, c, status));
            done(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            final String address = gatt.getDevice().getAddress();
            final BluetoothGattCharacteristic c = copy(characteristic);
            post(() -> mCallBack.onCharacteristicWrite(address, c, status));
            done(gatt, characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            done(gatt, descriptor);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, final int status) {
            final String address = gatt.getDevice().getAddress();
            post(() -> mCallBack.onReadRemoteRssi(address, rssi, status));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager.getAdapter();
        return mAdapter != null;
    }

    public void setConnectTimeout(int timeoutMillis) {
        mConnectTimeout = timeoutMillis;
    }

    public void setDecode(boolean decode) {
        mDecode = decode;
    }

    public void setAutoConnect(String address, boolean autoConnect) {
        mAutoConnect.put(address, autoConnect);
    }

    /**
     * Drops any earlier gatt of the address and connects anew. Without STATE_CONNECTED within the
     * connect timeout the gatt is closed and onConnectTimeout is called.
     */
    public boolean connect(final String address, boolean autoConnect) {
        close(address);
        final BluetoothGatt gatt = mAdapter.getRemoteDevice(address).connectGatt(this, autoConnect, mGattCallback);
        if (gatt == null) {
            return false;
        }
        mAutoConnect.put(address, autoConnect);
        mStates.put(address, BluetoothProfile.STATE_CONNECTING);
        mGatts.put(address, gatt);
        mMainHandler.postDelayed(() -> {
            if (mGatts.get(address) == gatt && getConnectionState(address) != BluetoothProfile.STATE_CONNECTED) {
                close(address);
                mCallBack.onConnectTimeout(address);
            }
        }, mConnectTimeout);
        return true;
    }

    /**
     * Disconnects and closes at once, and reports onDisconnected (a closed gatt gets no callback).
     */
    public void disconnect(final String address) {
        if (mGatts.containsKey(address)) {
            close(address);
            post(() -> mCallBack.onDisconnected(address));
        }
    }

    private void close(String address) {
        BluetoothGatt gatt = mGatts.remove(address);
        mStates.remove(address);
        if (gatt != null) {
            synchronized (this) {
                mQueues.remove(gatt);
            }
            gatt.disconnect();
            gatt.close();
        }
    }

    public BluetoothGatt getBluetoothGatt(String address) {
        return mGatts.get(address);
    }

    public List<BluetoothDevice> getConnectedDevices() {
        List<BluetoothDevice> devices = new ArrayList<>();
        synchronized (mGatts) {
            for (Map.Entry<String, BluetoothGatt> entry : mGatts.entrySet()) {
                if (getConnectionState(entry.getKey()) == BluetoothProfile.STATE_CONNECTED) {
                    devices.add(entry.getValue().getDevice());
                }
            }
        }
        return devices;
    }

    /**
     * One of BluetoothProfile's STATE_ values.
     */
    public int getConnectionState(String address) {
        Integer state = mStates.get(address);
        return state == null ? BluetoothProfile.STATE_DISCONNECTED : state;
    }

    /**
     * Writes to characteristic 0x1001 of service 0x1000; false when the write cannot start (not
     * connected, or another operation still in progress).
     */
    public boolean send(String address, byte[] data, boolean encode) {
        BluetoothGatt gatt = getBluetoothGatt(address);
        return send(gatt, GattUtil.getGattCharacteristic(gatt, BleUUIDS.PRIMARY_SERVICE, BleUUIDS.CHARACTERS[0]),
                data, encode);
    }

    public boolean send(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data, boolean encode) {
        if (gatt == null || characteristic == null) {
            return false;
        }
        characteristic.setValue(data);
        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * Written after the operations queued before it have completed.
     */
    public boolean queueSend(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data, boolean encode) {
        return enqueue(gatt, characteristic, data);
    }

    /**
     * Queued like queueSend, so a read right after a queued write waits for it.
     */
    public boolean read(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        return enqueue(gatt, characteristic, null);
    }

    /**
     * Sets the notification locally and writes the client characteristic configuration
     * descriptor (through the queue).
     */
    public boolean setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                                 boolean enable) {
        if (gatt == null || characteristic == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUUIDS.CLIENT_CHARACTERISTIC_CONFIG);
        return descriptor == null || enqueue(gatt, descriptor, enable
                ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    }

    /**
     * Reads the RSSI every intervalMillis while the device stays connected on this gatt, skipping
     * a turn while queued operations are pending.
     */
    public void startReadRssi(final String address, final int intervalMillis) {
        final BluetoothGatt gatt = mGatts.get(address);
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gatt == null || mGatts.get(address) != gatt
                        || getConnectionState(address) != BluetoothProfile.STATE_CONNECTED) {
                    return;
                }
                if (isIdle(gatt)) {
                    gatt.readRemoteRssi();
                }
                mMainHandler.postDelayed(this, intervalMillis);
            }
        }, intervalMillis);
    }

    /**
     * The vendor module's own registers; this controller has none that the app reads, so nothing
     * is sent and onRegRead is not called.
     */
    public void readReg(String address, int register) {
    }

    /**
     * See readReg: nothing is written.
     */
    public void setReg(String address, int register, int value) {
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    /**
     * A snapshot for the main thread: the gatt's own characteristic is overwritten by the next
     * notification.
     */
    private static BluetoothGattCharacteristic copy(BluetoothGattCharacteristic characteristic) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(characteristic.getUuid(),
                characteristic.getProperties(), characteristic.getPermissions());
        c.setValue(characteristic.getValue());
        return c;
    }

    private synchronized boolean enqueue(BluetoothGatt gatt, Object target, byte[] data) {
        if (gatt == null || target == null) {
            return false;
        }
        LinkedList<Op> queue = mQueues.get(gatt);
        if (queue == null) {
            queue = new LinkedList<>();
            mQueues.put(gatt, queue);
        }
        queue.add(new Op(target, data));
        if (queue.size() == 1) {
            next(gatt);
        }
        return true;
    }

    /**
     * Starts the head of the queue. Android runs one operation at a time, so one that cannot start
     * yet (e.g. a send in progress) is tried again 20 ms later, five times at most.
     */
    private synchronized void next(final BluetoothGatt gatt) {
        LinkedList<Op> queue = mQueues.get(gatt);
        if (queue == null || queue.isEmpty()) {
            return;
        }
        Op op = queue.peek();
        boolean started;
        if (op.target instanceof BluetoothGattDescriptor) {
            BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) op.target;
            descriptor.setValue(op.data);
            started = gatt.writeDescriptor(descriptor);
        } else if (op.data == null) {
            started = gatt.readCharacteristic((BluetoothGattCharacteristic) op.target);
        } else {
            started = send(gatt, (BluetoothGattCharacteristic) op.target, op.data, false);
        }
        if (started) {
            return;
        }
        if (++op.tries < 5) {
            mMainHandler.postDelayed(() -> next(gatt), 20);
        } else {
            queue.poll();
            next(gatt);
        }
    }

    private synchronized void done(BluetoothGatt gatt, Object target) {
        LinkedList<Op> queue = mQueues.get(gatt);
        if (queue != null && !queue.isEmpty() && queue.peek().target == target) {
            queue.poll();
            next(gatt);
        }
    }

    private synchronized boolean isIdle(BluetoothGatt gatt) {
        LinkedList<Op> queue = mQueues.get(gatt);
        return queue == null || queue.isEmpty();
    }
}
