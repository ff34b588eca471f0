/*
 * Keeps one serialized promotion per key in a file named from the key, with its expiry time stored
 * separately in shared preferences under cache_expire_ plus the key. store writes both, loadCached
 * reads the file only while that expiry has not passed and deletes the file otherwise, and
 * invalidate zeroes the expiry and removes the file. Every method is static, and the singleton
 * instance holds no state.
 */
package com.quaderia.sdk.internal.promo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PromotionCache {
	static PromotionCache instance = new PromotionCache();

	public static PromotionCache getInstance() {
		return instance;
	}

	public static Promotion loadCached(Context context, String key) {
		File file = FileUtils.getFile(context, cacheFileName(key));
		if (file.exists()) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("quaderia.sdk.preferences", Context.MODE_PRIVATE);
			// A missing preference defaults to 0, so a file without a stored expiry counts as
			// expired and is deleted.
			long expireTimestamp = sharedPreferences.getLong("cache_expire_" + key, 0L);

			// Equal times are not expired, so an expiry matching the current millisecond still
			// loads.
			if (expireTimestamp < System.currentTimeMillis()) {
				file.delete();
			} else {
				return readFromFile(file);
			}
		}
		return null;
	}

	/**
	 * Deserializes the promotion and calls markConsumed on it; on an I/O or class resolution error
	 * the file is deleted and null is returned, so the same bad file is not read again.
	 */
	public static Promotion readFromFile(File file) {
		Promotion promotion;
		FileInputStream fileInputStream = null;

		try {
			fileInputStream = new FileInputStream(file);
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
			promotion = (Promotion) objectInputStream.readObject();
			objectInputStream.close();
			promotion.markConsumed();

			return promotion;
		} catch (IOException e) {
			file.delete();
			new StringBuilder("Failed to load promotion from cache file ").append(file);
			file.delete();
		} catch (ClassNotFoundException e) {
			file.delete();
			new StringBuilder("Failed to load promotion from cache file ").append(file);
			file.delete();
		} finally {
			// Also closes the file when the read failed before objectInputStream.close().
			try {
				if (fileInputStream != null)
					fileInputStream.close();
			} catch (IOException e) {
			}
		}

		return null;
	}

	/**
	 * For example, key abc maps to the file c_abc, which FileUtils.getFile resolves.
	 */
	public static String cacheFileName(String key) {
		return "c_" + key;
	}

	/**
	 * The promotion's timestamp is stored as the expiry time itself, not as a duration, and the
	 * preference edit is committed only after the object is written, so a failed write leaves the
	 * previous expiry in place.
	 */
	public static void store(Context context, Promotion promotion) {
		long timestamp = promotion.getTimestamp();
		SharedPreferences.Editor editor = context.getSharedPreferences("quaderia.sdk.preferences", Context.MODE_PRIVATE).edit();
		editor.putLong("cache_expire_" + promotion.getKeyValue(), timestamp);
		File cacheFile = FileUtils.getFile(context, cacheFileName(promotion.getKeyValue()));

		ObjectOutputStream objectOutputStream = null;
		FileOutputStream fileStream = null;

		try {
			fileStream = new FileOutputStream(cacheFile);
			objectOutputStream = new ObjectOutputStream(fileStream);
			objectOutputStream.writeObject(promotion);
			objectOutputStream.close();
			editor.commit();
		} catch (IOException e) {
			new StringBuilder("Failed to cache promotion ").append(promotion).append(" to file ").append(cacheFile.getAbsolutePath());
			return;
		} finally {
			try {
				if (fileStream != null)
					fileStream.close();
				if (objectOutputStream != null)
					objectOutputStream.close();
			} catch (IOException e) {

			}
		}

		if (Log.isLoggable("Xplode.PromotionCache", Log.DEBUG)) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			new StringBuilder("Caching promotion ").append(promotion.getType()).append(" with expiry time of ").append(simpleDateFormat.format(new Date(timestamp)));
		}
	}

	/**
	 * Zeroing the expiry makes loadCached treat any remaining file as expired even if the delete
	 * fails.
	 */
	public static void invalidate(Context context, String key) {
		SharedPreferences.Editor editor = context.getSharedPreferences("quaderia.sdk.preferences", Context.MODE_PRIVATE).edit();
		editor.putLong("cache_expire_" + key, 0L);
		editor.commit();
		FileUtils.getFile(context, cacheFileName(key)).delete();
	}

}
