/*
 * Collects a multi-stop travel plan page by page and sends it to a server. Each ViewPager page is
 * one station form, and views and plans are parallel lists indexed by currIndex. Whenever the
 * pager leaves a page, that page's form is read into a Station and stored at the same index. The
 * finish button saves the current page, turns every stored Station into JSON and posts it on a
 * worker thread. A Handler brings the reply back to the UI thread, where success caches the JSON
 * and opens the friend screen.
 */
package com.Valrivio.tourist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrivio.adapter.PlanViewPagerAdapter;
import com.Valrivio.cache.FileCache;
import com.Valrivio.common.ConstData;
import com.Valrivio.common.Station;
import com.Valrivio.http.HttpUtil;
import com.Valrivio.http.NetUtil;
import com.Valrivio.tourist.wheelview.PowerHallStrArrayDialog;
import com.Valrivio.util.FileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddplansActivity extends Activity{

	private ViewPager viewPager;
	/**
	 * Inflated station pages in pager order; entry i is the form for plans entry i.
	 */
	private List<View> views;
	/**
	 * Saved stations; a page is written here only when the pager moves away from it or finish is
	 * tapped, so this list can lag behind what is on screen.
	 */
	private List<Station> plans;
	private Station station;
	
	private LayoutInflater inflater;
	private View tempView;
	private EditText tvPlace;
	
	private String account;
	private TextView tvSTime;
	private TextView tvFTime;
	private EditText tvDescribe;
	private String stime,ftime,place,desc;
	
	/**
	 * Request body; the finish listener overwrites its "plan" key on each tap, and the success
	 * path caches and forwards this same object.
	 */
	private JSONObject jsonPlan = new JSONObject();
	private JSONArray jsonArrayPlan = new JSONArray();
	
	private Button finishBtn,nextBtn,cancelBtn;
	private TextView tvIndexStation;
	/**
	 * Index of the page whose form has not yet been saved; onPageSelected changes it only after
	 * storing that page.
	 */
	private int currIndex;//当前页
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addplans);
		// Buttons are wired first; their listeners use views and inflater only when clicked, and
		// InitViewPager fills both before then.
		InitButton();
		// InitData must run before InitViewPager, which uses currIndex (0) for the first page
		// label.
		InitData();
		InitViewPager();
	}
	private void InitButton(){
		nextBtn = (Button) findViewById(R.id.Btn_nextstation);
		finishBtn = (Button) findViewById(R.id.Btn_finishplans);
		cancelBtn = (Button) findViewById(R.id.Btn_cancelplans);
		nextBtn.setOnClickListener(new NextBtnOnClickListener());
		finishBtn.setOnClickListener(new FinishBtnOnClickListener());
		cancelBtn.setOnClickListener(new CancelBtnOnClickListener());
	}
	public void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.plans_tabpager);
		views = new ArrayList<View>();
			// 添加初始页视图
			inflater = getLayoutInflater();
			tempView =inflater.inflate(R.layout.station_layout, null);
			views.add(tempView);
			// 设置ViewPager的适配器
			viewPager.setAdapter(new PlanViewPagerAdapter(views));

			// 添加页卡切换监听
			viewPager.setCurrentItem(0);
			viewPager.setOnPageChangeListener(new PlanOnPageChangListener());
			
			tvSTime = (TextView) tempView.findViewById(R.id.station_stime);
			tvFTime = (TextView) tempView.findViewById(R.id.station_ftime);
			tvPlace = (EditText) tempView.findViewById(R.id.station_place);
			tvIndexStation = (TextView)tempView.findViewById(R.id.index_station);
			tvDescribe = (EditText) tempView.findViewById(R.id.station_desc);
			// The label shows the 1-based station number, so the first page shows 1.
			tvIndexStation.setText("\u95bf\u71b8\u67bb\u93b7\ufffd" + Integer.toString(currIndex+1) + "\u7ed4\ufffd");
	}
	private void InitData(){
		stime = "";
		ftime = "";
		place = "";
		desc = "";
		account = "";
		station = new Station(stime,ftime,place,desc,account);
		
	
		//添加数据
		plans = new ArrayList<Station>();
		// Starts with one blank Station so that index 0 exists and the first save of page 0
		// replaces it with set instead of appending.
		plans.add(new Station(stime,ftime,place,desc,account));
		currIndex = 0;
	
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.addplans, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * 在addplans页面选择出发时间
	 * @param v
	 */
	public void selectstime(View v) {
		// Looks the field up on the current page each time, because every page has its own copy of
		// the same view IDs.
		tvSTime = (TextView) views.get(currIndex).findViewById(R.id.station_stime);
		EditDateActivity.getDateDialog(AddplansActivity.this, tvSTime).show();
	}
	/**
	 * 在addplans页面选择结束时间
	 * @param v
	 */
	public void selectftime(View v) {
		tvFTime = (TextView) views.get(currIndex).findViewById(R.id.station_ftime);
		PowerHallStrArrayDialog.getDateDialog(AddplansActivity.this, tvFTime).show();
	}
	public class PlanOnPageChangListener implements ViewPager.OnPageChangeListener {
		/**
		 * 当页卡滑动过程中来回切换都会触发此方法
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * 当切换页卡时触发下面的方法
		 * position为当前页卡索引
		 */
		@Override
		public void onPageSelected(int position) {
			// currIndex still points at the page being left, so its fields are read before
			// currIndex moves to position.
			tvSTime = (TextView) views.get(currIndex).findViewById(R.id.station_stime);
			tvFTime = (TextView) views.get(currIndex).findViewById(R.id.station_ftime);
			tvPlace = (EditText) views.get(currIndex).findViewById(R.id.station_place);
			tvDescribe = (EditText) views.get(currIndex).findViewById(R.id.station_desc);
			
			stime = tvSTime.getText().toString();
			ftime = tvFTime.getText().toString();
			place = tvPlace.getText().toString();
			desc = tvDescribe.getText().toString();
			
			// Uses the activity's account field, which InitData sets to an empty string; the
			// finish listener writes the logged-in account into the JSON instead.
			station = new Station(stime,ftime,place,desc,account);
			
			// Pages added by the next button have no entry yet, so leaving page 1 while plans has
			// size 1 appends, while leaving page 0 replaces.
			if(currIndex >= plans.size())
		
			{
				plans.add(station);
			}else{
				
				plans.set(currIndex, station);
				
			}
			currIndex = position;
		}
		
	}
	public class NextBtnOnClickListener implements View.OnClickListener{

		//初始 "下一站" 按钮事件
		@Override
		public void onClick(View v) {
			// 判断当前位置
			if(currIndex < views.size() - 1)
			{
				//不为最后一页
				viewPager.setCurrentItem(currIndex + 1);
			}else
			{
				//新添视图
				tempView = inflater.inflate(R.layout.station_layout, null);
				//添加视图
				views.add(tempView);
				// 改变ViewPager的适配器
				viewPager.setAdapter(new PlanViewPagerAdapter(views));
				
				// The new adapter makes the pager show the added page; the move then goes through
				// onPageSelected, which saves the page being left.
				viewPager.setCurrentItem(currIndex + 1);
				
				//初始新视图内容
				tvSTime = (TextView) tempView.findViewById(R.id.station_stime);
				tvFTime = (TextView) tempView.findViewById(R.id.station_ftime);
				tvPlace = (EditText) tempView.findViewById(R.id.station_place);
				tvIndexStation = (TextView)tempView.findViewById(R.id.index_station);
				tvDescribe = (EditText) tempView.findViewById(R.id.station_desc);
				tvIndexStation.setText("\u95bf\u71b8\u67bb\u93b7\ufffd" + Integer.toString(currIndex+1) + "\u7ed4\ufffd");
			}
		}
	
	}
	public class FinishBtnOnClickListener implements View.OnClickListener{
		/**
		 * Reused for each station while the array is built.
		 */
		private JSONObject st ;
		/**
		 * Server reply, written by the worker thread.
		 */
		private String rt;
	
		@Override
		public void onClick(View v) {
			// Reads the logged-in account from the login_config preferences, or an empty string if
			// none is stored; this local shadows the activity's account field.
			String account = getSharedPreferences("login_config",MODE_PRIVATE).getString("account", "");
			tvSTime = (TextView) views.get(currIndex).findViewById(R.id.station_stime);
			tvFTime = (TextView) views.get(currIndex).findViewById(R.id.station_ftime);
			tvPlace = (EditText) views.get(currIndex).findViewById(R.id.station_place);
			tvDescribe = (EditText) views.get(currIndex).findViewById(R.id.station_desc);
			
			stime = tvSTime.getText().toString();
			ftime = tvFTime.getText().toString();
			place = tvPlace.getText().toString();
			desc = tvDescribe.getText().toString();
			
			station = new Station(stime,ftime,place,desc,account);
			
				// 当前页已有站点时覆盖，否则追加
				if(currIndex >= plans.size()){
					plans.add(station);
				}else{
					plans.set(currIndex, station);
				}
		
				// Every saved station becomes one JSON object in the "plan" array, built anew on each tap.
				jsonArrayPlan = new JSONArray();
				for(Station bean : plans){
					st = new JSONObject();
					try {
					st.put("place", bean.getPlace());
					st.put("starttime", bean.getStartTime());
					st.put("finishtime", bean.getFinishTime());
					st.put("describe", bean.getDescribe());
					// Every entry gets the account read in this click, not the one stored in the
					// Station.
					st.put("account", account);
					Log.i("plan", st.toString());
					jsonArrayPlan.put(st);
					}catch (JSONException e) {
		                e.printStackTrace();
		            } 
				}
				try {
					jsonPlan.put("plan", jsonArrayPlan);
					Log.i("plan", jsonPlan.toString());
				}catch (JSONException e) {
	                e.printStackTrace();
	            }
				// The request is sent only when NetUtil reports a connection; otherwise the tap
				// ends here with no message.
				if(NetUtil.NetWorkStatus(AddplansActivity.this)){
					new Thread(runnable).start();
				}
		}
		
	 /**
	  * Runs off the UI thread because addPlan waits on a network call; the reply goes back in the
	  * message bundle under "value".
	  */
	 private Runnable runnable = new Runnable() {  
		    @Override  
		    public void run() {  
		          
		        rt = addPlan(jsonPlan);  
		        Message msg = new Message();  
		        Bundle data = new Bundle();  
		        data.putString("value", rt);  
		        msg.setData(data);  
		        handler.sendMessage(msg);  
		    }  
		}; 
			/**
			 * Created with the listener during onCreate on the UI thread, so handleMessage runs
			 * there and may show toasts and start activities.
			 */
			private Handler handler = new Handler() {  
		        @Override  
		        public void handleMessage(Message msg) {  
		            String val = msg.getData().getString("value");  
		            Log.i("duan","addplan"+val);  
		            // Success is recognised only by an exact match with one fixed reply string;
		            // any other reply takes the failure toast.
		            if(val.equals("\u95bf\u71b8\u67bb\u93b7\u950b\u69e7\u93c5\u6397\u6553\u951f\ufffd")){
		            	Toast.makeText(AddplansActivity.this, "\u95bf\u71b8\u67bb\u93b7\u950b\u69e7\u93c5\u6397\u6553\u93c2\u3086\u5af9\u95bf\u71c2\u62f7", Toast.LENGTH_SHORT).show();
		            	FileCache fileCache = new FileCache();
		            	String dirString = fileCache.getCacheDir();
		            	// Caches the submitted JSON as plan.json in the cache directory before
		            	// leaving the screen.
		            	FileHelper.writeFile(dirString+"plan.json", jsonPlan.toString());
		            	FileHelper.readFile(dirString);
		            	Log.i("login", dirString);
		            	Intent intent = new Intent();
						intent.putExtra("addplan", jsonPlan.toString());
						intent.setClass(AddplansActivity.this, PlanFriendActivity.class);  
						// If PlanFriendActivity is already in the task, the activities above it,
						// including this one, are removed.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
		            }else{
		            	Toast.makeText(AddplansActivity.this, "\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u7f01\u7091\u5d86\u5af9\u9369\u4ecb\u6553\u951f\ufffd", Toast.LENGTH_SHORT).show();
		            }
		        }
		 };
	 private String addPlan(JSONObject jsonObject) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("addPlan", jsonObject.toString());
			Log.i("duan","addpan:"+jsonObject.toString());
			// Posts the JSON text as the single form field addPlan to the addplan endpoint on port
			// 8080 of the host in ConstData.url, encoded as UTF-8, and returns the reply text.
			String result = HttpUtil.queryStringForPost("http://"+ConstData.url+":8080/TouristServer/addplan", params, "utf-8");
			return result;
			 
		}
	
	}
	public class CancelBtnOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Drops the entered stations and closes the screen; nothing is saved or sent.
			plans = null;
			station = null;
			AddplansActivity.this.finish();
		}
		
	}
}
