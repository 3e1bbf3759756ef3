/*
 * Lists the IM's locally known friends by name in a plain list on a tab. The list view is looked
 * up in onActivityCreated, which then fills it, and refresh can be called again later to rebuild
 * it from the current friend list.
 */
package com.Valrivio.tourist;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Valrivio.base.BaseFragment;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友tab：按名字列出IM的好友。
 */
public class ContactsFragment extends BaseFragment {
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The API is fetched here because refresh, run from onActivityCreated, uses it.
		api = GotyeAPI.getInstance();
		return inflater.inflate(R.layout.layout_contacts, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (ListView) getView().findViewById(R.id.contacts_list);
		refresh();
	}

	/**
	 * 重新读取好友列表。界面还没建好时不做事，建好后onActivityCreated会读取。
	 */
	public void refresh() {
		// Before onActivityCreated there is no list to fill.
		if (listView == null) {
			return;
		}
		List<String> names = new ArrayList<String>();
		for (GotyeUser friend : api.getLocalFriendList()) {
			names.add(friend.getName());
		}
		Log.i("contacts", "friends:" + names);
		// A new adapter replaces the old one on each refresh; rows show names only, in the order
		// getLocalFriendList returns them.
		listView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, names));
	}
}
