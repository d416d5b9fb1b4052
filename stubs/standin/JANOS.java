/*
 * Controller stand-in for com.dallelor.system.JANOS: a plain model of the controller, kept in
 * memory and in the device folder. The static calls marked "world" play what the controller's
 * surroundings would do: an input contact closing, a command sent to a registered process.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public class JANOS {
    static final Properties settings = new Properties();

    static {
        try (InputStream in = JANOS.class.getResourceAsStream("controller.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "controller stand-in");
        t.setDaemon(true);
        return t;
    });

    static void later(long millis, Runnable r) {
        timer.schedule(r, millis, TimeUnit.MILLISECONDS);
    }

    static Path file(String name) {
        try {
            Path p = Agent.device(name);
            Files.createDirectories(p.getParent());
            return p;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void append(String name, String text) {
        try {
            Files.writeString(file(name), text, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /* system facts */

    public static int getPOR() {
        // The boot reason, version and serial number come from controller.properties next to this
        // class, not from hardware.
        return Integer.parseInt(settings.getProperty("boot.reason"));
    }

    public static String getVersion() {
        return settings.getProperty("version");
    }

    public static int[] getVersionNum() {
        return Pattern.compile("\\d+").matcher(getVersion()).results()
                .mapToInt(r -> Integer.parseInt(r.group())).toArray();
    }

    public static int getSerialNumber() {
        return Integer.parseInt(settings.getProperty("serial"));
    }

    private static int clamp(long n) {
        return (int) Math.min(n, Integer.MAX_VALUE);
    }

    /**
     * RAM figures are the JVM heap's, capped at Integer.MAX_VALUE.
     */
    public static int getFreeRAMNative() {
        return clamp(Runtime.getRuntime().freeMemory());
    }

    public static int getTotalRAMNative() {
        return clamp(Runtime.getRuntime().totalMemory());
    }

    /**
     * Free flash is the usable space of the host disk that holds the device folder.
     */
    public static int gFreeFlash() {
        return clamp(file("flash").getParent().toFile().getUsableSpace());
    }

    /**
     * Uptime counts from when the agent's class was loaded, not from a device boot.
     */
    public static long uptimeMillis() {
        return System.currentTimeMillis() - Agent.STARTED;
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /* environment */

    private static final Map<String, String> environment = new LinkedHashMap<>();

    public static synchronized byte[] getCurrEnv(int which) {
        StringBuilder table = new StringBuilder();
        (which == 0 ? environment : System.getenv()).forEach((k, v) -> table.append(k).append('=').append(v).append('\0'));
        return table.append('\0').toString().getBytes();
    }

    public static synchronized void setCurrEnv(String key, String value) {
        environment.put(key, value);
    }

    /* logs and mail */

    private static final String[] SINKS = {"local.log", "remote.log", "boot.log"};

    public static void logmessage(String msg, int severity, int sink) {
        for (int i = 0; i < SINKS.length; i++)
            if ((sink & (1 << i)) != 0)
                append(SINKS[i], LocalDateTime.now() + " " + severity + " " + msg + "\n");
    }

    public static void logfile(String name, String msg, int uid) {
        append(name, msg + "\n");
    }

    private static int mails;

    /** Puts a message in the mail outbox of the device folder. */
    static synchronized void outbox(String message) {
        // Mail is never sent: each message becomes a file in the outbox folder, named by the
        // current milliseconds and a six-digit running count.
        append(String.format("outbox/%d-%06d.eml", System.currentTimeMillis(), ++mails), message);
    }

    public static void sendMail(String to, String subj, String message) {
        outbox("To: " + to + "\nSubject: " + subj + "\n\n" + message);
    }

    /* registry: key=<time of change> <value> */

    private static Properties registry;

    private static synchronized Properties registry() {
        if (registry == null) {
            registry = new Properties();
            try (InputStream in = Files.newInputStream(file("registry.properties"))) {
                registry.load(in);
            } catch (IOException e) {
                // a new registry
            }
        }
        return registry;
    }

    public static synchronized String getRegistryString(String key, String def) {
        String v = registry().getProperty(key);
        return v == null ? def : v.substring(v.indexOf(' ') + 1);
    }

    public static boolean getRegistryBoolean(String key, boolean def) {
        String v = getRegistryString(key, "");
        return v.equalsIgnoreCase("true") || v.equals("1") || (!v.equalsIgnoreCase("false") && !v.equals("0") && def);
    }

    public static int getRegistryInt(String key, int def) {
        try {
            return Integer.parseInt(getRegistryString(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static double getRegistryDouble(String key, double def) {
        try {
            return Double.parseDouble(getRegistryString(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The names directly under base, with its value or sub key, or with its value alone. */
    private static synchronized List<String> under(String base, boolean entries) {
        TreeSet<String> names = new TreeSet<>();
        for (String key : registry().stringPropertyNames()) {
            if (!key.startsWith(base + "/"))
                continue;
            String name = key.substring(base.length() + 1);
            if (!entries)
                names.add(name.split("/")[0]);
            else if (name.indexOf('/') < 0)
                names.add(name + "=" + getRegistryString(key, ""));
        }
        return new ArrayList<>(names);
    }

    public static String[] getRegistryKey(String key) {
        return under(key, false).toArray(new String[0]);
    }

    public static String[] getRegistryList(String key) {
        return under(key, true).toArray(new String[0]);
    }

    /** The newest change of the key or of any key under it; 0 when there is none. */
    public static synchronized long getRegistryLastModified(String key) {
        long time = 0;
        for (Map.Entry<Object, Object> e : registry().entrySet())
            if (e.getKey().equals(key) || ((String) e.getKey()).startsWith(key + "/"))
                time = Math.max(time, Long.parseLong(((String) e.getValue()).split(" ")[0]));
        return time;
    }

    public static synchronized boolean setRegistryString(String key, String value) {
        // Each value is stored with the time of its change in front, as in "5000 on";
        // getRegistryString strips everything up to the first space.
        registry().setProperty(key, System.currentTimeMillis() + " " + value);
        try (var out = Files.newOutputStream(file("registry.properties"))) {
            registry.store(out, "controller stand-in registry: key=<time of change> <value>");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean setRegistryKey(String base, String[] entries) {
        boolean ok = true;
        for (String entry : entries) {
            int x = entry.indexOf('=');
            ok &= setRegistryString(base + "/" + entry.substring(0, x), entry.substring(x + 1));
        }
        return ok;
    }

    /* checksums, continuing from crc as zlib's do */

    /** A reflected CRC of the given polynomial, bit by bit. */
    private static int crc(byte buff[], int offset, int len, int crc, int poly) {
        for (int i = offset; i < offset + len; i++) {
            crc ^= buff[i] & 0xFF;
            for (int k = 0; k < 8; k++)
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ poly : crc >>> 1;
        }
        return crc;
    }

    public static int CRC8(byte buff[], int offset, int len, int crc) {
        return crc(buff, offset, len, crc & 0xFF, 0x8C);
    }

    public static int CRC16(byte buff[], int offset, int len, int crc) {
        return crc(buff, offset, len, crc & 0xFFFF, 0xA001);
    }

    public static int CRC32(byte buff[], int offset, int len, int crc) {
        return ~crc(buff, offset, len, ~crc, 0xEDB88320);
    }

    public static int ADLER32(byte buff[], int offset, int len, int crc) {
        int a = crc & 0xFFFF, b = crc >>> 16;
        for (int i = offset; i < offset + len; i++) {
            a = (a + (buff[i] & 0xFF)) % 65521;
            b = (b + a) % 65521;
        }
        return (b << 16) | a;
    }

    /* digital I/O, counters and usage meters: bit n is channel n */

    static int inputs, outputs;
    private static int latched;
    private static long signature;
    private static final int[] conditioning = new int[32], counters = new int[32];
    private static final long[] meters = new long[32], onSince = new long[32];

    /** World: an input contact closes (true) or opens. */
    public static synchronized void setInput(int input, boolean on) {
        // There are no real contacts: inputs change only through this call, which counts each
        // closing and latches it when inputs.latching has the bit set.
        int bit = 1 << input;
        if (((inputs & bit) != 0) == on)
            return;
        inputs ^= bit;
        signature++;
        if (on) {
            counters[input]++;
            if (isLatching(input))
                latched |= bit;
        }
    }

    static synchronized void setOutputs(int bitmap) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 32; i++) {
            if (((outputs ^ bitmap) & (1 << i)) == 0)
                continue;
            if ((bitmap & (1 << i)) != 0)
                onSince[i] = now;
            else
                meters[i] += now - onSince[i];
            signature++;
        }
        outputs = bitmap;
    }

    public static synchronized long getIoSignature() {
        return signature;
    }

    public static synchronized int getInputStates() {
        int states = 0;
        for (int i = 0; i < 32; i++)
            if (isInputSet(i))
                states |= 1 << i;
        return states;
    }

    public static synchronized int getOutputStates() {
        return outputs;
    }

    /** The input as its conditioning reports it: none, inverted, always 0, always 1. */
    public static synchronized boolean isInputSet(int input) {
        boolean on = (inputs & (1 << input)) != 0;
        return conditioning[input] == 0 ? on : conditioning[input] == 1 ? !on : conditioning[input] == 3;
    }

    public static synchronized boolean isOutputSet(int output) {
        return (outputs & (1 << output)) != 0;
    }

    public static synchronized boolean isInputLatched(int input) {
        return (latched & (1 << input)) != 0;
    }

    public static synchronized void resetLatchedInput(int input) {
        latched &= ~(1 << input);
    }

    public static synchronized int getInputCounter(int input) {
        return counters[input];
    }

    public static synchronized void resetInputCounter(int input) {
        counters[input] = 0;
    }

    public static synchronized void setInputCounter(int input, int count) {
        counters[input] = count;
    }

    public static synchronized void incInputCounter(int input) {
        counters[input]++;
    }

    public static synchronized long getUsageMeter(int meter) {
        return meters[meter] + (isOutputSet(meter) ? System.currentTimeMillis() - onSince[meter] : 0);
    }

    public static synchronized void resetUsageMeter(int meter) {
        meters[meter] = 0;
        onSince[meter] = System.currentTimeMillis();
    }

    public static boolean isLatching(int input) {
        return (Long.decode(settings.getProperty("inputs.latching")) & (1L << input)) != 0;
    }

    public static synchronized int getInputConditioning(int input) {
        return conditioning[input];
    }

    public static synchronized void setInputConditioning(int input, int mode) {
        conditioning[input] = mode;
    }

    /* processes: this program and the programs it started */

    private static final Map<Integer, Process> started = new LinkedHashMap<>();
    private static final Map<Integer, String> names = new HashMap<>();
    /** The JVM's own SIGINT handler, kept while Ctrl-C is off. */
    private static SignalHandler ctrlC;

    public static int getProcessID() {
        return (int) ProcessHandle.current().pid();
    }

    /** Starts a jar file, or a class on this program's class path, in a JVM under this stand-in. */
    public static void exec(String file, boolean block) {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments())
            if (arg.startsWith("-javaagent:") || arg.startsWith("-Ddevice.root="))
                cmd.add(arg);
        cmd.addAll(file.endsWith(".jar") ? List.of("-jar", file) : List.of("-cp", System.getProperty("java.class.path"), file));
        try {
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            synchronized (JANOS.class) {
                started.put((int) p.pid(), p);
                names.put((int) p.pid(), file);
            }
            if (block)
                p.waitFor();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized int[] getProcessIDs() {
        List<Integer> ids = new ArrayList<>(List.of(getProcessID()));
        started.forEach((id, p) -> {
            if (p.isAlive())
                ids.add(id);
        });
        return ids.stream().mapToInt(Integer::intValue).toArray();
    }

    /** This program's name is its source file, main class or jar; the source launcher comes first. */
    public static synchronized String getProcessName(int id) {
        String[] command = System.getProperty("sun.java.command", "java").split(" ");
        String own = command[0].endsWith("javac.launcher.Main") && command.length > 1 ? command[1] : command[0];
        return id == getProcessID() ? own : names.get(id);
    }

    public static synchronized String[] getProcessTable() {
        return java.util.Arrays.stream(getProcessIDs()).mapToObj(id -> id + " " + getProcessName(id)).toArray(String[]::new);
    }

    public static synchronized boolean isProcessRunning(int id) {
        return id == getProcessID() || (started.containsKey(id) && started.get(id).isAlive());
    }

    /** Ends a program this one started, and waits for it. */
    public static void killProcess(int id) {
        Process p;
        synchronized (JANOS.class) {
            p = started.get(id);
        }
        if (p != null) {
            p.destroy();
            p.onExit().join();
        }
    }

    /**
     * Ctrl-C off ignores SIGINT, what Ctrl-C sends to a program in a terminal; on restores it. It
     * is ignored by a handler that does nothing: once SIG_IGN is set, the JVM takes no handler again.
     */
    public static synchronized void setCtrlC(boolean state) {
        if (!state && ctrlC == null)
            ctrlC = Signal.handle(new Signal("INT"), signal -> { });
        else if (state && ctrlC != null) {
            Signal.handle(new Signal("INT"), ctrlC);
            ctrlC = null;
        }
    }

    /* registration and commands */

    private static final Map<Integer, String> handles = new HashMap<>();
    private static final Map<String, ArrayDeque<String>> commands = new HashMap<>();

    public static synchronized int registerProcess(String protocol) {
        handles.put(handles.size() + 1, protocol);
        return handles.size();
    }

    public static synchronized int countRegistered(String protocol) {
        return getRegistered(protocol).length;
    }

    public static synchronized int[] getRegistered(String groupname) {
        // Every registration is made in this JVM, so each match gives this program's own ID, once
        // for each registration under the name.
        return handles.values().stream().filter(groupname::equals).mapToInt(h -> getProcessID()).toArray();
    }

    /** World: another program sends a command to the processes registered under the name. */
    public static synchronized void sendCommand(String protocol, String command) {
        commands.computeIfAbsent(protocol, k -> new ArrayDeque<>()).add(command);
    }

    public static synchronized String readCommand(int sock) {
        // Commands are queued per name, so handles registered under the same name share one queue,
        // and each command is read by only one of them.
        ArrayDeque<String> queue = commands.get(handles.get(sock));
        return queue == null ? null : queue.poll();
    }

    /* status LED: busy while a timed sequence runs */

    private static final String[] MORSE = (".- -... -.-. -.. . ..-. --. .... .. .--- -.- .-.. -- -. --- .--. --.- .-. ... - "
            + "..- ...- .-- -..- -.-- --.. ----- .---- ..--- ...-- ....- ..... -.... --... ---.. ----.").split(" ");
    private static long ledBusyUntil;

    private static synchronized void led(long millis) {
        // There is no LED: a sequence only marks it busy for its total time.
        ledBusyUntil = System.currentTimeMillis() + millis;
    }

    public static synchronized boolean isbusyStatusLED() {
        return System.currentTimeMillis() < ledBusyUntil;
    }

    public static void flashStatusLED() {
        led(Long.parseLong(settings.getProperty("led.flash")));
    }

    public static void pulseStatusLED(int on, int off, int count) {
        led((long) (on + off) * count);
    }

    /** A dot is one unit, a dash three, with one between signs, three between letters, seven between words. */
    public static void morseStatusLED(String message, int timeUnit) {
        long units = 0;
        for (char c : message.toUpperCase().toCharArray()) {
            int i = c >= 'A' && c <= 'Z' ? c - 'A' : c >= '0' && c <= '9' ? 26 + c - '0' : -1;
            if (i >= 0)
                units += MORSE[i].chars().map(s -> s == '.' ? 2 : 4).sum() + 2;
            else if (c == ' ')
                units += 4;
        }
        led(units * timeUnit);
    }
}
