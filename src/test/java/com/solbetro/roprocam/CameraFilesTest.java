/*
 * Drives DownLoadFileActivity and DownloadManager2 under Robolectric against the camera from
 * TestCamera, checking the tabbed file lists, single and selected downloads, the queue's order,
 * its stop paths and select-all. setUp joins the camera's Wi-Fi and gives the manager a Recorder,
 * so every queue message is logged as "name state". tearDown waits for the queue to go idle before
 * destroying the screen, then deletes every phone file not there before the test. Helpers reach
 * into the pager's fragments to read each tab's rows, and build DownloadFile requests straight
 * from the card folder.
 */
package com.solbetro.roprocam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dkhs.roundviewbyd.R;
import com.solbetro.roprocam.activity.DownLoadFileActivity;
import com.solbetro.roprocam.adapter.DownloadVideoListAdapter;
import com.solbetro.roprocam.fragment.DownLoadVideoFrag;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.util.WiFiUtil;
import com.solbetro.roprocam.vo.DownloadFile;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import camera.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The camera-file screen and its download queue, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraFilesTest {
	/**
	 * Card files the tests expect: two ordinary videos, one video in the RO folder and one photo;
	 * the paths used later place them under CARDV/MOVIE, CARDV/MOVIE/RO and CARDV/PHOTO.
	 */
	private static final String MOV1 = "2026_1216_120000_001.MOV", MOV2 = "2026_1216_120100_002.MOV",
			LOCKED = "2026_1216_120500_003.MOV", JPG = "2026_1216_120200_004.JPG";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Obtained through getInstance, so every handler a test sets on it is removed again, in
	 * tearDown or right after its Gate is done.
	 */
	private final DownloadManager2 manager = DownloadManager2.getInstance();
	private final Recorder recorder = new Recorder();
	private CameraStandIn camera;
	private ActivityController<DownLoadFileActivity> controller;
	private ViewPager pager;
	/**
	 * Phone files present at setUp, so tearDown deletes only what the test added.
	 */
	private final List<String> before = new ArrayList<String>();

	/** Every message of the queue, as "name state". */
	static class Recorder extends Handler {
		/**
		 * Entries look like MOV1 + " 3" once that file is done; tests search it with contains or
		 * filter it in order.
		 */
		final List<String> seen = new ArrayList<String>();

		public void handleMessage(Message msg) {
			DownloadFile file = (DownloadFile) msg.obj;
			seen.add(file.filename + " " + file.downloadState);
		}
	}

	/** Holds the worker at the first progress of one file above 0 % until released. */
	static class Gate extends Handler {
		/**
		 * held opens when the chosen message is sent; release lets the blocked sender go on, or
		 * the wait gives up after 10 seconds.
		 */
		final CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
		final String name;

		Gate(String name) {
			this.name = name;
		}

		/**
		 * Overriding the send path runs the check on the thread that sends the message, so the
		 * download itself is held, not just the handler.
		 */
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			DownloadFile file = (DownloadFile) msg.obj;
			// Only the first downloading message with a non-zero percentage for this name blocks;
			// later ones pass since held is already at 0. Example: "MOV1 2" with downloadSize 0
			// passes, with 1 it blocks.
			if (file.filename.equals(name) && file.downloadState == 2 && file.downloadSize > 0 && held.getCount() > 0) {
				held.countDown();
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			// The held message is still delivered once released.
			return super.sendMessageAtTime(msg, uptimeMillis);
		}
	}

	@Before
	public void setUp() throws Exception {
		camera = TestCamera.get();
		// Puts the phone on the camera's SSID, which open() later reads back with
		// WiFiUtil.getConnectedSSID for the screen's intent.
		TestCamera.joinWifi(camera.ssid);
		manager.setHandler(recorder);
		before.addAll(phoneFiles());
	}

	@After
	public void tearDown() throws Exception {
		// The queue must be idle before the screen is destroyed and files deleted, so no download
		// is still writing one.
		TestCamera.await(() -> !DownloadManager2.isDownloading);
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		manager.removeHandler(recorder);
		// deleteImageList is static and one test fills it, so it is emptied here to keep the tests
		// independent.
		DownLoadFileActivity.deleteImageList.clear();
		for (String path : phoneFiles()) {
			if (!before.contains(path)) {
				new File(path).delete();
			}
		}
	}

	private void open() throws Exception {
		// The screen receives the connected SSID under the extra key "currSSIDddd".
		Intent intent = new Intent(app, DownLoadFileActivity.class).putExtra("currSSIDddd", WiFiUtil.getConnectedSSID(app));
		controller = Robolectric.buildActivity(DownLoadFileActivity.class, intent).create();
		// Before the list has loaded there are no tabs, and select-all does nothing.
		shadowOf(controller.get()).clickMenuItem(R.id.download_selectall);
		assertFalse(controller.get().checked);
		// Completing the lifecycle lets the list request run and the pager appear.
		controller.start().postCreate(null).resume().visible();
		pager = (ViewPager) controller.get().findViewById(R.id.pager);
		// The list arrives asynchronously, so this polls until the adapter exists and tab 0 has
		// rows.
		TestCamera.await(() -> pager.getAdapter() != null && rows(0).size() > 0);
	}

	/**
	 * Tab 0 holds videos, 1 photos and 2 locked files, as the first test's assertions show; view
	 * is the fragment's layout.
	 */
	private DownLoadVideoFrag tab(int i) {
		return (DownLoadVideoFrag) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
	}

	private ListView list(int i) {
		return (ListView) tab(i).view.findViewById(R.id.download_list);
	}

	/**
	 * Child views cover only the visible rows, so the index is offset by the first visible
	 * position: row 5 with first visible 3 is child 2.
	 */
	private View row(int tab, int i) {
		return list(tab).getChildAt(i - list(tab).getFirstVisiblePosition());
	}

	/**
	 * The adapter's own list, so tests can hold an entity from it and watch its status change.
	 */
	private ArrayList<SDCardFileEntity> rows(int i) {
		return ((DownloadVideoListAdapter) list(i).getAdapter()).listViewdatas;
	}

	private List<String> names(int i) {
		List<String> names = new ArrayList<String>();
		for (SDCardFileEntity en : rows(i)) {
			names.add(en.getName());
		}
		return names;
	}

	private int selected(int i) {
		int n = 0;
		for (SDCardFileEntity en : rows(i)) {
			n += en.isSelect() ? 1 : 0;
		}
		return n;
	}

	/**
	 * Titles sit in the first child of the tabs strip, one TextView per tab; clicking one switches
	 * the page.
	 */
	private TextView tabTitle(int i) {
		View strip = controller.get().findViewById(R.id.tabs);
		return (TextView) ((ViewGroup) ((ViewGroup) strip).getChildAt(0)).getChildAt(i);
	}

	/**
	 * Card bytes to compare a downloaded copy with.
	 */
	private static byte[] card(String path) throws Exception {
		return Files.readAllBytes(new File(TestCamera.folder, path).toPath());
	}

	/**
	 * filepath takes the camera's form: CARDV/MOVIE/RO/x.MOV becomes A:\CARDV\MOVIE\RO\x.MOV;
	 * totalSize is the card file's length cast to int.
	 */
	private static DownloadFile file(int id, String path) {
		File card = new File(TestCamera.folder, path);
		DownloadFile file = new DownloadFile();
		file.downloadID = id;
		file.filename = card.getName();
		file.filepath = "A:\\" + path.replace("/", "\\");
		file.totalSize = (int) card.length();
		return file;
	}

	/** The downloaded files on the phone; each test removes those it adds. */
	private static List<String> phoneFiles() {
		// Paths are folder plus name with nothing between, which yields a usable path only when
		// FileUtil's folder constants end with a separator.
		List<String> paths = new ArrayList<String>();
		for (String folder : new String[] { FileUtil.VIDEO_FILE_PATH, FileUtil.IMAGE_FILE_PATH }) {
			String[] names = new File(folder).list();
			// A missing folder lists null and adds nothing.
			for (int i = 0; names != null && i < names.length; i++) {
				paths.add(folder + names[i]);
			}
		}
		return paths;
	}

	private static int count(String folder) {
		String[] names = new File(folder).list();
		// 0 while the folder does not exist.
		return names == null ? 0 : names.length;
	}

	/**
	 * Covers the three tabs, a download by its row button, opening a done file locally versus a
	 * preview, a reused row view, busy dialogs, a locked file downloaded by selection, and the
	 * screen closing on camera notification 3.
	 */
	@Test
	public void listsTheCardDownloadsAVideoAndClosesOnDisconnect() throws Exception {
		open();
		assertEquals(app.getString(R.string.lock_file), tabTitle(2).getText().toString());
		assertTrue(names(0).containsAll(List.of(MOV1, MOV2)));
		// The photo and the _S.MOV preview are kept out of the video tab.
		assertFalse(names(0).toString().contains(".JPG") || names(0).toString().contains("_S.MOV"));
		assertTrue(names(1).containsAll(List.of(JPG, "2026_1216_120300_005.JPG", "2026_1216_120301_006.JPG")));
		assertTrue(names(2).contains(LOCKED));

		// Index and entity are taken before the click; the entity is then polled for status 3.
		int i = names(0).indexOf(MOV2);
		SDCardFileEntity row = rows(0).get(i);
		row(0, i).findViewById(R.id.download_btn_img).performClick();
		TestCamera.await(() -> row.getDownloadStatus() == 3);
		// The local copy must match the card byte for byte, and the download table must give the
		// same local name for the file's name and time.
		assertArrayEquals(card("CARDV/MOVIE/" + MOV2), Files.readAllBytes(new File(FileUtil.VIDEO_FILE_PATH + row.getLocalname()).toPath()));
		assertEquals(row.getLocalname(), new TableDownloadFileInfoUtil(app).queryLocalname(MOV2, row.getTime()));
		// A done row opens the local file.
		row(0, i).performClick();
		assertEquals(Uri.fromFile(new File(FileUtil.VIDEO_FILE_PATH + row.getLocalname())), shadowOf(app).getNextStartedActivity().getData());
		// A row not downloaded opens the _S.MOV version from the camera's PREVIEW folder over
		// HTTP, not the full file.
		row(0, names(0).indexOf(MOV1)).performClick();
		assertEquals(HttpUtils.CAMERA + "/CARDV/MOVIE/PREVIEW/2026_1216_120000_001_S.MOV", shadowOf(app).getNextStartedActivity().getData().toString());
		// onKeyDown returns false for volume up, leaving the key unconsumed.
		assertFalse(controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		// A paused row bound to the view of the downloaded one shows its own state.
		SDCardFileEntity paused = rows(0).get(names(0).indexOf(MOV1));
		paused.setDownloadStatus(1);
		DownloadVideoListAdapter adapter = (DownloadVideoListAdapter) list(0).getAdapter();
		// Passing row(0, i) as convertView makes the adapter rebind the view that was showing MOV2
		// as done.
		View view = adapter.getView(names(0).indexOf(MOV1), row(0, i), list(0));
		assertEquals(View.GONE, view.findViewById(R.id.download_alreay_text).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.download_progress_layout).getVisibility());
		assertEquals(R.drawable.download_btn_img, shadowOf(((ImageView) view.findViewById(R.id.download_btn_img)).getDrawable()).getCreatedFromResId());
		// Two "please wait" spinners in a row are both gone with the next state.
		java.lang.reflect.Field field = DownloadVideoListAdapter.class.getDeclaredField("mHandler");
		field.setAccessible(true);
		Handler progress = (Handler) field.get(adapter);
		DownloadFile busy = new DownloadFile();
		busy.filename = MOV1;
		busy.timecode = paused.getTimecode();
		// Busy twice, then stopped, each carrying MOV1's name and timecode.
		for (int state : new int[] { 5, 5, 0 }) {
			busy.downloadState = state;
			progress.handleMessage(progress.obtainMessage(1, busy));
		}
		// Every dialog shown so far must be closed by the final state.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}

		tabTitle(2).performClick();
		// currPageIndex follows the clicked title.
		assertEquals(2, controller.get().currPageIndex);
		SDCardFileEntity locked = rows(2).get(names(2).indexOf(LOCKED));
		// The thumbnail click marks the row before the tab's download-selected button is pressed;
		// idling the main looper first runs any work it posted.
		row(2, names(2).indexOf(LOCKED)).findViewById(R.id.file_thumb_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tab(2).view.findViewById(R.id.download_selected_btn).performClick();
		TestCamera.await(() -> locked.getDownloadStatus() == 3);
		assertArrayEquals(card("CARDV/MOVIE/RO/" + LOCKED), Files.readAllBytes(new File(FileUtil.VIDEO_FILE_PATH + locked.getLocalname()).toPath()));

		// Waits for the service's connection plus 300 ms before the camera sends notification 3.
		Robolectric.buildService(SocketService.class).create().startCommand(0, 1);
		TestCamera.await(() -> SocketService.isConnected);
		Thread.sleep(300);
		camera.notify(3);
		TestCamera.await(() -> controller.get().isFinishing());
		// Notification 3 finishes the screen with result code 11.
		assertEquals(11, shadowOf(controller.get()).getResultCode());
		// stop is static; setting it and joining each thread whose stack mentions SocketService,
		// up to 5 s apiece, keeps the service from running on after the test.
		SocketService.stop = true;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (Arrays.toString(t.getStackTrace()).contains("SocketService")) {
				t.join(5000);
			}
		}
	}

	/**
	 * Queues three files at once and checks in the Recorder log that each reaches 2 and then 3
	 * before the next one starts.
	 */
	@Test
	public void fetchesOneFileAtATimeInQueueOrder() throws Exception {
		int videos = count(FileUtil.VIDEO_FILE_PATH), photos = count(FileUtil.IMAGE_FILE_PATH);
		manager.startDownload(file(0, "CARDV/MOVIE/" + MOV1));
		manager.startDownload(file(1, "CARDV/PHOTO/" + JPG));
		manager.startDownload(file(2, "CARDV/MOVIE/RO/" + LOCKED));
		// isDownloading is already true when startDownload returns.
		assertTrue(DownloadManager2.isDownloading);
		TestCamera.await(() -> !DownloadManager2.isDownloading && recorder.seen.contains(LOCKED + " 3"));
		List<String> order = new ArrayList<String>();
		for (String s : recorder.seen) {
			// Keeps a 2 or 3 entry only when it differs from the last one kept, so MOV1 2, MOV1 2,
			// MOV1 3 collapses to MOV1 2, MOV1 3.
			if ((s.endsWith(" 2") || s.endsWith(" 3")) && !s.equals(order.isEmpty() ? null : order.get(order.size() - 1))) {
				order.add(s);
			}
		}
		assertEquals(List.of(MOV1 + " 2", MOV1 + " 3", JPG + " 2", JPG + " 3", LOCKED + " 2", LOCKED + " 3"), order);
		// The ordinary and RO videos land in the video folder, the JPG in the image folder.
		assertEquals(videos + 2, count(FileUtil.VIDEO_FILE_PATH));
		assertEquals(photos + 1, count(FileUtil.IMAGE_FILE_PATH));
	}

	/**
	 * Holds the first download mid-transfer with a Gate, then checks stopping a waiting ID,
	 * stopping the running file, and shutDownAll.
	 */
	@Test
	public void stopsTheRunningFileAWaitingOneAndAllOnShutDown() throws Exception {
		int videos = count(FileUtil.VIDEO_FILE_PATH);
		Gate gate = new Gate(MOV1);
		manager.setHandler(gate);
		manager.startDownload(file(0, "CARDV/MOVIE/" + MOV1));
		manager.startDownload(file(1, "CARDV/MOVIE/" + MOV2));
		manager.startDownload(file(2, "CARDV/MOVIE/RO/" + LOCKED));
		assertTrue(gate.held.await(10, TimeUnit.SECONDS));
		// The held file already has a partial local copy.
		assertEquals(videos + 1, count(FileUtil.VIDEO_FILE_PATH));
		// stopDownload(1) drops MOV2 by its downloadID while it waits; stopIngDownload stops MOV1,
		// which takes effect once the Gate releases it.
		manager.stopDownload(1);
		manager.stopIngDownload();
		gate.release.countDown();
		TestCamera.await(() -> !DownloadManager2.isDownloading && recorder.seen.contains(LOCKED + " 3"));
		manager.removeHandler(gate);
		assertTrue(recorder.seen.contains(MOV1 + " 0"));
		assertTrue(recorder.seen.contains(MOV2 + " 0"));
		assertFalse(recorder.seen.contains(MOV2 + " 2"));
		// The one added file is now the RO video: the stopped MOV1 leaves no file and MOV2 never
		// started.
		assertEquals(videos + 1, count(FileUtil.VIDEO_FILE_PATH));

		recorder.seen.clear();
		gate = new Gate(MOV1);
		manager.setHandler(gate);
		manager.startDownload(file(0, "CARDV/MOVIE/" + MOV1));
		manager.startDownload(file(1, "CARDV/MOVIE/" + MOV2));
		assertTrue(gate.held.await(10, TimeUnit.SECONDS));
		// Set while MOV1 is held; after release both MOV1 and the waiting MOV2 end with state 0,
		// and the flag is reset to false.
		DownloadManager2.shutDownAll = true;
		gate.release.countDown();
		TestCamera.await(() -> !DownloadManager2.isDownloading && recorder.seen.contains(MOV2 + " 0"));
		manager.removeHandler(gate);
		assertTrue(recorder.seen.contains(MOV1 + " 0"));
		assertFalse(recorder.seen.contains(MOV2 + " 2"));
		assertFalse(DownloadManager2.shutDownAll);
		// Only the RO video from the first half remains.
		assertEquals(videos + 1, count(FileUtil.VIDEO_FILE_PATH));
	}

	/**
	 * Select-all applies to the current tab only; downloading the photo tab's selection clears
	 * selection and checked; on resume, a local name in deleteImageList sets that row back to 0
	 * and empties the list.
	 */
	@Test
	public void selectAllMarksTheVisibleTabOnlyAndItsPhotosDownload() throws Exception {
		// Preloads a name that matches no row on the card.
		DownLoadFileActivity.deleteImageList.add("deleted_before.JPG");
		open();
		shadowOf(controller.get()).clickMenuItem(R.id.download_selectall);
		assertEquals(rows(0).size(), selected(0));
		assertEquals(0, selected(1) + selected(2));

		tabTitle(1).performClick();
		// Switching tabs clears the other tab's selection.
		assertEquals(0, selected(0));
		shadowOf(controller.get()).clickMenuItem(R.id.download_selectall);
		assertEquals(rows(1).size(), selected(1));
		assertEquals(0, selected(0) + selected(2));

		tab(1).view.findViewById(R.id.download_selected_btn).performClick();
		TestCamera.await(() -> {
			for (SDCardFileEntity en : rows(1)) {
				if (en.getDownloadStatus() != 3) {
					return false;
				}
			}
			return true;
		});
		assertEquals(0, selected(1));
		assertFalse(controller.get().checked);
		SDCardFileEntity photo = rows(1).get(names(1).indexOf(JPG));
		File local = new File(FileUtil.IMAGE_FILE_PATH + photo.getLocalname());
		assertArrayEquals(card("CARDV/PHOTO/" + JPG), Files.readAllBytes(local.toPath()));
		assertEquals(photo.getLocalname(), new TableDownloadFileInfoUtil(app).queryLocalname(JPG, photo.getTime()));

		// Deleting the local copy and listing its name lets pause and resume reset the row to not
		// downloaded.
		local.delete();
		DownLoadFileActivity.deleteImageList.add(photo.getLocalname());
		controller.pause().resume();
		assertEquals(0, photo.getDownloadStatus());
		assertTrue(DownLoadFileActivity.deleteImageList.isEmpty());
	}
}
