/*
 * Registers a new account: the user can request an ID code for the phone number typed in, then
 * submit password, nickname, sex and agreement. Both requests go through post, which runs the HTTP
 * call on a worker thread and delivers the reply string to a UI-thread Handler. idCodeHandler just
 * shows the reply, while handler maps the registration reply to a toast and, on success, opens
 * MainActivity.
 */
package com.Valrivio.tourist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.Valrivio.common.ConstData;
import com.Valrivio.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends Activity {
	
	private String password;
	private Button sendIDCodeBtn, registerBtn;
	private EditText accountEt;
	private String account;
	private String nick;
	/**
	 * Sent as the "sex" form field: "0" when the female radio is checked, "1" otherwise.
	 */
	private String sex = "1";	//默认为男性
	
	//处理注册结果
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The reply must exactly match one of two status strings; any other text is reported
			// as a failed registration.
			String val = msg.getData().getString("value");
			if(val.equals("已注册"))
			{
				Toast.makeText(RegisterActivity.this, "账号已注册！", Toast.LENGTH_SHORT).show();
			}
			else if(val.equals("成功"))
			{
				Toast.makeText(RegisterActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
				// This screen is not finished here, so Back from MainActivity returns to it.
				startActivity(intent);
			}
			else
			{
				Toast.makeText(RegisterActivity.this, "注册失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	//显示验证码请求结果
	private Handler idCodeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Shows the server's reply text as it is.
			Toast.makeText(RegisterActivity.this, msg.getData().getString("value"), Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		
		accountEt = (EditText)findViewById(R.id.register_account);
		
		sendIDCodeBtn = (Button)findViewById(R.id.register_send_IDcode);
		sendIDCodeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only emptiness is checked before requesting a code; the number's format is left
				// to the server.
				if(accountEt.getText().toString().equals(""))
				{
					Toast.makeText(RegisterActivity.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					getIDcode();
				}
			}
		});
		
		registerBtn = (Button)findViewById(R.id.rigister_btn_register);
		registerBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//获取账户、密码和昵称
				EditText passwordEt = (EditText)findViewById(R.id.register_password);
				EditText nickEt = (EditText)findViewById(R.id.register_nick);
				
				CheckBox userAgree = (CheckBox)findViewById(R.id.register_useragree_cb);
				
				//获取性别
				RadioGroup group = (RadioGroup)findViewById(R.id.register_radiogroup);
				// This listener keeps sex current for later changes, and it is attached again on
				// every register click.
				group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if(checkedId == R.id.register_radio_female)
						{
							sex = "0";
						}
						else
						{
							sex = "1";
						}
					}
				});
				// A choice made before this first click counts as well.
				sex = group.getCheckedRadioButtonId() == R.id.register_radio_female ? "0" : "1";
				
				// Fields are read on each click, so the latest contents are the ones sent.
				password = passwordEt.getText().toString();
				account = accountEt.getText().toString();
				nick = nickEt.getText().toString();
				
				// Only the password field is checked for emptiness, before the agreement box.
				if(passwordEt.getText().toString().equals(""))
				{
					Toast.makeText(RegisterActivity.this, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
				}
				else if(!userAgree.isChecked())
				{
					Toast.makeText(RegisterActivity.this, "请同意用户协议", Toast.LENGTH_SHORT).show();
				}	
				else
				{
					Map<String, String> params = new HashMap<String, String>();
					params.put("account", account);
					params.put("password", password);
					params.put("nick", nick);
					params.put("sex", sex);
					// Posts the four fields to the server's register job; the reply goes to
					// handler.
					post("register", params, handler);
				}
			}
		});
		
	}
	
    public void getIDcode()
    {
    	// Only the typed account is sent, as "account", to the idcode job.
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("account", accountEt.getText().toString());
    	post("idcode", params, idCodeHandler);
    }

	/**
	 * Posts params to the server's job on a worker thread and hands the reply to target as "value".
	 */
	private void post(final String job, final Map<String, String> params, final Handler target)
	{
		// Each call starts its own thread, so repeated clicks run parallel requests and each reply
		// arrives as a separate message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The URL is built from ConstData.url, port 8080 and the job name; e.g. job
				// "register" ends in /TouristServer/register.
				String rt = HttpUtil.queryStringForPost("http://"+ConstData.url+":8080/TouristServer/"+job, params, "utf-8");
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("value", rt);
				msg.setData(data);
				// The target Handler was created on the UI thread, so the reply is processed
				// there.
				target.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
