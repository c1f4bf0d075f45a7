/*
 * Base LinearLayout for list item views: the adapter hands each item to bindData, which stores it
 * in data for subclasses to read.
 */
package com.jalmelio.video.common.adapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.jalmelio.video.common.contract.TargetNavigator;

/**
 * Description : Customized AdapterView
 */
public class AdapterView extends LinearLayout {
	protected Gson gson = new Gson();
	protected Context context;
	protected Object data;
	protected TargetNavigator host;

	public AdapterView(Context context){
		this(context,null);
	}
	public AdapterView(Context context, AttributeSet attrs){
		super(context,attrs);
		this.context = context;
		// host stays null unless the context implements TargetNavigator.
		if(context instanceof TargetNavigator){
			this.host = (TargetNavigator)context;
		}
	}

	/**
	 * Used by Adapter to bind data to this view
	 * @param data
	 */
	public boolean bindData(Object data){
		this.data = data;
		// Always returns false here; subclasses can override this.
		return false;
	}

	public void storeAsJsonTree(Object src) {
		Gson gson = new Gson();
		// Replaces data with a Gson JsonElement tree built from src.
		data = gson.toJsonTree(src);
	}
}
