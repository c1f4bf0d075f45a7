/*
 * Receives fixes from the Baidu location SDK and reports them through a LocationCallback. A failed
 * fix goes to onLocationError, with a toast only for a server error. Any other fix is copied into
 * a new MxLocationPOJO. The client is then stopped, the copy is stored as
 * LocationManager.lastLocation, and it is passed to onLocationReceived. Only a successful fix
 * stops the client, so the run started by LocationHelper.start keeps going after an error.
 */
package com.jalmelio.camera.demo.locationlib;

import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * content : 自定义定位接收器
 */
public class LocationReceiver implements BDLocationListener {
	
	/**
	 * The single listener for both outcomes, fixed at construction.
	 */
	private LocationCallback callback;
	
	public LocationReceiver(LocationCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onReceiveLocation(BDLocation location){
		// Null, TypeServerError, TypeNetWorkException and TypeCriteriaException count as failures;
		// every other loc type is stored and delivered as a result.
		if (location == null || location.getLocType() == BDLocation.TypeServerError
				|| location.getLocType() == BDLocation.TypeNetWorkException
				|| location.getLocType() == BDLocation.TypeCriteriaException) {// 定位失败
			callback.onLocationError("定位失败");
			// The null check is needed here because the failure branch is also taken for a null
			// location.
			if (location != null && location.getLocType() == BDLocation.TypeServerError) {
				Toast.makeText(LocationManager.context,"获取位置信息失败，请检查定位权限",Toast.LENGTH_SHORT).show();
			}
			// Returning here skips LocationHelper.stop, so the client is left running after a
			// failure.
			return;
		}

		// Only lat, lng, cityCode, addr, name and the POI names go into the result; the rest of
		// the fix is read just for the text summary.
		MxLocationPOJO pojo = new MxLocationPOJO();

		StringBuffer sb = new StringBuffer(256);
		sb.append("time : ");
		sb.append(location.getTime());
		sb.append("\nlocType : ");// 定位类型
		sb.append(location.getLocType());
		sb.append("\nlocType description : ");// 对应的定位类型说明
		sb.append(location.getLocTypeDescription());
		sb.append("\nlatitude : ");// 纬度
		sb.append(location.getLatitude());
		pojo.lat = location.getLatitude();
		sb.append("\nlontitude : ");// 经度
		sb.append(location.getLongitude());
		pojo.lng = location.getLongitude();
		sb.append("\nradius : ");// 半径
		sb.append(location.getRadius());
		sb.append("\nCountryCode : ");// 国家码
		sb.append(location.getCountryCode());
		sb.append("\nCountry : ");// 国家名称
		sb.append(location.getCountry());
		sb.append("\ncitycode : ");// 城市编码
		sb.append(location.getCityCode());
		pojo.cityCode = location.getCityCode();

		sb.append("\ncity : ");// 城市
		sb.append(location.getCity());
		sb.append("\nDistrict : ");// 区
		sb.append(location.getDistrict());
		sb.append("\nStreet : ");// 街道
		sb.append(location.getStreet());
		sb.append("\naddr : ");// 地址信息
		sb.append(location.getAddrStr());
		pojo.addr = location.getAddrStr();

		sb.append("\nUserIndoorState: ");// 用户室内外判断结果
		sb.append(location.getUserIndoorState());
		sb.append("\nDirection(not all devices have value): ");
		sb.append(location.getDirection());// 方向
		sb.append("\nlocationdescribe: ");// 位置语义化信息
		// The semantic description becomes name, and name is what LocationHelper.getLocationJson
		// emits under "addr".
		pojo.name = location.getLocationDescribe();
		sb.append(location.getLocationDescribe()); 
		sb.append("\nPoi: ");// POI信息
		// When the SDK gives no POI list, or an empty one, poi stays null rather than becoming an
		// empty list.
		if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {

			List<MxPoiInfoPOJO> pois = new ArrayList<>();
			for (int i = 0; i < location.getPoiList().size(); i++) {
				MxPoiInfoPOJO poiPojo = new MxPoiInfoPOJO();
				Poi poi = location.getPoiList().get(i);
				sb.append(poi.getName() + ";");
				// Only each POI's name is kept.
				poiPojo.name = poi.getName();
				pois.add(poiPojo);
			}
			pojo.poi = pois;
		}

		if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
			sb.append("\nspeed : ");
			sb.append(location.getSpeed());// 速度
			sb.append("\nsatellite : ");
			sb.append(location.getSatelliteNumber());// 卫星数目
			sb.append("\nheight : ");
			sb.append(location.getAltitude());// 海拔高度
			sb.append("\ngps status : ");
			sb.append(location.getGpsAccuracyStatus());// gps质量判断
			sb.append("\ndescribe : ");
			sb.append("gps定位成功");
		} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
			if (location.hasAltitude()) {// 如果有海拔高度
				sb.append("\nheight : ");
				sb.append(location.getAltitude());
			}
			sb.append("\noperationers : ");
			sb.append(location.getOperators());// 运营商信息
			sb.append("\ndescribe : ");
			sb.append("网络定位成功");
		} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
			sb.append("\ndescribe : ");
			sb.append("离线定位成功，离线定位结果也是有效的");
		} else if (location.getLocType() == BDLocation.TypeServerError) {
			sb.append("\ndescribe : ");
			sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
		} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
			sb.append("\ndescribe : ");
			sb.append("网络不同导致定位失败，请检查网络是否通畅");
		} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
			sb.append("\ndescribe : ");
			sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
		}
		// Stopping first ends the run once a usable fix has been delivered; a later fix needs
		// another LocationHelper.start.
		LocationHelper.stop();
		// The result is stored before the callback runs, so a callback that calls
		// LocationHelper.getLastLocation sees this fix and not the previous one.
		LocationManager.lastLocation = pojo;

		callback.onLocationReceived(pojo);
	}

}
