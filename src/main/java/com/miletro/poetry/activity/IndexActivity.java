/*
 * Hosts the signed-in main screen, with a navigation drawer whose four buttons swap the fragment
 * in the main frame and set the title bar text. The drawer header shows the avatar, name and
 * counts read from the application-wide profile in MyApplication. onCreate sets up window
 * transitions, the layout, EventBus registration, the drawer toggle and the drawer views. It then
 * shows the topic fragment first and, at most once a week, offers to request phone-state
 * permission. An avatar-update event posted on EventBus refreshes the header image, and onDestroy
 * undoes the registration.
 */
package com.miletro.poetry.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.miletro.poetry.R;
import com.miletro.poetry.activity.superclass.AppBaseActivity;
import com.miletro.poetry.application.MyApplication;
import com.miletro.poetry.fragment.drawer.DrawerOfMyCircleFragment;
import com.miletro.poetry.fragment.drawer.DrawerOfMySchoolFragment;
import com.miletro.poetry.fragment.drawer.DrawerOfSettingFragment;
import com.miletro.poetry.fragment.drawer.DrawerOfTopicFragment;
import com.miletro.poetry.utils.MethodUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IndexActivity extends AppBaseActivity implements View.OnClickListener {

    private DrawerLayout drawer;
    private SimpleDraweeView headView;
    private TextView nameText;
    private TextView telText;
    private TextView listenerCountText;
    private TextView flowerCountText;
    private Button topicsBtn;
    private Button mySchoolBtn;
    private Button myCircleBtn;
    private Button settingBtn;
    private TextView governmentText;
    private TextView companyText;
    private TextView titleView;
    /**
     * Records which page fragment is shown; onClick compares its type to skip replacing a page
     * with another instance of itself.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            Slide slide = new Slide();
            slide.setSlideEdge(Gravity.START);
            Slide slide2 = new Slide();
            slide2.setSlideEdge(Gravity.END);

            // Setting all four transitions to null means this activity enters, exits, returns and
            // re-enters with no animation, even though transitions were enabled just above.
            getWindow().setEnterTransition(null);
            getWindow().setReturnTransition(null);
            getWindow().setExitTransition(null);
            getWindow().setReenterTransition(null);
        }
        setContentView(R.layout.activity_index);
        // Registration here is paired with unregistration in onDestroy, so onMessageEvent receives
        // events only for the activity's lifetime.
        EventBus.getDefault().register(this);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, R.string.app_name, R.string.app_name);
        drawer.setDrawerListener(toggle);
        // syncState makes the toggle's indicator match the drawer's current open or closed state.
        toggle.syncState();

        ImageButton imgBn_menu = (ImageButton) findViewById(R.id.imgbn_menu);
        imgBn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.START, true);
            }
        });
        // Must follow setContentView, because initDrawerViews looks up views that activity_index
        // provides.
        initDrawerViews();

        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setTypeface(MethodUtil.getFontSTBlack());
        // Assigning the topic fragment to currentFragment lets onClick recognise it, so tapping
        // the topics button right away only closes the drawer.
        currentFragment = new DrawerOfTopicFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, currentFragment).commit();
        titleView.setText("主题");

        // 检测可选权限状况
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The default of 0 makes a first launch count as overdue, so the check runs on it.
            long lastCheckTime = preferenceUtil.getSettingParam("PK_LASTCHECK_OPTIONAL_PERMISSION_TIME", 0l);
            // 1000*60*60*24*7 is 604,800,000 ms, one week, which still fits in an int. For
            // example, a last check 3 days ago gives about 259,200,000 ms elapsed, which is not
            // greater, so nothing is shown.
            if (System.currentTimeMillis() - lastCheckTime > 1000 * 60 * 60 * 24 * 7) {
                // The time is saved before the permission test, so the week restarts whether the
                // permission is already granted, ignored or requested.
                preferenceUtil.setSettingParam("PK_LASTCHECK_OPTIONAL_PERMISSION_TIME", System.currentTimeMillis());

                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // The dialog is not cancelable, so the user must choose: the ignore button
                    // does nothing and the other button requests the permission.
                    new AlertDialog.Builder(IndexActivity.this)
                            .setTitle("权限需求提示").setMessage("电话: 读取手机唯一标识，用以统计错误信息。")
                            .setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                        @TargetApi(value = Build.VERSION_CODES.M)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Request code 1 is how a permission result callback would tell this
                            // request apart.
                            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                        }
                    }).setCancelable(false).create().show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Without unregistering, the default bus would keep a reference to this destroyed activity
        // and keep delivering events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, which updating headView requires.
     * Strings other than the avatar event are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if ("EVENT_UPDATE_AVATAR".equals(event)) { // 更新用户头像
            headView.setImageURI(MyApplication.getInstance().getMyInfo().getAvatar());
        }
    }

    private void initDrawerViews() {
        headView = (SimpleDraweeView) findViewById(R.id.sdv_head);
        headView.setImageURI(MyApplication.getInstance().getMyInfo().getAvatar());
        // Together with setRoundAsCircle(true), the large corner radius makes the avatar a circle
        // whatever the view's size, with a 1 px border.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(1000);
        roundingParams.setBorder(Color.parseColor("#10000000"), 1);
        roundingParams.setRoundAsCircle(true);
        headView.getHierarchy().setRoundingParams(roundingParams);

        nameText = (TextView) findViewById(R.id.txt_name);
        telText = (TextView) findViewById(R.id.txt_tel);
        // INVISIBLE rather than GONE keeps the phone row's space in the layout, which matters
        // because calculateDrawerViewHeight subtracts its margin and height.
        telText.setVisibility(View.INVISIBLE);
        listenerCountText = (TextView) findViewById(R.id.txt_listener_count);
        flowerCountText = (TextView) findViewById(R.id.txt_flower_count);
        topicsBtn = (Button) findViewById(R.id.btn_topics);
        mySchoolBtn = (Button) findViewById(R.id.btn_my_school);
        myCircleBtn = (Button) findViewById(R.id.btn_my_circle);
        settingBtn = (Button) findViewById(R.id.btn_setting);
        governmentText = (TextView) findViewById(R.id.txt_government);
        companyText = (TextView) findViewById(R.id.txt_company);
        topicsBtn.setOnClickListener(this);
        mySchoolBtn.setOnClickListener(this);
        myCircleBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);

        // Both calls read the fields assigned above, so they must run after the lookups.
        setupFont();
        calculateDrawerViewHeight();

        // Name and counts are read once here; only the avatar is refreshed later, by
        // onMessageEvent. Appending "" turns each count into text for setText.
        nameText.setText(MyApplication.getInstance().getMyInfo().getName());
        listenerCountText.setText(MyApplication.getInstance().getMyInfo().getWorks() + "");
        flowerCountText.setText(MyApplication.getInstance().getMyInfo().getFlowers() + "");
    }

    // 设置nav字体
    private void setupFont() {
        nameText.setTypeface(MethodUtil.getFontSTBlack());
        telText.setTypeface(MethodUtil.getFontSTRegular());
        listenerCountText.setTypeface(MethodUtil.getFontSTBlack());
        flowerCountText.setTypeface(MethodUtil.getFontSTBlack());
        governmentText.setTypeface(MethodUtil.getFontSTBold());
        companyText.setTypeface(MethodUtil.getFontSTRegular());
        topicsBtn.setTypeface(MethodUtil.getFontSTBlack());
        mySchoolBtn.setTypeface(MethodUtil.getFontSTBlack());
        myCircleBtn.setTypeface(MethodUtil.getFontSTBlack());
        settingBtn.setTypeface(MethodUtil.getFontSTBlack());
    }

    // 计算抽屉布局各子view高度和size
    private void calculateDrawerViewHeight() {
        // Screen size in pixels, taken from the default display.
        WindowManager wm = this.getWindowManager();
        Point realSize = new Point();
        wm.getDefaultDisplay().getSize(realSize);

        // 计算高度
        int height = realSize.y - 6
                - getResources().getDimensionPixelSize(R.dimen.drawer_head_image_margin_top)
                - getResources().getDimensionPixelSize(R.dimen.drawer_head_image_height)
                - getResources().getDimensionPixelSize(R.dimen.drawer_name_text_margin_top)
                - getResources().getDimensionPixelSize(R.dimen.drawer_name_text_height)
                - getResources().getDimensionPixelSize(R.dimen.drawer_tel_text_margin_top)
                - getResources().getDimensionPixelSize(R.dimen.drawer_tel_text_height)
                - getResources().getDimensionPixelSize(R.dimen.drawer_flower_view_height)
                - getResources().getDimensionPixelSize(R.dimen.drawer_logo_image_margin_top)
                - getResources().getDimensionPixelSize(R.dimen.drawer_logo_image_height)
                - getResources().getDimensionPixelSize(R.dimen.drawer_government_text_margin_top)
                - getResources().getDimensionPixelSize(R.dimen.drawer_government_text_height)
                - getResources().getDimensionPixelSize(R.dimen.drawer_company_text_height)
                - MethodUtil.dp2px(30f);

        // The remaining height is the screen height minus 6 px, the header, phone, flower, logo,
        // government and company dimensions, and 30dp. It is shared among the four buttons. For
        // example, a 1920 px screen with those parts summing to 1120 px leaves 800, or 200 px per
        // button. At density 3, 48dp is 144 px, so 200 px is applied. A share of 120 px would
        // leave the buttons at their layout heights, as would a zero or negative remainder.
        if (height > 0) {
            height = height / 4;
            if (height > MethodUtil.dp2px(48f)) {
                // One LayoutParams object is shared by all four buttons, so any later change to it
                // would resize every one of them.
                LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height);

                topicsBtn.setLayoutParams(btnLayoutParams);
                mySchoolBtn.setLayoutParams(btnLayoutParams);
                myCircleBtn.setLayoutParams(btnLayoutParams);
                settingBtn.setLayoutParams(btnLayoutParams);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch builds and commits a new fragment only when the current page is of a
        // different type. The drawer closes in every branch, including when the page is already
        // shown.
        switch (view.getId()) {
            case R.id.btn_topics:
                if (!(currentFragment instanceof DrawerOfTopicFragment)) {
                    currentFragment = new DrawerOfTopicFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, currentFragment).commit();
                    titleView.setText("主题");
                }
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.btn_my_school:
                if (!(currentFragment instanceof DrawerOfMySchoolFragment)) {
                    currentFragment = new DrawerOfMySchoolFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, currentFragment).commit();
                    titleView.setText("我的学校");
                }
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.btn_my_circle:
                if (!(currentFragment instanceof DrawerOfMyCircleFragment)) {
                    currentFragment = new DrawerOfMyCircleFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, currentFragment).commit();
                    titleView.setText("我的社区");
                }
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.btn_setting:
                if (!(currentFragment instanceof DrawerOfSettingFragment)) {
                    currentFragment = new DrawerOfSettingFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, currentFragment).commit();
                    titleView.setText("个人中心");
                }
                drawer.closeDrawer(Gravity.START);
                break;
        }
    }
}
