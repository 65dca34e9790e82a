/* Stand-in for the vehicle controller, a device: it answers the app's frames over Robolectric's
 * Bluetooth shadows. Not the real firmware: it keeps a user, a key and a table of registers that a
 * run sets, and answers each command of the protocol (connect, login, config, control, query, burn
 * and heartbeat frames) from them. */
package com.lorritor.develop.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ble.ble.BleService;
import com.ble.ble.constants.BleUUIDS;
import com.lorritor.develop.model.Crystal.BytesUtil;
import com.lorritor.develop.model.Crystal.CRC16Util;
import com.lorritor.develop.model.Crystal.CrystalProtocol;
import com.lorritor.develop.util.Constants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Use: {@code ControllerDevice device = new ControllerDevice("LT-0001", "00:11:22:33:44:55")
 * .install(application);} then set its state (setKey, setUser, setRegister, setEquipment, setState)
 * and let time run with {@link #runFor(long)}; {@link #frames()} lists what the app sent.
 *
 * <p>Time: under Robolectric's PAUSED looper the main looper only runs when a test idles it, while
 * LeProxy writes from worker threads that sleep in real time and waits for replies in real time.
 * {@link #runFor(long)} advances both together in steps of 10 ms (idles the main looper for 10 ms
 * of its clock, sleeps 10 ms) and lets the device advertise to the scans running. Tests drive time
 * with it only, from the test thread.
 */
public class ControllerDevice {

    /** Register (group 0xFFFF, address 0x0200) answers the equipment tree: 64-byte records. */
    public static final int EQUIPMENT_GROUP = 0xFFFF, EQUIPMENT_ADDRESS = 0x0200;
    /** The reply state of a login with a wrong name or password, or of a body too short. */
    public static final int FAILED = 1;
    /** The super administrator the app logs in with after a QR code (WaySelectActivity). */
    public static final String ADMIN = "admin", ADMIN_PASSWORD = "123456";

    private static final byte FRAME_END = (byte) 0xFE;

    /** One frame the device received: its type, sequence and body (as sent, and decoded). */
    public static class Frame {
        public final int type;
        public final byte[] sequence;
        public final byte[] body;
        /** The body decoded with the key for config 0x0030 and control 0x0040, else the body. */
        public final byte[] plain;

        Frame(int type, byte[] sequence, byte[] body, byte[] plain) {
            this.type = type;
            this.sequence = sequence;
            this.body = body;
            this.plain = plain;
        }

        @Override
        public String toString() {
            return String.format("%04X %s", type, BytesUtil.bytesArray2HexString(plain, true));
        }
    }

    private final String name;
    private final String address;
    private final Map<Integer, byte[]> registers = Collections.synchronizedMap(new HashMap<Integer, byte[]>());
    private final List<Frame> frames = Collections.synchronizedList(new ArrayList<Frame>());
    private final Set<BluetoothAdapter.LeScanCallback> scansServed = new HashSet<>();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private byte[] key = {0x12, 0x34, 0x56, 0x78};
    private String user = "";
    private String password = "";
    private int state;
    private int packets;
    private final Map<Integer, Integer> typeStates = new ConcurrentHashMap<>();
    private final Set<Integer> unanswered = ConcurrentHashMap.newKeySet();
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private Handler main;

    public ControllerDevice(String name, String address) {
        this.name = name;
        this.address = address;
        setEquipment();
    }

    /**
     * Turns the adapter on, makes the app's BleService bindable, names the remote device and
     * answers every connectGatt to it with the module's service (0x1000: 0x1001 write, 0x1002
     * notify, 0x1004 read, 0x1005 write), connecting on the main looper.
     */
    public ControllerDevice install(Application application) {
        main = new Handler(Looper.getMainLooper());
        adapter = ((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, BleService.class),
                Robolectric.setupService(BleService.class).onBind(null));
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        return this;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    /** The registered user; both empty (the default) means no user is registered. */
    public void setUser(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String user() {
        return user;
    }

    public String password() {
        return password;
    }

    /** A 16-bit register, big endian. */
    public void setRegister(int group, int address, int value) {
        setRegister(group, address, BytesUtil.short2bytes((short) value));
    }

    /** A register of another width (the home page reads 4-byte and 1-byte ones). */
    public void setRegister(int group, int address, byte... value) {
        registers.put(group << 16 | address, value);
    }

    /** The register's bytes; zero bytes of its width (see {@link #width}) when it was never set. */
    public byte[] register(int group, int address) {
        byte[] value = registers.get(group << 16 | address);
        return value == null ? new byte[width(group, address)] : value;
    }

    /**
     * The width of a register as the screens read it: most are 16-bit, but the home page reads
     * 0x0104 (power) as 4 bytes and 0x0105 (state of charge) as 1, the settings read 0x0003
     * (battery type, which the battery screen writes as 1 byte) and 0x0005 as 1 and find the
     * voltage range in the last byte of 0x0009 at body byte 24 (so 0x0007 and 0x0008 are 4 bytes),
     * and the issue page reads the registers of group 0x000D one byte each.
     */
    private static int width(int group, int address) {
        if (group == 0x000D || group == 0xFFFF && (address == 0x0003 || address == 0x0005 || address == 0x0105)) {
            return 1;
        }
        return group == 0xFFFF && (address == 0x0104 || address == 0x0007 || address == 0x0008) ? 4 : 2;
    }

    /** The equipment tree: each record padded or cut to 64 bytes (see {@link #record}). */
    public void setEquipment(byte[]... records) {
        byte[] tree = new byte[records.length * 64];
        for (int i = 0; i < records.length; i++) {
            System.arraycopy(records[i], 0, tree, i * 64, Math.min(64, records[i].length));
        }
        setRegister(EQUIPMENT_GROUP, EQUIPMENT_ADDRESS, tree);
    }

    /** One equipment record: serial number (30), segment id (3), version (30), sub count (1). */
    public static byte[] record(String sn, int segmentId, String version, int subCount) {
        byte[] record = new byte[64];
        byte[] snBytes = sn.getBytes(StandardCharsets.US_ASCII);
        byte[] versionBytes = version.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(snBytes, 0, record, 0, Math.min(30, snBytes.length));
        record[30] = (byte) (segmentId >> 16);
        record[31] = (byte) (segmentId >> 8);
        record[32] = (byte) segmentId;
        System.arraycopy(versionBytes, 0, record, 33, Math.min(30, versionBytes.length));
        record[63] = (byte) subCount;
        return record;
    }

    /** A state that every reply carries from now on; 0 (the default) answers each on its merits. */
    public void setState(int state) {
        this.state = state;
    }

    /** Every frame received so far, oldest first. */
    public List<Frame> frames() {
        synchronized (frames) {
            return new ArrayList<>(frames);
        }
    }

    /** A state that the replies to one command type carry from now on; 0 answers them on their merits. */
    public void setState(int type, int state) {
        typeStates.put(type, state);
    }

    /** Frames of these types are taken (and recorded) but not answered, as by a stalled device; none clears it. */
    public void setUnanswered(Integer... types) {
        unanswered.clear();
        unanswered.addAll(Arrays.asList(types));
    }

    /** The firmware data packets (0x0072) received. */
    public int packets() {
        return packets;
    }

    /** Runs the app for ms: see the class comment. Call it from the test thread. */
    public void runFor(long ms) {
        for (long t = 0; t < ms; t += 10) {
            advertise();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Each scan that the app starts sees the device once, with its advertising record. */
    private void advertise() {
        Set<BluetoothAdapter.LeScanCallback> scans = new HashSet<>(shadowOf(adapter).getLeScanCallbacks());
        scansServed.retainAll(scans);
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            if (scansServed.add(scan)) {
                scan.onLeScan(device, -60, advertisingRecord());
            }
        }
    }

    /** Flags, then the complete local name; zero padding to the 62 bytes of record and response. */
    private byte[] advertisingRecord() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[62];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (nameBytes.length + 1);
        record[4] = 0x09;
        System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
        return record;
    }

    /** A new gatt to the device: offers the service, sees the writes, connects. */
    private void accept(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        final BluetoothGattCallback app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(BleUUIDS.PRIMARY_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleUUIDS.CHARACTERS[1],
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(BleUUIDS.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        final BluetoothGattCharacteristic parameter = new BluetoothGattCharacteristic(BleUUIDS.CHARACTERS[3],
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        parameter.setValue(new byte[2]);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleUUIDS.CHARACTERS[0],
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(parameter);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleUUIDS.CHARACTERS[4],
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue();
                if (c.getUuid().equals(BleUUIDS.CHARACTERS[4])) {
                    // 0x1005 picks the parameter that 0x1004 reads: 0x27 the transfer period
                    // (20, so LeProxy waits 30 ms between packets), 0x40 the flags (no encryption).
                    parameter.setValue(value[0] == 0x27 ? new byte[]{20, 0} : new byte[2]);
                } else if (c.getUuid().equals(BleUUIDS.CHARACTERS[0])) {
                    received(g, notify, app, value);
                }
                app.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                app.onReadRemoteRssi(g, rssi, status);
            }
        });
        shadow.setRssi(-60);
        // Connects once BleService has stored the gatt that connectGatt returns.
        main.post(gatt::connect);
    }

    /** Reassembles the 20-byte writes into frames, FE to FE, and answers each whole frame. */
    private synchronized void received(BluetoothGatt gatt, BluetoothGattCharacteristic notify,
                                       BluetoothGattCallback app, byte[] chunk) {
        for (byte b : chunk) {
            if (incoming.size() == 0 && b != FRAME_END) {
                continue;
            }
            incoming.write(b);
            if (b == FRAME_END && incoming.size() > 1) {
                byte[] reply = answer(incoming.toByteArray());
                incoming.reset();
                if (reply != null) {
                    notify(gatt, notify, app, reply);
                }
            }
        }
    }

    /** The reply in notifications of 20 bytes at most, on the main looper. */
    private void notify(final BluetoothGatt gatt, final BluetoothGattCharacteristic notify,
                        final BluetoothGattCallback app, final byte[] reply) {
        main.post(() -> {
            for (int i = 0; i < reply.length && !shadowOf(gatt).isClosed(); i += 20) {
                byte[] chunk = Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20));
                notify.setValue(chunk);
                app.onCharacteristicChanged(gatt, notify, chunk);
            }
        });
    }

    /** Checks the frame (CRC and LEN), records it and builds the reply; null for a bad frame. */
    private byte[] answer(byte[] escaped) {
        CrystalProtocol protocol = new CrystalProtocol();
        byte[] frame = protocol.befoeEscape(escaped, 1, escaped.length - 1);
        if (frame.length < 24
                || CRC16Util.modbusCRC(Arrays.copyOfRange(frame, 3, frame.length - 3), frame.length - 6)
                != protocol.parseCre16(frame)
                || ((frame[1] & 0xFF) << 8 | frame[2] & 0xFF) != escape(Arrays.copyOfRange(frame, 3, frame.length - 1)).length) {
            return null;
        }
        int type = (frame[19] & 0xFF) << 8 | frame[20] & 0xFF;
        byte[] sequence = Arrays.copyOfRange(frame, 5, 9);
        byte[] body = protocol.parseProtocolBody(frame);
        byte[] plain = type == 0x0030 || type == 0x0040 ? decode(body) : body;
        frames.add(new Frame(type, sequence, body, plain));
        int result = 0;
        byte[] payload = new byte[0];
        switch (type) {
            case 0x0010:
                payload = key;
                break;
            case 0x0030:
            case 0x0040:
                result = configOrControl(type, plain);
                break;
            case 0x0050:
                payload = query(body);
                if (payload == null) {
                    result = FAILED;
                    payload = new byte[7];
                }
                break;
            case 0x0072:
                packets++;
                break;
            default:
                break;
        }
        int forced = typeStates.getOrDefault(type, state);
        return unanswered.contains(type) ? null : frame(type + 1, sequence, forced != 0 ? forced : result, payload);
    }

    /**
     * Config and control bodies: addrLen, address (group(2) 00 register(2)), dataLen, data. Login
     * (control, register 0x1000) checks name and password; register (config, 0x0001) keeps them;
     * any other keeps the data in the register it names.
     */
    private int configOrControl(int type, byte[] plain) {
        int addressLength = plain.length == 0 ? 0 : plain[0];
        if (addressLength < 3 || plain.length < addressLength + 2) {
            return FAILED;
        }
        int group = (plain[1] & 0xFF) << 8 | plain[2] & 0xFF;
        int register = (plain[addressLength - 1] & 0xFF) << 8 | plain[addressLength] & 0xFF;
        byte[] data = Arrays.copyOfRange(plain, addressLength + 2,
                Math.min(plain.length, addressLength + 2 + (plain[addressLength + 1] & 0xFF)));
        String[] account = account(data);
        if (group == 0xFFFF && type == 0x0040 && register == 0x1000) {
            if (account == null) {
                return FAILED;
            }
            boolean admin = ADMIN.equals(account[0]) && ADMIN_PASSWORD.equals(account[1]);
            return admin || user.equals(account[0]) && password.equals(account[1]) ? 0 : FAILED;
        }
        if (group == 0xFFFF && type == 0x0030 && register == 0x0001) {
            if (account == null) {
                return FAILED;
            }
            setUser(account[0], account[1]);
            return 0;
        }
        setRegister(group, register, data);
        return 0;
    }

    /** name(20) '&' password(20), each ASCII padded with zero bytes; null without the '&'. */
    private static String[] account(byte[] data) {
        String text = new String(data, StandardCharsets.US_ASCII);
        int and = text.indexOf('&');
        if (and < 0) {
            return null;
        }
        return new String[]{text.substring(0, and).replace("\0", ""), text.substring(and + 1).replace("\0", "")};
    }

    /**
     * Query body group(2) start(2) end(2): answers those 6 bytes, the register count (1), then the
     * registers from start to end, each with its own width; null for a shorter body.
     */
    private byte[] query(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (body.length < 6) {
            return null;
        }
        out.write(body, 0, 6);
        int group = (body[0] & 0xFF) << 8 | body[1] & 0xFF;
        int start = (body[2] & 0xFF) << 8 | body[3] & 0xFF;
        int end = (body[4] & 0xFF) << 8 | body[5] & 0xFF;
        out.write(end - start + 1);
        for (int address = start; address <= end; address++) {
            byte[] value = register(group, address);
            out.write(value, 0, value.length);
        }
        return out.toByteArray();
    }

    /** The inverse of EncodeUtil.encodeData with the device's key. */
    private byte[] decode(byte[] data) {
        byte[] plain = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            int x = ~data[i] ^ key[3];
            plain[i] = (byte) ((x - key[1] + key[2]) ^ key[0]);
        }
        return plain;
    }

    /**
     * A reply frame: built by the app's CrystalProtocol, with the request's sequence put in and
     * the CRC, length and escaping done again for it.
     */
    private static byte[] frame(int type, byte[] sequence, int state, byte[] payload) {
        byte[] body = new byte[2 + payload.length];
        body[0] = (byte) (state >> 8);
        body[1] = (byte) state;
        System.arraycopy(payload, 0, body, 2, payload.length);
        byte[] frame = new CrystalProtocol().getSendData(Constants.Cystal_VERSION, 0, (short) type, body);
        System.arraycopy(sequence, 0, frame, 5, 4);
        byte[] crc = BytesUtil.short2bytes(CRC16Util.modbusCRC(Arrays.copyOfRange(frame, 3, frame.length - 3),
                frame.length - 6));
        frame[frame.length - 3] = crc[0];
        frame[frame.length - 2] = crc[1];
        byte[] inner = escape(Arrays.copyOfRange(frame, 3, frame.length - 1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(FRAME_END);
        byte[] length = escape(BytesUtil.short2bytes((short) inner.length));
        out.write(length, 0, length.length);
        out.write(inner, 0, inner.length);
        out.write(FRAME_END);
        return out.toByteArray();
    }

    /** Between the two FE: FE is sent as FD 01, FD as FD 00. */
    private static byte[] escape(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte b : bytes) {
            if (b == (byte) 0xFE || b == (byte) 0xFD) {
                out.write(0xFD);
                out.write(b == (byte) 0xFE ? 0x01 : 0x00);
            } else {
                out.write(b);
            }
        }
        return out.toByteArray();
    }
}
