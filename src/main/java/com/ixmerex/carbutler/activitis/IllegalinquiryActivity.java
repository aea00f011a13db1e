/*
 * Lists the traffic violations of the car whose CarId is read through MyAndroidUtil, with a
 * summary of how many are still open. afterViews creates the adapter over mList, points the
 * title-bar icon to IllegalpaymentaActivity_ and starts httpIllegalinquiry. On status 0 that
 * request appends each record to mList, refreshes the adapter and calls initData for the count
 * line. The inner adapter colors each row by its State.
 */
package com.ixmerex.carbutler.activitis;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.adapter.MyBaseAdapter;
import com.ixmerex.carbutler.adapter.ViewHolder;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.modle.ViolaterRgulationsModle;
import com.ixmerex.carbutler.utlis.MyAndroidUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.ativity_illegalinquiry)
public class IllegalinquiryActivity extends TitleActivity {

    @ViewById
    ListView listView;

    @ViewById
    TextView tvNumber;

    private IllegalinAdapter adapter;
    /**
     * Filled only by the one request in afterViews, so it is never cleared before appending.
     */
    private List<ViolaterRgulationsModle> mList = new ArrayList<ViolaterRgulationsModle>();


    @AfterViews
    protected void afterViews() {
        CarButlerApplication.getInstance().addActivity(this);
        setTitle("违章查询");
        adapter = new IllegalinAdapter(mContext, R.layout.item_illegalinquiry, mList);
        listView.setAdapter(adapter);

        getRightImageView().setImageResource(R.drawable.iconfont);
        getRightLinearLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext, IllegalpaymentaActivity_.class);
                startActivity(mIntent);
            }
        });
        httpIllegalinquiry();
    }


    /**
     * 违章查询
     */
    private void httpIllegalinquiry() {
        Nointernet();

        RequestParams params = new RequestParams();
        // The CarId comes from locally stored user info, not from the intent.
        params.put("CarId", new MyAndroidUtil().getUserInforInt(mContext, "CarId"));
        new Controller().httpPost(mContext, params, new AndroidCallBack.HttpCallback() {

            @Override
            public void onBack(String msg) {
                dismissDialog();
                try {
                    JSONObject jo = new JSONObject(msg);
                    // A non-zero status shows the no-data title state and leaves the list empty.
                    if (jo.optInt("status") == 0) {
                        titleSetHttpTrue();
                        JSONArray ary = jo.optJSONArray("data");

                        for (int i = 0; i < ary.length(); i++) {
                            ViolaterRgulationsModle modle = new ViolaterRgulationsModle();
                            JSONObject illegal = ary.getJSONObject(i);
                            modle.setAddress(illegal.optString("Address"));
                            modle.setCarId(illegal.optInt("CarId"));
                            modle.setContent(illegal.optString("Content"));
                            modle.setId(illegal.optInt("Id"));
                            modle.setIllegalTime(illegal.optString("IllegalTime"));
                            modle.setPrice(illegal.optInt("Price"));
                            modle.setScore(illegal.optInt("Score"));
                            modle.setState(illegal.optInt("State"));
                            mList.add(modle);
                        }
                        adapter.notifyDataSetChanged();
                        // initData runs after the list is filled so the count line matches the
                        // rows.
                        initData();
                    } else {
                        titleSetShujuFalse();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, "startAction/queryIllegal.do");
    }

    /**
     * Counts records with State 0 as unhandled. Example: states 0, 1, 0 give "共有3项违章,未处理有2项".
     */
    private void initData() {
        int number = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getState() == 0) {
                number++;
            }
        }
        tvNumber.setText("共有" + mList.size() + "项违章,未处理有" + number + "项");
    }

    /**
     * Binds each record to content, time, deducted points and a state label in item_illegalinquiry
     * rows.
     */
    class IllegalinAdapter extends MyBaseAdapter<ViolaterRgulationsModle> {

        public IllegalinAdapter(Context context, int layoutId, List<ViolaterRgulationsModle> itemList) {
            super(context, layoutId, itemList);
        }

        @Override
        public void setViewHolder(int position, ViewHolder mViewHolder, List<ViolaterRgulationsModle> itemList) {
            TextView tvContent = mViewHolder.getView(R.id.tvContent);
            TextView tvTime = mViewHolder.getView(R.id.tvTime);
            TextView tvState = mViewHolder.getView(R.id.tvState);
            tvContent.setText(itemList.get(position).getContent());
            tvTime.setText(itemList.get(position).getIllegalTime());
            TextView tvKounumber = mViewHolder.getView(R.id.tvKounumber);
            // The score is shown as the number of points deducted, between the two Chinese
            // characters.
            tvKounumber.setText("扣" + itemList.get(position).getScore() + "分");
            // State 0 is shown as unhandled in groupSelectColor; any other value counts as handled
            // and uses activity_bg.
            if (itemList.get(position).getState() == 0) {
                tvState.setText("未处理");
                tvContent.setTextColor(IllegalinquiryActivity.this.mContext.getResources().getColor(R.color.groupSelectColor));
            } else {
                tvState.setText("已处理");
                tvContent.setTextColor(IllegalinquiryActivity.this.mContext.getResources().getColor(R.color.activity_bg));
            }

        }

    }
}
