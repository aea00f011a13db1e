/*
 * Shows a bottom popup holding text rows and a cancel button. It reports the tapped row's text and
 * position through ListSelectInterface, then closes. One constructor builds the rows itself in
 * initData from a type constant; the other shows a list the caller supplies. In both, the adapter
 * writes each string into the row's tvContent view, and the click handler reads from the same list
 * the adapter was given.
 */
package com.ixmerex.carbutler.customviews.popu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.adapter.MyBaseAdapter;
import com.ixmerex.carbutler.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ListViewPopuWindow extends MyPopupWindow {
    private ListSelectInterface selectInterface;

    //类型，决定列表中显示的选项
    private int type;
    /**
     * Filled only by initData in the type constructor; the list constructor leaves it empty and
     * uses its own argument instead.
     */
    private List<String> list = new ArrayList<String>();
    private ListView listview;
    private TextView tvCancle;
    private Context context;

    /**
     * These values are only compared in initData's switch. Any other value leaves the list empty,
     * and the popup then shows just the cancel button.
     */
    public static final int TYPE_QUANXIAN = 0x00AA0001;//可见权限设置
    public static final int TYPE_POSTS = 0x00AA0002;//评论
    public static final int TYPE_POSTS_MARK = 0x00AA0003;//回复
    public static final int TYPE_GROUP_TOP = 0x00AA0004;
    public static final int TYPE_GROUP_CANLE_TOP = 0x00AA0005;
    public static final int TYPE_CAR = 0x00AA0006;


    public ListViewPopuWindow(Context mContext, int type) {
        super();
        this.type = type;
        context = mContext;
        View v = LayoutInflater.from(context).inflate(
                R.layout.popu_listview_view, null);
        listview = (ListView) v.findViewById(R.id.listView);
        tvCancle = (TextView) v.findViewById(R.id.tvCancle);

        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //初始化数据
        initData();
        // initData runs first so the rows exist when the adapter is attached.
        listview.setAdapter(new ListViewAdapter(context, R.layout.item_popu_listview_view, list));

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // selectInterface is null until setListSelectInterface is called, so it must be
                // set before any row can be tapped. position indexes the same list the adapter
                // shows, so the content and position passed back match the tapped row.
                selectInterface.onSelectItem(list.get(position),position);
                dismiss();
            }
        });

        this.setContentView(v);
    }
    /**
     * 私人类  填充item数据
     */
    private class ListViewAdapter extends MyBaseAdapter<String> {

        public ListViewAdapter(Context context, int layoutId, List<String> itemList) {
            super(context, layoutId, itemList);
        }

        @Override
        public void setViewHolder(int position, ViewHolder mViewHolder, List<String> itemList) {
            TextView tv = mViewHolder.getView(R.id.tvContent);
            // position indexes itemList, the list handed to the adapter's constructor.
            tv.setText(itemList.get(position));
        }
    }
    /**
     * 初始化数据
     */
    private void initData() {
        // TYPE_QUANXIAN yields four rows at positions 0 to 3, so position 2 means the third
        // visibility option. Each other known type yields a single row at position 0.
        switch (type) {
            case TYPE_QUANXIAN:
                list.add("所有人可见") ;
                list.add("仅我的粉丝可见") ;
                list.add("仅我关注的人可见") ;
                list.add("仅自己可见") ;
                break;
            case TYPE_POSTS_MARK:
                list.add("回  复") ;
                break;
            case TYPE_POSTS:
                list.add("评  论") ;
                break;
            case TYPE_GROUP_CANLE_TOP:
                list.add("取消置顶") ;
                break;
            case TYPE_GROUP_TOP:
                list.add("置  顶") ;
                break;
            case TYPE_CAR:
                list.add("删  除") ;
                break;
        }
    }
    /**
     * listview选中回调接口
     */
    public interface ListSelectInterface{
        void onSelectItem(String content,int position);
    }
    public void setListSelectInterface(ListSelectInterface selectInterface){
        this.selectInterface = selectInterface;
    }

    /**
     * Leaves type at 0, which matches no constant, and never calls initData; the rows come only
     * from mlist.
     */
    public ListViewPopuWindow(Context mContext, List<String> mlist) {
        super();

        context = mContext;
        View v = LayoutInflater.from(context).inflate(
                R.layout.popu_listview_view, null);

        tvCancle = (TextView) v.findViewById(R.id.tvCancle);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listview = (ListView) v.findViewById(R.id.listView);
        listview.setAdapter(new ListViewAdapter(context, R.layout.item_popu_listview_view, mlist));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Reads mlist when the row is tapped, so it returns what that list holds at that
                // moment. As with the other constructor, setListSelectInterface must have been
                // called before any tap.
                selectInterface.onSelectItem(mlist.get(position), position);
                dismiss();
            }
        });

        this.setContentView(v);
    }

}
