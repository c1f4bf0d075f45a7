/*
 * Shows a list of places the user can attach and hands the choice back to the caller through
 * result codes. refreshLocations builds the list from several sources. It adds a first row for
 * hiding the location, then the current location if LocationHelper has one. After that come cached
 * POIs from DemoApplication.location, or, when there are none, the results of a nearby Baidu POI
 * search that poiListener appends. A tap returns 102 for the first row and 103 with only a name
 * for rows without a uid. Other rows start a detail search whose callback returns 104 with a full
 * MxPoiInfoPOJO, or falls back to 103. The adapter reads the shared locations list directly.
 */
package com.jalmelio.video.presentation.publish.activities;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.jalmelio.camera.demo.locationlib.LocationHelper;
import com.jalmelio.camera.demo.locationlib.MxPoiInfoPOJO;
import com.jalmelio.video.DemoApplication;
import com.jalmelio.video.common.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class LocationSelectActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backView;
    private TextView titleView;
    private ListView listView;
    LocationAdapter adapter;
    public PoiSearch poiSearch;
    /**
     * Backing list for LocationAdapter. Once refreshLocations has run, index 0 is always the
     * hide-location row.
     */
    private List<MxPoiInfoPOJO> locations;
    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {

        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            //获取POI检索结果
            if (poiResult.getAllPoi() == null || poiResult.getAllPoi().isEmpty())
                return;
            // Results are appended after the rows refreshLocations added and never replace them.
            // cityCode comes from the last location, which searchNearbyPois required to be
            // non-null when it started the search.
            for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
                PoiInfo info = poiResult.getAllPoi().get(i);
                MxPoiInfoPOJO pojo = new MxPoiInfoPOJO();
                pojo.name = info.name;
                pojo.address = info.address;
                pojo.uid = info.uid;
                pojo.cityCode = LocationHelper.getLastLocation().cityCode;
                locations.add(pojo);
            }
            adapter.notifyDataSetChanged();

        }

        // Reached after tapping a row that has a uid. A null result, or a failed one that has no
        // location, falls back to returning only the name saved in selectedLocation, with code 103.
        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            //获取Place详情页检索结果
            if (poiDetailResult != null && poiDetailResult.location != null) {
                // A detail result with a location becomes a full MxPoiInfoPOJO with coordinates
                // and is returned under "locationPoi" with code 104.
                MxPoiInfoPOJO pojo = new MxPoiInfoPOJO();
                pojo.name = poiDetailResult.name;
                pojo.address = poiDetailResult.address;
                pojo.uid = poiDetailResult.uid;
                pojo.latitude = poiDetailResult.location.latitude;
                pojo.longitude = poiDetailResult.location.longitude;
                pojo.cityCode = LocationHelper.getLastLocation().cityCode;
                Intent intent = new Intent();
                intent.putExtra("locationPoi", pojo);
                setResult(104, intent);
                finish();
            } else {

                Intent intent = new Intent();
                intent.putExtra("location", selectedLocation);
                setResult(103, intent);
                finish();
            }

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
            //获取室内检索结果
        }
    };
    /**
     * Name of the row whose detail search is pending. It is kept so the 103 fallback in
     * onGetPoiDetailResult can still return it.
     */
    private String selectedLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.px_activity_select_location);
        // locations must exist before the adapter reads it. The adapter and poiSearch must exist
        // before refreshLocations, which notifies the adapter and may start a nearby search.
        locations = new ArrayList<MxPoiInfoPOJO>();
        initViews();
        adapter = new LocationAdapter(this);
        listView.setAdapter(adapter);
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiListener);
        refreshLocations();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 returns 102 with no data. A row without a uid returns its name under
                // "location" with 103; the current-location row built in refreshLocations sets no
                // uid. Any other row starts a detail search, and the activity stays open until
                // onGetPoiDetailResult answers.
                if (position == 0) {
                    setResult(102);
                    finish();
                } else if (locations.get(position).uid == null) {
                    Intent intent = new Intent();
                    intent.putExtra("location", locations.get(position).name);
                    setResult(103, intent);
                    finish();
                } else {

                    selectedLocation = locations.get(position).name;
                    poiSearch.searchPoiDetail((new PoiDetailSearchOption())
                            .poiUid(locations.get(position).uid));
                }

            }
        });
    }

    private void refreshLocations() {
        // With a last location and two cached POIs, the list is the hide row, the current
        // location, then the two POIs: four rows in all. With no cached POIs, the nearby search
        // adds up to five rows later. When DemoApplication.location is null, the first row's name
        // is overwritten with a failure text, but tapping it still returns 102.
        locations.clear();
        MxPoiInfoPOJO pojo = new MxPoiInfoPOJO();
        pojo.name = getResources().getString(R.string.hide_location);
        pojo.address = "发布后不能在“附近动态”显示";
        locations.add(pojo);
        if (LocationHelper.getLastLocation() != null) {
            MxPoiInfoPOJO currentPojo = new MxPoiInfoPOJO();
            currentPojo.name = LocationHelper.getLastLocation().name;
            currentPojo.address = LocationHelper.getLastLocation().addr;
            currentPojo.latitude = LocationHelper.getLastLocation().lat;
            currentPojo.longitude = LocationHelper.getLastLocation().lng;
            currentPojo.cityCode = LocationHelper.getLastLocation().cityCode;
            locations.add(currentPojo);
        }
        if (DemoApplication.location != null) {
            if (DemoApplication.location.poi != null && DemoApplication.location.poi.size() > 0) {
                locations.addAll(DemoApplication.location.poi);
            } else
                searchNearbyPois();
        } else {
            locations.get(0).name = "定位失败";
        }
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("地理位置");
        titleView.setVisibility(View.VISIBLE);
        backView = (ImageView) findViewById(R.id.back);
        listView = (ListView) findViewById(R.id.list_location);
        titleView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Finishing without setResult leaves the caller with the default canceled result.
        if (view == backView)
            finish();
    }

    public void searchNearbyPois() {
        // Skipped when no location is known. Otherwise it requests page 0 with up to 5 results for
        // the fixed keyword within radius 1500 of the last location, and poiListener appends the
        // answer.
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


    @Override
    protected void onDestroy() {
        super.onDestroy();
        poiSearch.destroy();
    }

    /**
     * As an inner class it reads the activity's locations list directly. Whoever changes that list
     * must call notifyDataSetChanged afterwards, as refreshLocations and onGetPoiResult do.
     */
    class LocationAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        private LocationAdapter(Context context) {
            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return locations.size();
        }

        @Override
        public Object getItem(int position) {
            return locations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LocationViewHolder holder = null;
            // Recycled rows keep their LocationViewHolder in the view tag, so findViewById runs
            // only when a new row is inflated.
            if (convertView == null) {
                holder = new LocationViewHolder();
                convertView = inflater.inflate(R.layout.px_activity_select_location_item,
                        null);
                holder.nameView = (TextView) convertView.findViewById(R.id.location_desc_frist);
                holder.descView = (TextView) convertView.findViewById(R.id.location_desc_second);
                convertView.setTag(holder);

            } else {

                holder = (LocationViewHolder) convertView.getTag();
            }
            holder.nameView.setText(locations.get(position).name);
            holder.descView.setText(locations.get(position).address);
            return convertView;
        }
    }

    static class LocationViewHolder {
        public TextView nameView;
        public TextView descView;

    }
}
