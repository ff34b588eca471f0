/*
 * Abstract base for parsed promotions, holding id, algorithm, timestamp, key and a consumed flag
 * that markConsumed sets to true. Subclasses supply getType and parcel these fields themselves.
 */
package com.quaderia.sdk.internal.promo.model;

import android.os.Parcelable;

import java.io.Serializable;

public abstract class Promotion implements Parcelable, Serializable
{
	protected long id;
	protected String algorithm;
	protected long timestamp;
	protected boolean consumed;
	protected String key;

	public final long getId()
	{
		return id;
	}

	public abstract String getType();

	public long getTimestamp()
	{
		return timestamp;
	}

	public final void markConsumed()
	{
		consumed = true;
	}

	public final boolean isConsumed()
	{
		return this.consumed;
	}

	public String getAlgorithm()
	{
		return algorithm;
	}

	public String getKey()
	{
		return this.key;
	}

	/**
	 * Returns the same key as getKey, but is final so subclasses cannot change it.
	 */
	public final String getKeyValue()
	{
		return this.key;
	}
}
