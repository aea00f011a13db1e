/*
 * Lets the user pick or delete one of their cars, shown in an expandable list. The list's groups
 * are built from the NewCar and TwoCar arrays of the server response, with ident 1 and 2.
 * afterViews reads the launch mode, registers CarReceiver, binds CarListAdapter to the shared
 * mList and calls httpCarList, which fills mList and expands every group. In HOME mode, tapping a
 * car stores it in user preferences and broadcasts KEY_SELECT. In any other mode the tap opens a
 * popup, and picking from it calls httpDeleteCar, which removes that car from mList. An addCar
 * broadcast clears mList and loads it again.
 */
package com.ixmerex.carbutler.activitis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.CircleImageView;
import com.ixmerex.carbutler.customviews.popu.ListViewPopuWindow;
import com.ixmerex.carbutler.modle.CarListModle;
import com.ixmerex.carbutler.modle.CarListType;
import com.ixmerex.carbutler.modle.UserBaseInfo;
import com.ixmerex.carbutler.utlis.MyAndroidUtil;
import com.ixmerex.carbutler.utlis.ShowToast;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.selectcar_activity)
public class SelectCarActivity extends TitleActivity {

	/**
	 * Value of the KEY_TYPE extra that makes a child tap store the car as the selection and close
	 * the screen. Any other value, including the -1 default, opens the delete popup instead.
	 */
	public final static int HOME = 11141121;
	public final static int MYCAR = 11141122;

	/**
	 * Intent extra key that afterViews reads into type.
	 */
	public final static String KEY_TYPE = "cartype";
	/**
	 * Used both as the preference key for the has-selected-car flag and as the broadcast action
	 * sent after a car is chosen.
	 */
	public final static String KEY_SELECT = "select";
	/**
	 * Broadcast action sent when the deleted car was the stored selection.
	 */
	public final static String KEY_DELETE = "delete";

	/**
	 * Created and registered in afterViews and unregistered in onDestroy, so onDestroy depends on
	 * afterViews having run.
	 */
	private CarReceiver receiver;

	@ViewById
	ExpandableListView expandlist;
	@ViewById
	LinearLayout lvAddcar;
	private CarListAdapter adapter;
	/**
	 * Shared group list: the adapter holds this same reference, so changes made here show up after
	 * notifyDataSetChanged.
	 */
	List<CarListType> mList = new ArrayList<CarListType>();

	/**
	 * Launch mode taken from the intent; it is -1 when the extra is absent.
	 */
	private int type;

	@AfterViews
	protected void afterViews() {
		setTitle("选择车辆");
		CarButlerApplication.getInstance().addActivity(this);

		type = getIntent().getIntExtra(KEY_TYPE, -1);

		receiver = new CarReceiver();
		// Registered before the first load, so a later addCar broadcast clears the list and loads
		// it again.
		registerReceiver(receiver, new IntentFilter("addCar"));

		// The adapter must wrap mList itself, because httpCarList, httpDeleteCar and CarReceiver
		// change mList directly.
		adapter = new CarListAdapter(mContext, mList);
		expandlist.setAdapter(adapter);
		httpCarList();

		expandlist
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					public boolean onChildClick(ExpandableListView parent,
							View v, final int groupPosition,
							final int childPosition, long id) {
						// HOME mode: persist the tapped car's name, id and photo as the current
						// selection.
						if (type == HOME) {
							new MyAndroidUtil().setUserInforString(mContext,
									mList.get(groupPosition).getCarList()
											.get(childPosition).getCarName(),
									"CarName");
							new MyAndroidUtil().setUserInforInt(mContext,
									mList.get(groupPosition).getCarList()
											.get(childPosition).getCarId(),
									"CarId");
							new MyAndroidUtil().setUserInforString(mContext,
									mList.get(groupPosition).getCarList()
											.get(childPosition).getPhoto(),
									"Photo");
							// Joins the three name parts with single spaces, e.g. A, B and C give
							// "A B C". The list row joins them differently.
							String carData = mList.get(groupPosition)
									.getCarList().get(childPosition)
									.getCarName1()
									+ " "
									+ mList.get(groupPosition).getCarList()
											.get(childPosition).getCarName2()
									+ " "
									+ mList.get(groupPosition).getCarList()
											.get(childPosition).getCarName3();
							new MyAndroidUtil().setUserInforString(mContext,
									carData, "carData");

							// Setting the flag true makes getChildView show the check mark for the
							// stored CarId.
							new MyAndroidUtil().setUserInforBoolean(mContext,
									true, KEY_SELECT);
							CarButlerApplication.getInstance().sendBroadcast(
									new Intent(KEY_SELECT));
							finish();
						} else {
							// Other modes: the picked item's info and position are not read; the
							// tapped car's id and its group and child positions go to
							// httpDeleteCar.
							ListViewPopuWindow popu = new ListViewPopuWindow(
									mContext, ListViewPopuWindow.TYPE_CAR);
							popu.setListSelectInterface(new ListViewPopuWindow.ListSelectInterface() {

								@Override
								public void onSelectItem(String info,
										int position) {
									httpDeleteCar(
											mList.get(groupPosition)
													.getCarList()
													.get(childPosition)
													.getCarId(), groupPosition,
											childPosition);
								}
							});
							popu.showAtLocation(LayoutInflater.from(mContext)
									.inflate(R.layout.selectcar_activity, null));

						}
						// Returning true consumes the click.
						return true;
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in afterViews.
		unregisterReceiver(receiver);
	}

	@Click
	protected void lvAddcar() {
		// No result is awaited here; the list reloads only when an addCar broadcast reaches
		// CarReceiver.
		Intent intent = new Intent(mContext, AddCarActivity_.class);
		startActivity(intent);
	}

	/**
	 * 获取车辆列表
	 */
	private void httpCarList() {
		// Without a connection only a toast is shown and mList stays as it is.
		if (!hasNetConnected()) {
			ShowToast.showShort(mContext, getString(R.string.net_flase));
		} else {
			// The dialog is dismissed first thing in onBack, before parsing, so a parse error
			// still hides it.
			showDialog();
			RequestParams params = new RequestParams();
			// Only the user id is sent; the endpoint path is the last argument to httpPost.
			params.put("UserId", UserBaseInfo.getInstance().getUserId());
			new Controller().httpPost(mContext, params,
					new AndroidCallBack.HttpCallback() {
						@Override
						public void onBack(String t) {
							dismissDialog();
							try {
								JSONObject jo = new JSONObject(t);
								// Any status other than 0 leaves the list unchanged and shows no
								// message.
								if (jo.optInt("status") == 0) {
									JSONArray newCar = jo
											.optJSONArray("NewCar");
									// A missing or empty NewCar array adds no group. mList then
									// holds zero, one or two groups, so a group's index does not
									// tell its ident.
									if (newCar != null && newCar.length() > 0) {
										CarListType newTypeModle = new CarListType();
										// Ident 1 makes getGroupView use the first header text.
										newTypeModle.setIdent(1);
										List<CarListModle> newlist = new ArrayList<CarListModle>();
										for (int i = 0; i < newCar.length(); i++) {
											// getJSONObject throws JSONException if an element is
											// not an object, which ends the parse in the catch
											// below.
											JSONObject car = newCar
													.getJSONObject(i);
											CarListModle newCarModle = new CarListModle();
											// Absent keys fall back to optInt's 0 and optString's
											// default instead of throwing.
											newCarModle
													.setCarId(car.optInt("CarId"));
											newCarModle.setCarName(car
													.optString("CarName"));
											newCarModle.setCarName1(car
													.optString("CarName1"));
											newCarModle.setCarName2(car
													.optString("CarName2"));
											newCarModle.setCarName3(car
													.optString("CarName3"));
											newCarModle.setCarNumber(car
													.optString("CarNumber"));
											newCarModle.setCarTypeId(car
													.optString("CarTypeId"));
											newCarModle.setEngineNumber(car
													.optString("EngineNumber"));
											newCarModle.setIdent(car
													.optInt("Ident"));
											newCarModle
													.setInseuranceData(car
															.optString("InseuranceData"));
											newCarModle.setLssuingData(car
													.optString("LssuingData"));
											newCarModle.setPhoto(car
													.optString("Photo"));
											newCarModle.setTravelKM(car
													.optInt("TravelKM"));
											newCarModle.setUserId(car
													.optString("UserId"));
											newlist.add(newCarModle);
										}
										newTypeModle.setCarList(newlist);
										// Groups are appended, not replaced, so any reload must
										// clear mList first, as CarReceiver does.
										mList.add(newTypeModle);
									}
									// Same field mapping as above, grouped under ident 2.
									JSONArray twoCar = jo
											.optJSONArray("TwoCar");
									if (twoCar != null && twoCar.length() > 0) {
										CarListType twoCarType = new CarListType();
										twoCarType.setIdent(2);
										List<CarListModle> twolist = new ArrayList<CarListModle>();
										for (int i = 0; i < twoCar.length(); i++) {
											JSONObject car = twoCar
													.getJSONObject(i);
											CarListModle twoCarModle = new CarListModle();
											twoCarModle.setCarId(car
													.optInt("CarId"));
											twoCarModle.setCarName(car
													.optString("CarName"));
											twoCarModle.setCarName1(car
													.optString("CarName1"));
											twoCarModle.setCarName2(car
													.optString("CarName2"));
											twoCarModle.setCarName3(car
													.optString("CarName3"));
											twoCarModle.setCarNumber(car
													.optString("CarNumber"));
											twoCarModle.setCarTypeId(car
													.optString("CarTypeId"));
											twoCarModle.setEngineNumber(car
													.optString("EngineNumber"));
											twoCarModle.setIdent(car
													.optInt("Ident"));
											twoCarModle.setInseuranceData(car
													.optString("InseuranceData"));
											twoCarModle.setLssuingData(car
													.optString("LssuingData"));
											twoCarModle.setPhoto(car
													.optString("Photo"));
											twoCarModle.setTravelKM(car
													.optInt("TravelKM"));
											twoCarModle.setUserId(car
													.optString("UserId"));
											twolist.add(twoCarModle);
										}
										twoCarType.setCarList(twolist);
										mList.add(twoCarType);
									}
									adapter.notifyDataSetChanged();
									int groupCount = adapter.getGroupCount();
									// Every group is expanded after each load, e.g. two groups
									// give expandGroup(0) and expandGroup(1).
									for (int i = 0; i < groupCount; i++) {
										expandlist.expandGroup(i);
									}
								}

							} catch (JSONException e) {
								// A malformed response is only logged; the user keeps seeing the
								// list as it was.
								e.printStackTrace();
							}
						}
					}, "startAction/queryUserCar.do");
		}
	}

	/**
	 * 删除车辆
	 */
	private void httpDeleteCar(final int carId, final int groupNum,
			final int childNumber) {
		if (!hasNetConnected()) {
			ShowToast.showShort(mContext, getString(R.string.net_flase));
		} else {
			showDialog();
			RequestParams params = new RequestParams();
			// Both CarId and UserId go to the delete endpoint.
			params.put("CarId", carId);
			params.put("UserId", UserBaseInfo.getInstance().getUserId());
			new Controller().httpPost(mContext, params,
					new AndroidCallBack.HttpCallback() {
						@Override
						public void onBack(String t) {
							dismissDialog();
							try {
								JSONObject jo = new JSONObject(t);
								if (jo.optInt("status") == 0) {
									ShowToast.showShort(mContext, "删除成功");
									// 是否是默认车辆
									if (mList
											.get(groupNum)
											.getCarList()
											.get(childNumber)
											.getCarId() == new MyAndroidUtil()
											.getUserInforInt(mContext,
													"CarId")) {
										// Clearing the flag makes getChildView hide every check
										// mark, and KEY_DELETE is broadcast through the
										// application instance.
										new MyAndroidUtil()
												.setUserInforBoolean(mContext,
														false, KEY_SELECT);
										CarButlerApplication.getInstance()
												.sendBroadcast(
														new Intent(KEY_DELETE));
									}
									// The positions come from the tap that opened the popup;
									// remove(int) drops the car at that index.
									mList.get(groupNum).getCarList()
											.remove(childNumber);
									// An emptied group is dropped so no header stays without cars.
									// E.g. deleting the only car in group 1 shrinks mList from two
									// groups to one.
									if (mList.get(groupNum).getCarList().size() <= 0) {
										mList.remove(groupNum);
									}
									adapter.notifyDataSetChanged();
								} else {
									// Non-zero status: the list is left untouched.
									ShowToast.showShort(mContext, "删除失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, "startAction/deleteCar.do");
		}
	}

	/**
	 * 数据适配器
	 * 
	 */
	class CarListAdapter extends BaseExpandableListAdapter {

		private Context mContext;
		private List<CarListType> list;

		/**
		 * Keeps the passed list by reference, so getGroupCount and getChildrenCount read it live.
		 */
		public CarListAdapter(Context mContext, List<CarListType> list) {
			this.mContext = mContext;
			this.list = list;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return list.get(groupPosition).getCarList().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, and hasStableIds returns false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder hodler = null;
			// View holder pattern: findViewById runs only when a row is first inflated; recycled
			// rows reuse the holder stored as the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_select_car, null);
				hodler = new ChildViewHolder();
				hodler.roundedImageView1 = (CircleImageView) convertView
						.findViewById(R.id.roundedImageView1);
				hodler.tvCarName = (TextView) convertView
						.findViewById(R.id.tvCarName);
				hodler.tvCardata = (TextView) convertView
						.findViewById(R.id.tvCardata);
				hodler.ivSelect = (ImageView) convertView
						.findViewById(R.id.ivSelect);
				convertView.setTag(hodler);
			} else {
				hodler = (ChildViewHolder) convertView.getTag();
			}
			// Every field is set on each call, because a recycled row still shows the previous
			// car.
			ImageLoader.getInstance()
					.displayImage(
							list.get(groupPosition).getCarList()
									.get(childPosition).getPhoto(),
							hodler.roundedImageView1);
			hodler.tvCarName.setText(list.get(groupPosition).getCarList()
					.get(childPosition).getCarName());
			// CarName1 and CarName2 are joined without a space and CarName3 follows after a space,
			// e.g. X, Y and Z give "XY Z".
			hodler.tvCardata.setText(list.get(groupPosition).getCarList()
					.get(childPosition).getCarName1()
					+ list.get(groupPosition).getCarList().get(childPosition)
							.getCarName2()
					+ " "
					+ list.get(groupPosition).getCarList().get(childPosition)
							.getCarName3());
			// The mark shows only when the KEY_SELECT flag is set and the stored CarId equals this
			// car's id. Otherwise it is set to GONE, which also clears marks left on recycled
			// rows.
			if (new MyAndroidUtil().getUserInforBoolean(mContext, KEY_SELECT)) {
				if (new MyAndroidUtil()
						.getUserInforInt(mContext, "CarId") == list
						.get(groupPosition).getCarList().get(childPosition)
						.getCarId()) {
					hodler.ivSelect.setVisibility(View.VISIBLE);
				} else {
					hodler.ivSelect.setVisibility(View.GONE);
				}
			} else {
				hodler.ivSelect.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return list.get(groupPosition).getCarList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return list.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_car_type, null);
				holder = new GroupViewHolder();
				holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			// Ident 1 gets the first label; 2 or any other value gets the second.
			if (list.get(groupPosition).getIdent() == 1) {
				holder.tvType.setText("新车");
			} else {
				holder.tvType.setText("二手车");
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true lets taps on a car reach the onChildClick listener set in afterViews.
			return true;
		}

		private class GroupViewHolder {
			public TextView tvType;
		}

		private class ChildViewHolder {
			CircleImageView roundedImageView1;
			TextView tvCarName;
			TextView tvCardata;
			ImageView ivSelect;
		}

	}

	/**
	 * 添加车辆后的接收器
	 * 
	 */
	class CarReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Clearing first stops the new response from being appended after the old groups.
			mList.clear();
			httpCarList();
		}

	}

}
