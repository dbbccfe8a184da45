package com.soltefen.hyattziva.ui.cms.tablet;

import java.util.ArrayList;
import java.util.List;

/**
 * This holds the image and text contents for the grids and tiles, per instance.
 * Items are accessed by index.
 *
 */
public class TestTopics2 {

	public List<String> imageUrls = new ArrayList<String>();
	public List<String> titles = new ArrayList<String>();
	public List<String> mViewType = new ArrayList<String>();
	public List<Integer> mMainMenuID = new ArrayList<Integer>();
	public List<String> mPhoneNo = new ArrayList<String>();
}
