/*
 * Keeps the local pedometer database file trade_ped.db in step with a cloud copy. On creation it
 * reads the local version and update flag from shared preferences under per-user keys, then asks
 * the server for the cloud version (request type "2"). Upload sends the file via Http.uploadFile;
 * uploadSuccess then posts the returned URL and the local version (type "1"). Download hands the
 * stored server URL to PedUtils, and the public downLoadSuccess and updateDownLoadProgress methods
 * update the screen and preferences. Both server replies arrive in onloadOrHistoryDataCallback,
 * which tells them apart by URL. A frame animation covers each transfer, and a dialog asks first
 * when the transfer would overwrite a newer copy.
 */
package com.veldania.souyue.trade.pedometer.activity;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.module.User;
import com.veldania.souyue.net.DeviceInfo;
import com.veldania.souyue.net.Http;
import com.veldania.souyue.trade.net.AQueryHelper;
import com.veldania.souyue.trade.net.ILoadData;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.pedometer.utils.PedUtils;
import com.veldania.souyue.trade.ui.helper.DialogHelper;
import com.veldania.souyue.trade.ui.helper.ToastHelper;
import com.veldania.souyue.trade.util.TradeFileUtils;
import com.veldania.souyue.trade.util.TradeSharedPreferences;
import com.veldania.souyue.utils.SYUserManager;
import com.veldania.xck.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 同步数据实现
 */
public class PedDataSyncActivity extends BaseActivity implements View.OnClickListener, ILoadData {

    private TextView mTxtLocal, mTxtServer, mTxtProgress, mTxtTitle;
    private Button btn_download, btn_upload;

    private LinearLayout mLinearLayout;
    private AnimationDrawable anim;
    private TradeSharedPreferences sysp;
    /**
     * mServerUrl stays empty until the version reply supplies one or an upload returns one, and
     * download is refused while it is empty.
     */
    private String mServerUrl = "", localDBPath, mPedDBFlagKey, mPedDBVersionKey;
    /**
     * Starts at 0, so before the version reply arrives any local version of at least 0 uploads
     * without a prompt.
     */
    private float mServerVersion;
    private Http http;
    private float tradePedDBVersion = 1;
    private int tradePedUpdateFlag = 0;
    private AQuery aquery;
    private User mUser;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        setContentView(R.layout.trade_ped_datasync);

        sysp = TradeSharedPreferences.getInstance();
        http = new Http(this);
        aquery = new AQuery(this);
        mUser = SYUserManager.getInstance().getUser();
        initView();
        // Requests the cloud version as soon as the screen opens, filling mServerVersion and
        // mServerUrl.
        loadOrHistoryData("", "2");
    }

    /**
     * 初始化数据
     */
    private void initView() {

        // Prefixing with the user name gives each account its own stored version and flag.
        mPedDBVersionKey = mUser.userName() + "DBVersion";
        mPedDBFlagKey = mUser.userName() + "pedUpdateFlag";

        DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
        // The stored version string is rounded to one decimal before use, e.g. "2.37" becomes 2.4,
        // written with a point in any locale so that parseFloat reads it.
        // A missing value defaults to 1.0.
        tradePedDBVersion = Float.parseFloat(df
                .format(Double
                        .parseDouble(sysp.getString(mPedDBVersionKey, "1.0"))));
        tradePedUpdateFlag = sysp.getInt(mPedDBFlagKey, 0);

        // Resolves the app-private path where the database file lives; the same path is uploaded
        // from and downloaded into.
        localDBPath = getApplicationContext().getDatabasePath("trade_ped.db")
                .getAbsolutePath();

        mTxtTitle = (TextView) findViewById(R.id.activity_bar_title);
        mTxtTitle.setVisibility(View.VISIBLE);
        mTxtTitle.setText("数据同步");

        mTxtServer = (TextView) findViewById(R.id.txtServerVersion);
        mTxtLocal = (TextView) findViewById(R.id.txtLocalVersion);
        mTxtProgress = (TextView) findViewById(R.id.txtProgress);

        mTxtLocal.setText("本地版本 " + tradePedDBVersion);

        btn_upload = (Button) findViewById(R.id.btn_upload);
        btn_download = (Button) findViewById(R.id.ped_download);
        btn_upload.setOnClickListener(this);
        btn_download.setOnClickListener(this);

        mLinearLayout = (LinearLayout) findViewById(R.id.linearAnimation);
        // The background is an animation-list resource, which is why it can be cast to
        // AnimationDrawable below.
        mLinearLayout.setBackgroundResource(R.anim.trade_ped_datasync);// 设置动画效果图片
        anim = (AnimationDrawable) mLinearLayout.getBackground();
    }

    /**
     * 显示动画
     */
    private void showAnim() {
        mLinearLayout.setVisibility(View.VISIBLE);
        anim.start();
    }

    /**
     * 停止动画
     */
    private void stopAnim() {
        // The layout is hidden only when the animation was running, so calling this with nothing
        // running changes nothing.
        if (anim.isRunning()) {
            anim.stop();
            mLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_upload: // 上传
                // Example: local 1.0 and cloud 2.0 asks before overwriting the cloud copy; a local
                // version equal or higher uploads directly. The cancel listener does nothing.
                if (tradePedDBVersion < mServerVersion) {
                    DialogHelper.showAlert(this, "您是否需要覆盖云端数据", "提示", "确定",
                            "取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    showAnim();
                                    uploadDataFile();
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                }
                            });
                } else {
                    showAnim();
                    uploadDataFile();
                }
                break;
            case R.id.ped_download: // 下载

                // An empty url means the server reported no data or has not answered yet.
                if (!"".equals(mServerUrl)) {
                    // Example: cloud 1.0 and local 2.0 asks before replacing the newer local file;
                    // otherwise the download starts at once.
                    if (mServerVersion < tradePedDBVersion) {

                        DialogHelper.showAlert(this, "您是否需要覆盖本地数据",
                                "提示", "确定", "取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        showAnim();
                                        downLoadDataFile(mServerUrl);
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                    }
                                });
                    } else {
                        showAnim();
                        downLoadDataFile(mServerUrl);
                    }
                } else {
                    ToastHelper.getInstance().show("服务端无数据");
                    stopAnim();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 下载文件
     */
    private void downLoadDataFile(String url) {
        PedUtils.downLoadDataFile(this, url, localDBPath);
    }

    /**
     * 下载成功
     */
    public void downLoadSuccess() {
        stopAnim();
        // After a download the local file matches the cloud one, so the server version is adopted
        // and saved as a string that initView parses on the next visit.
        tradePedUpdateFlag = 1;
        sysp.putInt(mPedDBFlagKey, tradePedUpdateFlag);
        tradePedDBVersion = mServerVersion;
        sysp.putString(mPedDBVersionKey, tradePedDBVersion + "");
        mTxtLocal.setText("本地版本 " + tradePedDBVersion);
        ToastHelper.getInstance().show("下载成功");
    }

    /**
     * 更新下载进度
     */
    public void updateDownLoadProgress(String progress) {
        // Shows the progress text exactly as given, with no formatting here.
        mTxtProgress.setText(progress);
    }

    /**
     * 上传文件
     */
    private void uploadDataFile() {
        File file = PedUtils.getFile(localDBPath);
        // With no file from PedUtils.getFile nothing is sent and the animation is stopped.
        if (file != null) {
            http.uploadFile(this,
                    Long.parseLong(SYUserManager.getInstance().getUserId()),
                    file);
        } else {
            stopAnim();
        }
    }

    /**
     * 上传完成
     */
    public void uploadSuccess(String url) {
        // Keeps the uploaded file's URL so a later download can use it without another version
        // request.
        mServerUrl = url;
        loadOrHistoryData(url, "1");
    }

    @Override
    public void loadOrHistoryData() {

    }

    /**
     * type = 1 提交上传后的文件地址和版本号，type = 2 获取云端文件版本号
     */
    public void loadOrHistoryData(String url, String type) {
        Map<String, Object> params = new HashMap<String, Object>();
        // uid carries the user name, matching the preference keys, together with the device id.
        params.put("uid", mUser.userName());
        params.put("imei", DeviceInfo.getDeviceId());
        if (type == "1") {
            // Type "1" also reports the new file URL and local version; type "2" sends only uid
            // and imei.
            params.put("url", url);
            params.put("version", tradePedDBVersion + "");
            // The reply is routed to onloadOrHistoryDataCallback, named by string, for both
            // request types.
            AQueryHelper.loadOrHistoryData(aquery,
                    TradeUrlConfig.TRADE_PED_UPLOAD, params,
                    PedDataSyncActivity.this, "onloadOrHistoryDataCallback",
                    false);
        } else if (type == "2") {
            // type = 2 获取文件版本号
            AQueryHelper.loadOrHistoryData(aquery,
                    TradeUrlConfig.TRADE_PED_FILEVERSION, params,
                    PedDataSyncActivity.this, "onloadOrHistoryDataCallback",
                    false);
        }
    }

    @Override
    public void onloadOrHistoryDataCallback(String url, File cacheFile,
                                            AjaxStatus status) {
        // A read or parse failure only stops the animation, leaving the previous server state in
        // place.
        try {
            String info = TradeFileUtils.readDataFromFile(cacheFile);
            JSONObject jsonObject = new JSONObject(info);
            if (TradeUrlConfig.TRADE_PED_UPLOAD.equals(url)) {
                // On upload success the cloud label shows the local version, since that is the
                // version just reported.
                String result = jsonObject.get("status").toString();
                if ("1".equals(result)) {
                    ToastHelper.getInstance().show("上传成功");
                    tradePedUpdateFlag = 1;
                    sysp.putInt(mPedDBFlagKey, tradePedUpdateFlag);
                    mTxtServer.setText("云端版本 " + tradePedDBVersion);
                    stopAnim();
                } else {
                    ToastHelper.getInstance().show("上传失败");
                    stopAnim();
                }
            } else {
                // Any reply that is not for the upload URL is treated as a version reply.
                String flag = jsonObject.get("flag").toString();
                // Clearing mServerUrl here blocks the download button until new cloud data exists.
                if ("0".equals(flag)) { //服务端无数据
                    mServerUrl = "";
                    mTxtServer.setText("云端无数据");
                } else {
                    String result = jsonObject.get("result").toString();
                    // The result field holds JSON as text and is parsed a second time to reach
                    // version and url.
                    JSONObject jsonObject1 = new JSONObject(result);

                    mServerVersion = Float.parseFloat(jsonObject1.get("version")
                            .toString());
                    mServerUrl = jsonObject1.get("url").toString();
                    mTxtServer.setText("云端版本 " + mServerVersion);
                }
            }
        } catch (Exception e) {
            // Any missing key, bad number or unreadable cache file ends up here.
            stopAnim();
        }
    }
}
