/*
 * Holds one content entry in one of three shapes, chosen by the constructor used: a group entry
 * with a title, image URL and JSON content array; a catalogue entry with title, text, image URL
 * and short description; or a simple-view entry with the same four strings kept in separate
 * fields. Each constructor fills only its own field group, so the getters of the other groups
 * return null.
 */
package com.soltefen.hyattziva.ui.cms.tablet;

import org.json.JSONArray;

public class MyCataLogueData {

	String imageUrl;

	String title;

	int groupId;

	private String CLimageUrl;

	private JSONArray contentAsJsonArray;

	private String catalogueShortDesc;

	private String CLcontentTitle;

	private String CLtext;

	private String simpleImageUrl;
	
	private String simpleText;
	
	private String simpleTitle;

	private String simpleShortDesc;
	
	public MyCataLogueData(int groupId, String title, String imageUrl,
			JSONArray contentAsJsonArray) {
		super();
		this.groupId = groupId;
		this.title = title;
		this.imageUrl = imageUrl;
		this.contentAsJsonArray = contentAsJsonArray;
	}

	// Constructor for catalogue data
	public MyCataLogueData(String title, String text, String imageUrl,
			String shortDesc) {
		super();
		this.CLcontentTitle = title;
		this.CLtext = text;
		this.CLimageUrl = imageUrl;
		this.catalogueShortDesc = shortDesc;
	}
	
	// Constructor for Simple View data
	public MyCataLogueData(String simpleContent, String textSimple,
			String titleSimple, String imageUrlSimple, String shortDesc) {
		this.simpleText = textSimple;
		this.simpleTitle = titleSimple;
		this.simpleImageUrl = imageUrlSimple;
		this.simpleShortDesc = shortDesc;

	}

	public int getGroupId() {
		return groupId;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public JSONArray getContentAsJsonArray() {
		return contentAsJsonArray;
	}

	public String getCLcontentTitle() {
		return CLcontentTitle;
	}

	public String getCLcontentimageUrl() {
		return CLimageUrl;
	}

	public String getCLcontenttext() {
		return CLtext;
	}

	public String getSimpleImageUrl() {
		return simpleImageUrl;
	}
	
	public String getSimpleText() {
		return simpleText;
	}
	
	public String getSimpleTitle() {
		return simpleTitle;
	}
	
	public String getCatalogueShortDesc() {
		return catalogueShortDesc;
	}
	
	public String getSimpleShortDesc() {
		return simpleShortDesc;
	}
}
