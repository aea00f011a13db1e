/*
 * Replacement of the app's own server (not to be had here): startAction/*.do — the city list,
 * the three-level car catalogue (brand → series, grouped by maker → model), the user's cars,
 * their maintenance and their traffic violations. Cars and maintenance records are kept in
 * memory; the rest comes from the data files cities.txt, carcatalog.txt (pictures from
 * pictures.txt), maintain.txt and violations.txt.
 */
package stubserver;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class StartActions {

	/** A car of a user (addCar.do). */
	private static final class Car {
		int carId;
		String userId;
		int carTypeId;
		int ident;
		String carNumber;
		String engineNumber;
		String frameno;
		int travelKm;
		String lssuingData;
		String insuranceData;
		int maintainId;
	}

	/** The maintenance record of a car: the last service and how many were recorded. */
	private static final class Maintain {
		int id;
		int carId;
		String lastDate;
		int done;
	}

	/** carcatalog.txt read into its three levels. */
	private static final class Catalog {
		/** brand id → {id, initial, name, picture} */
		final Map<Integer, String[]> brands = new LinkedHashMap<Integer, String[]>();
		/** series id → {id, brand id, group title, name} */
		final Map<Integer, String[]> series = new LinkedHashMap<Integer, String[]>();
		/** model id → {id, series id, name} */
		final Map<Integer, String[]> models = new LinkedHashMap<Integer, String[]>();

		Catalog(List<String> lines) {
			for (String line : lines) {
				String[] f = line.split("\\|");
				String[] row = new String[f.length - 1];
				System.arraycopy(f, 1, row, 0, row.length);
				Map<Integer, String[]> level = "brand".equals(f[0]) ? brands : "series".equals(f[0]) ? series : models;
				level.put(Integer.valueOf(row[0]), row);
			}
		}

		String[] brandOfSeries(String[] s) {
			return brands.get(Integer.valueOf(s[1]));
		}
	}

	private final Store store;
	private final Map<Integer, Car> cars = new LinkedHashMap<Integer, Car>();
	private final Map<Integer, Maintain> maintains = new LinkedHashMap<Integer, Maintain>();

	private StartActions(Store store) {
		this.store = store;
	}

	public static void register(StubServer server) {
		StartActions a = new StartActions(server.store);
		server.register("startAction/queryCity.do", a::queryCity);
		server.register("startAction/queryCarTypeIndex.do", a::queryCarTypeIndex);
		server.register("startAction/queryCarTypeTitle.do", a::queryCarTypeTitle);
		server.register("startAction/queryCarType.do", a::queryCarType);
		server.register("startAction/addCar.do", a::addCar);
		server.register("startAction/queryUserCar.do", a::queryUserCar);
		server.register("startAction/deleteCar.do", a::deleteCar);
		server.register("startAction/queryMaintain.do", a::queryMaintain);
		server.register("startAction/addMaintain.do", a::addMaintain);
		server.register("startAction/queryIllegal.do", a::queryIllegal);
	}

	private static Map<String, Object> status(int status) {
		return Json.obj("status", status);
	}

	private Catalog catalog() throws IOException {
		return new Catalog(store.lines("carcatalog.txt"));
	}

	/** Items grouped by their initial letter, in letter order: [{Letter, CityData:[...]}]. */
	private static List<Object> byLetter(Map<String, List<Object>> groups) {
		List<Object> data = new ArrayList<Object>();
		for (Map.Entry<String, List<Object>> e : groups.entrySet()) {
			data.add(Json.obj("Letter", e.getKey(), "CityData", e.getValue()));
		}
		return data;
	}

	/** The cities of cities.txt by initial letter. */
	private Map<String, Object> queryCity(Req req) throws IOException {
		Map<String, List<Object>> groups = new TreeMap<String, List<Object>>();
		for (String line : store.lines("cities.txt")) {
			String[] f = line.split("\\|");
			groups.computeIfAbsent(f[0], k -> new ArrayList<Object>()).add(Json.obj("CityName", f[1]));
		}
		if (groups.isEmpty()) {
			return status(1);
		}
		return Json.obj("status", 0, "data", byLetter(groups));
	}

	/** Level 1: the brands by initial letter (the app reads them from "CityData" too). */
	private Map<String, Object> queryCarTypeIndex(Req req) throws IOException {
		Map<String, List<Object>> groups = new TreeMap<String, List<Object>>();
		for (String[] b : catalog().brands.values()) {
			groups.computeIfAbsent(b[1], k -> new ArrayList<Object>()).add(Json.obj("CarTypeId", Integer.valueOf(b[0]),
					"CarName", b[2], "Photo", store.picture(b[3], req.baseUrl())));
		}
		if (groups.isEmpty()) {
			return status(1);
		}
		return Json.obj("status", 0, "data", byLetter(groups));
	}

	/** Level 2: the series of the brand named QueyCarName, grouped by maker (CarTypeTitle). */
	private Map<String, Object> queryCarTypeTitle(Req req) throws IOException {
		Catalog c = catalog();
		String brandName = req.get("QueyCarName");
		Map<String, List<Object>> groups = new LinkedHashMap<String, List<Object>>();
		for (String[] s : c.series.values()) {
			String[] b = c.brandOfSeries(s);
			if (b != null && b[2].equals(brandName)) {
				groups.computeIfAbsent(s[2], k -> new ArrayList<Object>())
						.add(Json.obj("CarTypeId", Integer.valueOf(s[0]), "CarName", s[3]));
			}
		}
		// A brand with no series answers status 1 (no data).
		if (groups.isEmpty()) {
			return status(1);
		}
		List<Object> data = new ArrayList<Object>();
		for (Map.Entry<String, List<Object>> e : groups.entrySet()) {
			data.add(Json.obj("CarTypeTitle", e.getKey(), "TitleContent", e.getValue()));
		}
		return Json.obj("status", 0, "data", data);
	}

	/** Level 3: the models of the series CarTypeNumber. */
	private Map<String, Object> queryCarType(Req req) throws IOException {
		Catalog c = catalog();
		String[] s = c.series.get(req.getInt("CarTypeNumber", -1));
		if (s == null) {
			return status(1);
		}
		String[] b = c.brandOfSeries(s);
		String photo = b == null ? "" : store.picture(b[3], req.baseUrl());
		List<Object> data = new ArrayList<Object>();
		for (String[] m : c.models.values()) {
			if (m[1].equals(s[0])) {
				data.add(Json.obj("CarName", m[2], "CarTypeId", Integer.valueOf(m[0]), "Photo", photo));
			}
		}
		if (data.isEmpty()) {
			return status(1);
		}
		return Json.obj("status", 0, "data", data);
	}

	/** yyyy-MM-dd of a date text, or null when it is no date. */
	private static String date(String text) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		try {
			return f.format(f.parse(text));
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * A new car of UserId: model CarTypeId (level 3), Ident 1 new / 2 used, plate, engine and
	 * frame numbers, mileage, purchase date LssuingData and, for a used car, InsuranceData. Its
	 * maintenance record starts at the purchase date.
	 */
	private Map<String, Object> addCar(Req req) throws IOException {
		if (store.user(req.get("UserId")) == null) {
			return status(1);
		}
		int model = req.getInt("CarTypeId", -1);
		int ident = req.getInt("Ident", 0);
		String lssuing = date(req.get("LssuingData"));
		String insurance = req.get("InsuranceData").isEmpty() ? "" : date(req.get("InsuranceData"));
		String km = req.get("TravelKM");
		if (!catalog().models.containsKey(model) || (ident != 1 && ident != 2) || lssuing == null
				|| insurance == null || (ident == 2 && insurance.isEmpty())
				|| req.get("CarNumber").isEmpty() || req.get("EngineNumber").isEmpty()
				|| (!km.isEmpty() && !km.matches("\\d{1,9}"))) {
			return status(2);
		}
		Car car = new Car();
		car.carId = store.nextId();
		car.userId = req.get("UserId");
		car.carTypeId = model;
		car.ident = ident;
		car.carNumber = req.get("CarNumber");
		car.engineNumber = req.get("EngineNumber");
		car.frameno = req.get("Frameno");
		car.travelKm = km.isEmpty() ? 0 : Integer.parseInt(km);
		car.lssuingData = lssuing;
		car.insuranceData = insurance;
		Maintain m = new Maintain();
		m.id = store.nextId();
		m.carId = car.carId;
		m.lastDate = lssuing;
		car.maintainId = m.id;
		cars.put(car.carId, car);
		maintains.put(m.id, m);
		return status(0);
	}

	/** A car as queryUserCar answers it, named from the catalogue: brand, maker, series, model. */
	private Map<String, Object> carJson(Car car, Catalog c, String baseUrl) throws IOException {
		String[] m = c.models.get(car.carTypeId);
		String[] s = m == null ? null : c.series.get(Integer.valueOf(m[1]));
		String[] b = s == null ? null : c.brandOfSeries(s);
		return Json.obj("CarId", car.carId, "UserId", car.userId, "CarTypeId", car.carTypeId,
				"CarName", b == null ? "" : b[2], "CarName1", s == null ? "" : s[2], "CarName2", s == null ? "" : s[3],
				"CarName3", m == null ? "" : m[2], "Photo", b == null ? "" : store.picture(b[3], baseUrl),
				"CarNumber", car.carNumber, "EngineNumber", car.engineNumber, "Ident", car.ident,
				"TravelKM", car.travelKm, "LssuingData", car.lssuingData, "InseuranceData", car.insuranceData);
	}

	/** The cars of UserId: new ones (Ident 1) in NewCar, used ones in TwoCar. */
	private Map<String, Object> queryUserCar(Req req) throws IOException {
		String userId = req.get("UserId");
		if (store.user(userId) == null) {
			return status(1);
		}
		Catalog c = catalog();
		List<Object> newCars = new ArrayList<Object>();
		List<Object> usedCars = new ArrayList<Object>();
		for (Car car : cars.values()) {
			if (car.userId.equals(userId)) {
				(car.ident == 1 ? newCars : usedCars).add(carJson(car, c, req.baseUrl()));
			}
		}
		return Json.obj("status", 0, "NewCar", newCars, "TwoCar", usedCars);
	}

	/** Deletes car CarId of UserId with its maintenance record. */
	private Map<String, Object> deleteCar(Req req) {
		Car car = cars.get(req.getInt("CarId", -1));
		if (car == null || !car.userId.equals(req.get("UserId"))) {
			return status(1);
		}
		cars.remove(car.carId);
		maintains.remove(car.maintainId);
		return status(0);
	}

	/** The service due after the record's last one: {months, content} from maintain.txt, in turn. */
	private String[] nextService(Maintain m) throws IOException {
		List<String> plan = store.lines("maintain.txt");
		return plan.get(m.done % plan.size()).split("\\|", 2);
	}

	/** The next maintenance of car CarId: the record Id, the date it is due and what it is. */
	private Map<String, Object> queryMaintain(Req req) throws IOException, ParseException {
		Car car = cars.get(req.getInt("CarId", -1));
		Maintain m = car == null ? null : maintains.get(car.maintainId);
		if (m == null) {
			return status(1);
		}
		String[] next = nextService(m);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar due = Calendar.getInstance();
		due.setTime(f.parse(m.lastDate));
		due.add(Calendar.MONTH, Integer.parseInt(next[0]));
		return Json.obj("status", 0, "data", Collections.singletonList(Json.obj("Id", m.id, "CarId", car.carId,
				"MaintainDate", f.format(due.getTime()), "Content", next[1])));
	}

	/** Records a service done on MaintainDate for record Id; the next one is counted from it. */
	private Map<String, Object> addMaintain(Req req) {
		Maintain m = maintains.get(req.getInt("Id", -1));
		if (m == null) {
			return status(1);
		}
		String done = date(req.get("MaintainDate"));
		if (done == null) {
			return status(2);
		}
		m.lastDate = done;
		m.done++;
		return status(0);
	}

	/** The violations of car CarId's plate in violations.txt, newest first; Id is the line's place. */
	private Map<String, Object> queryIllegal(Req req) throws IOException {
		Car car = cars.get(req.getInt("CarId", -1));
		if (car == null) {
			return status(1);
		}
		String plate = car.carNumber.replace(" ", "").toUpperCase();
		List<String> lines = store.lines("violations.txt");
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < lines.size(); i++) {
			String[] f = lines.get(i).split("\\|");
			if (f[0].replace(" ", "").toUpperCase().equals(plate)) {
				data.add(Json.obj("Id", i + 1, "CarId", car.carId, "IllegalTime", f[1], "Address", f[2],
						"Content", f[3], "Price", Integer.valueOf(f[4]), "Score", Integer.valueOf(f[5]),
						"State", Integer.valueOf(f[6])));
			}
		}
		data.sort(Comparator.comparing((Map<String, Object> v) -> (String) v.get("IllegalTime")).reversed());
		return Json.obj("status", 0, "data", data);
	}
}
