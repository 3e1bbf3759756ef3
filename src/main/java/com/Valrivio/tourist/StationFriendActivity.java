/*
 * Shows one station's matched friends: the title comes from the "station" extra and each object in
 * the "stFriend" JSON array becomes a row with head picture, account and date range. Head pictures
 * are read from head/<account>.jpg under the app folder, with a default drawable when none
 * decodes. A custom view binder lets the list show those bitmaps.
 */
package com.Valrivio.tourist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Valrivio.util.FileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个站点的小伙伴：标题是"station"，"stFriend"里每个小伙伴一行，有头像、账号和日期。
 */
public class StationFriendActivity extends Activity {
	private TextView titleTv;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_station_friend);

		titleTv = (TextView) findViewById(R.id.station_title);
		mListView = (ListView) findViewById(R.id.listview);
		titleTv.setText(getIntent().getStringExtra("station"));

		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		try {
			// Each element must be an object with "account", "starttime" and "finishtime" strings;
			// a missing key throws JSONException.
			JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("stFriend"));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject friend = jsonArray.getJSONObject(i);
				String account = friend.getString("account");
				Map<String, Object> listItem = new HashMap<String, Object>();
				// PlanFriendActivity下载的头像，没有时用默认头像
				Bitmap head = BitmapFactory.decodeFile(FileManager.getSaveFilePath()
						+ "head/" + account + ".jpg");
				// The value is either a Bitmap or the default drawable's resource id, so the image
				// column holds two kinds of value.
				listItem.put("head", head != null ? head : (Object) R.drawable.head_default);
				listItem.put("account", account);
				// For example starttime "2015-03-01" and finishtime "2015-03-05" show as
				// "2015-03-01 至 2015-03-05".
				listItem.put("time", friend.getString("starttime") + " 至 "
						+ friend.getString("finishtime"));
				listItems.add(listItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("StationFriendActivity", "friends:" + listItems.size());

		SimpleAdapter adapter = new SimpleAdapter(this, listItems,
				R.layout.station_friend_item,
				new String[] { "head", "account", "time" },
				new int[] { R.id.friend_head, R.id.friend_account, R.id.friend_time });
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data, String text) {
				// SimpleAdapter's own binding does not take a Bitmap for an ImageView, so bitmaps
				// are set here.
				if (data instanceof Bitmap) {
					((ImageView) view).setImageBitmap((Bitmap) data);
					return true;
				}
				// false leaves the account and time texts and the default drawable's id to
				// SimpleAdapter's usual binding.
				return false;
			}
		});
		mListView.setAdapter(adapter);
	}
}
