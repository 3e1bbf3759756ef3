/*
 * Exercises screens one at a time under Robolectric: login checks and account storage, the message
 * and contacts tabs, the mine tab's head picture and logout, place picking for StationActivity,
 * and StationFriendActivity rows built from a JSON extra. start takes each activity through full
 * setup, records its controller for tearDown to destroy, and idles the main looper so posted work
 * has run. Results between activities are passed by hand: the requesting activity's shadow
 * receives the result code and intent read from the finishing one.
 */
package com.Valrivio.tourist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Valrivio.util.FileManager;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewScreensTest {
	/**
	 * Every activity a test starts, destroyed in start order by tearDown.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
	private final GotyeAPI api = GotyeAPI.getInstance();

	private <T extends Activity> T start(Class<T> c, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		controllers.add(controller);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : controllers) {
			c.destroy();
		}
	}

	/**
	 * Compares each adapter item with row by equals, so it only finds rows whose items are the
	 * strings themselves; an empty list gives false.
	 */
	private static boolean lists(Activity a, int listId, String row) {
		ListAdapter adapter = ((ListView) a.findViewById(listId)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (row.equals(adapter.getItem(i))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void signInNeedsBothFieldsAndStoresTheAccount() {
		LoginActivity login = start(LoginActivity.class, null);
		ShadowActivity shadow = shadowOf(login);
		// With both fields empty the click only toasts and starts nothing.
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadow.getNextStartedActivity());

		// The register button starts RegisterActivity without checking the fields.
		login.findViewById(R.id.login_btn_register).performClick();
		assertEquals(RegisterActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		((EditText) login.findViewById(R.id.login_account)).setText("13900000001");
		((EditText) login.findViewById(R.id.login_password)).setText("secret");
		// With both fields set, the account is written to login_config, MainActivity starts and
		// the login screen finishes.
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("13900000001", login.getSharedPreferences("login_config", 0).getString("account", null));
		assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void tabsListSessionsAndFriends() {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.message_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The message is addressed to the current login user; its sender's name must become the
		// first session row.
		api.receiveMessage(new GotyeMessage(new GotyeUser("alice"), api.getCurrentLoginUser()));
		assertEquals("alice", ((ListView) main.findViewById(R.id.message_list)).getAdapter().getItem(0));

		main.findViewById(R.id.contacts_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The nanoTime suffix gives a name no earlier friend used, so the check can pass only
		// through this add.
		String friend = "bob" + System.nanoTime();
		api.friendAdded(new GotyeUser(friend));
		assertTrue(lists(main, R.id.contacts_list, friend));
	}

	/**
	 * Opens the mine tab and idles so MineFragment's views can be found.
	 */
	private MainActivity mineTab() {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.mine_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void mineHeadPictureIsPickedSavedShownAndEnlarged() {
		// commit() writes before the activity starts, so the mine tab reads this account when it
		// is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("login_config", 0).edit()
				.putString("account", "13900000002").commit();
		MainActivity main = mineTab();
		assertEquals("13900000002", ((TextView) main.findViewById(R.id.mine_account)).getText().toString());
		ImageView head = (ImageView) main.findViewById(R.id.mine_head);
		head.performClick();
		// A click on the head asks for a picture with ACTION_PICK under request code 0.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(0, pick.requestCode);

		// The result under request code 2 carries a data bitmap; the head must then show a bitmap
		// of the same 12 × 7 size.
		Intent crop = new Intent();
		crop.putExtra("data", Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888));
		main.onActivityResult(2, Activity.RESULT_OK, crop);
		Bitmap shown = ((BitmapDrawable) head.getDrawable()).getBitmap();
		assertEquals(12, shown.getWidth());
		assertEquals(7, shown.getHeight());

		// A long click opens a dialog whose big image holds the very bitmap the head shows,
		// checked with assertSame.
		head.performLongClick();
		ImageView big = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.big_image);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertSame(shown, ((BitmapDrawable) big.getDrawable()).getBitmap());
	}

	@Test
	public void mineLogoutReturnsToLogin() {
		MainActivity main = mineTab();
		// Logout from the mine tab starts LoginActivity and finishes MainActivity.
		main.findViewById(R.id.mine_logout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void stationTakesThePlacePicked() {
		StationActivity station = start(StationActivity.class, null);
		// Tapping my_place asks for a result under request code 1; that request's intent then
		// starts PlaceSelActivity itself.
		station.findViewById(R.id.my_place).performClick();
		ShadowActivity.IntentForResult sel = shadowOf(station).getNextStartedActivityForResult();
		assertEquals(1, sel.requestCode);

		PlaceSelActivity places = start(PlaceSelActivity.class, sel.intent);
		ListView list = (ListView) places.findViewById(R.id.place_list);
		// The loop has no bound, so the wanted place must be in the list.
		int i = 0;
		while (!"黑龙江哈尔滨".equals(list.getAdapter().getItem(i))) {
			i++;
		}
		list.performItemClick(null, i, i);
		assertTrue(places.isFinishing());
		// The pick is handed back by hand, with the result code and intent PlaceSelActivity set
		// before finishing.
		shadowOf(station).receiveResult(sel.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
		assertEquals("黑龙江哈尔滨", ((TextView) station.findViewById(R.id.my_place)).getText().toString());
	}

	@Test
	public void stationFriendRowsShowHeadAccountAndDates() {
		// Saves f1's head as head/f1.jpg; f2 gets none. Row 0's head must show this 9 × 5 bitmap,
		// checked by its height of 5.
		FileManager.saveImage(Bitmap.createBitmap(9, 5, Bitmap.Config.ARGB_8888), "head", "f1.jpg");
		// stFriend is a JSON array of stations; each row shows the account and the start and
		// finish dates joined by a separator.
		Intent it = new Intent().putExtra("station", "广东广州").putExtra("stFriend",
				"[{\"place\":\"广东广州\",\"starttime\":\"2015-05-01\",\"finishtime\":\"2015-05-03\",\"describe\":\"旅游 \",\"account\":\"f1\"},"
				+ "{\"place\":\"广东广州\",\"starttime\":\"2015-05-02\",\"finishtime\":\"2015-05-04\",\"describe\":\"出差 \",\"account\":\"f2\"}]");
		StationFriendActivity a = start(StationFriendActivity.class, it);
		assertEquals("广东广州", ((TextView) a.findViewById(R.id.station_title)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("f1", ((TextView) row.findViewById(R.id.friend_account)).getText().toString());
		assertEquals("2015-05-01 至 2015-05-03", ((TextView) row.findViewById(R.id.friend_time)).getText().toString());
		assertEquals(5, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.friend_head)).getDrawable()).getBitmap().getHeight());
		row = list.getAdapter().getView(1, null, list);
		assertEquals("f2", ((TextView) row.findViewById(R.id.friend_account)).getText().toString());
	}
}
