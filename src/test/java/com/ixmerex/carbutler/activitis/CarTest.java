/*
 * Covers adding, choosing and deleting a user's cars, and the two home-card entries that need a
 * chosen car: maintenance and violations. Most tests put cars straight on the server, then compare
 * what the selection list, the home card and later server queries show. Lists are compared as one
 * string of their visible texts in layout order. Dates come from the current date, so expected
 * years and day counts are computed at run time rather than fixed.
 */
package com.ixmerex.carbutler.activitis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixmerex.carbutler.AppTest;
import com.ixmerex.carbutler.R;
import com.ixmerex.carbutler.modle.UserBaseInfo;

import stubserver.Json;

public class CarTest extends AppTest {

	/** Taps submit on the add-car screen and expects it to be refused. */
	private static void refused(AddCarActivity add) {
		// Clears the toasts recorded so far, so the assertion sees the one this tap produced.
		ShadowToast.reset();
		click(add, R.id.bvSubCar);
		assertEquals("请完善汽车资料", toast());
	}

	private static void plate(AddCarActivity add, String prefix, String number) {
		// Opens the plate-prefix grid. Tapping a prefix must close it and put the prefix in
		// tvCarAddress before the rest of the number is typed.
		click(add, R.id.ivSeleteCarAddress);
		tap(add.findViewById(R.id.gvCarAddress), prefix);
		assertEquals(View.GONE, add.findViewById(R.id.lvCarAddress).getVisibility());
		assertEquals(prefix, text(add, R.id.tvCarAddress));
		type(add, R.id.evCarNumber, number);
	}

	/** Brand → series (under its maker) → model, through the three picker screens. */
	private static void model(AddCarActivity add, String brand, String maker, String series, String model) {
		// Each picker screen is started by the one before. After the model is tapped, all three
		// must be finishing and the add screen must show the model text.
		click(add, R.id.rvCarBrand);
		CarModelActivity brands = next(add, CarModelActivity_.class);
		tap(brands, brand);
		CarModleTwoActivity two = next(brands, CarModleTwoActivity_.class);
		tap(two, maker);
		tap(two, series);
		CarModleThreeActivity three = next(two, CarModleThreeActivity_.class);
		tap(three, model);
		assertTrue(three.isFinishing() && two.isFinishing() && brands.isFinishing());
		assertEquals(model, text(add, R.id.tvCarBrand));
	}

	private static int year() {
		// From the system clock; the expected picked dates are built on it.
		return LocalDate.now().getYear();
	}

	/** The texts the view shows, in order, joined by "|" (a list: its rows as laid out). */
	private static String shown(View root) {
		settle();
		StringBuilder b = new StringBuilder();
		collect(root, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		// Hidden views are skipped together with all their children, so collapsed or GONE parts
		// add nothing.
		if (!v.isShown()) {
			return;
		}
		// Empty TextViews add neither text nor a separator, e.g. views showing "A", "" and "B"
		// give "A|B".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(b.length() == 0 ? "" : "|").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			// Depth-first in child order, so a parent's own text comes before its children's.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** Adds a car of the logged-in user on the server: model id of carcatalog.txt, Ident 1 new / 2 used. */
	private static void serverCar(int model, int ident, String plate, String bought, String insured) throws Exception {
		// Every field is sent as a string. EngineNumber is made from the model id, e.g. 10101
		// gives "E10101", and Frameno and TravelKM go empty.
		JSONObject r = new JSONObject(call("startAction/addCar.do", "CarTypeId", String.valueOf(model), "UserId",
				UserBaseInfo.getInstance().getUserId(), "LssuingData", bought, "CarNumber", plate, "EngineNumber",
				"E" + model, "Frameno", "", "TravelKM", "", "Ident", String.valueOf(ident), "InsuranceData", insured));
		// Status 0 is the server's acceptance; anything else fails the test at this point.
		assertEquals(0, r.getInt("status"));
	}

	/** Chooses the car showing that description from the home card. */
	private static void choose(MainActivity main, String car) {
		click(main, R.id.lin_fragment_home_addcar);
		SelectCarActivity select = next(main, SelectCarActivity_.class);
		tap(select, car);
		assertTrue(select.isFinishing());
	}

	private static String days(MainActivity main) {
		return text(main, R.id.tvBaoyangDay);
	}

	/**
	 * The text the selection list shows for model 10101.
	 */
	private static final String SAGITAR = "一汽-大众速腾 2016款 1.6L 自动舒适型";
	/**
	 * The text the selection list shows for model 20201.
	 */
	private static final String CAMRY = "广汽丰田凯美瑞 2016款 2.0G 豪华版";

	@Test
	public void addNewAndUsedCars() throws Exception {
		MainActivity main = loggedInMain("北京市");
		click(main, R.id.lin_fragment_home_addcar);
		SelectCarActivity select = next(main, SelectCarActivity_.class);
		click(select, R.id.lvAddcar);
		AddCarActivity add = next(select, AddCarActivity_.class);
		// An empty form is refused.
		refused(add);
		plate(add, "京", "A12345");
		model(add, "大众", "上汽大众", "朗逸", "2016款 1.4TSI 自动豪华版");
		// As the asserts show, the offsets count from January 1 of this year: (0, 0, 0) gives the
		// 1st of January, and (-3, 4, 9) gives three years back, month 1+4=5, day 1+9=10.
		pickDate(add, R.id.relJiashizheng, 0, 0, 0);
		assertEquals(year() + "-01-01", text(add, R.id.tvJiashitime));
		// Plate, model and date are still not enough: the engine number is missing.
		refused(add);
		type(add, R.id.evFadongNum, "E778899");
		click(add, R.id.bvSubCar);
		waitForToast("添加成功");
		assertTrue(add.isFinishing());

		click(select, R.id.lvAddcar);
		AddCarActivity used = next(select, AddCarActivity_.class);
		// fraOldcar switches the form to a used car, which then also needs mileage and an
		// insurance date; each is refused until given.
		click(used, R.id.fraOldcar);
		plate(used, "川", "A88888");
		model(used, "丰田", "广汽丰田", "凯美瑞", "2016款 2.0G 豪华版");
		pickDate(used, R.id.relJiashizheng, -3, 4, 9);
		assertEquals((year() - 3) + "-05-10", text(used, R.id.tvJiashitime));
		type(used, R.id.evFadongNum, "T20160510");
		refused(used);
		type(used, R.id.evTravelKM, "52000");
		refused(used);
		// (0, 2, 0) gives March 1 of this year, the InseuranceData asserted below.
		pickDate(used, R.id.relBaoxian, 0, 2, 0);
		click(used, R.id.bvSubCar);
		waitForToast("添加成功");

		// The list reloads on the addCar broadcast.
		waitFor(() -> shown(select.expandlist).equals("新车|大众|上汽大众朗逸 2016款 1.4TSI 自动豪华版|二手车|丰田|" + CAMRY));
		JSONObject cars = new JSONObject(call("startAction/queryUserCar.do", "UserId",
				UserBaseInfo.getInstance().getUserId()));
		// Each list holds one car here, so index 0 is the car just added.
		JSONObject n = cars.getJSONArray("NewCar").getJSONObject(0);
		assertEquals("京A12345 E778899 " + year() + "-01-01 2016款 1.4TSI 自动豪华版", n.getString("CarNumber") + " "
				+ n.getString("EngineNumber") + " " + n.getString("LssuingData") + " " + n.getString("CarName3"));
		JSONObject u = cars.getJSONArray("TwoCar").getJSONObject(0);
		// The typed "52000" comes back as an integer.
		assertEquals("川A88888 52000 " + (year() - 3) + "-05-10 " + year() + "-03-01 凯美瑞",
				u.getString("CarNumber") + " " + u.getInt("TravelKM") + " " + u.getString("LssuingData") + " "
						+ u.getString("InseuranceData") + " " + u.getString("CarName2"));
	}

	@Test
	public void aBrandWithNoCarTypesShowsTheNoDataPanel() throws Exception {
		MainActivity main = loggedInMain("北京市");
		click(main, R.id.lin_fragment_home_addcar);
		SelectCarActivity select = next(main, SelectCarActivity_.class);
		click(select, R.id.lvAddcar);
		AddCarActivity add = next(select, AddCarActivity_.class);
		// The empty answer is set before the brand is tapped, so the series screen's request
		// receives it.
		answer("startAction/queryCarTypeTitle.do", a -> Json.obj("status", 0, "data", new ArrayList<Object>()));
		click(add, R.id.rvCarBrand);
		CarModelActivity brands = next(add, CarModelActivity_.class);
		tap(brands, "大众");
		CarModleTwoActivity two = next(brands, CarModleTwoActivity_.class);
		waitFor(() -> two.findViewById(R.id.fl_shuju_flase).getVisibility() == View.VISIBLE);
	}

	@Test
	public void chooseTheCurrentCarFromTheHomeCard() throws Exception {
		MainActivity main = loggedInMain("北京市");
		// Passed below as the new car's LssuingData; the card's count runs to six months after it.
		LocalDate serviced = LocalDate.now().minusMonths(1);
		serverCar(20201, 2, "京B54321", "2015-06-01", "2016-01-01");
		serverCar(10101, 1, "京A12345", serviced.toString(), "");
		// Before a car is chosen, the card shows its add-car text even though cars exist.
		assertEquals("添加爱车", text(main, R.id.tvCarname));
		click(main, R.id.lin_fragment_home_addcar);
		SelectCarActivity select = next(main, SelectCarActivity_.class);
		waitFor(() -> shown(select.expandlist).equals("新车|大众|" + SAGITAR + "|二手车|丰田|" + CAMRY));
		tap(select, SAGITAR);
		assertTrue(select.isFinishing());
		// tvCarname shows the brand; tvCarData shows maker, series and model with spaces between
		// them.
		assertEquals("大众", text(main, R.id.tvCarname));
		assertEquals("一汽-大众 速腾 2016款 1.6L 自动舒适型", text(main, R.id.tvCarData));
		// Days from today to six months after the date one month back, about five months of days.
		String due = String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), serviced.plusMonths(6)));
		waitFor(() -> days(main).equals(due));

		click(main, R.id.lin_fragment_home_addcar);
		SelectCarActivity again = next(main, SelectCarActivity_.class);
		waitFor(() -> find(again.expandlist, CAMRY) != null);
		// Only the chosen car's row shows ivSelect.
		assertEquals(View.VISIBLE, row(again.expandlist, SAGITAR).findViewById(R.id.ivSelect).getVisibility());
		assertEquals(View.GONE, row(again.expandlist, CAMRY).findViewById(R.id.ivSelect).getVisibility());
	}

	@Test
	public void deleteCarsFromMineAndTheChosenOneResetsTheHomeCard() throws Exception {
		MainActivity main = loggedInMain("北京市");
		serverCar(10101, 1, "京A12345", "2016-01-01", "");
		serverCar(20201, 2, "京B54321", "2015-06-01", "2016-01-01");
		// The car chosen here is the one whose deletion later resets the home card.
		choose(main, SAGITAR);
		click(main, R.id.ct_activity_main_message);
		click(main, R.id.lvMyCar);
		SelectCarActivity mine = next(main, SelectCarActivity_.class);
		// In the list opened from lvMyCar, a tap on a car opens a popup holding the delete item.
		tap(mine, CAMRY);
		tap(popup(), "删  除");
		waitForToast("删除成功");
		assertEquals("新车|大众|" + SAGITAR, shown(mine.expandlist));
		// Deleting a car other than the chosen one leaves the home card as it was.
		assertEquals("大众", text(main, R.id.tvCarname));

		// Reset so the next wait is not met by the first deletion's toast.
		ShadowToast.reset();
		tap(mine, SAGITAR);
		tap(popup(), "删  除");
		waitForToast("删除成功");
		assertEquals("", shown(mine.expandlist));
		assertEquals("添加爱车", text(main, R.id.tvCarname));
		// With the chosen car gone, the card goes back to its no-car texts.
		assertEquals("添加车辆，享受更多服务", text(main, R.id.tvCarData));
		JSONObject cars = new JSONObject(call("startAction/queryUserCar.do", "UserId",
				UserBaseInfo.getInstance().getUserId()));
		assertEquals(0, cars.getJSONArray("NewCar").length() + cars.getJSONArray("TwoCar").length());
	}

	@Test
	public void recordAMaintenanceDate() throws Exception {
		MainActivity main = loggedInMain("北京市");
		click(main, R.id.rel_home_fragment_baoyang);
		// Without a chosen car this entry only shows a toast.
		assertEquals("请先选择汽车", toast());
		serverCar(10101, 1, "京A12345", LocalDate.now().minusMonths(8).toString(), "");
		choose(main, SAGITAR);
		// Six months after a date eight months back already lies two months in the past, and the
		// card shows 0 rather than a negative count.
		waitFor(() -> days(main).equals("0"));

		click(main, R.id.rel_home_fragment_baoyang);
		MaintenanceRecordActivity record = next(main, MaintenanceRecordActivity_.class);
		// The next-service text shown when no record has been saved yet.
		assertEquals("下次保养内容：更换机油、机油滤清器", text(record, R.id.tvNextDate));
		assertEquals(LocalDate.now().toString(), text(record, R.id.tvDate));
		// Taps the 1st of this month on the calendar: the weekday row, then the weeks.
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		View calendar = record.findViewById(R.id.monthDateView);
		// getValue gives Monday 1 to Sunday 7; % 7 turns Sunday into 0, so columns run from
		// Sunday. E.g. a month starting on Wednesday gives column 3.
		int column = first.getDayOfWeek().getValue() % 7;
		// x is the middle of that column: (column + 0.5) × width / 7. y = 1.5 × height / 7 is the
		// middle of the second of seven rows, the first week under the weekday row.
		drag(calendar, (column + 0.5f) * calendar.getWidth() / 7, 1.5f * calendar.getHeight() / 7, 0, 1);
		assertEquals(first.toString(), text(record, R.id.tvDate));

		click(record, R.id.tvBaocun);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// performClick is true only when the button has a listener, so this both confirms the save
		// and checks a listener is attached.
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		waitForToast("提交成功");
		// After saving, the card counts six months from the 1st of this month.
		String due = String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), first.plusMonths(6)));
		waitFor(() -> days(main).equals(due));
		record.finish();
		click(main, R.id.rel_home_fragment_baoyang);
		MaintenanceRecordActivity later = next(main, MaintenanceRecordActivity_.class);
		// With one record saved, the next-service text lists one more item.
		assertEquals("下次保养内容：更换机油、机油滤清器、空气滤清器", text(later, R.id.tvNextDate));
	}

	@Test
	public void queryTheChosenCarsViolationsAndOpenPayment() throws Exception {
		MainActivity main = loggedInMain("北京市");
		click(main, R.id.rel_home_fragment_weizhang);
		assertEquals("请先选择汽车", toast());
		serverCar(10101, 1, "京A12345", "2016-01-01", "");
		choose(main, SAGITAR);
		click(main, R.id.rel_home_fragment_weizhang);
		IllegalinquiryActivity illegal = next(main, IllegalinquiryActivity_.class);
		waitFor(() -> text(illegal, R.id.tvNumber).length() > 0);
		// The summary counts three violations, two of them unhandled, from the server's data for
		// this car.
		assertEquals("共有3项违章,未处理有2项", text(illegal, R.id.tvNumber));
		// Rows in list order, each giving the item, time, points and state.
		assertEquals("不按导向车道行驶|2016-03-02 08:15|扣2分|未处理|机动车违反禁止标线指示|2016-02-18 17:40|扣3分|未处理"
				+ "|违反规定停放|2016-01-09 12:05|扣0分|已处理", shown(illegal.listView));
		// The right side of the title bar opens the payment screen.
		assertTrue(illegal.getRightLinearLayout().performClick());
		IllegalpaymentaActivity pay = next(illegal, IllegalpaymentaActivity_.class);
		assertNotNull(find(pay.getWindow().getDecorView(), "违章缴费"));
	}
}
