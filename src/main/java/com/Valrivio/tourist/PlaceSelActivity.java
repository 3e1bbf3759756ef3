/*
 * Lets the user pick a destination from the "places" string array and returns it to the caller as
 * the "place" extra with RESULT_OK, closing the screen on the first tap. Leaving with Back returns
 * no extra and the default RESULT_CANCELED.
 */
package com.Valrivio.tourist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 选择目的地点：每项是省名加城市名，选中后以"place"返回。
 */
public class PlaceSelActivity extends Activity {
	private ListView listView;
	private String[] places;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_place_sel);

		// The adapter and the click handler both use this array, so a list position indexes it
		// directly.
		places = getResources().getStringArray(R.array.places);
		listView = (ListView) findViewById(R.id.place_list);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, places));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("PlaceSelActivity", "place:" + places[position]);
				Intent intent = new Intent();
				intent.putExtra("place", places[position]);
				// Only a tapped row sets RESULT_OK.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
