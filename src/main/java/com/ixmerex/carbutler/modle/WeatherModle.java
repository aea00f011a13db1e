/*
 * Plain bean for one city's weather. The day's readings sit at the top level, with a list of Index
 * entries for the life indices and one WeatherAqi for air quality, each nested type a bean of its
 * own. It has accessors only, and unset fields stay null or 0.
 */
package com.ixmerex.carbutler.modle;

import java.util.List;

/**
 * The weather of a city (天气), from weather/query.
 */
public class WeatherModle {

	private String City; // 城市
	private String Date; // 日期
	private String Week; // 星期
	private String Weather; // 天气
	/**
	 * The three temperatures are whole numbers; 0 is also what an unset one reads, so a real 0
	 * cannot be told from a missing one here.
	 */
	private int Temp; // 当前温度
	private int Temphigh; // 最高温度
	private int Templow; // 最低温度
	private int Img; // 天气图标编号 (w0-w39)
	private String Updatetime; // 更新时间
	/**
	 * Stays null when never set; callers must check before iterating.
	 */
	private List<Index> Index; // 生活指数
	private WeatherAqi Weatherapi; // 空气质量

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public String getWeek() {
		return Week;
	}

	public void setWeek(String week) {
		Week = week;
	}

	public String getWeather() {
		return Weather;
	}

	public void setWeather(String weather) {
		Weather = weather;
	}

	public int getTemp() {
		return Temp;
	}

	public void setTemp(int temp) {
		Temp = temp;
	}

	public int getTemphigh() {
		return Temphigh;
	}

	public void setTemphigh(int temphigh) {
		Temphigh = temphigh;
	}

	public int getTemplow() {
		return Templow;
	}

	public void setTemplow(int templow) {
		Templow = templow;
	}

	public int getImg() {
		return Img;
	}

	public void setImg(int img) {
		Img = img;
	}

	public String getUpdatetime() {
		return Updatetime;
	}

	public void setUpdatetime(String updatetime) {
		Updatetime = updatetime;
	}

	public List<Index> getIndex() {
		return Index;
	}

	public void setIndex(List<Index> index) {
		Index = index;
	}

	public WeatherAqi getWeatherapi() {
		return Weatherapi;
	}

	public void setWeatherapi(WeatherAqi weatherapi) {
		Weatherapi = weatherapi;
	}

	/**
	 * 生活指数
	 */
	public static class Index {

		/**
		 * Each entry pairs an index name with its value and an explanation, all kept as text.
		 */
		private String Iname; // 指数名称
		private String Ivalue; // 指数值
		private String Detail; // 说明

		public String getIname() {
			return Iname;
		}

		public void setIname(String iname) {
			Iname = iname;
		}

		public String getIvalue() {
			return Ivalue;
		}

		public void setIvalue(String ivalue) {
			Ivalue = ivalue;
		}

		public String getDetail() {
			return Detail;
		}

		public void setDetail(String detail) {
			Detail = detail;
		}
	}

	/**
	 * 空气质量
	 */
	public static class WeatherAqi {

		/**
		 * Only the advice text is held in this type; no air quality figures are kept.
		 */
		private String Measure; // 建议

		public String getMeasure() {
			return Measure;
		}

		public void setMeasure(String measure) {
			Measure = measure;
		}
	}
}
