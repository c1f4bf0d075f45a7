/*
 * Base fragment that switches between a load/error view and a content view according to integer
 * status codes from a state host, and reports page start and end to AnalyticsAgent under its url.
 * Subclasses call inflateContent, or setLoadView and bindContentView directly, to wire the two
 * views; the fragment registers itself as listener on each, so status changes arrive in
 * onChildUpdated.
 */
package com.jalmelio.video.common.fragment;

import aimoxiu.theme.zg.R;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.netlib.api.ApiException;
import com.jalmelio.video.analytics.AnalyticsAgent;
import com.jalmelio.video.common.NetErrAndLoadView;
import com.jalmelio.video.common.contract.ChildViewContracts;

import java.util.Map;

public abstract class BaseLoadFragment extends Fragment implements ChildViewContracts.ChildViewHost, ChildViewContracts.ChildViewListener{
	private static String TAG = BaseLoadFragment.class.getName();
	protected String url;
	protected Map<String,String> params;
	private NetErrAndLoadView loadView;
	private View contentView;
	private ChildViewContracts.ChildViewListener childViewListener;
	private ChildViewContracts.ChildViewHost stateView;

	public void setUrl(String url){
		this.url = url;
	}

	public void setParams(Map<String,String > params){
		this.params = params;
	}

	@Override
	public void onResume() {
		// Reports only for the page the user sees; a page whose visible hint is false is skipped.
		if(getUserVisibleHint()){
			reportVisibility(true,false);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if(getUserVisibleHint()){
			reportVisibility(false,false);
		}
		super.onPause();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hint changes made while not resumed are not reported here; onResume reports them once
		// the fragment resumes with a true hint.
		if (isResumed()) {
			reportVisibility(isVisibleToUser,true);
		}
	}

	// Reports page start/end to analytics when a page url is set
	public void reportVisibility(boolean isVisibleToUser, boolean fromHintChange) {
		// With no url set, nothing is reported.
		if(!TextUtils.isEmpty(url)) {
			if (isVisibleToUser) {
				AnalyticsAgent.onPageStart(url,params);
			} else {
				AnalyticsAgent.onPageEnd(url,params);
			}
		}
	}

	protected void setLoadView(NetErrAndLoadView loadView){
		this.loadView = loadView;
		this.loadView.setOnChildViewListener(this);
	}

	protected void bindContentView(View contentView, ChildViewContracts.ChildViewHost stateView){
		this.contentView = contentView;
		this.stateView = stateView;
		this.stateView.setOnChildViewListener(this);
	}

	@Override
	public void onChildRemoved(int status) {
		onChildUpdated(status,null);
	}

	/**
	 * Known the status of the content view
	 * @param status 0 loading, 1 ready, 2 data error, 3 network error
	 */
	@Override
	public void onChildUpdated(int status,Object data) {
		// Does nothing until both the load view and the content view are set, for example when the
		// layout lacks either id.
		if(contentView!=null && loadView!=null){
			switch(status){
				case 0:
					loadView.showLoading();
					loadView.setVisibility(View.VISIBLE);
					contentView.setVisibility(View.GONE);
					// Passes status 0 back to the state host; when that host is this fragment,
					// notifyChild is empty and nothing follows.
					stateView.notifyChild(0);
					break;
				case 1:
					loadView.setVisibility(View.GONE);
					contentView.setVisibility(View.VISIBLE);
					break;
				case 2:
					contentView.setVisibility(View.GONE);
					loadView.setVisibility(View.VISIBLE);
					loadView.setErrorImage(R.mipmap.px_no_video_data_image);
					// data must be a String or null here; any other type fails the cast.
					// onChildRemoved passes null.
					loadView.showError((String)data);
					break;
				case 3:
					contentView.setVisibility(View.GONE);
					loadView.setVisibility(View.VISIBLE);
					loadView.setErrorImage(R.mipmap.px_no_net_data_image);
					// Default text kept when data is not a Throwable, as with the null that
					// onChildRemoved passes.
					String errorMessage = "网络错误";
					if(data instanceof Throwable){
						errorMessage = new ApiException((Throwable)data,getContext()).getMessage();
					}
					loadView.showError(errorMessage);
					break;
				default:
			}
		}
	}

	@Override
	public void setOnChildViewListener(ChildViewContracts.ChildViewListener listener) {
		this.childViewListener = listener;
	}

	@Override
	public void notifyChild(int status) {
	}

	protected View inflateContent(int layout, LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(layout, container, false);
		// Both views are looked up by fixed ids; a missing id leaves that view unset, so
		// onChildUpdated then ignores every status.
		View netErrAndLoad = view.findViewById(R.id.netErrAndLoad);
		if(netErrAndLoad!=null&& netErrAndLoad instanceof NetErrAndLoadView){
			setLoadView((NetErrAndLoadView)netErrAndLoad);
		}
		View mainView = view.findViewById(R.id.mainView);
		if(mainView!=null){
			// The main view reports its own state when it can, otherwise this fragment does
			if(mainView instanceof ChildViewContracts.ChildViewHost) {
				bindContentView(mainView,
						(ChildViewContracts.ChildViewHost) mainView);
			}else{
				bindContentView(mainView,this);
			}
		}
		return view;
	}

	public void onShow() {
	}

	public void ensureTarget() {
	}
}
