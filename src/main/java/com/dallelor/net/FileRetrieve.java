/*
 * Receives one data transfer into a local file on its own thread: run either connects to a given
 * address and port or accepts one connection on a given ServerSocket, optionally wraps it in TLS,
 * and copies the stream until it ends. The owner polls hasStarted before sending its command and
 * isRunning until the copy is done. Errors go to log, read through getLog, or to standard output
 * once disableLog has set it null.
 */
package com.dallelor.net;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

class FileRetrieve implements Runnable {

	private ServerSocket socket = null;
	private Socket data = null;
	private InetAddress address = null;
	private int port = 0;
	private String filename;
	private boolean started = false, stopped = false, secure;
	private String log = "";

	FileRetrieve(String f, ServerSocket s, boolean secure) {
		filename = f;
		socket = s;
		this.secure = secure;
	}

	FileRetrieve(String f, InetAddress inet, int port, boolean secure) {
		filename = f;
		address = inet;
		this.port = port;
		this.secure = secure;
	}

	public void run() {
		started = true;
		BufferedReader in = null;
		FileWriter out = null;
		char[] buffer = new char[8192];
		try {
			// The local file is created or truncated before the data connection is made.
			out = new FileWriter(filename);
			if (socket == null) {
				data = new Socket(address, port);
			} else {
				data = socket.accept();
			}
			if (secure) {
				data = FTPClient.secureSocket(data);
			}
			in = new BufferedReader(new InputStreamReader(data.getInputStream()));
			int readin;
			try {
				// Bytes are decoded with the platform's default charset and written back with it,
				// so the file is copied as text.
				while ((readin = in.read(buffer)) > 0) {
					out.write(buffer, 0, readin);
				}
			} catch (IOException ioe) {
			}
			// A read error inside the copy loop ends it quietly, so what arrived is kept and
			// everything still gets closed.
			out.close();
			in.close();
			data.close();
			if (socket != null) {
				socket.close();
			}
		} catch (IOException ioe) {
			logprintln(ioe);
			// What the error left open is closed here.
			try {
				if (out != null) {
					out.close();
				}
				if (data != null) {
					data.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
			}
		}
		stopped = true;
	}

	boolean hasStarted() {
		return started;
	}

	boolean hasStopped() {
		return stopped;
	}

	boolean isRunning() {
		// True only after run begins and before it ends.
		return started ^stopped;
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

	private void logprintln(Object s) {
		logprint(s);
		logprint("\r\n");
	}

	private void logprint(Object s) {
		if (log == null) {
			System.out.print(s);
		} else {
			log += s.toString();
		}
	}
}
