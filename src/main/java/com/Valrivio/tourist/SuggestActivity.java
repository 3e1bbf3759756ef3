/*
 * Sends the text typed into a feedback box to the server. A finish click starts a worker thread
 * only when NetUtil reports a network. That thread posts the account and text over HTTP and hands
 * the reply string to a Handler as a Bundle value. The Handler runs on the thread that created the
 * activity, shows a toast and opens MainActivity when the reply is "suggested", and otherwise only
 * logs.
 */
package com.Valrivio.tourist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.Valrivio.common.ConstData;
import com.Valrivio.http.HttpUtil;
import com.Valrivio.http.NetUtil;

import java.util.HashMap;
import java.util.Map;

public class SuggestActivity extends Activity implements View.OnClickListener {
	private ImageView finishBn;
	private EditText suggestEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_suggest);
		initView();
	}

	private void initView() {
		finishBn = (ImageView) findViewById(R.id.finish);
		suggestEt = (EditText) findViewById(R.id.suggest);
		finishBn.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.suggest, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish:
			// With no network the click does nothing and gives no feedback.
			if(NetUtil.NetWorkStatus(this)){//存在可用网络时
				new Thread(runnable).start();//请求服务器	
			}		
			break;
		default:
			break;
		}

	}

	/**
	 * Created with the activity, so handleMessage runs on the UI thread where toasts and
	 * startActivity are allowed.
	 */
	private Handler handler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(Message msg) {
			// Any reply other than "suggested" only logs and leaves the user on this screen.
			if (msg.getData().getString("value").equals("suggested")) {
				Toast.makeText(SuggestActivity.this, "OK",Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(SuggestActivity.this,
						MainActivity.class);
				startActivity(intent);
				Log.i("MineFragment", "true");
			} else {
				Log.i("MineFragment", "flase");
			}
		}
	};

	private Runnable runnable = new Runnable() {
		public void run() {
			// The HTTP call runs here, off the UI thread, and only the result string crosses back
			// through the message.
			String rt = suggest();
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", rt);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	private String suggest() {
		SharedPreferences sharedPreference = getSharedPreferences(
				"login_config", Context.MODE_PRIVATE);
		// 得到程序里面的用户信息文件存储的数据
		String account = sharedPreference.getString("account", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("suggest", suggestEt.getText().toString());
		// The request goes to ConstData.url on port 8080, with the account and suggest text posted
		// as form fields in UTF-8.
		String httpUrl = "http://" + ConstData.url + ":8080/TouristServer/suggest";
		String result = HttpUtil.queryStringForPost(httpUrl, params, "utf-8");
		Log.i("suggest","suggest:" + result);
		return result;
	}
}
