/*
 * Runs FTPClient against an embedded Apache FtpServer on loopback port 21. A keystore that keytool
 * makes on the fly serves both as the server's TLS key and as the JVM's trust store. State is
 * static and shared: the server starts once, the default zone is GMT for the whole class and is
 * restored at the end, and files pile up in the home and local temp directories across tests.
 */
package com.dallelor.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 21 to 25 against a real FTP server on 127.0.0.1 port 21. */
class FTPClientTest {
    static final long T = 1577934245000L; // 2020-01-02 03:04:05 UTC
    static Path home, local;
    static FtpServer server;
    static TimeZone zone = TimeZone.getDefault();

    static {
        // Active mode sends PORT with InetAddress.getLocalHost(): keep that name on this machine.
        try {
            // This path exists only on Linux; elsewhere the read throws and the class fails to
            // initialise.
            String host = Files.readString(Path.of("/proc/sys/kernel/hostname")).trim();
            // jdk.net.hosts.file makes the resolver use this file instead of DNS, mapping the
            // machine's own name to loopback; the static block sets it before any test resolves a
            // name.
            Path hosts = Files.writeString(Files.createTempFile("hosts", ""), "127.0.0.1 localhost " + host + "\n");
            System.setProperty("jdk.net.hosts.file", hosts.toString());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @BeforeAll
    static void startServer() throws Exception {
        // Listings carry local times; the listing checks read them in GMT.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        home = Files.createTempDirectory("ftp");
        local = Files.createTempDirectory("local");
        String keystore = local.resolve("server.p12").toString();
        // keytool runs as a child process from the running JDK's java.home, and a nonzero exit
        // fails setup; -validity is counted in days.
        assertEquals(0, new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "ftp", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
                "-keystore", keystore, "-storepass", "secret").inheritIO().start().waitFor());
        // Using the same file on the client side lets the TLS handshake accept the server's
        // self-signed certificate.
        System.setProperty("javax.net.ssl.trustStore", keystore);
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(new File(keystore));
        ssl.setKeystorePassword("secret");
        listener.setSslConfiguration(ssl.createSslConfiguration());
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("app");
        user.setPassword("secret");
        user.setHomeDirectory(home.toString());
        // WritePermission lets the user create, rename, delete and upload; without it the mkdir,
        // rename and store calls would be refused.
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
        // Restores the zone captured when the class loaded, before startServer changed it.
        TimeZone.setDefault(zone);
    }

    /**
     * A wrong password is tried first, so every session also shows that a refused login leaves the
     * connection usable for a second try; with secure set, AUTH runs before USER.
     */
    static FTPClient login(boolean secure) {
        FTPClient c = new FTPClient();
        c.enableLog(true);
        assertTrue(c.connect("127.0.0.1"));
        assertTrue(!secure || c.auth());
        assertFalse(c.login("app", "wrong"));
        assertTrue(c.login("app", "secret"));
        return c;
    }

    @Test
    void notConnected() {
        // Without connect, every call returns a neutral value instead of throwing: null, an empty
        // string, false or 0.
        FTPClient c = new FTPClient();
        assertFalse(c.isConnected());
        assertNull(c.pwd());
        assertNull(c.mdtm("x"));
        assertEquals("", c.noop());
        assertFalse(c.mkdir("x") || c.delete("x") || c.rename("x", "y"));
        assertEquals(0, c.size("x"));
    }

    @Test
    void session() throws Exception {
        FTPClient c = login(false);
        assertEquals("/", c.pwd());
        assertTrue(c.mkdir("work"));
        // cwd returns the raw reply text, and responseCode takes its numeric code; 250 means the
        // action completed.
        assertEquals(250, c.responseCode(c.cwd("work")));
        assertEquals("/work", c.pwd());
        // The file is written straight into the server's home, so rename has something to act on
        // without an upload.
        Files.writeString(home.resolve("work/a.txt"), "hello");
        assertTrue(c.rename("a.txt", "b.txt"));
        assertEquals(5, c.size("b.txt"));
        // mfmt takes the time as YYYYMMDDhhmmss, and the mdtm reply must start with 213 followed
        // by the same digits.
        assertEquals(213, c.responseCode(c.mfmt("b.txt", "20200102030405")));
        assertTrue(c.mdtm("b.txt").startsWith("213 20200102030405"));
        assertTrue(c.delete("b.txt"));
        assertEquals(250, c.responseCode(c.cdup()));
        assertTrue(c.rmdir("work"));
        assertFalse(Files.exists(home.resolve("work")));
        assertEquals(200, c.responseCode(c.noop()));
        assertEquals(215, c.responseCode(c.syst()));
        assertTrue(c.feat().contains("MFMT"));
        assertEquals(200, c.responseCode(c.type("I")));
        assertEquals(250, c.responseCode(c.mlst("/")));
        assertEquals(221, c.responseCode(c.quit()));
        c.close();
        assertFalse(c.isConnected());
        // The log keeps each command with its CRLF ending and masks the password as asterisks; the
        // real password must appear nowhere in it.
        assertTrue(c.getLog().contains("USER app\r\n") && c.getLog().contains("PASS *****\r\n"));
        assertFalse(c.getLog().contains("secret"));
    }

    @Test
    void listings() throws Exception {
        assertTrue(InetAddress.getLocalHost().isLoopbackAddress());
        // A whole minute one day back: listings show times only to the minute, so the parsed time
        // can match it exactly.
        long minute = (System.currentTimeMillis() - 86400000L) / 60000 * 60000;
        Files.createDirectories(home.resolve("dir"));
        // The space in the name checks that parsing keeps everything after the time field as the
        // name.
        Files.setLastModifiedTime(Files.writeString(home.resolve("list me.txt"), "abc"), FileTime.fromMillis(minute));
        FTPClient c = login(false);
        // Both data-connection modes run on one session, passive first, so switching modes
        // mid-session is covered.
        for (boolean passive : new boolean[] {true, false}) {
            c.setPassive(passive);
            assertTrue(c.dir(true).contains("list me.txt\r\n"));
            FileEntry[] entries = c.parseDir(c.dir(false));
            FileEntry file = Arrays.stream(entries).filter(e -> e.name.equals("list me.txt")).findFirst().get();
            assertEquals(3, file.size);
            assertFalse(file.directory);
            assertEquals(minute, file.modified);
            assertTrue(Arrays.stream(entries).anyMatch(e -> e.name.equals("dir") && e.directory));
        }
        // DOS-style lines with 12-hour times, where 09:15PM must become 21:15. Date.UTC counts
        // years from 1900 and months from 0, so 119 and 7 stand for the line's year 19 and month
        // 08. The results compare as UTC because the default zone is GMT.
        FileEntry[] dos = c.parseDir("08-12-19  10:30AM       <DIR>          Reports\r\n"
                + "08-12-19  09:15PM                 1234 data 1.csv\r\n");
        assertEquals("Reports", dos[0].name);
        assertTrue(dos[0].directory);
        assertEquals(java.util.Date.UTC(119, 7, 12, 10, 30, 0), dos[0].modified);
        assertEquals(java.util.Date.UTC(119, 7, 12, 21, 15, 0), dos[1].modified);
        assertEquals("data 1.csv", dos[1].name);
        assertEquals(1234, dos[1].size);
        assertFalse(dos[1].directory);
        c.close();
    }

    static void transfers(FTPClient c, String name) throws Exception {
        // MDTM and MFMT times are UTC, whatever the local zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            transfer(c, name);
        } finally {
            // Resets to GMT, not the saved zone, because the class keeps GMT as its default for
            // the listing checks.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        }
    }

    /**
     * Both directions must carry the modification time. The upload uses T plus one minute, so a
     * leftover value cannot pass. Because transfers runs this under Berlin time, a time converted
     * as local instead of UTC would be off by an hour or two.
     */
    static void transfer(FTPClient c, String name) throws Exception {
        Files.setLastModifiedTime(Files.writeString(home.resolve(name), "remote " + name), FileTime.fromMillis(T));
        Path down = local.resolve("down-" + name);
        assertTrue(c.retrieve(down.toString(), name));
        assertEquals("remote " + name, Files.readString(down));
        assertEquals(T, Files.getLastModifiedTime(down).toMillis());

        Path up = Files.writeString(local.resolve("up-" + name), "local " + name);
        Files.setLastModifiedTime(up, FileTime.fromMillis(T + 60000));
        assertTrue(c.store(up.toString(), "up-" + name));
        assertEquals("local " + name, Files.readString(home.resolve("up-" + name)));
        assertEquals(T + 60000, Files.getLastModifiedTime(home.resolve("up-" + name)).toMillis());
    }

    @Test
    void downloadAndUpload() throws Exception {
        FTPClient c = login(false);
        c.setPassive(true);
        transfers(c, "passive.txt");
        c.setPassive(false);
        transfers(c, "active.txt");
        c.close();
    }

    /**
     * In place of the real server, one that opens the data connection before it answers STOR, then
     * ends the control connection (drop) or takes the file.
     */
    static boolean storeToServerThatAcceptsFirst(Path up, boolean drop, StringBuffer received) throws Exception {
        // Suspending the real server lets the fake bind port 21; the finally resumes it even if an
        // assertion fails.
        server.suspend();
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        // The data socket takes any free port, and its 3-second accept timeout stops the fake from
        // waiting forever if the client never connects.
        try (ServerSocket control = new ServerSocket(21, 1, lo); ServerSocket data = new ServerSocket(0, 1, lo)) {
            data.setSoTimeout(3000);
            Thread fake = new Thread(() -> {
                try (Socket s = control.accept(); PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()))) {
                    out.println("220 ready");
                    for (String line; (line = in.readLine()) != null;) {
                        // A PASV reply gives the port as a high byte and a low byte: port 50000 is
                        // sent as 195,80.
                        int port = data.getLocalPort();
                        if (line.equals("PASV"))
                            out.println("227 Passive (127,0,0,1," + port / 256 + "," + port % 256 + ")");
                        else if (!line.startsWith("STOR"))
                            out.println("200 ok");
                        else try (Socket d = data.accept()) {
                            out.println("150 ok");
                            // Returning here lets try-with-resources close the control socket just
                            // after 150, so the client sees the session end mid-transfer and store
                            // must return false.
                            if (drop)
                                return;
                            // readAllBytes waits until the client closes the data connection,
                            // which marks the end of the file.
                            received.append(new String(d.getInputStream().readAllBytes()));
                            out.println("226 done");
                        }
                    }
                } catch (IOException e) {
                }
            });
            fake.start();
            FTPClient c = new FTPClient();
            assertTrue(c.connect("127.0.0.1"));
            c.setPassive(true);
            // No login happens here; the fake answers every line other than PASV and STOR with
            // 200.
            boolean stored = c.store(up.toString(), "up.txt");
            c.close();
            fake.join();
            return stored;
        } finally {
            server.resume();
        }
    }

    @Test
    void uploadWhenTheServerAcceptsFirstOrDrops() throws Exception {
        Path up = Files.writeString(local.resolve("first.txt"), "sent first");
        StringBuffer received = new StringBuffer();
        assertTrue(storeToServerThatAcceptsFirst(up, false, received));
        assertEquals("sent first", received.toString());
        // The same buffer is reused here; nothing is added to it, because the drop path returns
        // before reading.
        assertFalse(storeToServerThatAcceptsFirst(up, true, received));
    }

    @Test
    void overTLS() throws Exception {
        // The log must show PROT P, so the transfers and the listing below run over protected data
        // connections.
        FTPClient c = login(true);
        c.setPassive(true);
        transfers(c, "secure.txt");
        assertTrue(c.dir(true).contains("secure.txt"));
        assertTrue(c.getLog().contains("PROT P"));
        c.close();
    }
}
