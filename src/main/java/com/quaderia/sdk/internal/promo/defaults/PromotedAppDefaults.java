/*
 * Built-in fallback values for the promoted-app interstitial layout, keyed by widget path plus
 * attribute, such as titleBar/text or promotedApp/actionButton/bgColor, and filled once when the
 * class loads.
 */
package com.quaderia.sdk.internal.promo.defaults;

import java.util.TreeMap;

public final class PromotedAppDefaults
{

	private static final TreeMap defaults = new TreeMap();
	static
	{
		defaults.put("titleBar/bgColor", "#f32121");
		defaults.put("titleBar/color", "#7F000000");
		defaults.put("titleBar/text", "Today's Free Deal");

		defaults.put("promotedApp/name/text", "");
		defaults.put("promotedApp/rating/value", "0.0");
		defaults.put("promotedApp/price/value", "0.0");
		defaults.put("promotedApp/icon/image", "");
		defaults.put("promotedApp/actionButton/color", "#ffffff");
		defaults.put("promotedApp/actionButton/bgColor", "#44c909");
		defaults.put("promotedApp/actionButton/text", "Download");
		defaults.put("promotedApp/label/color", "#5de720");
	}

	public static TreeMap getDefaults()
	{
		// The shared map is returned directly rather than copied, so callers must not modify it.
		return defaults;
	}

}
