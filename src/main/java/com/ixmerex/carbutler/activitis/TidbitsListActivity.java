/*
 * Lists tidbits fetched from the server and opens TidbitsDetailsActivity for a tapped row.
 * httpGetTidbits posts to userAction/knowledge.do, turns each entry of the reply's data array into
 * a TidbitsModle appended to list, and notifies the adapter; TidbitsListAdapter renders rows from
 * that same list. The refresh icon in the title bar clears list and fetches again, and an item
 * click copies the row's fields into intent extras.
 */
package com.ixmerex.carbutler.activitis;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.adapter.MyBaseAdapter;
import com.ixmerex.carbutler.adapter.ViewHolder;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.app.http.AndroidCallBack;
import com.ixmerex.carbutler.app.http.Controller;
import com.ixmerex.carbutler.modle.TidbitsModle;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_tidbits_list)
public class TidbitsListActivity extends TitleActivity {
	@ViewById
	ListView listView;
	/**
	 * Shared by the adapter and the click handler; positions in listView index straight into it.
	 */
	private List<TidbitsModle> list=new ArrayList<TidbitsModle>();
	private TidbitsListAdapter adapter;

	@AfterViews
	protected void afterView(){
		getRightImageView().setImageResource(R.drawable.refresh);
		setTitle("车保姆小知识");
		CarButlerApplication.getInstance().addActivity(this);
		httpGetTidbits();
		initViews();
		getRightLinearLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing first keeps the refetch from appending copies of rows already shown.
				list.clear();
				adapter.notifyDataSetChanged();
				httpGetTidbits();
			}
		});
	}


	protected void initViews(){
		adapter=new TidbitsListAdapter(mContext,R.layout.item_tidbits_list,list);
		listView.setAdapter(adapter);
	}
	@ItemClick
	protected void listView(int num){
		// TidbitsDetailsActivity_ is the subclass AndroidAnnotations generates for the @EActivity
		// class; starting it is what runs its @AfterViews setup.
		Intent intent=new Intent(mContext,TidbitsDetailsActivity_.class);
		intent.putExtra(TidbitsDetailsActivity.KEY_ID,list.get(num).getId());
		intent.putExtra(TidbitsDetailsActivity.KEY_TITLE,list.get(num).getTitle());
		intent.putExtra(TidbitsDetailsActivity.KEY_ADDRESS,list.get(num).getAdress());
		intent.putExtra(TidbitsDetailsActivity.KEY_CONTENT,list.get(num).getContent());
		intent.putExtra(TidbitsDetailsActivity.KEY_IMG,list.get(num).getImages());
		intent.putExtra(TidbitsDetailsActivity.KEY_DATE,list.get(num).getReleaseTime());
		startActivity(intent);
	}

	private void httpGetTidbits(){
		// Shows the dialog and, when offline, the no-network panel; the request below is sent
		// either way.
		Nointernet();
		RequestParams params=new RequestParams();
		new Controller().httpPost(mContext,params, new AndroidCallBack.HttpCallback() {
			@Override
			public void onBack(String json) {
				dismissDialog();
				try {
					JSONObject jsonObj=new JSONObject(json);
					// A reply without a data array throws JSONException, which is caught below,
					// leaving list unchanged and the panels as they were.
					JSONArray ary=jsonObj.getJSONArray("data");
					if(ary!=null&&ary.length()>0){
						titleSetHttpTrue();
						for(int i=0;i<ary.length();i++){
							TidbitsModle modle=new TidbitsModle();
							// optString yields an empty string for a missing key, which is what
							// the empty-image checks in the adapter and the detail screen test
							// for.
							modle.setId(ary.getJSONObject(i).optString("Id"));
							modle.setTitle(ary.getJSONObject(i).optString("Title"));
							modle.setContent(ary.getJSONObject(i).optString("Content"));
							modle.setImages(ary.getJSONObject(i).optString("Images"));
							modle.setReleaseTime(ary.getJSONObject(i).optString("ReleaseTime"));
							modle.setAdress(ary.getJSONObject(i).optString("Adress"));
							list.add(modle);
				}
						adapter.notifyDataSetChanged();
					}else{
						// An empty array shows the no-data panel instead of rows.
						titleSetShujuFalse();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},"userAction/knowledge.do");
	}

	class TidbitsListAdapter extends MyBaseAdapter<TidbitsModle>{
		public TidbitsListAdapter(Context context, int layoutId, List<TidbitsModle> itemList) {
			super(context, layoutId, itemList);
		}
		@Override
		public void setViewHolder(int position, ViewHolder mViewHolder, List<TidbitsModle> itemList) {
			TextView title=mViewHolder.getView(R.id.tvTidbitsTitle);
			TextView content=mViewHolder.getView(R.id.tvContent);
			TextView date=mViewHolder.getView(R.id.tvTidbitsDate);
			TextView address =mViewHolder.getView(R.id.tvAddress);
			ImageView img=mViewHolder.getView(R.id.ivImg);
			ImageView marker=mViewHolder.getView(R.id.imageView);

			title.setText(itemList.get(position).getTitle());
			// Keeps characters 5 through 9 of the release time, so a value shorter than 10
			// characters throws StringIndexOutOfBoundsException.
			date.setText(itemList.get(position).getReleaseTime().substring(5, 10));
			address.setText(itemList.get(position).getAdress());
		// Both branches set visibility and the marker, so a row's look depends only on its own
		// item: no image hides ivImg and uses knowledge_list_r, otherwise the image loads and
		// knowledge_list_g is used.
		if("".equals(itemList.get(position).getImages())){
				img.setVisibility(View.GONE);
				marker.setImageResource(R.drawable.knowledge_list_r);
			}else{
				img.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(itemList.get(position).getImages(),img);
				marker.setImageResource(R.drawable.knowledge_list_g);
			}
			content.setText(itemList.get(position).getContent());
		}
	}
}
