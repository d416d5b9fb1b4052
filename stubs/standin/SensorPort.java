/*
 * Controller stand-in for com.dallelor.sensor.SensorPort: port 0 is the controller's own outputs;
 * the other ports hold the sensor-port modules of the stand-in's settings.
 */
package standin;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class SensorPort {
    /** One module: its ID, whether it alarms, its inputs, and what was set on it. */
    static class Module {
        long id;
        boolean alarming;
        double[] inputs;
        double out10v, out420;
        int relays;
        byte[] block = new byte[0];
    }

    static final Map<Integer, Module> modules = new TreeMap<>();

    static {
        Properties settings = JANOS.settings;
        for (String key : settings.stringPropertyNames()) {
            if (!key.startsWith("module."))
                continue;
            String[] v = settings.getProperty(key).trim().split("\\s+");
            Module m = new Module();
            m.id = Long.parseUnsignedLong(v[0], 16);
            m.alarming = Boolean.parseBoolean(v[1]);
            m.inputs = Arrays.stream(v, 2, v.length).mapToDouble(Double::parseDouble).toArray();
            modules.put(Integer.parseInt(key.substring(7)), m);
        }
    }

    static Module port(int port) throws IOException {
        Module m = modules.get(port);
        if (m == null)
            throw new IOException("no module on port " + port);
        return m;
    }

    static Module device(long deviceID) throws IOException {
        for (Module m : modules.values())
            if (m.id == deviceID)
                return m;
        throw new IOException("no device " + Long.toHexString(deviceID));
    }

    public static synchronized void setOutputStates(int port, int bitmap) throws IOException {
        if (port == 0)
            JANOS.setOutputs(bitmap);
        else
            port(port).relays = bitmap;
    }

    public static boolean setOutputPulsed(int port, int xmask, int duration) throws IOException {
        if (port != 0)
            throw new IOException("no pulsed outputs on port " + port);
        JANOS.setOutputs(JANOS.outputs | xmask);
        JANOS.later(duration, () -> JANOS.setOutputs(JANOS.outputs & ~xmask));
        return true;
    }

    public static void setOutputRelay(int port, boolean isSet) throws IOException {
        JANOS.setOutputs(isSet ? JANOS.outputs | (1 << port) : JANOS.outputs & ~(1 << port));
    }

    public static double getTemp(int port) throws IOException {
        return port(port).inputs[0];
    }

    public static double get10vIn(int port) throws IOException {
        return port(port).inputs[0];
    }

    public static double get10vOut(int port) throws IOException {
        return port(port).out10v;
    }

    public static void set10vOut(int port, double voltage) throws IOException {
        port(port).out10v = voltage;
    }

    public static double get420In(int port) throws IOException {
        return port(port).inputs[0];
    }

    public static double get420Out(int port) throws IOException {
        return port(port).out420;
    }

    public static void set420Out(int port, double amperage) throws IOException {
        port(port).out420 = amperage;
    }

    public static double getRtdIn(int port) throws IOException {
        return port(port).inputs[0];
    }

    public static long[] externalDeviceList() {
        return modules.values().stream().mapToLong(m -> m.id).toArray();
    }

    public static long[] alarmingDeviceList() {
        return modules.values().stream().filter(m -> m.alarming).mapToLong(m -> m.id).toArray();
    }

    /** The inputs in hundredths. */
    public static int[] readAnalogInputs(long deviceID) throws IOException {
        return Arrays.stream(device(deviceID).inputs).mapToInt(v -> (int) Math.round(v * 100)).toArray();
    }

    public static byte[] readDeviceBlock(long deviceID) throws IOException {
        return device(deviceID).block.clone();
    }

    public static void writeDeviceBlock(long deviceID, byte[] data) throws IOException {
        device(deviceID).block = data.clone();
    }
}
