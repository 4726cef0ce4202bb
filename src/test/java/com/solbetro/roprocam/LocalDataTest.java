/*
 * Checks the app's local data without any activity: the device table through TableDeviceInfoUtil,
 * the download table through TableDownloadFileInfoUtil, the accepted camera models in
 * Utils.deviceFlag, and a direct run of OneKeyDownloadThread against the camera from TestCamera.
 * Each util is built on the Robolectric application context.
 */
package com.solbetro.roprocam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.OneKeyDownloadThread;
import com.solbetro.roprocam.util.TableDeviceInfoUtil;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.vo.DeviceListViewEntity;

import camera.CameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
	private Application app = RuntimeEnvironment.getApplication();

	/**
	 * The device's name and network name are both ssid, and its password is empty.
	 */
	private static DeviceListViewEntity device(String ssid) {
		DeviceListViewEntity entity = new DeviceListViewEntity();
		entity.setDeviceName(ssid);
		entity.setSSID(ssid);
		entity.setPassWord("");
		return entity;
	}

	@Test
	public void deviceTableKeepsOneRowPerSsidAndTakesRenamesAndPasswords() {
		TableDeviceInfoUtil util = new TableDeviceInfoUtil(app);
		// Insert, delete by the ssid column, then insert again must leave one row for DVR_A.
		// Together with DVR_B, that makes two rows.
		util.insert(device("DVR_A"));
		util.delete("ssid", "DVR_A");
		util.insert(device("DVR_A"));
		util.insert(device("DVR_B"));
		assertEquals(2, util.query().size());
		util.updateName("kitchen", "DVR_A");
		util.updatePwd("DVR_A", "abcdefgh");
		// Rows are expected back in insert order: DVR_A first, then DVR_B. The rename and the
		// password are both keyed by ssid.
		DeviceListViewEntity a = util.query().get(0);
		assertEquals("kitchen", a.getDeviceName());
		assertEquals("abcdefgh", a.getPassWord());
		assertEquals("DVR_B", util.query().get(1).getDeviceName());
		util.clear();
		assertTrue(util.query().isEmpty());
	}

	@Test
	public void downloadTableRecordsOneKeyPhotosApart() {
		TableDownloadFileInfoUtil util = new TableDownloadFileInfoUtil(app);
		util.insert("A.MOV", "t1", "10", "1.MOV");
		util.insertOnKeyDownloadFile("B.JPG", "t2", "20", "2.JPG");
		// queryOneKey returns only rows written by insertOnKeyDownloadFile, each as the name
		// joined to its time: B.JPG with t2 gives B.JPGt2.
		assertEquals(List.of("B.JPGt2"), util.queryOneKey());
		// The local name is looked up by the camera-side name and time.
		assertEquals("1.MOV", util.queryLocalname("A.MOV", "t1"));
	}

	@Test
	public void acceptsOnlyKnownCameraModels() throws Exception {
		assertTrue(Utils.deviceFlag.contains(TestCamera.get().model));
		assertFalse(Utils.deviceFlag.contains("OTHER-CAM"));
		// A null model is rejected without an exception.
		assertFalse(Utils.deviceFlag.contains(null));
	}

	@Test
	public void oneKeyPhotosLandOnceAndRecordingGoesOn() throws Exception {
		CameraStandIn camera = TestCamera.get();
		OneKeyDownloadThread.ingFiles.clear();
		camera.recording = true;
		// run() is called on this thread, so the fetch is over when it returns. It is made while
		// the camera records, and the camera must still be recording afterwards.
		new OneKeyDownloadThread(app, true).run();
		assertTrue(camera.recording);
		File[] files = new File(FileUtil.IMAGE_FILE_PATH).listFiles();
		assertEquals(2, new TableDownloadFileInfoUtil(app).queryOneKey().size());
		List<byte[]> contents = new ArrayList<byte[]>();
		for (File file : files) {
			contents.add(Files.readAllBytes(file.toPath()));
		}
		assertEquals(2, contents.size());
		// One of the two phone files must match, byte for byte, this photo in the camera's ONEKEY
		// folder.
		byte[] photo = Files.readAllBytes(new File(TestCamera.folder, "CARDV/PHOTO/ONEKEY/2026_1216_120300_005.JPG").toPath());
		assertTrue(contents.stream().anyMatch(c -> java.util.Arrays.equals(c, photo)));
		OneKeyDownloadThread.ingFiles.clear();
		// A second run, with false and ingFiles cleared again, must not fetch the same photos
		// again: the folder still holds two files.
		new OneKeyDownloadThread(app, false).run();
		assertEquals(2, new File(FileUtil.IMAGE_FILE_PATH).listFiles().length);
		// Reset so later tests start with the camera idle.
		camera.recording = false;
	}
}
