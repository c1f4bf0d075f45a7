package com.jalmelio.video.common.adapter.pojo;

import com.google.gson.JsonElement;

/**
 * class Description : Data transfer object for configuring Adapter
 */
public class AdapterEntity {
	/**
	 * Raw JSON, left unparsed for the consumer to read.
	 */
	public JsonElement data;
}
