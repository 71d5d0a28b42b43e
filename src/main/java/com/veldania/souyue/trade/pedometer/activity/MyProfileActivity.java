/*
 * Shows the pedometer "mine" screen: a header with the user's avatar and name above a list of five
 * entries. The header is inflated separately and inserted into the root layout.
 * ChangeIsLoginStatue fills it in while the header is built and again on every onResume, so a
 * login or logout done elsewhere shows up on return. Tapping the header opens the profile item
 * page or the login flow. Tapping a list row starts the activity for that row's position.
 */
package com.veldania.souyue.trade.pedometer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.activity.Mine_ItemActivity;
import com.veldania.souyue.activity.SettingActivity;
import com.veldania.souyue.enterprise.api.SouyueAPIManager;
import com.veldania.souyue.module.MineListInfo;
import com.veldania.souyue.module.User;
import com.veldania.souyue.net.IHttpListener;
import com.veldania.souyue.trade.pedometer.adapter.MyProfileAdapter;
import com.veldania.souyue.trade.util.TradeStringUtil;
import com.veldania.souyue.utils.IntentUtil;
import com.veldania.souyue.utils.MyImageLoader;
import com.veldania.souyue.utils.SYUserManager;
import com.veldania.xck.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的界面实现
 */
public class MyProfileActivity extends Activity implements View.OnClickListener, IHttpListener, AdapterView.OnItemClickListener {
    private ListView mListView = null;
    private ImageView headImg;
    private TextView nickName;//用户名
    private Context context;
    /**
     * Parallel to imgId and type: createListData reads all three at each index of Title, so the
     * other two arrays must be at least as long.
     */
    private final String[] Title = {"个人资料", "数据统计", "训练计划", "竞赛活动", "数据同步"};
    private final int[] type = {1, 1, 1, 1, 1};
    private final int[] imgId = {R.drawable.trade_ped_detail_personal, R.drawable.trade_ped_detail_data, R.drawable.trade_ped_detail_plan, R.drawable.trade_ped_detail_match, R.drawable.trade_ped_detail_ds};


    public static final String TAB_NAME = "mine";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        LinearLayout view = (LinearLayout) this.getLayoutInflater().inflate(R.layout.trade_ped_myprofile, null);
        setContentView(view);
        // Inserted at index 1, so the header becomes the root layout's second child, after the
        // inflated layout's first view.
        view.addView(getHeadView(), 1);
        ImageButton rightButton = (ImageButton) this.findViewById(R.id.trade_ped_titlebar_menu);
        rightButton.setVisibility(View.GONE);
        TextView activity_bar_title = (TextView) this.findViewById(R.id.activity_bar_title);
        activity_bar_title.setVisibility(View.VISIBLE);
        activity_bar_title.setText("我的详情");

        mListView = (ListView) this.findViewById(R.id.mine_listview);
        mListView.setDivider(null);
        // Rows are built once here; the list does not change with login state.
        mListView.setAdapter(new MyProfileAdapter(context, createListData()));
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ChangeIsLoginStatue();
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private View getHeadView() {
        View HeadView = LayoutInflater.from(context).inflate(R.layout.trade_ped_myprofile_head, null);
        RelativeLayout layout = (RelativeLayout) HeadView.findViewById(R.id.mine_head_layout);
        layout.setOnClickListener(this);

        headImg = (ImageView) HeadView.findViewById(R.id.mine_head_img);
        nickName = (TextView) HeadView.findViewById(R.id.mine_head_txt);
        // Called here so the header already shows the current user before onResume runs.
        ChangeIsLoginStatue();
        return HeadView;
    }

    private void ChangeIsLoginStatue() {
        User user = SYUserManager.getInstance().getUser();
        // Only loads the avatar when the user has an image and the header view exists. Otherwise
        // the previous image stays.
        if (user.image() != null && headImg != null) {
            MyImageLoader.imageLoader.displayImage(user.image(), headImg, MyImageLoader.Circleoptions);
        }

        if (SouyueAPIManager.isLogin()) {
            // The displayed name goes through TradeStringUtil.truncate with a limit of 16 to fit
            // the header.
            nickName.setText(TradeStringUtil.truncate(user.name(), 16));
        } else {
            // Shown when not logged in, which is also the state where tapping the header routes to
            // login.
            nickName.setText("立即登录");
        }
    }

    private List<MineListInfo> createListData() {
        List<MineListInfo> listInfos = new ArrayList<MineListInfo>(); // 生成列表数据,外面是一个listview的ArrayList，里面是MineListInfo对象封装
        for (int i = 0; i < Title.length; i++) {
            MineListInfo mineListInfo = new MineListInfo();
            mineListInfo.setTitle(Title[i]);
            mineListInfo.setImgId(imgId[i]);
            mineListInfo.setType(type[i]);
            listInfos.add(mineListInfo);
        }
        return listInfos;
    }

    @Override
    public void onHttpError(String methodName, AjaxStatus status) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_head_layout:
                // Logged-in users open the profile item page with a slide-in animation; others are
                // sent to the login screen.
                if (SouyueAPIManager.isLogin()) {
                    Intent intent = new Intent(context, Mine_ItemActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.left_in, R.anim.left_out);
                } else {
                    IntentUtil.gotoLogin(context);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 to 4 follow the order of the Title array, so reordering Title means
        // reordering these cases.
        switch (position) {
            case 0://个人资料
                startActivity(new Intent(context, PersonDetailActivity.class));
                break;
            case 1://数据统计
                startActivity(new Intent(context, DataStatisticsActivity.class));
                break;
            case 2://训练计划
                startActivity(new Intent(context, PedTrainPlanActivity.class));
                break;
            case 3://竞赛活动
                startActivity(new Intent(context, RaceListActivity.class));
                break;
            case 4://数据同步
                startActivity(new Intent(context, PedDataSyncActivity.class));
                break;
            case 5://我的钱包
                if (SouyueAPIManager.isLogin()) {
                    IntentUtil.startPurseActivityWithAnim(context);
                } else {
                    IntentUtil.gotoLogin(context);
                }
                break;
            case 6://阅读记录
                IntentUtil.startReadActivityWithAnim(context);
                break;
            case 7://分享
                break;
            case 8://设置
                IntentUtil.startActivityWithAnim(context, "", SettingActivity.class);
                break;

            default:
                break;
        }
    }

    public void onBackPressClick(View view) {
        finish();
    }

}
