/*
 * Gives views index-based access to topic data held in parallel lists, either the static lists of
 * TestTopics or the lists of a TestTopics2 passed on each call. Each accessor checks the index
 * against one list and falls back to null, an empty string or 0 when it is out of range. A shared
 * instance is created on the first getInstance with a null sample text, and setInstance can
 * replace it.
 */
package com.soltefen.hyattziva.ui.cms.tablet;

import android.util.Log;

import java.io.Serializable;

/**
 * This is an interface class between the actual data and the views.
 * This is setup as a singleton and reads the topics data. 
 *
 */
public class TopicList implements Serializable {

	/**
	 * Only mSampleTopicText is instance state; the topic lists live in other classes and are not
	 * part of a serialized TopicList.
	 */
	private static final long serialVersionUID = 1L;
	public static TopicList SharedInstance = null;
	private static final String TAG = "TopicList";

	// Text returned for every valid topic
	String mSampleTopicText = "Topic text goes here.";
	
	/**
	 * The text given here is what getTopicText returns for indexes below the title count;
	 * getInstance passes null.
	 */
	public TopicList(String sampleText) {
		mSampleTopicText = sampleText;
	}
	
	// Get single shared instance
	public static TopicList getInstance() {
		if (SharedInstance == null) {
			SharedInstance = new TopicList(null);
		}
		return SharedInstance;
	}
	
	// Set single shared instance
	public static void setInstance(TopicList tlist) {
		// Replaces the shared instance. Passing null makes the next getInstance build a new one.
		SharedInstance = tlist;
		
	}
	
	// ==== Convenience methods for the static topics in TestTopics ==== 
	public int getNumTopics() {
		return TestTopics.titles.size();
	}
	
	public String getTopicTitle(int index) {
		return (index >= 0 && index < TestTopics.titles.size()) ? TestTopics.titles.get(index) : null;
	}

	public String getTopicImage(int index) {
		String imgPath = "";
		// The bound comes from the titles list, so titles and imageUrls are read as parallel
		// lists. An out-of-range index is logged and yields an empty string.
		if( index >= 0 && index < TestTopics.titles.size()) {
			imgPath = TestTopics.imageUrls.get(index);
		} else {
			Log.e(TAG, "index ======= " + index );
		}
		
		return imgPath;
	}
	
	public int getTopicMainMenuId(int index) {
		// An out-of-range index returns 0 instead of throwing.
		return (index >= 0 && index < TestTopics.mMainMenuID.size()) ? TestTopics.mMainMenuID.get(index) : 0;
	}
	
	public String getTopicViewType(int index) {
		return (index >= 0 && index < TestTopics.mViewType.size()) ? TestTopics.mViewType.get(index) : "";
	}
	
	public String getTopicPhoneNo(int index) {
		return (index >= 0 && index < TestTopics.mPhoneNo.size()) ? TestTopics.mPhoneNo.get(index) : "";
	}
	
	public String getTopicViewTag(int index) {
		// Reads the same list as getTopicViewType and returns the same value.
		return (index >= 0 && index < TestTopics.mViewType.size()) ? TestTopics.mViewType.get(index) : "";
	}

	public String getTopicText(int index) {
		// Only an index at or past the title count gives null; any other index, negative ones
		// included, returns the sample text.
		return  (index >= TestTopics.titles.size()) ? null : mSampleTopicText;
	}
	
	// ==== Convenience methods for a given TestTopics2 instance ====
	public int getNumTopics(TestTopics2 testTopics2) {
		return testTopics2.titles.size();
	}
	
	public String getTopicTitle(int index, TestTopics2 testTopics2) {
		return (index >= 0 && index < testTopics2.titles.size()) ? testTopics2.titles.get(index) : null;
	}

	public String getTopicImage(int index, TestTopics2 testTopics2) {
		String imgPath = "";
		if( index >= 0 && index < testTopics2.titles.size()) {
			imgPath = testTopics2.imageUrls.get(index);
		} else {
			Log.e(TAG, "index ======= " + index );
		}
		
		return imgPath;
	}
	
	public int getTopicMainMenuId(int index, TestTopics2 testTopics2) {
		return (index >= 0 && index < testTopics2.mMainMenuID.size()) ? testTopics2.mMainMenuID.get(index) : 0;
	}
	
	public String getTopicViewType(int index, TestTopics2 testTopics2) {
		return (index >= 0 && index < testTopics2.mViewType.size()) ? testTopics2.mViewType.get(index) : "";
	}
	
	public String getTopicPhoneNo(int index, TestTopics2 testTopics2) {
		return (index >= 0 && index < testTopics2.mPhoneNo.size()) ? testTopics2.mPhoneNo.get(index) : "";
	}
	
	public String getTopicViewTag(int index, TestTopics2 testTopics2) {
		return (index >= 0 && index < testTopics2.mViewType.size()) ? testTopics2.mViewType.get(index) : "";
	}

	public String getTopicText(int index, TestTopics2 testTopics2) {
		return  (index >= testTopics2.titles.size()) ? null : mSampleTopicText;
	}
}
