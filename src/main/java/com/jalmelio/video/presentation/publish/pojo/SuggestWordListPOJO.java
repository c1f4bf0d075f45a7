/*
 * Holds a list of suggested words, each a name with a description.
 */
package com.jalmelio.video.presentation.publish.pojo;

import java.util.List;

public class SuggestWordListPOJO {
	public List<SuggestWordPOJO> list;
}
