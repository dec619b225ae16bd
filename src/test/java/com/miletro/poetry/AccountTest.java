/*
 * Robolectric tests that drive the account screens through the Host rule: tapping and typing on
 * the top activity, reading toasts and the latest dialog, and checking the server's stored members
 * and the saved preferences. Each test starts from host.launch or host.logIn and expects a given
 * activity on top after each step. A member is looked up by id number on host.server, where null
 * means no account exists; Host.STUDENT with Host.STUDENT_PASSWORD is an account the server
 * already holds.
 */
package com.miletro.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.miletro.poetry.activity.IndexActivity;
import com.miletro.poetry.activity.MainActivity;
import com.miletro.poetry.activity.login.ChooseRoleActivity;
import com.miletro.poetry.activity.login.LoginActivity;
import com.miletro.poetry.activity.login.LoginSuccessActivity;
import com.miletro.poetry.activity.login.PrivacyPolicyActivity;
import com.miletro.poetry.activity.login.RegisterActivity;
import com.miletro.poetry.activity.login.ResetPwdActivity;
import com.miletro.poetry.application.MyApplication;
import com.miletro.poetry.entity.MyInfoResult;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Register, privacy policy, log in, auto-login and password reset, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    /**
     * JUnit builds a new instance, and so a new Host, for each test method.
     */
    @Rule
    public final Host host = new Host();

    /**
     * Fills the id number, password and confirmation fields and taps confirm; the reset-password
     * screen uses the same view ids, so the reset test reuses it.
     */
    private void fillRegistration(String idNumber, String password, String confirm) {
        host.type(R.id.edit_cid, idNumber);
        host.type(R.id.edit_pwd, password);
        host.type(R.id.edit_confirm_pid, confirm);
        host.tap(R.id.btn_confirm);
    }

    /**
     * The most recent dialog cast to SweetAlertDialog; any other dialog type there would throw
     * ClassCastException.
     */
    private static SweetAlertDialog dialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void launcherHandsOnToTheEntryScreen() {
        host.launch();
        // No one is logged in yet, so the launcher stays alone on the stack and shows both the
        // register and log-in labels.
        host.top(MainActivity.class);
        assertEquals(1, host.activities().size());
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("注册", "登录")));
    }

    @Test
    public void teacherRegistersAndLandsOnLogin() {
        host.launch();
        host.tap(R.id.btn_register);
        // The teacher role sets the register screen's title to 教师 and shows the teacher picture.
        host.tap(R.id.btn_teacher);
        RegisterActivity register = host.top(RegisterActivity.class);
        assertEquals("教师", ((TextView) register.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, register.findViewById(R.id.img_teacher).getVisibility());

        fillRegistration("320102199901011234", "secret1", "secret1");

        // Registering closes the role chooser and the register screen, leaving the log-in screen
        // with no earlier step to go back to.
        host.top(LoginActivity.class);
        for (Object activity : host.activities()) {
            assertFalse(activity instanceof ChooseRoleActivity || activity instanceof RegisterActivity);
        }
        JsonObject member = host.server.member("320102199901011234");
        // The server stores memberType "1" for a teacher; the student log-in test expects role "2"
        // in the preferences.
        assertEquals("1", member.get("memberType").getAsString());
        assertEquals("secret1", member.get("password").getAsString());
    }

    @Test
    public void registrationRefusesBadInputAndATakenIdNumber() {
        host.launch();
        host.tap(R.id.btn_register);
        host.tap(R.id.btn_student);
        assertEquals("学生", ((TextView) host.top().findViewById(R.id.txt_title)).getText().toString());

        // The checks run in a fixed order, id number, then password, then whether the two
        // passwords match; each failure shows its toast and no member is created, as the
        // assertNull below confirms.
        fillRegistration("", "secret1", "secret1");
        assertEquals("身份证号码不能为空", ShadowToast.getTextOfLatestToast());
        fillRegistration("320102199901011234", "", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        fillRegistration("320102199901011234", "secret1", "secret2");
        assertEquals("两次填写的密码不一致", ShadowToast.getTextOfLatestToast());
        assertNull(host.server.member("320102199901011234"));

        // An id number that is already registered keeps the register screen, shows the server's
        // error in a dialog and leaves the stored password unchanged.
        fillRegistration(Host.STUDENT, "secret1", "secret1");
        host.top(RegisterActivity.class);
        assertEquals("注册失败", dialog().getTitleText());
        assertEquals("该身份证号已经注册过了", dialog().getContentText());
        assertEquals(Host.STUDENT_PASSWORD, host.server.member(Host.STUDENT).get("password").getAsString());
    }

    @Test
    public void privacyPolicyShowsTheServersText() {
        host.launch();
        host.tap(R.id.btn_register);
        host.tap(R.id.btn_student);
        host.tap(R.id.btn_to_clause);
        PrivacyPolicyActivity policy = host.top(PrivacyPolicyActivity.class);

        // The shown policy must equal the seed's privacyPolicy string exactly, so any trimming or
        // reformatting on the way would fail here.
        assertEquals(Host.seed().get("privacyPolicy").getAsString(),
                ((TextView) policy.findViewById(R.id.txt_content)).getText().toString());

        // Confirming the policy returns to the register screen it was opened from.
        host.tap(R.id.btn_confirm);
        host.top(RegisterActivity.class);
    }

    @Test
    public void logInKeepsTheAccountAndLoadsThemesAndMyInfo() {
        host.launch();
        host.tap(R.id.btn_login);
        host.type(R.id.edit_cid, Host.STUDENT);
        host.type(R.id.edit_pwd, Host.STUDENT_PASSWORD);
        host.tap(R.id.btn_confirm);

        // After a successful log-in the success screen is the only activity, and the role, display
        // name, avatar and log-in flag are saved as preferences.
        host.top(LoginSuccessActivity.class);
        assertEquals(1, host.activities().size());
        assertEquals("2", MyApplication.getPreferenceUtil().getSettingParam("PK_ROLE", ""));
        assertEquals("张小明", MyApplication.getPreferenceUtil().getSettingParam("PK_USER_DISPLAYNAME", ""));
        assertEquals(host.server.member(Host.STUDENT).get("avatar").getAsString(),
                MyApplication.getPreferenceUtil().getSettingParam("PK_USER_AVATAR", ""));
        assertTrue(MyApplication.getPreferenceUtil().getSettingParam("PK_IS_LOGIN", false));
        // Themes and my info are already loaded at this point: 24 themes and the student's name.
        assertEquals(24, MyApplication.getInstance().getAllThemes().size());
        assertEquals("张小明", MyApplication.getInstance().getMyInfo().getName());

        host.tap(R.id.btn_confirm);
        host.top(IndexActivity.class);
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPassword() {
        host.launch();
        host.tap(R.id.btn_login);
        // With both fields empty, the id number is reported first.
        host.tap(R.id.btn_confirm);
        assertEquals("身份证号码不能为空", ShadowToast.getTextOfLatestToast());
        host.type(R.id.edit_cid, Host.STUDENT);
        host.tap(R.id.btn_confirm);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // A wrong password keeps the log-in screen, shows the failure dialog and leaves
        // PK_IS_LOGIN false.
        host.type(R.id.edit_pwd, "wrong");
        host.tap(R.id.btn_confirm);
        host.top(LoginActivity.class);
        assertEquals("登录失败", dialog().getTitleText());
        assertEquals("身份证号或密码错误", dialog().getContentText());
        assertFalse(MyApplication.getPreferenceUtil().getSettingParam("PK_IS_LOGIN", false));
    }

    @Test
    public void nextStartLogsInByItself() {
        host.logIn(Host.STUDENT, Host.STUDENT_PASSWORD);
        // Keeps the first session's info object to prove the next start loads a new one.
        MyInfoResult.MyInfo first = MyApplication.getInstance().getMyInfo();
        host.closeAll();

        // A cold start with a saved login goes straight to the index screen as the only activity,
        // with my info fetched again (a different object, same name) and all 24 themes reloaded.
        host.launch();
        host.top(IndexActivity.class);
        assertEquals(1, host.activities().size());
        assertNotSame(first, MyApplication.getInstance().getMyInfo());
        assertEquals("张小明", MyApplication.getInstance().getMyInfo().getName());
        assertEquals(24, MyApplication.getInstance().getAllThemes().size());
    }

    @Test
    public void refusedTokenBringsTheButtonsBack() throws Exception {
        host.logIn(Host.STUDENT, Host.STUDENT_PASSWORD);
        host.closeAll();
        host.restartServer();

        // After the restart the saved token is refused: the launcher toasts a message starting
        // with 登录已失效, shows both buttons and hides the loading view, and a second cold start still
        // shows the log-in button.
        MainActivity main = (MainActivity) host.launch();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录已失效"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_register).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.simple_loading_view).getVisibility());

        host.closeAll();
        main = (MainActivity) host.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_login).getVisibility());
    }

    @Test
    public void resetPasswordReplacesTheOldOne() {
        host.launch();
        host.tap(R.id.btn_login);
        host.tap(R.id.btn_to_forget);
        host.top(ResetPwdActivity.class);
        // Mismatched new passwords keep the reset screen with the mismatch toast; a matching pair
        // returns to the log-in screen.
        fillRegistration(Host.STUDENT, "newpass", "other");
        assertEquals("两次填写的密码不一致", ShadowToast.getTextOfLatestToast());
        fillRegistration(Host.STUDENT, "newpass", "newpass");
        host.top(LoginActivity.class);

        host.type(R.id.edit_cid, Host.STUDENT);
        host.type(R.id.edit_pwd, Host.STUDENT_PASSWORD);
        // The old password is now refused and the new one accepted.
        host.tap(R.id.btn_confirm);
        assertEquals("登录失败", dialog().getTitleText());
        host.type(R.id.edit_pwd, "newpass");
        host.tap(R.id.btn_confirm);
        host.top(LoginSuccessActivity.class);
    }
}
