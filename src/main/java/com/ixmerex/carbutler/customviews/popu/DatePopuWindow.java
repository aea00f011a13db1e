/*
 * Shows a bottom popup with three pickers for year, month and day, and reports the chosen date as
 * a dash-joined, zero-padded string. The constructor splits an optional dash-separated date into
 * NowYear, NowMonth and NowDay. It then fills the year, month and day lists in that order, and
 * each step snaps its current value to an entry of its list. Choosing a year or month rebuilds the
 * day list for that month, which keeps the three fields on entries the pickers show. Tapping OK
 * passes the joined fields to the DateSelect callback and closes the popup.
 */
package com.ixmerex.carbutler.customviews.popu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.customviews.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期选择弹出框
 */
public class DatePopuWindow extends MyPopupWindow {
    private Context mContext;

    //年的集合（1973年至今年）
    private List<String> yearList = new ArrayList<String>();
    //月的集合
    private List<String> monthList = new ArrayList<String>();
    //日的集合
    private List<String> dayList = new ArrayList<String>();

    /**
     * Set through setDateSelect; it must be non-null by the time OK is tapped, because onClick
     * calls it without a check.
     */
    private DateSelect select = null;

    private PickerView<String> year;
    private PickerView<String> month;
    private PickerView<String> day;
    private TextView dateOk;

    private Calendar c = Calendar.getInstance();
    /**
     * The current selection, held as list strings. These are null unless a date was given, and
     * initialisation replaces each with an entry from its list.
     */
    private String NowYear;//当前年
    private String NowMonth;//当月
    private String NowDay;//当前日

    public DatePopuWindow(Context context, String date) {
        super();
        this.mContext = context;
        this.setWidth(LayoutParams.MATCH_PARENT);
        View v = LayoutInflater.from(context).inflate(R.layout.pic_date_view,
                null);

        year = (PickerView) v.findViewById(R.id.pickerview_years);
        month = (PickerView) v.findViewById(R.id.pickerview_months);
        day = (PickerView) v.findViewById(R.id.pickerview_days);
        dateOk = (TextView) v.findViewById(R.id.txt_birthdayOK);

        // 设置初始化显示
        if (date != null && !"".equals(date) && !"\u03b4\ufffd\ufffd\u0434".equals(date)) {
            // 格式化输入日期字符串为数组，以便在显示日期选择框的时候
            // 在日期列表中选择初始显示
            String[] strs = date.split("-");
            // The date needs at least three dash-separated parts, or strs[1] or strs[2] throws.
            // Parts are kept as text, so a month written as "3" does not match the padded "03" and
            // the month picker falls back to its default.
            NowYear = strs[0];
            NowMonth = strs[1];
            NowDay = strs[2];
        }

        //初始化
        addYearDate();
        addMonthDate();
        // Order matters: addYearDate and addMonthDate replace a null or unmatched NowYear and
        // NowMonth with a list entry, so these parseInt calls get valid numbers even when no date
        // was passed.
        addDayDate(Integer.parseInt(NowYear), Integer.parseInt(NowMonth));

        //监听选择框选择
        year.setOnSelectListener(new PickerView.onSelectListener<String>() {
            @Override
            public void onSelect(String t) {
                NowYear = t;

                // Rebuilding the days keeps February in step with leap years. For example, moving
                // from 2024 to 2023 with month 02 shrinks the list from 29 to 28 entries, and a
                // selected 29 falls back to 01.
                addDayDate(Integer.parseInt(NowYear), Integer.parseInt(NowMonth));
            }
        });
        month.setOnSelectListener(new PickerView.onSelectListener<String>() {
            @Override
            public void onSelect(String t) {
                NowMonth = t;

                addDayDate(Integer.parseInt(NowYear), Integer.parseInt(NowMonth));
            }
        });
        day.setOnSelectListener(new PickerView.onSelectListener<String>() {
            @Override
            public void onSelect(String t) {
                NowDay = t;
            }
        });
        // With year "2000", month "02" and day "29" selected, the callback receives "2000-02-29".
        dateOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将选择的日期回调出去
                select.onSelectDate(NowYear + "-" + NowMonth + "-" + NowDay);
                DatePopuWindow.this.dismiss();
            }
        });
        this.setContentView(v);
    }

    //添加年份
    private void addYearDate() {

        Calendar calendar = Calendar.getInstance();
        int nowYear = 0;
        // One entry per year, from 1973 up to and including the current calendar year.
        for (nowYear = 1973; nowYear <= calendar.get(Calendar.YEAR); nowYear++) {
            // The "".trim() is just an empty string, so this only turns the int into text.
            yearList.add(nowYear + "".trim());
        }
        year.setData(yearList);
        // Defaults to the last entry, the current year, when NowYear is null or outside the range.
        int nextCurrentIndex = yearList.size() - 1;
        for (int i = 0; i < yearList.size(); i++) {
            if (yearList.get(i).equals(NowYear)) {
                nextCurrentIndex = i;
                break;
            }
        }
        // NowYear is rewritten so it matches the entry the picker selects.
        NowYear = yearList.get(nextCurrentIndex);
        year.setSelected(nextCurrentIndex);
    }

    //添加月份
    private void addMonthDate() {
        // Months are zero-padded to two characters, "01" to "12", so an input month must be padded
        // the same way to match.
        for (int i = 1; i <= 12; i++) {
                if (i < 10) {
                    monthList.add("0" + i);
                } else {
                    monthList.add(i + "".trim());
                }
        }
        // A null or unmatched NowMonth falls back to index 0, which is "01".
        int nextCurrentIndex = 0;
        for (int i = 0; i < monthList.size(); i++) {
            if (monthList.get(i).equals(NowMonth)) {
                nextCurrentIndex = i;
                break;
            }
        }
        month.setData(monthList);
        NowMonth = monthList.get(nextCurrentIndex);
        month.setSelected(nextCurrentIndex);
    }

    //添加日期
    private void addDayDate(int year, int month) {
        //一个月的天数  
        int dayNumberOfMonth = 0;
        // Cleared because this method runs again on every year or month change, while the year and
        // month lists are filled only once.
        dayList.clear();
        //判断大月份还是小月份、闰年还是非闰年  
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                dayNumberOfMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                dayNumberOfMonth = 30;
                break;
            case 2:
                // Gregorian leap rule: 2024 and 2000 give 29 days, and 2100 gives 28.
                if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                    dayNumberOfMonth = 29;
                } else {
                    dayNumberOfMonth = 28;
                }
                break;
            // Not reached for months taken from monthList, which are always 1 to 12.
            default:
                break;
        }

        for (int i = 1; i <= dayNumberOfMonth; i++) {
                if (i < 10) {
                    dayList.add("0" + i);
                } else {
                    dayList.add(i + "".trim());
                }
        }
        // Keeps the previous day when the new month has it. Otherwise, for example 31 after
        // switching to a 30-day month, it resets to index 0, "01".
        int nextCurrentIndex = 0;
        for (int i = 0; i < dayList.size(); i++) {
            if (dayList.get(i).equals(NowDay)) {
                nextCurrentIndex = i;
                break;
            }
        }
        day.setData(dayList);
        NowDay = dayList.get(nextCurrentIndex);
        day.setSelected(nextCurrentIndex);
    }

    /**
     * 对外提供方法将日期传递回去
     */
    public void setDateSelect(DateSelect date) {
        this.select = date;
    }

    /**
     * 回调接口，将选定的日期字符串传出
     */
    public interface DateSelect {
        void onSelectDate(String s);
    }
}
