/*
 * Base popup for the other popups here: full screen width, height fitted to its content,
 * focusable, with a transparent background and the AnimBottom animation style. Subclasses call
 * super() and then set their own content view. Callers show it either pinned to the bottom centre
 * of the window or directly below an anchor view.
 */
package com.ixmerex.carbutler.customviews.popu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.ixmerex.carbutler.R;

public class MyPopupWindow extends PopupWindow {

    public MyPopupWindow() {
        super();
        //设置窗口宽高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setWidth(LayoutParams.MATCH_PARENT);

        //外部不可触摸
        this.setOutsideTouchable(false);
        //是否接受触摸事件
        this.setFocusable(true);

        //设置透明背景
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置动画样式
        this.setAnimationStyle(R.style.AnimBottom);
        this.update();

    }
    /**
     * 居底显示
     */
    public void showAtLocation(View view){
        // The view only identifies the window to show in; the popup is placed at that window's
        // bottom centre with zero offsets.
        showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /**
     * 紧挨指定View下
     */
    public void showDownView(View view){
        // Uses PopupWindow's default drop-down placement, with its top-left at the anchor's
        // bottom-left.
        showAsDropDown(view);
    }

}
