package com.solbetro.roprocam.util;

import android.os.Handler;
import android.util.Log;

import com.solbetro.roprocam.vo.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * The queue of the camera-file tabs (each DownloadVideoListAdapter sets its handler here): one file
 * at a time from the camera on a worker thread, videos into FileUtil.VIDEO_FILE_PATH and photos
 * (.JPG) into IMAGE_FILE_PATH. Every change of a file is sent to each handler set with setHandler
 * as a message whose obj is a copy of its DownloadFile (downloadState 4 waiting, 2 downloading with
 * downloadSize the percentage, 3 done with localname, 0 stopped). shutDownAll stops the running
 * download and empties the queue; isDownloading is true while its worker runs.
 */
public class DownloadManager2 {
	public static volatile boolean isDownloading = false;
	public static volatile boolean shutDownAll = false;
	private static DownloadManager2 instance;
	private final LinkedList<DownloadFile> queue = new LinkedList<DownloadFile>();
	private final ArrayList<Handler> handlers = new ArrayList<Handler>();
	private final ArrayList<Handler> removed = new ArrayList<Handler>();
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
	private Thread worker;
	private DownloadFile current;
	private volatile boolean stopCurrent;
	private int count;

	public static synchronized DownloadManager2 getInstance() {
		if (instance == null) {
			instance = new DownloadManager2();
		}
		return instance;
	}

	/** The phone's folder for a camera file: photos in IMAGE_FILE_PATH, the rest in VIDEO_FILE_PATH. */
	public static String folderOf(String filename) {
		return filename.toUpperCase(Locale.US).endsWith(".JPG") ? FileUtil.IMAGE_FILE_PATH : FileUtil.VIDEO_FILE_PATH;
	}

	/** Adds a handler to those that get every file's progress. */
	public synchronized void setHandler(Handler handler) {
		removed.remove(handler);
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	/** The handler set last. */
	public synchronized Handler getHandler() {
		return handlers.isEmpty() ? null : handlers.get(handlers.size() - 1);
	}

	/**
	 * Stops sending to a handler; while downloads run it keeps getting them until the queue is
	 * empty, so a screen closed during a download still records the files it queued.
	 */
	public synchronized void removeHandler(Handler handler) {
		if (worker == null) {
			handlers.remove(handler);
		} else if (!removed.contains(handler)) {
			removed.add(handler);
		}
	}

	/** Queues a file (state 4) and starts the worker if it is not running. */
	public synchronized void startDownload(DownloadFile file) {
		file.downloadState = 4;
		queue.add(file);
		send(file);
		if (worker == null) {
			shutDownAll = false;
			isDownloading = true;
			worker = new Thread(new Runnable() {
				public void run() {
					work();
				}
			}, "download");
			worker.start();
		}
	}

	/** Stops the file being downloaded: its row goes back to 0 and the partial file is removed. */
	public synchronized void stopIngDownload() {
		if (current != null) {
			stopCurrent = true;
		}
	}

	/**
	 * Takes a waiting file out of the queue. IDs are list positions, so two tabs may queue the same
	 * one; the file queued last with it is taken.
	 */
	public synchronized void stopDownload(int id) {
		for (int i = queue.size() - 1; i >= 0; i--) {
			if (queue.get(i).downloadID == id) {
				DownloadFile file = queue.remove(i);
				file.downloadState = 0;
				file.downloadSize = 0;
				send(file);
				return;
			}
		}
	}

	private void work() {
		while (true) {
			DownloadFile file;
			synchronized (this) {
				if (shutDownAll) {
					for (DownloadFile waiting : queue) {
						waiting.downloadState = 0;
						waiting.downloadSize = 0;
						send(waiting);
					}
					queue.clear();
				}
				file = queue.poll();
				current = file;
				stopCurrent = false;
				if (file == null) {
					worker = null;
					handlers.removeAll(removed);
					removed.clear();
					shutDownAll = false;
					isDownloading = false;
					return;
				}
			}
			download(file);
		}
	}

	private boolean stopped() {
		return stopCurrent || shutDownAll;
	}

	private void download(DownloadFile file) {
		String folder = folderOf(file.filename);
		new File(folder).mkdirs();
		int dot = file.filename.lastIndexOf('.');
		String ext = dot >= 0 ? file.filename.substring(dot) : "";
		File target;
		do {
			count++;
			file.localname = sdf.format(new Date()) + "_" + count + ext;
			target = new File(folder + file.localname);
		} while (target.exists());
		file.downloadState = 2;
		file.downloadSize = 0;
		send(file);
		boolean complete = false;
		InputStream in = null;
		OutputStream out = null;
		try {
			String path = file.filepath.substring(3).replace("\\", "/");
			in = HttpUtils.getInptStream(HttpUtils.downLoadImageFile.replace("FileNameXXX", path));
			if (in != null) {
				out = new FileOutputStream(target);
				byte[] buffer = new byte[8192];
				long total = 0;
				while (!stopped()) {
					int n = in.read(buffer);
					if (n == -1) {
						complete = file.totalSize <= 0 || total == file.totalSize;
						break;
					}
					out.write(buffer, 0, n);
					total += n;
					int percent = file.totalSize > 0 ? (int) Math.min(99, total * 100 / file.totalSize) : 0;
					if (percent != file.downloadSize) {
						file.downloadSize = percent;
						send(file);
					}
				}
			}
		} catch (Exception e) {
			Log.i("DownloadManager2", "not fetched: " + file.filename + " " + e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
		synchronized (this) {
			current = null;
			if (complete) {
				file.downloadState = 3;
				file.downloadSize = 100;
			} else {
				Log.i("DownloadManager2", "stopped: " + file.filename + " " + target.delete());
				file.downloadState = 0;
				file.downloadSize = 0;
				file.localname = null;
			}
			send(file);
		}
	}

	/**
	 * A copy to each handler, so later changes of the file do not reach messages still queued.
	 * Progress is sent without holding the queue, so a handler never holds up stop requests.
	 */
	private void send(DownloadFile file) {
		Handler[] targets;
		synchronized (this) {
			targets = handlers.toArray(new Handler[handlers.size()]);
		}
		for (Handler handler : targets) {
			DownloadFile copy = new DownloadFile();
			copy.downloadID = file.downloadID;
			copy.filename = file.filename;
			copy.filepath = file.filepath;
			copy.timecode = file.timecode;
			copy.localname = file.localname;
			copy.downloadState = file.downloadState;
			copy.downloadSize = file.downloadSize;
			copy.totalSize = file.totalSize;
			handler.sendMessage(handler.obtainMessage(1, copy));
		}
	}
}
