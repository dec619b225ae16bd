/*
 * Robolectric tests of the index screen a logged-in student reaches: the drawer header and its
 * sections, the paged themes, the school and community maps, and the personal centre with its
 * avatar upload, notice switch, password change, about page and log-out. Most tests log in through
 * host.logIn, open a section through the drawer and compare what the views show with the server's
 * stored member and MyApplication's loaded info. host.restartServer makes the backend forget
 * earlier tokens so the failure paths run.
 */
package com.miletro.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.miletro.poetry.activity.IndexActivity;
import com.miletro.poetry.activity.MainActivity;
import com.miletro.poetry.activity.drawer.AboutUSActivity;
import com.miletro.poetry.activity.drawer.ChangePWDActivity;
import com.miletro.poetry.activity.login.LoginActivity;
import com.miletro.poetry.activity.login.LoginSuccessActivity;
import com.miletro.poetry.activity.readcloud.ReadCloudActivity;
import com.miletro.poetry.activity.topics.TopicIntroActivity;
import com.miletro.poetry.application.MyApplication;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** The home screen after a login: the drawer, the themes, my school and circle, the personal centre. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * A new Host for each test method, since JUnit makes a new instance per test.
     */
    @Rule
    public final Host host = new Host();


    /** The address a Fresco view was given, read from its controller's description. */
    private static boolean shows(SimpleDraweeView view, String url) {
        // A view with no controller yet counts as showing nothing.
        return view.getController() != null && view.getController().toString().contains(url);
    }

    /** Opens the drawer by its menu button and picks a section. */
    private void section(int button) {
        // The section buttons sit in the drawer, so the menu button opens it first.
        host.tap(R.id.imgbn_menu);
        host.tap(button);
    }

    private void openSetting() {
        // Logs the student in and opens the personal centre, where the setting tests start.
        host.logIn(Host.STUDENT, Host.STUDENT_PASSWORD);
        section(R.id.btn_setting);
    }

    @Test
    public void drawerShowsMyInfoAndSwitchesSections() {
        IndexActivity index = host.logIn(Host.STUDENT, Host.STUDENT_PASSWORD);
        String avatar = host.server.member(Host.STUDENT).get("avatar").getAsString();
        // The drawer header shows the server's avatar, the student's name, a listener count of 17
        // and the stored flower count.
        assertTrue(shows((SimpleDraweeView) index.findViewById(R.id.sdv_head), avatar));
        assertEquals("张小明", host.text(R.id.txt_name));
        assertEquals("17", host.text(R.id.txt_listener_count));
        assertEquals(host.server.member(Host.STUDENT).get("flowers").getAsString(), host.text(R.id.txt_flower_count));

        host.tap(R.id.imgbn_menu);
        assertTrue(((DrawerLayout) index.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        // Picking a section closes the drawer and sets the title; each later section is reached by
        // reopening the drawer.
        host.tap(R.id.btn_my_school);
        assertFalse(((DrawerLayout) index.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals("我的学校", host.text(R.id.txt_title));
        section(R.id.btn_my_circle);
        assertEquals("我的社区", host.text(R.id.txt_title));
        section(R.id.btn_setting);
        assertEquals("个人中心", host.text(R.id.txt_title));
        section(R.id.btn_topics);
        assertEquals("主题", host.text(R.id.txt_title));
        // Back on the themes there are 24 tabs, matching the 24 themes loaded at log-in, and the
        // first page is 风.
        assertEquals(24, ((TabLayout) index.findViewById(R.id.tab_main)).getTabCount());
        assertEquals("风", host.text(R.id.txt_theme_name));
    }

    @Test
    public void themesPageByNumberedTabsAndOpenTheirIntro() {
        IndexActivity index = host.logIn(Host.STUDENT, Host.STUDENT_PASSWORD);
        TabLayout tabs = index.findViewById(R.id.tab_main);
        assertEquals(24, tabs.getTabCount());
        // Tabs are titled with Chinese numerals counting from 一, so tab 24 reads 二十四.
        assertEquals("一", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.txt_tab_title)).getText());
        assertEquals("二十四", ((TextView) tabs.getTabAt(23).getCustomView().findViewById(R.id.txt_tab_title)).getText());

        tabs.getTabAt(3).select();
        // Lets the pager finish the switch before its pages are read.
        host.settle();
        View moon = null;
        ViewPager pager = index.findViewById(R.id.viewpager_main);
        // The pager keeps neighbouring pages as children too, so the 月 page is found by its name
        // rather than by position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if ("月".equals(((TextView) page.findViewById(R.id.txt_theme_name)).getText().toString())) {
                moon = page;
            }
        }
        assertNotNull("the 月 page", moon);
        // The 月 page carries its pinyin and the theme_moon picture.
        assertEquals("yuè", ((TextView) moon.findViewById(R.id.txt_py)).getText().toString());
        assertEquals(R.mipmap.theme_moon, shadowOf(((ImageView) moon.findViewById(R.id.img_main)).getDrawable()).getCreatedFromResId());

        host.tap(moon.findViewById(R.id.frame_btn));
        // Tab index 3 opens the intro of topic 4: the topic extra is one more than the zero-based
        // tab index here.
        assertEquals(4, host.top(TopicIntroActivity.class).getIntent().getIntExtra("topic", 0));

        host.top().onBackPressed();
        host.settle();
        // After going back, the img_ldh image opens the read-cloud screen.
        host.tap(R.id.img_ldh);
        host.top(ReadCloudActivity.class);
    }

    @Test
    public void mySchoolAndMyCircleShowTheirInfoOnTheMap() {
        host.logIn(Host.STUDENT, Host.STUDENT_PASSWORD);
        // School and community pages are checked the same way: non-empty name, phone and
        // description, one marker titled with the name, and the map centred on that marker.
        for (int button : new int[] {R.id.btn_my_school, R.id.btn_my_circle}) {
            section(button);
            String name = host.text(R.id.txt_school_name);
            assertFalse(name.isEmpty());
            assertFalse(host.text(R.id.txt_tel).isEmpty());
            assertFalse(host.text(R.id.txt_description).isEmpty());
            BaiduMap map = ((MapView) host.top().findViewById(R.id.sdv_map)).getMap();
            assertEquals(1, map.getMarkers().size());
            assertEquals(name, map.getMarkers().get(0).getTitle());
            assertEquals(map.getMarkers().get(0).getPosition().latitude, map.getMapStatus().target.latitude, 1e-9);
            assertEquals(map.getMarkers().get(0).getPosition().longitude, map.getMapStatus().target.longitude, 1e-9);
        }
        // The loop ends on the community page, so its name and centre must come from the community
        // info.
        assertEquals(MyApplication.getInstance().getMyInfo().getCommunityInfo().getName(), host.text(R.id.txt_school_name));
        // The location string is split on a comma and its second part is the latitude, e.g.
        // "118.8,32.0" gives latitude 32.0.
        String[] location = MyApplication.getInstance().getMyInfo().getCommunityInfo().getLocation().split(",");
        BaiduMap map = ((MapView) host.top().findViewById(R.id.sdv_map)).getMap();
        assertEquals(Double.parseDouble(location[1]), map.getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void personalCentreShowsMyInfo() {
        // The personal centre shows the same avatar and name as the drawer, the school and class
        // from my info, and the notice switch on.
        openSetting();
        String avatar = host.server.member(Host.STUDENT).get("avatar").getAsString();
        View setting = host.top().findViewById(R.id.scroll_main);
        assertTrue(shows((SimpleDraweeView) setting.findViewById(R.id.sdv_head), avatar));
        assertEquals("张小明", ((TextView) setting.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(MyApplication.getInstance().getMyInfo().getSchoolName(), host.text(R.id.txt_school));
        assertEquals(MyApplication.getInstance().getMyInfo().getClassName(), host.text(R.id.txt_class));
        assertTrue(((Switch) host.top().findViewById(R.id.sw_notification)).isChecked());
    }

    /** The gallery hands back a picture of this size, as the user picks it. */
    private void pickPhoto(int width, int height) throws Exception {
        // Writes a blank PNG of the given size to the cache folder and answers the pending picker
        // with RESULT_OK and the file's Uri.
        File photo = new File(host.top().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void pickedPictureBecomesMyAvatar() throws Exception {
        openSetting();
        host.tap(R.id.ll_head_view);
        // Tapping the head row leaves the app for a GET_CONTENT picker, whose result pickPhoto
        // supplies.
        Intent pick = host.outsideIntent();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        pickPhoto(1600, 1200);
        host.settle();
        // The upload runs in the background, so the test waits until the server's avatar is a
        // storage URL named after the student's id number.
        host.await("the new avatar", () -> host.server.member(Host.STUDENT).get("avatar").getAsString()
                .startsWith("http://bucket.cdn.example/Android_Avatar_" + Host.STUDENT + "_"));

        // The new URL reaches my info and both head views, the drawer's and the personal centre's,
        // and the progress dialog has closed.
        String avatar = host.server.member(Host.STUDENT).get("avatar").getAsString();
        assertEquals(avatar, MyApplication.getInstance().getMyInfo().getAvatar());
        IndexActivity index = host.top(IndexActivity.class);
        for (SimpleDraweeView head : new SimpleDraweeView[] {
                index.findViewById(R.id.sdv_head), index.findViewById(R.id.scroll_main).findViewById(R.id.sdv_head)}) {
            assertTrue(shows(head, avatar));
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The stored object's key is the URL's last path part; fetching it from the test server
        // shows the picture was cut down so its longer side is 800, e.g. 1600 by 1200 has its
        // longer side brought from 1600 to 800.
        String key = avatar.substring(avatar.lastIndexOf('/') + 1);
        try (InputStream in = new URL(host.server.getUrl() + "/" + key).openStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in);
            assertEquals(800, Math.max(stored.getWidth(), stored.getHeight()));
        }
    }

    @Test
    public void failedUploadKeepsItsErrorOnScreen() throws Exception {
        openSetting();
        String before = MyApplication.getInstance().getMyInfo().getAvatar();
        host.tap(R.id.ll_head_view);
        // A small picture keeps the work short; the token is fetched before the restart so that
        // the upload itself is what fails.
        pickPhoto(40, 30);
        // The upload token is fetched, then the backend restarts and no longer knows it.
        host.awaitBackground();
        host.restartServer();
        host.settle();
        // Once the failure dialog titled 上传失败 appears it must stay open after a further settle,
        // and my info keeps the avatar from before.
        host.await("the upload error", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "上传失败".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        host.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, MyApplication.getInstance().getMyInfo().getAvatar());
    }

    @Test
    public void noticeSwitchIsKeptByTheServerOrGoesBack() throws Exception {
        openSetting();
        Switch notices = host.top().findViewById(R.id.sw_notification);
        // Switching notices off leaves the switch unchecked and enabled, and the server records
        // closeNotice "1".
        host.tap(notices);
        assertFalse(notices.isChecked());
        assertTrue(notices.isEnabled());
        assertEquals("1", host.server.member(Host.STUDENT).get("closeNotice").getAsString());

        // With the token refused after the restart, switching notices back on fails, the switch
        // reverts to off and a toast gives the reason.
        host.restartServer();
        host.tap(notices);
        assertFalse(notices.isChecked());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("设置通知状态失败：登录已失效"));
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneIsRefused() {
        openSetting();
        host.tap(R.id.ll_change_pwd_view);
        host.top(ChangePWDActivity.class);
        host.type(R.id.edit_pwd, "changed1");
        host.type(R.id.edit_confirm_pid, "changed2");
        // Mismatched new passwords are refused with a toast; a matching pair returns to the index
        // screen.
        host.tap(R.id.btn_confirm);
        assertEquals("两次填写的密码不一致", ShadowToast.getTextOfLatestToast());
        host.type(R.id.edit_confirm_pid, "changed1");
        host.tap(R.id.btn_confirm);
        host.top(IndexActivity.class);

        // Logging out and in again: the old password gets the failure dialog, the changed one
        // reaches the success screen.
        host.tap(R.id.btn_logout);
        host.type(R.id.edit_cid, Host.STUDENT);
        host.type(R.id.edit_pwd, Host.STUDENT_PASSWORD);
        host.tap(R.id.btn_confirm);
        assertEquals("登录失败", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        host.type(R.id.edit_pwd, "changed1");
        host.tap(R.id.btn_confirm);
        host.top(LoginSuccessActivity.class);
    }

    @Test
    public void aboutUsShowsTheAppsNameAndVersion() {
        openSetting();
        host.tap(R.id.ll_about_us_view);
        host.top(AboutUSActivity.class);
        // The about page shows the app name and the version string exactly as displayed.
        assertEquals("诗词平台", host.text(R.id.txt_app_name));
        assertEquals("V 1.0", host.text(R.id.txt_app_version));
    }

    @Test
    public void logOutReturnsToLoginAndTheNextStartAsksAgain() {
        openSetting();
        // Logging out leaves the log-in screen as the only activity, and a later cold start shows
        // the buttons instead of logging in by itself.
        host.tap(R.id.btn_logout);
        host.top(LoginActivity.class);
        assertEquals(1, host.activities().size());

        host.closeAll();
        MainActivity main = (MainActivity) host.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_register).getVisibility());
    }
}
