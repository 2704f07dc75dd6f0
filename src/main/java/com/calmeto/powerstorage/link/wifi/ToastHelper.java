package com.calmeto.powerstorage.link.wifi;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 取得加密方式
     */
    public static int getSecurityType(String capabilities) {
        //密码加密分类（0：无密码；1：WEP；2：WPA；3：WPA / EAP）
        int encryptionType = 0;
        // WEP is checked first, then PSK, then EAP, so a string with both PSK and EAP counts as 2.
        if (capabilities.contains("WEP")) {
            encryptionType = 1;
        } else if (capabilities.contains("PSK")) {
            encryptionType = 2;
        } else if (capabilities.contains("EAP")) {
            encryptionType = 3;
        }
        return encryptionType;
    }
}
