/*
 * Gets one data connection, either by connecting to an address and port or by accepting on a given
 * server socket, optionally wraps it through FTPClient.secureSocket, and gathers every received
 * text line into one string ending each line with CRLF. Callers run it on a thread, poll
 * hasStarted, hasStopped or isRunning, then read getContent; connection errors go to the log
 * string or stdout.
 */
package com.dallelor.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

class TextCollector implements Runnable {
	private ServerSocket socket = null;
	private Socket data = null;
	private InetAddress address = null;
	private int port = 0;
	private String content = "";
	private boolean started = false, stopped = false;
	private int so_timeout;
	private String log = "";
	private boolean secure;

	// accept a connection on the given server socket
	TextCollector(ServerSocket socket, int soTimeout, boolean secure) {
		this.socket = socket;
		this.so_timeout = soTimeout;
		this.secure = secure;
	}

	// connect to the given remote address and port
	TextCollector(InetAddress address, int port, int soTimeout, boolean secure) {
		this.address = address;
		this.port = port;
		this.so_timeout = soTimeout;
		this.secure = secure;
	}

	public void run() {
		started = true;

		try {
			// A null server socket means the address constructor was used, so it connects out
			// instead of accepting.
			if (socket == null)
				data = new Socket(address, port);
			else
				data = socket.accept();

			if (secure)
				data = FTPClient.secureSocket(data);

			data.setSoTimeout(so_timeout);

			BufferedReader br = new BufferedReader(new InputStreamReader(
					data.getInputStream()));
			// A read error, such as the so_timeout expiring, ends reading quietly and keeps the
			// lines already gathered.
			try {
				for (String line; (line = br.readLine()) != null;)
					content += line + "\r\n";
			} catch (IOException e) {
			}

			data.close();

			// The server socket is closed after its one accept, so each instance serves a single
			// transfer.
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			logprintln(e);
		}

		stopped = true;
	}

	String getContent() {
		return content;
	}

	boolean hasStarted() {
		return started;
	}

	boolean hasStopped() {
		return stopped;
	}

	boolean isRunning() {
		// True only after run starts and before it finishes, since both flags are then set.
		return started ^ stopped;
	}

	void resetLog() {
		log = "";
	}

	void disableLog() {
		log = null;
	}

	String getLog() {
		return log;
	}

	private void logprintln(Object o) {
		logprint(o);
		logprint("\r\n");
	}

	private void logprint(Object o) {
		// After disableLog the log is null, so messages print to stdout instead of collecting.
		if (log == null)
			System.out.print(o);
		else {
			log += o.toString();
		}
	}
}
