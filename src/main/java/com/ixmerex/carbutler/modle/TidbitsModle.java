/*
 * Plain bean for one tip. Every field is a String, the id and release time included, so callers
 * parse or compare them as text. It has accessors only, and unset fields stay null.
 */
package com.ixmerex.carbutler.modle;

/**
 * A tip (小知识). All fields are text, as the server sends them.
 */
public class TidbitsModle {

	private String Id; // 标识
	private String Title; // 标题
	private String Content; // 内容
	private String Images; // 图片地址, "" = 无图
	private String ReleaseTime; // 发布时间
	private String Adress; // 地址

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getImages() {
		return Images;
	}

	public void setImages(String images) {
		Images = images;
	}

	public String getReleaseTime() {
		return ReleaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		ReleaseTime = releaseTime;
	}

	public String getAdress() {
		return Adress;
	}

	public void setAdress(String adress) {
		Adress = adress;
	}
}
