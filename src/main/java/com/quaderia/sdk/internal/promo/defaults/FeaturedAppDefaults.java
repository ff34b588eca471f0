/*
 * Built-in fallback values for the featured-app grid layout, keyed by slash-separated widget path
 * plus attribute and filled once in a static initializer.
 */
package com.quaderia.sdk.internal.promo.defaults;

import java.util.TreeMap;

public final class FeaturedAppDefaults
{

	private static final TreeMap defaults = new TreeMap();
	static
	{
		defaults.put("titleBar/bgColor", "#f32121");
		defaults.put("titleBar/color", "#ffffff");
		defaults.put("titleBar/text", "Our Favorite Apps");

		defaults.put("featuredApp/name/text", "");
		defaults.put("featuredApp/rating/value", "0.0");
		defaults.put("featuredApp/price/value", "0.0");
		defaults.put("featuredApp/icon/image", "");
		defaults.put("featuredApp/actionButton/color", "#ffffff");
		defaults.put("featuredApp/actionButton/bgColor", "#44c909");
		defaults.put("featuredApp/actionButton/text", "DOWNLOAD FOR FREE");
	}

	public static TreeMap getDefaults()
	{
		// Returns the one shared map itself, so a change made by any caller is seen by every later
		// caller.
		return defaults;
	}

}
