/*
 * Lists an array of plate labels and marks the selected ones by row background, reading the
 * selection state from a caller-supplied map on every getView. Rows reuse their views through a
 * holder stored in the view tag. Because the map is read at bind time, changes made to it appear
 * the next time the list redraws.
 */
package com.ixmerex.carbutler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmerex.carbutler.R;

import java.util.Map;

public class SelectLicensePlateAdapter extends BaseAdapter {

    private String [] list;
    private Map<String,Boolean> mapBoolean;
    private Context mContext;
    public  SelectLicensePlateAdapter(String [] list,Map<String,Boolean> mapBoolean,Context mContext){
        this.list=list;
        this.mapBoolean=mapBoolean;
        this.mContext=mContext;
    }

    @Override
    public int getCount() {

        // A null or empty array gives zero rows.
        return (list==null||list.length<=0) ? 0 : list.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the label, or the Integer 0 when the array is null or empty.
        return (list==null||list.length<=0) ? 0 : list[position];

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LincensePlateHodler holder;
        // A new row is inflated and its two views are looked up only once. Recycled rows get them
        // back from the tag.
        if (convertView==null){
            convertView=LayoutInflater.from(mContext).inflate(R.layout.item_select_lincenseplate,null);
            holder=new LincensePlateHodler();
            holder.linFather=(LinearLayout)convertView.findViewById(R.id.lin_item_lincenseolate_father);
            holder.txtAddress= (TextView) convertView.findViewById(R.id.txt_item_lincenseolate_address);
            convertView.setTag(holder);
        }else {
            holder=(LincensePlateHodler)convertView.getTag();
        }
        // The map's Boolean is unboxed here, so every label in the array needs an entry in the
        // map, or a NullPointerException follows.
        if (mapBoolean.get(list[position])){
            holder.linFather.setBackgroundResource(R.drawable.select_lincenseplate);
        }else {
            holder.linFather.setBackgroundColor(mContext.getResources().getColor(R.color.licenseplate_color));
        }
        holder.txtAddress.setText(list[position]);
        return convertView;
    }



    /**
     * Caches the row's background container and label text view.
     */
    private class LincensePlateHodler{
        private LinearLayout linFather;
        private TextView txtAddress;
    }
}
