/*
 * Grid promotion model parsed from a PromotionContent JSON payload whose header must give
 * promotionType grid and formatVersion 1; any other header throws PromotionParseException. Two
 * property sets are built, for variant ids 1 and 2. Each holds title bar, featured app and footer
 * values plus a list of GridApp entries, and getProperties picks one by the public variant field.
 * The promotion, its Properties and GridApp are all Parcelable, each writing and reading its
 * fields in one matching fixed order, and Serializable.
 */
package com.quaderia.sdk.internal.promo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaderia.sdk.internal.PromotionType;
import com.quaderia.sdk.internal.exceptions.PromotionParseException;
import com.quaderia.sdk.internal.promo.defaults.FeaturedAppDefaults;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class GridPromotion extends Promotion implements Parcelable, Serializable
{

	private long sentAt;

	/**
	 * Public and mutable, and read by getProperties on every call, so changing it switches the
	 * property set returned from then on.
	 */
	public int variant = 1;

	private Properties primaryProperties;
	private Properties secondaryProperties;

	/**
	 * Reads fields in exactly the order writeToParcel writes them; swapping two reads would
	 * silently shift every later value.
	 */
	private GridPromotion(final Parcel in)
	{
		this.variant = in.readInt();
		this.sentAt = in.readLong();

		this.primaryProperties = in.readParcelable(Properties.class.getClassLoader());
		this.secondaryProperties = in.readParcelable(Properties.class.getClassLoader());

		this.id = in.readLong();
		this.algorithm = in.readString();
		this.timestamp = in.readLong();
		this.key = in.readString();

		this.consumed = (in.readByte() != 0);
	}

	/**
	 * Package-visible route to the private parcel constructor. The byte only tells the overloads
	 * apart and is never read.
	 */
	GridPromotion(final Parcel in, final byte ignored)
	{
		this(in);
	}

	public GridPromotion(final PromotionContent content, final String key)
	{
		final TreeMap defaults = FeaturedAppDefaults.getDefaults();

		// A missing header and a wrong promotionType, compared ignoring case, are both rejected
		// with the same message before any field is set.
		final JSONObject header = content.content.optJSONObject("header");
		if (header == null)
		{
			throw new PromotionParseException("Tried to parse something that is not a grid.");
		}

		if (!"grid".equalsIgnoreCase(header.optString("promotionType")))
		{
			throw new PromotionParseException("Tried to parse something that is not a grid.");
		}

		// A header without promotionId gives -1.
		this.id = header.optLong("promotionId", -1L);
		this.algorithm = content.getValue("x-quaderia-algorithm");
		this.timestamp = content.timestamp;

		// A missing formatVersion reads as -1 and fails this check, so only an explicit version 1
		// is accepted.
		final long formatVersion = header.optLong("formatVersion", -1L);
		if (formatVersion != 1L)
		{
			throw new PromotionParseException("Unknown promotion UI version: " + formatVersion);
		}

		// Both variant sets are always parsed: variant 1 later serves primaryProperties and
		// variant 2 serves secondaryProperties.
		this.primaryProperties = buildProperties(content, defaults, 1);
		this.secondaryProperties = buildProperties(content, defaults, 2);

		this.key = key;
	}

	/**
	 * Fills one Properties for a variant id, reading each widget through PromotionContent with the
	 * FeaturedAppDefaults map passed along. It then builds the GridApp list from that variant's
	 * gridApps elements, keeping their order.
	 */
	private static Properties buildProperties(final PromotionContent content, final TreeMap defaults,
			final int variantId)
	{
		final Properties p = new Properties();

		p.featuredAppName = content.getText(defaults, variantId, "featuredApp/name");
		p.featuredAppIcon = content.getImage(defaults, variantId, "featuredApp/icon");
		p.featuredAppRating = content.getNumber(defaults, variantId, "featuredApp/rating");

		// Visibility is looked up without a variant id, so both property sets get the same value.
		p.actionButtonVisible = content.hasWidget("featuredApp/actionButton");
		p.actionButtonText = content.getText(defaults, variantId, "featuredApp/actionButton");
		p.actionButtonBgColor = content.getColor(defaults, variantId,
				"featuredApp/actionButton", "bgColor");
		p.actionButtonColor = content.getColor(defaults, variantId, "featuredApp/actionButton",
				"color");

		p.targetLink = content.getProperty(defaults, variantId, "featuredApp/target", "link");
		p.targetTracking = content.getProperty(defaults, variantId, "featuredApp/target",
				"tracking");
		p.targetAppNativeId = content.getProperty(defaults, variantId, "featuredApp/target",
				"appNativeId");
		p.targetAppId = content.getProperty(defaults, variantId, "featuredApp/target", "appId");
		p.featuredAppBgImage = content.getProperty(defaults, variantId, "featuredApp", "bgImage");

		p.titleBarBgColor = content.getColor(defaults, variantId, "titleBar", "bgColor");
		p.titleBarColor = content.getColor(defaults, variantId, "titleBar", "color");
		p.titleBarText = content.getText(defaults, variantId, "titleBar");
		p.titleBarIcon = content.getImage(defaults, variantId, "titleBar");

		p.footerImage = content.getImage(defaults, variantId, "footer");

		final List gridApps = new ArrayList();
		final List gridAppValues = content.getElements(variantId, "gridApps");

		String target;
		String targetAppNativeId;
		String targetAppId;
		String targetTracking;

		for (final Iterator iterator = gridAppValues.iterator(); iterator.hasNext();)
		{
			final JSONObject gridApp = (JSONObject) iterator.next();

			// A grid app without a target object gets null for link, appNativeId, appId and
			// tracking. Inside a target, each absent key also becomes null through optString with
			// a null fallback.
			final JSONObject obj = gridApp.optJSONObject("target");

			if (obj != null)
			{
				target = obj.optString("link", null);
				targetAppNativeId = obj.optString("appNativeId", null);
				targetAppId = obj.optString("appId", null);
				targetTracking = obj.optString("tracking", null);
			}
			else
			{
				target = targetAppNativeId = targetAppId = targetTracking = null;
			}

			// Text falls back to an empty string, and optString without a fallback also gives an
			// empty string for a missing image.
			final GridApp app = new GridApp(targetAppId, gridApp.optString("text", ""),
					targetAppNativeId, gridApp.optString("image"), target, targetTracking);

			gridApps.add(app);
		}

		p.gridApps = gridApps;

		return p;
	}

	/**
	 * 0 and 1 pick the primary set; any other value, for example 2 or -1, picks the secondary set.
	 */
	public final Properties getProperties()
	{
		if (this.variant != 1 && this.variant != 0)
		{
			return this.secondaryProperties;
		}
		return this.primaryProperties;
	}

	public static Parcelable.Creator CREATOR = new GridPromotionCreator();

	@Override
	public final String getType()
	{
		return PromotionType.GRID.value;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes variant, sentAt, both property sets, then the base Promotion fields and consumed as
	 * one byte; the parcel constructor must mirror this order.
	 */
	@Override
	public void writeToParcel(final Parcel out, final int flags)
	{
		out.writeInt(this.variant);
		out.writeLong(this.sentAt);

		out.writeParcelable(this.primaryProperties, flags);
		out.writeParcelable(this.secondaryProperties, flags);

		out.writeLong(this.id);
		out.writeString(this.algorithm);
		out.writeLong(this.timestamp);
		out.writeString(this.key);
		out.writeByte((byte) (this.consumed ? 1 : 0));
	}

	/**
	 * One tile of the grid: its label text, image URL, target link, ids and tracking value, all
	 * final and fixed at construction.
	 */
	public static class GridApp implements Parcelable, Serializable
	{

		public final String appId;

		public final String text;

		public final String appNativeId;

		public final String imageUrl;

		public final String link;

		public final String tracking;

		/**
		 * Reads the six strings in the same order writeToParcel writes them.
		 */
		private GridApp(final Parcel in)
		{
			this.appId = in.readString();
			this.text = in.readString();
			this.appNativeId = in.readString();
			this.imageUrl = in.readString();
			this.link = in.readString();
			this.tracking = in.readString();
		}

		GridApp(final Parcel in, final byte ignored)
		{
			this(in);
		}

		public GridApp(final String appId, final String text, final String appNativeId,
				final String imageUrl, final String link, final String tracking)
		{
			this.appId = appId;
			this.text = text;
			this.appNativeId = appNativeId;
			this.imageUrl = imageUrl;
			this.link = link;
			this.tracking = tracking;
		}

		public static Parcelable.Creator CREATOR = new GridAppCreator();

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel out, final int flags)
		{
			out.writeString(this.appId);
			out.writeString(this.text);
			out.writeString(this.appNativeId);
			out.writeString(this.imageUrl);
			out.writeString(this.link);
			out.writeString(this.tracking);
		}

	}

	/**
	 * Display values for one variant. Colours are held as ints and the rating as a nullable Float.
	 */
	public static class Properties implements Parcelable, Serializable
	{

		public String titleBarIcon;
		public List gridApps;
		public String footerImage;

		public Float featuredAppRating;

		public String featuredAppIcon;

		public String featuredAppName;

		public boolean actionButtonVisible;

		public String actionButtonText;

		public int actionButtonBgColor;

		public int actionButtonColor;

		public String targetLink;

		public String targetTracking;

		public String targetAppNativeId;

		public String targetAppId;

		public String titleBarText;

		public int titleBarBgColor;

		public int titleBarColor;

		public String featuredAppBgImage;

		public Properties()
		{
		}

		/**
		 * Field order follows writeToParcel, not the declaration order; for example,
		 * targetTracking comes after featuredAppBgImage in both.
		 */
		private Properties(final Parcel in)
		{
			this.titleBarBgColor = in.readInt();
			this.titleBarColor = in.readInt();
			this.titleBarText = in.readString();
			this.titleBarIcon = in.readString();

			this.featuredAppName = in.readString();
			this.featuredAppIcon = in.readString();
			// readValue restores a null rating as null, which a primitive float read could not.
			this.featuredAppRating = (Float) in.readValue(Float.class.getClassLoader());

			this.actionButtonVisible = (in.readByte() != 0);
			this.actionButtonText = in.readString();
			this.actionButtonBgColor = in.readInt();
			this.actionButtonColor = in.readInt();

			this.targetLink = in.readString();
			this.targetAppNativeId = in.readString();
			this.targetAppId = in.readString();
			this.featuredAppBgImage = in.readString();

			this.targetTracking = in.readString();

			this.footerImage = in.readString();

			// A fresh list is created and filled by readList, using GridApp's class loader to
			// rebuild each entry.
			this.gridApps = new ArrayList();
			in.readList(this.gridApps, GridApp.class.getClassLoader());
		}

		Properties(final Parcel in, final byte ignored)
		{
			this(in);
		}

		public static final Parcelable.Creator CREATOR = new GridPropertiesCreator();

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel out, final int flags)
		{
			out.writeInt(this.titleBarBgColor);
			out.writeInt(this.titleBarColor);
			out.writeString(this.titleBarText);
			out.writeString(this.titleBarIcon);

			out.writeString(this.featuredAppName);
			out.writeString(this.featuredAppIcon);
			out.writeValue(this.featuredAppRating);

			out.writeByte((byte) (this.actionButtonVisible ? 1 : 0));
			out.writeString(this.actionButtonText);
			out.writeInt(this.actionButtonBgColor);
			out.writeInt(this.actionButtonColor);

			out.writeString(this.targetLink);
			out.writeString(this.targetAppNativeId);
			out.writeString(this.targetAppId);
			out.writeString(this.featuredAppBgImage);

			out.writeString(this.targetTracking);

			out.writeString(this.footerImage);

			out.writeList(this.gridApps);
		}
	}
}
