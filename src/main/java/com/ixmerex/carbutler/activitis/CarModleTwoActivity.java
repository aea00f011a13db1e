/*
 * Shows the car types for the brand passed in under KEY_CARTYPE in two lists: groups of type
 * titles on one side and the cars of the selected group on the other. afterViews binds both
 * adapters to the shared lists mListCarType and mListCarModle. It then registers a receiver that
 * closes this screen on a "selectOk" broadcast and posts the brand name to queryCarTypeTitle.do.
 * The response fills mListCarType and shows the cars of group 0. Tapping a group updates the
 * highlight map and swaps the car list in place, and tapping a car opens CarModleThreeActivity_
 * with that car.
 */
package com.ixmerex.carbutler.activitis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.adapter.MyBaseAdapter;
import com.ixmerex.carbutler.adapter.ViewHolder;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.modle.CarModle;
import com.ixmerex.carbutler.modle.CarModleTwo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_carmodletwo)
public class CarModleTwoActivity extends TitleActivity {

    /**
     * The initial instance only lasts until afterViews replaces it with the intent extra, whose
     * car name is the query sent by httpCarType.
     */
    private CarModle modle = new CarModle();
    /**
     * The adapters render these exact list instances, so the lists are changed in place with clear
     * and addAll and never reassigned; a new list would leave an adapter showing stale data.
     */
    private List<CarModleTwo> mListCarType = new ArrayList<CarModleTwo>();
    private List<CarModleTwo.CarTwo> mListCarModle = new ArrayList<CarModleTwo.CarTwo>();
    @ViewById
    ListView listView,listViewSort;
    private ListViewAdapter adapter;
    private GroupListSortAdapter carTypeAdater;
    private CarReceiver receiver;
    public static final String KEY_CARTYPE="cartype";
    @AfterViews
    protected void afterViews() {
        setTitle("车类型");
        modle = (CarModle) getIntent().getSerializableExtra(KEY_CARTYPE);
        adapter = new ListViewAdapter(mContext, R.layout.item_popu_listview_view, mListCarModle);
        listView.setAdapter(adapter);
        carTypeAdater=new GroupListSortAdapter(mContext,R.layout.item_popu_listview_view,mListCarType);
        listViewSort.setAdapter(carTypeAdater);
        receiver = new CarReceiver();
        // The receiver registered here is unregistered in onDestroy, so any "selectOk" broadcast
        // sent while this screen exists finishes it.
        registerReceiver(receiver,new IntentFilter("selectOk"));
        httpCarType();
   }

    class CarReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * The position indexes mListCarType; with 3 groups and a tap on row 1 the map becomes
     * {0:false, 1:true, 2:false}, so only row 1 is drawn as selected.
     */
    @ItemClick
    protected void listViewSort(int number){
        Map<Integer,Boolean> map=new HashMap<Integer, Boolean>();
        for(int i=0;i<mListCarType.size();i++){
            if(number==i){
                map.put(i,true);
            }else{
                map.put(i,false);
            }
        }
        carTypeAdater.setMap(map);
        carTypeAdater.notifyDataSetChanged();
        // Clearing and refilling the same list keeps the right-hand adapter pointed at the data it
        // draws; the cars of the tapped group then replace the previous ones.
        mListCarModle.clear();
        mListCarModle.addAll(mListCarType.get(number).getCartwo());
        adapter.notifyDataSetChanged();
    }

    @ItemClick
    protected void listView(int number){
        // The position indexes mListCarModle, which holds only the cars of the group currently
        // shown.
        Intent i = new Intent(mContext, CarModleThreeActivity_.class);
        i.putExtra("carThree", mListCarModle.get(number));
        startActivity(i);
    }

    private void httpCarType() {
        Nointernet();
        RequestParams params = new RequestParams();
        params.put("QueyCarName", modle.getCarName());
        new Controller().httpPost(mContext, params, new AndroidCallBack.HttpCallback() {
            @Override
            public void onBack(String msg) {
                dismissDialog();
                try {
                    JSONObject jo = new JSONObject(msg);
                    // optInt yields 0 when "status" is absent, which takes the success branch; any
                    // other value shows the no-data panel.
                    int status = jo.optInt("status");
                    if (status == 0) {
                        titleSetHttpTrue();
                        JSONArray ary = jo.getJSONArray("data");
                        // Groups are appended without clearing mListCarType; this request is only
                        // made once, from afterViews.
                        for (int i = 0; i < ary.length(); i++) {
                            // getJSONArray throws if a group has no "TitleContent" array, and that
                            // stops the whole parse with the no-data panel. The opt* fields fall back
                            // to "" or 0 instead.
                            JSONArray TitleContent = ary.getJSONObject(i).getJSONArray("TitleContent");
                            CarModleTwo modle = new CarModleTwo();
                            modle.setCarTypeTitle(ary.getJSONObject(i).optString("CarTypeTitle"));
                            List<CarModleTwo.CarTwo> list = new ArrayList<CarModleTwo.CarTwo>();
                            for (int j = 0; j < TitleContent.length(); j++) {
                                CarModleTwo.CarTwo cartwo = new CarModleTwo.CarTwo();
                                // Each car also carries its group's title, copied from the
                                // enclosing group object.
                                cartwo.setCarTypeTitle(ary.getJSONObject(i).optString("CarTypeTitle"));
                                // A car without "CarTypeId" gets 0 and one without "CarName" gets
                                // an empty name.
                                cartwo.setCarTypeId(TitleContent.getJSONObject(j).optInt("CarTypeId"));
                                cartwo.setCarName(TitleContent.getJSONObject(j).optString("CarName"));
                                list.add(cartwo);
                            }
                            modle.setCartwo(list);
                            mListCarType.add(modle);
                        }

                        // A brand with no car types has no group to open: the no-data panel shows.
                        if (mListCarType.isEmpty()) {
                            titleSetShujuFalse();
                            return;
                        }
                        // The first group is shown by default, which matches GroupListSortAdapter
                        // highlighting row 0 while its map is still null.
                        mListCarModle.addAll(mListCarType.get(0).getCartwo());
                        adapter.notifyDataSetChanged();
                        carTypeAdater.notifyDataSetChanged();
                    } else {
                        titleSetShujuFalse();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    titleSetShujuFalse();
                }
            }
        }, "startAction/queryCarTypeTitle.do");
    }

    class GroupListSortAdapter extends MyBaseAdapter<CarModleTwo> {

        /**
         * This stays null until the first group tap; until then row 0 is drawn as selected.
         * Afterwards each row's state is looked up by its position.
         */
        private Map<Integer,Boolean> map=null;

        public GroupListSortAdapter(Context context, int mLayoutId, List<CarModleTwo> mDatas) {
            super(context, mLayoutId, mDatas);
        }

        public Map<Integer, Boolean> getMap() {
            return map;
        }

        public void setMap(Map<Integer, Boolean> map) {
            this.map = map;
        }

        @Override
        public void setViewHolder(int position, ViewHolder mViewHolder, List<CarModleTwo> mDatas) {
            // Selected rows get a white background with groupSelectColor text, and the other rows
            // get activity_bg with color_777777 text.
            final TextView typeNmae = mViewHolder.getView(R.id.tvContent);
            typeNmae.setText(mDatas.get(position).getCarTypeTitle());
            if(map==null){
                if(position==0){
                    typeNmae.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    typeNmae.setTextColor(mContext.getResources().getColor(R.color.groupSelectColor));
                }else{
                    typeNmae.setBackgroundColor(mContext.getResources().getColor(R.color.activity_bg));
                    typeNmae.setTextColor(mContext.getResources().getColor(R.color.color_777777));
                }
            }else if(map.get(position)){
                typeNmae.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                typeNmae.setTextColor(mContext.getResources().getColor(R.color.groupSelectColor));
            }else{
                typeNmae.setBackgroundColor(mContext.getResources().getColor(R.color.activity_bg));
                typeNmae.setTextColor(mContext.getResources().getColor(R.color.color_777777));
            }

        }
    }

    /**
     * The right-hand list shows only each car's name.
     */
    private class ListViewAdapter extends MyBaseAdapter<CarModleTwo.CarTwo> {
        public ListViewAdapter(Context context, int mLayoutId, List<CarModleTwo.CarTwo> mDatas) {
            super(context, mLayoutId, mDatas);
        }
        @Override
        public void setViewHolder(int position, ViewHolder mViewHolder, final List<CarModleTwo.CarTwo> mDatas) {
            final TextView typeNmae = mViewHolder.getView(R.id.tvContent);
            typeNmae.setText(mDatas.get(position).getCarName());
        }
    }

}
