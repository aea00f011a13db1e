/*
 * Shows one XinahaoModle passed as a Serializable extra under KEY_XIANHAO, copying its city name,
 * number rule, area, number and summary into text views; the back icon finishes the activity.
 */
package com.ixmerex.carbutler.activitis;

import android.widget.ImageView;
import android.widget.TextView;

import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.app.CarButlerApplication;
import com.ixmerex.carbutler.modle.XinahaoModle;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_xianhaodata)
public class XianhaoDataActivity extends BaseActivity {
    public static final String KEY_XIANHAO = "xianhao";
    @ViewById
    ImageView ivBack;
    @ViewById
    TextView tvQuyu, tvCity, tvGuize, tvxiangqingNumber, tvZaiyao;

    private XinahaoModle modle = new XinahaoModle();

    @AfterViews
    protected void afterViews() {
        CarButlerApplication.getInstance().addActivity(this);
        // The extra replaces the default-constructed model, so the setters below read the sender's
        // values.
        modle = (XinahaoModle) getIntent().getSerializableExtra(KEY_XIANHAO);
        tvCity.setText("限号城市(" + modle.getCityname() + ")");
        tvGuize.setText(modle.getNumberrule());
        tvQuyu.setText(modle.getArea());
        tvxiangqingNumber.setText(modle.getNumber());
        tvZaiyao.setText(modle.getSummary());
    }

    /**
     * Extends BaseActivity rather than TitleActivity, so it handles its own back view here.
     */
    @Click
    protected void ivBack() {
        finish();
    }
}
