/*
 * Covers the phone-number entry into the smart home. SmartHomeUtil.gotoSmartHome starts
 * RegisterActivity for an unknown number and LoginActivity for a registered one. The tests then go
 * through SMS-code registration, password login and password reset against SmartHomeCloud. The
 * static MyApplication credentials are cleared before each test, and a MineActivity acts as the
 * caller whose started intents are read. Successful flows end by signing on with the new password,
 * which shows the server took it.
 */
package com.torlerel.hisenseplus.home.smartactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Screens.next;
import static testutil.Screens.open;
import static testutil.Screens.type;
import static testutil.Screens.waitForToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import com.torlerel.hisenseplus.home.R;
import com.torlerel.hisenseplus.home.base.MyApplication;
import com.torlerel.hisenseplus.home.utils.SmartHomeUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.SmartHomeCloud;
import testutil.SmartHome;

/** Entering the smart home with a phone number: a new user registers, a known one logs in or resets the password. */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeAccountTest {
    /**
     * This is the activity gotoSmartHome starts from. next() reads the intents it launched.
     */
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        SmartHomeCloud.start();
        // Clears both static values so that nothing left by an earlier test can satisfy the waits
        // below.
        MyApplication.appAuthCode = null;
        MyApplication.tokenSSO = null;
        caller = Robolectric.buildActivity(MineActivity.class).setup().get();
    }

    @Test
    public void newUserRegistersWithTheSmsCode() throws Exception {
        String phone = SmartHome.newPhone();
        SmartHomeUtil.getSmartHome().gotoSmartHome(caller, phone);
        RegisterActivity register = open(RegisterActivity.class, next(caller, RegisterActivity.class));
        // The phone passed to gotoSmartHome arrives already filled into the login-name field.
        assertEquals(phone, ((EditText) register.findViewById(R.id.loginNameEdt)).getText().toString());

        register.findViewById(R.id.sendMobileAuthCodeBtn).performClick();
        waitForToast("已发送短信");
        type(register, R.id.checksumEdt, SmartHome.lastSmsCode());
        // Once the right code is checked, the code field is disabled. The test waits for that
        // before typing the password.
        SmartHome.waitFor("the code checked", () -> !register.findViewById(R.id.checksumEdt).isEnabled());
        type(register, R.id.passwordEdt, "abc123");
        register.findViewById(R.id.registerBtn).performClick();
        waitForToast("注册成功");
        // On success the phone is handed on to LoginActivity, and the register screen finishes.
        assertEquals(phone, next(register, LoginActivity.class).getStringExtra("phone"));
        assertTrue(register.isFinishing());
        SmartHome.signOn(phone, "abc123");
    }

    @Test
    public void registerTakesAPasswordOf6To10CharactersOnly() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, new Intent().putExtra("phone", SmartHome.newPhone()));
        type(register, R.id.checksumEdt, "12");
        for (String password : new String[] {"", "12345", "12345678901"}) {
            type(register, R.id.passwordEdt, password);
            register.findViewById(R.id.registerBtn).performClick();
            // An empty password gets the empty-password toast, while 5 or 11 characters get the
            // 6-to-10 length toast. Both come straight from the click, with no server wait.
            assertEquals(password.isEmpty() ? "密码不能为空" : "密码的长度必须为6至10位", ShadowToast.getTextOfLatestToast());
        }
        // Ten characters passes the length rule, so the request goes out. It is refused because no
        // SMS code was ever requested for 12.
        type(register, R.id.passwordEdt, "1234567890");
        register.findViewById(R.id.registerBtn).performClick();
        waitForToast("注册失败");
    }

    @Test
    public void knownUserLogsInWithTheirPassword() throws Exception {
        String phone = SmartHome.newPhone();
        SmartHome.register(phone, "secret1");
        SmartHomeUtil.getSmartHome().gotoSmartHome(caller, phone);
        LoginActivity login = open(LoginActivity.class, next(caller, LoginActivity.class));
        // The login button is tapped only after the screen has filled appAuthCode.
        SmartHome.waitFor("the app code", () -> MyApplication.appAuthCode != null);

        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // An empty password is refused on the spot and starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.passwordEdt, "secret1");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals(101, next(login, JoinHomeActivity.class).getIntExtra("flag", 0));
        // A successful login keeps the password in shared preferences named after the phone.
        // SmartHomeUtilTest uses that saved password to go straight to the device list.
        assertEquals("secret1", login.getSharedPreferences(phone, Context.MODE_PRIVATE).getString("password", null));
    }

    @Test
    public void forgottenPasswordIsResetByTheSmsCode() throws Exception {
        String phone = SmartHome.newPhone();
        SmartHome.register(phone, "secret1");
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("phone", phone));
        login.findViewById(R.id.forget_tv).performClick();
        ForgetActivity forget = open(ForgetActivity.class, next(login, ForgetActivity.class));
        // The code is sent only after the reset screen has set tokenSSO.
        SmartHome.waitFor("the SSO token", () -> MyApplication.tokenSSO != null);

        forget.findViewById(R.id.sendMobileAuthCodeBtn).performClick();
        waitForToast("已发送短信");
        type(forget, R.id.checksumEdt, SmartHome.lastSmsCode());
        type(forget, R.id.passwordEdt, "secret2");
        type(forget, R.id.repsdEdt, "secret2");
        forget.findViewById(R.id.registerBtn).performClick();
        waitForToast("提交成功");
        assertTrue(forget.isFinishing());
        // The saved password follows the reset, and signing on with it shows the server changed it
        // as well.
        assertEquals("secret2", forget.getSharedPreferences(phone, Context.MODE_PRIVATE).getString("password", null));
        SmartHome.signOn(phone, "secret2");
    }
}
