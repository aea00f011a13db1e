/*
 * Lets the user pick a city, either the one found by a single AMap location fix shown in the list
 * header, or one from a server-loaded list with a letter side bar. onCreate reads KEY_TYPE, builds
 * the views and header, starts location and requests queryCity.do, whose response creates the
 * CitiesAdapter. Choosing a city stores it under the "city" key. If the type is HOME, the city is
 * then broadcast as "selectCity"; otherwise MainActivity is started. In both cases the screen
 * finishes. The back arrow refuses to leave while the stored city is empty.
 */
package com.ixmerex.carbutler.activitis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.loopj.android.http.RequestParams;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.adapter.CitiesAdapter;
import com.ixmerex.carbutler.adapter.ListAdapter;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.customviews.SideBar;
import com.ixmerex.carbutler.modle.City;
import com.ixmerex.carbutler.utlis.MyAndroidUtil;
import com.ixmerex.carbutler.utlis.ShowToast;
import com.ixmerex.carbutler.utlis.ViewUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CitySelectActivity extends TitleActivity implements SideBar.OnTouchingLetterChangedListener {

    private StickyListHeadersListView slhCitys;
    private SideBar mSidBar;
    private TextView mSidBarCenterTXT;
    private ArrayList<City> originalCities = new ArrayList<City>();
    private ArrayList<City> cityList = new ArrayList<City>();
    private CitiesAdapter mCitiesAdapter;
    private View header;
    private CheckedTextView ctvCurrentCity;
    private TextView tvLocation;
    public AMapLocationClient mLocationClient = null;
    public static final int LOGIN=11407924;
    public static final int HOME=11211316;
    public static final String KEY_TYPE="key";
    private int type;

        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);
        // The type is -1 when the extra is missing, and any value other than HOME takes the
        // MainActivity route on selection.
        type=getIntent().getIntExtra(KEY_TYPE,-1);

        setTitle("切换城市");
        CarButlerApplication.getInstance().addActivity(this);
        initViews();
        setAdapter();
        initListener();
        initData();
        initLocation();
        httpCity();
        getLeftImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving by the back arrow is blocked while the stored "city" value is empty, so
                // the user must first choose a city; otherwise the arrow just finishes.
                if("".equals(new MyAndroidUtil().getUserInforString(mContext,"city"))){
                    ShowToast.showShort(mContext,"请选择城市");
                }else{
                    finish();
                }

            }
        });
    }

    private void initLocation(){
        // The client is built before the option that the following lines configure, and
        // startLocation is the last step, after setLocationOption.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        mLocationOption.setNeedAddress(true);//是否返回地址信息（默认返回地址信息）
        // Each startLocation call yields one fix; the retry label and a tap on an empty current
        // city both call startLocation again.
        mLocationOption.setOnceLocation(true);//是否单次定位（默认是false）
        //设置是否强制刷新WIFI，默认为强制刷新。每次定位主动刷新WIFI模块会提升WIFI定位精度，但相应的会增加一些耗时和耗电，如对WIFI刷新不敏感可以选择setWifiActiveScan(false)，対WIFI刷新敏感建议setWifiActiveScan(true), 设置为false时会提升速度，降低精度。
        mLocationOption.setWifiActiveScan(true);
        // 设置是否允许模拟位置,默认为true，允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔(默认2秒)
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;

    /**
     * As a field initializer, this listener exists from construction, before initLocation hands it
     * to the client.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Error code 0 means success. On failure, two spaces are written so the trimmed text
            // is empty, and a tap on the current city then retries location instead of saving a
            // city.
            if (aMapLocation.getErrorCode() == 0) {
                ctvCurrentCity.setText(aMapLocation.getCity());
                tvLocation.setText("定位成功");
            } else {
                ctvCurrentCity.setText("  ");
                tvLocation.setText("定位失败点击重试");
            }
        }
    };

    private void setAdapter(){

    }

    protected void initViews(){
        slhCitys = (StickyListHeadersListView) findViewById(R.id.slhCitys);
        mSidBar = (SideBar) findViewById(R.id.mSidBar);
        mSidBarCenterTXT = (TextView) findViewById(R.id.mSidBarCenterTXT);
        mSidBar.setTextView(mSidBarCenterTXT);
        // The header is inflated against the wrapped list without attaching it, so it gets list
        // layout params. It is added as a header below and takes list position 0.
        header = getLayoutInflater().inflate(R.layout.view_city_select_list_header, slhCitys.getWrappedList(), false);
        ctvCurrentCity = (CheckedTextView) header.findViewById(R.id.tv_view_city_select_list_header_current_city);
        tvLocation=(TextView) header.findViewById(R.id.tvLocation);
        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLocationClient.startLocation();
            }
        });

        slhCitys.addHeaderView(header);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location client was created in onCreate through initLocation, and destroying it here
        // stops it from reporting to views that are gone.
        mLocationClient.onDestroy();
    }

    protected void initListener() {
        mSidBar.setOnTouchingLetterChangedListener(this);
    }

    protected void initData() {
        ctvCurrentCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is empty before a fix arrives or after a failure, and either case
                // triggers a new location attempt.
                if("".equals(ctvCurrentCity.getText().toString().trim())){
                    mLocationClient.startLocation();
                }else{
                    // The untrimmed text is stored while the broadcast below sends the trimmed
                    // text; unlike onCitySelected, this path also passes loginPanduan as false to
                    // MainActivity.
                    new MyAndroidUtil().setUserInforString(mContext,ctvCurrentCity.getText().toString(),"city");
                    if(type==HOME){
                        CarButlerApplication.getInstance().sendBroadcast(new Intent("selectCity").putExtra("city",ctvCurrentCity.getText().toString().trim()));
                    }else{
                        Intent i = new Intent(mContext, MainActivity.class);
                        i.putExtra("loginPanduan",false);
                        startActivity(i);
                    }
                    finish();
                }
            }
        });
    }

    private void onCitySelected(City city) {
        ctvCurrentCity.setText(city.getName());
        // The list scrolls back to the top, showing the header with the newly chosen city before
        // the screen finishes.
        slhCitys.setSelection(0);
        new MyAndroidUtil().setUserInforString(mContext,city.getName(),"city");
        if(type==HOME){
            CarButlerApplication.getInstance().sendBroadcast(new Intent("selectCity").putExtra("city",city.getName()));
            }else{
            Intent i = new Intent(mContext, MainActivity.class);
            startActivity(i);
        }
        finish();
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Letters are ignored until the city response has created the adapter, and only the first
        // character of the letter is used.
        if (mCitiesAdapter != null && s != null && s.length() > 0) {
            int position = mCitiesAdapter.getPositionForSection(s.charAt(0));

            if (position != -1){
                Log.e("memeda",position+"");
                // One is added because the header occupies list position 0; a section at adapter
                // position 5 is list row 6.
                slhCitys.setSelection(position+1);
            }
        }
    }

    private class ViewHolder {
        CheckedTextView tvName;
    }

    /**
     * The request posts no parameters; every city under each "CityData" array is flattened into
     * cityList.
     */
    private void httpCity() {
        Nointernet();
        RequestParams params = new RequestParams();
        new Controller().httpPost(mContext, params, new AndroidCallBack.HttpCallback() {
            @Override
            public void onBack(String msg) {
                dismissDialog();
                try {
                    JSONObject jo = new JSONObject(msg);
                    int status = jo.optInt("status");
                    // A status other than 0 leaves the list without an adapter, so the side bar
                    // does nothing; a group missing "CityData" throws and ends parsing.
                    if (status == 0) {

                        JSONArray ary = jo.getJSONArray("data");
                        for (int i = 0; i < ary.length(); i++) {
                            JSONArray CityData = ary.getJSONObject(i).getJSONArray("CityData");
                            for (int j = 0; j < CityData.length(); j++) {
                                City city = new City();
                                city.setName(CityData.getJSONObject(j).optString("CityName"));
                                cityList.add(city);
                            }
                        }
                        // ArrayList.clone copies the list but not the City objects, so
                        // originalCities keeps the full set even if the adapter's list is
                        // replaced.
                        originalCities = (ArrayList<City>) cityList.clone();
                        mCitiesAdapter = new CitiesAdapter(cityList, mContext);
                        slhCitys.setAdapter(mCitiesAdapter);
                        // Tapping a city in the adapter goes to onCitySelected, which saves the
                        // city and leaves this screen.
                        mCitiesAdapter.setOnItemClickedListener(new ListAdapter.OnItemClickedListener<City>() {
                            @Override
                            public void onClicked(City t) {
                                onCitySelected(t);
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "startAction/queryCity.do");
    }

    private void search(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            ArrayList<City> searched = new ArrayList<City>();
            for (int i = 0; i < originalCities.size(); i++) {
                City city = originalCities.get(i);
                if (city != null && !TextUtils.isEmpty(city.getName()) && city.getName().length() >= keyword.length() &&
                        city.getName().substring(0, keyword.length()).equalsIgnoreCase(keyword))
                    searched.add(city);
            }
            mCitiesAdapter.setData(searched);
        } else {
            mCitiesAdapter.setData(originalCities);
        }
    }

    private class HotCitiesAdapter extends ListAdapter<City> {

        public HotCitiesAdapter(ArrayList<City> mDatas, Context mContext) {
            super(mDatas, mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                CheckedTextView view = new CheckedTextView(mContext);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);
                view.setBackgroundResource(R.drawable.cbx_city_item_selector);
                view.setTextColor( mContext.getResources().getColorStateList(R.drawable.color_city_item_selector));
                view.setPadding(ViewUtils.dp2Pix(15f), ViewUtils.dp2Pix(6f), ViewUtils.dp2Pix(15f), ViewUtils.dp2Pix(6f));
                holder.tvName = view;
                convertView = view;
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(datas.get(position).getName());
            convertView.setOnClickListener(new DefaultOnSelectedListener(datas.get(position)));
            return convertView;
        }

        private class DefaultOnSelectedListener implements View.OnClickListener {
            private City mCity;

            public DefaultOnSelectedListener(City mCity) {
                this.mCity = mCity;
            }

            @Override
            public void onClick(View view) {
                if (onItemClickedListener != null) {
                    onItemClickedListener.onClicked(mCity);
                }
            }
        }
    }
}
