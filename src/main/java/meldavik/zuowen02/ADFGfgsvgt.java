/*
 * Decides whether a URL counts as an ad by checking it against one of two string-array resources,
 * one for ad images and one for other ad addresses.
 */
package meldavik.zuowen02;

import android.content.Context;

public class ADFGfgsvgt
{
	// 广告图片的替换图 (assets)
	public static String murl = "adblock.png";

	public static boolean hasAdtih(Context context, String url)
	{
		return listed(context.getResources().getStringArray(R.array.ad_images), url);
	}

	public static boolean hasAd(Context context, String url)
	{
		return listed(context.getResources().getStringArray(R.array.ad_urls), url);
	}

	/**
	 * Substring search that is case-sensitive and stops at the first hit; an empty list returns
	 * false.
	 */
	private static boolean listed(String[] list, String url)
	{
		for (String ad : list)
		{
			if (url.contains(ad))
			{
				return true;
			}
		}
		return false;
	}
}
