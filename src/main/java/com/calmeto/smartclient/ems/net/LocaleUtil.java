/*
 * Maps the default locale to a Language ordinal, falling back to a language-prefix match and then
 * to English.
 */
package com.calmeto.smartclient.ems.net;

import java.util.Locale;

public class LocaleUtil {

	public static final int currentLocaleIndex() {
		return localeIndex(Locale.getDefault().getLanguage(), Locale.getDefault().toString());
	}

	/**
	 * Tries an exact locale match, then the first code starting with language, then EN_US.
	 * Language sv with locale sv_FI gives SV_SE (2), and fr_FR gives EN_US (1).
	 */
	public static final int localeIndex(String language, String locale) {
		Language lang = Language.ofLocale(locale);
		if (lang == null) {
			for (Language l : Language.values())
				if (language != null && !language.isEmpty() && l.toString().startsWith(language))
					return l.ordinal();
			return Language.EN_US.ordinal();
		}
		return lang.ordinal();
	}

	public static final String currentLocaleName() {
		return Language.values()[currentLocaleIndex()].toString();
	}
}
