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

    static boolean isFirstLogin = true;
    private boolean isAdvertPackage = false;
    static boolean isFirstOpen = true;

    private PasteLoginApi(Context context){
        isAdvertPackage = Utils.isAdvertPackage(context);
        if (isAdvertPackage){
            return;
        }
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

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
        if (isFirstLogin){
            isFirstLogin = false;
            String loginApi = SpUtils.getStringValue(context, "PasteLoginApi");
            return loginApi;
        }else {
            return null;
        }

    }

    public void loadAccountPwd(final Context context) {
        if (isAdvertPackage){
            return;
        }
        if (isFirstOpen) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    String copyData = getCopyData(context);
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
        if (clipboard != null &&  clipboard.hasPrimaryClip() && clipboard.hasPrimaryClip()
                && (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                || clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML))) {
           ClipData primaryClip =  clipboard.getPrimaryClip();
            if(mCdText != null && primaryClip != null && mCdText.toString().equals(primaryClip.toString())){
                return "";
            }
            mCdText = primaryClip;
            ClipData.Item item = primaryClip.getItemAt(0);
            if (item.getText() != null){
                String s = item.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    if (s != null && s.contains("pastelogin.example") && s.contains("tokenid=")){
                        int start = s.lastIndexOf("tokenid=");
                        int end = start + 8;
                        String str = s.substring(end);
                        String key = "PASTE_LOGIN_KEY";
                        String decodestr =  dataDecode(str,key);
                        return decodestr;
                    }
                }
            }
        }
        return "";
    }

    private static String dataDecode(String msg, String key) {
        int i1 = 0;
        String decode="";
        String r="";
        try {
            decode = decodeBase64(msg);
        } catch (IOException e) {
            e.printStackTrace();
        }
        while (i1 < decode.length()) {
            String j1 = decode.substring(i1, i1 + 1);
            int k = ((i1 % key.length()) - 1);
            String j2;
            if (k < 0) {
                j2 = key.substring(key.length() + k, key.length() + k + 1);
            } else
                j2 = key.substring(k, k + 1);
            int p = (ord2(j1) - ord(j2));
            r = r+ (char)p;
            i1 = i1 + 1;
        }
        return r;
    }
    private static int ord2(String paramString)
    {
        return paramString.codePointAt(0);
    }
    private static int ord(String paramString)
    {
        try
        {
            if (paramString.length() > 0)
                return (byte)paramString.getBytes("ASCII")[0];
        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException)
        {
            localUnsupportedEncodingException.printStackTrace();
        }
        return 0;
    }

    private static String decodeBase64(String msg) throws IOException {
        String str = msg.replace("-", "+");
        str = str.replace("_", "/");
        int i = str.length() % 4;
        if (i != 0)
            str = str + "====".substring(i);
        BASE64Decoder base64_d = new BASE64Decoder();
        byte[] bytes = base64_d.decodeBuffer(str);
        String str2 = new String(bytes, "Latin1");
        return str2;
    }
}
