/*
 * Shows a grid of videos from a user url, with a load/error view beside a VideoListMainView that
 * also serves as state host. The url travels in the arguments and is read back each time the view
 * is made.
 */
package com.jalmelio.video.common.fragment;

import aimoxiu.theme.zg.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.video.common.NetErrAndLoadView;
import com.jalmelio.video.common.view.videolist.VideoListMainView;
import com.jalmelio.video.presentation.mine.fragment.MineTabFragment;

/**
 * Description : Fragment with loadView and videoListMainView
 */
public class VideosGridFragment extends MineTabFragment {
	private VideoListMainView videoListView;
	/**
	 * Columns of the grid, passed to the list view with the url in onCreateView.
	 */
	public final int spanCount = 3;
	private String listUrl;

	public static VideosGridFragment newInstance(String url){
		// Relative urls get the user.php base; absolute ones pass through unchanged.
		if (!url.startsWith("http")) {
			url = "https://videoapp.example/user.php" + url;
		}
		VideosGridFragment instance = new VideosGridFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		listUrl = getArguments().getString("url");
		View view = inflater.inflate(R.layout.fragment_videos_grid,container,false);
		// initViews runs before setCategory so the load view and state host are wired before the
		// list gets its url and span count.
		initViews(view);
		videoListView.setCategory(listUrl,spanCount);
		return view;
	}

	private void initViews(View view) {
		setLoadView((NetErrAndLoadView)view.findViewById(R.id.netErrAndLoad));
		videoListView = (VideoListMainView)view.findViewById(R.id.mainView);
		videoListView.setEnabled(false);
		// The list view serves as both content view and state host, the same pairing
		// inflateContent makes when mainView is a host.
		bindContentView(videoListView, videoListView);
	}
}
