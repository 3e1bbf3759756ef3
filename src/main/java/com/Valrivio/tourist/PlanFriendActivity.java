/*
 * Shows, for each stop of a trip plan passed in by the caller, how many other users share that
 * stop and who they are. onCreate reads the plan JSON from the intent and, when the network check
 * passes, starts a worker thread that posts the plan to the server. The reply comes back to the
 * UI-thread handler as the "value" string of a Message. The handler stores it in planFriend and
 * calls showPlanFriend, which parses both JSON strings into stList and the parallel stFriend list,
 * starts the avatar download and binds the list view. Tapping a row opens the stop's detail screen
 * with that stop's friend array.
 */
package com.Valrivio.tourist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.Valrivio.adapter.PlanFriendAdapter;
import com.Valrivio.common.ConstData;
import com.Valrivio.common.Station;
import com.Valrivio.http.HttpUtil;
import com.Valrivio.http.NetUtil;
import com.Valrivio.util.FileManager;
import com.Valrivio.util.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanFriendActivity extends Activity 
{
    /**
     * Raw JSON reply from the friend query, set by the handler and read by showPlanFriend.
     */
    private String planFriend;
    /**
     * Plan JSON from the "addplan" extra; sent to the server unchanged and parsed again in
     * showPlanFriend, which expects a "plan" array of objects with account, starttime, finishtime
     * and place.
     */
    private String plan;
    
    /**
     * One Station per plan entry, in plan order.
     */
    private List<Station> stList;
    /**
     * Deduplicated friend array of each stop as a JSON string, at the same index as its Station in
     * stList, so one row position selects both.
     */
    private List<String> stFriend;
    private ListView mListView;
    private PlanFriendAdapter adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.friends_layout);
	
	mListView = (ListView) findViewById(R.id.listview);
	
	plan = this.getIntent().getStringExtra("addplan");
	
	stList = new ArrayList<Station>();
	stFriend = new ArrayList<String>();
	
	Log.i("PlanFriendActivity", "frist:"+plan);
	//工作线程开启
	if(NetUtil.NetWorkStatus(PlanFriendActivity.this))
	{
	    // Without a network the query is never made, so no message reaches the handler and the
	    // list is never filled.
	    Thread thread = new Thread(runnable);
	    thread.start();
	}
    }
    
    /**
     * Created during field initialization on the UI thread, so handleMessage runs there and may
     * touch views; a null reply only produces an error toast.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Bundle data = msg.getData();
            planFriend = data.getString("value");
            Log.i("PlanFriendActivity", "val:"+planFriend);
            if(planFriend == null)
            {
        	Toast.makeText(PlanFriendActivity.this, "错误！", Toast.LENGTH_SHORT).show();
            }
            else
            {
        	//在界面显示匹配的小伙伴
        	showPlanFriend();		
            }			
        }
    };
    
    /**
     * 在界面根据行程匹配结果显示小伙伴信息
     */
    private void showPlanFriend()
    {
	try 
	{
	    // Parsing the plan here means a missing key or non-object entry throws JSONException,
	    // which aborts the whole display and leaves the list unbound.
	    JSONObject jsonObject = new JSONObject(plan);
	    //获取待加入的行程
	    JSONArray jsonArray = jsonObject.getJSONArray("plan");
	    
	    Log.i("PlanFriendActivity", jsonArray.toString());
	    // 将加入行程，以列表形式显示。
	    for (int i = 0; i < jsonArray.length(); i++) 
	    {
		Log.i("PlanFriendActivity", "come for");
		Station st = new Station();

		JSONObject info = jsonArray.getJSONObject(i);
		st.setAccount(info.getString("account"));
		st.setFinishTime(info.getString("finishtime"));
		st.setStartTime(info.getString("starttime"));
		st.setPlace(info.getString("place"));

		stList.add(st);
		
		Log.i("PlanFriendActivity", st.toString());
	    }
	    
	    //获取小伙伴列表
	    jsonObject = new JSONObject(planFriend);
	    Log.i("PlanFriendActivity", "planFriend:"+jsonObject.toString());
	    // The reply is expected as an object whose "friend" member maps each place string from the
	    // plan to an array of objects with an "account" field.
	    jsonObject = jsonObject.getJSONObject("friend");
	    
	    Log.i("PlanFriendActivity", "friend:"+jsonObject.toString());
	    
	    Log.i("PlanFriendActivity", "size of stList:"+String.valueOf(stList.size()));
	    
	    // Accounts whose avatars will be downloaded: at most two per stop, taken from the first
	    // two entries of its deduplicated array.
	    List<String> accountList = new ArrayList<String>();
	    
	    //将每个站点的小伙伴数放入stList
	    for (int i = 0; i < stList.size(); i++) 
	    {		
		Log.i("PlanFriendActivity", "place"+stList.get(i).getPlace().toString());
		// getJSONArray throws if a place has no key in the reply, which ends processing for that
		// stop and all later ones.
		jsonArray = jsonObject.getJSONArray(stList.get(i).getPlace().toString());	//根据站点，获取相应的小伙伴列表
		
		jsonArray = getNewFriend(jsonArray);		//去重后的
		
		// Example: a stop listing accounts a, me, b, a, where me is the logged-in user, becomes
		// [a, b] after getNewFriend, so the row reads "2个小伙伴" with icons a and b.
		stList.get(i).setDescribe(String.valueOf(jsonArray.length())+"个小伙伴");
		
		if(jsonArray.length() >= 2)
		{		    
		    //获取小伙伴头像
		    stList.get(i).setIcon0(jsonArray.getJSONObject(0).getString("account"));
		    accountList.add(jsonArray.getJSONObject(0).getString("account"));
		    stList.get(i).setIcon1(jsonArray.getJSONObject(1).getString("account"));
		    accountList.add(jsonArray.getJSONObject(1).getString("account"));
		}	
		else if(jsonArray.length() == 1)
		{		    
		    //获取小伙伴头像
		    stList.get(i).setIcon0(jsonArray.getJSONObject(0).getString("account"));
		    accountList.add(jsonArray.getJSONObject(0).getString("account"));
		    // The literal text "null", not a null reference, is stored for an empty icon slot.
		    stList.get(i).setIcon1("null");
		}
		else
		{
		    stList.get(i).setIcon0("null");
		    stList.get(i).setIcon1("null");
		}	

		// Added for every stop, including ones with no friends, so stFriend stays index-aligned
		// with stList.
		stFriend.add(jsonArray.toString());

		Log.i("PlanFriendActivity", "find friend list");
	    }
	    
	    for(int i = 0; i < stList.size(); i++)
	    {
		Log.i("PlanFriendActivity", stList.get(i).getDescribe());
	    }
	    

	    //在还留在本界面的时候就去下载头像，没有小伙伴时不下载
	    if(!accountList.isEmpty())
		new DownloadImageTask().execute(accountList.toString());
	    
	    // The list is bound right away, without waiting for the download to finish.
	    adapter = new PlanFriendAdapter(PlanFriendActivity.this, stList);

	    mListView.setAdapter(adapter);
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
		{
		    //将站点和小伙伴列表传给站点详细信息界面
		    Intent it = new Intent();
		    // The clicked row position is used directly as the index into both stFriend and
		    // stList.
		    it.putExtra("stFriend", stFriend.get(position));
		    it.putExtra("station", stList.get(position).getPlace());
		    
		    it.setClass(PlanFriendActivity.this, StationFriendActivity.class);
		    startActivity(it);
		}
	    });
	} 
	catch (JSONException e) 
	{
	    e.printStackTrace();
	} 
    }       
    
    /**
     * 实现去除jsonarray中的重复account
     * @param jsonArray, 待处理的数组
     * @return newJSONArray， 处理后的数组
     */
    private JSONArray getNewFriend(JSONArray jsonArray)
    {
	// Keeps the first entry of each account in original order and drops entries of the logged-in
	// account. Example: [a, me, b, a] with stored account me gives [a, b].
	JSONArray newJSONArray = new JSONArray();
	List<String> nameList = new ArrayList<String>(); //先存放account，用于判断是否重复
	
	Log.i("PlanFriendActivity", "old json:"+jsonArray.toString());
	
	//获取登录用户的account，从而实现不添加自身到小伙伴列表。
	SharedPreferences users_sp = PlanFriendActivity.this.getSharedPreferences("login_config", MODE_PRIVATE);
	String account = users_sp.getString("account", "");
	
	for(int i = 0; i < jsonArray.length(); i++)
	{
	    try  
	    {
		// A JSONException on one entry skips only that entry; the loop carries on.
		String newAccount = jsonArray.getJSONObject(i).getString("account");
		
		if(newAccount.equals(account) ||nameList.contains(newAccount))    //如果是自身或已存在
		{
		    //不做处理
		}
		else
		{
		    nameList.add(newAccount);
		    newJSONArray.put(jsonArray.getJSONObject(i));
		}

	    } 
	    catch (JSONException e)   
	    {  
		e.printStackTrace();  
	    }
	}
	
	Log.i("PlanFriendActivity", "new json:"+newJSONArray.toString());
	
	return newJSONArray;
    }
    
    /**
     * 获取json对象，待处理
     */
    private Runnable runnable = new Runnable() 
    {
	@Override
	public void run() 
	{
	    // The blocking POST runs here, off the UI thread; the result is handed to handler instead
	    // of updating views from this thread.
	    String rt = queryFriend(plan);
	
	    //消息的存储
	    Message msg = new Message(); //消息对象
	    
	    Bundle data = new Bundle();
	    data.putString("value", rt);
	    msg.setData(data);
	    handler.sendMessage(msg); 
	}
    };
    
    /**
     * 根据用户行程，查询小伙伴
     * @param jsonObject, 待查询的json内容
     * @return 返回小伙伴json格式的字符串
     */
    private String queryFriend(String jsonObject)
    {	    
	Log.i("PlanFriendActivity", "jsonObject:"+jsonObject);
	Map<String, String> rawParams = new HashMap<String, String>();
	rawParams.put("queryfriend", jsonObject);
	// Sends the plan JSON as the single form field "queryfriend" to the server's queryfriend
	// endpoint, UTF-8 encoded; the body returned is what showPlanFriend parses.
	String result = HttpUtil.queryStringForPost("http://" + ConstData.url + ":8080/TouristServer/queryfriend", rawParams, "utf-8");
	
	Log.i("PlanFriendActivity", "result:"+result);
	
	return result;
    }
    
    /**
     * 图片下载工作线程
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> 
    {
	@Override
		protected Bitmap doInBackground(String... params) 
	{
		    String urlPath = null;
		    Bitmap bitmap = null;
		    
		    // Expects one argument: a List.toString() of account names.
		    String accountList = params[0];
		    
		    if(accountList.startsWith("["))
		    {
			accountList = accountList.substring(1);
		    }
		    if(accountList.endsWith("]"))
		    {
			accountList = accountList.substring(0, accountList.length()-1); 
		    }
		    
		    //List.toString()以", "分隔各个account
		    String[] accounts = accountList.split(",\\s*");
		    
		    for(String account:accounts)
		    {
			// Each account's image is fetched from the server's head path as the account name plus
			// .jpg and saved locally under "head" with the same file name.
			urlPath = "http://" + ConstData.url + ":8080/TouristServer/head/"+account+".jpg";
			
			//从服务器下载小伙伴头像
			InputStream is = HttpUtils.getInputStream(urlPath);

			//将bitmap放入内存
			bitmap = BitmapFactory.decodeStream(is);
			try
			{
			    if(is != null) is.close();
			}
			catch (IOException e)
			{
			    e.printStackTrace();
			}

			//保存头像文件到head目录下
			FileManager.saveImage(bitmap, "head", account+".jpg");
		    }	    
		    
		    // Only the last decoded bitmap is returned, and onPostExecute does nothing with it;
		    // the saved files are the output that matters.
		    return bitmap;
	}
		
	@Override
		protected void onPostExecute(Bitmap result) 
	{	
	}
    }
    
    @Override    
    public boolean onKeyDown(int keyCode, KeyEvent event){    
         boolean result = true;   
   
         switch(keyCode)    
         {    
             case KeyEvent.KEYCODE_BACK:    
                       
                  // Back opens MainActivity and finishes this screen rather than returning to the
                  // previous one; the key is reported as handled.
                  Intent it = new Intent(PlanFriendActivity.this,MainActivity.class);    
                  startActivity(it);      
                  PlanFriendActivity.this.finish();   
                  result = true;
                  break;
             default:
                 // All other keys get the default handling.
                 result = super.onKeyDown(keyCode, event); 
                 break;
         }    
   
         return result;    
    } 

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.friend, menu);
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
	// Handle action bar item clicks here. The action bar will
	// automatically handle clicks on the Home/Up button, so long
	// as you specify a parent activity in AndroidManifest.xml.
	int id = item.getItemId();

	//noinspection SimplifiableIfStatement
	if (id == R.id.action_settings) 
	{
	    // The settings item is consumed without any action.
	    return true;
	}

	return super.onOptionsItemSelected(item);
    }
}
