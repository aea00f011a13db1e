/*
 * Records the date of the latest maintenance and sends it to the server after a confirm dialog.
 * The date can be chosen by tapping a day in MonthDateView or through DatePopuWindow, and both
 * paths store year, month and day strings in shared fields. The request sends whatever tvDate
 * shows, and the next-maintenance text comes from the KEY_NEXTDATA extra.
 */
package com.ixmerex.carbutler.activitis;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.date.MonthDateView;
import com.ixmerex.carbutler.customviews.popu.DatePopuWindow;
import com.ixmerex.carbutler.utlis.MyAndroidUtil;
import com.ixmerex.carbutler.utlis.ShowToast;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_maintenance_ecord)
public class MaintenanceRecordActivity extends BaseActivity {
	/**
	 * Intent extra with the next-maintenance text; a missing extra appears as "null" after the
	 * label.
	 */
	public static final String KEY_NEXTDATA = "nextData";
	@ViewById
	MonthDateView monthDateView;
	@ViewById
	LinearLayout lvelectdate;
	@ViewById
	TextView tvDate, tvNextDate;
	private String selectYear, selectMonth, selectDay;

	@AfterViews
	protected void afterViews() {
		// Binds the calendar to tvDate and sets its click listener; it is called again after each
		// popup selection.
		initView();
		CarButlerApplication.getInstance().addActivity(this);
		findViewById(R.id.iv_view_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tvBaocun).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving happens only through the positive button; Cancel just closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("确定保存本次保养时间吗？");
				builder.setMessage("保存后我们会根据您本次的时间进行下一次的推送哦");
				builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						httpAddBaoyang();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
				builder.show();
			}
		});
		tvNextDate.setText("下次保养内容："+getIntent().getStringExtra(KEY_NEXTDATA));
	}

	@Click
	protected void lvelectdate() {
		// The popup opens preset to tvDate's current text, and the chosen date is applied to both
		// tvDate and the calendar.
		DatePopuWindow popu = new DatePopuWindow(mContext, tvDate.getText().toString().trim());
		popu.setDateSelect(new DatePopuWindow.DateSelect() {
			@Override
			public void onSelectDate(String t) {
				// Only a non-null, non-empty result that differs from the fixed sentinel string is
				// split on "-" into year, month and day; otherwise the previously stored parts are
				// reused.
				if (t != null && !"".equals(t) && !"\u03b4\ufffd\ufffd\u0434".equals(t)) {
					String strs[] = t.split("-");
					selectYear = strs[0];
					selectMonth = strs[1];
					selectDay = strs[2];
				}
				tvDate.setText(selectYear + "-" + selectMonth + "-" + selectDay);
				// The calendar's month is zero-based, so the one-based month string is reduced by
				// one: "03" becomes 2.
				monthDateView.setDate(Integer.parseInt(selectYear), Integer.parseInt(selectMonth) - 1,
						Integer.parseInt(selectDay));
				initView();
			}
		});
		popu.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.activity_maintenance_ecord, null));
	}

	private void initView() {
		monthDateView.setTextView(tvDate, null);
		monthDateView.setDateClick(new MonthDateView.DateClick() {
			@Override
			public void onClickOnDate() {
			// The view's month is zero-based, so 8 becomes "09" and 11 becomes "12"; days below 10
			// get a leading zero, so 5 becomes "05".
			selectYear = monthDateView.getmSelYear() + "".trim();
			if (monthDateView.getmSelMonth() + 1 < 10) {
				selectMonth = "0" + (monthDateView.getmSelMonth() + 1);
			} else {
				selectMonth = (monthDateView.getmSelMonth() + 1) + "".trim();
			}
			if (monthDateView.getmSelDay() < 10) {
				selectDay = "0" + monthDateView.getmSelDay();
			} else {
				selectDay = monthDateView.getmSelDay() + "".trim();
			}
			}
		});
	}

	private void httpAddBaoyang() {
		// Does nothing without a connection. The loading dialog is dismissed before the reply is
		// parsed, so any reply closes it, and a JSON error reports failure the same way a non-zero
		// status does.
		if (hasNetConnected()) {
			showDialog();
			RequestParams params = new RequestParams();
			params.put("Id", new MyAndroidUtil().getUserInforInt(mContext, "ID"));
			params.put("MaintainDate", tvDate.getText().toString().trim());
			new Controller().httpPost(mContext, params, new AndroidCallBack.HttpCallback() {
				@Override
				public void onBack(String msg) {
					dismissDialog();
					try {
						JSONObject json = new JSONObject(msg);
						if (json.optInt("status") == 0) {
							ShowToast.showShort(mContext, "提交成功");
							// Home reloads the car card and the days to the next service on "select".
							CarButlerApplication.getInstance().sendBroadcast(
									new Intent(SelectCarActivity.KEY_SELECT));
						} else {
							ShowToast.showShort(mContext, "提交失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ShowToast.showShort(mContext, "提交失败");
					}
				}
			}, "startAction/addMaintain.do");
		}
	}
}
