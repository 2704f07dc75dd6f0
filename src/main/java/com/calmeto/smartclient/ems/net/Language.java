/*
 * Locales sent as the lang parameter; toString gives each locale code, and declaration order fixes
 * the ordinals that LocaleUtil returns and callers use to index values().
 */
package com.calmeto.smartclient.ems.net;

public enum Language {
	ZH_CN("zh_CN"), EN_US("en_US"), SV_SE("sv_SE"), PT_BR("pt_BR"), IT_IT("it_IT");

	String localeCode = null;

	Language(String code) {
		this.localeCode = code;
	}

	/**
	 * Exact, case-sensitive match on the code; returns null for null or any unlisted locale such
	 * as en_GB.
	 */
	public static final Language ofLocale(String locale) {
		if (locale != null) {
			Language[] languages = Language.values();
			for (int i = 0; i < languages.length; i++)
				if (languages[i].toString().equals(locale))
					return languages[i];
		}
		return null;
	}

	@Override
	public String toString() {
		return localeCode;
	}
}
