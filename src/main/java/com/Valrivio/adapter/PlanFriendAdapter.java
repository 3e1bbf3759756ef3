/*
 * Shows one row per Station with no extra rows, alternating two layouts by position, each row
 * carrying two head images. getView builds or recovers a view holder for the row's layout. It
 * fills time, place split into province and remainder, and description. It then resets both icons
 * to the default head before loading each icon id that is not "null" from a JPEG under
 * FileManager's save path. The second icon id also decides whether the more label is shown. The
 * Station list is shared with the caller by reference, and clear() empties it and redraws.
 */
package com.Valrivio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valrivio.common.Station;
import com.Valrivio.tourist.R;
import com.Valrivio.util.FileManager;

import java.util.List;

public class PlanFriendAdapter  extends BaseAdapter{
	private Context mContext;
	private List<Station> mStation;
	private LayoutInflater inflater;
	
	private final int TYPE_FIRST=0;
	private final int TYPE_SECOND=1;
	/**
	 * Two alternating row kinds; ListView needs getItemViewType to stay within 0 to TYPE_COUNT-1.
	 */
	private final int TYPE_COUNT=2;
	
	public PlanFriendAdapter(Context context,List<Station> mStation)
	{
		this.mContext=context;
		this.mStation=mStation;
		this.inflater=LayoutInflater.from(context);
		
	}
	@Override
	public int getCount() {
		// Unlike BubbleAdapter there is no trailing add row, so an empty list shows no rows.
		return mStation.size();
		
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The type decides both which layout to inflate and which holder class a reused view's tag
		// holds.
		int type=getItemViewType(position);
		FirstHolder firstHolder=null;
		SecondHolder secondHolder=null;
		if(convertView==null)
		{
			switch(type)
			{
			case TYPE_FIRST:
			
				convertView=inflater.inflate(R.layout.listview_bubble_friend_item_first, parent,false);
				firstHolder=new FirstHolder();
				firstHolder.startTimeTv=(TextView)convertView.findViewById(R.id.starttime_tv);
				firstHolder.finishTimeTv=(TextView)convertView.findViewById(R.id.finishtime_tv);
				firstHolder.placeTv=(TextView)convertView.findViewById(R.id.place_tv);
				firstHolder.provinceTv=(TextView)convertView.findViewById(R.id.place_provice_tv);
				firstHolder.decribeTv=(TextView)convertView.findViewById(R.id.decribe_tv);
				firstHolder.moreTv=(TextView)convertView.findViewById(R.id.more);
				// Both layouts must define icon0, icon1 and more, or these lookups return null and
				// the binding below fails.
				firstHolder.icon0=(ImageView)convertView.findViewById(R.id.icon0);
				firstHolder.icon1=(ImageView)convertView.findViewById(R.id.icon1);
				convertView.setTag(firstHolder);
				break;
			case TYPE_SECOND:
				convertView=inflater.inflate(R.layout.listview_bubble_friend_item_second, parent, false);
				secondHolder=new SecondHolder();
				secondHolder.startTimeTv=(TextView)convertView.findViewById(R.id.starttime_tv);
				secondHolder.finishTimeTv=(TextView)convertView.findViewById(R.id.finishtime_tv);
				secondHolder.placeTv=(TextView)convertView.findViewById(R.id.place_tv);
				secondHolder.provinceTv=(TextView)convertView.findViewById(R.id.place_provice_tv);
				secondHolder.decribeTv=(TextView)convertView.findViewById(R.id.decribe_tv);
				secondHolder.moreTv=(TextView)convertView.findViewById(R.id.more);
				secondHolder.icon0=(ImageView)convertView.findViewById(R.id.icon0);
				secondHolder.icon1=(ImageView)convertView.findViewById(R.id.icon1);
				convertView.setTag(secondHolder);
				
				break;
			
			}
		}
		else
		{
			
			switch(type)
			{
			case TYPE_FIRST:
				// The cast holds because ListView only reuses a convertView for a row of the same
				// view type.
				firstHolder=(FirstHolder)convertView.getTag();
				
				break;
			case TYPE_SECOND:
				secondHolder=(SecondHolder)convertView.getTag();
				
				break;
			
			}
		
		}
		switch(type)
		{
		case TYPE_FIRST:
			firstHolder.startTimeTv.setText(mStation.get(position).getStartTime().toString());
			firstHolder.finishTimeTv.setText(mStation.get(position).getFinishTime().toString());
			// Example: a five-character place not starting with either character gives province
			// characters 0-1 and place characters 2-4. The place needs at least 2 (or 3)
			// characters for substring to succeed.
			String place=mStation.get(position).getPlace().toString();
			// province names starting with these characters are three characters long
			if(place.startsWith("黑")||place.startsWith("内"))
			{
				firstHolder.placeTv.setText(place.substring(3));
				firstHolder.provinceTv.setText(place.substring(0, 3));
			}
			else
			{
				firstHolder.placeTv.setText(place.substring(2));
				firstHolder.provinceTv.setText(place.substring(0, 2));
			}
			firstHolder.decribeTv.setText(mStation.get(position).getDescribe().toString());
			// A recycled row starts again from the layout's default heads and shown more label.
			firstHolder.icon0.setImageResource(R.drawable.head_default);
			firstHolder.icon1.setImageResource(R.drawable.head_default);
			firstHolder.moreTv.setVisibility(View.VISIBLE);
			
			// The literal string "null", not a Java null, marks a missing icon id.
			if(!mStation.get(position).getIcon0().equals("null"))
			{
				String ofId0=mStation.get(position).getIcon0();
				// Example: icon id abc loads FileManager.getSaveFilePath() followed by
				// head/abc.jpg. The file is decoded from disk on every bind, and this adapter
				// keeps no cache.
				String iconfilePath0=FileManager.getSaveFilePath()+"head/"+ofId0+".jpg";
				Bitmap bm0= BitmapFactory.decodeFile(iconfilePath0);
				 
				// decodeFile returns null for a missing or undecodable file; icon0 then keeps
				// the default head.
				if (bm0!=null) {
					
					firstHolder.icon0.setImageBitmap(bm0);
				}
			
			}
			// moreTv is hidden only when there is no second icon.
			if(!mStation.get(position).getIcon1().equals("null"))
			{
				String ofId1=mStation.get(position).getIcon1();
				String filePath=FileManager.getSaveFilePath()+"head/"+ofId1+".jpg";
				Bitmap bm= BitmapFactory.decodeFile(filePath);
				 
				if (bm!=null) {
					
					firstHolder.icon1.setImageBitmap(bm);
				}
			
				
			}else{
				
				// INVISIBLE keeps the label's space in the layout, so rows with and without it
				// keep the same width.
				firstHolder.moreTv.setVisibility(View.INVISIBLE);
			
			}


			
			break;
		case TYPE_SECOND:
			secondHolder.startTimeTv.setText(mStation.get(position).getStartTime().toString());
			secondHolder.finishTimeTv.setText(mStation.get(position).getFinishTime().toString());
			String place2=mStation.get(position).getPlace().toString();
			// province names starting with these characters are three characters long
			if(place2.startsWith("黑")||place2.startsWith("内"))
			{
				secondHolder.placeTv.setText(place2.substring(3));
				secondHolder.provinceTv.setText(place2.substring(0, 3));
			}
			else
			{
				secondHolder.placeTv.setText(place2.substring(2));
				secondHolder.provinceTv.setText(place2.substring(0, 2));
			}
			secondHolder.decribeTv.setText(mStation.get(position).getDescribe().toString());
			// Same reset as the first layout, so a recycled row never keeps another station's
			// heads or a hidden more label.
			secondHolder.icon0.setImageResource(R.drawable.head_default);
			secondHolder.icon1.setImageResource(R.drawable.head_default);
			secondHolder.moreTv.setVisibility(View.VISIBLE);
			// Calling toString on the returned String gives the same value, so this test matches
			// the TYPE_FIRST branch.
			if(!mStation.get(position).getIcon0().toString().equals("null"))
			{
				String ofId0=mStation.get(position).getIcon0().toString();
				String iconfilePath0=FileManager.getSaveFilePath()+"head/"+ofId0+".jpg";
				Bitmap bm0= BitmapFactory.decodeFile(iconfilePath0);
				 
				if (bm0!=null) {
					
					secondHolder.icon0.setImageBitmap(bm0);
				}
			}
			// As in the first layout, the more label is hidden only when the second icon id is
			// "null".
			if(!mStation.get(position).getIcon1().toString().equals("null"))
			{
				String ofId1=mStation.get(position).getIcon1().toString();
				String filePath=FileManager.getSaveFilePath()+"head/"+ofId1+".jpg";
				Bitmap bm1= BitmapFactory.decodeFile(filePath);
				 
				if (bm1!=null) {
					
					secondHolder.icon1.setImageBitmap(bm1);
				}
				
			}
			else{
				
				secondHolder.moreTv.setVisibility(View.INVISIBLE);
			
			}
			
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
		// Logs on every call, and ListView calls this for each row it lays out.
		Log.i("planAdapter", "position:"+String.valueOf(position)+";mStation size:"+String.valueOf(mStation.size()));
		
		// Odd positions within the list are TYPE_SECOND, and all others are TYPE_FIRST. With 4
		// stations, positions 0 and 2 are first and 1 and 3 are second.
		if(position<mStation.size()&&position%2==1)
			return TYPE_SECOND;
		else
			return TYPE_FIRST;
		
	}
	
	public void clear()
	{
		// This empties the caller's list as well, since mStation is the same reference passed to
		// the constructor.
		mStation.clear();
		notifyDataSetChanged();
	}
	/**
	 * Caches one layout's views, including both head images and the more label, so getView skips
	 * findViewById on reuse; SecondHolder mirrors it.
	 */
	public static class FirstHolder
	{
		TextView startTimeTv;
		TextView finishTimeTv;
		
		TextView placeTv;
		
		TextView decribeTv;
		
		TextView provinceTv;
		
		TextView moreTv;
		
		ImageView icon0;
		
		ImageView icon1;
		
		
	}
	public static class SecondHolder
	{
		TextView startTimeTv;
		TextView finishTimeTv;
		
		TextView placeTv;
		
		TextView decribeTv;
		
		TextView provinceTv;
		
		TextView moreTv;
		
		ImageView icon0;
		
		ImageView icon1;
		
	}
	

}
