package com.solbetro.roprocam.util;

import android.content.Context;
import android.util.Log;

import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import x1.Studio.Xml.ParseXml;

/**
 * Fetches the one-key photos not yet on the phone into IMAGE_FILE_PATH and records them. Without
 * the one-key folder and file list replies, it asks the camera for them, stopping a running
 * recording for that and starting it again after.
 */
public class OneKeyDownloadThread implements Runnable {
	/** Name + time of every one-key photo being or already fetched in this run of the app. */
	public static List<String> ingFiles = Collections.synchronizedList(new ArrayList<String>());
	private Context context;
	private boolean isRecord;
	private String oneKeyXml;
	private String fileListXml;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

	public OneKeyDownloadThread(Context context, boolean isRecord) {
		this.context = context;
		this.isRecord = isRecord;
	}

	public OneKeyDownloadThread(Context context, boolean isRecord, String oneKeyXml, String fileListXml) {
		this(context, isRecord);
		this.oneKeyXml = oneKeyXml;
		this.fileListXml = fileListXml;
	}

	public void run() {
		if (oneKeyXml == null || fileListXml == null) {
			if (isRecord) {
				HttpUtils.submitGetData(HttpUtils.RecordStop);
			}
			oneKeyXml = HttpUtils.submitGetData(HttpUtils.oneKeyFile);
			fileListXml = HttpUtils.submitGetData(HttpUtils.FileList);
			if (isRecord) {
				HttpUtils.submitGetData(HttpUtils.RecordStart);
			}
		}
		ParseXml p = new ParseXml();
		String oneKeyPath = p.readStringXmlOutString(oneKeyXml);
		if (oneKeyPath == null) {
			return;
		}
		List<String> list = new TableDownloadFileInfoUtil(context).queryOneKey();
		List<SDCardFileEntity> imageList = p.readDownLoadFileFromXml(fileListXml).get("imageList");
		for (int i = 0; i < imageList.size(); i++) {
			SDCardFileEntity entity = imageList.get(i);
			String name = entity.getName();
			String time = entity.getTime();
			if (!entity.getPath().contains(oneKeyPath) || ingFiles.contains(name + time)) {
				continue;
			}
			ingFiles.add(name + time);
			if (list.contains(name + time)) {
				continue;
			}
			String path = entity.getPath().substring(3).replace("\\", "/");
			File rootFile = new File(FileUtil.IMAGE_FILE_PATH);
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}
			// The position keeps apart the names of photos fetched within the same second.
			String localname = sdf.format(new Date()) + "_" + i + name.substring(name.indexOf("."));
			File file = new File(FileUtil.IMAGE_FILE_PATH + localname);
			InputStream input = null;
			OutputStream os = null;
			try {
				input = HttpUtils.getInptStream(HttpUtils.downLoadImageFile.replace("FileNameXXX", path));
				os = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int bytesRead;
				while ((bytesRead = input.read(buffer, 0, 8192)) != -1) {
					os.write(buffer, 0, bytesRead);
				}
				os.close();
				input.close();
				new TableDownloadFileInfoUtil(context).insertOnKeyDownloadFile(name, time, entity.getSize(), localname);
				Commend.fresh_Local_Image = true;
			} catch (Exception e) {
				try {
					if (os != null)
						os.close();
					if (input != null)
						input.close();
				} catch (Exception e1) {
				}
				Log.i("OneKeyDownloadThread", "not fetched: " + name + " " + file.delete());
				e.printStackTrace();
			}
		}
	}
}
