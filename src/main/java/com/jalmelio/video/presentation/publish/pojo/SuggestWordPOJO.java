/*
 * One suggested word, with a name and a description as public fields.
 */
package com.jalmelio.video.presentation.publish.pojo;

public class SuggestWordPOJO {
	public String name;
	public String desc;
}
