/*
 * Parses a promotion's JSON once, in the constructor, into lookup maps and answers widget property
 * queries from them. parseJson reads the required header, copies the extra strings and the
 * presentation.common strings into extras, and flattens the portrait and landscape widget trees
 * into maps keyed by slash-joined paths. getProperty, and getText, getImage, getColor and
 * getNumber built on it, search the requested orientation, then the other one, then the caller's
 * translation map. They finally fill {name|default} placeholders from extras.
 */
package com.quaderia.sdk.internal.promo.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PromotionContent {

	/**
	 * Group 1 is the name, made of word characters and slashes, and group 2 is the optional
	 * default with its leading bar: {common/title|Hi} gives common/title and |Hi.
	 */
	private static final Pattern placeholderPattern = Pattern.compile("\\{([\\w/]+)(\\|[^\\}]+)?\\}");

	protected final String json;
	protected final Map values;
	protected JSONObject content;

	/**
	 * Keys are paths: a top-level widget under its widgetId, a nested element under parent/child,
	 * and a widget's target object under id/target.
	 */
	Map portraitWidgets;
	Map landscapeWidgets;
	/**
	 * Placeholder values; common entries carry a common/ prefix, so they never clash with plain
	 * extra keys.
	 */
	Map extras;
	final long timestamp;
	private long promotionId;
	private String promotionType;

	public PromotionContent(Map inValues, String inJson, long inTimeStamp) {
		this.json = inJson;
		this.values = inValues;
		this.timestamp = inTimeStamp;

		this.portraitWidgets = new HashMap();
		this.landscapeWidgets = new HashMap();
		this.extras = new HashMap();

		// Malformed JSON or a missing header, promotionId or promotionType ends construction with
		// IllegalArgumentException.
		parseJson();
	}

	private void parseJson() {
		try {
			content = new JSONObject(json);
			promotionId = content.getJSONObject("header").getLong("promotionId");
			promotionType = content.getJSONObject("header").getString("promotionType");

			JSONObject extraSection = this.content.optJSONObject("extra");
			if (extraSection != null) {
				for (Iterator it = extraSection.keys(); it.hasNext();) {
					String key = (String) it.next();
					String value = extraSection.optString(key);
					if (value != null) {
						this.extras.put(key, value);
					}
				}
			}

			JSONObject section = this.content.optJSONObject("presentation");
			if (section != null) {
				JSONArray widgetArray = section.optJSONArray("portrait");
				int index;
				JSONObject widget;
				if (widgetArray != null) {
					for (index = 0; index < widgetArray.length(); ++index) {
						widget = widgetArray.optJSONObject(index);
						if (widget != null) {
							this.collectWidgets(this.portraitWidgets, widget, "");
						}
					}
				}

				widgetArray = section.optJSONArray("landscape");
				if (widgetArray != null) {
					for (index = 0; index < widgetArray.length(); ++index) {
						widget = widgetArray.optJSONObject(index);
						if (widget != null) {
							this.collectWidgets(this.landscapeWidgets, widget, "");
						}
					}
				}

				JSONObject common = section.optJSONObject("common");
				if (common != null) {
					for (Iterator it = common.keys(); it.hasNext(); ) {
						String key = (String)it.next();
						String value = common.optString(key);
						if (value != null) {
							this.extras.put("common/" + key, value);
						}
					}
				}
			}
		} catch (JSONException e) {
			new StringBuilder("Exception when parsing JSON response: ").append(e.getMessage());
			throw new IllegalArgumentException("Response JSON is malformed!");
		}
	}

	/**
	 * Recursion extends the prefix at each level, so widget header with element logo yields the
	 * keys header and header/logo. Siblings with the same id overwrite each other, and the later
	 * one wins.
	 */
	private void collectWidgets(Map widgets, JSONObject widget, String prefix) {
		String widgetId = widget.optString("widgetId");
		if (widgetId != null) {
			widgets.put(prefix + widgetId, widget);
			JSONArray elements = widget.optJSONArray("elements");
			if (elements != null) {
				for (int i = 0; i < elements.length(); i++) {
					JSONObject element = elements.optJSONObject(i);
					if (element != null) {
						collectWidgets(widgets, element, prefix + widgetId + "/");
					}
				}
			}
			// The target is stored after the elements, so it replaces an element whose id is
			// target.
			JSONObject target = widget.optJSONObject("target");
			if (target != null) {
				widgets.put(prefix + widgetId + "/target", target);
			}
		}
	}

	/**
	 * Each placeholder takes its extras value, or else its default without the bar. With neither,
	 * or with an empty default like {x|}, it stays as written. Example: extras user=Ann turn Hi
	 * {user|friend} {x} into Hi Ann {x}, and without user the result is Hi friend {x}.
	 */
	private String resolveTemplate(String template) {
		if (template == null) {
			return null;
		}
		Matcher matcher = placeholderPattern.matcher(template);
		StringBuffer sb = null;
		boolean found = false;
		while (matcher.find()) {
			String group = matcher.group(1);
			String defaultVal = matcher.group(2);
			if (extras.containsKey(group) || (defaultVal != null && defaultVal.length() > 1)) {
				if (sb == null) {
					sb = new StringBuffer(template.length());
				}
				String value = extras.containsKey(group) ? (String) extras.get(group) : defaultVal.substring(1);
				// quoteReplacement stops a $ or backslash in the value from being read as a group
				// reference.
				matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
				found = true;
			}
		}
		// append remainder
		if (!found) {
			return template;
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	public final String getValue(String key) {
		return (values != null && values.containsKey(key)) ? (String) values.get(key) : null;
	}
	
	public final String getText(TreeMap translation, int orientation, String id) {
		return getProperty(translation, orientation, id, "text");
	}

	/**
	 * Orientation 2 searches landscape first and any other value searches portrait first. The
	 * has() checks let a widget that lacks the property fall through to the other map, then to
	 * translation under widgetId/property, and the string found is resolved. Example: orientation
	 * 2, with title only in portrait and text Hello {n|you}, gives Hello you. The result is null
	 * when all sources miss.
	 */
	public final String getProperty(TreeMap translation, int orientation, String widgetId, String property) {
		String value = null;
		Map widgets;
		Map fallbackTo;
		if (orientation == 2) {
			widgets = this.landscapeWidgets;
			fallbackTo = this.portraitWidgets;
		} else {
			widgets = this.portraitWidgets;
			fallbackTo = this.landscapeWidgets;
		}

		JSONObject widget;
		if (widgets.containsKey(widgetId)) {
			widget = (JSONObject) widgets.get(widgetId);
			if (widget != null && widget.has(property)) {
				value = widget.optString(property);
			}
		}

		if (value == null && fallbackTo.containsKey(widgetId)) {
			widget = (JSONObject) fallbackTo.get(widgetId);
			if (widget != null && widget.has(property)) {
				value = widget.optString(property);
			}
		}

		return resolveTemplate((String) (value != null ? value : translation.get(widgetId + "/" + property)));
	}

	/**
	 * Never returns null. Orientation 2 tries landscape then portrait, and other values use
	 * portrait only, with no fallback to landscape. An unknown widget gives an empty list, and
	 * entries that are not objects are dropped.
	 */
	public final List getElements(int orientation, String widgetId) {
		JSONObject widget = null;
		Map widgets;
		if (orientation == 2) {
			widgets = this.landscapeWidgets;
		} else {
			widgets = this.portraitWidgets;
		}

		if (orientation == 2 && widgets.containsKey(widgetId)) {
			widget = (JSONObject) widgets.get(widgetId);
		}

		if (widget == null && this.portraitWidgets.containsKey(widgetId)) {
			widget = (JSONObject) this.portraitWidgets.get(widgetId);
		}

		JSONArray arr = widget == null ? null : widget.optJSONArray("elements");
		ArrayList list;
		if (arr == null) {
			list = new ArrayList();
		} else {
			list = new ArrayList(arr.length());
			for (int i = 0; i < arr.length(); i++) {
				JSONObject elem = arr.optJSONObject(i);
				if (elem != null) {
					list.add(elem);
				}
			}
		}

		return list;
	}

	public final int getColor(TreeMap translation, int orientation, String widgetId, String property) {
		int color;
		String value = this.getProperty(translation, orientation, widgetId, property);
		// A missing or empty value uses the translation entry. A value that is no colour also
		// retries with that entry, and the retry itself is not guarded.
		if (value == null || value.length() == 0) {
			value = (String) translation.get(widgetId + "/" + property);
		}
		try {
			color = Color.parseColor(value);
		} catch (IllegalArgumentException nfe) {
			color = Color.parseColor((String) translation.get(widgetId + "/" + property));
		}
		return color;
	}

	/**
	 * Returns null instead of throwing when nothing is found or the text is not a number; 1.5
	 * gives 1.5f.
	 */
	public final Float getNumber(TreeMap translation, int orientation, String widgetId) {
		String value = this.getProperty(translation, orientation, widgetId, "value");
		if (value == null) {
			value = (String) translation.get(widgetId + "/value");
		}
		try {
			return value == null ? null : Float.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Also true for nested paths such as header/logo and for target keys such as header/target.
	 */
	public final boolean hasWidget(String wigetId) {
		return this.landscapeWidgets.containsKey(wigetId) || this.portraitWidgets.containsKey(wigetId);
	}

	public final String getImage(TreeMap translation, int orientation, String widgetId) {
		return getProperty(translation, orientation, widgetId, "image");
	}
}
