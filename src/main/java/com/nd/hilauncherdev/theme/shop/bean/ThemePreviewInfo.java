package com.nd.hilauncherdev.theme.shop.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One theme of the shop, as its detail screen shows it.
 */
public class ThemePreviewInfo implements Serializable
{
	private final ArrayList previewUrls = new ArrayList();

	/**
	 * The URLs of the theme's preview images, in the order they are shown.
	 */
	public ArrayList getPreviewUrls()
	{
		return previewUrls;
	}
}
