package com.Valrivio.base;

import android.app.Activity;

import com.gotye.api.GotyeDelegate;

/**
 * An Activity that can listen to the IM: each screen overrides the callbacks it handles.
 */
public class BaseActivity extends Activity implements GotyeDelegate {
}
