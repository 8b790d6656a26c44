/*
 * Converts times held as Unix seconds in an int into text, and text back into seconds, and renders
 * second counts as Chinese durations. The SimpleDateFormat patterns use the device's default time
 * zone, while getTodayInt works in a fixed UTC+8 offset. Each method builds its own formatter, so
 * no state is shared between calls.
 */
package com.norvavel.xiamentaxi.tom;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Tom 处理时间相关的工具类
 */

public class TomTime {
    /**
     * 获取10位现在的时间戳
     */
    public static int getNowInt(){
        // The padding to 10 digits changes nothing for current times, which are already 10 digits
        // long in seconds, so the parsed value equals the seconds count.
        String timeString =String.format("%010d",
                System.currentTimeMillis()/1000);
        return Integer.valueOf(timeString);
    }

    public static int getTodayInt(){
        Long now = System.currentTimeMillis();
        Long oneDayLong = 1000 * 60 * 60 * 24L;
        Long timeZoneLong = 1000 * 60 * 60 * 8L;
        // Subtracting (now + 8h) mod one day goes back to the last 00:00 in UTC+8 whatever the
        // device zone is; for example, 10:00 in UTC+8 goes back 10 hours.
        Long zeroClockLong = now - (now + timeZoneLong) % oneDayLong;//至0时0刻的毫秒数
        String timeString = zeroClockLong + "";
        // Cutting the last three digits of the millisecond value is the same as dividing by 1000,
        // which gives seconds.
        timeString = timeString.substring(0, timeString.length() - 3);
        return Integer.valueOf(timeString);
    }

    //获取时间字符串
    public static String getTimeStringByInt0(int time){
        // The seconds are widened to long before multiplying by 1000, so the millisecond value
        // cannot overflow an int.
        long millis = Long.parseLong(String.valueOf(time)) * 1000;
        Date date = new Date(millis);
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = sdf.format(date);
        return dateString;
    }
    public static String getTimeStringDateByInt(int time){
        long millis = Long.parseLong(String.valueOf(time)) * 1000;
        Date date = new Date(millis);
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = sdf.format(date);
        return dateString;
    }
    /**
     * Compact 14-digit form with no separators, the same layout intTimeToStr1 produces.
     */
    public static String getTimeStringByInt1(int time){
        long millis = Long.parseLong(String.valueOf(time)) * 1000;
        Date date = new Date(millis);
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = sdf.format(date);
        return dateString;
    }

    /**
     * intTime 转 String类型
     * @param time
     * @return
     */
    public static String intTimeToStr(Integer time){
        // The L suffix makes the product a long; a null time throws NullPointerException when it
        // is unboxed.
        long millis = time * 1000L;
        String res="";
        Timestamp timestamp = new Timestamp(millis);
        //以("yyyy-MM-dd HH:mm:ss")的格式输出
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            res = sdf.format(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String dateToStamp(String s) throws ParseException {
        //对应日期的格式
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // An unparsable string throws ParseException to the caller; valid input is read in the
        // default time zone.
        Date date = simpleDateFormat.parse(s);
        long ts = date.getTime();
        res = String.valueOf(ts);
        // The first 10 characters of a 13-digit millisecond count are the whole seconds.
        res = res.substring(0, 10);
        return res;
    }

    public static String intTimeToStr1(Integer time){
        long millis = time * 1000L;
        String res="";
        Timestamp timestamp = new Timestamp(millis);
        //以("yyyyMMddHHmmss")的格式输出
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            res = sdf.format(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 秒转时间，只返回秒的部分
     * @param second
     * @return
     */
    public static String secondConvertHourMinSecond(Long second){
        // Returns "00:00:00" for null or negative input; otherwise only the leftover seconds with
        // 秒, so 3725 gives "5秒" and 120 gives an empty string.
        if (second == null || second < 0) {
            return "00:00:00";
        } else {
            long hour = second / 3600;
            long minute = (second % 3600) / 60;
            long second2 = second % 60;
            String secondInfo = second2 > 0 ? second2 + "秒" : "";
            return secondInfo;
        }
    }

    /**
     * 秒转时间 时分
     * @param second
     * @return
     */
    public static String secondConvertHourMin(Long second){
        // 3725 gives "1小时2分钟". Zero minutes is left out after whole hours, so 3600 gives "1小时", and
        // shown as "1分钟" under an hour, so 30 gives "1分钟".
        if (second == null || second < 0) {
            // Null or negative input gets the same "00:00:00" text as secondConvertHourMinSecond.
            return "00:00:00";
        } else {
            long hour = second / 3600;
            long minute = (second % 3600) / 60;
            String hourInfo = hour > 0 ? (hour + "小时") : "";
            String minuteInfo = minute > 0 ? minute + "分钟" : (hour > 0 ? "" : "1分钟");
            return hourInfo + minuteInfo;
        }
    }
}
