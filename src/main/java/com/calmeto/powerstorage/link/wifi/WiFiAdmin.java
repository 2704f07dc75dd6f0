/*
 * Scans for and joins WiFi networks through the platform WifiManager. scan() requests a scan and
 * keeps the 2.4 GHz results that pass the SSID filter chosen by deviceType. It turns each kept
 * result into a map with SSID, SEC, FREQ and LEVEL keys, where SEC is a label built by
 * getSecurityType. connect() takes one of those maps and a password and builds a WifiConfiguration
 * from the SEC label. It replaces saved configurations with the same SSID, then adds and connects
 * the new one, choosing the call by API level.
 */
package com.calmeto.powerstorage.link.wifi;

import android.content.Context;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class WiFiAdmin {

    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    /**
     * Selects the scan filter: "WIFI" and "ROUTER" have their own rules, and any other value keeps
     * every 2.4 GHz result. It must not be null, since scan() calls equals on it.
     */
    private String deviceType;

    /**
     * One list is reused by every scan(). It is cleared at the start of each call, so a list
     * returned earlier changes under the caller.
     */
    List<HashMap<String, String>> scanResults = new ArrayList<HashMap<String, String>>();

    public WiFiAdmin(Context context, String deviceType) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Snapshot taken at construction; later changes show only after getConnectionInfo().
        wifiInfo = wifiManager.getConnectionInfo();

        this.deviceType = deviceType;
    }

    /**
     * 获取扫描出来的WEP和WPA加密类型
     */
    private StringBuffer getSecurityType(String securityType) {
        StringBuffer sbAuthKeyMgmt = new StringBuffer("");
        sbAuthKeyMgmt.delete(0, sbAuthKeyMgmt.length());

        if (securityType == null || securityType.length() == 0) {
            return sbAuthKeyMgmt;
        }
        // Turns the bracketed capabilities into semicolon-separated segments, e.g.
        // "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]" becomes "WPA-PSK-TKIP;WPA2-PSK-CCMP;ESS".
        String
                authSecurityType =
                securityType.replace("][", ";").replace("[", "").replace("]", "");

        // Checks the whole string, so WEP is listed first whichever segment carries it.
        if (authSecurityType.contains("WEP")) {
            sbAuthKeyMgmt.append("WEP");
            sbAuthKeyMgmt.append(" / ");
        }
        String[] segs = authSecurityType.split(";");

        int wpa2PskIndex = -1;
        int wpaPskIndex = -1;

        // A WPA2 segment also contains "WPA", so it is tested first to keep it out of the WPA
        // slot. If several segments match the same test, the last one wins.
        for (int i = 0; i < segs.length; i++) {
            if (segs[i].contains("WPA2") && segs[i].contains("PSK")) {
                wpa2PskIndex = i;
            } else if (segs[i].contains("WPA") && segs[i].contains("PSK")) {
                wpaPskIndex = i;
            }
        }

        // Only one PSK label is added, WPA2 winning over WPA; CCMP wins over TKIP within it, and a
        // segment without either cipher gets the bare label.
        if (wpa2PskIndex != -1) {
            if (segs[wpa2PskIndex].contains("CCMP")) {
                sbAuthKeyMgmt.append("WPA2PSK_AES");
                sbAuthKeyMgmt.append(" / ");
            } else if (segs[wpa2PskIndex].contains("TKIP")) {
                sbAuthKeyMgmt.append("WPA2PSK_TKIP");
                sbAuthKeyMgmt.append(" / ");
            } else {
                sbAuthKeyMgmt.append("WPA2PSK");
                sbAuthKeyMgmt.append(" / ");
            }
        } else if (wpaPskIndex != -1) {
            if (segs[wpaPskIndex].contains("CCMP")) {
                sbAuthKeyMgmt.append("WPAPSK_AES");
                sbAuthKeyMgmt.append(" / ");
            } else if (segs[wpaPskIndex].contains("TKIP")) {
                sbAuthKeyMgmt.append("WPAPSK_TKIP");
                sbAuthKeyMgmt.append(" / ");
            } else {
                sbAuthKeyMgmt.append("WPAPSK");
                sbAuthKeyMgmt.append(" / ");
            }
        }

        // Every label ends with " / ", so this drops the final separator. Trace:
        // "[WEP][WPA-PSK-TKIP][WPA2-PSK-CCMP]" builds "WEP / WPA2PSK_AES / " and returns "WEP /
        // WPA2PSK_AES". Input with only EAP or ESS segments returns an empty buffer.
        if (sbAuthKeyMgmt.length() > 3) {
            sbAuthKeyMgmt.delete(sbAuthKeyMgmt.length() - 3, sbAuthKeyMgmt.length());
        }

        return sbAuthKeyMgmt;
    }

    /**
     * 取得加密方式
     */
    public static int getEncryptionType(String capabilities) {
        //密码加密分类（0：无密码；1：WEP；2：WPA；3：WPA / EAP）
        int encryptionType = 0;
        // Order matters: WEP is tested before PSK, so "WEP / WPA2PSK_AES" gives 1. This works on
        // raw capability strings and on the SEC labels from scan(), since both keep "WEP" or
        // "PSK". The labels never contain "EAP", so for them the result is 0, 1 or 2. An empty
        // string gives 0, and null throws NullPointerException.
        if (capabilities.contains("WEP")) {
            encryptionType = 1;
        } else if (capabilities.contains("PSK")) {
            encryptionType = 2;
        } else if (capabilities.contains("EAP")) {
            encryptionType = 3;
        }
        return encryptionType;
    }

    //wifi状态广播过滤器
    public static IntentFilter createStateFilter() {
        // Covers both connection state and radio on/off changes. Register a receiver with it to
        // learn when the asynchronous changes requested by enableWifi() and connect() take effect.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        return filter;
    }

    public String stripQuotes(String value) {
        // Removes one pair of surrounding double quotes, the form in which the platform reports
        // SSIDs, so "\"Lab\"" becomes "Lab". Null becomes "", and unquoted values come back
        // unchanged.
        if (value != null && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        } else if (value == null) {
            value = "";
        }
        return value;
    }


    public void enableWifi() {
        // Only a request: the radio turns on asynchronously, so isWifiEnabled() may still be false
        // right after this returns.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public boolean isSameSsid(String ssid1, String ssid2) {
        boolean result = false;
        if (ssid1 == null || ssid2 == null) {
            result = false;
        } else {
            // Quotes are added only when a value has neither a leading nor a trailing quote, so
            // "Lab" and "\"Lab\"" compare equal. If either argument is null, the result is false.
            if (!ssid1.startsWith("\"") && !ssid1.endsWith("\"")) {
                ssid1 = "\"" + ssid1 + "\"";
            }
            if (!ssid2.startsWith("\"") && !ssid2.endsWith("\"")) {
                ssid2 = "\"" + ssid2 + "\"";
            }

            if (ssid1.equals(ssid2)) {
                result = true;
            }

        }
        return result;
    }

    /**
     * 按扫描结果（SSID、SEC）和密码连接wifi
     */
    public boolean connect(HashMap<String, String> network, String password) {

        // network is expected to be a map from scan(), with "SSID" and "SEC" keys.
        if (network == null || network.isEmpty()) {
            return false;
        }

        // Does not turn WiFi on; enableWifi() must already have taken effect.
        if(!isWifiEnabled())
            return false;

        String ssid = network.get("SSID");
        String sec = network.get("SEC");

        Log.e("com.calmeto.smartlink.utils.WiFiAdmin", "sec = " + sec);

        WifiConfiguration config = null;

        config = new WifiConfiguration();
        // WifiConfiguration takes ASCII SSIDs and keys wrapped in double quotes. The same quoting
        // is used below for the password and when matching saved configs.
        config.SSID = "\"" + ssid + "\"";
        // The case comes from the SEC label: 1 for WEP, 2 for PSK, 3 for EAP, and 0 for anything
        // else, including an empty label.
        switch (getEncryptionType(sec)) {
            case 1:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.wepKeys[0] = "\"" + password + "\"";
                break;
            case 2:
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

                // The protocol follows the label, so "WPA2PSK_AES" selects RSN and "WPAPSK_TKIP"
                // selects WPA.
                if (sec.contains("WPA2") && sec.contains("PSK")) {
                    config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                } else if (sec.contains("WPA") && sec.contains("PSK")) {
                    config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                }

                // Both pairwise ciphers and all group ciphers are allowed, so either cipher the
                // access point uses is accepted.
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                break;
            case 3:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                config.preSharedKey = "\"" + password + "\"";
                break;
            case 0:
                config.wepKeys[0] = "";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            default:
                return false;
        }

        //已经保存过的wifi相关信息
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();

        Log.e("com.calmeto.smartlink.utils.WiFiAdmin", "new config id=" + config.networkId);
        int netId = -1;


        WifiConfiguration existingConfig = null;

        // Removes every saved config for this SSID so that the new one, with this password, is the
        // only entry. A config whose removal fails is kept as a fallback; if several fail, the
        // last one is kept.
        for (WifiConfiguration wc : existingConfigs) {
            if (("\"" + ssid + "\"").equals(wc.SSID)) {
                //移除已有的配置信息
                if (wifiManager.removeNetwork(wc.networkId)) {
                    Log.e("com.calmeto.smartlink.utils.WiFiAdmin", "exit wifi config remove success");
                    continue;
                } else {
                    Log.e("com.calmeto.smartlink.utils.WiFiAdmin", "exist wifi config remove failed,config id=" + wc.networkId);
                    existingConfig = wc;
                }

            }
        }

        // addNetwork returns -1 on failure.
        netId = wifiManager.addNetwork(config);
        if (netId == -1) {

            Log.e("com.calmeto.smartlink.utils.WiFiAdmin",
                    String.format("ssid=%s,psw=%s...add new Network fialed!SDK_INT=%d",
                            ssid, "******", Build.VERSION.SDK_INT
                    ));

            // Falls back to the retained saved config, which keeps its own stored credentials
            // rather than the password given here. With no such config, the attempt ends below.
            if(existingConfig == null){
                netId = -1;
            }else{
                netId = existingConfig.networkId;
            }

        }else{
            Log.e("com.calmeto.smartlink.utils.WiFiAdmin",
                    String.format("ssid=%s,psw=%s...add new Network success!SDK_INT=%d",
                            ssid, "******", Build.VERSION.SDK_INT
                    ));
        }

        if (netId == -1) {

            Log.e("com.calmeto.smartlink.utils.WiFiAdmin",
                    String.format("ssid=%s,psw=%s...exist Network id value = -1 !!!SDK_INT=%d",
                            ssid, "******", Build.VERSION.SDK_INT
                    ));

            return false;
        }

        Method connectWifi = null;


        // API 17 and up: looks for a connect method on the WifiManager class whose first parameter
        // is an int. It calls that method with the network id and a null second argument. If the
        // lookup or the call fails, enableNetwork is used instead.
        if (Build.VERSION.SDK_INT >= 17) {
            Log.e("com.calmeto.smartlink.utils.WiFiAdmin",
                    String.format("ssid=%s,psw=%s...connectWifiByReflectMethod Android %d : %s",
                            ssid, "******", Build.VERSION.SDK_INT, "connect"
                    ));

            // If several overloads match, the last one returned by getDeclaredMethods is used.
            for (Method methodSub : wifiManager.getClass().getDeclaredMethods()) {
                if ("connect".equalsIgnoreCase(methodSub.getName())) {
                    Class<?>[] types = methodSub.getParameterTypes();
                    if (types != null && types.length > 0) {
                        if ("int".equalsIgnoreCase(types[0].getName())) {
                            connectWifi = methodSub;
                        }
                    }
                }
            }
            if (connectWifi != null) {
                try {
                    connectWifi.invoke(wifiManager, netId, null);
                } catch (Exception e) {

                    Log.e("com.calmeto.smartlink.utils.WiFiAdmin",
                            String.format("error ssid=%s,psw=%s...connectWifiByReflectMethod Android %d : %s",
                                    ssid, "******", Build.VERSION.SDK_INT, "connect"
                            ), e);
                    // Passing true to enableNetwork also disables the other saved networks, so the
                    // device tries only this one.
                    if (!wifiManager.enableNetwork(netId, true)) {
                        return false;
                    }
                }
            } else {

                Log.e("com.calmeto.smartlink.utils.WiFiAdmin",
                        String.format("ssid=%s,psw=%s...reflect method connect is null,so use normal connect Android %d : %s",
                                ssid, "******", Build.VERSION.SDK_INT, "enableNetwork"
                        ));

                if (!wifiManager.enableNetwork(netId, true)) {
                    return false;
                }
            }
        } else if (Build.VERSION.SDK_INT == 16) {
            Log.e("com.calmeto.smartlink.utils.WiFiAdmin",
                    String.format("ssid=%s,psw=%s...normal connect Android %d : %s",
                            ssid, "******", Build.VERSION.SDK_INT, "enableNetwork"
                    ));

            if (!wifiManager.enableNetwork(netId, true)) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 16) {
            Log.e("com.calmeto.smartlink.utils.WiFiAdmin",
                    String.format("ssid=%s,psw=%s...connectWifiByReflectMethod Android %d : %s",
                            ssid, sec, Build.VERSION.SDK_INT, "connectNetwork"
                    ));

            for (Method methodSub : wifiManager.getClass().getDeclaredMethods()) {
                if ("connectNetwork".equalsIgnoreCase(methodSub.getName())) {
                    Class<?>[] types = methodSub.getParameterTypes();
                    if (types != null && types.length > 0) {
                        if ("int".equalsIgnoreCase(types[0].getName())) {
                            connectWifi = methodSub;
                        }
                    }
                }
            }
            if (connectWifi != null) {
                try {
                    connectWifi.invoke(wifiManager, netId);
                } catch (Exception e) {

                    Log.e("com.calmeto.smartlink.utils.WiFiAdmin",
                            String.format("error ssid=%s,psw=%s...connectWifiByReflectMethod Android %d : %s",
                                    ssid, "******", Build.VERSION.SDK_INT, "connectNetwork"
                            ), e);
                    if (!wifiManager.enableNetwork(netId, true)) {
                        return false;
                    }
                }
            } else {

                Log.e("com.calmeto.smartlink.utils.WiFiAdmin",
                        String.format("ssid=%s,psw=%s...reflect method connectNetwork is null,so use normal connect Android %d : %s",
                                ssid, "******", Build.VERSION.SDK_INT, "enableNetwork"
                        ));

                if (!wifiManager.enableNetwork(netId, true)) {
                    return false;
                }
            }
        } else {

            // Below API 14, only enableNetwork is used.
            Log.e("com.calmeto.smartlink.utils.WiFiAdmin",
                    String.format("ssid=%s,psw=%s...normal connect Android %d : %s",
                            ssid, "******", Build.VERSION.SDK_INT, "enableNetwork"
                    ));

            if (!wifiManager.enableNetwork(netId, true)) {
                return false;
            }
        }

        // Persists the new config. The return value tells whether the reconnect request was
        // accepted, not that the link is up.
        wifiManager.saveConfiguration();
        return wifiManager.reconnect();
    }

    public boolean isWifiEnabled() {
        boolean enabled = false;
        int wifiState = wifiManager.getWifiState();
        switch (wifiState) {
            // Only the fully enabled state counts; enabling, disabling and unknown all give false.
            case WifiManager.WIFI_STATE_ENABLED:
                enabled = true;
                break;
            default:
                enabled = false;
                break;
        }

        return enabled;
    }

    public int getGatewayAddress() {
        DhcpInfo info = wifiManager.getDhcpInfo();
        // DhcpInfo addresses are ints in the platform's little-endian byte order. The DHCP server is
        // taken: on the datalogger's own access point it is the gateway, and callers reach the
        // datalogger through it.
        return info.serverAddress;
    }

    @SuppressWarnings("deprecation")
    //扫描可用wifi
    public List<HashMap<String, String>> scan() {


        // SSID lengths accepted for deviceType "WIFI". The array is sorted because
        // Arrays.binarySearch needs sorted input.
        int ssidLengths[] = new int[]{
                6,
                9,
                14
        };
        // Kept bands, stored as frequency / 100. The value 24 keeps 2400 to 2499 MHz, so 2437
        // stays (24) and 5180 is dropped (51).
        int channels[] = new int[]{24};

        Arrays.sort(ssidLengths);
        Arrays.sort(channels);

        // Clears the shared list that earlier calls returned.
        scanResults.clear();

        // startScan only requests a scan, and the system may refuse it when called often; results
        // read here are whatever the last completed scan left, so they are read either way.
        wifiManager.startScan();
        List<ScanResult> scanList = wifiManager.getScanResults();
        // getScanResults may give null; the cleared list then comes back empty.
        if (scanList != null) {
            for (int i = 0; i < scanList.size(); i++) {
                ScanResult wifi = scanList.get(i);
                String ssid = wifi.SSID;
                String capabilities = wifi.capabilities;
                String frequency = Integer.toString(wifi.frequency);
                String level = Integer.toString(wifi.level);
                Pattern ssidPattern = Pattern.compile("^(W|X|B|I|R)", Pattern.MULTILINE);

                boolean isMatch = ssidPattern.matcher(ssid).find();

                // Example: "W12345" (length 6, starts with W) is kept for WIFI and dropped for
                // ROUTER. "Home" is dropped for WIFI because its length is 4, and kept for ROUTER.
                if (deviceType.equals("WIFI")) {

                    int index = Arrays.binarySearch(ssidLengths, ssid.length());

                    if (index < 0 || !isMatch) continue;

                } else if (deviceType.equals("ROUTER")) {
                    if (isMatch) continue;
                }


                int channelIndex = Integer.parseInt(frequency) / 100;

                if (Arrays.binarySearch(channels, channelIndex) < 0)
                    continue;

                // Builds the label from MHz, so 2437 gives "2.437GHz". The band filter keeps
                // remainders from 400 to 499, so no leading zeros are lost.
                frequency =
                        new StringBuilder(String.valueOf(Integer.parseInt(frequency) / 1000))
                                .append(".")
                                .append(Integer.parseInt(frequency) % 1000)
                                .append("GHz").toString();
                // Maps the dBm reading into 5 buckets, 0 to 4, stored as text.
                level =
                        Integer.toString(WifiManager.calculateSignalLevel(Integer.parseInt(level),
                                 5
                        ));
                // SEC holds the getSecurityType label, which connect() later reads back through
                // getEncryptionType.
                capabilities = getSecurityType(capabilities).toString();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("SSID", ssid);
                map.put("SEC", capabilities);
                map.put("FREQ", frequency);
                map.put("LEVEL", level);
                scanResults.add(map);
            }
        }
        // Returns the shared list itself, not a copy.
        return scanResults;
    }

    //得到wifi连接信息
    public WifiInfo getConnectionInfo() {
        // Refreshes the cached snapshot before returning it.
        wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo;
    }

}
