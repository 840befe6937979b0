/*
 * Holds one notice's id, title, content, creation time and image.
 */
package com.talvitec.system.json;

public class SystemNotice {
	public int id;
	public String title;
	public String content;
	public String createTime;
	public String image;
}
