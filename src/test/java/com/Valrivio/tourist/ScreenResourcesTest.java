/*
 * Checks what the screens build from resources and saved data: MainActivity's tab icons and
 * visible fragment, the route list read from route files, recycled PlanFriendAdapter rows,
 * BubbleActivity's station rows edited through StationActivity, AddplansActivity's pager and the
 * big image dialog. saveRoute stores the account in login_config and writes through
 * BubbleActivity.saveRoute, so the file has the app's own format; one test adds more files by hand
 * to the account's folder under getFilesDir. start records every controller, and destroyActivities
 * takes each through pause, stop and destroy in that order.
 */
package com.Valrivio.tourist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Valrivio.adapter.PlanFriendAdapter;
import com.Valrivio.common.Station;
import com.Valrivio.util.BitmapUtil;

import java.io.File;
import java.nio.file.Files;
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

@RunWith(RobolectricTestRunner.class)
public class ScreenResourcesTest {
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	/**
	 * No looper idle here; tests idle after clicks where they need it.
	 */
	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	@After
	public void destroyActivities() {
		// Each activity goes through pause and stop before destroy, the usual lifecycle order for
		// a resumed activity.
		for (ActivityController<?> controller : controllers)
			controller.pause().stop().destroy();
	}

	/** Saves a two-station route through BubbleActivity's own writer, as UPLOADED_1.txt of "acc". */
	private void saveRoute() {
		// The account "acc" names the folder the route file is written into.
		RuntimeEnvironment.getApplication().getSharedPreferences("login_config", 0).edit()
				.putString("account", "acc").commit();
		// Two stations, so the route row has a distinct first and last station.
		String st1 = "{\"place\":\"湖北武汉\",\"starttime\":\"2015-01-01\",\"finishtime\":\"2015-01-02\",\"describe\":\"旅游\",\"account\":\"acc\"}";
		String st2 = "{\"place\":\"四川成都\",\"starttime\":\"2015-01-03\",\"finishtime\":\"2015-01-04\",\"describe\":\"出差\",\"account\":\"acc\"}";
		// Saved under the UPLOADED prefix; the tests expect it as UPLOADED_1.txt in the folder
		// acc.
		BubbleActivity.saveRoute(RuntimeEnvironment.getApplication(), "{\"plan\":[" + st1 + "," + st2 + "]}",
				"UPLOADED", 0, null, true, "acc");
	}

	/**
	 * A null convertView forces a fresh row, so no earlier row's views show through.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsSwitchIconsAndFragments() {
		MainActivity main = start(MainActivity.class, null);
		int[] layouts = { R.id.message_layout, R.id.contacts_layout, R.id.route_layout, R.id.mine_layout };
		int[] images = { R.id.img_message, R.id.img_contacts, R.id.img_route, R.id.img_mine };
		int[] normal = { R.drawable.tab_message_normal, R.drawable.tab_contacts_normal,
				R.drawable.tab_route_normal, R.drawable.tab_mine_normal };
		int[] pressed = { R.drawable.tab_message_pressed, R.drawable.tab_contacts_pressed,
				R.drawable.tab_route_pressed, R.drawable.tab_mine_pressed };
		Class<?>[] fragments = { MessageFragment.class, ContactsFragment.class, RouteFragment.class,
				MineFragment.class };
		int[] order = { 2, 0, 1, 3, 2 }; // MainActivity opens on the route tab
		// k = 0 checks the starting state without a click; the last entry returns to the route tab
		// to show it can be shown again.
		for (int k = 0; k < order.length; k++) {
			int tab = order[k];
			if (k > 0) {
				main.findViewById(layouts[tab]).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			for (int i = 0; i < 4; i++) {
				ImageView image = (ImageView) main.findViewById(images[i]);
				// Only the current tab's icon is made from its pressed drawable, the others from
				// normal, compared by the resource ID each drawable came from.
				assertEquals(i == tab ? pressed[i] : normal[i], shadowOf(image.getDrawable()).getCreatedFromResId());
			}
			// Exactly one fragment may be visible, and it must be the class for the current tab.
			int shown = 0;
			for (Fragment fragment : main.getFragmentManager().getFragments())
				if (!fragment.isHidden()) {
					assertSame(fragments[tab], fragment.getClass());
					shown++;
				}
			assertEquals(1, shown);
		}
	}

	@Test
	public void routeListShowsSavedRoutesAndOpensThem() {
		saveRoute();
		MainActivity main = start(MainActivity.class, null);
		ListView list = (ListView) main.findViewById(R.id.routelist);
		// One saved route gives one row: the first station pairs its place with its finish date
		// 2015-01-02, the last with its start date 2015-01-03.
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("湖北武汉 2015-01-02", text(row, R.id.fstStn));
		assertEquals("四川成都 2015-01-03", text(row, R.id.latStn));

		// Opening a row passes its file name as the file extra; the add button opens
		// BubbleActivity with no file extra.
		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(BubbleActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("UPLOADED_1.txt", open.getStringExtra("file"));

		main.findViewById(R.id.add).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(BubbleActivity.class.getName(), add.getComponent().getClassName());
		assertFalse(add.hasExtra("file"));
	}

	/** Every route, past 20 files, past 10 stations or in a subfolder, keeps a row of its own; empty and broken files get none. */
	@Test
	public void routeRowsMatchTheirFiles() throws Exception {
		saveRoute();
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "acc");
		// File k holds k stations for k = 2 to 22, passing both 20 files and 10 stations; file 22
		// sits in the subfolder old.
		for (int k = 2; k <= 22; k++) {
			List<String> stations = new ArrayList<String>();
			for (int j = 0; j < k; j++)
				stations.add("{\"place\":\"" + k + "#" + j + "\",\"starttime\":\"s\",\"finishtime\":\"f\",\"describe\":\"\",\"account\":\"acc\"}");
			File file = new File(k == 22 ? new File(folder, "old") : folder, "UPLOADED_" + k + ".txt");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), ("{\"plan\":[" + String.join(",", stations) + "]}").getBytes("utf-8"));
		}
		// An empty plan and a station lacking fields must give no row, leaving files 2 to 22 plus
		// saveRoute's file: 22 rows.
		Files.write(new File(folder, "UPLOADED_23.txt").toPath(), "{\"plan\":[]}".getBytes("utf-8"));
		Files.write(new File(folder, "UPLOADED_24.txt").toPath(), "{\"plan\":[{\"place\":\"24#0\"}]}".getBytes("utf-8"));
		MainActivity main = start(MainActivity.class, null);
		ListView list = (ListView) main.findViewById(R.id.routelist);
		assertEquals(22, list.getAdapter().getCount());
		for (int i = 0; i < 22; i++) {
			list.performItemClick(null, i, i);
			// Row order is not fixed, so each row's file number is read back from its file extra
			// with non-digits removed, e.g. UPLOADED_13.txt gives 13.
			int k = Integer.parseInt(shadowOf(main).getNextStartedActivity().getStringExtra("file").replaceAll("\\D", ""));
			// File 1 is saveRoute's route, checked in the test above. For k = 13 the first station
			// must read "13#0 f" (place and finish) and the last "13#12 s" (place and start).
			if (k > 1) {
				assertEquals(k + "#0 f", text(row(list, i), R.id.fstStn));
				assertEquals(k + "#" + (k - 1) + " s", text(row(list, i), R.id.latStn));
			}
		}
	}

	/** A reused friend row shows its own station's heads and more label, not those of the row before. */
	@Test
	public void recycledPlanFriendRowsShowTheirOwnHeads() {
		Activity activity = start(Activity.class, null);
		// Saves f1's head; icons set to "null" are expected to show head_default.
		BitmapUtil.saveBitmapFile(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "f1");
		List<Station> stations = new ArrayList<Station>();
		// Rows 0 and 1 have f1 in icon0; rows 2 and 3 have "null" in icon0 and f1 in icon1.
		for (int i = 0; i < 4; i++) {
			Station station = new Station("2015-01-01", "2015-01-02", "湖北武汉", "1个小伙伴", "");
			station.setIcon0(i < 2 ? "f1" : "null");
			station.setIcon1(i < 2 ? "null" : "f1");
			stations.add(station);
		}
		PlanFriendAdapter adapter = new PlanFriendAdapter(activity, stations);
		for (int i = 0; i < 2; i++) {
			View row = adapter.getView(i, null, null);
			assertTrue(((ImageView) row.findViewById(R.id.icon0)).getDrawable() instanceof BitmapDrawable);
			assertEquals(View.INVISIBLE, row.findViewById(R.id.more).getVisibility());
			// Row i's view is reused for row i + 2; the adapter must return the same view, with
			// icon0 now head_default and more now visible.
			assertSame(row, adapter.getView(i + 2, row, null));
			ImageView icon0 = (ImageView) row.findViewById(R.id.icon0);
			assertEquals(R.drawable.head_default, shadowOf(icon0.getDrawable()).getCreatedFromResId());
			assertEquals(View.VISIBLE, row.findViewById(R.id.more).getVisibility());
		}
	}

	/** A row opens StationActivity; its purpose checkboxes and finish give the row that replaces it. */
	@Test
	public void bubbleRowIsReplacedByStationResultAndAddRowAppends() {
		saveRoute();
		BubbleActivity bubble = start(BubbleActivity.class, new Intent().putExtra("file", "UPLOADED_1.txt"));
		ListView list = (ListView) bubble.findViewById(R.id.listview);
		// Two stations give three rows; position 2 is the row that appends when its result
		// returns, as the end of this test shows.
		assertEquals(3, list.getAdapter().getCount());

		// Clicking row 1 asks for a result; that request's intent starts StationActivity, which
		// shows the second station's place.
		list.performItemClick(row(list, 1), 1, 1);
		ShadowActivity.IntentForResult request = shadowOf(bubble).getNextStartedActivityForResult();
		StationActivity station = start(StationActivity.class, request.intent);
		assertEquals("四川成都", text(station.getWindow().getDecorView(), R.id.my_place));
		// Checkboxes 0 and 2 add their labels in box order, each followed by a space.
		station.findViewById(R.id.checkBox0).performClick();
		station.findViewById(R.id.checkBox2).performClick();
		assertEquals("旅游 回家 ", text(station.getWindow().getDecorView(), R.id.my_desc));
		station.findViewById(R.id.btn_fsh).performClick();
		assertTrue(station.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(station).getResultCode());
		// The result carries the row's own dates and place.
		Intent result = shadowOf(station).getResultIntent();
		assertEquals("2015-01-03", result.getStringExtra("starttime"));
		assertEquals("2015-01-04", result.getStringExtra("finishtime"));
		assertEquals("四川成都", result.getStringExtra("place"));

		// A result for an existing row replaces it, so the count stays 3 and the row shows the new
		// description.
		shadowOf(bubble).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("旅游 回家 ", text(row(list, 1), R.id.decribe_tv));
		// the row opens again as edited
		list.performItemClick(row(list, 1), 1, 1);
		// The edited description is passed back to StationActivity as tempDescribe.
		assertEquals("旅游 回家 ", shadowOf(bubble).getNextStartedActivityForResult().intent.getStringExtra("tempDescribe"));

		// A result for the last row adds a station, 3 to 4 rows; the new row at 2 splits "广东广州"
		// into province "广东" and place "广州".
		list.performItemClick(row(list, 2), 2, 2);
		request = shadowOf(bubble).getNextStartedActivityForResult();
		shadowOf(bubble).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
				.putExtra("starttime", "2015-02-01").putExtra("finishtime", "2015-02-02")
				.putExtra("place", "广东广州").putExtra("desc", "打工"));
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("广州", text(row(list, 2), R.id.place_tv));
		assertEquals("广东", text(row(list, 2), R.id.place_provice_tv));
	}

	@Test
	public void stationCancelGivesNoResult() {
		StationActivity station = start(StationActivity.class, new Intent());
		// Cancel finishes with RESULT_CANCELED, so no station comes back.
		station.findViewById(R.id.btn_cle).performClick();
		assertTrue(station.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(station).getResultCode());
	}

	@Test
	public void addplansNextAddsPageAndMovesPager() {
		AddplansActivity addplans = start(AddplansActivity.class, null);
		ViewPager pager = (ViewPager) addplans.findViewById(R.id.plans_tabpager);
		// The pager opens with one page; next adds a second page and moves to index 1.
		assertEquals(1, pager.getAdapter().getCount());
		addplans.findViewById(R.id.Btn_nextstation).performClick();
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void bigImageDialogShowsBitmap() {
		Activity activity = start(Activity.class, null);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		Dialog dialog = BigImageActivity.getBigImageDialog(activity, bitmap);
		dialog.show();
		assertTrue(dialog.isShowing());
		ImageView image = (ImageView) dialog.findViewById(R.id.big_image);
		// The dialog's image must hold the very bitmap passed in, not a copy.
		assertSame(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
		dialog.dismiss();
	}
}
