/*
 * Static helpers for hashing and comparing long strings and for formatting and parsing dates. The
 * locale-bound formats are built lazily by init() from the app's configured locale, and each
 * method that uses them first checks locale for null. The timestamp and chat API formats are fixed
 * to English and are built when the class loads. Parse failures print a stack trace and return a
 * fallback value instead of throwing.
 */
package com.melvovio.boost.helpers;

import android.content.Context;
import android.text.format.DateFormat;

import com.melvovio.boost.App;
import com.melvovio.boost.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtil {
	
	private static final int MAX_STRING_BLOCK_SIZE = 400000;
	
	private static Locale locale;
	private static SimpleDateFormat timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	private static SimpleDateFormat fromDate;
	private static SimpleDateFormat toDate;
	private static SimpleDateFormat hourFormat;
	private static SimpleDateFormat timeFormat;
	private static SimpleDateFormat timeMonthFormat;
	private static SimpleDateFormat chatApiTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	
	
	/**
	 * Strings shorter than the block size use the plain hash. Longer ones are cut into 400000-char
	 * blocks whose hashes are summed with int wraparound, and each step is logged. A 900000-char
	 * string sums blocks of 400000, 400000 and 100000 chars, so the result differs from
	 * hashCode().
	 */
	public static int smartHashCode(String s1){
		if(s1.length() < MAX_STRING_BLOCK_SIZE){
			return s1.hashCode();
		}
		int code = s1.substring(0, MAX_STRING_BLOCK_SIZE).hashCode();
		
		Logger.log(Logger.Type.INFO, "HashCode", "block hash = " + code);
		
		String temp = s1.substring(MAX_STRING_BLOCK_SIZE);
		while(!temp.isEmpty()){
			if(temp.length() > MAX_STRING_BLOCK_SIZE){
				int blockHash = temp.substring(0, MAX_STRING_BLOCK_SIZE).hashCode();
				Logger.log(Logger.Type.INFO, "HashCode", "block hash = " + blockHash);
				code += blockHash;
				Logger.log(Logger.Type.INFO, "HashCode", "result = " + code);
				temp = temp.substring(MAX_STRING_BLOCK_SIZE);
			}else{
				int blockHash = temp.hashCode();
				Logger.log(Logger.Type.INFO, "HashCode", "block hash = " + blockHash);
				code += blockHash;
				Logger.log(Logger.Type.INFO, "HashCode", "result = " + code);
				temp= "";
			}
		}
		
		return code;
	}
	
	/**
	 * Checks length first, then compares char by char and logs the first differing index and both
	 * chars.
	 */
	public static boolean smartEqual(String s1, String s2){
		if(s1.length() != s2.length()){
			return false;
		}
		char[] arr1 = s1.toCharArray();
		char[] arr2 = s2.toCharArray();
		for(int i=0 ; i<arr1.length ; i++){
			if(arr1[i] != arr2[i]){
				Logger.log(Logger.Type.INFO, "HashCode", "i = " + i);
				Logger.log(Logger.Type.INFO, "HashCode", "arr1[i] = " + arr1[i]);
				Logger.log(Logger.Type.INFO, "HashCode", "arr2[i] = " + arr2[i]);
				return false;
			}
		}
		return true;
	}

	public static String formatDateToString(final Date date) {
		return DateFormat.format("yyyy-MM-dd HH:mm:ss", date).toString();
	}

	public static String getLogFileDate() {
		Date date = new Date();
		return DateFormat.format("yyyy-MM-dd", date).toString();
	}
	
	public static String formatSlotDate(long date) {
		if(locale == null) init();
		return fromDate.format(date);
	}
	
	/**
	 * Parses a yyyy-MM-dd date to epoch millis. Unparsable input returns 0.
	 */
	public static long getSlotTimestamp(String date){
		if(locale == null) init();
		
		try {
			return toDate.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static long getTimestamp(String date){
		try {
			return timestamp.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * True when the date is on or after local midnight today, so future dates count too. A parse
	 * failure gives false.
	 */
	public static boolean isSlotToday(String date){
		if(locale == null) init();
		
		try {
			Calendar calendar = Calendar.getInstance();
	        calendar.set(Calendar.MILLISECOND, 0);
	        calendar.set(Calendar.SECOND, 0);
	        calendar.set(Calendar.MINUTE, 0);
	        calendar.set(Calendar.HOUR_OF_DAY, 0);
	        
	        long slotDate = toDate.parse(date).getTime();
	        long today = calendar.getTimeInMillis();
			return slotDate >= today; 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private static void init() {
		locale = App.getApp().getResources().getConfiguration().locale;
		fromDate = new SimpleDateFormat("d MMM yyyy", locale);
		toDate = new SimpleDateFormat("yyyy-MM-dd", locale);
		
		hourFormat = new SimpleDateFormat("hh:mm aa", locale);
		timeFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aa", locale);
		timeMonthFormat = new SimpleDateFormat("MMM d, hh:mm aa", locale);
	}
	
	public static boolean compareStrings(String s1, String s2) {
		if (s1 == null || s2 == null)
			return s1 == null && s2 == null;
		
		return s1.equals(s2);
	}
	
	/**
	 * Picks a format by age. An earlier year gives the full date and time, the previous
	 * day-of-year gives the yesterday label plus the hour, earlier days this year give month, day
	 * and hour, and anything else gives only the hour. Because days are compared by day-of-year,
	 * Dec 31 viewed on Jan 1 takes the earlier-year branch.
	 */
	public static String formatChatTime(Context context, long timestamp){
		if(locale == null) init();
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		Calendar today = Calendar.getInstance();
		int dayNumber = calendar.get(Calendar.DAY_OF_YEAR);
		int day = today.get(Calendar.DAY_OF_YEAR);
		
		if(calendar.get(Calendar.YEAR) < today.get(Calendar.YEAR)){
			return timeFormat.format(new Date(timestamp));
		}
		if(dayNumber < day){
			//days before
			if(dayNumber == day-1){
				return context.getString(R.string.yesterday_at) + 
						" " + hourFormat.format(new Date(timestamp));
			}
			return timeMonthFormat.format(new Date(timestamp));
		}else{
			return hourFormat.format(new Date(timestamp));
		}
	}
	
	public static String toChatApiTime(long timestamp){
		return chatApiTimeFormat.format(new Date(timestamp));
	}
	
	/**
	 * A parse failure returns the current time rather than 0.
	 */
	public static long fromChatApiTime(String date){
		try {
			return chatApiTimeFormat.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return new Date().getTime();
	}
	
	/**
	 * Drops a fraction whose first five digits are zeros. For example, 3.0 becomes 3 and 2.000001
	 * becomes 2, while 3.05 stays as it is.
	 */
	public static String doubleNumberToSting(double val){
		String value = Double.toString(val);
		if(value.contains(".0")){
			try{
				String decimal = value.split("\\.")[1];
				for(int i=0 ; i<decimal.length() && i<5 ; i++){
					if(decimal.charAt(i) != '0'){
						return value;
					}
				}
				return value.substring(0, value.indexOf("."));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return value;
	}
}
