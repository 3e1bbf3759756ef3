package com.Valrivio.base;

import android.app.Fragment;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;

/**
 * A Fragment that can listen to the IM: each tab overrides the callbacks it handles.
 */
public class BaseFragment extends Fragment implements GotyeDelegate {
	protected GotyeAPI api;
}
