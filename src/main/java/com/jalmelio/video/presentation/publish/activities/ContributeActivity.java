/*
 * Lets the user pick or type a keyword and then contributes a video under it. On start it reads a
 * "url" string and a "video" parcelable from the intent extras, starts location tracking and asks
 * the Baidu POI search for nearby places, whose names fill the list. Typing replaces that list
 * with suggestions fetched through SuggestApi, and clearing the field brings the POI search back.
 * The shared flag showingPoiResults records which kind of list is showing, so a row tap either
 * copies a POI name into the field or submits a suggestion at once. Submitting goes through
 * PublishUseCase when a url is present, and otherwise through the parcelled video.
 */
package com.jalmelio.video.presentation.publish.activities;

import aimoxiu.theme.zg.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.duanqu.qupaicustomui.QuPaiSdkUtils;
import com.duanqu.qupaicustomui.dao.bean.MxVideoPOJO;
import com.duanqu.qupaicustomui.domain.PublishUseCase;
import com.jalmelio.camera.demo.locationlib.LocationHelper;
import com.jalmelio.video.api.SuggestApi;
import com.jalmelio.video.common.activity.BaseActivity;
import com.jalmelio.video.presentation.publish.pojo.SuggestWordListPOJO;
import com.jalmelio.video.presentation.publish.pojo.SuggestWordPOJO;
import com.jalmelio.video.presentation.publish.suggest.SuggestWordAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class ContributeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public PoiSearch poiSearch;
    private ImageView backView;
    private TextView titleView;
    private SuggestWordAdapter adapter;
    /**
     * The list currently handed to the adapter. onItemClick indexes into suggestWords.list by row
     * position, so it is always replaced together with adapter.setItems, as both the POI and the
     * suggestion callbacks do.
     */
    private SuggestWordListPOJO suggestWords;
    private Context context;
    private EditText keywordEdit;
    private ListView listView;
    /**
     * Read from the "url" extra. A non-empty value sends the keyword through PublishUseCase; an
     * empty or absent one makes submitKeyword fall back to the video extra.
     */
    private String url;
    private TextView sendView;
    private ProgressDialog progressDialog;
    /**
     * True while the list holds nearby POI names, false while it holds server suggestions or has
     * been cleared.
     */
    private boolean showingPoiResults;
    private MxVideoPOJO video;

    /**
     * Receives the results of searchNearbyPois asynchronously. Only onGetPoiResult acts; the
     * detail and indoor callbacks do nothing here.
     */
    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            //获取POI检索结果
            if (poiResult.getAllPoi() == null || poiResult.getAllPoi().isEmpty())
                return;
            // A null or empty result has already returned, leaving whatever list was showing. Each
            // PoiInfo becomes a SuggestWordPOJO with its name and an empty desc, so five nearby
            // places give five rows with a blank description.
            List<SuggestWordPOJO> suggestWordPOJOs = new ArrayList<>();
            SuggestWordListPOJO list = new SuggestWordListPOJO();
            for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
                SuggestWordPOJO pojo = new SuggestWordPOJO();
                PoiInfo info = poiResult.getAllPoi().get(i);
                pojo.desc = "";
                pojo.name = info.name;
                suggestWordPOJOs.add(pojo);
            }
            list.list = suggestWordPOJOs;
            suggestWords = list;
            // Set before setItems so that a tap on any of these rows fills the keyword field
            // instead of submitting.
            showingPoiResults = true;
            adapter.setItems(suggestWords.list);

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            //获取Place详情页检索结果
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
            //获取室内检索结果
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribute);
        setSwipeBackEnable(false);
        showingPoiResults = false;
        context = this;
        url = getIntent().getExtras().getString("url");
        video = (MxVideoPOJO) getIntent().getExtras().getParcelable("video");
        LocationHelper.start();
        // initViews must run before the POI search starts, because the search callback writes into
        // the adapter created there. poiSearch must exist before searchNearbyPois, which also runs
        // again whenever the field is cleared.
        initViews();
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiListener);
        searchNearbyPois();
    }

    @Override
    public void onClick(View view) {
        // The on-screen back view only finishes, unlike the hardware back key, which also calls
        // gotoHome.
        if (view == backView)
            finish();
        if (view == sendView) {
            String keyWord = keywordEdit.getText().toString();
            if (TextUtils.isEmpty(keyWord))
                Toast.makeText(context, "关键词不能为空哦~", Toast.LENGTH_SHORT).show();
            else
                submitKeyword(keyWord);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed here: QuPaiSdkUtils.gotoHome runs, the activity
        // finishes, and the default back handling never happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            QuPaiSdkUtils.gotoHome(context);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("投稿中....");
        backView = (ImageView) findViewById(R.id.back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.contribute));
        titleView.setVisibility(View.VISIBLE);
        adapter = new SuggestWordAdapter(context);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        sendView = (TextView) findViewById(R.id.tvSend);
        sendView.setOnClickListener(this);
        keywordEdit = (EditText) findViewById(R.id.edtKeyword);
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, including the setText done when a POI row is tapped. Any
                // non-empty text triggers a suggestion request, so a tapped POI name soon swaps
                // the list for suggestions.
                String text = keywordEdit.getText().toString();
                if (!TextUtils.isEmpty(text))
                    fetchSuggestions(text);
                else {
                    // An emptied field clears the list and re-runs the nearby search, which
                    // refills the list only if a last location is known.
                    showingPoiResults = false;
                    adapter.setItems(null);
                    searchNearbyPois();
                }
            }
        });
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only IME_ACTION_NEXT submits, with the same empty check as the send button.
                // Returning true for every action means the keyboard's own handling of any action
                // is skipped.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String keyWord = keywordEdit.getText().toString();
                    if (TextUtils.isEmpty(keyWord))
                        Toast.makeText(context, "关键词不能为空哦~", Toast.LENGTH_SHORT).show();
                    else
                        submitKeyword(keyWord);
                }
                return true;
            }
        });
    }

    private void submitKeyword(final String keyword) {
        // The progress dialog is shown and the soft keyboard hidden before either publishing path
        // runs.
        progressDialog.show();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        if (!TextUtils.isEmpty(url)) {
            // onNext finishes on the first emitted value without looking at the Boolean. onError
            // only dismisses the dialog and shows a toast, so the activity stays open and the user
            // can submit again.
            PublishUseCase.joinVideo(url, keyword).subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    onPublished((Boolean) o);
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    Toast.makeText(context, "投稿失败！请稍后重试。", Toast.LENGTH_SHORT).show();
                }

                public void onPublished(Boolean aBoolean) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    Toast.makeText(context, "投稿成功 n(*≧▽≦*)n", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else {
            // Without a url, the keyword goes to video.joinVideo, and the activity returns home
            // and closes right away without waiting for any result. A null video just skips the
            // call.
            if (video != null)
                video.joinVideo(this, keyword);
            if (progressDialog != null)
                progressDialog.dismiss();
            QuPaiSdkUtils.gotoHome(context);
            finish();

        }
    }

    private void fetchSuggestions(String keyword) {
        // Each non-empty edit sends its own request. A response replaces the list and clears
        // showingPoiResults, while an error is only printed and leaves the current list as it was.
        SuggestApi.suggest("https://api.example/json.php?do=Topic.Suggest", keyword).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                showSuggestions((SuggestWordListPOJO) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            public void showSuggestions(SuggestWordListPOJO suggestWordListPOJO) {
                suggestWords = suggestWordListPOJO;
                showingPoiResults = false;
                adapter.setItems(suggestWordListPOJO.list);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter's items and suggestWords.list are the same list, so position maps straight
        // to the tapped row. A POI row copies its name into the field and moves the cursor to the
        // end, which fetches suggestions through afterTextChanged. A suggestion row is submitted
        // at once.
        if (showingPoiResults) {
            keywordEdit.setText(suggestWords.list.get(position).name);
            keywordEdit.setSelection(keywordEdit.getText().length());
            return;
        }
        submitKeyword(suggestWords.list.get(position).name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        poiSearch.destroy();
    }

    /**
     * 发起范围检索请求
     */
    public void searchNearbyPois() {
        // Does nothing until LocationHelper has a last location. Otherwise it asks for page 0 with
        // up to 5 results for the fixed keyword within radius 1500 of that point, and the answer
        // arrives in poiListener.onGetPoiResult.
        if (LocationHelper.getLastLocation() != null) {
            PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption();
            nearbySearchOption.location(new LatLng(LocationHelper.getLastLocation().lat, LocationHelper.getLastLocation().lng));
            nearbySearchOption.keyword("学校");
            nearbySearchOption.pageCapacity(5);
            nearbySearchOption.radius(1500);
            nearbySearchOption.pageNum(0);
            poiSearch.searchNearby(nearbySearchOption);
        }
    }

}
