package com.dallelor.system;

import com.dallelor.sensor.SensorPort;

import java.io.IOException;
import java.util.Hashtable;

/**
 * This class provides an interface to the global JANOS system. The methods in
 * this class give the programmer access to runtime system information.
 */
public class JANOS {
    // syslog severity levels
    public static final int SYSLOG_EMERGENCY = 0;
    public static final int SYSLOG_ALERT = 1;
    public static final int SYSLOG_CRITICAL = 2;
    public static final int SYSLOG_ERROR = 3;
    public static final int SYSLOG_WARNING = 4;
    public static final int SYSLOG_NOTICE = 5;
    public static final int SYSLOG_INFO = 6;
    public static final int SYSLOG_DEBUG = 7;
    // syslog facility
    public static final int JNIOR_SYSLOG = 0x01;
    /**
     * Sink values are bit flags meant to be OR'd. JNIOR_SYSLOG | REMOTE_SYSLOG is 0x03, the sink
     * the shorter syslog overloads use.
     */
    public static final int REMOTE_SYSLOG = 0x02;
    public static final int BOOT_SYSLOG = 0x04;
    // tabulation (interactive mode)
    public static final int TAB_STD = 0;
    public static final int TAB_AUTOFILL = 1;
    public static final int TAB_ENTER = 2;
    // input conditioning modes
    public static final int INPUT_COND_NONE = 0;
    /**
     * Values for the mode of get/setInputConditioning.
     */
    public static final int INPUT_COND_INVERT = 1;
    public static final int INPUT_COND_0 = 2;
    public static final int INPUT_COND_1 = 3;

    /**
     * Throwing here means even a reflective call cannot create an instance.
     */
    private JANOS() throws Exception {
        throw new Exception();
    }

    /**
     * Returns the reason of the last boot.
     */
    public static native int getPOR();

    /**
     * Returns the current JANOS version string.
     */
    public static native String getVersion();

    /**
     * Returns the JANOS version numbers.
     */
    public static native int[] getVersionNum();

    /**
     * Returns the JNIOR serial number.
     */
    public static native int getSerialNumber();

    /**
     * Returns the current task's UID byte value. Always returns -128.
     * @deprecated
     */
    @Deprecated
    public static byte getCurrentUID() {
        // Always Byte.MIN_VALUE, which is -128.
        return Byte.MIN_VALUE;
    }

    /**
     * Returns the current task's environment variables.
     *
     * @return a Hashtable containing the current task's environment variables.
     */
    public static Hashtable getCurrentEnvironment() {
        // Selector 0 reads the current task's environment and 1 reads the system's.
        return getenviron(0);
    }

    /**
     * Return the current environment variable with the given key.
     */
    public static String getFromCurrentEnvironment(String key) {
        // Rebuilds the whole table on every call. Returns null when the key is absent.
        return (String) getenviron(0).get(key);
    }

    /**
     * Sets an environment variable in current task.
     * @param key Name of variable.
     * @param value Value of variable.
     */
    public static void setInCurrentEnvironment(String key, String value) {
        setCurrEnv(key, value);
    }

    /**
     * Returns the system environment variables.
     *
     * @return a Hashtable containing the current system environment variables.
     */
    public static Hashtable getSystemEnvironment() {
        return getenviron(1);
    }

    /* environment dispatcher */
    private static Hashtable getenviron(int which) {
        // A null buffer yields an empty table, never null.
        Hashtable hash = new Hashtable();
        byte[] buff = getCurrEnv(which);
        if (buff == null)
            return hash;
        /* split key=value entries separated by NUL bytes; an empty entry ends the table */
        for (int i = 0; i < buff.length && buff[i] != 0; i++) {
            for (int j = 0; i + j < buff.length; j++) {
                if (buff[i + j] != 0)
                    continue;
                // Decoded with the platform default charset.
                String s = new String(buff, i, j);
                int x = s.indexOf('=');
                // An entry without '=' stops parsing and returns only the entries before it.
                if (x == -1)
                    return hash;
                // The split is at the first '=', so a value may itself contain '='. A repeated key
                // keeps its last value.
                hash.put(s.substring(0, x), s.substring(x + 1));
                i += j;
                break;
            }
        }
        return hash;
    }

    private static native byte[] getCurrEnv(int which);

    private static native void setCurrEnv(String key, String value);

    /**
     * Executes a shared class byte-code file using its name
     *
     * @deprecated
     */
    @Deprecated
    public static void execute(String file, Object p1, Object p2, Object p3,
                               Object p4, boolean block) {
        // p1 to p4 are ignored. Only the file name and the block flag reach the native call.
        exec(file, block);
    }

    /* execute dispatcher */
    private static native void exec(String file, boolean block);

    /**
     * Returns the number of bytes of free memory for the Java VM.
     */
    public static int getFreeRAM() {
        return getFreeRAMNative();
    }

    /* free ram getter */
    private static native int getFreeRAMNative();

    /**
     * Returns the number of bytes of total RAM available for the Java VM.
     */
    public static int getTotalRAM() {
        return getTotalRAMNative();
    }

    /* total ram getter */
    private static native int getTotalRAMNative();

    /**
     * Returns the total free flash memory available.
     */
    public static int getFreeFlash() {
        return gFreeFlash();
    }

    /* free flash getter */
    private static native int gFreeFlash();

    /**
     * Returns the uptime in milliseconds.
     */
    public static native long uptimeMillis();

    /**
     * Returns the currently used JANOS TimeZone String.
     */
    public static native String getTimeZone();

    /**
     * Logs a simple string message to the system log with SYSLOG_INFO
     * severity, to both the JNIOR and the remote syslog.
     */
    public static void syslog(String msg) {
        // Sends to both the local and the remote log.
        logmessage(msg, SYSLOG_INFO, JNIOR_SYSLOG | REMOTE_SYSLOG);
    }

    /**
     * Logs a syslog string message with specified severity to the system log,
     * to both the JNIOR and the remote syslog.
     */
    public static void syslog(String msg, int severity) {
        logmessage(msg, severity, JNIOR_SYSLOG | REMOTE_SYSLOG);
    }

    /**
     * Logs a syslog string message with specified severity and sink to the system log.
     */
    public static void syslog(String msg, int severity, int sink) {
        logmessage(msg, severity, sink);
    }

    /**
     * Logs a string message to the system log with specified severity and sink.
     */
    private static native void logmessage(String msg, int severity, int sink);

    /**
     * Logs a string message to a flash drive file.
     */
    public static void logfile(String name, String msg) {
        // 0xFFFFFFFF is the int -1.
        logfile(name, msg, 0xFFFFFFFF);
    }

    /**
     * Logs a string message to a flash drive file.
     */
    public static native void logfile(String name, String msg, int uid);

    /**
     * Sends an email.
     */
    public static native void sendMail(String to, String subj, String message);

    /**
     * Returns the current JNIOR signature.
     */
    public static native long getIoSignature();

    /**
     * Returns an bitmap of the current input states.
     */
    public static native int getInputStates();

    /**
     * Returns an bitmap of the current output states.
     */
    public static native int getOutputStates();

    /**
     * Sets the current output states.
     */
    public static void setOutputStates(int port, int bitmap)
            throws IOException {
        SensorPort.setOutputStates(port, bitmap);
    }

    /**
     * Pulses outputs for the given duration.
     *
     * @param  port output port.
     * @param  xmask bitmap of output pins.
     * @param  duration is time in milliseconds that the relay is set.
     * @return true when success.
     */
    public static boolean setOutputPulsed(int port, int xmask, int duration)
            throws IOException {
        return SensorPort.setOutputPulsed(port, xmask, duration);
    }

    /**
     * Returns true if specified input relay is closed (ON).
     *
     * @param input Number of input.
     * @see #getInputStates
     */
    public static native boolean isInputSet(int input);

    /**
     * Returns true if specified output relay is closed (ON).
     *
     * @param output Number of output.
     * @see #getOutputStates
     */
    public static native boolean isOutputSet(int output);

    /**
     * Sets an output relay ON (or OFF).
     *
     * @param port Number of output.
     * @param isSet True for ON, false for OFF.
     * @see #isOutputSet
     */
    public static void setOutputRelay(int port, boolean isSet) throws IOException {
        SensorPort.setOutputRelay(port, isSet);
    }

    /**
     * Reports on whether the given input is latched or not.
     */
    public static native boolean isInputLatched(int input);

    /**
     * Resets the given latched input.
     */
    public static native void resetLatchedInput(int input);

    /**
     * Gets an input's counter value.
     */
    public static native int getInputCounter(int input);

    /**
     * Resets the given input count to 0.
     */
    public static native void resetInputCounter(int input);

    /**
     * Sets the given input count value.
     */
    public static native void setInputCounter(int input, int count);

    /**
     * Increments an input's count value by 1.
     */
    public static native void incInputCounter(int input);

    /**
     * Retrieves a usage meter value for the specified meter.
     */
    public static native long getUsageMeter(int meter);

    /**
     * Resets a usage meter value to 0 for the specified meter.
     */
    public static native void resetUsageMeter(int meter);

    /**
     * Gets a registry entry with given key string, or the given default.
     */
    public static native String getRegistryString(String key, String def);

    /**
     * Gets a registry entry with given key as boolean, or the given default.
     */
    public static native boolean getRegistryBoolean(String key, boolean def);

    /**
     * Gets a registry entry with given key integer.
     */
    public static native int getRegistryInt(String key, int def);

    /**
     * Gets a registry entry with given key double.
     */
    public static native double getRegistryDouble(String key, double def);

    /**
     * Enumerates a registry entry with given partial key string.
     */
    public static native String[] getRegistryKey(String key);

    /**
     * Enumerates a registry entry with given partial key string.
     */
    public static native String[] getRegistryList(String key);

    /**
     * Returns a registry entry's last modified timestamp.
     */
    public static native long getRegistryLastModified(String key);

    /**
     * Sets a registry entry with given key string.
     */
    public static native boolean setRegistryString(String key, String value);

    /**
     * Sets a registry entry key with given property key,
     * string value pairs
     */
    public static native boolean setRegistryKey(String base, String[] entries);

    /**
     * Returns true if the specified input is a latching input.
     */
    public static native boolean isLatching(int input);

    /**
     * Gets the input conditioning mode.
     */
    public static native int getInputConditioning(int input);

    /**
     * Sets the input conditioning mode.
     */
    public static native void setInputConditioning(int input, int mode);

    /**
     * Returns the temperature from the given port.
     */
    @Deprecated
    public static double getTemp(int port) throws IOException {
        return SensorPort.getTemp(port);
    }

    /**
     * Returns the input voltage from the given port.
     */
    @Deprecated
    public static double get10vIn(int port) throws IOException {
        return SensorPort.get10vIn(port);
    }

    /**
     * Returns the output voltage from the given port.
     */
    @Deprecated
    public static double get10vOut(int port) throws IOException {
        return SensorPort.get10vOut(port);
    }

    /**
     * Sets the output voltage of the given port.
     */
    @Deprecated
    public static void set10vOut(int port, double voltage) throws IOException {
        SensorPort.set10vOut(port, voltage);
    }

    /**
     * Returns the input current from the given port.
     */
    @Deprecated
    public static double get420In(int port) throws IOException {
        return SensorPort.get420In(port);
    }

    /**
     * Returns the output current from the given port.
     */
    @Deprecated
    public static double get420Out(int port) throws IOException {
        return SensorPort.get420Out(port);
    }

    /**
     * Sets the output current of the given port.
     */
    @Deprecated
    public static void set420Out(int port, double amperage) throws IOException {
        SensorPort.set420Out(port, amperage);
    }

    /**
     * Returns the RTD input from the given port.
     */
    @Deprecated
    public static double getRtdIn(int port) throws IOException {
        return SensorPort.getRtdIn(port);
    }

    /**
     * Returns the array of external device IDs. Each device ID is a
     * long integer whose low byte is the device type.
     */
    @Deprecated
    public static long[] getExternalDeviceList() throws IOException {
        return SensorPort.externalDeviceList();
    }

    /**
     * Returns the array of external device IDs that are alarming.
     */
    @Deprecated
    public static long[] getAlarmingDeviceList() throws IOException {
        return SensorPort.alarmingDeviceList();
    }

    /**
     * Returns the type of the device given its ID as reported by
     * {@link #getExternalDeviceList}.
     */
    @Deprecated
    public static int getDeviceType(long deviceID) {
        // The type is the low byte of the ID. For example, 0x1234 & 0xFF gives 0x34.
        return (int) (deviceID & 0xFF);
    }

    /**
     * Returns the analog inputs of the given device.
     */
    @Deprecated
    public static int[] readAnalogInputs(long deviceID) throws IOException {
        return SensorPort.readAnalogInputs(deviceID);
    }

    /**
     * Reads a device's memory block.
     *
     * @param deviceID the device address.
     * @return the block data.
     */
    @Deprecated
    public static byte[] readDeviceBlock(long deviceID) throws IOException {
        return SensorPort.readDeviceBlock(deviceID);
    }

    /**
     * Writes a device's memory block.
     *
     * @param blockID the device address.
     * @param data the block data.
     * @throws IOException
     */
    @Deprecated
    public static void writeDeviceBlock(long blockID, byte[] data) throws IOException {
        SensorPort.writeDeviceBlock(blockID, data);
    }

    /**
     * Runs a CRC8 checksum on a buffer.
     */
    public static native int CRC8(byte buff[], int offset, int len, int crc);

    /**
     * Runs a CRC16 checksum on a buffer.
     */
    public static native int CRC16(byte buff[], int offset, int len, int crc);

    /**
     * Runs a CRC32 checksum on a buffer.
     */
    public static native int CRC32(byte buff[], int offset, int len, int crc);

    /**
     * Runs an adler32 checksum on a buffer.
     */
    public static native int ADLER32(byte buff[], int offset, int len, int crc);

    /**
     * Returns current process id.
     */
    public static native int getProcessID();

    /**
     * Returns an array of all process IDs.
     */
    public static native int[] getProcessIDs();

    /**
     * Returns a process name, given its ID.
     */
    public static native String getProcessName(int id);

    /**
     * Returns information about the currently running processes.
     */
    public static native String[] getProcessTable();

    /**
     * Checks whether a process id is running.
     */
    public static native boolean isProcessRunning(int id);

    /**
     * Kills the process with the given id.
     */
    public static native void killProcess(int id);

    /**
     * Sets CTRL-C capability.
     */
    public static native void setCtrlC(boolean state);

    /**
     * Tests the status LED, "busy" or not.
     */
    public static native boolean isbusyStatusLED();

    /**
     * Flashes the status LED.
     */
    public static native void flashStatusLED();

    /**
     * Sets the on time and off time and number of flashes for the status LED.
     */
    public static native void pulseStatusLED(int on, int off, int count);

    /**
     * Sets the status LED to Morse code blinking.
     */
    public static native void morseStatusLED(String message, int timeUnit);

    /**
     * Sets a system key.
     *
     * @deprecated use setRegistryString instead
     */
    @Deprecated
    public static void setSystemKey(String key, String value) {
        // The boolean result of setRegistryString is discarded.
        setRegistryString(key, value);
    }

    /**
     * Get the task table, an array containing the process ids of currently
     * active processes.
     *
     * @deprecated use {@link #getProcessIDs}
     */
    @Deprecated
    public static int[] getTaskTableIDs() {
        return getProcessIDs();
    }

    /**
     * Get the task table, an array containing info about every process.
     *
     * @deprecated use {@link #getProcessTable}
     */
    @Deprecated
    public static String[] getTaskTable() {
        return getProcessTable();
    }

    /**
     * Kills the specified task id.
     *
     * @deprecated use {@link #killProcess}
     */
    @Deprecated
    public static void killTask(int taskID) {
        killProcess(taskID);
    }

    /**
     * Kills the specified task id.
     * For compatibility only. the additional argument is ignored
     *
     * @deprecated use {@link #killProcess}
     */
    @Deprecated
    public static void killTask(int taskID, boolean waitForDeath) {
        killProcess(taskID);
    }

    /**
     * Checks whether a task id is running.
     *
     * @deprecated use {@link #isProcessRunning}
     */
    @Deprecated
    public static boolean isTaskRunning(int taskID) {
        return isProcessRunning(taskID);
    }

    /**
     * Registers the current process under the given name.
     */
    public static native int registerProcess(String protocol);

    /**
     * Counts the processes registered under the given name.
     *
     * @param protocol the registered name.
     */
    public static native int countRegistered(String protocol);

    /**
     * Returns the ids of the processes registered under the given name.
     *
     * @param groupname the registered name.
     */
    public static native int[] getRegistered(String groupname);

    /**
     * Reads a command sent to this process. Returns null
     * if no command is available.
     *
     * @param sock The handle to read from.
     */
    public static native String readCommand(int sock);
}
