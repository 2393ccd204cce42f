package com.ellerel.medcad.definitions;

public final class IntType
{
	/**
	 * this utility class shall not be instantiated (and not extended).
	 */
	private IntType()
	{
	}

	/**
	 * Returns def for null, empty or unparsable text, including out-of-range values like
	 * "2147483648".
	 */
	public static int getIntSigned(String str, int def)
	{
		if (str == null)
			return def;

		if (str.isEmpty())
			return def;

		try
		{
			return Integer.parseInt(str);
		}
		catch (Exception ignored)
		{
		}

		return def;
	}

	/**
	 * Zero is accepted; only negative numbers fall back to def.
	 */
	public static int getIntUnsigned(String str, int def)
	{
		if (str == null)
			return def;

		if (str.isEmpty())
			return def;

		try
		{
			int res = Integer.parseInt(str);
			if (res <= -1) // negative values fall back to the default
				return def;
			return res;
		}
		catch (Exception ignored)
		{
		}

		return def;
	}

	/**
	 * def may be null, which lets callers tell a missing value apart from zero.
	 */
	public static Integer getIntegerUnsigned(String str, Integer def)
	{
		if (str == null)
			return def;

		if (str.isEmpty())
			return def;

		try
		{
			int res = Integer.parseInt(str);
			if (res <= -1) // negative values fall back to the default
				return def;
			return res;
		}
		catch (Exception ignored)
		{
		}

		return def;
	}
}
