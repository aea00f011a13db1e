/*
 * Drives the home screen: a city weather card, a traffic-restriction summary, a scrolling notice
 * and a card for the selected car with days until its next maintenance. onActivityCreated binds
 * views first and then starts the network requests, whose callbacks fill shared model fields and
 * write straight into those views. The city list request chains into the restriction query,
 * because that query looks up the current city in the list it fills. Broadcasts from other screens
 * re-run the car refresh or the city-dependent requests, and clicks open detail screens using data
 * the callbacks stored.
 */
package com.ixmerex.carbutler.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.activitis.CitySelectActivity;
import com.ixmerex.carbutler.activitis.IllegalinquiryActivity_;
import com.ixmerex.carbutler.activitis.MaintenanceRecordActivity_;
import com.ixmerex.carbutler.activitis.SelectCarActivity;
import com.ixmerex.carbutler.activitis.SelectCarActivity_;
import com.ixmerex.carbutler.activitis.XianhaoDataActivity_;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.AutoScrollTextView;
import com.ixmerex.carbutler.customviews.CircleImageView;
import com.ixmerex.carbutler.modle.JisuCityModle;
import com.ixmerex.carbutler.modle.WeatherModle;
import com.ixmerex.carbutler.modle.XinahaoModle;
import com.ixmerex.carbutler.utlis.MyAndroidUtil;
import com.ixmerex.carbutler.utlis.MyTool;
import com.ixmerex.carbutler.utlis.NetUtils;
import com.ixmerex.carbutler.utlis.ShowToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {
	private LinearLayout linAddCar, relBaoyang, relWeizhang, linSelectCity;
	private ImageView ivWeather;
	private TextView txtCity, tvWeather, tvtemplow, tvDate, tvtime;
	private CircleImageView tvCarPhoto;
	private TextView tvCarData, tvBaoyangDay, tvCarname;
	private LinearLayout lvXianhao;
	private TextView tvXianhao, tvYundong;
	private LinearLayout LvTianqi;
	private TextView tvTianqiFalse;
	/**
	 * Filled by the weather callback and read by initWeather, so it only holds real values after a
	 * successful weather response.
	 */
	private WeatherModle modle = new WeatherModle();
	/**
	 * Filled by the city-list callback and searched by httpXianhao to turn the shown city name
	 * into the value the restriction query expects.
	 */
	private List<JisuCityModle> list = new ArrayList<JisuCityModle>();
	/**
	 * Filled by the restriction callback and handed whole to the detail screen when the
	 * restriction row is clicked.
	 */
	private XinahaoModle xianhaoModle = new XinahaoModle();
	private AutoScrollTextView tvMessage;
	private CitySelectReceiver receiver;

	/**
	 * Set by the maintenance callback, or to the fallback text when the status is non-zero. It
	 * stays null if no car is selected or no response has arrived, and the maintenance click
	 * passes it on as is.
	 */
	String NextBaoyangContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Registered before any request starts, so a city or car change made elsewhere is never
		// missed while this fragment is alive.
		receiver = new CitySelectReceiver();
		getActivity().registerReceiver(receiver,
				new IntentFilter("selectCity"));
		// One receiver object serves all three actions, and onReceive tells them apart by action
		// string.
		getActivity().registerReceiver(receiver, new IntentFilter("select"));
		getActivity().registerReceiver(receiver, new IntentFilter("delete"));

		// Must run before the requests: their callbacks write into the bound views, and
		// httpWeather reads the city from txtCity.
		initView();
		httpWeather();
		httpCity();
		httpMessage();
		httpLookBaoyang();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A single unregister removes the receiver from every filter it was registered with.
		getActivity().unregisterReceiver(receiver);
	}

	public void initView() {
		// Looked up through the activity rather than getView, so it searches the whole activity
		// hierarchy.
		View lin = getActivity().findViewById(R.id.lin_fragment_home_1);

		// Sets the header to full screen width and a height of a third of that width plus 10. For
		// example, a width of 1080 gives a height of 370.
		LinearLayout.LayoutParams lin_params = new LinearLayout.LayoutParams(new MyTool()
				.getWidth(getActivity()), new MyTool().getWidth(getActivity()) / 3 + 10);
		lin.setLayoutParams(lin_params);

		linAddCar = (LinearLayout) getView().findViewById(
				R.id.lin_fragment_home_addcar);
		relBaoyang = (LinearLayout) getView().findViewById(
				R.id.rel_home_fragment_baoyang);

		linSelectCity = (LinearLayout) getView().findViewById(
				R.id.lin_fragment_home_selectcity);
		relWeizhang = (LinearLayout) getView().findViewById(
				R.id.rel_home_fragment_weizhang);
		txtCity = (TextView) getView().findViewById(R.id.txt_fragment_home_city);
		// The saved city seeds the weather and restriction queries, which strip suffixes from this
		// text.
		txtCity.setText(new MyAndroidUtil().getUserInforString(getActivity(),
				"city"));
		ivWeather = (ImageView) getView().findViewById(R.id.ivWeathe);
		tvWeather = (TextView) getView().findViewById(R.id.tvWeather);
		tvtemplow = (TextView) getView().findViewById(R.id.tvtemplow);
		tvDate = (TextView) getView().findViewById(R.id.tvDate);
		tvtime = (TextView) getView().findViewById(R.id.tvtime);
		tvCarPhoto = (CircleImageView) getView().findViewById(R.id.tvCarPhoto);
		tvCarname = (TextView) getView().findViewById(R.id.tvCarname);
		tvCarData = (TextView) getView().findViewById(R.id.tvCarData);
		tvBaoyangDay = (TextView) getView().findViewById(R.id.tvBaoyangDay);
		lvXianhao = (LinearLayout) getView().findViewById(R.id.lvXianhao);
		// Kept disabled until restriction data has loaded, so a click cannot send an empty model.
		// The restriction callback enables it, and a city change disables it again.
		lvXianhao.setEnabled(false);
		tvXianhao = (TextView) getView().findViewById(R.id.tvXianhao);
		tvYundong = (TextView) getView().findViewById(R.id.tvYundong);
		LvTianqi = (LinearLayout) getView().findViewById(R.id.LvTianqi);
		tvTianqiFalse = (TextView) getView().findViewById(R.id.tvTianqiFalse);
		tvMessage = (AutoScrollTextView) getView().findViewById(R.id.tvMessage);
		tvMessage.init(getActivity().getWindowManager());
		initLister();
		initCar();
	}

	private void initLister() {
		linAddCar.setOnClickListener(this);
		relBaoyang.setOnClickListener(this);
		linSelectCity.setOnClickListener(this);
		relWeizhang.setOnClickListener(this);
		lvXianhao.setOnClickListener(this);
	}

	private void initCar() {
		// The saved "select" flag decides between the stored car photo and text and the add-car
		// placeholder. The same flag gates the maintenance query and the two car-only clicks.
		if (new MyAndroidUtil().getUserInforBoolean(getActivity(), "select")) {
			ImageLoader.getInstance().displayImage(
					new MyAndroidUtil().getUserInforString(getActivity(),
							"Photo"), tvCarPhoto);
			tvCarData.setText(new MyAndroidUtil().getUserInforString(
					getActivity(), "carData"));
			tvCarname.setText(new MyAndroidUtil().getUserInforString(
					getActivity(), "CarName"));
		} else {
			tvCarPhoto.setImageResource(R.drawable.photo_choose);
			tvCarname.setText(getActivity().getString(R.string.add_car));
			tvCarData.setText(getActivity().getString(R.string.add_car_content));
		}
	}

	private void initWeather() {

		// Every value shown here comes from modle, so this runs only after the weather callback
		// has filled it, including the aqi part read on the last line.
		tvWeather.setText(modle.getWeather());
		// Each handled image code shows the drawable with the same number. A code with no case
		// leaves whatever image the view already had.
		switch (modle.getImg()) {
		case 0:
			ivWeather.setImageResource(R.drawable.w0);
			break;
		case 1:
			ivWeather.setImageResource(R.drawable.w1);
			break;
		case 2:
			ivWeather.setImageResource(R.drawable.w2);
			break;
		case 3:
			ivWeather.setImageResource(R.drawable.w3);
			break;
		case 4:
			ivWeather.setImageResource(R.drawable.w4);
			break;
		case 5:
			ivWeather.setImageResource(R.drawable.w5);
			break;
		case 6:
			ivWeather.setImageResource(R.drawable.w6);
			break;
		case 7:
			ivWeather.setImageResource(R.drawable.w7);
			break;
		case 8:
			ivWeather.setImageResource(R.drawable.w8);
			break;
		case 9:
			ivWeather.setImageResource(R.drawable.w9);
			break;
		case 10:
			ivWeather.setImageResource(R.drawable.w10);
			break;
		case 13:
			ivWeather.setImageResource(R.drawable.w13);
			break;
		case 14:
			ivWeather.setImageResource(R.drawable.w14);
			break;
		case 16:
			ivWeather.setImageResource(R.drawable.w16);
			break;
		case 17:
			ivWeather.setImageResource(R.drawable.w17);
			break;
		case 18:
			ivWeather.setImageResource(R.drawable.w18);
			break;
		case 19:
			ivWeather.setImageResource(R.drawable.w19);
			break;
		case 20:
			ivWeather.setImageResource(R.drawable.w20);
			break;
		case 21:
			ivWeather.setImageResource(R.drawable.w21);
			break;
		case 22:
			ivWeather.setImageResource(R.drawable.w22);
			break;
		case 23:
			ivWeather.setImageResource(R.drawable.w23);
			break;
		case 24:
			ivWeather.setImageResource(R.drawable.w24);
			break;
		case 25:
			ivWeather.setImageResource(R.drawable.w25);
			break;
		case 26:
			ivWeather.setImageResource(R.drawable.w26);
			break;
		case 27:
			ivWeather.setImageResource(R.drawable.w27);
			break;
		case 29:
			ivWeather.setImageResource(R.drawable.w29);
			break;
		case 30:
			ivWeather.setImageResource(R.drawable.w30);
			break;
		case 31:
			ivWeather.setImageResource(R.drawable.w31);
			break;
		case 32:
			ivWeather.setImageResource(R.drawable.w32);
			break;
		case 33:
			ivWeather.setImageResource(R.drawable.w33);
			break;
		case 34:
			ivWeather.setImageResource(R.drawable.w34);
			break;
		case 35:
			ivWeather.setImageResource(R.drawable.w35);
			break;
		case 36:
			ivWeather.setImageResource(R.drawable.w36);
			break;
		case 37:
			ivWeather.setImageResource(R.drawable.w37);
			break;
		case 38:
			ivWeather.setImageResource(R.drawable.w38);
			break;
		case 39:
			ivWeather.setImageResource(R.drawable.w39);
			break;
		}
		// Shows the low and high temperatures as a range; templow 3 and temphigh 12 give
		// "3°C-12°C".
		tvtemplow.setText(modle.getTemplow() + "°C" + "-" + modle.getTemphigh()
				+ "°C");
		tvDate.setText(modle.getWeek() + "," + modle.getDate());
		tvtime.setText(modle.getUpdatetime() + "更新");
		tvYundong.setText("运动指数:" + modle.getWeatherapi().getMeasure());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_fragment_home_selectcity:
			Intent mIntent1 = new Intent(getActivity(), CitySelectActivity.class);
			mIntent1.putExtra("key", CitySelectActivity.HOME);
			startActivity(mIntent1);
			break;
		case R.id.lin_fragment_home_addcar:
			Intent mIntent = new Intent(getActivity(), SelectCarActivity_.class);
			mIntent.putExtra("cartype", SelectCarActivity.HOME);
			startActivity(mIntent);
			break;
		case R.id.lvXianhao:
			Intent mIntent4 = new Intent(getActivity(),
					XianhaoDataActivity_.class);
			// Sends whatever the latest restriction response stored. The row is only enabled once
			// that response succeeded.
			mIntent4.putExtra("xianhao", xianhaoModle);
			startActivity(mIntent4);
			break;
		case R.id.rel_home_fragment_weizhang:
			// Violation lookup needs a selected car; without one, only a short toast is shown.
			if (new MyAndroidUtil().getUserInforBoolean(getActivity(), "select")) {
				Intent mIntent3 = new Intent(getActivity(),
						IllegalinquiryActivity_.class);
				startActivity(mIntent3);
			} else {
				ShowToast.showShort(getActivity(), "请先选择汽车");
			}

			break;
		case R.id.rel_home_fragment_baoyang:
			if (new MyAndroidUtil().getUserInforBoolean(getActivity(), "select")) {
				Intent mIntent2 = new Intent(getActivity(),
						MaintenanceRecordActivity_.class);
				// May carry null or the fallback text, depending on whether and how the
				// maintenance query answered.
				mIntent2.putExtra("nextData", NextBaoyangContent);
				startActivity(mIntent2);
			} else {
				ShowToast.showShort(getActivity(), "请先选择汽车");
			}

			break;
		}
	}

	private void httpLookBaoyang() {
		// Skipped entirely when no car is selected, which leaves the maintenance day text
		// untouched.
		if (new MyAndroidUtil().getUserInforBoolean(getActivity(), "select")) {
			RequestParams params = new RequestParams();
			params.put("CarId", new MyAndroidUtil().getUserInforInt(
					getActivity(), "CarId"));
			new Controller().httpPost(getActivity(), params,
					new AndroidCallBack.HttpCallback() {
						@Override
						public void onBack(String msg) {
							try {
								JSONObject jo = new JSONObject(msg);
								// optInt returns 0 for a missing key, so a response without
								// "status" is treated as success.
								if (jo.optInt("status") == 0) {
									// Takes the first record. An empty or missing "data" array
									// raises JSONException, which is printed, leaving the day text
									// and NextBaoyangContent unchanged.
									JSONObject record = jo.getJSONArray("data")
											.getJSONObject(0);
									// Saves the record's Id under the key "ID" in the user info
									// store.
									new MyAndroidUtil().setUserInforInt(
											getActivity(), record.optInt("Id"),
											"ID");
									// Shows the days until MaintainDate, with a past date clamped
									// to "0". For example, a result of -4 shows "0" and a result
									// of 12 shows "12".
									tvBaoyangDay
											.setText(getDaySub(record
													.optString("MaintainDate")) < 0 ? "0"
													: getDaySub(
															record.optString("MaintainDate"))
															+ "".trim());
									NextBaoyangContent = record
											.optString("Content");
								} else {
									NextBaoyangContent = "暂无";
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, "startAction/queryMaintain.do");
		}
	}

	private void httpWeather() {
		if (NetUtils.hasNetWork()) {
			RequestParams params = new RequestParams();
			params.put("appkey", "YOUR_JISUAPI_APPKEY");
			// Removes the "市" and "省" characters before sending, so a name saved with one of those
			// suffixes is queried without it.
			params.put("city", txtCity.getText().toString().trim()
					.replace("市", "").replace("省", "").trim());
			new Controller().getWeather(getActivity(), params, new AndroidCallBack.HttpCallback() {
				@Override
				public void onBack(String msg) {
					try {
						JSONObject jo = new JSONObject(msg);
						if (jo.optInt("status") == 0) {
							JSONObject weather = jo.optJSONObject("result");
							// getString throws if "city" is absent, so nothing is stored. The
							// later getJSONArray and getJSONObject calls can also throw, leaving
							// the model partly filled and the card not redrawn.
							modle.setCity(weather.getString("city"));
							modle.setDate(weather.optString("date"));
							modle.setWeek(weather.optString("week"));
							modle.setWeather(weather.optString("weather"));
							modle.setTemp(weather.optInt("temp"));
							modle.setTemphigh(weather.optInt("temphigh"));
							modle.setTemplow(weather.optInt("templow"));
							modle.setImg(weather.optInt("img"));
							modle.setUpdatetime(weather.optString("updatetime"));
							JSONArray index = weather.getJSONArray("index");
							List<WeatherModle.Index> indexList = new ArrayList<WeatherModle.Index>();
							for (int i = 0; i < index.length(); i++) {
								WeatherModle.Index indexModle = new WeatherModle.Index();
								indexModle.setDetail(index.getJSONObject(i)
										.optString("detail"));
								indexModle.setIname(index.getJSONObject(i)
										.optString("iname"));
								indexModle.setIvalue(index.getJSONObject(i)
										.optString("ivalue"));
								indexList.add(indexModle);
							}
							JSONObject api = weather.getJSONObject("aqi");
							WeatherModle.WeatherAqi weatherapi = new WeatherModle.WeatherAqi();
							weatherapi.setMeasure(api.getJSONObject("aqiinfo")
									.getString("measure"));
							// The index list and aqi object are attached before initWeather, which
							// reads the aqi measure.
							modle.setIndex(indexList);
							modle.setWeatherapi(weatherapi);
							initWeather();
							// Shows the weather card and hides the failure text only on success. A
							// non-zero status shows the failure text but leaves the card's
							// visibility as it was.
							LvTianqi.setVisibility(View.VISIBLE);
							tvTianqiFalse.setVisibility(View.GONE);
						} else {
							tvTianqiFalse.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, "http://api.jisuapi.com/weather/query");
		}
	}

	private void httpCity() {
		if (NetUtils.hasNetWork()) {
			RequestParams params = new RequestParams();
			params.put("appkey", "YOUR_JISUAPI_APPKEY");
			// Loads the supported city list. Each entry keeps a display name (cityname) and a
			// query value (city).
			new Controller().getWeather(getActivity(), params, new AndroidCallBack.HttpCallback() {
				@Override
				public void onBack(String msg) {
					try {
						JSONObject jo = new JSONObject(msg);
						if (jo.optInt("status") == 0) {
							JSONArray ary = jo.getJSONArray("result");
							for (int i = 0; i < ary.length(); i++) {
								JisuCityModle molde = new JisuCityModle();
								molde.setCity(ary.getJSONObject(i).optString(
										"city"));
								molde.setCityname(ary.getJSONObject(i)
										.optString("cityname"));
								list.add(molde);
							}
							// The restriction lookup is started only from here, after the list has
							// been appended to, so the search in httpXianhao has entries to match.
							httpXianhao(txtCity.getText().toString().trim());
						} else {
							tvXianhao.setText("请求失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, "http://api.jisuapi.com/vehiclelimit/city");
		}
	}

	private void httpXianhao(String city) {

		if (NetUtils.hasNetWork()) {
			boolean cityFlag = false;
			String cityPinyin = "";
			// Compares each entry's cityname to the city with the same suffixes stripped. If
			// several match, the last one's city value is used.
			for (int i = 0; i < list.size(); i++) {
				if (list
						.get(i)
						.getCityname()
						.equals(city.replace("市", "").replace("省", "").trim())) {
					cityFlag = true;
					cityPinyin = list.get(i).getCity();
				}
			}
			// A city missing from the list shows the unsupported-city text and sends no request.
			if (!cityFlag) {
				tvXianhao.setText("暂不支持当前城市");
				return;
			}
			RequestParams params = new RequestParams();
			params.put("appkey", "YOUR_JISUAPI_APPKEY");
			params.put("city", cityPinyin);
			new Controller().getWeather(getActivity(), params, new AndroidCallBack.HttpCallback() {
				@Override
				public void onBack(String msg) {
					try {
						JSONObject jo = new JSONObject(msg);
						if (jo.optInt("status") == 0) {
							JSONObject xianhao = jo.optJSONObject("result");
							xianhaoModle.setCityname(xianhao
									.optString("cityname"));
							xianhaoModle.setDate(xianhao.optString("date"));
							xianhaoModle.setWeek(xianhao.optString("week"));
							xianhaoModle.setArea(xianhao.optString("area"));
							xianhaoModle.setSummary(xianhao
									.optString("summary"));
							xianhaoModle.setNumberrule(xianhao
									.optString("numberrule"));
							xianhaoModle.setNumber(xianhao.optString("number"));
							List<String> timeList = new ArrayList<String>();
							// A missing "time" array throws after the other fields are set, so the
							// row stays disabled and its text unchanged.
							JSONArray time = xianhao.getJSONArray("time");
							for (int i = 0; i < time.length(); i++) {
								timeList.add(time.getString(i));
							}
							xianhaoModle.setTime(timeList);
							tvXianhao.setText("当前城市今日限号"
									+ xianhaoModle.getNumber());
							// Enabling here lets the row open the detail screen with the model
							// just filled.
							lvXianhao.setEnabled(true);
						} else {
							tvXianhao.setText("请求失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, "http://api.jisuapi.com/vehiclelimit/query");
		}
	}

	private void httpMessage() {
		if (NetUtils.hasNetWork()) {
			RequestParams params = new RequestParams();
			// Sends no parameters and shows only the first returned item's Content.
			new Controller().httpPost(getActivity(), params,
					new AndroidCallBack.HttpCallback() {
						@Override
						public void onBack(String msg) {
							try {
								JSONObject jo = new JSONObject(msg);
								if (jo.optInt("status") == 0) {
									JSONArray ary = jo.getJSONArray("data");
									// With an empty data array the scrolling text keeps its
									// earlier content.
									if (ary != null && ary.length() > 0) {
										tvMessage.setText(ary.getJSONObject(0)
												.optString("Content"));
										// Re-initialised with the window manager after the new
										// text is set, then scrolling starts.
										tvMessage.init(getActivity()
												.getWindowManager());
										tvMessage.startScroll();
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, "userAction/queryIndex.do");
		}
	}

	// Days from today until endDateStr (yyyy-MM-dd); 0 if it cannot be parsed
	public static long getDaySub(String endDateStr) {
		// Stays 0 if either string fails to parse, which the caller shows as "0" days.
		long day = 0;
		// Builds today's date as zero-padded text. Calendar.MONTH counts from 0, so +1 is needed;
		// month index 2 becomes "03", and day 7 becomes "07".
		Calendar calendar = Calendar.getInstance();
		StringBuffer beginDateStr = new StringBuffer();
		beginDateStr.append(calendar.get(Calendar.YEAR) + "-");
		if (calendar.get(Calendar.MONTH) + 1 < 10) {
			beginDateStr.append("0" + (calendar.get(Calendar.MONTH) + 1) + "-");
		} else {
			beginDateStr.append(calendar.get(Calendar.MONTH) + 1 + "-");
		}
		if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
			beginDateStr.append("0" + calendar.get(Calendar.DAY_OF_MONTH)
					+ "".trim());
		} else {
			beginDateStr.append(calendar.get(Calendar.DAY_OF_MONTH) + "".trim());
		}
		// Parsing today through the same pattern drops the current time of day, so both dates fall
		// at midnight and the difference counts whole days.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date beginDate = format.parse(beginDateStr.toString());
			Date endDate = format.parse(endDateStr);
			// Milliseconds are divided by 86,400,000, the number in one day, and integer division
			// truncates. A target three days ahead gives 259,200,000 / 86,400,000 = 3, and a past
			// date gives a negative count.
			day = (endDate.getTime() - beginDate.getTime()) / (24 * 60 * 60 * 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day;
	}
	/**
	 * Reacts to the three registered actions. "select" and "delete" refresh the car card and
	 * maintenance days, while any other action, here "selectCity", is handled as a city change.
	 */
	private class CitySelectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("select")
					|| intent.getAction().equals("delete")) {
				initCar();
				httpLookBaoyang();
			} else {
				// The new city must be in txtCity before the requests, since httpWeather and
				// httpCity both read it from there.
				txtCity.setText(intent.getStringExtra("city"));
				// Disabled so the restriction row cannot open data for the previous city while the
				// new lookup is pending.
				lvXianhao.setEnabled(false);
				httpWeather();
				// Re-fetches the city list, which chains into a new restriction query for the new
				// city.
				httpCity();
			}
		}
	}
}
