package com.Valrivio.tourist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrivio.adapter.BubbleAdapter;
import com.Valrivio.common.ConstData;
import com.Valrivio.common.Station;
import com.Valrivio.http.HttpUtil;
import com.Valrivio.http.NetUtil;
import com.pgyersdk.Pgy;
import com.pgyersdk.crash.PgyCrashManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BubbleActivity extends Activity implements View.OnClickListener {

	private BubbleAdapter adapter;
	private ListView listView;
	private Button matchBtn;
	private TextView finishTv;
	/**
	 * stime, ftime, place and desc hold the last values returned by StationActivity; upLoadFlag is
	 * either "UPLOADED" or "UNUPLOAD" and becomes the prefix of a new route file's name.
	 */
	private String stime, ftime, place, desc, account, upLoadFlag, fileName;
	/**
	 * Backing list for the adapter; every edit goes through this same list, so
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	private List<Station> plan;
	private List<Station> plans;

	/**
	 * Stays true until a file name arrives or the new route is first saved. saveRoute uses it to
	 * choose between writing a new numbered file and overwriting fileName.
	 */
	private boolean newRoute = true;
	/**
	 * Set by onClick to tell the handler which screen to open after saving.
	 */
	private boolean finishFlag, matchFlag;
	/**
	 * Row tapped last, kept so onActivityResult knows which station to replace or whether to
	 * append.
	 */
	private int position_temp;
	/**
	 * Shared by onClick, the worker thread and the handler; each click replaces its "plan" key
	 * before the thread starts.
	 */
	private JSONObject jsonPlan = new JSONObject();
	private JSONArray jsonArrayPlan = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bubble);

		plan = new ArrayList<Station>();

		finishFlag = false;
		matchFlag = false;

		initView();
		setValue();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listview);
		matchBtn = (Button) findViewById(R.id.match);
		finishTv = (TextView) findViewById(R.id.ok);
		matchBtn.setOnClickListener(this);
		finishTv.setOnClickListener(this);
	}

	private void setValue() {
		account = getSharedPreferences("login_config", MODE_PRIVATE)
				.getString("account", "");
		// A null extra means a new route: nothing is loaded and newRoute stays true.
		fileName = getIntent().getStringExtra("file");
		Log.i("bubbleActivity", "filename:" + fileName);
		if (fileName != null) {
			newRoute = false;
			String data = null;
			// Routes are stored per account under the app's private files directory, e.g.
			// files/<account>/UPLOADED_3.txt.
			File file1 = new File(getFilesDir().toString() + "/" + account,
					fileName);
			try {
				FileReader fr = new FileReader(file1);
				BufferedReader br = new BufferedReader(fr);
				StringBuffer sb = new StringBuffer();
				try {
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

			Log.i("bubbleActivity", String.valueOf(data));
			// If the file cannot be opened, data stays null and the list starts empty.
			if (data != null) {

				Log.i("bubbleActivity", data);

				try {

					// 创建json数组并解析数据
					JSONObject jsonObject = new JSONObject(data);
					JSONArray jsonArray = jsonObject.getJSONArray("plan");
					Log.i("bubbleActivity", jsonArray.toString());
					// A missing key in any entry throws and ends the loop; stations already added
					// stay in plan.
					for (int i = 0; i < jsonArray.length(); i++) {
						Log.i("bubbleActivity", "come for");
						Station st = new Station();
						JSONObject info = jsonArray.getJSONObject(i);
						st.setAccount(info.getString("account"));
						st.setDescribe(info.getString("describe"));
						st.setFinishTime(info.getString("finishtime"));
						st.setStartTime(info.getString("starttime"));
						st.setPlace(info.getString("place"));
						plan.add(st);
						Log.i("bubbleActivity", st.toString());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		adapter = new BubbleAdapter(this, plan);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("bubbleActivity", Integer.toString(position));

				// Saved for onActivityResult, which receives no position of its own.
				position_temp = position;
				Station tempStation = new Station();
				// The row's station as edited so far; the add row past the last one opens empty.
				if (position < plan.size()) {
					tempStation = plan.get(position);
				}

				Intent it = new Intent(BubbleActivity.this,
						StationActivity.class);
				it.putExtra("tempStartTime", tempStation.getStartTime());
				it.putExtra("tempFinishTime", tempStation.getFinishTime());
				it.putExtra("tempPlace", tempStation.getPlace());
				it.putExtra("tempDescribe", tempStation.getDescribe());
				// Request code 0 is not checked later; onActivityResult looks only at the result
				// code.
				startActivityForResult(it, 0);

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.bubble, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Read again here so the serialized entries and the save folder use the current login.
		account = getSharedPreferences("login_config", MODE_PRIVATE)
				.getString("account", "");
		// Every entry is stamped with the currently logged-in account, replacing any account
		// stored in the loaded file. The array is built anew on each click.
		jsonArrayPlan = new JSONArray();
		for (Station bean : plan) {
			JSONObject st = new JSONObject();

			try {
				st.put("place", bean.getPlace());
				st.put("starttime", bean.getStartTime());
				st.put("finishtime", bean.getFinishTime());
				st.put("describe", bean.getDescribe());
				st.put("account", account);
				Log.i("bubbleActivity", st.toString());
				jsonArrayPlan.put(st);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			jsonPlan.put("plan", jsonArrayPlan);
			Log.i("bubbleActivity", jsonPlan.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Both buttons take the same upload path and differ only in the flags that choose the next
		// screen.
		switch (v.getId()) {
		case R.id.ok:

			// When the check fails, only upLoadFlag is set; saving and navigation happen in the
			// handler, so neither runs on this path.
			if (NetUtil.NetWorkStatus(BubbleActivity.this)) {
				new Thread(runnable).start();
			} else {
				upLoadFlag = "UNUPLOAD";
			}
			finishFlag = true;
			matchFlag = false;
			// Nothing in this activity re-enables the button.
			finishTv.setEnabled(false);
			break;
		case R.id.match:

			if (NetUtil.NetWorkStatus(BubbleActivity.this)) {
				new Thread(runnable).start();
			} else {
				upLoadFlag = "UNUPLOAD";
			}
			finishFlag = false;
			matchFlag = true;
			matchBtn.setEnabled(false);

			break;

		default:
			break;
		}

	}

	/**
	 * Runs the blocking HTTP call off the main thread and hands the reply to handler in a Bundle
	 * under "value".
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			String rt = addPlan(jsonPlan);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", rt);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Created with no looper argument while the activity is constructed, so it runs on the main
	 * thread and may touch views and start activities.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String val = msg.getData().getString("value");
			// Only an exact match with the success text counts as uploaded; any other reply is
			// treated as failure, and the route is still saved locally.
			if (val.equals("添加成功")) {
				Toast.makeText(BubbleActivity.this, "添加成功", Toast.LENGTH_SHORT)
						.show();
				upLoadFlag = "UPLOADED";
			} else {
				Toast.makeText(BubbleActivity.this, "添加失败！", Toast.LENGTH_SHORT)
						.show();
				upLoadFlag = "UNUPLOAD";
			}

			Log.i("bubbleActivity", "account:" + newRoute);
			if (newRoute) {
				Log.i("bubbleActivity", "handleMessage if 1111");
				// The count of .txt files picks the new file's number, e.g. two existing files
				// give a name ending in _3.txt.
				int num = getFiles(getFilesDir().toString() + "/" + account);
				saveRoute(
						BubbleActivity.this,
						jsonPlan.toString(),
						upLoadFlag,
						num,
						fileName, newRoute, account);
				// Later saves of this route overwrite the file just written.
				fileName = upLoadFlag + "_" + (num + 1) + ".txt";
				newRoute = false;
				Log.i("bubbleActivity", "handleMessage if 1");
			} else {
				// An existing route is rewritten under its current name, so its prefix stays the
				// same even if the upload outcome changed.
				saveRoute(
						BubbleActivity.this,
						jsonPlan.toString(),
						upLoadFlag,
						getFiles(getFilesDir().toString() + "/" + account),
						fileName, newRoute, account);
				Log.i("bubbleActivity", "handleMessage if 2");
			}

			// finishFlag returns to MainActivity; matchFlag passes the plan JSON to
			// PlanFriendActivity as the "addplan" extra.
			if (finishFlag) {
				Intent intent = new Intent(BubbleActivity.this,
						MainActivity.class);
				startActivity(intent);
			} else if (matchFlag) {
				Intent intent = new Intent();
				intent.putExtra("addplan", jsonPlan.toString());
				intent.setClass(BubbleActivity.this, PlanFriendActivity.class);
				Log.i("bubbleActivity", "addplan:" + jsonPlan.toString());
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK changes the list; any other result leaves plan as it was.
		switch (resultCode) {
		case RESULT_OK:
			stime = data.getExtras().getString("starttime");
			ftime = data.getExtras().getString("finishtime");
			place = data.getExtras().getString("place");
			desc = data.getExtras().getString("desc");
			// The account is left empty because onClick stamps the logged-in account on every
			// entry when serializing.
			Station st = new Station(stime, ftime, place, desc, "");
			// The add row sits one past the last station, so its position equals plan.size(): with
			// two stations, tapping row 2 appends a third.
			if (position_temp < plan.size()) {

				plan.set(position_temp, st);
			} else {
				plan.add(st);
			}

			listView.refreshDrawableState();
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	/**
	 * Counts the .txt files directly inside path, creating the directory first if needed, e.g.
	 * UPLOADED_1.txt and UNUPLOAD_2.txt give 2; files inside subfolders do not add to the returned
	 * count.
	 */
	private int getFiles(String path) {
		int num = 0;
		File file = new File(path);

		if (!file.isDirectory()) {
			file.mkdirs();
		}
		File[] files = file.listFiles();// 获取目录下的所有文件或文件夹
		for (int j = 0; j < files.length; j++) {// 循环遍历文件夹或文件
			String name = files[j].getName();
			if (files[j].isDirectory()) {// 判断是文件还是文件夹

				String dirPath = files[j].toString();
				System.out.println(dirPath);
				getFiles(dirPath + "/");// 递归遍历子文件夹
			} else if (files[j].isFile() & name.endsWith(".txt")) {// 判断是否txt文件

				num++;
			}
		}
		return num;
	}

	/**
	 * Sends the whole plan JSON as the form field "addPlan" in a POST to addplan on port 8080 of
	 * the host in ConstData.url, UTF-8 encoded, and returns the response text.
	 */
	private String addPlan(JSONObject jsonObject) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("addPlan", jsonObject.toString());
		Log.i("bubbleActivity", "addpan:" + jsonObject.toString());
		String result = HttpUtil.queryStringForPost("http://" + ConstData.url
				+ ":8080/TouristServer/addplan", params, "utf-8");
		Log.i("bubbleActivity", result);
		return result;
	}

	/**
	 * Writes route into the account's folder under the app files directory, creating the folder if
	 * needed; returns true on success, or reports the exception through PgyCrashManager and
	 * returns false.
	 */
	public static boolean saveRoute(Context context, String route,
			String flag, int num, String filename, boolean newRoute,
			String myAccount) {
		String path = context.getFilesDir() + "/" + myAccount;
		File fileFolder = new File(path);
		Log.i("bubbleActivity", "saveRoute:" + path);
		if (!fileFolder.exists() || !fileFolder.isDirectory()) {
			fileFolder.mkdirs();
		}

		if (newRoute) {
			// Names follow <flag>_<num+1>.txt, e.g. flag UPLOADED with num 3 gives UPLOADED_4.txt.
			String newFileName = flag + "_" + (num + 1) + ".txt";

			File file = new File(path, newFileName);
			try {
				FileWriter fw = new FileWriter(file);
				fw.write(route);

				fw.close();
			} catch (Exception e) {
				e.printStackTrace();
				Pgy.init(context, ConstData.pgyId);
				PgyCrashManager.reportCaughtException(context, e);
				return false;
			}
		} else {
			// FileWriter truncates the existing file, so its previous contents are fully replaced.
			File file = new File(path, filename);
			try {
				FileWriter fw = new FileWriter(file);
				fw.write(route);

				fw.close();
			} catch (Exception e) {
				e.printStackTrace();
				Pgy.init(context, ConstData.pgyId);
				PgyCrashManager.reportCaughtException(context, e);
				return false;
			}
		}
		return true;
	}

}
