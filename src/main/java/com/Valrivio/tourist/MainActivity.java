/*
 * Runs the app's main screen: four tabs (message, contacts, route, mine) whose fragments are
 * created into R.id.content the first time their tab is selected, and afterwards are only hidden
 * or shown. The activity registers itself as a GotyeAPI listener in onCreate and removes itself in
 * onDestroy. Message, notify and friend callbacks refresh the message and contacts fragments,
 * update an unread badge and may beep, but they do nothing while returnNotify is set between
 * onPause and onResume. It also runs the avatar flow: a picked image is sent to a crop activity,
 * and the cropped bitmap is saved to a file. That file is uploaded on a worker thread when the
 * network is up, and the result comes back to the main thread through a Handler.
 */
package com.Valrivio.tourist;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrivio.base.BaseActivity;
import com.Valrivio.common.ConstData;
import com.Valrivio.http.NetUtil;
import com.Valrivio.util.BeepManager;
import com.Valrivio.util.BitmapUtil;
import com.Valrivio.util.UploadUtil;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeNotify;
import com.gotye.api.GotyeUser;

import java.io.File;
import java.net.HttpURLConnection;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements View.OnClickListener {

    // 消息按钮布局
    private View messageLayout;
    private View routeLayout;

    // 好友按钮布局
    private View contactsLayout;

    // 我的按钮布局
    private View mineLayout;
    // 在Tab布局上显示消息图标的控件
    private ImageView messageImage;
    private ImageView contactsImage;
    private ImageView mineImage;
    private ImageView routeImage;

    // 消息tab的Fragment
    private MessageFragment messageFragment;

    // 好友列表tab的Fragment
    private ContactsFragment contactsFragment;
    private RouteFragment routeFragment;
    // mine Fragment
    private MineFragment mineFragment;
    // 用于对Fragment进行管理
    private FragmentManager fragmentManager;
    private TextView msgTip;
    /**
     * Index last passed to setTabSelection. An index outside 0 to 2 shows the mine tab but is
     * stored as given; onAddFriend compares it with 1.
     */
    private int currentPosition = 0;
    private BeepManager beep;
    /**
     * True from onPause until onResume. While it is set, the callbacks skip refreshes and beeps,
     * and onResume's mainRefresh catches up on what was skipped.
     */
    private boolean returnNotify = false;
    private GotyeAPI api;
    /**
     * Written by getImageToView on the main thread and read by uploadHead on the upload thread.
     */
    private String smallPath;// 头像小图路径
    /**
     * onActivityResult dispatches on these codes: IMAGE_REQUEST_CODE for a picked image and
     * RESULT_REQUEST_CODE for the crop result.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        api = GotyeAPI.getInstance();

        setContentView(R.layout.activity_main);
        // Paired with removeListener in onDestroy, so the SDK stops calling back into a destroyed
        // activity.
        api.addListener(this);
        beep = new BeepManager(this);
        beep.updatePrefs();
        // initViews and the fragmentManager assignment must both run before setTabSelection, which
        // uses the image views, msgTip and fragmentManager.
        initViews();
        fragmentManager = getFragmentManager();
        // The screen opens on the route tab.
        setTabSelection(2);
    }

    @Override
    public void onClick(View v) {
        Log.i("main", "onClick");
        // Each tab's layout and its icon share one case, so a tap on either selects the same tab.
        switch (v.getId()) {
        case R.id.message_layout:
        case R.id.img_message:
            setTabSelection(0);
            break;
        case R.id.contacts_layout:
        case R.id.img_contacts:
            setTabSelection(1);
            break;
        case R.id.route_layout:
        case R.id.img_route:
            setTabSelection(2);
            break;
        case R.id.mine_layout:
        case R.id.img_mine:
            setTabSelection(3);
            break;
        default:
            break;
        }
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     * 
     * @param index
     *          每个tab页对应的下标。0表示消息，1表示好友，2表示路线，3表示我的。
     */
    @SuppressLint("NewApi")
    private void setTabSelection(int index) {
        Log.i("main", "setTabSelection");
        // 重置新消息提示布局
        updateUnReadTip();

        currentPosition = index;
        // 每次选中之前先清楚掉上次的选中状态
        clearSelection();
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        // Index 3 and any other value fall to the default branch, which selects the mine tab.
        switch (index) {
        case 0:
            // 当点击了消息tab时，改变控件的图片
            messageImage.setImageResource(R.drawable.tab_message_pressed);
            // A fragment is added only once. Later selections just show it, so its views and state
            // survive tab switches without a second instance in the container.
            if (messageFragment == null) {
                // 如果MessageFragment为空，则创建一个并添加到界面上
                messageFragment = new MessageFragment();
                transaction.add(R.id.content, messageFragment);
            } else {
                // 如果MessageFragment不为空，则直接将它显示出来
                transaction.show(messageFragment);
            }
            break;
        case 1:
            // 当点击了好友tab时，改变控件的图片
            contactsImage.setImageResource(R.drawable.tab_contacts_pressed);
            if (contactsFragment == null) {
                // 如果ContactsFragment为空，则创建一个并添加到界面上
                contactsFragment = new ContactsFragment();
                transaction.add(R.id.content, contactsFragment);
            } else {
                // 如果ContactsFragment不为空，则直接将它显示出来
                transaction.show(contactsFragment);
            }
            break;
        case 2:
            routeImage.setImageResource(R.drawable.tab_route_pressed);
            if (routeFragment == null) {
                // 如果RouteFragment为空，则创建一个并添加到界面上
                routeFragment = new RouteFragment();
                transaction.add(R.id.content, routeFragment);
            } else {
                // 如果RouteFragment不为空，则直接将它显示出来
                transaction.show(routeFragment);
            }
            break;
        default:
            mineImage.setImageResource(R.drawable.tab_mine_pressed);
            if (mineFragment == null) {
                // 如果MineFragment为空，则创建一个并添加到界面上
                mineFragment = new MineFragment();
                transaction.add(R.id.content, mineFragment);
            } else {
                // 如果MineFragment不为空，则直接将它显示出来
                transaction.show(mineFragment);
            }
            break;
        }
        // commit schedules the hide, add and show operations; the fragment manager applies them
        // shortly after, not inside this call.
        transaction.commit();
        Log.i("main", "setTabSelection-------");
    }

    /**
     * Every icon is reset to its normal image so that setTabSelection can mark only the chosen one
     * as pressed.
     */
    private void clearSelection() {
        Log.i("main", "clearSelection");
        messageImage.setImageResource(R.drawable.tab_message_normal);
        contactsImage.setImageResource(R.drawable.tab_contacts_normal);
        routeImage.setImageResource(R.drawable.tab_route_normal);
        mineImage.setImageResource(R.drawable.tab_mine_normal);
        Log.i("main", "clearSelection-------");
    }

    /**
     * Adds unread chat messages to unread notifies. For example, 3 + 2 shows "5", 120 is capped to
     * "99", and 0 or less hides the badge. The badge is made visible first and hidden only in the
     * last branch.
     */
    public void updateUnReadTip() {
        Log.i("main", "updateUnReadTip");
        int unreadCount = api.getTotalUnreadMsgCount();
        int unReadNotifyCount = api.getUnreadNotifyCount();
        unreadCount += unReadNotifyCount;
        msgTip.setVisibility(View.VISIBLE);
        if (unreadCount > 0 && unreadCount < 100)
            msgTip.setText(String.valueOf(unreadCount));
        else if (unreadCount >= 100)
            msgTip.setText("99");
        else
            msgTip.setVisibility(View.GONE);
        Log.i("main", "updateUnReadTip-------");
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     * 
     * @param transaction
     *          用于对Fragment执行操作的事务
     */
    @SuppressLint("NewApi")
    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments already created are hidden; a null one was never added to the
        // transaction.
        Log.i("main", "hideFragments");
        if (messageFragment != null) {
            transaction.hide(messageFragment);
        }
        if (contactsFragment != null) {
            transaction.hide(contactsFragment);
        }
        if (routeFragment != null) {
            transaction.hide(routeFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
        Log.i("main", "hideFragments-------");
    }

    @Override
    protected void onResume() {
        Log.i("main", "onResume");
        super.onResume();
        // The flag is cleared before refreshing so that callbacks arriving from now on are handled
        // again.
        returnNotify = false;
        mainRefresh();
        Log.i("main", "onResume-------");
    }

    /**
     * Refreshes the badge and the message and contacts fragments if they exist; the route and mine
     * fragments are not refreshed here. This is called from onResume and onNotifyStateChanged.
     */
    private void mainRefresh() {
        Log.i("main", "mainRefresh");

        updateUnReadTip();
        Log.i("main", "messageFragment=" + messageFragment + ";contactsFragment="
                + contactsFragment);

        if (messageFragment != null)
            messageFragment.refresh();
        if (contactsFragment != null)
            contactsFragment.refresh();
        Log.i("main", "mainRefresh-------");
    }

    protected void onPause() {
        Log.i("main", "onPause");
        // Set before super.onPause, so callbacks start being ignored as soon as pausing begins.
        returnNotify = true;
        super.onPause();
        Log.i("main", "onPause-------");
    }

    @Override
    protected void onDestroy() {
        Log.i("main", "onDestroy");
        api.removeListener(this);
        super.onDestroy();
        Log.i("main", "onDestroy-------");
    }

    /**
     * 在这里获取到每个需要用到的控件的实例，并给它们设置好必要的点击事件。
     */
    private void initViews() {
        Log.i("main", "initViews");

        messageLayout = findViewById(R.id.message_layout);
        contactsLayout = findViewById(R.id.contacts_layout);
        mineLayout = findViewById(R.id.mine_layout);
        routeLayout = findViewById(R.id.route_layout);
        msgTip = (TextView) findViewById(R.id.new_msg_tip);
        messageImage = (ImageView) findViewById(R.id.img_message);
        contactsImage = (ImageView) findViewById(R.id.img_contacts);
        mineImage = (ImageView) findViewById(R.id.img_mine);
        routeImage = (ImageView) findViewById(R.id.img_route);

        // The tab is selected through onClick whether the user taps the layout or its icon.
        messageLayout.setOnClickListener(this);
        contactsLayout.setOnClickListener(this);
        mineLayout.setOnClickListener(this);
        routeLayout.setOnClickListener(this);
        messageImage.setOnClickListener(this);
        contactsImage.setOnClickListener(this);
        mineImage.setOnClickListener(this);
        routeImage.setOnClickListener(this);
        Log.i("main", "initViews-------");
    }

    @Override
    public void onLogout(int code) {
        Log.i("main", "onLogout");
        // Codes 600 and any code other than 700 clear the task and reopen LoginActivity with
        // logoutQuit set to 100. Code 700 only shows a toast and keeps this screen.
        if (code == 600) {
            Toast.makeText(this, "您的账号在另外一台设备上登录了！", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            intent.putExtra("logoutQuit", 100);
            // NEW_TASK together with CLEAR_TASK removes every activity in the task, so the login
            // screen becomes the only one; finish also closes this instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else if (code == 700) {
            Toast.makeText(this, "您的账号掉线了！", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("logoutQuit", 100);
            Toast.makeText(this, "退出登陆！", Toast.LENGTH_SHORT).show();
            startActivity(intent);
            finish();
        }
        Log.i("main", "onLogout-------");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("main", "onNewIntent");
        super.onNewIntent(intent);
        if (intent != null) {
            // Three independent extras are read. tab == 1 refreshes contacts, notify == 1 cancels
            // the notification, and selection_index == 1 switches to the contacts tab; other
            // values are ignored.
            int tab = intent.getIntExtra("tab", -1);
            if (tab == 1) {
                if (contactsFragment != null)
                    contactsFragment.refresh();

            }
            int notify = intent.getIntExtra("notify", 0);
            if (notify == 1) {
                clearNotify();
            }
            int selection_index = intent.getIntExtra("selection_index", -1);
            if (selection_index == 1) {
                setTabSelection(1);
            }
        }
        Log.i("main", "onNewIntent-------");
    }

    private void clearNotify() {
        Log.i("main", "clearNotify");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification posted with id 0.
        notificationManager.cancel(0);
        Log.i("main", "clearNotify-------");
    }

    @Override
    public void onLogin(int code, GotyeUser currentLoginUser) {
        Log.i("main", "onLogin");
    }

    /**
     * The message list is refreshed first. For an unread message the badge is updated, then the
     * method returns early if new-message alerts are off. A group message (type 2) also returns
     * early when group messages are off or the group is set to do-not-disturb. Only what passes
     * all checks beeps and vibrates.
     */
    public void onReceiveMessage(int code, GotyeMessage message, boolean unRead) {
        Log.i("main", "onReceiveMessage");
        if (!returnNotify) {
            if (messageFragment != null)
                messageFragment.refresh();
            if (unRead) {
                updateUnReadTip();
                if (!api.isNewMsgNotify())
                    return;
                // 接收方类型 2 为群组
                if (message.getReceiverType() == 2) {
                    if (api.isNotReceiveGroupMsg())
                        return;
                    // The cast to GotyeGroup depends on the receiver type check just above.
                    if (api.isGroupDontdisturb(((GotyeGroup) message.getReceiver()).getGroupID()))
                        return;
                }
                beep.playBeepSoundAndVibrate();
            }
            Log.i("main", "onReceiveMessage-------");
        }
    }

    public void onSendMessage(int code, GotyeMessage message) {
        Log.i("main", "onSendMessage");
        if (!returnNotify) {

            if (messageFragment != null)
                messageFragment.refresh();
            Log.i("main", "onSendMessage--------");
        }
    }

    /**
     * A notify always refreshes the list and the badge. It beeps unless group messages are turned
     * off, and unlike onReceiveMessage it does not check isNewMsgNotify.
     */
    public void onReceiveNotify(int code, GotyeNotify notify) {
        Log.i("main", "onReceiveNotify");
        if (!returnNotify) {

            if (messageFragment != null)
                messageFragment.refresh();
            updateUnReadTip();
            if (!api.isNotReceiveGroupMsg()) {

                beep.playBeepSoundAndVibrate();
            }
            Log.i("main", "onReceiveNotify---------");
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed by returning true, so back does not close the main screen; all
        // other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRemoveFriend(int code, GotyeUser user) {
        Log.i("main", "onRemoveFriend");
        if (!returnNotify) {
            // The session with the removed user is deleted before the refreshes, so the refreshed
            // lists no longer include it.
            api.deleteSession(user, false);
            if (messageFragment != null)
                messageFragment.refresh();
            if (contactsFragment != null)
                contactsFragment.refresh();
            Log.i("main", "onRemoveFriend--------");
        }
    }

    @Override
    public void onAddFriend(int code, GotyeUser user) {
        Log.i("main", "onAddFriend");
        if (!returnNotify) {
            // Contacts are refreshed here only while the contacts tab is the selected one.
            if (currentPosition == 1) {
                contactsFragment.refresh();
            }
            Log.i("main", "onAddFriend--------");
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, and only the pick and crop request codes have
        // cases.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                // The picked image's Uri is passed to the crop step, whose result comes back under
                // RESULT_REQUEST_CODE.
                startPhotoZoom(data.getData());
                Log.i("setphoto", "IMAGE_REQUEST_CODE");
                break;
            case RESULT_REQUEST_CODE:
                if (data != null) {
                    getImageToView(data);
                    Log.i("setphoto", "RESULT_REQUEST_CODE");
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks a crop activity for a square 320 by 320 crop. Because return-data is true, the bitmap
     * is returned in the result extras under "data", where getImageToView reads it.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    // 保存裁剪之后的图片数据
    private void getImageToView(Intent data) {
        // Without extras the crop result is dropped, and nothing is saved or uploaded.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");

            SharedPreferences loginConfig = getSharedPreferences("login_config", MODE_PRIVATE);
            String accountId = loginConfig.getString("account", "");
            // The bitmap is saved to a file built from the account id stored in the login_config
            // preferences; the path returned is kept for the upload.
            smallPath = BitmapUtil.saveBitmapFile(photo, accountId);
            Log.i("setphoto", "smallPath::" + smallPath);
            // The upload starts only when the network is reported up, but the mine fragment's icon
            // is updated with the local file either way.
            if (NetUtil.NetWorkStatus(this)) {
                new Thread(runnable).start();
            }
            mineFragment.modifyUserIcon(smallPath);

        }
    }

    /**
     * Blocking call meant for the worker thread. It posts the file at smallPath to the upload
     * endpoint on the host from ConstData.url, port 8080, and returns "OK" only when the response
     * code is HTTP 200; otherwise it returns null.
     */
    private String uploadHead() {
        String rt = null;
        String requestURl = "http://" + ConstData.url + ":8080/TouristServer/upload";
        File file = new File(smallPath);

        int responseCode = UploadUtil.uploadFile(file, requestURl);
        if (HttpURLConnection.HTTP_OK == responseCode) {
            rt = "OK";
        }
        return rt;
    }

    /**
     * Performs the upload off the main thread and hands the result to the handler in a Bundle
     * under "value". A failed upload puts null there.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            Log.i("MineFragment", "runnable run2");
            String rt = uploadHead();
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("value", rt);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };
    /**
     * Created while the activity is being constructed on the main thread, so this Handler is bound
     * to the main looper and handleMessage can show a Toast.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String rt = msg.getData().getString("value");
            // Comparing from the literal also covers the null that a failed upload sends.
            if ("OK".equals(rt)) {

                Toast.makeText(MainActivity.this, "OK", Toast.LENGTH_SHORT).show();
                Log.i("MineFragment", "true");
            } else {
                Log.i("MineFragment", "flase");
            }
        }

    };

    @Override
    public void onNotifyStateChanged() {
        Log.i("main", "onNotifyStateChanged");
        // Notify state changes refresh the screen even while returnNotify is set.
        mainRefresh();
        Log.i("main", "onNotifyStateChanged---------");
    }
}
