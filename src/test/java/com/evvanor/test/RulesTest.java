/*
 * Checks the rules the SDK's utilities keep, without any UI: MD5 and the AES wire format, string
 * helpers, paste-login token decoding from the clipboard, preferences and file helpers, resource
 * lookup by name, parsing of the StubServer's init and login answers, saved-account order and
 * limit, and the input validators. `key` recomputes the payload key that login and pay URLs use,
 * and `get` sends raw queries to the per-test server.
 */
package com.evvanor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.evvanor.platform.entry.InitResult;
import com.evvanor.platform.entry.User;
import com.evvanor.platform.entry.UserInfo;
import com.evvanor.platform.sdkfuntion.pastelogin.PasteLoginApi;
import com.evvanor.platform.util.UserFileUtil;
import com.evvanor.platform.util.Utils;
import com.evvanor.stubs.server.Account;
import com.evvanor.stubs.server.StubServer;
import com.evvanor.utils.encode.EncoderUtil;
import com.evvanor.utils.encode.EncryptionUtil;
import com.evvanor.utils.storage.FileUtil;
import com.evvanor.utils.storage.SpUtils;
import com.evvanor.utils.ui.ResUtils;
import com.evvanor.utils.verify.StringUtils;
import com.evvanor.utils.verify.VerifyEmailUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The rules the SDK rests on (utility module and data classes). */
@RunWith(SdkTestRunner.class)
public class RulesTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        Flow.resetSdk();
        server = StubServer.startForSdk();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String hex(byte[] bytes) {
        // BigInteger(1, ...) reads the bytes as positive, and the width pads to two digits per
        // byte, so leading zero bytes survive. A 16-byte MD5 formats with "%032x".
        return String.format("%0" + bytes.length * 2 + "x", new BigInteger(1, bytes));
    }

    private static String key(String ts) {
        String md5 = EncoderUtil.encodeByMD5(ts);
        // 64 hex characters reduced to their even positions give 32 characters, the even half of
        // the MD5 written twice.
        return StringUtils.getEvenStr(md5 + md5);
    }

    private String get(String query) throws Exception {
        InputStream in = new URL(server.baseUrl() + "/?" + query).openStream();
        try {
            // The "\A" delimiter makes the whole stream a single token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    @Test
    public void wireFormatAndStrings() throws Exception {
        String md5 = hex(MessageDigest.getInstance("MD5").digest("1700000000".getBytes("UTF-8")));
        // The SDK's MD5 is lowercase hex, equal to the JDK digest.
        assertEquals(md5, EncoderUtil.encodeByMD5("1700000000"));
        StringBuilder even = new StringBuilder();
        // Indices 0, 2, ..., 30 give the 16 even characters of the hash.
        for (int i = 0; i < 32; i += 2) {
            even.append(md5.charAt(i));
        }
        String key = key("1700000000");
        assertEquals(even.toString() + even, key);

        String plain = "{\"name\":\"玩家一号\",\"msg\":\"登录成功\"}";
        String secret = EncryptionUtil.encrypt(plain, key);
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // 32 ASCII characters are 32 key bytes, so AES uses a 256-bit key.
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        // `encrypt` equals AES/ECB/PKCS5 over the UTF-8 text, written as lowercase hex.
        assertEquals(hex(aes.doFinal(plain.getBytes("UTF-8"))), secret);
        assertTrue(secret.matches("[0-9a-f]+"));
        assertEquals(plain, EncryptionUtil.decrypt(secret, key));
        // A key from a neighbouring timestamp does not give the text back.
        assertNotEquals(plain, EncryptionUtil.decrypt(secret, key("1700000001")));

        // Positions 0, 2, 4 and 6 are kept.
        assertEquals("aceg", StringUtils.getEvenStr("abcdefg"));
        assertEquals("客服qq：", StringUtils.matchStr(".*?qq：", "客服qq：12345 微信：abc"));
        // The lazy pattern stops at the first marker; with no match the result is "".
        assertEquals("", StringUtils.matchStr(".*?qq：", "电话 400-000"));

        // The display form keeps the first character and the domain and masks the rest of the
        // name.
        assertEquals("z***@qq.com", VerifyEmailUtil.getDisplayEmail("zhangsan@qq.com"));
    }

    /** Token = Base64url(Latin1 of each char + the key char one place before it), as the decoder undoes it. */
    private static String pasteToken(String json) throws Exception {
        String key = "PASTE_LOGIN_KEY";
        byte[] bytes = new byte[json.length()];
        for (int i = 0; i < json.length(); i++) {
            // The key index is shifted one place back. At i = 0, k = (0 + 15 - 1) % 15 = 14, the
            // last key character; at i = 1, k = 0.
            int k = (i % key.length() + key.length() - 1) % key.length();
            // For this ASCII JSON and uppercase or underscore key characters, every sum stays
            // below 256, so the byte cast keeps it whole.
            bytes[i] = (byte) (json.charAt(i) + key.charAt(k));
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    @Test
    public void pasteLoginTokenDecodes() throws Exception {
        String json = "{\"account\":\"PASTE01\",\"password\":\"abc123\"}";
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "复制口令 http://pastelogin.example/p?tokenid=" + pasteToken(json)));
        PasteLoginApi api = PasteLoginApi.getInstance(context);
        assertEquals(json, api.getCopyData(context));
        // The same clip is decoded only once; a second read gives "".
        assertEquals("", api.getCopyData(context)); // the same clip only once

        // back in the game: kept for the first account login
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "pastelogin.example?tokenid=" + pasteToken(json)));
        api.loadAccountPwd(context);
        // The load finishes asynchronously, so the clock is moved before reading; the stored value
        // is then handed out once, and null after.
        Flow.idleFor(1000);
        assertEquals(json, api.getAccountPwd(context));
        assertNull(api.getAccountPwd(context));
    }

    @Test
    public void storageAndResources() throws Exception {
        SpUtils.setIntValue(context, "n", 7);
        SpUtils.setStringValue(context, "s", "值");
        assertEquals(7, SpUtils.getIntValue(context, "n"));
        assertEquals("值", SpUtils.getStringValue(context, "s"));
        // Missing keys give 0 and "".
        assertEquals(0, SpUtils.getIntValue(context, "none"));
        assertEquals("", SpUtils.getStringValue(context, "none"));

        FileUtil.init(context);
        File file = new File(context.getFilesDir(), "a/b/c.txt");
        // Writing creates the missing a/b directories.
        FileUtil.writeInFile(file.getPath(), "第一行\n2");
        assertEquals("第一行\n2", FileUtil.readInFile(file.getPath()));
        // A missing file reads as "".
        assertEquals("", FileUtil.readInFile(new File(context.getFilesDir(), "none").getPath()));
        String url = server.imageUrl("x");
        // The icon file depends only on the type number and the URL, so equal inputs give the same
        // file.
        assertEquals(FileUtil.getIconSavedFile(1, url), FileUtil.getIconSavedFile(1, url));
        assertNotEquals(FileUtil.getIconSavedFile(1, url), FileUtil.getIconSavedFile(0, url));
        assertNotEquals(FileUtil.getIconSavedFile(1, url), FileUtil.getIconSavedFile(1, server.imageUrl("y")));

        assertEquals(com.dalvotor.sdk.R.layout.dalvotor_login_account,
                ResUtils.getResId(context, "layout", "dalvotor_login_account"));
        assertEquals(com.dalvotor.sdk.R.id.dalvotor_login_account_username,
                ResUtils.getResId(context, "id", "dalvotor_login_account_username"));
        // An unknown name gives 0.
        assertEquals(0, ResUtils.getResId(context, "layout", "no_such_layout"));
        // These ids are equal in both modules' R classes.
        assertEquals(com.dalvotor.sdk.R.id.icon, com.dalvotor.utils.R.id.icon);
        assertEquals(com.dalvotor.sdk.R.id.content, com.dalvotor.utils.R.id.content);
        assertEquals(com.dalvotor.sdk.R.id.info, com.dalvotor.utils.R.id.info);
        assertEquals(com.dalvotor.sdk.R.id.title, com.dalvotor.utils.R.id.title);
    }

    @Test
    public void serverAnswersParse() throws Exception {
        server.regUiCfg = 2;
        server.helpUrl = "客服qq：123";
        server.setLoginNotice("公告", "欢迎回来");
        server.addFloatMenu("礼包", server.imageUrl("a"), server.imageUrl("b"));
        server.setFloatAd(server.imageUrl("ad"));
        InitResult init = InitResult.parseJson(get("ct=init"));
        assertEquals(0, init.getCode());
        assertEquals(1, init.getPhoneLoginCfg());
        assertEquals(1, init.getRegAutoPwdCfg());
        assertEquals(2, init.getRegUiCfg());
        // With no init notice configured the field is null.
        assertNull(init.getInitNotice());
        assertEquals("欢迎回来", init.getLoginNotice().getContent());
        assertEquals(server.imageUrl("b"), init.getFloatMenus().get(0).getIcon2());
        assertEquals(server.imageUrl("ad"), init.getFloatAd().getMenuAdImageUrl());
        assertEquals("客服qq：123", init.getHelpUrl());
        assertEquals(server.pageUrl("secret"), init.getSecretUrl());
        server.initCode = 3;
        server.initMsg = "维护中";
        init = InitResult.parseJson(get("ct=init"));
        assertEquals(3, init.getCode());
        assertEquals("维护中", init.getMessage());
        // Empty or non-JSON input parses to null, not to an error result.
        assertNull(InitResult.parseJson(""));
        assertNull(InitResult.parseJson("<html>502</html>"));

        Account account = server.addAccount("PLAYER01", "abc123");
        account.phone = "13800000000";
        account.age = 16;
        account.chargeLimit = 200;
        account.loginRealNameCfg = 1;
        // The timestamp is in seconds.
        String ts = "" + System.currentTimeMillis() / 1000;
        String p = EncryptionUtil.encrypt("{\"mode\":0,\"account\":\"PLAYER01\",\"password\":\"abc123\"}", key(ts));
        JSONObject data = new JSONObject(get("ct=user&ac=login&ts=" + ts + "&p=" + p)).getJSONObject("data");
        // The answer is decrypted with a key from the answer's own ts, not from the request's.
        User user = User.parseJson(EncryptionUtil.decrypt(data.getString("d"), key(data.getString("ts"))));
        assertEquals(account.uid, user.getUid());
        assertEquals("PLAYER01", user.getName());
        assertEquals("abc123", user.getPassword());
        assertEquals("13800000000", user.getPhone());
        assertEquals(16, user.getAge());
        assertEquals(200, user.getChargeLimit());
        assertEquals(1, user.getLoginRealNameCfg());
        // Same sign rule as the login event: MD5 of uid, timestamp and SIGN_KEY.
        assertEquals(EncoderUtil.encodeByMD5(account.uid + user.getTimestamp() + StubServer.SIGN_KEY), user.getSign());
    }

    private void save(String name) {
        // as ApiClient.syncSession saves a logged-in account
        UserFileUtil.getInstance(context).saveUser(new UserInfo(name, name + "pw"), context);
    }

    private String names() {
        StringBuilder sb = new StringBuilder();
        for (UserInfo u : UserFileUtil.getInstance(context).getUsers()) {
            sb.append(u.getUserName()).append(' ');
        }
        // Names joined by spaces, in list order.
        return sb.toString().trim();
    }

    @Test
    public void savedAccountsAtMostFiveNewestFirst() {
        // Nothing has been saved yet, so there is no current account.
        assertNull(UserFileUtil.getUserInfo(context));
        for (String name : new String[]{"USERA", "USERB", "USERC", "USERD", "USERE", "USERF"}) {
            save(name);
        }
        // Six saves keep five entries; USERB is dropped and the last saved, USERF, is first.
        assertEquals("USERF USERA USERE USERD USERC", names());
        // The current account is the first entry, with its password.
        assertEquals("USERFpw", UserFileUtil.getUserInfo(context).getUserPassword());
        save("USERD");
        // Re-saving a name already present keeps five entries with no duplicate and puts it first.
        assertEquals("USERD USERA USERF USERE USERC", names());
    }

    @Test
    public void inputRules() {
        // Login names are 5 to 20 characters; '#' is allowed and '_' is not.
        assertTrue(Utils.usernameValidationForLogin("ab#12"));
        assertTrue(Utils.usernameValidationForLogin("ABCDEFGHIJ0123456789"));
        assertFalse(Utils.usernameValidationForLogin("abcd"));
        assertFalse(Utils.usernameValidationForLogin("ABCDEFGHIJ01234567890"));
        assertFalse(Utils.usernameValidationForLogin("ab_12"));

        assertTrue(Utils.usernameValidationForRegister("abc12"));
        // Register names need both letters and digits, and '#' is refused.
        assertFalse(Utils.usernameValidationForRegister("abcde"));
        assertFalse(Utils.usernameValidationForRegister("12345"));
        assertFalse(Utils.usernameValidationForRegister("ab#12"));

        // Passwords are 6 to 20 letters or digits, with no space.
        assertTrue(Utils.passwordValidation("abc123"));
        assertTrue(Utils.passwordValidation("12345678901234567890"));
        assertFalse(Utils.passwordValidation("abc12"));
        assertFalse(Utils.passwordValidation("123456789012345678901"));
        assertFalse(Utils.passwordValidation("abc 123"));

        // Exactly 11 digits.
        assertTrue(Utils.phoneValidation("13800000000"));
        assertFalse(Utils.phoneValidation("1380000000"));
        assertFalse(Utils.phoneValidation("138000000001"));

        // 18 characters, the last one a digit or X, or 15 digits; 17 characters, or a Y, fail.
        assertTrue(Utils.idNumberValidation("11010519491231002X"));
        assertTrue(Utils.idNumberValidation("110105491231002"));
        assertFalse(Utils.idNumberValidation("11010519491231002"));
        assertFalse(Utils.idNumberValidation("1101051949123100Y2"));

        assertTrue(Utils.emailValidation("zhang.san@mail.qq.com"));
        assertFalse(Utils.emailValidation("zhangsan@qq"));
        assertFalse(Utils.emailValidation("zhangsan.qq.com"));

        String random = Utils.getRandomUserNameOrPassword();
        // A generated value must pass both the register-name and password rules.
        assertTrue(random, Utils.usernameValidationForRegister(random) && Utils.passwordValidation(random));
    }
}
