/*
 * Recovers login data from a link the user copied. loadAccountPwd waits one second and then calls
 * getCopyData, which looks for a tokenid parameter in clipboard text that mentions
 * pastelogin.example, decodes it and stores it in SpUtils under "PasteLoginApi". getAccountPwd
 * returns that stored value once per process. A static singleton holds the clipboard manager and
 * the last clip seen, and the static isFirstOpen and isFirstLogin flags make both loading and
 * reading one-shot. For advert packages every method returns early with null or nothing.
 */
package com.evvanor.platform.sdkfuntion.pastelogin;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.evvanor.platform.util.Utils;
import com.evvanor.utils.encode.BASE64Decoder;
import com.evvanor.utils.storage.SpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class PasteLoginApi {


    private static PasteLoginApi pasteLoginApi;
    private ClipboardManager clipboard;
    private ClipData mCdText;

    /**
     * These flags are static, so once cleared they stay cleared for the rest of the process,
     * whichever instance is used.
     */
    static boolean isFirstLogin = true;
    private boolean isAdvertPackage = false;
    static boolean isFirstOpen = true;

    /**
     * For advert packages no clipboard manager is fetched, which leaves clipboard null.
     */
    private PasteLoginApi(Context context){
        isAdvertPackage = Utils.isAdvertPackage(context);
        if (isAdvertPackage){
            return;
        }
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Lazy, unsynchronized singleton; the context of the first call decides isAdvertPackage for
     * every later caller.
     */
    public static PasteLoginApi getInstance(Context context) {
        if (pasteLoginApi == null) {
            pasteLoginApi = new PasteLoginApi(context);
        }
        return pasteLoginApi;
    }

    public String getAccountPwd(Context context){
        if (isAdvertPackage){
            return null;
        }
        // Only the first call returns the stored value; later calls get null even if
        // loadAccountPwd has since stored a new one.
        if (isFirstLogin){
            isFirstLogin = false;
            return SpUtils.getStringValue(context, "PasteLoginApi");
        }else {
            return null;
        }

    }

    public void loadAccountPwd(final Context context) {
        if (isAdvertPackage){
            return;
        }
        // Only the first call schedules the read. The no-argument Handler binds to the calling
        // thread's Looper, so this must be called on a thread that has one, such as the main
        // thread.
        if (isFirstOpen) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    String copyData = getCopyData(context);
                    // Stores whatever getCopyData returned, including "" when no token was found,
                    // and overwrites any earlier value.
                    SpUtils.setStringValue(context, "PasteLoginApi", copyData);
                }
            }, 1000);
        }
        isFirstOpen = false;
    }

    public String getCopyData(Context context){
        if (isAdvertPackage){
            return null;
        }
        // Requires a primary clip with a plain-text or HTML MIME type; otherwise the method falls
        // through and returns "".
        if (clipboard != null &&  clipboard.hasPrimaryClip() && clipboard.hasPrimaryClip()
                && (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                || clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML))) {
           ClipData primaryClip =  clipboard.getPrimaryClip();
            // A clip whose toString matches the last one processed is skipped, so the same copied
            // link is not decoded twice in one process.
            if(mCdText != null && primaryClip != null && mCdText.toString().equals(primaryClip.toString())){
                return "";
            }
            mCdText = primaryClip;
            ClipData.Item item = primaryClip.getItemAt(0);
            if (item.getText() != null){
                String clipText = item.getText().toString();
                if (!TextUtils.isEmpty(clipText)) {
                    if (clipText != null && clipText.contains("pastelogin.example") && clipText.contains("tokenid=")){
                        // The token is everything after the last "tokenid=" up to the end of the
                        // text. For "...?tokenid=abc", start points at the "t" and end = start + 8
                        // skips the eight characters of "tokenid=", which gives "abc".
                        int start = clipText.lastIndexOf("tokenid=");
                        int end = start + 8;
                        String token = clipText.substring(end);
                        String key = "PASTE_LOGIN_KEY";
                        return dataDecode(token,key);
                    }
                }
            }
        }
        return "";
    }

    /**
     * Subtracts a repeating key from each character of the Base64-decoded text, where the
     * character at index i uses the key character at (i - 1) mod key length. With the 15-character
     * key, index 0 gives keyIndex -1, which picks key position 14, and index 1 picks position 0.
     * If Base64 decoding throws, decode stays "" and the result is "".
     */
    private static String dataDecode(String msg, String key) {
        int index = 0;
        String decode="";
        String result="";
        try {
            decode = decodeBase64(msg);
        } catch (IOException e) {
            e.printStackTrace();
        }
        while (index < decode.length()) {
            String dataChar = decode.substring(index, index + 1);
            int keyIndex = ((index % key.length()) - 1);
            String keyChar;
            if (keyIndex < 0) {
                keyChar = key.substring(key.length() + keyIndex, key.length() + keyIndex + 1);
            } else
                keyChar = key.substring(keyIndex, keyIndex + 1);
            int code = (ord2(dataChar) - ord(keyChar));
            result = result+ (char)code;
            index = index + 1;
        }
        return result;
    }
    private static int ord2(String text)
    {
        return text.codePointAt(0);
    }
    /**
     * Returns the first byte of the text encoded as ASCII, or 0 for empty text or when the charset
     * is unsupported.
     */
    private static int ord(String text)
    {
        try
        {
            if (text.length() > 0)
                return text.getBytes("ASCII")[0];
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Converts URL-safe Base64 to the standard alphabet and pads it to a multiple of four: a
     * length of 10 leaves remainder 2, so "==" is appended. The bytes are mapped one-to-one to
     * chars through Latin-1, so dataDecode sees each byte as one character.
     */
    private static String decodeBase64(String msg) throws IOException {
        String base64 = msg.replace("-", "+");
        base64 = base64.replace("_", "/");
        int remainder = base64.length() % 4;
        if (remainder != 0)
            base64 = base64 + "====".substring(remainder);
        BASE64Decoder decoder = new BASE64Decoder();
        byte[] bytes = decoder.decodeBuffer(base64);
        return new String(bytes, "Latin1");
    }
}
