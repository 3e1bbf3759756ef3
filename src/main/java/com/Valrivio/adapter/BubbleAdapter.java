/*
 * Feeds a ListView with one row per Station plus a trailing add row, and alternates two layouts by
 * position. getItemViewType picks the row kind from the position and the list size. getView
 * inflates that kind's layout once, caches its TextViews in a holder stored as the view's tag, and
 * reads the holder back when the view is reused. It then fills time, place, province and
 * description from the Station at that position. The Station list is shared with the caller by
 * reference, so clear() empties the caller's list too.
 */
package com.Valrivio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Valrivio.common.Station;
import com.Valrivio.tourist.R;

import java.util.List;

public class BubbleAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Stored as the reference the caller passed, not a copy; callers must call
	 * notifyDataSetChanged after changing it.
	 */
	private List<Station> mStation;
	private LayoutInflater inflater;
	
	/**
	 * Row kinds returned by getItemViewType; ListView requires them to run from 0 to TYPE_COUNT-1.
	 */
	private final int TYPE_FIRST=0;
	private final int TYPE_STATION=1;
	private final int TYPE_ADD=2;
	
	/**
	 * Must equal the number of distinct row kinds so that ListView keeps a separate recycle pool
	 * for each layout.
	 */
	private final int TYPE_COUNT=3;
	
	public BubbleAdapter(Context context,List<Station> mStation)
	{
		this.mContext=context;
		this.mStation=mStation;
		this.inflater=LayoutInflater.from(context);
		
	}
	@Override
	public int getCount() {
		// one extra row for the "add" item at the end
		return mStation.size()+1;
		
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a Station; callers needing data must index
		// mStation.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The type is read first because both the layout to inflate and the holder class in a
		// reused view's tag depend on it.
		int type=getItemViewType(position);
		YellowHolder yellowHolder=null;
		BlueHolder blueHolder=null;
		AddHolder addHolder=null;
		// ListView only hands back a convertView of the same view type, so each branch can cast
		// the tag to the matching holder.
		if(convertView==null)
		{
			switch(type)
			{
			case TYPE_FIRST:
			
				convertView=inflater.inflate(R.layout.listview_bubble_item_yellow, parent,false);
				yellowHolder=new YellowHolder();
				yellowHolder.startTimeTv=(TextView)convertView.findViewById(R.id.starttime_tv);
				yellowHolder.finishTimeTv=(TextView)convertView.findViewById(R.id.finishtime_tv);
				yellowHolder.placeTv=(TextView)convertView.findViewById(R.id.place_tv);
				yellowHolder.provinceTv=(TextView)convertView.findViewById(R.id.place_provice_tv);
				yellowHolder.decribeTv=(TextView)convertView.findViewById(R.id.decribe_tv);
				convertView.setTag(yellowHolder);
				break;
			case TYPE_STATION:
				
				convertView=inflater.inflate(R.layout.listview_bubble_item_blue, parent, false);
				blueHolder=new BlueHolder();
				blueHolder.startTimeTv=(TextView)convertView.findViewById(R.id.starttime_tv);
				blueHolder.finishTimeTv=(TextView)convertView.findViewById(R.id.finishtime_tv);
				blueHolder.placeTv=(TextView)convertView.findViewById(R.id.place_tv);
				blueHolder.decribeTv=(TextView)convertView.findViewById(R.id.decribe_tv);
				blueHolder.provinceTv=(TextView)convertView.findViewById(R.id.place_provice_tv);
				convertView.setTag(blueHolder);
				
				break;
			// The add row's TextViews are looked up but not filled by the switch below, so the row
			// shows its layout's own content.
			case TYPE_ADD:
				convertView=inflater.inflate(R.layout.listview_bubble_item_add, parent, false);
				addHolder=new AddHolder();
				addHolder.startTimeTv=(TextView)convertView.findViewById(R.id.starttime_tv);
				addHolder.finishTimeTv=(TextView)convertView.findViewById(R.id.finishtime_tv);
				addHolder.placeTv=(TextView)convertView.findViewById(R.id.place_tv);
				addHolder.decribeTv=(TextView)convertView.findViewById(R.id.decribe_tv);
				addHolder.provinceTv=(TextView)convertView.findViewById(R.id.place_provice_tv);
				convertView.setTag(addHolder);
				
					
				break;
			
			}
		}
		else
		{
			
			switch(type)
			{
			case TYPE_FIRST:
				yellowHolder=(YellowHolder)convertView.getTag();
				
				break;
			case TYPE_STATION:
				blueHolder=(BlueHolder)convertView.getTag();
				
				break;
			case TYPE_ADD:
				addHolder=(AddHolder)convertView.getTag();
				
				break;
			}
		
		}
		switch(type)
		{
		case TYPE_FIRST:
			// TYPE_FIRST and TYPE_STATION are only returned for positions below mStation.size(),
			// so these get calls stay in range.
			yellowHolder.startTimeTv.setText(mStation.get(position).getStartTime().toString());
			yellowHolder.finishTimeTv.setText(mStation.get(position).getFinishTime().toString());
			// Example: a five-character place not starting with either character gives province
			// characters 0-1 and place characters 2-4. The place must be at least 2 (or 3)
			// characters long or substring throws.
			String place=mStation.get(position).getPlace().toString();
			// province names starting with these characters are three characters long
			if(place.startsWith("黑")||place.startsWith("内"))
			{
				yellowHolder.placeTv.setText(place.substring(3));
				yellowHolder.provinceTv.setText(place.substring(0, 3));
			}
			else
			{
				yellowHolder.placeTv.setText(place.substring(2));
				yellowHolder.provinceTv.setText(place.substring(0, 2));
			}
			yellowHolder.decribeTv.setText(mStation.get(position).getDescribe().toString());
		
			break;
		case TYPE_STATION:
			blueHolder.startTimeTv.setText(mStation.get(position).getStartTime().toString());
			blueHolder.finishTimeTv.setText(mStation.get(position).getFinishTime().toString());
			String place2=mStation.get(position).getPlace().toString();
			// province names starting with these characters are three characters long
			if(place2.startsWith("黑")||place2.startsWith("内"))
			{
				blueHolder.placeTv.setText(place2.substring(3));
				blueHolder.provinceTv.setText(place2.substring(0, 3));
			}
			else
			{
				blueHolder.placeTv.setText(place2.substring(2));
				blueHolder.provinceTv.setText(place2.substring(0, 2));
			}
			blueHolder.decribeTv.setText(mStation.get(position).getDescribe().toString());
			
			break;
		}
		
		return convertView;
	}
	@Override
	public int getViewTypeCount()
	{
		return TYPE_COUNT;
	}
	@Override
	public int getItemViewType(int position)
	{
		// With an empty list the single row (getCount 1) is the add row. With 3 stations,
		// positions 0 and 2 are TYPE_FIRST, 1 is TYPE_STATION and 3 is TYPE_ADD.
		if(mStation.size()==0)
			return TYPE_ADD;
		else if(position<mStation.size()&&position%2==1)
			return TYPE_STATION;
		else if(position<mStation.size()&&position%2==0)
			return TYPE_FIRST;
		else
			return TYPE_ADD;
		
	}
	
	public void clear()
	{
		// This empties the caller's list as well; the redraw then leaves only the add row.
		mStation.clear();
		notifyDataSetChanged();
	}
	/**
	 * The three holder classes have identical fields; each caches one layout's views so getView
	 * skips findViewById on reuse.
	 */
	public static class YellowHolder
	{
		TextView startTimeTv;
		TextView finishTimeTv;
		
		TextView placeTv;
		
		TextView decribeTv;
		
		TextView provinceTv;
	}
	public static class BlueHolder
	{
		TextView startTimeTv;
		TextView finishTimeTv;
		
		TextView placeTv;
		
		TextView decribeTv;
		
		TextView provinceTv;
	}
	public static class AddHolder
	{
		TextView startTimeTv;
		TextView finishTimeTv;
		
		TextView placeTv;
		
		TextView decribeTv;
		
		TextView provinceTv;
	}

}
