/*
 * Runs screens that talk to a local TouristServer, started before each test at ConstData.url on
 * port 8080, and checks both the toasts and activities that follow and what the server then holds.
 * Network work runs on worker threads, so tests poll with await, which sleeps and idles the main
 * looper until a condition holds or about ten seconds pass. login writes the account the screens
 * read from login_config; plan builds the JSON plan body for an account and places; editStation
 * answers BubbleActivity's station request as if StationActivity had returned.
 */
package com.Valrivio.tourist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Valrivio.common.ConstData;
import com.Valrivio.http.HttpUtil;
import com.Valrivio.util.BitmapUtil;
import com.Valrivio.util.FileHelper;
import com.Valrivio.util.FileManager;
import com.Valrivio.util.HttpUtils;
import com.Valrivio.util.UploadUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.TouristServer;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	/**
	 * Base URL of the server; addplan, upload and head/ paths are appended to it.
	 */
	private static final String SERVER = "http://" + ConstData.url + ":8080/TouristServer/";
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		// Started before every test; held and suggestions read its stored state afterwards.
		TouristServer.start();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : controllers) {
			controller.destroy();
		}
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	private static void login(String account) {
		RuntimeEnvironment.getApplication().getSharedPreferences("login_config", 0).edit()
				.putString("account", account).commit();
	}

	/** Idles the main looper until done, for up to ~10 s, while the worker threads run. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of a 50 ms sleep make the ~10 s; the assert after the loop fails the test if
		// done never holds.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static void awaitToast(String text) throws InterruptedException {
		// Only the latest toast is compared, so a later toast hides the awaited one.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static boolean held(String account, String place) {
		// True when any station the server holds matches both account and place.
		for (Map<String, String> station : TouristServer.stations()) {
			if (station.get("account").equals(account) && station.get("place").equals(place)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every station gets the same dates and describe, e.g. plan("a", "X") gives
	 * {"plan":[{"place":"X",...,"account":"a"}]}.
	 */
	private static String plan(String account, String... places) {
		List<String> stations = new ArrayList<String>();
		for (String place : places) {
			stations.add("{\"place\":\"" + place + "\",\"starttime\":\"2015-01-01\",\"finishtime\":\"2015-01-09\",\"describe\":\"旅游\",\"account\":\"" + account + "\"}");
		}
		return "{\"plan\":[" + String.join(",", stations) + "]}";
	}

	@Test
	public void registerTwiceIsTurnedDown() throws Exception {
		RegisterActivity activity = start(RegisterActivity.class, null);
		((EditText) activity.findViewById(R.id.register_account)).setText("13900000001");
		((EditText) activity.findViewById(R.id.register_password)).setText("secret");
		((CheckBox) activity.findViewById(R.id.register_useragree_cb)).setChecked(true);
		// Success toasts and starts MainActivity; the same account sent again is turned down with
		// its own toast.
		activity.findViewById(R.id.rigister_btn_register).performClick();
		awaitToast("注册成功！");
		assertEquals(MainActivity.class.getName(), nextStarted(activity));

		activity.findViewById(R.id.rigister_btn_register).performClick();
		awaitToast("账号已注册！");
	}

	@Test
	public void idCodeNeedsPhoneAndIsRequested() throws Exception {
		RegisterActivity activity = start(RegisterActivity.class, null);
		// With no phone number the check fails at once, so the toast is read straight away; with
		// one, the request goes out and its toast comes later, hence awaitToast.
		activity.findViewById(R.id.register_send_IDcode).performClick();
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.register_account)).setText("13900000002");
		activity.findViewById(R.id.register_send_IDcode).performClick();
		awaitToast("验证码已发送");
	}

	@Test
	public void suggestionIsSent() throws Exception {
		login("suggester");
		SuggestActivity activity = start(SuggestActivity.class, null);
		((EditText) activity.findViewById(R.id.suggest)).setText("多些景点");
		activity.findViewById(R.id.finish).performClick();
		awaitToast("OK");
		assertEquals(MainActivity.class.getName(), nextStarted(activity));
		// The newest suggestion is the last entry; its first two fields are the account and the
		// text.
		String[] last = TouristServer.suggestions().get(TouristServer.suggestions().size() - 1);
		assertEquals("suggester|多些景点", last[0] + "|" + last[1]);
	}

	/** Adds or replaces the station at position through StationActivity's result. */
	private static void editStation(BubbleActivity activity, int position, String place) {
		((ListView) activity.findViewById(R.id.listview)).performItemClick(null, position, position);
		Intent station = new Intent().putExtra("starttime", "2015-02-01").putExtra("finishtime", "2015-02-03")
				.putExtra("place", place).putExtra("desc", "出差");
		// The started intent serves as the request, so StationActivity never actually runs.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, station);
	}

	@Test
	public void routeIsUploadedAndSaved() throws Exception {
		login("router");
		// No file extra, so this is a new route.
		BubbleActivity activity = start(BubbleActivity.class, null);
		editStation(activity, 0, "北京天安门");
		activity.findViewById(R.id.ok).performClick();
		awaitToast("添加成功");
		assertEquals(MainActivity.class.getName(), nextStarted(activity));
		assertTrue(held("router", "北京天安门"));
		File folder = new File(activity.getFilesDir(), "router");
		// After ok the account folder holds exactly one file, UPLOADED_1.txt.
		assertEquals("[UPLOADED_1.txt]", Arrays.toString(folder.list()));
		// match after ok sends the one station once
		activity.findViewById(R.id.match).performClick();
		// match talks to the server, so the next activity starts later; its addplan extra holds
		// the plan sent, with one station.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		String matched = shadowOf(activity).getNextStartedActivity().getStringExtra("addplan");
		assertEquals(1, new JSONObject(matched).getJSONArray("plan").length());

		// the saved route opened again is saved over its own file
		BubbleActivity opened = start(BubbleActivity.class, new Intent().putExtra("file", "UPLOADED_1.txt"));
		editStation(opened, 0, "西安钟楼");
		opened.findViewById(R.id.ok).performClick();
		await(() -> held("router", "西安钟楼"));
		// Idles once more so main-thread work after the upload has run before the folder is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Still one file, now holding the replaced station.
		assertEquals("[UPLOADED_1.txt]", Arrays.toString(folder.list()));
		assertTrue(FileHelper.readFile(new File(folder, "UPLOADED_1.txt").getPath()).contains("西安钟楼"));
	}

	@Test
	public void matchListsFriendsWithTheirHeads() throws Exception {
		// another account going to the same place, with its head on the server
		HttpUtil.queryStringForPost(SERVER + "addplan", Collections.singletonMap("addPlan", plan("friend1", "上海外滩")), "utf-8");
		File head = new File(BitmapUtil.saveBitmapFile(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "friend1"));
		// A 200 status means the server took friend1's head.
		assertEquals(200, UploadUtil.uploadFile(head, SERVER + "upload"));
		// The local copy is deleted, so its return shows the head was downloaded for the friend
		// list.
		head.delete();

		login("matcher");
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "matcher");
		folder.mkdirs();
		// The plan file uses the UNUPLOAD prefix and an empty account.
		Files.write(new File(folder, "UNUPLOAD_1.txt").toPath(), plan("", "上海外滩", "杭州西湖").getBytes("utf-8"));
		BubbleActivity bubble = start(BubbleActivity.class, new Intent().putExtra("file", "UNUPLOAD_1.txt"));
		bubble.findViewById(R.id.match).performClick();
		await(() -> shadowOf(bubble).peekNextStartedActivity() != null);
		PlanFriendActivity friends = start(PlanFriendActivity.class, shadowOf(bubble).getNextStartedActivity());
		ListView list = (ListView) friends.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null && head.exists());
		// Row 0, the shared place, counts one friend; row 1, the second place, counts none.
		assertEquals("1个小伙伴", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.decribe_tv)).getText());
		assertEquals("0个小伙伴", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.decribe_tv)).getText());

		list.performItemClick(null, 0, 0);
		StationFriendActivity station = start(StationFriendActivity.class, shadowOf(friends).getNextStartedActivity());
		ListView friendList = (ListView) station.findViewById(R.id.listview);
		assertEquals(1, friendList.getAdapter().getCount());
		View row = friendList.getAdapter().getView(0, null, friendList);
		assertEquals("friend1", ((TextView) row.findViewById(R.id.friend_account)).getText());
		assertTrue(((ImageView) row.findViewById(R.id.friend_head)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void addedPlanReachesServer() throws Exception {
		login("planner");
		AddplansActivity activity = start(AddplansActivity.class, null);
		((EditText) activity.findViewById(R.id.station_place)).setText("广州塔");
		// a first tap with no network sends nothing; the second sends the station once
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		activity.findViewById(R.id.Btn_finishplans).performClick();
		shadowOf(network).setActiveNetworkInfo(info);
		activity.findViewById(R.id.Btn_finishplans).performClick();
		await(() -> held("planner", "广州塔"));
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one station is held for planner after both taps.
		assertEquals(1, TouristServer.stations().stream().filter(station -> station.get("account").equals("planner")).count());
	}

	@Test
	public void croppedHeadIsUploaded() throws Exception {
		login("header");
		MainActivity activity = start(MainActivity.class, null);
		activity.findViewById(R.id.mine_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// startPhotoZoom starts the crop request; its result carries an 8 × 8 bitmap, which the
		// screen saves and uploads.
		activity.startPhotoZoom(Uri.parse("content://media/external/images/media/1"));
		Intent crop = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, crop);
		awaitToast("OK");
		// The bytes fetched from the server must equal the local file head/header.jpg.
		InputStream uploaded = HttpUtils.getInputStream(SERVER + "head/header.jpg");
		assertNotNull(uploaded);
		byte[] local = Files.readAllBytes(new File(FileManager.getSaveFilePath() + "head/header.jpg").toPath());
		assertEquals(Arrays.toString(local), Arrays.toString(uploaded.readAllBytes()));
	}
}
