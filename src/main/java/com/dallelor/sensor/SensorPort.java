package com.dallelor.sensor;

import java.io.IOException;

/**
 * This class provides access to the outputs and to the modules on the
 * sensor port.
 */
public class SensorPort {

    /**
     * Sets the output states of the given port.
     */
    public static native void setOutputStates(int port, int bitmap) throws IOException;

    /**
     * Pulses the masked outputs of the given port for duration milliseconds.
     */
    public static native boolean setOutputPulsed(int port, int xmask, int duration) throws IOException;

    /**
     * Sets an output relay ON (or OFF).
     */
    public static native void setOutputRelay(int port, boolean isSet) throws IOException;

    /**
     * Returns the temperature from the given port.
     */
    public static native double getTemp(int port) throws IOException;

    /**
     * Returns the input voltage from the given port.
     */
    public static native double get10vIn(int port) throws IOException;

    /**
     * Returns the output voltage from the given port.
     */
    public static native double get10vOut(int port) throws IOException;

    /**
     * Sets the output voltage of the given port.
     */
    public static native void set10vOut(int port, double voltage) throws IOException;

    /**
     * Returns the input current from the given port.
     */
    public static native double get420In(int port) throws IOException;

    /**
     * Returns the output current from the given port.
     */
    public static native double get420Out(int port) throws IOException;

    /**
     * Sets the output current of the given port.
     */
    public static native void set420Out(int port, double amperage) throws IOException;

    /**
     * Returns the RTD input from the given port.
     */
    public static native double getRtdIn(int port) throws IOException;

    /**
     * Returns the array of external device IDs.
     */
    public static native long[] externalDeviceList() throws IOException;

    /**
     * Returns the array of external device IDs that are alarming.
     */
    public static native long[] alarmingDeviceList() throws IOException;

    /**
     * Returns the analog inputs of the given device.
     */
    public static native int[] readAnalogInputs(long deviceID) throws IOException;

    /**
     * Reads a device's memory block.
     */
    public static native byte[] readDeviceBlock(long deviceID) throws IOException;

    /**
     * Writes a device's memory block.
     */
    public static native void writeDeviceBlock(long deviceID, byte[] data) throws IOException;
}
