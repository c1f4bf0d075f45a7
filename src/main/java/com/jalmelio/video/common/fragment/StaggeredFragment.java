/*
 * Shows a StaggeredMainView fed from a feed url and a data type, both carried in the fragment
 * arguments so they come back when the fragment is recreated. Relative urls get the json.php base
 * prefixed, and the data type picks the page path reported to analytics.
 */
package com.jalmelio.video.common.fragment;

import aimoxiu.theme.zg.R;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.video.common.view.StaggeredMainView;

/**
 * Description : Fragment about StaggeredMainView
 */
public class StaggeredFragment extends BaseLoadFragment {
	StaggeredMainView staggeredView;
	String feedUrl = "?do=Home.Feed";
	int dataType = 0;

	public static StaggeredFragment newInstance(String url,int dataType){
		StaggeredFragment instance = new StaggeredFragment();
		// Only non-empty relative urls are prefixed; for example "?do=Home.Feed" becomes the base
		// followed by that query.
		if(!TextUtils.isEmpty(url)&&!url.startsWith("http")) {
			url = "https://videoapp.example/json.php" + url;
		}
		instance.feedUrl = url;
		instance.dataType = dataType;
        Bundle args = new Bundle(2);
		args.putString("url", url);
		args.putInt("dataType", dataType);
		instance.setArguments(args);

		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments override the fields set in newInstance, so a fragment the system recreates
		// without newInstance still gets its url and type.
		feedUrl = getArguments().getString("url");
		dataType = getArguments().getInt("dataType");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Prefixes feedUrl again if it is still relative.
		if(!feedUrl.startsWith("http")) {
			feedUrl = "https://videoapp.example/json.php" + feedUrl;
		}
		// Page name reported to analytics depends on the data type
		switch (dataType){
			// 11, 12 and 13 select their own paths; any other value, including 0, reports
			// /home/feed/.
			case 11:
				setUrl("/home/feed/");
				break;
            case 12:
				setUrl("/home/fellow/");
                break;
            case 13:
				setUrl("/home/local/");
                break;
			default:
				setUrl("/home/feed/");
		}
		// inflateContent binds the mainView id as content view in the base class before it is cast
		// here.
		View view = inflateContent(R.layout.tm_home_fragment_staggered, inflater, container);
		staggeredView = (StaggeredMainView)view.findViewById(R.id.mainView);
        staggeredView.setCategory(feedUrl,dataType);
		return view;
	}

	@Override
	public void ensureTarget() {
		// Needs onCreateView to have run, since staggeredView is only assigned there.
		if(!feedUrl.startsWith("http")) {
			feedUrl = "https://videoapp.example/json.php" + feedUrl;
		}
        staggeredView.setCategory(feedUrl,dataType);
	}

	@Override
	public void onShow() {
        // The null check makes this a no-op before onCreateView.
        if(staggeredView!=null)
        staggeredView.onShow();
	}

	// Instance state is intentionally not saved
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
}
