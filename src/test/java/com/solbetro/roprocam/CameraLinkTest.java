/*
 * Checks ParseXml's readers on fixed replies and on the camera's actual file list, and that
 * SocketService turns camera notifications and a lost connection into SOCKER_RCV broadcasts;
 * Robolectric supplies android.util.Xml and the service lifecycle.
 */
package com.solbetro.roprocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import camera.CameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import x1.Studio.Xml.ParseXml;

@RunWith(RobolectricTestRunner.class)
public class CameraLinkTest {
	@Test
	public void readsValueElseStatusAndFailsNegative() {
		ParseXml p = new ParseXml();
		// Value 5 wins over Status 0; without a Value, Status -11 is returned.
		assertEquals(5, p.readStringXmlOut("<Function><Cmd>3019</Cmd><Status>0</Status><Value>5</Value></Function>"));
		assertEquals(-11, p.readStringXmlOut("<Function><Cmd>2001</Cmd><Status>-11</Status></Function>"));
		// Null, empty and unclosed replies all make elements return null, so parseInt gets null
		// and the result is -1.
		assertTrue(p.readStringXmlOut(null) < 0);
		assertTrue(p.readStringXmlOut("") < 0);
		assertTrue(p.readStringXmlOut("<Function><Status>0") < 0);
		assertEquals("DVR-W1", p.readStringXmlOutString("<Function><Status>0</Status><String>DVR-W1</String></Function>"));
		assertNull(p.readStringXmlOutString("<Function><Status>0</Status></Function>"));
		// Each Cmd pairs with the Status after it: 2002 to 1, 2007 to 0.
		Map<Integer, Integer> map = ParseXml.parse("<LIST><Cmd>2002</Cmd><Status>1</Status><Cmd>2007</Cmd><Status>0</Status></LIST>");
		assertEquals(Integer.valueOf(1), map.get(2002));
		assertEquals(Integer.valueOf(0), map.get(2007));
		// An unreadable list gives an empty map, not null.
		assertTrue(ParseXml.parse("garbled<").isEmpty());
	}

	@Test
	public void sortsTheCamerasFilesIntoFourLists() throws Exception {
		// Needed so the camera answers the FileList request.
		TestCamera.get();
		ParseXml p = new ParseXml();
		Map<String, ArrayList<SDCardFileEntity>> map = p.readDownLoadFileFromXml(HttpUtils.submitGetData(HttpUtils.FileList));
		assertTrue(names(map.get("videoList")).contains("2026_1216_120100_002.MOV"));
		assertTrue(names(map.get("imageList")).containsAll(List.of("2026_1216_120200_004.JPG", "2026_1216_120300_005.JPG")));
		assertTrue(names(map.get("lockList")).contains("2026_1216_120500_003.MOV"));
		// Only the _S.MOV preview lands here, since the PREVIEW path is tested before the RO and
		// JPG rules.
		assertEquals(List.of("2026_1216_120000_001_S.MOV"), names(map.get("videoViewList")));
		// Lists keep reply order, so this is the first ordinary video in the reply.
		SDCardFileEntity video = map.get("videoList").get(0);
		assertEquals("2026_1216_120000_001.MOV", video.getName());
		assertEquals("A:\\CARDV\\MOVIE\\2026_1216_120000_001.MOV", video.getPath());
		assertEquals("2026/12/16 12:00:00", video.getTime());
		// Null and an unclosed LIST both still give the four lists, all empty.
		assertEquals(4, p.readDownLoadFileFromXml(null).size());
		assertTrue(p.readDownLoadFileFromXml("<LIST>").get("imageList").isEmpty());
	}

	private static List<String> names(List<SDCardFileEntity> files) {
		List<String> names = new ArrayList<String>();
		for (SDCardFileEntity file : files) {
			names.add(file.getName());
		}
		return names;
	}

	@Test
	public void notificationsArriveAsBroadcastsAndALostCameraAsHeartBeat() throws Exception {
		CameraStandIn camera = TestCamera.get();
		final List<Intent> received = new ArrayList<Intent>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(SocketService.SOCKER_RCV));
		// The 300 ms pause after connecting gives the service time before the camera sends
		// notify(7).
		Robolectric.buildService(SocketService.class).create().startCommand(0, 1);
		TestCamera.await(() -> SocketService.isConnected);
		Thread.sleep(300);
		camera.notify(7);
		TestCamera.await(() -> received.size() == 1);
		// The broadcast's content is the raw reply, which readStringXmlOut reads as 7.
		assertEquals("RcvStr", received.get(0).getStringExtra("action"));
		assertEquals(7, new ParseXml().readStringXmlOut(received.get(0).getStringExtra("content")));
		// Dropping the camera's connections produces a second broadcast whose action is HeartBeat.
		camera.dropClients();
		TestCamera.await(() -> received.size() == 2);
		assertEquals("HeartBeat", received.get(1).getStringExtra("action"));
		// Static flag, set so the service does not keep running after the test.
		SocketService.stop = true;
	}
}
