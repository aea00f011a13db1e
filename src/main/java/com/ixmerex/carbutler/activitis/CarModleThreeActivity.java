/*
 * Last of the brand screens. It lists the concrete car types for the CarTwo passed in under
 * KEY_CARTYPE_THREE and hands the chosen one back. afterView reads the extra, binds the adapter to
 * mList and posts the query. The reply fills mList in place. Tapping a row broadcasts KEY_RECEVER
 * with the chosen CarModleThree. That single broadcast both delivers the choice to AddCarActivity
 * and closes CarModelActivity, then this screen finishes.
 */
package com.ixmerex.carbutler.activitis;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.adapter.MyBaseAdapter;
import com.ixmerex.carbutler.adapter.ViewHolder;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.modle.CarModleThree;
import com.ixmerex.carbutler.modle.CarModleTwo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_carmodlethree)
public class CarModleThreeActivity extends TitleActivity {

	/**
	 * Broadcast action received by both AddCarActivity and CarModelActivity.
	 */
	public static final String KEY_RECEVER = "selectOk";
	/**
	 * Extra key under which the selected CarModleThree travels. Receivers read it with
	 * getSerializableExtra.
	 */
	public static final String KEY_CARDATA = "carData";
	public static final String KEY_CARTYPE_THREE = "carThree";
	
	@ViewById
	ListView listView;

	/**
	 * Replaced in afterView by the CarTwo passed from the previous screen, and read only by
	 * httpCarTree.
	 */
	CarModleTwo.CarTwo modle = new CarModleTwo.CarTwo();
	private List<CarModleThree> mList = new ArrayList<CarModleThree>();
	private ListViewAdater adapter;

	@AfterViews
	protected void afterView() {
		setTitle("车类型");

		modle = (CarModleTwo.CarTwo) getIntent().getSerializableExtra(KEY_CARTYPE_THREE);

		// The adapter holds mList itself. Appending to it and calling notifyDataSetChanged is
		// enough to show the results.
		adapter = new ListViewAdater(mContext, R.layout.item_popu_listview_view, mList);
		listView.setAdapter(adapter);

		httpCarTree();
	}

	@ItemClick
	protected void listView(int position) {
		// Sent through the application rather than this activity, and before finish. Both
		// listeners are still registered at that moment.
		CarButlerApplication
				.getInstance()
				.sendBroadcast(
						new Intent(CarModleThreeActivity.KEY_RECEVER).putExtra(
								KEY_CARDATA, mList.get(position)));

		finish();
	}

	private void httpCarTree() {
		Nointernet();
		RequestParams params = new RequestParams();

		// Field names do not line up one to one: CarTypeNumber takes the type id, QueyCarName
		// takes the car name, and CarName takes the type title.
		params.put("CarTypeNumber", modle.getCarTypeId());
		params.put("QueyCarName", modle.getCarName());
		params.put("CarName", modle.getCarTypeTitle());

		new Controller().httpPost(mContext, params,
				new AndroidCallBack.HttpCallback() {
					@Override
					public void onBack(String msg) {
						dismissDialog();
						try {
							JSONObject jo = new JSONObject(msg);
							if (jo.optInt("status") == 0) {
								titleSetHttpTrue();
								JSONArray ary = jo.getJSONArray("data");
								for (int i = 0; i < ary.length(); i++) {
									CarModleThree modle = new CarModleThree();
									modle.setCarName(ary.getJSONObject(i)
											.optString("CarName"));
									modle.setCarTypeId(ary.getJSONObject(i)
											.optInt("CarTypeId"));
									modle.setPhoto(ary.getJSONObject(i)
											.optString("Photo"));
									mList.add(modle);
								}
								adapter.notifyDataSetChanged();
							} else {
								titleSetShujuFalse();
							}

						} catch (JSONException e) {
							// A malformed reply is only logged, and the list stays empty.
							e.printStackTrace();
						}
					}
				}, "startAction/queryCarType.do");
	}

	/**
	 * Row adapter that shows only each type's name in the tvContent view of the given item layout.
	 */
	class ListViewAdater extends MyBaseAdapter<CarModleThree> {

		public ListViewAdater(Context context, int layoutId,
				List<CarModleThree> itemList) {
			super(context, layoutId, itemList);
		}

		@Override
		public void setViewHolder(int position, ViewHolder mViewHolder,
				List<CarModleThree> itemList) {
			TextView tv = mViewHolder.getView(R.id.tvContent);
			tv.setText(itemList.get(position).getCarName());

		}

	}

}
