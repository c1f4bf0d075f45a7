/*
 * Search screen with a keyword field, a tabbed pager of result pages, and a search-history view
 * that swaps places with the pager. Touching the field hides the pager and shows the history. A
 * search started by Enter or by the search button saves the keyword to history if it is new. It
 * then shows the pager again and hands the keyword to the adapter's current fragment. Back from
 * the history view restores the pager instead of closing the screen.
 */
package com.jalmelio.video.presentation.search.activity;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.video.common.activity.BaseActivity;
import com.jalmelio.video.presentation.search.SearchCallback;
import com.jalmelio.video.presentation.search.adapter.SearchPagerAdapter;
import com.jalmelio.video.presentation.search.view.SearchHistoryView;

public class SearchActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener,SearchCallback {

    private static final String TAG  =  SearchActivity.class.getName();
    private Context context;
    private ViewPager viewPager;
    private SearchPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    public EditText keywordInput;
    private SearchHistoryView historyView;
    private TextView searchButton;
    private LinearLayout backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPageName("/search/");
        super.onCreate(savedInstanceState);
        setTranslucentStatus(false);
        setContentView(R.layout.activity_search);
        context = this;
        initViews();
    }

    private void initViews() {
        keywordInput = (EditText) findViewById(R.id.edtKeyword);
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(),this,this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setVisibility(View.VISIBLE);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        historyView = (SearchHistoryView) findViewById(R.id.searchHistory);
        // History starts hidden; only onTouch on the keyword field reveals it.
        historyView.setVisibility(View.GONE);
        searchButton = (TextView) findViewById(R.id.tvSearch);
        backButton = (LinearLayout) findViewById(R.id.back);
        keywordInput.setOnTouchListener(this);
        keywordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String keyword = keywordInput.getText().toString();
                    // An empty keyword only shows a toast; nothing is saved or searched.
                    if (TextUtils.isEmpty(keyword)) {
                        Toast.makeText(context, "关键词不能为空哦",Toast.LENGTH_SHORT).show();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // Only the Enter path hides the soft keyboard; the search button path
                        // leaves it open.
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                        // A keyword already in history is not saved again, so repeated searches
                        // create no duplicate records.
                        if (!historyView.hasRecord(keyword)) {
                            historyView.saveRecord(keyword);
                        }
                        performSearch(keyword);
                    }
                }
                // Returning false leaves every key, Enter included, to the field's own handling as
                // well.
                return false;
            }
        });
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            String keyword = keywordInput.getText().toString();
            if (TextUtils.isEmpty(keyword)) {
                Toast.makeText(context,"关键词不能为空哦",Toast.LENGTH_SHORT).show();
            } else {
                // Same save-then-search sequence as the Enter key.
                if (!historyView.hasRecord(keyword)) {
                    historyView.saveRecord(keyword);
                }
                performSearch(keyword);
            }
        }
        if (v == backButton) {
            finish();
        }
    }

    /**
     * Both views are swapped before the search, so results show even when the search came from the
     * history view. The keyword goes to whichever fragment the adapter holds in currentFragment.
     */
    public void performSearch(String keyword) {
        historyView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        pagerAdapter.currentFragment.search(keyword);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. When the pager is hidden it only swaps the history view
        // out; otherwise it closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back from the history list returns to the results instead of leaving
            if (viewPager.getVisibility() == View.GONE) {
                viewPager.setVisibility(View.VISIBLE);
                historyView.setVisibility(View.GONE);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSearchFinished() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs on every touch event in the field, not just taps, switching to the history view and
        // handing it the field.
        keywordInput.setFocusable(true);
        viewPager.setVisibility(View.GONE);
        historyView.setVisibility(View.VISIBLE);
        historyView.setEditText(keywordInput);
        // Returning false lets the EditText still receive the touch, so it gains focus and places
        // the cursor.
        return false;
    }
}
