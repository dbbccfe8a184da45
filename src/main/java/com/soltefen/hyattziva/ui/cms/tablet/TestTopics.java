package com.soltefen.hyattziva.ui.cms.tablet;

import java.util.ArrayList;
import java.util.List;

/**
 * This holds the image and text contents for the grids and tiles. All items are 
 * statically allocated and accessed by index.
 *
 */
public class TestTopics {

	public static final List<String> imageUrls = new ArrayList<String>();
	public static final List<String> titles = new ArrayList<String>();
	public static final List<String> mViewType = new ArrayList<String>();
	public static final List<Integer> mMainMenuID = new ArrayList<Integer>();
	public static final List<String> mPhoneNo = new ArrayList<String>();
}
