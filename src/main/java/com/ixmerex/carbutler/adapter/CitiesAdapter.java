/*
 * Shows cities in a list with sticky letter headers. setData replaces the list (null becomes
 * empty), sorts it by the converted first character of each name, then builds mIndicator with one
 * header char per row before notifying. getView, getHeaderId, getHeaderView and
 * getPositionForSection all index into that array. So setData must run before the list is drawn,
 * and mIndicator must stay the same length as datas. Row taps go to onItemClickedListener with the
 * city bound to that row.
 */
package com.ixmerex.carbutler.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.customviews.CustomStrokeTextView;
import com.ixmerex.carbutler.modle.CharacterParser;
import com.ixmerex.carbutler.modle.City;
import com.ixmerex.carbutler.utlis.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CitiesAdapter extends ListAdapter<City> implements StickyListHeadersAdapter {
    /**
     * One header character per row of datas, in sorted order; it is rebuilt only by setData.
     */
    private char[] mIndicator;

    public CitiesAdapter(ArrayList<City> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = getLayoutinfInflater().inflate(R.layout.view_city_list_item, parent, false);
            convertView.setTag(vh);

            vh.tvCityName = (CustomStrokeTextView) convertView.findViewById(R.id.tv_view_city_list_item_city_name);
            vh.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // A thin bottom line is drawn only when the next row has the same header character, so
        // each section ends without a divider. The last row has no next row and gets none.
        if (position + 1 >= mIndicator.length) {
            vh.tvCityName.setBottomStrokeWidth(0);
        }else {
            if (mIndicator[position] != mIndicator[position + 1]) {
                vh.tvCityName.setBottomStrokeWidth(0);
            }else {
                vh.tvCityName.setBottomStrokeWidth(ViewUtils.dp2Pix(1.0F));
            }
        }

        City city = datas.get(position);

        // Rows without a photo hide the image view, so the other branch must set it back to
        // VISIBLE for recycled views.
        if (city.getPhoto() == null){
            vh.ivPhoto.setVisibility(View.GONE);
        }else {
            vh.ivPhoto.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(city.getPhoto() ,vh.ivPhoto);
        }

        vh.tvCityName.setText(city.getName());
        // A new listener on each bind, so a recycled view reports the city it shows now.
        convertView.setOnClickListener(new DefaultClickedListener(city));

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Ignores convertView and inflates a fresh header on each call.
        TextView textView = (TextView) getLayoutinfInflater().inflate(R.layout.view_city_list_sticky_item, parent, false);
        textView.setText(String.valueOf(mIndicator[position]));
        return textView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with the same character share an id and so share one sticky header. The char widens
        // to its code, e.g. 'B' gives 66.
        return mIndicator[position];
    }

    private class ViewHolder {
        CustomStrokeTextView tvCityName;
        ImageView ivPhoto;
    }

    /**
     * Builds the per-row header array from the current datas, which must already be sorted so that
     * equal characters sit next to each other.
     */
    private char[] getHeaderViewByContent() {

        char[] indicator = new char[datas.size()];

        CharacterParser characterParser = CharacterParser.getInstance();
        for (int i = 0; i < datas.size(); i++) {
            String content = datas.get(i).getName();
            if (content != null && content.trim().length() > 0) {
                // Subtracting 32 turns a lowercase ASCII letter into its capital, e.g. 'c' (99)
                // becomes 'C' (67). Names that are null or only whitespace get '#'.
                indicator[i] = (char) ((characterParser.convert(String.valueOf(content.charAt(0))).charAt(0))
                - 32);
            } else {
                indicator[i] = '#';
            }
        }

        return indicator;
    }

    @Override
    public void setData(ArrayList<City> list) {
        datas = list == null ? new ArrayList<City>() : list;
        // Sorting comes before building the indicator so both use the same row order.
        sort();
        mIndicator = getHeaderViewByContent();
        notifyDataSetChanged();
    }

    /**
     * Only the converted first character is compared. A null or empty name goes before any other
     * name, and two of them are equal. Collections.sort is stable, so names with equal first
     * characters keep their incoming order.
     */
    private void sort() {
        final CharacterParser characterParser = CharacterParser.getInstance();
        Collections.sort(datas, new Comparator<City>() {
            @Override
            public int compare(City lhs, City rhs) {

                int res;

                String lhsName = lhs.getName();
                String rhsName = rhs.getName();

                if (TextUtils.isEmpty(lhsName)) {
                    res = TextUtils.isEmpty(rhsName) ? 0 : -1;
                } else if (TextUtils.isEmpty(rhsName)) {
                    res = 1;
                }else {

                    int char1 = characterParser.convert(String.valueOf(lhsName.charAt(0))).charAt(0);
                    int char2 = characterParser.convert(String.valueOf(rhsName.charAt(0))).charAt(0);

                    // The difference of the char codes decides the order, and a negative result
                    // puts lhs first, e.g. 'a' (97) minus 'c' (99) is -2.
                    res = char1 - char2;
                }

                return res;
            }
        });
    }

    /**
     * Returns the first row whose header char equals section, or -1 when no row has it. For
     * example, 67 matches the first 'C' row. It scans all rows in order.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mIndicator.length; i++) {
            char firstChar = mIndicator[i];
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    private class DefaultClickedListener implements View.OnClickListener {

        private City mCity;

        public DefaultClickedListener(City city) {
            this.mCity = city;
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing while no listener is set.
            if (onItemClickedListener != null) {
                onItemClickedListener.onClicked(mCity);
            }
        }
    }

}
