/*
 * Builds signed request URLs for the public, ws and auth endpoints, keeps login details and
 * per-role credentials in preferences, and maps server error codes to text. Credentials live under
 * two key sets, owner and vendor. saveCredentials picks the set from the role and also sets the
 * static vendorMode flag, which buildPublicUrl and buildWsUrl read to choose whose token and
 * secret sign the URL. Each signed URL carries a millisecond salt, a SHA-1 hex sign and a lang
 * parameter from LocaleUtil.
 */
package com.calmeto.smartclient.ems.net;

import android.content.Context;
import android.util.SparseArray;

import com.calmeto.smartclient.ems.util.CryptoUtil;
import com.calmeto.smartclient.ems.util.PreferencesUtil;
import com.calmeto.smartclient.ems.nicest.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

public final class ApiClient {

	/**
	 * Role codes as strings, compared against the role passed to saveCredentials; only one and two
	 * count as vendor roles.
	 */
	public static final String roleCodeZero = String.valueOf(0);
	public static final String roleCodeOne = String.valueOf(1);
	public static final String roleCodeTwo = String.valueOf(2);
	public static final String roleCodeThree = String.valueOf(3);
	public static final String roleCodeFive = String.valueOf(5);

	private static final String NAME_OWNER = "NAME_OWNER";
	private static final String TOKEN_OWNER = "TOKEN_OWNER";
	private static final String SECRET_OWNER = "SECRET_OWNER";
	private static final String EXPIRE_OWNER = "EXPIRE_OWNER";
	private static final String ROLE_OWNER = "ROLE_OWNER";

	private static final String NAME_VENDOR = "NAME_VENDOR";
	private static final String TOKEN_VENDOR = "TOKEN_VENDOR";
	private static final String SECRET_VENDOR = "SECRET_VENDOR";
	private static final String EXPIRE_VENDOR = "EXPIRE_VENDOR";
	private static final String ROLE_VENDOR = "ROLE_VENDOR";

	/**
	 * Key groups cleared together by clearOwnerCredentials and clearVendorCredentials; the save
	 * methods here never write the NAME entries.
	 */
	private static final String[] ownerKeys = { NAME_OWNER, TOKEN_OWNER, SECRET_OWNER, EXPIRE_OWNER, ROLE_OWNER };
	private static final String[] vendorKeys = { NAME_VENDOR, TOKEN_VENDOR, SECRET_VENDOR, EXPIRE_VENDOR, ROLE_VENDOR };

	/**
	 * Error code to description tables, filled once from resources by initPublicErrors and
	 * initWsErrors.
	 */
	private static final SparseArray<String> publicErrorDescs = new SparseArray<>();
	private static final SparseArray<String> wsErrorDescs = new SparseArray<>();

	public static String emailRegex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

	private static final String KEY_REMEMBER_LOGIN = "KEY_REMEMBER_LOGIN";
	private static final String KEY_NAME_LOGIN = "KEY_NAME_LOGIN";
	private static final String KEY_PWD_LOGIN = "KEY_PWD_LOGIN";

	/**
	 * Uses the public table when desc starts with ERR and the ws table otherwise; an unknown code
	 * gives an empty string, and desc must not be null.
	 */
	public static String getErrorMessage(Context context, int err, String desc) {
		initPublicErrors(context);
		initWsErrors(context);
		if(desc.startsWith("ERR")){
			return publicErrorDescs.get(err, "");
		}else {
			return wsErrorDescs.get(err, "");
		}
	}

	/**
	 * Held in memory only and set only by saveCredentials, so URLs are signed with owner
	 * credentials until that call.
	 */
	private static boolean vendorMode = false;

	public static String buildPublicUrl(Context context, String query) {
		return vendorMode ? buildVendorPublicUrl(context, query) : buildOwnerPublicUrl(context, query);
	}

	/**
	 * The user name is URL-encoded and the password is never sent, only hashed into the sign:
	 * SHA-1 hex of salt + SHA-1 hex of the password + query. For user "a b" under an English
	 * locale the query is &action=authV2&user=a+b&lang=en_US. Returns null if UTF-8 encoding is
	 * unavailable.
	 */
	public static String buildAuthUrl(String name, String pwd) {
		String nam_urlEncode = null;
		try {
			nam_urlEncode = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		String pwd_sha1Hex = CryptoUtil.sha1Hex(pwd.getBytes());

		String public_sub_ws = "&action=authV2&user=%s";
		public_sub_ws = CryptoUtil.format(public_sub_ws, nam_urlEncode);

		public_sub_ws = CryptoUtil.format("%s&lang=%s", public_sub_ws,
				Language.values()[LocaleUtil.currentLocaleIndex()].toString());

		String salt = String.valueOf(System.currentTimeMillis());

		// The signed text is exactly the query appended below, so lang must be added before
		// signing.
		String sign = CryptoUtil.sha1Hex((salt + pwd_sha1Hex + public_sub_ws).getBytes());

		String public_url_format = "http://web.backend.example/ws/?sign=%s&salt=%s%s";

		return CryptoUtil.format(public_url_format, sign, salt, public_sub_ws);
	}

	/** 附加语言参数并签名，生成带token的请求地址 */
	private static String buildSignedUrl(String ws_url, String ws_sub, String token, String secret) {

		ws_sub = CryptoUtil.format("%s&lang=%s", ws_sub,
				Language.values()[LocaleUtil.currentLocaleIndex()].toString());

		String salt = String.valueOf(System.currentTimeMillis());

		// The hash covers salt, secret, token and query in that order; the token also travels in
		// the URL, while the secret appears only inside the hash.
		String sign = CryptoUtil.sha1Hex((salt + secret+token + ws_sub).getBytes());

		String url = ws_url + "?sign=%s&salt=%s&token=%s%s";

		url = CryptoUtil.format(url, sign, salt, token, ws_sub);

		return url;
	}

	/**
	 * Stores the name and password as given; isRememberLogin, getLoginName and getLoginPassword
	 * read them back, and clearLogin removes all three keys.
	 */
	public static void saveLogin(Context context, String username, String pwd) {
		PreferencesUtil.putString(context, KEY_REMEMBER_LOGIN, "true");
		PreferencesUtil.putString(context, KEY_NAME_LOGIN, username);
		PreferencesUtil.putString(context, KEY_PWD_LOGIN, pwd);
	}

	public static boolean clearOwnerCredentials(Context context) {
		return PreferencesUtil.removeKeys(context, Arrays.asList(ownerKeys));
	}

	/**
	 * Sets vendorMode before saving so later URL builders use the matching key set;
	 * saveRoleCredentials writes the same keys but leaves vendorMode unchanged.
	 */
	public static boolean saveCredentials(Context context, String token, String role, String expire, String secret) {
		vendorMode = isVendorRole(role);

		return saveRoleCredentials(context, token, role, expire, secret);
	}

    /**
     * True only for role codes 1 and 2; null, 0, 3, 5 and any other value count as owner.
     */
    private static boolean isVendorRole(String role) {
        return roleCodeTwo.equals(role) || roleCodeOne.equals(role);
    }


    public static String buildWsUrl(Context context,String ws_sub) {
        return vendorMode ? buildVendorWsUrl(context,ws_sub):buildOwnerWsUrl(context,ws_sub);
    }

	/**
	 * Same signing as buildAuthUrl, but against the public endpoint with action authSource, a
	 * fixed company-key value and source set to the EMS product code 1.
	 */
	public static String buildSourceAuthUrl(String usr, String pwd) {
		String usr_urlEncode = null;
		try {
			usr_urlEncode = URLEncoder.encode(usr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		String pwd_sha1Hex = CryptoUtil.sha1Hex(pwd.getBytes());

		String public_sub_ws = "&action=authSource&usr=%s&company-key=%s&source=%s";
		public_sub_ws = CryptoUtil.format(public_sub_ws, usr_urlEncode, "COMPANY_KEY_PLACEHOLDER", Product.EMS.getCode());
		public_sub_ws = CryptoUtil.format("%s&lang=%s", public_sub_ws,
				Language.values()[LocaleUtil.currentLocaleIndex()].toString());

		String salt = String.valueOf(System.currentTimeMillis());

		String sign = CryptoUtil.sha1Hex((salt + pwd_sha1Hex + public_sub_ws).getBytes());

		String public_url_format = "http://mobile.backend.example/public/?sign=%s&salt=%s%s";

		return CryptoUtil.format(public_url_format, sign, salt, public_sub_ws);
	}

	public static boolean clearVendorCredentials(Context context) {
		return PreferencesUtil.removeKeys(context, Arrays.asList(vendorKeys));
	}

	public static boolean saveRoleCredentials(Context context, String token, String role, String expire, String secret) {
		boolean isVendor = isVendorRole(role);
		return (isVendor ? saveVendorCredentials(context, token, role, expire, secret)
				: saveOwnerCredentials(context, token, role, expire, secret));
	}

	public static String getOwnerToken(Context context) {
		return PreferencesUtil.getString(context, TOKEN_OWNER);
	}
	public static String buildOwnerPublicUrl(Context context, String query) {
		return buildSignedUrl("http://mobile.backend.example/public/", query, getOwnerToken(context), getOwnerSecret(context));
	}

	/**
	 * Writes token, secret, expiry and role under the owner keys in one putAll call and returns
	 * its result.
	 */
	public static boolean saveOwnerCredentials(Context context, String token, String role, String expire, String secret) {
		HashMap<String, String> keyValues = new HashMap<>();
		keyValues.put(TOKEN_OWNER, token);
		keyValues.put(SECRET_OWNER, secret);
		keyValues.put(EXPIRE_OWNER, expire);
		keyValues.put(ROLE_OWNER, role);
		return PreferencesUtil.putAll(context, keyValues);
	}

	public static String getVendorToken(Context context) {
		return PreferencesUtil.getString(context, TOKEN_VENDOR);
	}

	public static String buildVendorPublicUrl(Context context, String query) {
		return buildSignedUrl("http://mobile.backend.example/public/", query, getVendorToken(context), getVendorSecret(context));
	}

	public static boolean saveVendorCredentials(Context context, String token, String role, String expire, String secret) {
		HashMap<String, String> keyValues = new HashMap<>();
		keyValues.put(TOKEN_VENDOR, token);
		keyValues.put(SECRET_VENDOR, secret);
		keyValues.put(EXPIRE_VENDOR, expire);
		keyValues.put(ROLE_VENDOR, role);
		return PreferencesUtil.putAll(context, keyValues);
	}

	public static String getOwnerSecret(Context context) {
		return PreferencesUtil.getString(context, SECRET_OWNER);
	}

	public static String buildOwnerWsUrl(Context context, String query) {
		return buildSignedUrl("http://web.backend.example/ws/", query, getOwnerToken(context), getOwnerSecret(context));
	}

	public static String getVendorSecret(Context context) {
		return PreferencesUtil.getString(context, SECRET_VENDOR);
	}

	public static String buildVendorWsUrl(Context context, String query) {
		return buildSignedUrl("http://web.backend.example/ws/", query, getVendorToken(context), getVendorSecret(context));
	}


	public static void clearLogin(Context context) {
		PreferencesUtil.remove(context, KEY_REMEMBER_LOGIN);
		PreferencesUtil.remove(context, KEY_NAME_LOGIN);
		PreferencesUtil.remove(context, KEY_PWD_LOGIN);
	}
	
	public static boolean isRememberLogin(Context context) {
		return "true".equals(PreferencesUtil.getString(context, KEY_REMEMBER_LOGIN));
	}

	public static String getLoginName(Context context) {
		return PreferencesUtil.getString(context,KEY_NAME_LOGIN);
	}

	public static String getLoginPassword(Context context) {
		return PreferencesUtil.getString(context,KEY_PWD_LOGIN);
	}
	
	/**
	 * 从资源中加载public接口的错误码及描述，错误码按十六进制解析（去掉前两个字符）
	 * @param context
	 */
	private static void initPublicErrors(Context context) {
		// Loads only while the table is empty; if the resource arrays are empty, the load repeats
		// on every lookup.
		if (0 == publicErrorDescs.size()) {
			String[] pErrorCode = context.getResources().getStringArray(R.array.error_code_public);
			String[] pErrorDesc = context.getResources().getStringArray(R.array.error_desc_public);
			// Codes and descriptions pair up by index, so arrays of different lengths are
			// rejected.
			if (pErrorCode.length != pErrorDesc.length)
				throw new IllegalStateException("public接口的错误码和错误数量的值不匹配");

			for (int i = 0; i < pErrorDesc.length; i++) {
				// Drops the first two characters and parses the rest as hex; for example, 0x1A
				// gives key 26.
				int k = Integer.parseInt(pErrorCode[i].substring(2), 16);
				String v = pErrorDesc[i];
				publicErrorDescs.append(k, v);
			}
		}
	}

	private static void initWsErrors(Context context) {
		// Same loading rules as initPublicErrors, using the ws resource arrays.
		if (0 == wsErrorDescs.size()) {
			String[] pErrorCode = context.getResources().getStringArray(R.array.error_code_ws);
			String[] pErrorDesc = context.getResources().getStringArray(R.array.error_desc_ws);
			if (pErrorCode.length != pErrorDesc.length)
				throw new IllegalStateException("ws接口的错误码和错误数量的值不匹配");

			for (int i = 0; i < pErrorDesc.length; i++) {
				int k = Integer.parseInt(pErrorCode[i].substring(2), 16);
				String v = pErrorDesc[i];
				wsErrorDescs.append(k, v);
			}
		}
	}
}
