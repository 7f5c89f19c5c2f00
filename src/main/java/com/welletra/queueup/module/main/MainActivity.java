/*
 * Runs the main screen: a left tab list switches a four-page pager, a toggled right-hand menu
 * opens the activation, about and logout actions, and key presses build up a digit string that is
 * posted as an event. At start-up it writes and then reads the printer config files, works out
 * which paper types the configured printers cover, and asks for permission on matching USB
 * printers. A receiver handles USB attach, detach and permission results. A bound LineUpService
 * and a WebSocket client keep each other alive: socket traffic stamps the service's server
 * heartbeat time, while the service's timer callback stamps the local time, sends keep-alives and
 * rebuilds a quiet socket. Server messages are turned into EventBus events, and everything
 * registered in onCreate and initData is released in onDestroy.
 */
package com.welletra.queueup.module.main;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.trello.rxlifecycle4.android.ActivityEvent;
import com.welletra.queueup.R;
import com.welletra.queueup.base.BaseActivity;
import com.welletra.queueup.base.MyApplication;
import com.welletra.queueup.http.EasyPaySubscriber;
import com.welletra.queueup.http.HttpConstants;
import com.welletra.queueup.manager.DialogManager;
import com.welletra.queueup.manager.GsonManager;
import com.welletra.queueup.module.event.BackLastTableEvent;
import com.welletra.queueup.module.event.CleanTableEvent;
import com.welletra.queueup.module.event.InputEvent;
import com.welletra.queueup.module.event.LogoutEvent;
import com.welletra.queueup.module.event.OpenTableEvent;
import com.welletra.queueup.module.login.LoginActivity;
import com.welletra.queueup.module.main.adapter.MainFragmentPagerAdapter;
import com.welletra.queueup.module.main.adapter.MenuTabAdapter;
import com.welletra.queueup.module.main.entity.BackLastType;
import com.welletra.queueup.module.main.entity.InfoEntity;
import com.welletra.queueup.module.main.entity.MainTab;
import com.welletra.queueup.module.main.entity.WsLineUpConnEntity;
import com.welletra.queueup.module.main.entity.WsReceiveLineUpEntity;
import com.welletra.queueup.module.main.fragment.CallNumFragment;
import com.welletra.queueup.module.main.fragment.MoreFragment;
import com.welletra.queueup.module.main.fragment.QueueGetFragment;
import com.welletra.queueup.module.main.fragment.TableOpenFragment;
import com.welletra.queueup.module.main.service.LineUpService;
import com.welletra.queueup.module.main.view.ActivateDialog;
import com.welletra.queueup.module.print.Device;
import com.welletra.queueup.module.print.FileUtil;
import com.welletra.queueup.module.service.OnTimerServiceListener;
import com.welletra.queueup.net.NetManager;
import com.welletra.queueup.utils.AppUtils;
import com.welletra.queueup.utils.CacheUtils;
import com.welletra.queueup.utils.MainScreenManager;
import com.welletra.queueup.utils.MyLog;
import com.welletra.queueup.utils.MyToast;
import com.welletra.queueup.utils.StringUtil;
import com.welletra.queueup.utils.UserCenter;
import com.welletra.queueup.view.CommonDialog;
import com.welletra.queueup.view.NoScrollViewPager;
import com.welletra.queueup.view.SingleDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView lv_choose_menu;
    private NoScrollViewPager vp_choose_view;

    private List<Fragment> fmList;
    private MenuTabAdapter tabAdapter;
    private MainFragmentPagerAdapter mainFragmentAdapter;

    private RelativeLayout rl_right_menu;
    private UsbManager usbManager;
    private UsbInterface usbInterface;
    private List<Device> devices;
    /**
     * Digits typed since the last Enter or DPAD_DOWN; onKeyDown and the list's key listener append
     * to it and clear it.
     */
    private String input = "";
    /**
     * Action of the PendingIntent passed to UsbManager.requestPermission; mUsbDeviceReceiver
     * listens for it to learn the permission result.
     */
    public static final String ACTION_USB_PERMISSION = "com.usb.printer.USB_PERMISSION";
    private PendingIntent mPermissionIntent;
    private UsbManager mUsbManager;
    private boolean isUSBAction = false;
    /**
     * Static so that other classes can read the orientation; onCreate rewrites it on every
     * creation from the display size.
     */
    public static boolean isVertical = false;

    /**
     * Mirrors the visibility of rl_right_menu so the more button can toggle it; every menu action
     * resets it to GONE together with the view.
     */
    private int mVisibility = View.GONE; //右边菜单栏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any layout work so that a LogoutEvent posted while the screen is being
        // built is still received; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        if (MainScreenManager.getInstance().isMinScreen()) {
            setContentView(R.layout.activity_main_mini);
        } else {
            setContentView(R.layout.activity_main);
        }
        DisplayMetrics dm = new DisplayMetrics();
        // Strictly taller than wide counts as portrait, e.g. 1080x1920 gives true, while 1920x1080
        // or a square display gives false.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        //判断是否竖屏
        if (height > width) {
            isVertical = true;
        } else {
            isVertical = false;
        }

        //隐藏ActionBar
        hideActionbar();
        //创建打印机配置文件
        FileUtil.write(MyApplication.getInstants());
        FileUtil.writeLabel(MyApplication.getInstants());
        FileUtil.writeVideo(MyApplication.getInstants());
        //从配置文件中读取打印机配置
        devices = FileUtil.read(MyApplication.getInstants());
        //从配置文件中读取标签打印机配置
        CacheUtils.cacheStringData("LabelCharsPerLine",
                FileUtil.readLabel(MyApplication.getInstants()).getCharsPerLine());

        // initView must run first because initData sets adapters on the list and pager that
        // initView looks up.
        initView();
        initData();
    }

    //退出登录后，跳转到登录页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEventBus(LogoutEvent event) {
        UserCenter.logout();
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        finish();
    }

    private void initView() {
        lv_choose_menu = findViewById(R.id.lv_choose_menu);

        // Handles digit and Enter keys that reach the list itself; Enter shows the buffer as a
        // toast instead of posting it, and Back returns false so the system can still handle it.
        lv_choose_menu.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        MyToast.makeText(input);
                        input = "";
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    // The last character of the key name is the digit, e.g. "KEYCODE_NUMPAD_7"
                    // appends "7".
                    if ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) || (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9)) {
                        String num = KeyEvent.keyCodeToString(keyCode);
                        input = input + num.substring(num.length() - 1);
                    }
                }
                return true;
            }
        });

        lv_choose_menu.setFocusable(false);
        vp_choose_view = findViewById(R.id.vp_choose_view);
        LinearLayout ll_back = findViewById(R.id.ll_back);

        // Five offscreen pages is more than the four fragments added in initData, so every page
        // stays alive while the user switches tabs.
        vp_choose_view.setScanScroll(false);
        vp_choose_view.setOffscreenPageLimit(5);
        lv_choose_menu.setOnItemClickListener(this);
        // Posts the current page index so that whichever page listens can step back itself; the
        // Back key does the same in onKeyDown.
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPage = vp_choose_view.getCurrentItem();
                BackLastTableEvent backLastTableEvent = new BackLastTableEvent(currentPage);
                EventBus.getDefault().post(backLastTableEvent);
            }
        });

        //右边菜单栏
        rl_right_menu = findViewById(R.id.rl_right_menu);
        RelativeLayout rl_more = findViewById(R.id.rl_more);
        // Toggles the right menu: from GONE a tap shows it, and from VISIBLE a tap hides it,
        // keeping mVisibility in step.
        rl_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVisibility == View.GONE) {
                    mVisibility = View.VISIBLE;
                    rl_right_menu.setVisibility(View.VISIBLE);
                } else {
                    mVisibility = View.GONE;
                    rl_right_menu.setVisibility(View.GONE);
                }
            }
        });
        TextView tv_user_activate = findViewById(R.id.tv_user_activate);
        tv_user_activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVisibility = View.GONE;
                rl_right_menu.setVisibility(View.GONE);
                // The cached flag defaults to "0" when it is absent, so a device that has never
                // cached it gets the not-activated mode "1" rather than "11".
                String is_activated = CacheUtils.getStringData("user_is_activated", "0");
                if ("1".equals(is_activated)) {
                    activateDialog("11", getString(R.string.product_is_activated));//注册企业,已激活
                } else {
                    activateDialog("1", getString(R.string.product_user_desc));//注册企业
                }
            }
        });
        TextView tv_shop_activate = findViewById(R.id.tv_shop_activate);
        tv_shop_activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVisibility = View.GONE;
                rl_right_menu.setVisibility(View.GONE);
                // Same pattern for the shop flag, which initData's queryInfo response caches: "1"
                // opens mode "12", anything else opens mode "2".
                String is_activated = CacheUtils.getStringData("shop_is_activated", "0");
                if ("1".equals(is_activated)) {
                    activateDialog("12", getString(R.string.product_is_activated));//门店授权,已激活
                } else {
                    activateDialog("2", getString(R.string.product_shop_auth_desc));//门店授权
                }
            }
        });
        TextView tv_about = findViewById(R.id.tv_about);
        tv_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVisibility = View.GONE;
                rl_right_menu.setVisibility(View.GONE);
                aboutDialog();
            }
        });
        TextView tv_exit = findViewById(R.id.tv_exit);
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVisibility = View.GONE;
                rl_right_menu.setVisibility(View.GONE);
                // Logout goes through EventBus rather than a direct call, so it ends in
                // messageEventBus on the main thread.
                EventBus.getDefault().post(new LogoutEvent());
            }
        });
        //拦截rl_right_menu的点击事件
        rl_right_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        //设置当前状态
        MyApplication.getInstants().setState(1);
    }

    @Override
    public void onResume() {
        //设置当前状态
        MyApplication.getInstants().setState(2);
        super.onResume();
    }

    @Override
    public void onStop() {
        //设置当前状态
        MyApplication.getInstants().setState(4);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Reports the same value as onStop. The superclass writes into a fresh Bundle that is then
        // dropped, so nothing it saves reaches outState.
        MyApplication.getInstants().setState(4);
        super.onSaveInstanceState(new Bundle());
        MyLog.iModule("MainActivity onSaveInstanceState");
    }

    @Override
    public void onPause() {
        super.onPause();
        //设置当前状态
        MyApplication.getInstants().setState(3);
        MyLog.iModule("MainActivity onPause=>");
    }

    private void initData() {
        // Any CLOSE_SYSTEM_DIALOGS broadcast, such as the one sent when Home is pressed, makes
        // mHomeBtnReceiver finish this activity.
        IntentFilter mFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(mHomeBtnReceiver, mFilter);

        //显示主界面
        List<String> tabNames = new ArrayList<>();
        tabNames.add(getString(R.string.queue_get));
        tabNames.add(getString(R.string.queue_call));
        tabNames.add(getString(R.string.table));
        tabNames.add(getString(R.string.more));

        List<Integer> imgIds = new ArrayList<>();
        imgIds.add(R.drawable.selector_main_tab_change);
        imgIds.add(R.drawable.selector_main_tab_clear);
        imgIds.add(R.drawable.selector_main_tab_table);
        imgIds.add(R.drawable.selector_main_tab_more);

        List<MainTab> mainTabs = new ArrayList<>();
        for (int i = 0; i < tabNames.size(); i++) {
            MainTab mainTab = new MainTab(tabNames.get(i), imgIds.get(i));
            mainTabs.add(mainTab);
        }

        tabAdapter = new MenuTabAdapter(this, mainTabs);
        lv_choose_menu.setAdapter(tabAdapter);

        fmList = new ArrayList<>();
        fmList.add(new QueueGetFragment());
        fmList.add(new CallNumFragment());
        fmList.add(new TableOpenFragment());
        fmList.add(new MoreFragment());
        mainFragmentAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), fmList);
        vp_choose_view.setAdapter(mainFragmentAdapter);
        vp_choose_view.setCurrentItem(0);

        // The same PendingIntent serves the startup requests in requestUSBPrinterPermission and
        // the requests made on attach in mUsbDeviceReceiver.
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        registerReceiver(mUsbDeviceReceiver, filter);

        //根据已配置打印机判断支持的纸张类型，并为USB打印机申请权限
        if (devices.size() > 0) {
            boolean has80mmPrinter = false;
            boolean has58mmPrinter = false;
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getPapertype() == 0) {
                    has80mmPrinter = true;
                }
                if (devices.get(i).getPapertype() == 1) {
                    has58mmPrinter = true;
                }
                // Permission is requested for each configured USB entry in list order; the result
                // comes back asynchronously through mUsbDeviceReceiver.
                if ("USB".equals(devices.get(i).getConnMethod())) {
                    requestUSBPrinterPermission(devices.get(i));  //申请USB权限
                }
            }
            if (has80mmPrinter == true && has58mmPrinter == true) {
                PaperSupport = 2;
            } else if (has80mmPrinter == false && has58mmPrinter == true) {
                PaperSupport = 1;
            } else {
                PaperSupport = 0;
            }
            CacheUtils.cacheStringData("PaperSupport", String.valueOf(PaperSupport));
            MyLog.iModule("MainActivity PaperSupport:" + String.valueOf(PaperSupport));
        }

        // 每次进入自动调用接口，判断是否已激活
        NetManager.getNetService().queryInfo("is_activated")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new EasyPaySubscriber<InfoEntity>(null) {
                    @Override
                    protected void onSuccess(InfoEntity infoEntity) {
                        // 是否是激活的门店。0:未激活，1:已激活
                        CacheUtils.cacheStringData("shop_is_activated", infoEntity.isActivated);
                        // At most one dialog is shown: the user-registration prompt takes
                        // precedence, and the shop prompt appears only when the user is not cached
                        // as "0" and the server reports the shop as "0".
                        boolean isPopup = false;
                        // 询问弹窗是否激活时，最简单的方法是再次判断一次，用户是否激活
                        if ("0".equals(CacheUtils.getStringData("user_is_activated", "0"))) {  //0:未激活，1:已激活
                            isPopup = true;
                            //如果未注册企业，则弹框提示注册企业
                            DialogManager.getInstance().showSingleDialog(MainActivity.this
                                    , getString(R.string.user_in_activated_and_activate_options)
                                    , getString(R.string.ignore_5), getString(R.string.activate_now)
                                    , new SingleDialog.OnBtnClickListener() {
                                @Override
                                public void onRightClick() {
                                    activateDialog("1", getString(R.string.product_user_desc));//注册企业
                                }

                                @Override
                                public void onLeftClick() {
                                    //do nothing
                                }
                            });
                        }
                        String isActivated = infoEntity.isActivated;
                        if (!isPopup && "0".equals(isActivated)) {
                            //如果企业已注册，未门店授权，则弹框提示门店授权
                            DialogManager.getInstance().showSingleDialog(MainActivity.this
                                    , getString(R.string.shop_in_activated_and_activate_options)
                                    , getString(R.string.ignore_5), getString(R.string.activate_now)
                                    , new SingleDialog.OnBtnClickListener() {
                                @Override
                                public void onRightClick() {
                                    activateDialog("2", getString(R.string.product_shop_auth_desc));//门店授权
                                }

                                @Override
                                public void onLeftClick() {
                                    //do nothing
                                }
                            });
                        }
                    }

                    @Override
                    protected void onFail(String errorCode, String message, Object object) {

                    }
                });

        //通过服务轮询接口
        FileUtil.write(MyApplication.getInstants());
        // Binding is asynchronous; myBinder stays null until onServiceConnected, so remarkTime
        // does nothing for socket events that arrive before then.
        Intent intent = new Intent(MainActivity.this, LineUpService.class);
        serviceConn = new ServiceConn();
        bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
        //连接排队WebSocket
        connectWebSocket();
    }

    //关于的弹窗
    private void aboutDialog() {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.app_name)).append("(V")
                .append(AppUtils.getVersionName(MainActivity.this)).append(")\n")
                .append(getString(R.string.copyright)).append("\n")
                .append(getString(R.string.website)).append("\n")
                .append(getString(R.string.hotline));
        new CommonDialog(this).builder()
                .setMsg(sb.toString())
                .setLeftBtnText(StringUtil.getString(R.string.cancel))
                .setRightBtnText(StringUtil.getString(R.string.close))
                .setLeftBtnVisibility(View.GONE)
                .setRightBtnVisibility(View.VISIBLE)
                .setOnBtnClick(new CommonDialog.OnBtnClickListener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                    }
                }).show();
    }

    /**
     * mode and desc go unchanged to ActivateDialog, which decides what it shows; callers pick
     * "1"/"11" or "2"/"12" from the cached activation flags.
     */
    private void activateDialog(String mode, String desc) {
        new ActivateDialog(MainActivity.this).builder()
                .setMode(mode, desc)
                .setOnOkClickListener(new ActivateDialog.OnOkClickListener() {
                    @Override
                    public void onOk() {
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    /**
     * Public accessor so that code holding this activity can reach its support FragmentManager.
     */
    public FragmentManager supportFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Highlights the tapped tab and shows the pager page at the same position, which relies on
        // the parallel list order set in initData.
        tabAdapter.setClickIndex(position);
        vp_choose_view.setCurrentItem(position);
    }

    private final BroadcastReceiver mUsbDeviceReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MyLog.iPrint("action:" + action);
            UsbDevice usbDevice = intent.getParcelableExtra(
                    UsbManager.EXTRA_DEVICE
            );

            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks on the receiver object itself; permission is treated as granted only when
                // the extra is true and the device extra is present, and anything else shows the
                // rejection toast.
                synchronized (this) {
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                            && usbDevice != null) {
                        MyLog.iPrint("receiver->" + action);
                    } else {
                        MyToast.makeText("USB设备请求被拒绝");
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // A detach without a device extra is ignored quietly.
                if (usbDevice != null) {
                    MyToast.makeText("有设备拔出");
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                MyToast.makeText("有设备插入");
                if (usbDevice != null) {
                    // Only interface 0 is inspected; a device whose first interface is not of the
                    // printer class gets no permission request even if another interface is.
                    usbInterface = usbDevice.getInterface(0);
                    if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                        // Skipping devices that already have permission avoids a needless system
                        // prompt; the answer arrives as ACTION_USB_PERMISSION in this same
                        // receiver.
                        if (!mUsbManager.hasPermission(usbDevice)) {
                            mUsbManager.requestPermission(usbDevice, mPermissionIntent);
                        }
                    }
                }
            }
        }
    };

    /**
     * Matches a configured printer against the attached USB devices in two passes. The first pass
     * needs vendor id, product id and device name to be equal; only when nothing matches does the
     * second accept vendor and product id alone. In both passes the last match in iteration order
     * wins. The stored ids are parsed with Integer.parseInt, so a non-numeric id throws
     * NumberFormatException out of this method.
     */
    public void requestUSBPrinterPermission(Device device) {
        UsbDevice mUsbDevice;
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> mDeviceList = usbManager.getDeviceList();
        UsbDevice mMatchUsbDevice = null;
        boolean isMatching = false;
        for (Iterator<UsbDevice> iteratorDevice = mDeviceList.values().iterator(); iteratorDevice.hasNext(); ) {
            mUsbDevice = iteratorDevice.next();
            if (mUsbDevice.getVendorId() == Integer.parseInt(device.getVendorId()) &&
                    mUsbDevice.getProductId() == Integer.parseInt(device.getProductId()) &&
                    mUsbDevice.getDeviceName().equals(device.getUsbName())) {
                mMatchUsbDevice = mUsbDevice;
                isMatching = true;
            }
        }
        if (!isMatching) {
            for (Iterator<UsbDevice> iteratorDevice = mDeviceList.values().iterator(); iteratorDevice.hasNext(); ) {
                mUsbDevice = iteratorDevice.next();
                if (mUsbDevice.getVendorId() == Integer.parseInt(device.getVendorId()) &&
                        mUsbDevice.getProductId() == Integer.parseInt(device.getProductId())) {
                    mMatchUsbDevice = mUsbDevice;
                }
            }
        }
        // Permission is requested only when it is not already held; no matching device just logs.
        if (mMatchUsbDevice != null) {
            if (!usbManager.hasPermission(mMatchUsbDevice)) {
                usbManager.requestPermission(mMatchUsbDevice, mPermissionIntent);
            }
        } else {
            MyLog.iModule("USB打印机为空");
        }
    }

    private final BroadcastReceiver mHomeBtnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MyLog.iPrint("action:" + action);
            // Finishes on every broadcast the filter in initData admits, whatever its reason.
            finish();
        }
    };

    /*重写onKeyDown方法，以捕获按键事件*/
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never pops the activity: it posts the current page so that page can navigate within
        // itself, and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //判断按键类型
            int currentPage = vp_choose_view.getCurrentItem();
            BackLastTableEvent backLastTableEvent = new BackLastTableEvent(currentPage);
            EventBus.getDefault().post(backLastTableEvent);
            System.out.println("press back key   onKeyDown()  current page is " + vp_choose_view.getCurrentItem());
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) { //回车键
            if (!"".equals(input)) {  //输入不为空
                EventBus.getDefault().post(new InputEvent(input));
                input = "";
            }
            return true;
        } else {
            if ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) || (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9)) {
                String num = KeyEvent.keyCodeToString(keyCode);  //数字
                input = input + num.substring(num.length() - 1);
            }
            // Every key, digit or not, is consumed, so no other key reaches the default handling
            // from here.
            return true;
        }
    }

    WebSocketClient mWebSocketClient;

    private void connectWebSocket() {
        try {
            // The URI comes from HttpConstants and the client uses Draft_6455. A
            // URISyntaxException is only printed, which leaves the previous client in
            // mWebSocketClient.
            mWebSocketClient = new WebSocketClient(new URI(HttpConstants.getUri(HttpConstants.WEB_SOCKET_WAIT_IP)), new Draft_6455()) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    MyLog.iModule("排队websocket连接成功");
                    // On open the socket registers itself with the shop id and type "1", then
                    // stamps the heartbeat time so the fresh connection is not judged stale.
                    WsLineUpConnEntity wsLineUpConnEntity = new WsLineUpConnEntity();
                    wsLineUpConnEntity.shopId = UserCenter.getShopId();
                    wsLineUpConnEntity.type = "1";
                    String wsLineUpConnEntityStr = GsonManager.getInstance().toJson(wsLineUpConnEntity);
                    sendMsg(wsLineUpConnEntityStr);
                    remarkTime();  //备注时间，用于心跳检测
                }

                @Override
                public void onMessage(final String message) {
                    // Callbacks arrive on the socket thread; work is moved to the UI thread
                    // because the EventBus subscribers and remarkTime's service rebinding run
                    // there.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The time is stamped before the heartbeat check, so plain "service
                            // heartbeat" messages also count as server activity.
                            remarkTime();  //备注时间，用于心跳检测
                            if (message.equals("service heartbeat")) {
                                return;
                            }
                            try {
                                WsReceiveLineUpEntity wsReceiveLineUpEntity = GsonManager.getInstance().fromJson(message, WsReceiveLineUpEntity.class);
                                // Each type maps to events: "2" posts CleanTableEvent, "3" or "5"
                                // posts refreshes for the QUEUE_GET and CALL_NUM pages, and "4"
                                // posts OpenTableEvent, both table events carrying cleanTableName.
                                // Other types are ignored.
                                if ("2".equals(wsReceiveLineUpEntity.type)) {  //清台
                                    CleanTableEvent cleanTableEvent = new CleanTableEvent(wsReceiveLineUpEntity.cleanTableName);
                                    EventBus.getDefault().post(cleanTableEvent);
                                }
                                if ("3".equals(wsReceiveLineUpEntity.type) || "5".equals(wsReceiveLineUpEntity.type)) {  //刷新等待队列
                                    BackLastTableEvent backLastTableGetEvent = new BackLastTableEvent(BackLastType.QUEUE_GET);
                                    EventBus.getDefault().post(backLastTableGetEvent);
                                    BackLastTableEvent backLastTableEvent = new BackLastTableEvent(BackLastType.CALL_NUM);
                                    EventBus.getDefault().post(backLastTableEvent);
                                }
                                if ("4".equals(wsReceiveLineUpEntity.type)) {  //立即开台后
                                    OpenTableEvent openTableEvent = new OpenTableEvent(wsReceiveLineUpEntity.cleanTableName);
                                    EventBus.getDefault().post(openTableEvent);
                                }
                            } catch (Exception e) {
                                MyLog.iModule("解析排队websocket消息出错");
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    MyLog.iModule("排队websocket连接关闭");
                    //判断是客户端断开Socket还是服务端断开
                    if (remote) {
                        MyLog.iModule("客户端主动断开socket");
                    } else {
                        MyLog.iModule("服务端断开socket");
                    }
                }

                @Override
                public void onError(Exception ex) {
                    MyLog.iModule("连接排队websocket错误，" + ex.getMessage());
                }
            };
            connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private void connect() {
        // connect() runs on a new thread so the main thread is not blocked. If it throws,
        // connectWebSocket builds a replacement client, which retries on yet another thread.
        new Thread() {
            @Override
            public void run() {
                if (mWebSocketClient != null) {
                    try {
                        mWebSocketClient.connect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        connectWebSocket();
                    }
                }
            }
        }.start();
    }

    /**
     * On a send failure a fresh client is built and connected, unless the current one is still
     * connecting (it registers itself in onOpen). The failed message is not resent.
     */
    private void sendMsg(String msg) {
        try {
            mWebSocketClient.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
            // mWebSocketClient is read again here, and a NOT_YET_CONNECTED client returns without
            // building a new one.
            if (mWebSocketClient.getReadyState() == ReadyState.NOT_YET_CONNECTED) {
                return;
            }
            MyLog.iModule("排队websocket客户端发送出现问题 进行重连");
            connectWebSocket();
        }
    }

    private void closeConnect() {
        if (mWebSocketClient != null) {
            try {
                // The field is cleared in finally, so it becomes null even if close throws; a
                // later heartbeat then treats the socket as never connected.
                mWebSocketClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mWebSocketClient = null;
            }
        }
    }


    //利用websocket进行心跳检测
    private void remarkTime() {
        // Does nothing until the service is bound. It records now as the server heartbeat, then
        // asks the service whether the local heartbeat is still fresh; if not, it unbinds and
        // binds a new ServiceConn so a fresh connection is made.
        if (myBinder != null) {
            //标记服务端心跳时间
            myBinder.getServiceInstance().setServiceHeartTime(System.currentTimeMillis());
            //如果本地长时间没有心跳，重新开启服务
            if (!myBinder.getServiceInstance().checkLocalHeartTime()) {
                MyLog.iModule("本地长时间没有心跳，重新开启服务");
                Intent intent = new Intent(MainActivity.this, LineUpService.class);
                unbindService(serviceConn);
                // A new ServiceConn replaces the old one, so onDestroy unbinds whichever
                // connection is current.
                serviceConn = new ServiceConn();
                bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Kept so the same connection object can be passed to unbindService in remarkTime and
     * onDestroy.
     */
    private ServiceConn serviceConn;
    /**
     * Set only in onServiceConnected; remarkTime and the heartbeat callback check it for null
     * before use.
     */
    private LineUpService.MyBinder myBinder;

    private class ServiceConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MyLog.iModule("服务已经连接");
            myBinder = (LineUpService.MyBinder) service;
            // The local time is stamped before remarkTime so that its freshness check does not at
            // once rebind the service that has just connected.
            myBinder.getServiceInstance().setLocalHeartTime(System.currentTimeMillis());
            remarkTime();  //备注时间，用于心跳检测
            myBinder.getServiceInstance().setOnTimerServiceListener(new OnTimerServiceListener() {
                @Override
                public void heartbeat() {
                    if (myBinder != null) {
                        //每一个心跳都更新心跳时间，保持长连接
                        myBinder.getServiceInstance().setLocalHeartTime(System.currentTimeMillis());
                        // If the client is still null here, it is built before the staleness check
                        // below, which may then close and rebuild it in the same tick.
                        if (mWebSocketClient == null) {
                            MyLog.iModule("websocket第一次连接");
                            connectWebSocket();
                        }
                        //websocket超过一段时间没有收到心跳，重连
                        if (myBinder.getServiceInstance().isWebsocketConnClose()) {
                            MyLog.iModule("websocket长时间没有收到服务端心跳，进行重连");
                            // On a stale server heartbeat the old client is closed and a new one
                            // is built. Otherwise a type "6" message is sent as a keep-alive, and
                            // a failure there goes through sendMsg's reconnect logic.
                            mWebSocketClient.close();
                            connectWebSocket();
                        } else {  //正常保活websocket
                            WsLineUpConnEntity wsLineUpConnEntity = new WsLineUpConnEntity();
                            wsLineUpConnEntity.shopId = UserCenter.getShopId();
                            wsLineUpConnEntity.type = "6";
                            String wsLineUpConnEntityStr = GsonManager.getInstance().toJson(wsLineUpConnEntity);
                            sendMsg(wsLineUpConnEntityStr);
                        }
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logged; myBinder keeps its old reference, and remarkTime's rebinding is what
            // recovers a stale service.
            MyLog.iModule("服务已经断开");
        }
    }

    @Override
    protected void onDestroy() {
        //设置当前状态
        MyApplication.getInstants().setState(5);
        super.onDestroy();
        // Unregistration mirrors the registrations in onCreate and initData; the receivers must be
        // unregistered here, or the activity they point to outlives this callback.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mUsbDeviceReceiver);
        unregisterReceiver(mHomeBtnReceiver);
        // The socket is closed before the service is unbound, and both happen after
        // super.onDestroy has run.
        closeConnect();
        if (serviceConn != null) {
            unbindService(serviceConn);
        }
    }
}
