/*
 * Screen reached from the violation list's title-bar icon; it uses the activity_illegalpayment
 * layout and on setup only registers itself with CarButlerApplication.
 */
package com.ixmerex.carbutler.activitis;

import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.app.CarButlerApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_illegalpayment)
public class IllegalpaymentaActivity extends TitleActivity {

    @AfterViews
    protected void afterViews() {
        CarButlerApplication.getInstance().addActivity(this);
    }
}
