/*
 * Lists the routes saved as JSON text files in the app's files directory, or in a per-account
 * folder under it, and opens BubbleActivity for a tapped route or a new one. initArray must run
 * before the list is built: it calls getFiles, which walks the folder tree, fills the static plans
 * rows and routeName in the same order and returns the count, then derives the first and last
 * station labels from those rows. The fragment also registers with GotyeAPI, and its login, logout
 * and reconnect callbacks drive setErrorTip to show or hide the connection banner.
 */
package com.Valrivio.tourist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.Valrivio.base.BaseFragment;
import com.Valrivio.common.Station;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteFragment extends BaseFragment implements View.OnClickListener {
	private static final int REQUEST_PIC = 1;
	private GotyeUser user;
	/**
	 * File names of the listed routes; index i names the route in plans[i] and the list row at
	 * position i.
	 */
	private ArrayList routeName = new ArrayList();
	private static int routeNum;
	/**
	 * Static storage of the routes' stations, shared by all instances. It starts with room for 20
	 * routes; getFiles grows it when more are found and gives each route a row of its own length.
	 */
	private static Station plans[][] = new Station[20][10];
	/**
	 * Station count per plans row, used to find each route's last station.
	 */
	private static int plans_StationNum[] = new int[20];
	private ArrayList firstStation = new ArrayList();
	private ArrayList lastStation = new ArrayList();
	boolean hasRequest = false;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_route, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		api = GotyeAPI.getInstance();
		api.addListener(this);

		user = api.getCurrentLoginUser();
		// Needs a logged-in user; a null user would throw here before the view is set up.
		api.requestUserInfo(user.getName(), true);

		View view = getView();
		view.findViewById(R.id.add).setOnClickListener(this);

		// Only state 1 counts as online and hides the banner; any other state shows the
		// not-connected tip.
		int state = api.getOnLineState();
		if (state != 1) {
			setErrorTip(0);
		} else {
			setErrorTip(1);
		}

		/*
		 * 初始化routeNum,routeName,firstStation,lastStation四个数组
		 */
		initArray();

		// 生成动态数组，并且转载数据
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		Map<String, Object> listItem;
		Log.i("route", "listItem 44start");
		// Rows are built in index order, so row position equals the plans row and the routeName
		// index; every row gets the same drawable.
		for (int routeId = 0; routeId < routeNum; routeId++) {
			listItem = new HashMap<String, Object>();
			listItem.put("routeId", R.drawable.tab_route_pressed);
			listItem.put("fstStn", firstStation.get(routeId));
			listItem.put("latStn", lastStation.get(routeId));
			listItems.add(listItem);
		}
		Log.i("route", "listItem finish");
		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(),
				listItems, // 数据源
				R.layout.simple_item, // ListItem的XML实现
				// 动态数组与ImageItem对应的子项
				new String[] { "fstStn", "routeId", "latStn" },
				// ImageItem的XML文件里面的一个ImageView,两个TextView ID
				new int[] { R.id.fstStn, R.id.routeId, R.id.latStn });

		// 得到ListView对象
		ListView list = (ListView) getView().findViewById(R.id.routelist);
		// 添加适配器
		list.setAdapter(simpleAdapter);
		Log.i("route", "Adapter finish");
		// 添加点击监听
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The position maps straight into routeName because both were filled in the same
				// order.
				Log.i("route", routeName.get(position).toString());
				Intent toBubble = new Intent(getActivity(), BubbleActivity.class);
				toBubble.putExtra("file", routeName.get(position).toString());
				startActivity(toBubble);
			}
		});
		Log.i("route", "onActivityCreated finish");

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		// Undoes the addListener from onActivityCreated so the API stops calling back into this
		// fragment.
		api.removeListener(this);
		super.onDestroy();
	}

	/* 得到文件下的routeName和routeNum，并读取plan参数 */
	private int getFiles(String path) {
		// Routes of subdirectories follow those already read, so num starts at their count.
		int num = routeName.size();
		File[] files;
		File file = new File(path);
		// Creates the folder when absent, so a first run lists an empty directory.
		if (!file.isDirectory()) {
			file.mkdirs();

		}
		files = file.listFiles();
		for (int i = 0; i < files.length; i++) {

			String name = files[i].getName();
			if (files[i].isDirectory()) {
				String dirPath = files[i].toString();
				System.out.println(dirPath);
				// The recursive call returns the running total, which replaces num so files after
				// a subdirectory continue numbering after its routes.
				num = getFiles(dirPath + "/");
			} else if (files[i].isFile() & name.endsWith(".txt")) {
				String data = null;
				File routeFile = new File(path, files[i].getName().toString());
				FileReader fr;
				try {
					fr = new FileReader(routeFile);
					BufferedReader br = new BufferedReader(fr);
					StringBuffer sb = new StringBuffer();
					try {
						// Lines are joined with no separator, so the JSON must still parse with
						// its line breaks removed.
						while ((data = br.readLine()) != null) {
							sb.append(data);
						}
						data = sb.toString();
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				Log.i("route", data);
				// A file that could not be opened leaves data null and is skipped.
				if (data != null) {

					Log.i("route", data);
					try {
						JSONObject jsonObject = new JSONObject(data);

						// Each file must hold an object with a "plan" array whose items carry
						// account, describe, finishtime, starttime and place; a missing key throws
						// JSONException.
						JSONArray jsonArray = jsonObject.getJSONArray("plan");
						Log.i("route", jsonArray.toString());
						// A JSONException leaves the route uncounted, and the next route takes its
						// place in plans.
						if (num == plans.length) {
							// Doubles capacity when full; for example, the 21st route finds num
							// equal to 20 and grows both arrays to 40.
							plans = Arrays.copyOf(plans, num * 2);
							plans_StationNum = Arrays.copyOf(plans_StationNum, num * 2);
						}
						// The row is sized to this route's station count, so the 10-wide default
						// row is replaced.
						plans[num] = new Station[jsonArray.length()];
						plans_StationNum[num] = jsonArray.length();
						for (int j = 0; j < jsonArray.length(); j++) {
							Log.i("route", "come for");
							jsonObject = jsonArray.getJSONObject(j);
							plans[num][j] = new Station();
							plans[num][j].setAccount(jsonObject
									.getString("account"));
							plans[num][j].setDescribe(jsonObject
									.getString("describe"));
							plans[num][j].setFinishTime(jsonObject
									.getString("finishtime"));
							plans[num][j].setStartTime(jsonObject
									.getString("starttime"));
							plans[num][j].setPlace(jsonObject
									.getString("place"));
							Log.i("route",
									"plans["
											+ Integer.toString(num)
											+"]["+ Integer.toString(j)+"]"
											+ plans[num][j].getPlace());
						}
						// Only a route whose stations were all read, and that has one, is listed.
						if (jsonArray.length() > 0) {
							this.routeName.add(files[i].getName().toString());
							num++;
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Log.i("route", "exception");
					}
					Log.i("route", "if finiish");
				}
			}

		}
		// The total also counts routes from any subdirectories, and the caller stores it as
		// routeNum.
		return num;
	}

	/* 初始化routeNum,routeName,firstStation,lastStation四个数组 */
	private void initArray() {
		// Without a saved account the files directory itself is scanned; with one, the account's
		// subfolder is.
		String path = getActivity().getFilesDir().toString();
		// 得到程序里面的用户信息文件存储的数据
		SharedPreferences sharedPreference = getActivity()
				.getSharedPreferences("login_config", Context.MODE_PRIVATE);
		String account = sharedPreference.getString("account", "");

		if (account != "") {
			path = getActivity().getFilesDir().toString() + "/" + account;
		}
		Log.i("route", path);
		routeNum = getFiles(path);
		Log.i("route", Integer.toString(routeNum));
		// 生成firstStation初始数据的List
		for (int routeId = 0; routeId < routeNum; routeId++) {
			// The first label joins the place and finish time of station 0, while the last label
			// uses the start time.
			String start = plans[routeId][0].getPlace() + " "
					+ plans[routeId][0].getFinishTime();
			firstStation.add(start);
		}
		// 生成lastStation初始数据的List
		for (int routeId = 0; routeId < routeNum; routeId++) {
			// The last station sits at count minus one; a three-station route reads
			// plans[routeId][2].
			String end = plans[routeId][plans_StationNum[routeId] - 1]
					.getPlace()
					+ " "
					+ plans[routeId][plans_StationNum[routeId] - 1]
							.getStartTime();
			lastStation.add(end);
		}
		Log.i("route", "initArray");
	}

	private void getStation() {
	}

	@Override
	public void onLogin(int code, GotyeUser currentLoginUser) {
		setErrorTip(1);
	}

	@Override
	public void onLogout(int code) {
		// A logout with code 0 leaves the banner unchanged.
		if (code != 0) {
			setErrorTip(0);
		}
	}

	@Override
	public void onReconnecting(int code, GotyeUser currentLoginUser) {
		setErrorTip(-1);
	}

	private void setErrorTip(int code)// 0:未连接 1:已连接 -1:正在连接
	{
		if (code == 1)// 已连接
		{
			getView().findViewById(R.id.error_tip).setVisibility(View.GONE);
		} else {
			getView().findViewById(R.id.error_tip).setVisibility(View.VISIBLE);
			if (code == -1)// 正在连接
			{
				getView().findViewById(R.id.loading).setVisibility(View.VISIBLE);
				((TextView) getView().findViewById(R.id.showText)).setText("连接中...");
				getView().findViewById(R.id.error_tip_icon)
						.setVisibility(View.GONE);
			} else// 未连接
			{
				getView().findViewById(R.id.loading).setVisibility(View.GONE);
				((TextView) getView().findViewById(R.id.showText))
						.setText("未连接");
				getView().findViewById(R.id.error_tip_icon).setVisibility(
						View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Unlike a list tap, this starts BubbleActivity with no "file" extra.
		case R.id.add:// 点击添加，打开计划编辑页面
		{
			Intent it = new Intent(getActivity(), BubbleActivity.class);
			startActivity(it);
		}
			break;

		default:
			break;
		}
	}

}
