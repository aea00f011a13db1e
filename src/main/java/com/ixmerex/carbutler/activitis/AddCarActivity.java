/*
 * Form screen for registering a car, either a new car or a used one, and posting it to the server.
 * The plate prefix comes from a grid overlay, and the two dates come from DatePopuWindow. The car
 * type comes from a separate chain of brand screens that ends with a KEY_RECEVER broadcast, which
 * CarReceiver stores in modle. The new or used choice is held in flag. Submitting checks the
 * required fields, then httpAddCar posts everything. On success it announces KEY_ADDCAR and
 * closes.
 */
package com.ixmerex.carbutler.activitis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.adapter.SelectLicensePlateAdapter;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.app.Constant;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.popu.DatePopuWindow;
import com.ixmerex.carbutler.modle.CarModleThree;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.ShowToast;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_addcar)
public class AddCarActivity extends BaseActivity {

	/**
	 * Action of the broadcast sent through the application once the server accepts the car. It is
	 * sent just before this screen finishes.
	 */
	public static final String KEY_ADDCAR = "addCar";

	@ViewById
	FrameLayout fraNewcar;

	@ViewById
	FrameLayout fraOldcar;

	@ViewById
	ImageView imgNewCar;

	@ViewById
	ImageView imgOldCar;

	@ViewById
	RelativeLayout rvCarBrand;

	@ViewById
	RelativeLayout relXingshi;

	@ViewById
	RelativeLayout relJiashizheng;

	@ViewById
	TextView tvCarBrand;

	@ViewById
	TextView tvCarAddress;

	@ViewById
	TextView tvJiashitime;

	@ViewById
	LinearLayout lvCarAddress;

	@ViewById
	Button bvSubCar;

	@ViewById
	EditText evCarNumber;

	@ViewById
	EditText evFadongNum;

	@ViewById
	TextView evChejia;

	@ViewById
	EditText evTravelKM;

	@ViewById
	RelativeLayout relBaoxian;

	@ViewById
	TextView tvBaoxiantime;

	@ViewById
	GridView gvCarAddress;

	/**
	 * One entry per plate prefix in Constant.LincensePlate.address, keyed by the prefix text. At
	 * most one value is true, marking the selected prefix. The same map is handed to the adapter,
	 * so changing it and calling notifyDataSetChanged redraws the highlight.
	 */
	private Map<String, Boolean> mapBoolean = new HashMap<String, Boolean>();

	private SelectLicensePlateAdapter mAdapter;

	/**
	 * Registered in afterViews and unregistered in onDestroy, so it listens for the whole life of
	 * this screen.
	 */
	private CarReceiver receiver;

	/**
	 * true means new car, which sends Ident 1 and has no insurance date. false means used car,
	 * which sends Ident 2 and also requires mileage and an insurance date. It starts as new until
	 * fraOldcar is clicked.
	 */
	private boolean flag = true;

	/**
	 * Car type chosen through the brand screens. It is replaced wholesale by CarReceiver, and its
	 * CarTypeId is the value httpAddCar sends.
	 */
	private CarModleThree modle = new CarModleThree();

	@AfterViews
	protected void afterViews() {
		CarButlerApplication.getInstance().addActivity(this);

		initView();

		findViewById(R.id.iv_view_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.ivSeleteCarAddress).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Opens the plate-prefix overlay and slides its inner panel in. The
						// overlay is closed by picking a prefix, tapping its background, or
						// pressing back.
						lvCarAddress.setVisibility(View.VISIBLE);
						Animation animation1 = AnimationUtils.loadAnimation(
								AddCarActivity.this, R.anim.view_in);
						findViewById(R.id.lin_car_select).startAnimation(
								animation1);
					}
				});

		receiver = new CarReceiver();
		// Registered before any brand screen is opened. This way the selection broadcast from
		// CarModleThreeActivity reaches this screen while it waits behind the brand screens.
		registerReceiver(receiver, new IntentFilter(CarModleThreeActivity.KEY_RECEVER));

		gvCarAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tvCarAddress.setText(Constant.LincensePlate.address[position]);
				// Rewrites every entry rather than only the old and new ones, so exactly one
				// prefix ends up true. For example, tapping position 2 stores true for address[2]
				// and false for every other index.
				for (int i = 0; i < Constant.LincensePlate.address.length; i++) {
					if (i == position) {
						mapBoolean.put(Constant.LincensePlate.address[i], true);
					} else {
						mapBoolean
								.put(Constant.LincensePlate.address[i], false);
					}
				}
				mAdapter.notifyDataSetChanged();
				lvCarAddress.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void initView() {

		// Every prefix starts unselected, so no cell is highlighted until the user picks one.
		for (int i = 0; i < Constant.LincensePlate.address.length; i++) {
			mapBoolean.put(Constant.LincensePlate.address[i], false);
		}
		mAdapter = new SelectLicensePlateAdapter(
				Constant.LincensePlate.address, mapBoolean, this);
		gvCarAddress.setAdapter(mAdapter);
	}

	@Click
	protected void fraNewcar() {
		// New car: hides the insurance row and its two divider views, so the insurance date is
		// neither asked for nor sent.
		relBaoxian.setVisibility(View.GONE);
		imgNewCar.setVisibility(View.VISIBLE);
		imgOldCar.setVisibility(View.INVISIBLE);
		findViewById(R.id.view1).setVisibility(View.GONE);
		findViewById(R.id.view2).setVisibility(View.GONE);
		flag = true;
	}

	@Click
	protected void fraOldcar() {
		// Used car: shows the insurance row and dividers again, and bvSubCar then also requires
		// mileage and an insurance date.
		relBaoxian.setVisibility(View.VISIBLE);
		imgNewCar.setVisibility(View.INVISIBLE);
		imgOldCar.setVisibility(View.VISIBLE);
		findViewById(R.id.view1).setVisibility(View.VISIBLE);
		findViewById(R.id.view2).setVisibility(View.VISIBLE);
		flag = false;
	}

	@Click
	protected void lvCarAddress() {
		lvCarAddress.setVisibility(View.GONE);
	}

	// 驾驶证
	@Click
	protected void relJiashizheng() {
		// The popup starts from the date currently shown, and the chosen date is written back into
		// the same text view. The freshly inflated layout only serves as the view handed to
		// showAtLocation.
		DatePopuWindow popu = new DatePopuWindow(mContext, tvJiashitime
				.getText().toString().trim());
		popu.setDateSelect(new DatePopuWindow.DateSelect() {

			@Override
			public void onSelectDate(String t) {
				tvJiashitime.setText(t);
			}
		});
		popu.showAtLocation(LayoutInflater.from(mContext).inflate(
				R.layout.activity_addcar, null));
	}

	// 保险
	@Click
	protected void relBaoxian() {
		DatePopuWindow popu = new DatePopuWindow(mContext, tvBaoxiantime
				.getText().toString().trim());
		popu.setDateSelect(new DatePopuWindow.DateSelect() {

			@Override
			public void onSelectDate(String t) {
				tvBaoxiantime.setText(t);
			}
		});
		popu.showAtLocation(LayoutInflater.from(mContext).inflate(
				R.layout.activity_addcar, null));
	}

	@Click
	protected void rvCarBrand() {
		// The chosen type does not come back as an activity result. It arrives later through
		// CarReceiver when the last brand screen broadcasts.
		Intent intent = new Intent(mContext, CarModelActivity_.class);
		startActivity(intent);
	}

	@Click
	protected void bvSubCar() {
		// Brand, licence date, plate number and engine number are always required. For a used car
		// (flag false), an empty mileage or insurance date also stops submission with the same
		// toast. For example, a used car with an empty evTravelKM never reaches httpAddCar.
		if (!TextUtils.isEmpty(tvCarBrand.getText().toString())
				&& !TextUtils.isEmpty(tvJiashitime.getText().toString()
						.toString())
				&& !TextUtils.isEmpty(evCarNumber.getText().toString().trim())
				&& !TextUtils.isEmpty(evFadongNum.getText().toString().trim())) {

			if (!flag
					&& (TextUtils.isEmpty(evTravelKM.getText().toString().trim())
					|| TextUtils.isEmpty(tvBaoxiantime.getText().toString()
							.trim()))) {
				ShowToast.showShort(mContext, "请完善汽车资料");
			} else {
				httpAddCar();
			}
		} else {
			ShowToast.showShort(mContext, "请完善汽车资料");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press only closes an open prefix overlay. Once it is hidden, back falls
		// through to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& lvCarAddress.getVisibility() == View.VISIBLE) {
			lvCarAddress.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class CarReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Takes the CarModleThree carried under KEY_CARDATA and shows its name. This name is
			// also what makes the tvCarBrand check in bvSubCar pass.
			modle = (CarModleThree) intent
					.getSerializableExtra(CarModleThreeActivity.KEY_CARDATA);
			tvCarBrand.setText(modle.getCarName());
		}

	}

	private void httpAddCar() {
		if (!hasNetConnected()) {
			ShowToast.showShort(mContext, getString(R.string.net_flase));
		} else {
			showDialog();
			RequestParams params = new RequestParams();
			params.put("CarTypeId", modle.getCarTypeId());
			params.put("UserId", UserBaseInfo.getInstance().getUserId());
			params.put("LssuingData", tvJiashitime.getText().toString().trim());
			// The plate sent is the prefix text followed directly by the typed number, with no
			// separator between them.
			params.put(
					"CarNumber",
					new StringBuilder(tvCarAddress.getText().toString().trim())
							.append(evCarNumber.getText().toString().trim())
							.toString());
			params.put("EngineNumber", evFadongNum.getText().toString().trim());
			// The frame number and the mileage are sent as typed, and either may be empty. Mileage
			// is only checked for used cars.
			params.put("Frameno", evChejia.getText().toString().trim());
			params.put("TravelKM", evTravelKM.getText().toString().trim());
			if (flag) {
				params.put("Ident", 1);
			} else {
				params.put("Ident", 2);
				params.put("InsuranceData", tvBaoxiantime.getText().toString()
						.trim());
			}

			// dismissDialog runs first, so the progress dialog closes whatever the reply is.
			// Status 0 shows success, broadcasts KEY_ADDCAR and finishes. Any other status, or a
			// reply that is not valid JSON, shows the failure toast and keeps the form open for
			// another try.
			new Controller().httpPost(mContext, params,
					new AndroidCallBack.HttpCallback() {
						@Override
						public void onBack(String msg) {
							dismissDialog();
							try {
								JSONObject jsonObject = new JSONObject(msg);
								if (jsonObject.optInt("status") == 0) {
									ShowToast.showShort(mContext, "添加成功");
									CarButlerApplication.getInstance()
											.sendBroadcast(
													new Intent(KEY_ADDCAR));
									finish();
								} else {
									ShowToast.showShort(mContext, "添加失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ShowToast.showShort(mContext, "添加失败");
							}
						}
					}, "startAction/addCar.do");
		}

	}

}
