/*
 * "Mine" tab showing the saved account and head picture, with entries for feedback, adding plans
 * and logging out. onActivityCreated wires the click and long-click listeners, reads the account
 * from "login_config" and shows a head picture saved earlier for that account. Tapping the head
 * opens the gallery through the activity, which handles the result; a long tap shows the current
 * head in a large-image dialog. Logout only calls the IM; the screen change happens in the
 * activity's callback.
 */
package com.Valrivio.tourist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valrivio.base.BaseFragment;
import com.Valrivio.util.FileManager;
import com.gotye.api.GotyeAPI;

/**
 * 我的tab：账号、头像（点击从相册换，长按看大图）、意见反馈、添加行程和退出登录。
 */
public class MineFragment extends BaseFragment implements View.OnClickListener,
		View.OnLongClickListener {
	private ImageView headImage;
	private TextView accountTv;
	/**
	 * The last head picture that decoded; null until one does, and passed as is to the large-image
	 * dialog.
	 */
	private Bitmap headBitmap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_mine, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The API is set here because onClick uses it for logout.
		api = GotyeAPI.getInstance();

		View view = getView();
		headImage = (ImageView) view.findViewById(R.id.mine_head);
		accountTv = (TextView) view.findViewById(R.id.mine_account);
		headImage.setOnClickListener(this);
		headImage.setOnLongClickListener(this);
		view.findViewById(R.id.mine_suggest).setOnClickListener(this);
		view.findViewById(R.id.mine_addplans).setOnClickListener(this);
		view.findViewById(R.id.mine_logout).setOnClickListener(this);

		// With no saved account this is "" and the head path becomes head/.jpg.
		String account = getActivity().getSharedPreferences("login_config",
				Context.MODE_PRIVATE).getString("account", "");
		accountTv.setText(account);
		// 以前保存过的头像
		modifyUserIcon(FileManager.getSaveFilePath() + "head/" + account + ".jpg");
	}

	/**
	 * 显示保存在path的头像，没有这个文件时保持原样。
	 */
	public void modifyUserIcon(String path) {
		Log.i("MineFragment", "modifyUserIcon:" + path);
		// decodeFile gives null for a missing or unreadable file, which leaves the current picture
		// and headBitmap unchanged.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			headBitmap = bitmap;
			headImage.setImageBitmap(headBitmap);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_head: {
			// 由MainActivity接收结果（IMAGE_REQUEST_CODE），再裁剪、保存、上传
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// Started on the activity, not the fragment, so the result with request code 0 is
			// delivered to the activity.
			getActivity().startActivityForResult(intent, 0);
		}
			break;
		case R.id.mine_suggest:
			startActivity(new Intent(getActivity(), SuggestActivity.class));
			break;
		case R.id.mine_addplans:
			startActivity(new Intent(getActivity(), AddplansActivity.class));
			break;
		case R.id.mine_logout:
			// MainActivity的onLogout回到登录界面
			api.logout();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// With no saved head picture, headBitmap is still null here.
		BigImageActivity.getBigImageDialog(getActivity(), headBitmap).show();
		return true;
	}
}
