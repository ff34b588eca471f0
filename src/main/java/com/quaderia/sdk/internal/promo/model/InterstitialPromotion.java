/*
 * Interstitial promotion model parsed from a PromotionContent payload whose header must give
 * promotionType interstitial and formatVersion 1; otherwise PromotionParseException is thrown.
 * Like the grid model, it parses two property sets for variant ids 1 and 2, and getProperties
 * returns one by the variant field. It also reads advanceInterval and closeCountdown from an
 * optional presentation/common object. Parcel writing and reading share one fixed order, with the
 * secondary set placed before the primary one.
 */
package com.quaderia.sdk.internal.promo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaderia.sdk.internal.PromotionType;
import com.quaderia.sdk.internal.exceptions.PromotionParseException;
import com.quaderia.sdk.internal.promo.defaults.PromotedAppDefaults;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class InterstitialPromotion extends Promotion implements Parcelable, Serializable
{
	/**
	 * Kept so it travels through the parcel; the parsing constructor accepts only the value 1.
	 */
	private long formatVersion;

	public int advanceInterval;
	public int closeCountdown;

	public int variant = 1;

	private Properties secondaryProperties;
	private Properties primaryProperties;

	/**
	 * Reads in writeToParcel's order, which puts secondaryProperties before primaryProperties, the
	 * reverse of the grid model.
	 */
	private InterstitialPromotion(final Parcel in)
	{
		this.id = in.readLong();
		this.algorithm = in.readString();
		this.timestamp = in.readLong();

		this.formatVersion = in.readLong();

		this.advanceInterval = in.readInt();
		this.closeCountdown = in.readInt();

		this.variant = in.readInt();

		this.secondaryProperties = in.readParcelable(Properties.class.getClassLoader());
		this.primaryProperties = in.readParcelable(Properties.class.getClassLoader());

		this.key = in.readString();

		this.consumed = (in.readByte() != 0);
	}

	InterstitialPromotion(final Parcel in, final byte ignored)
	{
		this(in);
	}

	public InterstitialPromotion(final PromotionContent content, final String key)
	{
		this.key = key;

		final TreeMap defaults = PromotedAppDefaults.getDefaults();

		// A missing header, or any promotionType other than interstitial in any letter case, is
		// rejected.
		final JSONObject header = content.content.optJSONObject("header");
		if (header == null)
		{
			throw new PromotionParseException("Tried to parse something that is not a grid.");
		}

		if (!"interstitial".equalsIgnoreCase(header.optString("promotionType")))
		{
			throw new PromotionParseException("Tried to parse something that is not a grid.");
		}

		this.id = header.optLong("promotionId", -1L);
		this.algorithm = content.getValue("x-quaderia-algorithm");
		this.timestamp = content.timestamp;
		// A missing formatVersion becomes -1 and is rejected below, like any value other than 1.
		this.formatVersion = header.optLong("formatVersion", -1L);

		if (formatVersion != 1L)
		{
			throw new PromotionParseException("Unknown promotion UI version: " + this.formatVersion);
		}

		this.primaryProperties = buildProperties(content, defaults, 1);
		this.secondaryProperties = buildProperties(content, defaults, 2);

		final JSONObject presentation = content.content.optJSONObject("presentation");
		// The presentation block is optional. Both timing values stay 0 when it, its common object
		// or the individual key is absent.
		if (presentation != null && presentation.optJSONObject("common") != null)
		{
			final JSONObject common = presentation.optJSONObject("common");

			this.advanceInterval = common.optInt("advanceInterval", 0);
			this.closeCountdown = common.optInt("closeCountdown", 0);
		}

	}

	/**
	 * Fills one Properties for a variant id using the PromotedAppDefaults map. Unlike the grid
	 * model, it reads no appId and no tile list, but collects screenshot image URLs.
	 */
	private static Properties buildProperties(final PromotionContent content,
			final TreeMap defaults, final int variantId)
	{
		final Properties p = new Properties();

		p.titleBarColor = content.getColor(defaults, variantId, "titleBar", "color");
		p.titleBarBgColor = content.getColor(defaults, variantId, "titleBar", "bgColor");

		p.titleBarText = content.getText(defaults, variantId, "titleBar");
		p.promotedAppName = content.getText(defaults, variantId, "promotedApp/name");

		p.promotedAppRating = content.getNumber(defaults, variantId, "promotedApp/rating");

		p.promotedAppIcon = content.getImage(defaults, variantId, "promotedApp/icon");
		// Looked up without a variant id, so both sets share the same visibility.
		p.actionButtonVisible = content.hasWidget("promotedApp/actionButton");

		p.actionButtonText = content.getText(defaults, variantId, "promotedApp/actionButton");

		p.actionButtonColor = content.getColor(defaults, variantId, "promotedApp/actionButton",
				"color");
		p.actionButtonBgColor = content.getColor(defaults, variantId, "promotedApp/actionButton",
				"bgColor");

		p.targetLink = content.getProperty(defaults, variantId, "promotedApp/target", "link");
		p.targetAppNativeId = content.getProperty(defaults, variantId, "promotedApp/target",
				"appNativeId");
		p.targetTracking = content.getProperty(defaults, variantId, "promotedApp/target",
				"tracking");

		final List screenshots = new ArrayList();
		// Screenshot entries without an image key are skipped; for example, three entries where
		// one lacks image give a list of two URLs.
		final List screenValues = content.getElements(variantId, "promotedApp/screenshots");
		for (final Iterator iterator = screenValues.iterator(); iterator.hasNext();)
		{
			final JSONObject screen = (JSONObject) iterator.next();
			if (screen.has("image"))
			{
				screenshots.add(screen.optString("image"));
			}
		}

		p.screenshots = screenshots;

		return p;
	}

	public static Parcelable.Creator CREATOR = new InterstitialPromotionCreator();

	/**
	 * 0 or 1 returns the primary set; any other variant, for example 2, returns the secondary set.
	 */
	public final Properties getProperties()
	{
		if (variant != 1 && variant != 0)
		{
			return this.secondaryProperties;
		}
		return this.primaryProperties;
	}

	@Override
	public final String getType()
	{
		return PromotionType.INTERSTITIAL.value;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes id, algorithm, timestamp, formatVersion, advanceInterval, closeCountdown, variant,
	 * secondary then primary properties, key and the consumed byte. The parcel constructor reads
	 * in this same order.
	 */
	@Override
	public void writeToParcel(final Parcel out, final int flags)
	{
		out.writeLong(this.id);
		out.writeString(this.algorithm);
		out.writeLong(this.timestamp);

		out.writeLong(this.formatVersion);

		out.writeInt(this.advanceInterval);
		out.writeInt(this.closeCountdown);

		out.writeInt(this.variant);
		out.writeParcelable(this.secondaryProperties, flags);
		out.writeParcelable(this.primaryProperties, flags);

		out.writeString(this.key);

		out.writeByte((byte) (this.consumed ? 1 : 0));
	}

	/**
	 * Display values for one interstitial variant. Colours are ints, and the rating is a nullable
	 * Float written with writeValue.
	 */
	public static class Properties implements Parcelable, Serializable
	{
		public int titleBarColor;
		int titleBarBgColor;

		public String titleBarText;
		public String promotedAppName;

		public Float promotedAppRating;
		public String promotedAppIcon;

		public boolean actionButtonVisible;

		public String actionButtonText;
		public int actionButtonColor;
		public int actionButtonBgColor;

		public String targetLink;
		public String targetAppNativeId;
		public String targetTracking;

		public List screenshots;

		public Properties()
		{

		}

		/**
		 * Reads fields in writeToParcel's order; the rating goes through readValue so a null
		 * survives.
		 */
		private Properties(final Parcel in)
		{
			this.titleBarColor = in.readInt();
			this.titleBarBgColor = in.readInt();

			this.titleBarText = in.readString();
			this.promotedAppName = in.readString();

			this.promotedAppRating = ((Float) in.readValue(Float.class.getClassLoader()));
			this.promotedAppIcon = in.readString();

			this.actionButtonVisible = (in.readByte() != 0);
			this.actionButtonText = in.readString();
			this.actionButtonColor = in.readInt();
			this.actionButtonBgColor = in.readInt();

			this.targetLink = in.readString();
			this.targetAppNativeId = in.readString();
			this.targetTracking = in.readString();

			this.screenshots = new ArrayList();
			// Screenshots are rebuilt into a fresh list of URL strings.
			in.readList(this.screenshots, String.class.getClassLoader());
		}

		Properties(final Parcel in, final byte ignored)
		{
			this(in);
		}

		public static final Parcelable.Creator CREATOR = new InterstitialPropertiesCreator();

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel out, final int flags)
		{
			out.writeInt(this.titleBarColor);
			out.writeInt(this.titleBarBgColor);

			out.writeString(this.titleBarText);
			out.writeString(this.promotedAppName);

			out.writeValue(this.promotedAppRating);
			out.writeString(this.promotedAppIcon);

			out.writeByte((byte) (this.actionButtonVisible ? 1 : 0));
			out.writeString(this.actionButtonText);
			out.writeInt(this.actionButtonColor);
			out.writeInt(this.actionButtonBgColor);

			out.writeString(this.targetLink);
			out.writeString(this.targetAppNativeId);
			out.writeString(this.targetTracking);

			out.writeList(this.screenshots);
		}
	}
}
