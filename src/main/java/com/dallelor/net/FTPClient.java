/*
 * Drives an FTP control connection on port 21: command sends one line and getresponse reads the
 * reply, joining multi-line replies, and most wrappers judge success by the reply's code or first
 * digit. Transfers open a data connection either by PASV, connecting to the server, or by PORT
 * with a local ServerSocket. A FileRetrieve, FileStore or TextCollector then runs on its own
 * thread, polled every 50 ms until it has started. Only then is the command sent; the 1xx replies
 * are read, and polling goes on until the worker stops. After auth the control streams run over
 * TLS and secure makes data connections use TLS too. Calls go connect, then optionally auth, then
 * login.
 */
package com.dallelor.net;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.net.ssl.SSLSocketFactory;

public class FTPClient {

	private Socket socket = null;
	private BufferedReader in = null;
	private PrintWriter out = null;
	/**
	 * Passed only to TextCollector, so it applies to directory listings, not to file transfers or
	 * the control connection.
	 */
	private int so_timeout = 10000;
	/**
	 * Null means logging is off; getLog needs enableLog(true) or resetLog first, since the buffer
	 * starts null.
	 */
	private StringBuffer logb = null;
	/**
	 * Chooses PASV over PORT for every data connection.
	 */
	private boolean passive = false;
	/**
	 * Set by auth and cleared by connect; makes each data worker wrap its connection in TLS.
	 */
	private boolean secure = false;

	public boolean connect(String host) {
		try {
			// Any earlier connection is closed first, so connect can be called again on the same
			// object.
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if (socket != null) {
				socket.close();
			}
			socket = new Socket(host, 21);
			out = new PrintWriter(socket.getOutputStream());
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

			secure = false;

			String resp = getresponse();
			// Replies whose first digit isn't 2 are printed and skipped until a 2xx greeting
			// arrives; if the server closes first, getresponse throws and connect returns false.
			while(responseStatus(resp) != 2){
				System.out.println(resp);
				resp = getresponse();
			}
			System.out.println(resp);

			return true;
		} catch (IOException e) {
			System.out.println(e);
			logprintln(e);
			return false;
		}
	}

	public void close() {
		try {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			logprintln(e);
		}
		in = null;
		out = null;
		socket = null;
	}

	public void setSoTimeout(int timeout) {
		so_timeout = timeout;
	}

	public void setPassive(boolean passive) {
		this.passive = passive;
	}

	public void resetLog() {
		// Starts an empty buffer, which also turns logging on.
		logb = new StringBuffer(2048);
	}

	public void enableLog(boolean on) {
		if (on) {
			logb = new StringBuffer(2048);
		} else {
			logb = null;
		}
	}

	public String getLog() {
		return logb.toString();
	}

	// FTP command implementations

	public boolean login(String username, String password) {
		try {
			if (socket == null) {
				return false;
			}
			// USER must get 331, a request for the password; any other reply, even a 230 that logs
			// in without one, returns false.
			if (responseCode(command("USER " + username)) != 331) {
				return false;
			}
			// The password is sent directly rather than through command so the log holds only
			// asterisks.
			logprintln("PASS *****");
			out.println("PASS " + password);
			out.flush();
			if (responseStatus(getresponse()) != 2) {
				return false;
			}
			return true;
		} catch (IOException e) {
			logprintln(e);
			return false;
		}
	}

	public boolean auth() {
		try {
			if (responseStatus(command("AUTH TLS")) != 2) {
				return false;
			}
			// The TLS socket wraps the old one and in and out are rebuilt on it; the old readers
			// are dropped, not closed, since closing a socket's stream closes the socket.
			socket = secureSocket(socket);
			out = new PrintWriter(socket.getOutputStream());
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			secure = true;
			// PBSZ 0 and PROT P ask for protected data connections; their replies aren't checked.
			command("PBSZ 0");
			command("PROT P");
			return true;
		} catch (IOException e) {
			logprintln(e);
			return false;
		}
	}

	public String cdup() {
		return command("CDUP");
	}

	public String cwd(String pathname) {
		return command("CWD " + pathname);
	}

	public boolean delete(String pathname) {
		if (socket == null) {
			return false;
		}
		// Only 250 counts as success.
		if (responseCode(command("DELE " + pathname)) != 250) {
			return false;
		}
		return true;
	}

	public String feat() {
		return command("FEAT");
	}

	public String list(boolean namesonly) {
		// Returns only the command's first reply; the listing itself comes over a data connection,
		// which dir sets up.
		return command(namesonly ? "NLST" : "LIST");
	}

	public String mdtm(String pathname) {
		if (socket == null) {
			return null;
		}
		return command("MDTM " + pathname);
	}

	public String mfmt(String pathname, String newtime) {
		if (socket == null) {
			return null;
		}
		// The time goes before the path, in the yyyyMMddHHmmss form store builds.
		return command("MFMT " + newtime + " " + pathname);
	}

	public boolean mkdir(String pathname) {
		if (socket == null) {
			return false;
		}
		// Only 257 counts as success.
		if (responseCode(command("MKD " + pathname)) != 257) {
			return false;
		}
		return true;
	}

	public String mlsd(String pathname) {
		if (socket == null) {
			return null;
		}
		// A null pathname sends the bare command, which lists the current directory.
		if (pathname == null) {
			return command("MLSD");
		} else {
			return command("MLSD " + pathname);
		}
	}

	public String mlst(String pathname) {
		if (socket == null) {
			return null;
		}
		if (pathname == null) {
			return command("MLST");
		} else {
			return command("MLST " + pathname);
		}
	}

	public String noop() {
		return command("NOOP");
	}

	public String pwd() {
		if (socket == null) {
			return null;
		}
		// Takes the text between the first and last double quote: 257 "/pub" is current gives
		// /pub. start > 3 requires the quote after the code; anything else, including the ""
		// command returns on error, gives "".
		String pwd = command("PWD");
		int start = pwd.indexOf('"');
		int end = pwd.lastIndexOf('"');
		if (start > 3 && end > start + 1) {
			return pwd.substring(start + 1, end);
		} else {
			return "";
		}
	}

	public String port(InetAddress address, int port) {
		// Only the first four address bytes are used, so this assumes IPv4; & 0xff turns signed
		// bytes into 0 to 255.
		byte[] raw = address.getAddress();
		// The port is split into high and low bytes: 50000 gives 195,80, as 195 × 256 + 80 =
		// 50000.
		return command("PORT "
				+ Integer.toString(raw[0] & 0xff) + ","
				+ Integer.toString(raw[1] & 0xff) + ","
				+ Integer.toString(raw[2] & 0xff) + ","
				+ Integer.toString(raw[3] & 0xff) + ","
				+ Integer.toString(port / 256) + ","
				+ Integer.toString(port % 256)
				);
	}

	public String quit() {
		return command("QUIT");
	}

	public boolean rename(String from, String to) {
		if (socket == null) {
			return false;
		}
		// RNFR must get 350 before RNTO is sent, and RNTO must get 250.
		if (responseCode(command("RNFR " + from)) != 350) {
			return false;
		}
		if (responseCode(command("RNTO " + to)) != 250) {
			return false;
		}
		return true;
	}

	public boolean rmdir(String pathname) {
		if (socket == null) {
			return false;
		}
		if (responseCode(command("RMD " + pathname)) != 250) {
			return false;
		}
		return true;
	}

	public int size(String pathname) {
		if (socket == null) {
			return 0;
		}
		String size = command("SIZE " + pathname);
		// The size is the text after the code and space: 213 1024 gives 1024. No socket or any
		// other code gives 0.
		if (responseCode(size) == 213) {
			return Integer.parseInt(size.substring(4));
		} else {
			return 0;
		}
	}

	public String syst() {
		return command("SYST");
	}

	public String type(String newtype) {
		if (socket == null) {
			return null;
		}
		return command("TYPE " + newtype);
	}

	public int[] pasv() {
		int[] pa = new int[6];
		if (socket == null) {
			return null;
		}
		String pasv = command("PASV");
		if (responseCode(pasv) != 227) {
			return null;
		}
		// Collects up to six numbers, skipping every non-digit from index 4, so the
		// h1,h2,h3,h4,p1,p2 list is found wherever it sits; a number of 256 or more returns null,
		// and fewer than six leave the rest 0.
		int i = 0, j = 4;
		while (i < 6 && j < pasv.length()) {
			if (!Character.isDigit(pasv.charAt(j))) {
				j++;
				continue;
			}
			int n = 0;
			char c;
			// j also moves past the first non-digit, which is only a separator.
			while (Character.isDigit(c = pasv.charAt(j++))) {
				n = n * 10 + c - '0';
				if (n >= 0x100) {
					return null;
				}
			}
			pa[i++] = n;
		}
		return pa;
	}

	// special purpose commands

	public String dir(boolean namesonly) {
		String dir = "";
		ServerSocket listensocket = null;

		try {
			TextCollector collector = null;
			if (passive) {
				int[] pa = pasv();
				if (pa == null) {
					return dir;
				}
				InetAddress inetaddress = socket.getInetAddress();
				// Only pa[4] and pa[5] are used: the port is pa[4] × 256 + pa[5], so 195 and 80
				// give 50000, and the host is the control connection's peer, not the address in
				// the reply.
				int port = (pa[4] << 8) | pa[5];
				collector = new TextCollector(inetaddress, port, so_timeout, secure);
			} else {
				// Port 0 lets the system pick a free port, which PORT then announces with the
				// local host's address.
				listensocket = new ServerSocket(0);
				port(InetAddress.getLocalHost(), listensocket.getLocalPort());
				collector = new TextCollector(listensocket, so_timeout, secure);
			}
			new Thread(collector).start();
			// Waiting until the worker has started makes it connect or accept before LIST goes
			// out.
			while (!collector.hasStarted()) {
				sleep(50);
			}
			String response = list(namesonly);
			// A 1xx reply such as 150 is followed by a completion reply, read here; the loop ends
			// at the first reply with another first digit.
			while (responseStatus(response) == 1) {
				response = getresponse();
			}
			// No time limit here; the wait ends when the collector thread finishes.
			while (collector.isRunning()) {
				sleep(50);
			}
			if (collector.getLog() != null) {
				logprint(collector.getLog());
			}
			if (listensocket != null) {
				listensocket.close();
			}
			dir = collector.getContent();
		} catch (IOException ioe) {
			// On error the listening socket is closed and an empty string returned.
			logprintln(ioe);
			close(listensocket);
		}
		return dir;
	}

	public FileEntry[] parseDir(String dir) {
		// type -1 means not yet known; 1 is a Unix-style listing and 2 a DOS-style one.
		int type = -1;
		int start = -1, end = -1, len = -1;
		String s;
		FileEntry[] fa = new FileEntry[0];
		BufferedReader dirin = new BufferedReader(new StringReader(dir));
		try {
			while ((s = dirin.readLine()) != null) {
				s = s.trim();
				start = 0;
				len = tokenlen(s, start);
				int i, k;
				if (type == -1) {
					// detect the listing style from the first token
					for (k = 0; k < len && "-drwx".indexOf(s.charAt(k), 0) != -1; k++)
						;
					// A first token made only of -, d, r, w and x, like -rw-r--r--, marks type 1.
					if (k == len) {
						type = 1;
					} else {
						for (k = 0; k < len && "-/0123456789".indexOf(s.charAt(k), 0) != -1; k++)
							;
						// Otherwise the token must be only -, / and digits, as a DOS date is, for
						// type 2; lines matching neither are skipped until a style is found, and
						// every later line is parsed in that style.
						if (k != len) {
							continue;
						}
						type = 2;
					}
				}
				FileEntry fe = new FileEntry();
				if (type == 1) {
					if (s.charAt(0) == 'd') {
						fe.directory = true;
					}
					// Skips permissions, link count, owner and group: for -rw-r--r-- 1 u g 1234,
					// three date tokens and a.txt, size is 1234, the date is those three tokens
					// and the name a.txt.
					start = nexttoken(s, start);
					start = nexttoken(s, start);
					start = nexttoken(s, start);
					start = nexttoken(s, start);
					len = tokenlen(s, start);
					fe.size = Integer.parseInt(s.substring(start, start + len));
					start = nexttoken(s, start);
					int datestart = start;
					start = nexttoken(s, start);
					start = nexttoken(s, start);
					end = start + tokenlen(s, start);
					fe.modified = Date.parse(s.substring(datestart, end));
					// The name is everything after the date, so names with spaces stay whole.
					fe.name = s.substring(nexttoken(s, end));
				} else {
					// DOS lines hold date and time tokens, then <DIR> or a size, then the name; a
					// token containing dir in any case marks a directory and leaves size 0.
					start = nexttoken(s, start);
					end = start + tokenlen(s, start);
					fe.modified = Date.parse(s.substring(0, end));
					len = tokenlen(s, start = nexttoken(s, end));
					String size = s.substring(start, start + len);
					if (size.toLowerCase().indexOf("dir") >= 0) {
						fe.directory = true;
					} else {
						fe.size = Integer.parseInt(size);
					}
					fe.name = s.substring(nexttoken(s, start));
				}
				// The array grows by one per entry, copying all earlier entries.
				FileEntry[] oldfa = fa;
				fa = new FileEntry[oldfa.length + 1];
				for (i = 0; i < oldfa.length; i++) {
					fa[i] = oldfa[i];
				}
				fa[i] = fe;
			}
		} catch (IOException ioe) {
			logprintln(ioe);
		}
		return fa;
	}

	/**
	 * Moves past the current token and the spaces after it; returns -1 when nothing follows.
	 */
	private int nexttoken(String s, int start) {
		int len = s.length();
		while (start < len && s.charAt(start) != ' ') {
			start++;
		}
		while (start < len && s.charAt(start) == ' ') {
			start++;
		}
		if (start == len) {
			start = -1;
		}
		return start;
	}

	/**
	 * Counts the characters from start up to the next space or the end of s.
	 */
	private int tokenlen(String s, int start) {
		int len = s.length();
		int i = start;
		while (i < len && s.charAt(i) != ' ') {
			i++;
		}
		return i - start;
	}

	/**
	 * Returns false when PASV fails, RETR gets a 5xx reply or on an I/O error, which is logged.
	 * Afterwards the local file's modification time is set from the MDTM reply.
	 */
	public boolean retrieve(String local, String remote) {
		ServerSocket listensocket = null;
		try {
			FileRetrieve receiver = null;
			if (passive) {
				int[] pa = pasv();
				if (pa == null) {
					return false;
				}
				InetAddress inetaddress = socket.getInetAddress();
				int port = (pa[4] << 8) | pa[5];
				receiver = new FileRetrieve(local, inetaddress, port, secure);
			} else {
				listensocket = new ServerSocket(0);
				port(InetAddress.getLocalHost(), listensocket.getLocalPort());
				receiver = new FileRetrieve(local, listensocket, secure);
			}
			new Thread(receiver).start();
			while (!receiver.hasStarted()) {
				sleep(50);
			}
			String response = command("RETR " + remote);
			// On a 5xx reply the listening socket is closed before returning.
			if (responseStatus(response) == 5) {
				close(listensocket);
				return false;
			}
			while (responseStatus(response) == 1) {
				response = getresponse();
			}
			while (receiver.isRunning()) {
				sleep(50);
			}
			if (receiver.getLog() != null) {
				logprint(receiver.getLog());
			}
			if (listensocket != null) {
				listensocket.close();
			}
			response = command("MDTM " + remote);
			// The reply is 213, a space and fourteen digits in yyyyMMddHHmmss order, so 18
			// characters are needed; a shorter or failed reply leaves the file time unchanged.
			if (responseCode(response) == 213 && response.length() >= 18) {
				// Date takes years since 1900 and zero-based months; the MDTM time is UTC.
				int year = Integer.parseInt(response.substring(4, 8)) - 1900;
				int month = Integer.parseInt(response.substring(8, 10))-1;
				int day = Integer.parseInt(response.substring(10, 12));
				int hour = Integer.parseInt(response.substring(12, 14));
				int minute = Integer.parseInt(response.substring(14, 16));
				int second = Integer.parseInt(response.substring(16, 18));
				Date ts = new Date(Date.UTC(year, month, day, hour, minute, second));
				File f = new File(local);
				f.setLastModified(ts.getTime());
			}
		} catch (IOException ioe) {
			logprintln(ioe);
			close(listensocket);
			return false;
		}
		return true;
	}

	public boolean store(String local, String remote) {
		ServerSocket listensocket = null;
		try {
			FileStore sender = null;
			if (passive) {
				int[] pa = pasv();
				if (pa == null) {
					return false;
				}
				InetAddress inetaddress = socket.getInetAddress();
				int port = (pa[4] << 8) | pa[5];
				sender = new FileStore(local, inetaddress, port, secure);
			} else {
				listensocket = new ServerSocket(0);
				port(InetAddress.getLocalHost(), listensocket.getLocalPort());
				sender = new FileStore(local, listensocket, secure);
			}
			// The sender thread is connecting or accepting before STOR is sent, as a server may wait
			// for the data connection before it replies. A 5xx reply returns false. Afterwards MFMT
			// copies the local modification time to the remote file.
			new Thread(sender).start();
			while (!sender.hasStarted()) {
				sleep(50);
			}
			String response = command("STOR " + remote);
			if (responseStatus(response) == 5) {
				close(listensocket);
				return false;
			}
			while (responseStatus(response) == 1) {
				response = getresponse();
			}
			while (sender.isRunning()) {
				sleep(50);
			}
			if (sender.getLog() != null) {
				logprint(sender.getLog());
			}
			if (listensocket != null) {
				listensocket.close();
			}
			// Read after the upload from the local file; MFMT's reply isn't checked.
			Date modified = new Date(new File(local).lastModified());

			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			// MFMT takes the time in UTC.
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			command("MFMT " + formatter.format(modified) + " " + remote);
		} catch (IOException ioe) {
			logprintln(ioe);
			close(listensocket);
			return false;
		}
		return true;
	}

	public String command(String cmd) {
		try {
			// Returns "" when not connected or when the reply can't be read; the error is logged.
			if (socket == null) {
				return "";
			}
			logprintln(cmd);
			out.println(cmd);
			out.flush();
			return getresponse();
		} catch (IOException e) {
			logprintln(e);
			return "";
		}
	}

	private String getresponse() throws IOException {
		// A stream that ends before the first line throws IOException.
		String response = in.readLine();
		if (response == null) {
			throw new IOException("no response");
		}
		// A fourth character other than a space, as in 211-Features, starts a multi-line reply;
		// lines are joined with CRLF until one starts with the same code and a space, as 211 End
		// does.
		if (response.length() >= 4 && response.charAt(3) != ' ') {
			String s;
			while ((s = in.readLine()) != null) {
				response += "\r\n" + s;
				if (s.length() >= 4 && s.substring(0, 3).compareTo(response.substring(0, 3)) == 0 && s.charAt(3) == ' ') {
					break;
				}
			}
			logprintln(response);
		} else {
			logprintln(response);
		}
		return response;
	}

	public int responseCode(String response) {
		// Parses the first three characters, e.g. 227 from a PASV reply.
		return Integer.parseInt(response.substring(0, 3));
	}

	public int responseStatus(String response) {
		// The first digit: 1 preliminary, 2 success, 3 more input needed, 4 and 5 failure.
		return Integer.parseInt(response.substring(0, 1));
	}

	public int responsePurpose(String response) {
		// The second digit, which groups replies by subject such as syntax, connections or file
		// system.
		return Integer.parseInt(response.substring(1, 2));
	}

	private void logprintln(Object s) {
		logprint(s);
		logprint("\r\n");
	}

	private void logprint(Object s) {
		// Messages are dropped while logging is off.
		if (logb != null) {
			logb.append(s.toString());
		}
	}

	/**
	 * Closes a data transfer's listening socket, if there is one; an error is logged.
	 */
	private void close(ServerSocket listensocket) {
		try {
			if (listensocket != null) {
				listensocket.close();
			}
		} catch (IOException ioe) {
			logprintln(ioe);
		}
	}

	private void sleep(int time) {
		try {
			// An interrupt ends only this nap; the polling loops that call it keep waiting.
			Thread.sleep(time);
		} catch (InterruptedException ie) {
			// if interrupted ... who cares
		}
	}
	
	public boolean isConnected() {
		// True from connect until close, whatever state the server is in.
		return socket != null;
	}

	/**
	 * Layers TLS, in client mode, over a connected socket; closing the result closes both.
	 */
	static Socket secureSocket(Socket s) throws IOException {
		return ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(s,
				s.getInetAddress().getHostAddress(), s.getPort(), true);
	}
}
