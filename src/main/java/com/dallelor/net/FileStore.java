/*
 * Sends one local file over a data connection on its own thread: run either connects to a given
 * address and port or accepts one connection on a given ServerSocket, optionally wraps it in TLS,
 * and writes the file's text until it ends. The owner polls hasStarted before sending STOR and
 * isRunning until the upload is done. Errors go to log, read through getLog, or to standard output
 * once disableLog has set it null.
 */
package com.dallelor.net;

import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

class FileStore implements Runnable {

	private ServerSocket socket = null;
	private Socket data = null;
	private InetAddress address = null;
	private int port = 0;
	private String filename;
	private boolean started = false, stopped = false, secure;
	private String log = "";

	FileStore(String f, ServerSocket s, boolean secure) {
		filename = f;
		socket = s;
		this.secure = secure;
	}

	FileStore(String f, InetAddress inet, int port, boolean secure) {
		filename = f;
		address = inet;
		this.port = port;
		this.secure = secure;
	}

	public void run() {
		// The file goes out in chunks of up to 1400 chars, each flushed at once.
		char[] buffer = new char[1400];
		started = true;
		FileReader in = null;
		BufferedWriter out = null;
		try {
			in = new FileReader(filename);
			if (socket == null) {
				data = new Socket(address, port);
			} else {
				data = socket.accept();
			}
			// TLS is layered on after the connection is made and before any data is written.
			if (secure) {
				data = FTPClient.secureSocket(data);
			}
			out = new BufferedWriter(new OutputStreamWriter(data.getOutputStream()));
			int readin;
			while ((readin = in.read(buffer)) > 0) {
				out.write(buffer, 0, readin);
				out.flush();
			}
			// Closing the data connection marks the end of the file for the server.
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
				if (in != null) {
					in.close();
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
		// False before run starts, so callers wait on hasStarted first.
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
