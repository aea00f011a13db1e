/*
 * Replacement of the third-party weather and driving-limit service the app calls
 * (api.jisuapi.com, not to be had here): jisu/weather/query, jisu/vehiclelimit/city and
 * jisu/vehiclelimit/query, answered in that service's shape ({status, msg, result}, status 0 =
 * success) from today's date and the data files weather.txt and vehiclelimit.txt. Any appkey is
 * taken.
 */
package stubserver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the live service, which reports observed and forecast weather, these answers are computed
 * from the local clock and fixed data files, so the same date and hour always give the same
 * weather, air quality and limits.
 */
public final class Jisu {
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** The service's weather icon numbers (img); 99 = unknown. */
	private static final Map<String, Integer> IMG = new HashMap<String, Integer>();
	static {
		String[] names = { "晴", "多云", "阴", "阵雨", "雷阵雨", "雨夹雪", "小雨", "中雨", "大雨", "暴雨", "阵雪", "小雪",
				"中雪", "大雪", "暴雪", "雾", "扬沙", "霾" };
		int[] codes = { 0, 1, 2, 3, 4, 6, 7, 8, 9, 10, 13, 14, 15, 16, 17, 18, 30, 53 };
		for (int i = 0; i < names.length; i++) {
			IMG.put(names[i], codes[i]);
		}
	}

	/** Air quality bands (HJ 633): upper AQI, quality, level, advice. */
	private static final String[][] AQI_BANDS = {
			{ "50", "优", "一级", "各类人群可正常活动" },
			{ "100", "良", "二级", "极少数异常敏感人群应减少户外活动" },
			{ "150", "轻度污染", "三级", "儿童、老年人及心脏病、呼吸系统疾病患者应减少长时间、高强度的户外锻炼" },
			{ "200", "中度污染", "四级", "儿童、老年人及心脏病、呼吸系统疾病患者避免长时间、高强度的户外锻炼，一般人群适量减少户外运动" },
			{ "300", "重度污染", "五级", "儿童、老年人和心脏病、肺病患者应停留在室内，停止户外运动，一般人群减少户外运动" },
			{ String.valueOf(Integer.MAX_VALUE), "严重污染", "六级", "儿童、老年人和病人应当留在室内，避免体力消耗，一般人群应避免户外活动" } };

	private final Store store;

	private Jisu(Store store) {
		this.store = store;
	}

	public static void register(StubServer server) {
		Jisu j = new Jisu(server.store);
		server.register("jisu/weather/query", j::weather);
		server.register("jisu/vehiclelimit/city", j::limitCities);
		server.register("jisu/vehiclelimit/query", j::limit);
	}

	private static Map<String, Object> fail(int status, String msg) {
		return Json.obj("status", status, "msg", msg, "result", "");
	}

	private static Map<String, Object> ok(Object result) {
		return Json.obj("status", 0, "msg", "ok", "result", result);
	}

	/** The line of a data file whose field at index equals value, split on "|", or null. */
	private String[] row(String file, int index, String value) throws IOException {
		for (String line : store.lines(file)) {
			String[] f = line.split("\\|");
			if (f[index].equals(value)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Today's weather of the city named by "city" (e.g. 北京): the temperatures follow the season
	 * between the city's January and July means, the weather of the day is picked from its
	 * rotation by the day of the year, and the air quality from its AQI, lower on wet days.
	 */
	private Map<String, Object> weather(Req req) throws IOException {
		// Only the city name is read; the real weather query also accepts a city id, city code,
		// location or IP, which this stub ignores, so a request carrying only one of those gets
		// status 201.
		String city = req.get("city");
		if (city.isEmpty()) {
			return fail(201, "城市和城市ID和城市代号都为空");
		}
		String[] f = row("weather.txt", 0, city);
		if (f == null) {
			return fail(202, "城市不存在");
		}
		Calendar now = Calendar.getInstance();
		int day = now.get(Calendar.DAY_OF_YEAR);
		// 0 in mid-January, 1 in mid-July
		double season = (1 - Math.cos(2 * Math.PI * (day - 15) / 365.25)) / 2;
		String[] jan = f[1].split(",");
		String[] jul = f[2].split(",");
		int low = (int) Math.round(Integer.parseInt(jan[0]) + season * (Integer.parseInt(jul[0]) - Integer.parseInt(jan[0])));
		int high = (int) Math.round(Integer.parseInt(jan[1]) + season * (Integer.parseInt(jul[1]) - Integer.parseInt(jan[1])));
		// warmest at 14:00, coolest at 02:00
		double hour = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0;
		int temp = (int) Math.round(low + (high - low) * (1 - Math.cos(2 * Math.PI * (hour - 2) / 24)) / 2);
		String[] rotation = f[4].split(",");
		String weather = rotation[day % rotation.length];
		if (high <= 2 && weather.contains("雨") && !weather.equals("雷阵雨")) {
			weather = weather.replace("雨", "雪");
		}
		boolean wet = weather.contains("雨") || weather.contains("雪");
		double dirt = wet ? 0.6 : weather.equals("霾") || weather.equals("扬沙") ? 2 : 1;
		int aqi = Math.max(10, (int) Math.round(Integer.parseInt(f[3]) * dirt) + (day * 17) % 31 - 15);
		String[] band = AQI_BANDS[0];
		for (String[] b : AQI_BANDS) {
			band = b;
			if (aqi <= Integer.parseInt(b[0])) {
				break;
			}
		}
		Integer img = IMG.get(weather);
		return ok(Json.obj("city", city, "date", new SimpleDateFormat("yyyy-MM-dd").format(now.getTime()),
				"week", WEEK[now.get(Calendar.DAY_OF_WEEK) - 1], "weather", weather, "temp", temp, "temphigh", high,
				"templow", low, "img", img == null ? 99 : img,
				"updatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now.getTime()),
				"index", index(temp, high, wet, aqi),
				"aqi", Json.obj("aqi", aqi, "quality", band[1], "aqiinfo", Json.obj("level", band[2], "measure", band[3]))));
	}

	/** The day's living indices: dressing by the temperature, car washing and sport by rain and air. */
	private static List<Object> index(int temp, int high, boolean wet, int aqi) {
		String dress;
		String dressDetail;
		if (high >= 28) {
			dress = "炎热";
			dressDetail = "天气炎热，宜穿短衫、短裙、短裤等清凉夏季服装。";
		} else if (high >= 20) {
			dress = "舒适";
			dressDetail = "建议穿长袖衬衫、单裤等服装。";
		} else if (high >= 10) {
			dress = "较冷";
			dressDetail = "建议穿夹克、风衣加毛衣等服装，体弱者宜穿大衣。";
		} else {
			dress = "寒冷";
			dressDetail = "天气寒冷，建议穿棉衣、羽绒服等厚实的冬季服装。";
		}
		List<Object> list = new ArrayList<Object>();
		list.add(Json.obj("iname", "穿衣指数", "ivalue", dress, "detail", dressDetail + "现在气温" + temp + "°C。"));
		list.add(Json.obj("iname", "洗车指数", "ivalue", wet ? "不宜" : "适宜",
				"detail", wet ? "有雨雪，路面泥泞，不宜洗车。" : "天气较好，适宜洗车。"));
		boolean sport = !wet && aqi <= 150;
		list.add(Json.obj("iname", "运动指数", "ivalue", sport ? "适宜" : "较不宜",
				"detail", sport ? "天气较好，适宜户外运动。" : "天气或空气不佳，建议在室内运动。"));
		return list;
	}

	/** The cities with driving limits: [{city (code), cityname}]. */
	private Map<String, Object> limitCities(Req req) throws IOException {
		List<Object> result = new ArrayList<Object>();
		for (String line : store.lines("vehiclelimit.txt")) {
			String[] f = line.split("\\|");
			result.add(Json.obj("city", f[0], "cityname", f[1]));
		}
		return ok(result);
	}

	/** Today's limit of the city with code "city": its rule and the tail numbers of the weekday. */
	private Map<String, Object> limit(Req req) throws IOException {
		String city = req.get("city");
		if (city.isEmpty()) {
			return fail(201, "城市为空");
		}
		String[] f = row("vehiclelimit.txt", 0, city);
		if (f == null) {
			return fail(202, "城市不存在");
		}
		Calendar now = Calendar.getInstance();
		int dow = now.get(Calendar.DAY_OF_WEEK);
		// columns 6 to 12: Monday to Sunday
		String number = f[6 + (dow + 5) % 7];
		return ok(Json.obj("city", f[0], "cityname", f[1], "date", new SimpleDateFormat("yyyy-MM-dd").format(now.getTime()),
				"week", WEEK[dow - 1], "time", Arrays.asList(f[2].split(",")), "area", f[3], "summary", f[5],
				"numberrule", f[4], "number", number));
	}
}
