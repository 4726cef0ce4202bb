package com.solbetro.roprocam.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.solbetro.roprocam.util.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Listens on the camera's notification socket (the host of camera.address, port
 * camera.notifyPort) and broadcasts each notification as com.jia.Socket.ReceiveStr, action
 * "RcvStr", extra "content"; when the camera stops answering it broadcasts action "HeartBeat".
 */
public class SocketService extends Service {
	public static final String SOCKER_RCV = "com.jia.Socket.ReceiveStr";
	/** The manifest's signature permission that senders and receivers of SOCKER_RCV hold. */
	public static final String PERMISSION = "com.dkhs.roundviewbyd.permission.SOCKET";
	/** No broadcasts while set. */
	public static volatile boolean isHidden = false;
	/** Ends the service's work. */
	public static volatile boolean stop = false;
	/** Whether the socket is connected; cleared from outside when the Wi-Fi drops, to reconnect. */
	public static volatile boolean isConnected = false;
	private Thread worker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stop = false;
		if (worker == null || !worker.isAlive()) {
			worker = new Thread(new ReceiveThread());
			worker.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stop = true;
		super.onDestroy();
	}

	private void send(String action, String content) {
		if (isHidden) {
			return;
		}
		Intent intent = new Intent(SOCKER_RCV);
		intent.putExtra("action", action);
		intent.putExtra("content", content);
		sendBroadcast(intent, PERMISSION);
	}

	class ReceiveThread implements Runnable {
		public void run() {
			String host = HttpUtils.ADDRESS.split(":")[0];
			int port = Integer.parseInt(System.getProperty("camera.notifyPort", "3333"));
			while (!stop) {
				Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(host, port), 3000);
					socket.setSoTimeout(1000);
					isConnected = true;
					receive(socket.getInputStream());
				} catch (IOException e) {
					Log.i("SocketService", "not connected: " + e);
				} finally {
					try {
						socket.close();
					} catch (IOException e) {
					}
				}
				if (isConnected && !stop) {
					send("HeartBeat", null);
				}
				isConnected = false;
				sleep(2000);
			}
		}

		/**
		 * Returns when the camera closes the socket, on stop, or when isConnected is cleared.
		 */
		private void receive(InputStream in) throws IOException {
			StringBuilder text = new StringBuilder();
			byte[] buffer = new byte[1024];
			while (!stop && isConnected) {
				int n;
				try {
					n = in.read(buffer);
				} catch (SocketTimeoutException e) {
					continue;
				}
				if (n == -1) {
					return;
				}
				text.append(new String(buffer, 0, n, "UTF-8"));
				int end;
				while ((end = text.indexOf("</Function>")) != -1) {
					end += "</Function>".length();
					send("RcvStr", text.substring(0, end).trim());
					text.delete(0, end);
				}
			}
		}

		private void sleep(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
			}
		}
	}
}
