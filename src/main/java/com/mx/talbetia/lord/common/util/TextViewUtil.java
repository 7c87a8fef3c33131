/*
 * Normalises full-width punctuation to ASCII and trims the ends.
 */
package com.mx.talbetia.lord.common.util;

/**
 * Text shown in narrow views.
 */
public class TextViewUtil {

	/** Full-width brackets and punctuation become half-width ones so that lines break evenly. */
	public static String StringFilter(String str) {
		// Only the seven listed characters are replaced; other full-width characters remain as
		// they are.
		return str.replace("【", "[").replace("】", "]").replace("！", "!").replace("：", ":")
				.replace("，", ",").replace("（", "(").replace("）", ")").trim();
	}
}
