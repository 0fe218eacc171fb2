/*
 * Lets the user pick a place by typing, by tapping a stored history entry or by taking the current
 * location, and publishes the chosen address and coordinates through static fields on
 * BApplication. Each text change asks AMap Inputtips for suggestions in the configured city, and
 * onGetInputtips fills two index-aligned lists: searchDates for display and ContactInfos for
 * district and adcode. Picking a suggestion or tapping chose_ok starts an asynchronous geocode,
 * and onGeocodeSearched stores the coordinates, saves the place as a history row through
 * ContactDbManager, and finishes. When opened from the activity-publishing screen, the location
 * goes back with result code 340. inithistory trims stored history to the last five rows returned
 * by findAllContactInfo and shows them in fixed slots.
 */
package com.brilarix.buzhai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.brilarix.buzhai.BApi;
import com.brilarix.buzhai.BApplication;
import com.brilarix.buzhai.R;
import com.brilarix.buzhai.bean.ContactInfo;
import com.brilarix.buzhai.db.ContactDbManager;
import com.brilarix.buzhai.utils.LogUtil;
import com.brilarix.buzhai.utils.SettingUtils;
import com.brilarix.buzhai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the click, input-tip and geocode listeners itself, so all three kinds of callback
 * land on this instance and share its fields.
 */
public class BuzhaiYueFMapSpringActivity extends BaseActivity implements
		View.OnClickListener, Inputtips.InputtipsListener, GeocodeSearch.OnGeocodeSearchListener {
	private Button back;
	private TextView type, chose_ok;
	private AutoCompleteTextView autoCompleteTextView;
	private TextView tv_deletehistory, tv_mylocation;
	private TextView history0, history1, history2, history3, history4;
	private TextView line0, line1, line2, line3, line4;
	/**
	 * Holds the pulishHuoDongActivity extra; isPul compares it with that literal, and
	 * onGeocodeSearched clears it before finishing.
	 */
	private String isPulishHuoDongActivity ;
	private Inputtips inputtips;
	/**
	 * Suggestion names, index-aligned with ContactInfos; the adapter holds this same list object,
	 * so clearing or filling it changes what the dropdown shows.
	 */
	private ArrayList<String> searchDates = new ArrayList<String>();
	private MyBaseAdapter searchDateadAdapter;
	/**
	 * Text of the field at the moment of a pick; onGeocodeSearched matches it against suggestion
	 * names to decide what to save, so it must be set before searchLAT runs.
	 */
	private String keyWord;
	private AMapLocation mMyLocation;
	private ContactDbManager db; // 高德api 数据库
	/**
	 * From the isDianping extra; it chooses the flag written by setBApplicationsTR and enables
	 * district prefixing on chose_ok.
	 */
	private boolean isDianping;
	/**
	 * Suggestion details (adcode, name, district), one per entry of searchDates at the same index.
	 */
	private ArrayList<ContactInfo> ContactInfos = new ArrayList<ContactInfo>();
	/**
	 * History rows in reverse of database order, rebuilt by inithistory.
	 */
	private ArrayList<ContactInfo> CInfoDB = new ArrayList<ContactInfo>();
	/**
	 * One instance reused for every save; onGeocodeSearched overwrites its fields from the
	 * matching suggestion before passing it to saveContact.
	 */
	private ContactInfo cInfo; // 记录拼装数据
	/**
	 * Created lazily by getFilter and kept on the activity, so the adapter returns the same filter
	 * each time.
	 */
	private MyBaseAdapter.DBFilter filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buzhai_yue_fmapspring);
		BApplication.activitylist.add(this);
		isDianping = getIntent().getBooleanExtra("isDianping", false);
		// initView binds the views and reads the publishing extra, so it must run before anything
		// here touches autoCompleteTextView.
		initView();
		inputtips = new Inputtips(this, this);
		cInfo = new ContactInfo();
		// db must exist before inithistory runs at the end of onCreate.
		db = ContactDbManager.getInstance(this);
		searchDateadAdapter = new MyBaseAdapter(searchDates);
		autoCompleteTextView.setAdapter(searchDateadAdapter);
		autoCompleteTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit sends a request with the full current text and the city from
				// SettingUtils; results arrive asynchronously in onGetInputtips.
				String ss = s.toString();
				try {
					// 把输入框的内容传给请求的inputTips
					inputtips.requestInputtips(ss,
							SettingUtils.getInstance().getMapCity());
				} catch (AMapException e) {
					// A failed request only prints the trace, leaving the previous suggestions in
					// place.
					e.printStackTrace();
				}

			}
		});
		autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				hintsoft();
				// The field now holds the text of the picked suggestion, so it normally equals one
				// entry of searchDates.
				keyWord = autoCompleteTextView.getText().toString();
				// 返回搜索AMap的地址
				for (int i = 0; i < searchDates.size(); i++) {
					if (keyWord.equals(searchDates.get(i))) {
						BApplication.dianpingTypelocation = Utils
								.removeNum(ContactInfos.get(i).getDistrict()
										+ keyWord);
					}
				}
				// Geocodes the district-prefixed string, whereas chose_ok geocodes the bare text.
				searchLAT(BApplication.dianpingTypelocation);

			}
		});
		type.setText(SettingUtils.getInstance().getMapCity());
		inithistory();

	}

	private void initView() {
		back = (Button) findViewById(R.id.back);
		type = (TextView) findViewById(R.id.type);
		back.setOnClickListener(this);
		autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
		// 完成
		chose_ok = (TextView) findViewById(R.id.chose_ok);
		chose_ok.setOnClickListener(this);
		// 搜索记录（用户的搜索记录）
		history0 = (TextView) findViewById(R.id.history1);
		line0 = (TextView) findViewById(R.id.line1);
		history1 = (TextView) findViewById(R.id.history2);
		line1 = (TextView) findViewById(R.id.line2);
		history2 = (TextView) findViewById(R.id.history3);
		line2 = (TextView) findViewById(R.id.line3);
		history3 = (TextView) findViewById(R.id.history4);
		line3 = (TextView) findViewById(R.id.line4);
		history4 = (TextView) findViewById(R.id.history5);
		line4 = (TextView) findViewById(R.id.line5);

		tv_deletehistory = (TextView) findViewById(R.id.tv_deletehistory);
		tv_mylocation = (TextView) findViewById(R.id.tv_mylocation);
		tv_deletehistory.setOnClickListener(this);
		tv_mylocation.setOnClickListener(this);
		history0.setOnClickListener(this);
		history1.setOnClickListener(this);
		history2.setOnClickListener(this);
		history3.setOnClickListener(this);
		history4.setOnClickListener(this);
		isPulishHuoDongActivity= getIntent().getStringExtra("pulishHuoDongActivity");
		// The confirm button is shown only when the screen was not opened from the publishing
		// screen.
		if(!isPul()){
			chose_ok.setVisibility(View.VISIBLE); 
		}
	}

	/**
	 * Rebuilds CInfoDB from the database in reverse order and fills the five slots. With six or
	 * more rows, all but the last five are deleted: for seven rows r0..r6, r0 and r1 are deleted,
	 * CInfoDB becomes [r6..r2], and slots 0..4 show r2..r6.
	 */
	private void inithistory() {
		if (CInfoDB != null)
			CInfoDB.clear();
		ArrayList<ContactInfo> cInfos = db.findAllContactInfo();
		if (cInfos != null) {
			if (cInfos.size() < 6) {
				// 历史记录不滿6個的迭代
				for (int i = cInfos.size() - 1; i >= 0; i--) {
					CInfoDB.add(cInfos.get(i));
				}
			} else {
				for (int i = cInfos.size() - 1; i >= 0; i--) {
					// After each removal both i and the size drop by one, so the test stays false
					// for every lower index; for six rows only index 0 is deleted.
					if (i > cInfos.size() - 6) {
						CInfoDB.add(cInfos.get(i));
					} else {
						db.deleteOne(cInfos.get(i));
						// the rows below are labelled from cInfos, so it keeps only the rows kept
						cInfos.remove(i);
					}
				}
			}
			goAllHistoryView();
			// Slot i shows cInfos.get(i), which is in database order while CInfoDB is reversed;
			// onClick undoes the reversal so a slot and its click refer to the same row.
			for (int i = 0; i < CInfoDB.size(); i++) {
				// The clear-history label appears only if at least one row exists.
				tv_deletehistory.setVisibility(View.VISIBLE);
				if (i == 0) {
					history0.setText(cInfos.get(i).getName());
					history0.setVisibility(View.VISIBLE);
					line0.setVisibility(View.VISIBLE);
				}
				if (i == 1) {
					history1.setText(cInfos.get(i).getName());
					history1.setVisibility(View.VISIBLE);
					line1.setVisibility(View.VISIBLE);
				}
				if (i == 2) {
					history2.setText(cInfos.get(i).getName());
					history2.setVisibility(View.VISIBLE);
					line2.setVisibility(View.VISIBLE);
				}
				if (i == 3) {
					history3.setText(cInfos.get(i).getName());
					history3.setVisibility(View.VISIBLE);
					line3.setVisibility(View.VISIBLE);
				}
				if (i == 4) {
					history4.setText(cInfos.get(i).getName());
					history4.setVisibility(View.VISIBLE);
					line4.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	// 清空所有控件，重新添加
	private void goAllHistoryView() {
		// Runs before the slots are refilled and after all history is deleted.
		history0.setVisibility(View.GONE);
		history1.setVisibility(View.GONE);
		history2.setVisibility(View.GONE);
		history3.setVisibility(View.GONE);
		history4.setVisibility(View.GONE);
		line0.setVisibility(View.GONE);
		line1.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);
		line3.setVisibility(View.GONE);
		line4.setVisibility(View.GONE);
		tv_deletehistory.setVisibility(View.GONE);
	};

	/**
	 * Starts an asynchronous forward geocode of the given text within the configured city,
	 * building a new GeocodeSearch each call; the parameter shadows the keyWord field, and the
	 * answer comes to onGeocodeSearched.
	 */
	public void searchLAT(String keyWord) {
		GeocodeSearch geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);// 申明监听
		// name表示地址，第二个参数表示查询城市
		GeocodeQuery query = new GeocodeQuery(keyWord, SettingUtils
				.getInstance().getMapCity());
		geocoderSearch.getFromLocationNameAsyn(query);
	}

	/**
	 * Rebuilt on every click as the reverse of CInfoDB, i.e. database order, so index k matches
	 * history slot k.
	 */
	ArrayList<ContactInfo> CInfoDB_click = new ArrayList<ContactInfo>();

	@Override
	public void onClick(View v) {
		if (CInfoDB_click.size() > 0)
			CInfoDB_click.clear();
		for (int i = CInfoDB.size() - 1; i >= 0; i--) {
			CInfoDB_click.add(CInfoDB.get(i));
		}
		switch (v.getId()) {
		case R.id.back:
			// Back clears both lists and finishes without setting a result or touching the
			// BApplication fields.
			if (ContactInfos != null && ContactInfos.size() > 0)
				ContactInfos.clear();
			if (CInfoDB != null && CInfoDB.size() > 0)
				CInfoDB.clear();
			finish();
			break;
		case R.id.chose_ok:
			// dianpingTypelocation defaults to the raw text; it is replaced by the
			// district-prefixed form only in dianping or publishing mode and only on an exact
			// suggestion match, while the geocode still uses keyWord.
			keyWord = autoCompleteTextView.getText().toString();
			BApplication.dianpingTypelocation = keyWord;
			if (isDianping || isPul()) {
				for (int i = 0; i < searchDates.size(); i++) {
					if (keyWord.equals(searchDates.get(i)))
						BApplication.dianpingTypelocation = Utils
								.removeNum(ContactInfos.get(i).getDistrict()
										+ keyWord);
				}
			}
			searchLAT(keyWord);
			break;
		case R.id.tv_mylocation:
			// Uses the saved address text with the last known fix; with no fix, both coordinates
			// become 0.0 and are passed on as they are.
			BApplication.dianpingTypelocation = SettingUtils.getInstance()
					.getAddress();// 使用定位地址
			mMyLocation = BApplication.mApp.getLastLocation();
			if (mMyLocation != null) {
				BApplication.latlngfrom = mMyLocation.getLatitude();
				BApplication.longlngfrom = mMyLocation.getLongitude();
			} else {
				BApplication.latlngfrom = 0.0;
				BApplication.longlngfrom = 0.0;
			}
			// Result code 340 carries location, latitude and longitude back to the publishing
			// screen; otherwise only the BApplication flag is set. No history row is saved on this
			// path.
			if (isPul()) {
				Intent i = new Intent(this, PublishHuoDongActivity.class);
				i.putExtra("location", BApplication.dianpingTypelocation);
				i.putExtra("BusinesssLatitude", BApplication.latlngfrom);
				i.putExtra("BusinesssLongitude", BApplication.longlngfrom);
				setResult(340, i);
			} else
				setBApplicationsTR();
			finish();
			break;
		case R.id.history1:
			// Each history case does nothing when its slot has no row; the location is district
			// plus name without removeNum, and the stored coordinates are used with no geocode.
			if (CInfoDB_click.size() > 0) {
				BApplication.dianpingTypelocation = CInfoDB_click.get(0)
						.getDistrict() + CInfoDB_click.get(0).getName();
				BApplication.latlngfrom = CInfoDB_click.get(0).getLatln();
				BApplication.longlngfrom = CInfoDB_click.get(0).getLongln();
				if (isPul()) {
					Intent i = new Intent(this, PublishHuoDongActivity.class);
					i.putExtra("location", BApplication.dianpingTypelocation);
					i.putExtra("BusinesssLatitude", BApplication.latlngfrom);
					i.putExtra("BusinesssLongitude", BApplication.longlngfrom);
					setResult(340, i);
				} else
					setBApplicationsTR();
				finish();
			}
			break;
		case R.id.history2:
			if (CInfoDB_click.size() > 1) {
				BApplication.dianpingTypelocation = CInfoDB_click.get(1)
						.getDistrict() + CInfoDB_click.get(1).getName();
				BApplication.latlngfrom = CInfoDB_click.get(1).getLatln();
				BApplication.longlngfrom = CInfoDB_click.get(1).getLongln();
				if (isPul()) {
					Intent i = new Intent(this, PublishHuoDongActivity.class);
					i.putExtra("location", BApplication.dianpingTypelocation);
					i.putExtra("BusinesssLatitude", BApplication.latlngfrom);
					i.putExtra("BusinesssLongitude", BApplication.longlngfrom);
					setResult(340, i);
				} else
					setBApplicationsTR();
				finish();
			}
			break;
		case R.id.history3:
			if (CInfoDB_click.size() > 2) {
				BApplication.dianpingTypelocation = CInfoDB_click.get(2)
						.getDistrict() + CInfoDB_click.get(2).getName();
				BApplication.latlngfrom = CInfoDB_click.get(2).getLatln();
				BApplication.longlngfrom = CInfoDB_click.get(2).getLongln();
				if (isPul()) {
					Intent i = new Intent(this, PublishHuoDongActivity.class);
					i.putExtra("location", BApplication.dianpingTypelocation);
					i.putExtra("BusinesssLatitude", BApplication.latlngfrom);
					i.putExtra("BusinesssLongitude", BApplication.longlngfrom);
					setResult(340, i);
				} else
					setBApplicationsTR();
				finish();
			}
			break;
		case R.id.history4:
			if (CInfoDB_click.size() > 3) {
				BApplication.dianpingTypelocation = CInfoDB_click.get(3)
						.getDistrict() + CInfoDB_click.get(3).getName();
				BApplication.latlngfrom = CInfoDB_click.get(3).getLatln();
				BApplication.longlngfrom = CInfoDB_click.get(3).getLongln();
				if (isPul()) {
					Intent i = new Intent(this, PublishHuoDongActivity.class);
					i.putExtra("location", BApplication.dianpingTypelocation);
					i.putExtra("BusinesssLatitude", BApplication.latlngfrom);
					i.putExtra("BusinesssLongitude", BApplication.longlngfrom);
					setResult(340, i);
				} else
					setBApplicationsTR();
				finish();
			}
			break;
		case R.id.history5:
			if (CInfoDB_click.size() > 4) {
				BApplication.dianpingTypelocation = CInfoDB_click.get(4)
						.getDistrict() + CInfoDB_click.get(4).getName();
				BApplication.latlngfrom = CInfoDB_click.get(4).getLatln();
				BApplication.longlngfrom = CInfoDB_click.get(4).getLongln();
				if (isPul()) {
					Intent i = new Intent(this, PublishHuoDongActivity.class);
					i.putExtra("location", BApplication.dianpingTypelocation);
					i.putExtra("BusinesssLatitude", BApplication.latlngfrom);
					i.putExtra("BusinesssLongitude", BApplication.longlngfrom);
					setResult(340, i);
				} else
					setBApplicationsTR();
				finish();
			}
			break;
		case R.id.tv_deletehistory:
			// Deletes all stored history rows and hides the slots along with this label.
			db.deleteAll();
			goAllHistoryView();
			break;

		default:
			break;
		}
	}

	@Override
	public void onGetInputtips(List<Tip> arg0, int arg1) {
		// A null list is ignored, keeping the old suggestions.
		if (arg0 != null) {
			// Both lists are cleared together so they stay index-aligned.
			if (searchDates.size() > 0) {
				searchDates.clear();
				ContactInfos.clear();
			}
			for (int i = 0; i < arg0.size(); i++) {
				// Concatenating with "" turns a null name into the text "null".
				searchDates.add("" + arg0.get(i).getName());
				ContactInfo cf = new ContactInfo();
				cf.setAdcode(arg0.get(i).getAdcode());
				cf.setName(arg0.get(i).getName());
				cf.setDistrict(arg0.get(i).getDistrict());
				ContactInfos.add(cf);
			}

			searchDateadAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows each searchDates name with the matching ContactInfos district under it; because datas
	 * is the same list as searchDates, the activity updates the dropdown by changing that list and
	 * calling notifyDataSetChanged.
	 */
	class MyBaseAdapter extends BaseAdapter implements Filterable {
		private ArrayList<String> datas = new ArrayList<String>();

		public MyBaseAdapter(ArrayList<String> datas) {
			this.datas = datas;
		}

		/**
		 * Replaces the contents of the shared list in place, so searchDates sees the new entries
		 * too.
		 */
		public void setdates(List<String> datas) {
			if (this.datas.size() > 0) {
				this.datas.clear();
			}
			this.datas.addAll(datas);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			// Inflates a row only when no recycled view is offered, and caches its two TextViews
			// in a HolderView tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						BuzhaiYueFMapSpringActivity.this).inflate(
						R.layout.activity_buzhai_yeuf_mapspring_item, null);
				holder = new HolderView();
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				holder.location = (TextView) convertView
						.findViewById(R.id.location);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			// Any exception while filling the row is ignored, and the view is still returned.
			try {
				holder.tv.setText("" + datas.get(position));
				holder.location.setText(""
						+ Utils.removeNum(ContactInfos.get(position)
								.getDistrict()));
			} catch (Exception e) {
			}
			return convertView;
		}

		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new DBFilter();
			}
			return filter;
		}

		class DBFilter extends Filter {

			/**
			 * Ignores the constraint and returns every current suggestion, since the list already
			 * holds the Inputtips results for the current text.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				results.values = searchDates;
				results.count = searchDates.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Refreshes only when there is something to show.
				if (searchDates.size() > 0) {
					notifyDataSetChanged();
				}
			}
		}

		class HolderView {
			private TextView tv;
			private TextView location;
		}

	}

	/**
	 * Writes one of two flag strings to BApplication, chosen by isDianping.
	 */
	public void setBApplicationsTR() {
		if (isDianping)
			BApplication.isBuzhaiMaoSpring2this = "isBuzhaiMaoSpring2dianping";
		else
			BApplication.isBuzhaiMaoSpring2this = "isBuzhaiMaoSpring2this";
	}

	public boolean isPul() {
		// 判断是否是从发布活动那边跳转进来的
		return  "pulishHuoDongActivity".equals(isPulishHuoDongActivity);

	}

	/**
	 * Only forward geocoding is requested in this class, so this callback has nothing to do.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {

	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		// A null or empty result shows a toast; a result whose addresses all lack a point returns
		// without a message.
		if (arg0 != null && arg0.getGeocodeAddressList() != null
				&& arg0.getGeocodeAddressList().size() > 0) {
			LatLonPoint latLonPoint = null;
			// Keeps the last address with a non-null point, not the first.
			for (int i = 0; i < arg0.getGeocodeAddressList().size(); i++) {
				if (arg0.getGeocodeAddressList().get(i).getLatLonPoint() != null) {
					latLonPoint = arg0.getGeocodeAddressList().get(i)
							.getLatLonPoint();
				}
			}
			if (latLonPoint == null)
				return;
			BApplication.latlngfrom = latLonPoint.getLatitude();
			BApplication.longlngfrom = latLonPoint.getLongitude();
			// Called even when the screen was opened from the publishing screen.
			setBApplicationsTR();
			// 保存一条数据
			for (int i = 0; i < ContactInfos.size(); i++) {
				if (keyWord.equals(ContactInfos.get(i).getName())) {
					cInfo.setAdcode(ContactInfos.get(i).getAdcode());
					cInfo.setDistrict(ContactInfos.get(i).getDistrict());
					cInfo.setName(ContactInfos.get(i).getName());
					cInfo.setLatln(BApplication.latlngfrom);
					cInfo.setLongln(BApplication.longlngfrom);
					cInfo.setUserId(BApi.sharedAPI().getUserId());

				}

			}
			db.saveContact(cInfo);
			// 返回搜索主界面

			if (isPul()) {
				Intent i = new Intent(this, PublishHuoDongActivity.class);
				i.putExtra("location", BApplication.dianpingTypelocation);
				i.putExtra("BusinesssLatitude", BApplication.latlngfrom);
				i.putExtra("BusinesssLongitude", BApplication.longlngfrom);
				this.setResult(340, i);
				isPulishHuoDongActivity = null;
				finish();
			}
			LogUtil.i("==- pppdd" + BApplication.latlngfrom + "::tt;;"
					+ BApplication.longlngfrom);
			isPulishHuoDongActivity = null;
			finish();
		} else {
			Toast.makeText(this, "没有找到你要的地址，请重新输入", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Hides the soft keyboard using the text field's window token; called before geocoding a
	 * picked suggestion.
	 */
	public void hintsoft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);

	}

}
