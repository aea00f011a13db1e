/*
 * First of the brand screens. It fetches every car brand, shows them in a sticky-header list
 * indexed by a letter side bar, and opens CarModleTwoActivity_ for the tapped brand. Each brand is
 * stored twice, as a CarModle carrying the id and as a City for display, and the two lists are
 * matched by name on tap. It also listens for the final KEY_RECEVER broadcast and finishes itself,
 * so it closes once the last screen makes its choice.
 */
package com.ixmerex.carbutler.activitis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.adapter.CitiesAdapter;
import com.ixmerex.carbutler.adapter.ListAdapter;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.SideBar;
import com.ixmerex.carbutler.modle.CarModle;
import com.ixmerex.carbutler.modle.City;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EActivity(R.layout.activity_city_select)
public class CarModelActivity extends TitleActivity implements
		SideBar.OnTouchingLetterChangedListener {

	@ViewById
	SideBar mSidBar;

	@ViewById
	StickyListHeadersListView slhCitys;

	@ViewById
	TextView mSidBarCenterTXT;

	private CitiesAdapter mCitiesAdapter;
	/**
	 * Shallow copy of datas taken after loading. Entries are shared with datas, only the list
	 * itself is separate.
	 */
	private ArrayList<City> originalCities = new ArrayList<City>();

	/**
	 * mList and datas are filled together in the same order, one entry each per brand. mList keeps
	 * the CarTypeId for the next screen, and datas feeds the adapter.
	 */
	List<CarModle> mList = new ArrayList<CarModle>();
	ArrayList<City> datas = new ArrayList<City>();
	private CarReceiver receiver;

	@AfterViews
	protected void afterView() {
		setTitle("汽车品牌");
		CarButlerApplication.getInstance().addActivity(this);

		receiver = new CarReceiver();
		// Same action AddCarActivity listens for. Here it only closes this screen when a final
		// type is picked.
		registerReceiver(receiver, new IntentFilter(CarModleThreeActivity.KEY_RECEVER));

		initListener();

		httpCarBrand();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	protected void initListener() {
		mSidBar.setOnTouchingLetterChangedListener(this);
	}

	/**
	 * Linear scan by name. If several brands share a name the last one wins, and if none matches,
	 * an empty CarModle is passed on.
	 */
	private void onCitySelected(City city) {
		CarModle modle = new CarModle();
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getCarName().equals(city.getName())) {
				modle = mList.get(i);
			}
		}
		Intent intent = new Intent(mContext, CarModleTwoActivity_.class);
		intent.putExtra("cartype", modle);
		startActivity(intent);
	}

	class CarReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		};
	};

	@Override
	public void onTouchingLetterChanged(String letter) {
		if (mCitiesAdapter != null && letter != null && letter.length() > 0) {
			// The adapter maps the letter's first character to a list position, or -1 when no
			// brand falls under it. In that case the list does not move.
			int position = mCitiesAdapter.getPositionForSection(letter.charAt(0));
			if (position != -1) {
				Log.e("memeda",position+"");
				// The +1 skips one header row, so a section found at position 4 selects row 5.
				slhCitys.setSelection(position + 1); // 要加上headerView的数量
			}
		}
	}

	private void httpCarBrand() {
		Nointernet();
		showDialog();
		RequestParams params = new RequestParams();

		new Controller().httpPost(mContext, params,
				new AndroidCallBack.HttpCallback() {
					@Override
					public void onBack(String msg) {
						dismissDialog();
						try {
							JSONObject jo = new JSONObject(msg);
							// The reply nests brands two levels deep. Each element of data holds a
							// CityData array, and each entry of that array supplies CarName,
							// CarTypeId and Photo.
							if (jo.optInt("status") == 0) {
								titleSetHttpTrue();
								JSONArray array = jo.getJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									JSONArray car = array.getJSONObject(i)
											.getJSONArray("CityData");

									for (int j = 0; j < car.length(); j++) {
										CarModle modle = new CarModle();
										City city = new City();
										modle.setCarName(car.getJSONObject(j).optString("CarName"));
										modle.setCarTypeId(car.getJSONObject(j).optString("CarTypeId"));
										modle.setPhoto(car.getJSONObject(j).optString("Photo"));
										mList.add(modle);

										city.setName(car.getJSONObject(j).optString("CarName"));
										city.setPhoto(car.getJSONObject(j).optString("Photo"));
										datas.add(city);
									}
								}
								originalCities = (ArrayList<City>) datas.clone();
								
								// The adapter exists only after the whole reply is parsed. Until
								// then it is null, which is why onTouchingLetterChanged checks it.
								mCitiesAdapter = new CitiesAdapter(datas,
										mContext);
								slhCitys.setAdapter(mCitiesAdapter);

								mCitiesAdapter
										.setOnItemClickedListener(new ListAdapter.OnItemClickedListener<City>() {
											@Override
											public void onClicked(City t) {
												onCitySelected(t);
											}
										});

							} else {
								titleSetShujuFalse();
							}

						} catch (JSONException e) {
							// A malformed reply is only logged. The dialog is already closed, but
							// the title state is not switched to the failure view here.
							e.printStackTrace();
						}
					}
				}, "startAction/queryCarTypeIndex.do");
	}
}
