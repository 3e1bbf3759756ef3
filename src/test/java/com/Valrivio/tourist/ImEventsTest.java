/*
 * Drives MainActivity from IM events fired straight through the GotyeAPI singleton, then checks
 * the toasts, started activities, unread tip, list row counts and vibration that follow. setUp
 * builds a fresh MainActivity for each test and tearDown destroys it. The API instance may keep
 * state between tests, so tests read a "before" count rather than assuming zero. click idles the
 * main looper so a tab switch's posted work has run before any list on that tab is looked up.
 */
package com.Valrivio.tourist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeNotify;
import com.gotye.api.GotyeUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's and RouteFragment's IM events, from the IM stand-in in its server's place. */
@RunWith(RobolectricTestRunner.class)
public class ImEventsTest {
	/**
	 * One shared instance: events are fired on it, and expected counts and list sizes are read
	 * back from it.
	 */
	private final GotyeAPI api = GotyeAPI.getInstance();
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so its views and starting
		// tab exist before any event is fired.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	private void click(int id) {
		// Idling the main looper runs work posted by the click, such as fragment transactions,
		// before the caller reads the new tab's views.
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The list must already be in the view tree, so callers open its tab first; a missing list or
	 * adapter ends in a NullPointerException.
	 */
	private int rows(int listId) {
		return ((ListView) main.findViewById(listId)).getAdapter().getCount();
	}

	/**
	 * Gives the tip text only while it is VISIBLE and the empty string otherwise, so a hidden tip
	 * never equals a count.
	 */
	private String tip() {
		TextView tip = (TextView) main.findViewById(R.id.new_msg_tip);
		return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : "";
	}

	@Test
	public void logoutCodes() {
		// Code 700 only toasts and keeps MainActivity open; code 600 toasts, starts LoginActivity
		// and finishes the activity.
		api.connectionLost(700);
		assertEquals("您的账号掉线了！", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		api.connectionLost(600);
		assertEquals("您的账号在另外一台设备上登录了！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());

		// main is already finishing after the 600 case, so logout is checked on a second
		// MainActivity, destroyed here because setUp's controller does not cover it.
		ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
		api.logout();
		assertEquals("退出登陆！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(other.get()).getNextStartedActivity().getComponent().getClassName());
		other.destroy();
	}

	@Test
	public void receivedMessageRefreshesCountsAndBeeps() {
		// Opening the message tab first makes message_list exist for the row count below.
		click(R.id.message_layout);
		// The tip shows unread messages plus unread notifies; reading the sum first keeps the
		// check right whatever earlier tests left.
		int before = api.getTotalUnreadMsgCount() + api.getUnreadNotifyCount();
		api.receiveMessage(new GotyeMessage(new GotyeUser("im_a"), new GotyeUser("me")));
		// One more unread message raises the tip by one, e.g. before 3 gives "4".
		assertEquals(String.valueOf(before + 1), tip());
		assertEquals(api.getSessionList().size(), rows(R.id.message_list));
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());

		GotyeGroup group = new GotyeGroup(7, "im_group");
		// Group messages are fed until the sum reaches 100; the tip is capped, so 100 shows as
		// "99".
		while (api.getTotalUnreadMsgCount() + api.getUnreadNotifyCount() < 100) {
			api.receiveMessage(new GotyeMessage(new GotyeUser("im_b"), group));
		}
		assertEquals("99", tip());
	}

	@Test
	public void eventsOnTheStartingRoutesTab() {
		// No tab is clicked, so these events arrive while the route tab is the one shown.
		int before = api.getTotalUnreadMsgCount() + api.getUnreadNotifyCount();
		GotyeUser friend = new GotyeUser("im_route_friend");
		// Of these four events only the message and the notify add to the tip, so the expected
		// value is before + 2, capped at 99.
		api.friendAdded(friend);
		api.receiveMessage(new GotyeMessage(new GotyeUser("im_route_sender"), new GotyeUser("me")));
		api.receiveNotify(new GotyeNotify());
		api.friendRemoved(friend);
		assertEquals(String.valueOf(Math.min(before + 2, 99)), tip());

		// The session list is read after the tab opens; the sender whose message arrived while the
		// tab was hidden must be row 0.
		click(R.id.message_layout);
		ListView list = (ListView) main.findViewById(R.id.message_list);
		assertEquals("im_route_sender", list.getAdapter().getItem(0));
	}

	@Test
	public void friendAddedAndRemovedRefreshTheLists() {
		// Both tabs are opened so both lists exist when the friend events arrive.
		click(R.id.message_layout);
		click(R.id.contacts_layout);
		GotyeUser friend = new GotyeUser("im_friend");
		api.friendAdded(friend);
		// Contact rows must follow the API's local friend list size rather than a fixed number.
		assertEquals(api.getLocalFriendList().size(), rows(R.id.contacts_list));

		api.receiveMessage(new GotyeMessage(friend, new GotyeUser("me")));
		// sessions is read after the friend's message, so the removal must drop exactly that
		// friend's session row.
		int sessions = rows(R.id.message_list);
		api.friendRemoved(friend);
		assertEquals(api.getLocalFriendList().size(), rows(R.id.contacts_list));
		assertEquals(sessions - 1, rows(R.id.message_list));
	}

	@Test
	public void routeConnectionTip() {
		// error_tip and showText are found on the route tab shown at start.
		View tip = main.findViewById(R.id.error_tip);
		TextView text = (TextView) main.findViewById(R.id.showText);
		// Losing the connection shows the tip with its not-connected text; reconnecting changes
		// the text and shows loading; a login hides the tip again.
		api.connectionLost(700);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals("未连接", text.getText().toString());

		api.reconnecting();
		assertEquals("连接中...", text.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.loading).getVisibility());

		api.login("im_user", "pw");
		assertEquals(View.GONE, tip.getVisibility());
	}
}
