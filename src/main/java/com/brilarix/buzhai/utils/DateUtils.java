/*
 * Converts between epoch milliseconds and the 14-digit yyyyMMddHHmmss numbers and strings, and
 * renders times for display by comparing them with the current clock. Every formatting method goes
 * through a new SimpleDateFormat in the device's default time zone. Relative labels are chosen
 * first by elapsed milliseconds and then by calendar day and year. It also builds a 30-day pick
 * list and answers two time-of-day window checks.
 */
package com.brilarix.buzhai.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.widget.TextView;

/**
 * 时间工具。服务器和本地数据库里的时间是 yyyyMMddHHmmss 形式的数字（"可读时间"），
 * 显示前先转成毫秒再按各处的格式输出。
 */
public class DateUtils {
	/**
	 * Fourteen digits always fit in a long, which is why readable times can be passed around as
	 * numbers.
	 */
	private static final String READABLE_PATTERN = "yyyyMMddHHmmss";
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
	 */
	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * 可读时间转毫秒，不能解析时返回 0
	 */
	public static long readableTimeToMills(long readableTime) {
		try {
			// The long is turned back into its digits and parsed as local time, e.g.
			// 20150307123000 becomes 12:30:00 on 7 March 2015 in the default zone.
			return new SimpleDateFormat(READABLE_PATTERN).parse(String.valueOf(readableTime)).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 毫秒转可读时间
	 */
	public static long mills2ReadableTime(long mills) {
		// Formatting yields exactly 14 digits for four-digit years, so parsing the result as a
		// long keeps every field, e.g. 2015-03-07 12:30:00 becomes 20150307123000.
		return Long.parseLong(new SimpleDateFormat(READABLE_PATTERN).format(new Date(mills)));
	}

	private static String format(long mills, String pattern) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern).format(new Date(mills));
	}

	private static boolean isSameYear(Calendar c1, Calendar c2) {
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
	}

	private static boolean isSameDay(Calendar c1, Calendar c2) {
		// The year has to match too, since DAY_OF_YEAR alone would equate the same date in
		// different years.
		return isSameYear(c1, c2) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 完整时间：2015-03-07 12:30
	 */
	public static String formatDateTime(long mills) {
		return format(mills, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 列表用：刚刚、x分钟前、x小时前、昨天 12:30、3月7日、2014年3月7日
	 */
	public static String formatDateTime0(long mills) {
		long now = System.currentTimeMillis();
		// A time in the future gives a negative diff, which falls into the first branch.
		long diff = now - mills;
		if (diff < 60 * 1000) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000) {
			// Integer division rounds down, e.g. a diff of 119 seconds gives 1.
			return diff / (60 * 1000) + "分钟前";
		}
		if (diff < 24 * 60 * 60 * 1000) {
			// Example: a diff of 150 minutes is 9,000,000 ms, and dividing by 3,600,000 gives 2.
			return diff / (60 * 60 * 1000) + "小时前";
		}
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(mills);
		Calendar yesterday = Calendar.getInstance();
		// Only times more than 24 hours old reach this point, so a time 25 hours ago reads as
		// yesterday only if it falls on yesterday's calendar date.
		yesterday.add(Calendar.DATE, -1);
		if (isSameDay(time, yesterday)) {
			return "昨天 " + format(mills, "HH:mm");
		}
		if (isSameYear(time, Calendar.getInstance())) {
			return format(mills, "M月d日");
		}
		return format(mills, "yyyy年M月d日");
	}

	/**
	 * 聊天、评论用：今天 12:30、昨天 12:30、3月7日 12:30、2014年3月7日 12:30
	 */
	public static String formatDateTime3(long mills) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(mills);
		Calendar today = Calendar.getInstance();
		// Today shows only the clock time, unlike formatDateTime0, which counts minutes and hours.
		if (isSameDay(time, today)) {
			return format(mills, "HH:mm");
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		if (isSameDay(time, yesterday)) {
			return "昨天 " + format(mills, "HH:mm");
		}
		// A later day in the current year also lands here and is shown with month and day.
		if (isSameYear(time, today)) {
			return format(mills, "M月d日 HH:mm");
		}
		return format(mills, "yyyy年M月d日 HH:mm");
	}

	/**
	 * 日期：2015年3月7日
	 */
	public static String formatDateTime4(long mills) {
		return format(mills, "yyyy年M月d日");
	}

	/**
	 * 消息列表用：03-07 12:30
	 */
	public static String formatDateTime5(long mills) {
		return format(mills, "MM-dd HH:mm");
	}

	/**
	 * 钟点：12:30
	 */
	public static String formatDateTime7(long mills) {
		return format(mills, "HH:mm");
	}

	/**
	 * 可读时间字符串转日期 2015-03-07，不能解析时返回 null
	 */
	public static String formatDateTimeStr(String readableTime) {
		try {
			// parse reads from the start of the string, and a failure returns null before any
			// formatting happens.
			Date date = new SimpleDateFormat(READABLE_PATTERN).parse(readableTime);
			return new SimpleDateFormat("yyyy-MM-dd").format(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 活动时间：可读时间字符串转 3月7日 12:30，不能解析时原样返回
	 */
	public static String getHuoDongtime(String readableTime) {
		try {
			Date date = new SimpleDateFormat(READABLE_PATTERN).parse(readableTime);
			return new SimpleDateFormat("M月d日 HH:mm").format(date);
		} catch (ParseException e) {
			// The unparsed input is returned so the caller still has something to show.
			return readableTime;
		}
	}

	/**
	 * 星期几：周六
	 */
	public static String getWeek4Calender(Calendar calendar) {
		return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 时、分补足两位：5 -> 05
	 */
	public static String getHourOrMin(int num) {
		// Example: 5 gives 05 and 12 gives 12.
		return num < 10 ? "0" + num : String.valueOf(num);
	}

	/**
	 * 从今天起 30 天的日期
	 */
	public static List<Date> get30AllDate() {
		List<Date> dates = new ArrayList<Date>();
		Calendar calendar = Calendar.getInstance();
		// Each Date keeps the current time of day; only the date moves forward by one day per
		// step.
		for (int i = 0; i < 30; i++) {
			// The date is read before the step forward, so the first entry is today.
			dates.add(calendar.getTime());
			calendar.add(Calendar.DATE, 1);
		}
		return dates;
	}

	/**
	 * 与 get30AllDate 一一对应的显示文字：今天、明天、3月9日 周一 ...
	 */
	public static String[] getTodays() {
		String[] days = new String[30];
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < 30; i++) {
			// Indices 0 and 1 get fixed labels, and from index 2 on the label is month, day and
			// weekday of that date.
			if (i == 0) {
				days[i] = "今天";
			} else if (i == 1) {
				days[i] = "明天";
			} else {
				days[i] = format(calendar.getTimeInMillis(), "M月d日") + " " + getWeek4Calender(calendar);
			}
			// The calendar advances on every pass, including the first two, so each index matches
			// the same entry of get30AllDate.
			calendar.add(Calendar.DATE, 1);
		}
		return days;
	}

	/**
	 * 启动后延迟多久上报位置（毫秒），留出定位的时间
	 */
	public static long getSendLatLngTime() {
		return 10 * 1000;
	}

	/**
	 * 现在是否在 11:30 到 13:00 之间（午餐约饭时段）
	 */
	public static boolean is11_30to13() {
		Calendar now = Calendar.getInstance();
		// Minutes since midnight, e.g. 12:15 gives 735, which lies inside [690, 780).
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		return minutes >= 11 * 60 + 30 && minutes < 13 * 60;
	}

	/**
	 * 现在是否在 11:00 到 12:00 之间（约饭选座时段）
	 */
	public static boolean is11to12time(TextView tv_check) {
		Calendar now = Calendar.getInstance();
		// Any minute of hour 11 counts, i.e. from 11:00 through 11:59.
		return now.get(Calendar.HOUR_OF_DAY) == 11;
	}
}
