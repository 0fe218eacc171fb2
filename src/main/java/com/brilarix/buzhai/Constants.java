/*
 * Holds the tables that turn the server's numeric codes (business, degree, constellation,
 * province, city) into display text, and the AMap location request that fills the last location.
 * getLocation creates one shared LocationManagerProxy and registers mLocationListener. Each good
 * fix is stored in BApplication.mApp, and its city, province and address in SettingUtils.
 * removeLocationManagerProxy has to be called to stop updates and drop the proxy; the next
 * getLocation then builds a new one.
 */
package com.brilarix.buzhai;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.brilarix.buzhai.utils.SettingUtils;

public class Constants {

	/** 正在请求线下活动 */
	public static boolean IS_PARTY = false;

	/** 行业，下标即服务端的 business；与 businessArray2、businessTextArray、businessColor 一一对应 */
	public static final String[] businessArray = { "IT/互联网", "金融", "教育/科研", "医疗/医药", "房地产/建筑", "制造业",
			"文化/传媒", "政府/事业单位", "法律/咨询", "商业/服务业", "在校学生", "其他" };

	/** 选择行业时显示的文字 */
	public static final String[] businessArray2 = { "IT、互联网、通信", "银行、证券、保险、投资", "教育、培训、科研",
			"医疗、医药、健康", "房地产、建筑、物业", "制造、能源、化工", "文化、传媒、广告、设计", "政府、事业单位、社团",
			"法律、咨询、会计", "零售、餐饮、旅游、服务", "在校学生", "其他行业" };

	/** 行业标签的文字和底色，第 11 项（其他）是默认 */
	public static final String[] businessTextArray = { "IT", "金融", "教育", "医疗", "地产", "制造", "传媒", "政府",
			"法律", "服务", "学生", "其他" };
	/**
	 * #RRGGBB strings; all four business arrays have 12 entries, so one business index reads the
	 * same position in each.
	 */
	public static final String[] businessColor = { "#3FA9F5", "#F7B500", "#7AC943", "#FF7BAC", "#C69C6D", "#808FA4",
			"#FF931E", "#D4145A", "#662D91", "#29ABE2", "#39B54A", "#999999" };

	/** 学历，下标即服务端的 degree；与 degrees2 一一对应 */
	public static final String[] degrees = { "高中", "大专", "本科", "硕士", "博士", "博士后" };
	/** 选择学历时显示的文字 */
	public static final String[] degrees2 = { "高中及以下", "大专", "本科", "硕士", "博士", "博士后" };

	/** 星座，下标即服务端的 constellation */
	public static final String[] constellation = { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
			"天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" };

	/** 省份，下标即服务端的 currProvince（0 是北京，也是未设置时的默认） */
	public static final String[] provinces = { "北京", "天津", "上海", "重庆", "河北", "山西", "辽宁", "吉林", "黑龙江",
			"江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "海南", "四川", "贵州", "云南",
			"陕西", "甘肃", "青海", "台湾", "内蒙古", "广西", "西藏", "宁夏", "新疆", "香港", "澳门" };

	/** 各省城市，与 provinces 对应，下标即服务端的 currCity；第 0 项为空，表示只有省份 */
	public static final String[][] cities = {
			{ "", "东城", "西城", "朝阳", "海淀", "丰台", "通州" },
			{ "", "和平", "河西", "南开", "滨海新区" },
			{ "", "黄浦", "徐汇", "静安", "浦东新区", "闵行" },
			{ "", "渝中", "江北", "南岸", "沙坪坝", "九龙坡" },
			{ "", "石家庄", "唐山", "保定", "廊坊" },
			{ "", "太原", "大同", "运城" },
			{ "", "沈阳", "大连", "鞍山" },
			{ "", "长春", "吉林", "延边" },
			{ "", "哈尔滨", "大庆", "齐齐哈尔" },
			{ "", "南京", "苏州", "无锡", "常州" },
			{ "", "杭州", "宁波", "温州", "绍兴" },
			{ "", "合肥", "芜湖", "蚌埠" },
			{ "", "福州", "厦门", "泉州" },
			{ "", "南昌", "赣州", "九江" },
			{ "", "济南", "青岛", "烟台", "潍坊" },
			{ "", "郑州", "洛阳", "开封" },
			{ "", "武汉", "宜昌", "襄阳" },
			{ "", "长沙", "株洲", "岳阳" },
			{ "", "广州", "深圳", "东莞", "佛山", "珠海" },
			{ "", "海口", "三亚" },
			{ "", "成都", "绵阳", "宜宾" },
			{ "", "贵阳", "遵义" },
			{ "", "昆明", "大理", "丽江" },
			{ "", "西安", "宝鸡", "咸阳" },
			{ "", "兰州", "天水" },
			{ "", "西宁" },
			{ "", "台北", "高雄", "台中" },
			{ "", "呼和浩特", "包头", "鄂尔多斯" },
			{ "", "南宁", "桂林", "柳州" },
			{ "", "拉萨" },
			{ "", "银川" },
			{ "", "乌鲁木齐", "克拉玛依" },
			{ "", "香港" },
			{ "", "澳门" } };

	// ==========================================================================
	// 定位
	// ==========================================================================
	private static LocationManagerProxy mLocationManagerProxy;

	/** 定到位置后存为最后位置，并记下所在的城市、省份和地址 */
	private static final AMapLocationListener mLocationListener = new AMapLocationListener() {

		// The only callback that does anything; the plain Location overload and the provider
		// callbacks are empty.
		@Override
		public void onLocationChanged(AMapLocation location) {
			// A fix whose AMap error code is not 0 is dropped, and the last stored location stays
			// as it was.
			if (location != null && location.getAMapException().getErrorCode() == 0) {
				// Stored first, so getLastLocation has the new fix even when the text fields below
				// are empty.
				BApplication.mApp.setLastLocation(location);
				// An empty city keeps the previously saved one; the province and address checks
				// below follow the same rule.
				if (!TextUtils.isEmpty(location.getCity())) {
					SettingUtils.getInstance().saveMapCity(location.getCity());
				}
				if (!TextUtils.isEmpty(location.getProvince())) {
					SettingUtils.getInstance().saveMapProvince(location.getProvince());
				}
				if (!TextUtils.isEmpty(location.getAddress())) {
					SettingUtils.getInstance().savaAddress(location.getAddress());
				}
			}
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/** 开始定位，优先网络定位；结果由 BApplication.mApp.getLastLocation() 取 */
	public static void getLocation(Activity activity) {
		// Created once and reused, so later calls keep the proxy built from the first Activity
		// passed in.
		if (mLocationManagerProxy == null) {
			mLocationManagerProxy = LocationManagerProxy.getInstance(activity);
		}
		// Uses "network" when it is enabled, otherwise "gps", without checking that gps is
		// enabled.
		String provider = mLocationManagerProxy.isProviderEnabled("network") ? "network" : "gps";
		// The same static listener is registered on each call.
		mLocationManagerProxy.requestLocationUpdates(provider, -1, 200, mLocationListener);
	}

	/** 停止定位 */
	public static void removeLocationManagerProxy() {
		// Nulling the field after destroy makes the next getLocation create a fresh proxy instead
		// of using a destroyed one.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(mLocationListener);
			mLocationManagerProxy.destroy();
			mLocationManagerProxy = null;
		}
	}
}
