/*
 * Holds one page of recommended apps parsed from a JSON response and carries it across Parcels.
 * The public constructor reads the optional title bar and badge colours, the required paging
 * fields and the recommendation list, turning each entry into a RecommendedApp. Missing required
 * data ends construction with IllegalArgumentException. Both classes write and read their fields
 * in one fixed order, so writeToParcel and the Parcel constructors must change together.
 * getUnreadCount counts unread apps, and syncReadStatus copies read marks from another page.
 */
package com.quaderia.sdk.internal.promo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaderia.sdk.internal.PromotionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedAppsPromotion extends Promotion {

	/**
	 * Names must match the trending_arrow string exactly; any other value makes valueOf throw
	 * IllegalArgumentException out of the constructor.
	 */
	public enum TrendingArrow {
		up, down, none
	}

	public static class RecommendedApp implements Parcelable, Serializable {

		public String name;
		/**
		 * read comes from the response and syncReadStatus may set it; markedRead is the flag
		 * syncReadStatus reads on the other page.
		 */
		public boolean read;
		public boolean sponsored;
		public String description;
		String appId;
		public String nativeId;
		String appRunId;
		public String imageUrl;
		public String link;
		public String tracking;
		String badgeText;
		public String trendingNumber;
		TrendingArrow trendingArrow;
		String trendingIcon;
		public String buttonText;
		String buttonBackgroundColor;
		String buttonTextColor;
		public boolean markedRead;

		public RecommendedApp() {
		}

		/**
		 * Parcelling part
		 */
		private RecommendedApp(Parcel in) {
			// Reads follow writeToParcel's order; each boolean is one byte, and nonzero means
			// true.
			this.name = in.readString();
			this.read = in.readByte() != 0;
			this.sponsored = in.readByte() != 0;
			this.description = in.readString();
			this.appId = in.readString();
			this.nativeId = in.readString();
			this.appRunId = in.readString();
			this.imageUrl = in.readString();
			this.link = in.readString();
			this.tracking = in.readString();
			this.badgeText = in.readString();
			this.trendingNumber = in.readString();
			// A null arrow, left when the badge or its trending_arrow is absent, survives as a
			// null Serializable.
			this.trendingArrow = (TrendingArrow) in.readSerializable();
			this.trendingIcon = in.readString();
			this.buttonText = in.readString();
			this.buttonBackgroundColor = in.readString();
			this.buttonTextColor = in.readString();
			this.markedRead = (in.readByte() != 0);

		}

		// Used by the parcel creator
		RecommendedApp(Parcel in, byte unused) {
			this(in);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(name);
			out.writeByte((byte) (read ? 1 : 0));
			out.writeByte((byte) (sponsored ? 1 : 0));
			out.writeString(description);
			out.writeString(appId);
			out.writeString(nativeId);
			out.writeString(appRunId);
			out.writeString(imageUrl);
			out.writeString(link);
			out.writeString(tracking);
			out.writeString(badgeText);
			out.writeString(trendingNumber);
			out.writeSerializable(trendingArrow);
			out.writeString(trendingIcon);
			out.writeString(buttonText);
			out.writeString(buttonBackgroundColor);
			out.writeString(buttonTextColor);
			out.writeByte((byte) (markedRead ? 1 : 0));
		}

		public static Parcelable.Creator CREATOR = new RecommendedAppCreator();
	}

	private String json;
	private int pageSize;
	public String title;
	public String backgroundColor;
	public String textColor;
	public int totalCount;
	public int currentPage;
	public String cursor;
	public List<RecommendedApp> apps;

	/**
	 * Parcelling part
	 */
	private RecommendedAppsPromotion(Parcel in) {
		// Reads follow writeToParcel field for field, with key included at both of its positions.
		// Adding a write without the matching read shifts every later field.
		this.title = in.readString();
		this.backgroundColor = in.readString();
		this.textColor = in.readString();
		this.key = in.readString();
		this.consumed = in.readByte() != 0;
		this.apps = new ArrayList<RecommendedAppsPromotion.RecommendedApp>();
		// The class loader lets readList rebuild each RecommendedApp through its CREATOR.
		in.readList(this.apps, RecommendedApp.class.getClassLoader());
		this.pageSize = in.readInt();
		this.totalCount = in.readInt();
		this.currentPage = in.readInt();
		this.cursor = in.readString();
		this.id = in.readLong();
		this.algorithm = in.readString();
		this.timestamp = in.readLong();
		this.key = in.readString();
	}

	// Used by the parcel creator
	RecommendedAppsPromotion(Parcel in, byte unused) {
		this(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(backgroundColor);
		out.writeString(textColor);
		out.writeString(key);
		out.writeByte((byte) (consumed ? 1 : 0));
		out.writeList(apps);
		out.writeInt(pageSize);
		out.writeInt(totalCount);
		out.writeInt(currentPage);
		out.writeString(cursor);
		out.writeLong(id);
		out.writeString(algorithm);
		out.writeLong(timestamp);
		out.writeString(key);
	}

	public static Creator CREATOR = new RecommendedAppsPromotionCreator();

	/**
	 * id is fixed at -105 for this type. Without title_bar, the title and badge colours stay null.
	 * The page object with size, count, current_page and cursor is required, and so is the
	 * recommendations array.
	 */
	public RecommendedAppsPromotion(String inJson, String inKey, long inTimeStamp) {
		apps = new ArrayList<RecommendedAppsPromotion.RecommendedApp>();
		this.json = inJson;
		this.key = inKey;
		this.timestamp = inTimeStamp;
		this.id = -105L;
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONObject titleJsonObj = jsonObj.optJSONObject("title_bar");
			if (titleJsonObj != null) {
				// The default title applies when title_bar has no text.
				title = titleJsonObj.optString("text", "Recommended Apps");
				parseBadgeColors(titleJsonObj);
			}
			JSONObject pageJsonObj = jsonObj.getJSONObject("page");
			pageSize = pageJsonObj.getInt("size");
			totalCount = pageJsonObj.getInt("count");
			currentPage = pageJsonObj.getInt("current_page");
			cursor = pageJsonObj.getString("cursor");
			parseApps(jsonObj.getJSONArray("recommendations"));
		} catch (JSONException e) {
			new StringBuilder("Exception when parsing JSON response: ").append(e.getMessage());
			throw new IllegalArgumentException("Response JSON is malformed!");
		}

	}

	/**
	 * name, read, sponsored, image_url and tracking are required. Other strings default to empty,
	 * and the badge and button fields stay null when their object is absent.
	 */
	private void parseApps(JSONArray appsJson) throws JSONException {
		for (int i = 0; i < appsJson.length(); i++) {
			JSONObject appJson = appsJson.getJSONObject(i);
			RecommendedApp app = new RecommendedApp();
			app.name = appJson.getString("name");
			app.read = appJson.getBoolean("read");
			app.sponsored = appJson.getBoolean("sponsored");
			app.description = appJson.optString("description");
			app.appId = appJson.optString("id");
			app.nativeId = appJson.optString("native_id");
			app.appRunId = appJson.optString("appRunId");
			app.imageUrl = appJson.getString("image_url");
			app.link = appJson.optString("link");
			app.tracking = appJson.getString("tracking");

			JSONObject badgeJsonObj = appJson.optJSONObject("badge");
			if (badgeJsonObj != null) {
				app.badgeText = badgeJsonObj.optString("text");
				app.trendingNumber = badgeJsonObj.optString("trending_number");
				// Without the key, the arrow stays null.
				if (badgeJsonObj.has("trending_arrow")) {
					app.trendingArrow = TrendingArrow.valueOf(badgeJsonObj.optString("trending_arrow"));
				}
				app.trendingIcon = badgeJsonObj.optString("trending_icon");
			}

			JSONObject buttonJsonObj = appJson.optJSONObject("button");
			if (buttonJsonObj != null) {
				// Install Now applies only when a button object has no text.
				app.buttonText = buttonJsonObj.optString("text", "Install Now");
				app.buttonBackgroundColor = buttonJsonObj.optString("background_color");
				app.buttonTextColor = buttonJsonObj.optString("text_color");
			}

			apps.add(app);
		}
	}

	/**
	 * Counts only the first pageSize entries, or all apps when a page holds fewer.
	 */
	public final int getUnreadCount() {
		int count = 0;
		for (int i = 0; i < pageSize && i < apps.size(); i++) {
			RecommendedApp app = apps.get(i);
			if (app.read == false) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Each unread app is matched to the first app in promo with equal tracking, and it becomes
	 * read if that match is markedRead; nothing is set back to unread. Example: an unread app A
	 * with tracking t1, and promo's t1 marked read, makes A read, which lowers getUnreadCount if A
	 * is within pageSize. Unread apps on this page need non-null tracking.
	 */
	public final void syncReadStatus(RecommendedAppsPromotion promo) {
		for (RecommendedApp app : apps) {
			if (app.read == false) {
				for (RecommendedApp markedApp : promo.apps) {
					if (app.tracking.equals(markedApp.tracking)) {
						if (markedApp.markedRead) {
							app.read = true;
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Without a badge object, the colours keep their previous values; a badge that lacks a key
	 * gives an empty string.
	 */
	public final void parseBadgeColors(JSONObject jsonObj) {
		JSONObject badgeJsonObj = jsonObj.optJSONObject("badge");
		if (badgeJsonObj != null) {
			backgroundColor = badgeJsonObj.optString("background_color");
			textColor = badgeJsonObj.optString("text_color");
		}

	}

	@Override
	public final String getType() {
		return PromotionType.RECOMMENDED_APPS.value;
	}

    /**
     * These final overrides only delegate to Promotion, so subclasses cannot change them.
     */
    @Override
    public final long getTimestamp() {
        return super.getTimestamp();
    }

    @Override
    public final String getKey() {
        return super.getKey();
    }

    @Override
    public final String getAlgorithm() {
        return super.getAlgorithm();
    }

}
