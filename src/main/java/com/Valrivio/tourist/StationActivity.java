/*
 * Edits one station of a route and returns it to the caller. onCreate fills the start time, finish
 * time, place and description from the temp extras. Times come from EditDateActivity date dialogs
 * and the place from PlaceSelActivity under request code 1. The description is rebuilt from six
 * checkboxes. The finish button returns starttime, finishtime, place and desc with RESULT_OK, and
 * cancel closes without setting a result.
 */
package com.Valrivio.tourist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Valrivio.common.Station;

/**
 * 为某日选取某一时间范围的事件地点和描述
 */
public class StationActivity extends Activity implements View.OnClickListener {

	private TextView tvSTime;
	private TextView tvFTime;
	private TextView placeEt;
	private TextView descEt;
	private Button finishBtn;
	private Button cancleBtn;

	private CheckBox checkBox0;
	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private CheckBox checkBox3;
	private CheckBox checkBox4;
	private CheckBox checkBox5;

	/**
	 * Checkbox labels; desc[i] belongs to checkBox i and flags[i].
	 */
	private String[] desc;
	/**
	 * Selection state kept apart from the checkboxes; all start false.
	 */
	private boolean[] flags;
	private int COUNT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_station);
		// Must run before any checkbox click, because onClick indexes flags and changeDesc reads
		// desc.
		initData();
		tvSTime = (TextView) findViewById(R.id.my_stime);
		tvFTime = (TextView) findViewById(R.id.my_ftime);
		placeEt = (TextView) findViewById(R.id.my_place);
		descEt = (TextView) findViewById(R.id.my_desc);
		finishBtn = (Button) findViewById(R.id.btn_fsh);
		cancleBtn = (Button) findViewById(R.id.btn_cle);

		checkBox0 = (CheckBox) findViewById(R.id.checkBox0);
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
		checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
		checkBox4 = (CheckBox) findViewById(R.id.checkBox4);
		checkBox5 = (CheckBox) findViewById(R.id.checkBox5);

		finishBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
		placeEt.setOnClickListener(this);
		descEt.setOnClickListener(this);

		checkBox0.setOnClickListener(this);
		checkBox1.setOnClickListener(this);
		checkBox2.setOnClickListener(this);
		checkBox3.setOnClickListener(this);
		checkBox4.setOnClickListener(this);
		checkBox5.setOnClickListener(this);

		// Each extra is read under its own key, so a caller that omits one leaves that field
		// without a preset value.
		Intent it = this.getIntent();
		Station tempStation = new Station();
		tempStation.setStartTime(it.getStringExtra("tempStartTime"));
		tempStation.setFinishTime(it.getStringExtra("tempFinishTime"));
		tempStation.setPlace(it.getStringExtra("tempPlace"));
		tempStation.setDescribe(it.getStringExtra("tempDescribe"));
		placeEt.setText(tempStation.getPlace());
		descEt.setText(tempStation.getDescribe());
		tvSTime.setText(tempStation.getStartTime());
		tvFTime.setText(tempStation.getFinishTime());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.station, menu);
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
		case R.id.my_place:
			selectplace();
			break;
		case R.id.checkBox0:
			// The flag flips on each click rather than reading the box, so it stays in step only
			// if the boxes start unchecked like the flags.
			flags[0] = flags[0] ? false : true;
			changeDesc();
			break;
		case R.id.checkBox1:
			flags[1] = flags[1] ? false : true;
			changeDesc();
			break;
		case R.id.checkBox2:
			flags[2] = flags[2] ? false : true;
			changeDesc();
			break;
		case R.id.checkBox3:
			flags[3] = flags[3] ? false : true;
			changeDesc();
			break;
		case R.id.checkBox4:
			flags[4] = flags[4] ? false : true;
			changeDesc();
			break;
		case R.id.checkBox5:
			flags[5] = flags[5] ? false : true;
			changeDesc();
			break;
		// The result extras use keys starttime, finishtime, place and desc, which differ from the
		// temp keys read in onCreate.
		case R.id.btn_fsh: {
			String starttime = tvSTime.getText().toString();
			String finishtime = tvFTime.getText().toString();
			String place = placeEt.getText().toString();
			String desc = descEt.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("starttime", starttime);
			intent.putExtra("finishtime", finishtime);
			intent.putExtra("place", place);
			intent.putExtra("desc", desc);
			setResult(RESULT_OK, intent);
			finish();
		}
			break;
		case R.id.btn_cle:
			// No setResult here, so the caller gets the default canceled result.
			finish();
			break;
		default:
			break;
		}
	}

	// 多选关联
	private void initData() {
		COUNT = 6;
		flags = new boolean[COUNT];
		desc = new String[COUNT];
		desc[0] = "旅游";
		desc[1] = "出差";
		desc[2] = "回家";
		desc[3] = "上学";
		desc[4] = "打工";
		desc[5] = "约会";
	}

	// 多选关联
	private void changeDesc() {
		// Labels are joined in index order with a trailing space; flags 0 and 2 give "旅游 回家 ".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < COUNT; i++) {
			if (flags[i]) {
				sb.append(desc[i] + " ");
			}
		}
		// Replaces the whole field, including any description passed in through the intent.
		descEt.setText(sb.toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 is the one selectplace uses, and only the place field is updated.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				placeEt.setText(data.getStringExtra("place"));
			}
		}

	}

	/**
	 * 选择起始日期
	 * 
	 * @param v
	 */
	public void selectstime(View v) {
		// The view is looked up again, and the dialog writes the chosen date into it.
		tvSTime = (TextView) findViewById(R.id.my_stime);
		Dialog dlg = EditDateActivity.getDateDialog(this, tvSTime);	
		dlg.show();
	}

	/**
	 * 选择结束日期
	 * 
	 * @param v
	 */
	public void selectftime(View v) {
		tvFTime = (TextView) findViewById(R.id.my_ftime);
		Dialog dlg = EditDateActivity.getDateDialog(this, tvFTime);	
		dlg.show();
	}

	/**
	 * 选择目的地点
	 */
	public void selectplace() {
		Intent it = new Intent(this, PlaceSelActivity.class);
		startActivityForResult(it, 1);
	}

}
