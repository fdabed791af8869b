/*
 * Collects static helpers for an Android app: string checks, money formatting from cents, phone
 * and password validation, date and time formatting and parsing, file-size formatting, spannable
 * text styling and a few device queries. Most methods build a fresh SimpleDateFormat or
 * DecimalFormat on each call. The shared msFormat and msShortFormat serve the methods that handle
 * "yyyy-MM-dd HH:mm:ss" and "HH:mm:ss" strings. Two methods open a network connection and read the
 * server's Date header, so they block until it answers. No call order is required; the only
 * internal delegation is isPhoneNumberValid to isPhoneLegal and cleanSharedPreference to
 * deleteFilesByDirectory.
 */
package com.dallatro.androidtounity.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Log tag used only by the debug output of checkHasSdcard.
     */
    private static final String TAG = "CommonUtils";

    /**
     * Shared full date-time formatter used by getNowTime, getNowTime2 and compareDateLong;
     * Locale.CHINA fixes formatting conventions regardless of the device locale.
     */
    private static final SimpleDateFormat msFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * Shared time-of-day formatter used by strToTimeLongEx and compareDateShort; parsed values
     * fall on the epoch day, so only the time of day differs between them.
     */
    private static final SimpleDateFormat msShortFormat = new SimpleDateFormat(
            "HH:mm:ss", Locale.CHINA);


    /**
     * 判断字符串是否有内容（非null、非空白、不为"null"/"NULL"）
     *
     * @param str
     * @return 有内容返回true
     */
    public static boolean isVoid(String str) {
        // Trimming happens before the comparisons, so " null " gives false, while "Null" gives
        // true because only the two listed casings are excluded.
        if (str != null && !str.trim().equals("")
                && !str.trim().equals("null") && !str.trim().equals("NULL")) {
            return true;
        }
        return false;
    }


    /**
     * 分转元
     *
     * @param salary
     * @return
     */
    public static String changeF2Y(int salary) {
        if (salary == 0) {
            return "¥0.00";
        }
        // Dividing by 100.0 forces floating-point division so the cents survive; for example 12345
        // formats as "¥123.45" and -5 as "¥-0.05".
        double test = salary / 100.0;
        String result = "¥"
                + new DecimalFormat("0.00").format(test);

        return result;
    }


    /**
     * 转换金额小数点，元。
     */
    public static String changeF2Yu(String amount) {
        // This default is returned whenever the input fails isVoid, so null, blank or "null" all
        // yield "0.00".
        String rest = "0.00";

        if (isVoid(amount)) {
            // Double.valueOf throws NumberFormatException for non-numeric text that passed isVoid;
            // "1999" becomes 19.99 and formats as "19.99".
            double dataN = Double.valueOf(amount) / 100;
            rest = new DecimalFormat("0.00").format(dataN);
        }
        return rest;
    }

    /**
     * 转换金额无小数点
     *
     * @return
     */
    public static String changeF2YuNoDecimalPoint(String amount) {
        String rest = "0.00";

        if (isVoid(amount)) {
            double dataN = Double.valueOf(amount) / 100;
            // Scales cents to yuan the same way as changeF2Yu and differs only in the pattern
            // handed to DecimalFormat.
            rest = new DecimalFormat("").format(dataN);
        }
        return rest;
    }


    //时间转换
    public static String changeTimeLong2Sdf(long timeMillis) {
        // Formats in the default time zone as month and day with unit characters, then a 24-hour
        // hour and minute.
        Date date = new Date(timeMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        return sdf.format(date);
    }

    public static String changeTimeLong2Time(long timeMillis) {
        Date date = new Date(timeMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    private static boolean isChinaPhoneLegal(String str) {
        // Mainland numbers are 11 digits: a three-digit prefix of 13x, 15x to 19x, or 147, then
        // exactly eight digits; "13812345678" matches, "14212345678" does not.
        String regExp = "^((13[0-9])|(15[0-9])|(16[0-9])|(19[0-9])|(18[0-9])|(17[0-9])|(147))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    private static boolean isHKPhoneLegal(String str) {
        // Eight digits starting with 5, 6, 8 or 9; "91234567" matches, "71234567" does not.
        String regExp = "^(5|6|8|9)\\d{7}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 大陆或香港手机号校验
     */
    public static boolean isPhoneLegal(String str) {
        return isChinaPhoneLegal(str) || isHKPhoneLegal(str);
    }


    /**
     * 手机号格式校验
     *
     * @param phoneNumber
     * @return
     */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        // Rejecting null and empty here keeps a null from reaching Pattern.matcher, which would
        // throw.
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        return isPhoneLegal(phoneNumber);
    }

    /**
     * 将HH:mm格式的字符串转为Date
     *
     * @param strDate
     * @return Date
     */
    public static Date strToTimeLong(String strDate) {
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
        // The ParsePosition overload returns null instead of throwing when the text does not
        // match; a successful result falls on the epoch day in the default time zone.
        ParsePosition pos = new ParsePosition(0);
        Date strtodate = fmt.parse(strDate, pos);
        return strtodate;
    }

    /**
     * 将HH:mm:ss格式的字符串转为Date
     *
     * @param strDate
     * @return Date
     */
    public static Date strToTimeLongEx(String strDate) {
        ParsePosition pos = new ParsePosition(0);
        // Uses the shared msShortFormat; as in strToTimeLong, a failed parse yields null rather
        // than an exception.
        Date strtodate = msShortFormat.parse(strDate, pos);
        return strtodate;
    }


    /*
    秒级时间戳转成日期字符串
     */
    public static String timeStamp2Date(String seconds) {
        // Null, empty or the literal "null" give an empty string; other non-numeric text still
        // throws from Long.valueOf.
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd\u00a0HH:mm");
        // Appending "000" turns seconds into milliseconds as text, so "60" becomes 60000 ms; the
        // no-break space keeps a TextView from wrapping between date and time.
        return sdf.format(new Date(Long.valueOf(seconds + "000")));
    }

    /**
     * 获取当前日期时间，格式"yyyy-MM-dd HH:mm:ss"
     *
     * @return 格式化好当前日期的时间串
     */
    public static String getNowTime() {
        Date date = new Date();
        // Produces the same output as getNowTime2; both format the current instant through
        // msFormat.
        return msFormat.format(date);
    }


    /**
     * 获取当前时间的时间戳
     *
     * @return
     */
    public static String getTimeStamp() {
        // Integer division truncates to whole seconds, the unit timeStamp2Date expects.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 获取当前日期时间，格式"yyyy-MM-dd HH:mm:ss"
     *
     * @return 格式化好当前日期的时间串
     */
    public static String getNowTime2() {
        Date date = new Date(System.currentTimeMillis());
        return msFormat.format(date);
    }

    /**
     * 获取当前日期，格式"yyyy-MM-dd"
     *
     * @return 格式化好当前日期的时间串
     */
    public static String getStringDateShort() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String dateString = formatter.format(currentTime);
        return dateString;
    }


    /**
     * 将时间格式化为短时间HH:mm:ss格式的字符串
     *
     * @param time 时间，毫秒数
     * @return 格式化好的时间字符串
     */
    public static String getTimeShortByTime(String time) {
        // The argument is a millisecond count written as decimal text; Long.parseLong throws on
        // null or non-numeric input.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        String timeString = formatter.format(new Date(Long.parseLong(time)));
        return timeString;
    }


    /**
     * 将长时间格式时间转换为字符串 yyyy-MM-dd HH:mm:ss
     *
     * @param time
     * @return
     */
    public static String getTime(long time) {
        Date currentTime = new Date(time);
        // Uses the default locale and time zone, unlike msFormat, which fixes Locale.CHINA.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datestr = formatter.format(currentTime);
        return datestr;
    }

    /**
     * 按指定格式格式化时间，先减去默认时区偏移
     *
     * @param time
     * @param pattern
     * @return
     */
    public static String formatTime(long time, String pattern) {

        // Subtracting the raw offset and then formatting in the default zone cancels that offset,
        // so a duration prints as elapsed time; at UTC+8, 90000 ms with "mm:ss" gives "01:30".
        Date date = new Date(time - TimeZone.getDefault().getRawOffset());
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);

    }


    /**
     * 判断第一个时间是否晚于第二个时间（yyyy-MM-dd HH:mm:ss）
     *
     * @param firstTime
     * @param seconTime
     * @return boolean
     */
    public static boolean compareDateLong(String firstTime, String seconTime) {

        boolean after;
        try {

            // Both strings must parse with msFormat; a parse failure returns false, and equal
            // times also return false because after is strict.
            after = msFormat.parse(firstTime).after(
                    msFormat.parse(seconTime));


        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        return after;
    }

    /**
     * 判断第一个时间是否晚于第二个时间（HH:mm:ss）
     *
     * @param firstTime
     * @return boolean
     */
    public static boolean compareDateShort(String firstTime, String seconTime) {

        boolean after;
        try {

            // Both times fall on the same epoch day, so the comparison is purely by time of day:
            // "23:00:00" counts as after "01:00:00".
            after = msShortFormat.parse(firstTime).after(
                    msShortFormat.parse(seconTime));

        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        return after;
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    public static String getTimeShort() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss",
                Locale.CHINA);
        Date curDate = new Date();
        String str = formatter.format(curDate);

        return str;
    }


    /**
     * 获取当前真实时间
     *
     * @return
     */
    public static String getCurrentRealTime() {
        String webUrl = null;
        try {
            long currentTime = System.currentTimeMillis();
            // Reads the device clock, not a server; null comes back only if formatting throws.
            webUrl = new SimpleDateFormat("HH:mm").format(new Date(currentTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return webUrl;
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    public static String getCurrentTime() {
        String webUrl = null;
        try {
            // The time comes from the HTTP Date header of a remote server, so it does not depend
            // on the device clock.
            URL url = new URL("http://www.ntsc.ac.cn");//取得资源对象
            URLConnection uc = url.openConnection();//生成连接对象
            uc.connect(); //发出连接
            // getDate returns 0 when the response carries no Date header, which would format as
            // the epoch time of day in the local zone.
            long ld = uc.getDate();
            // Only the header is needed, so the connection is released without reading the body.
            if (uc instanceof HttpURLConnection) {
                ((HttpURLConnection) uc).disconnect();
            }
            DateFormat formatter = new SimpleDateFormat("HH:mm");

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(ld);
            // Any exception, such as no network, leaves the result null, so callers must handle
            // null.
            webUrl = formatter.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return webUrl;
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    public static String getCurrentDateTime() {
        String webUrl = null;
        try {
            // Same header-based approach as getCurrentTime, over HTTPS and with the date included;
            // null on any failure.
            URL url = new URL("https://www.baidu.com");//取得资源对象
            URLConnection uc = url.openConnection();//生成连接对象
            uc.connect(); //发出连接
            long ld = uc.getDate();
            if (uc instanceof HttpURLConnection) {
                ((HttpURLConnection) uc).disconnect();
            }
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(ld);
            webUrl = formatter.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return webUrl;
    }

    /**
     * 将小数点转为一位
     *
     * @param score
     * @return String
     */
    public static String getScore(BigDecimal score) {
        // DecimalFormat rounds half-even by default, so 2.25 gives "2.2" and 2.35 gives "2.4".
        DecimalFormat dcmFmt = new DecimalFormat("0.0");
        return dcmFmt.format(score);
    }

    public static String getIntScore(int score) {
        // Zero is special-cased because "#.0" has no required integer digit and would print ".0";
        // 5 gives "5.0".
        if (score == 0) {
            return "0.0";
        }
        DecimalFormat dcmFmt = new DecimalFormat("#.0");
        return dcmFmt.format(score);
    }


    /**
     * 元结尾
     *
     * @param text
     * @return SpannableString
     */
    public static SpannableString getChange(String text) {
        // The span starts at text.length(), so only the appended unit character is drawn at half
        // size; "12" becomes "12元" with the last character halved.
        String text1 = text + "元";

        SpannableString spannableString = new SpannableString(text1);
        RelativeSizeSpan sizeSpan2 = new RelativeSizeSpan(.5f);
        // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the end of the span would also take the
        // half size.
        spannableString.setSpan(sizeSpan2, text.length(), spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * 个
     *
     * @param changce
     * @return String
     */
    public static String getCions(String changce) {
        // Pattern "0" rounds to a whole number half-even, so "2.5" gives "2" and "3.5" gives "4";
        // new BigDecimal throws NumberFormatException on non-numeric text.
        DecimalFormat df = new DecimalFormat("0");
        String text = changce;
        String money = df.format(new BigDecimal(text));
        String text1 = money + "个";

        SpannableString spannableString = new SpannableString(text1);
        RelativeSizeSpan sizeSpan2 = new RelativeSizeSpan(.5f);
        spannableString.setSpan(sizeSpan2, money.length(), spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return money;
    }


    /**
     * 隐藏键盘
     *
     * @param id
     */
    public static void hideSoftKeyboard(TextView id) {
        // isActive reports whether any view is currently active in the input method; hiding is
        // attempted only then.
        InputMethodManager imm = (InputMethodManager) id.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // Hiding by the window token works whichever view in that window holds focus; flag 0
            // adds no conditions.
            imm.hideSoftInputFromWindow(id.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 验证密码 长度6到12个字符
     *
     * @param password
     * @return boolean
     */
    public static boolean validPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }

        // Accepts lengths 6 through 12 inclusive; a five-character or thirteen-character string
        // fails.
        if (password.length() <= 5 || password.length() >= 13) {
            return false;
        }

        for (int i = 0; i < password.length(); i++) {

            // Any ASCII space anywhere rejects the password.
            String fh = password.substring(i, (i + 1));
            if (fh.equals(" ")) {
                return false;
            }
        }
        // Characters in U+4E00 to U+9FA5 reject the password; the pattern has no groups, so
        // groupCount is 0 and nu grows by one per match.
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher matcher = pattern.matcher(password);
        int nu = 0;
        while (matcher.find()) {
            for (int j = 0; j <= matcher.groupCount(); j++) {
                nu = nu + 1;
            }
        }

        if (nu > 0) {
            return false;
        }

        // 只允许字母和数字
        for (int i = 0; i < password.length(); i++) {
            char ch = password.charAt(i);
            // Character.isLetterOrDigit is Unicode-aware, so letters of other scripts pass this
            // loop while punctuation and symbols fail.
            if (!Character.isLetterOrDigit(ch)) {
                return false;
            }
            if (Character.isDigit(ch)) {
                continue;
            }
        }

        return true;
    }


    /**
     * 判断是否有摄像头
     */
    public static boolean hasCamera(Context mContext) {
        PackageManager packageManager = mContext.getPackageManager();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // MATCH_DEFAULT_ONLY keeps only activities accepting the default category, so the result
        // reports whether some app can handle image capture rather than whether camera hardware
        // exists.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }


    // 清理用户数据
    public static void cleanSharedPreference(Context context) {
        // Builds the shared-preferences directory from a fixed app-data path plus the package
        // name; only entries directly inside it are deleted.
        File fileDir = new File("/data/data/" + context.getPackageName()
                + "/shared_prefs");
        deleteFilesByDirectory(fileDir);
    }

    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            // A non-empty subdirectory would fail File.delete and stay in place, since the loop
            // does not recurse.
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }


    public static String getDeviceUUID(Context mContext) {
        // Reads the ANDROID_ID secure setting as a string; no UUID is generated.
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * 检查是否存在外存卡
     *
     * @return 是否存在外存卡:true-存在;false-不存在
     */
    public static boolean checkHasSdcard() {
        String cardStatus = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount reports false.
        if (cardStatus.equals(Environment.MEDIA_MOUNTED)) {
            Log.d(TAG, "checkHasSdcard TRUE");
            return true;
        } else {
            Log.d(TAG, "checkHasSdcard FALSE");
            return false;
        }
    }


    /**
     * 字符串转化成long型
     *
     * @param strTime 字符串
     * @return Long 型
     */
    public static long stringToLong(String strTime) {
        // Null or empty yields 0; other text goes to Long.parseLong, which throws on input such as
        // "12a" or values beyond the long range.
        if (strTime == null || TextUtils.isEmpty(strTime)) {
            return 0L;
        }

        Long classTime = Long.parseLong(strTime);

        return classTime;
    }

    /**
     * 把日期(yyyy-MM-dd)转换为星期几
     *
     * @param str
     * @return String
     */
    public static String getWeek(String str) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cad = Calendar.getInstance();
        try {
            // On a parse failure the exception is only printed and the Calendar keeps the current
            // time, so today's weekday is returned.
            cad.setTime(format.parse(str));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; exactly one branch matches and
        // supplies the name.
        int s = cad.get(Calendar.DAY_OF_WEEK);
        String week = "";
        if (1 == s) {
            week = week + "星期日";
        }
        if (2 == s) {
            week = week + "星期一";
        }
        if (3 == s) {
            week = week + "星期二";
        }
        if (4 == s) {
            week = week + "星期三";
        }
        if (5 == s) {
            week = week + "星期四";
        }
        if (6 == s) {
            week = week + "星期五";
        }
        if (7 == s) {
            week = week + "星期六";
        }
        return week;
    }

    /**
     * 把日期(yyyy-MM-dd)转换为星期几：星期一为1……星期日为7
     *
     * @param str
     * @return int
     */
    public static int getWeekToInt(String str) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cad = Calendar.getInstance();
        try {
            // As in getWeek, a parse failure falls back to the current date.
            cad.setTime(format.parse(str));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        int s = cad.get(Calendar.DAY_OF_WEEK);
        // Remaps so Monday is 1: Sunday (1) becomes 7 and Wednesday (4) becomes 3.
        return s == Calendar.SUNDAY ? 7 : s - 1;
    }

    /**
     * 当前日期按 (年*12+月份)*31+日 计算的数值，每天各不相同
     */
    public static int getDaysByNow() {
        Calendar a = Calendar.getInstance();
        a.setTime(new Date());
        int year = a.get(Calendar.YEAR);
        int month = a.get(Calendar.MONTH); //当前月份
        int day = a.get(Calendar.DATE); //当前所在的月的第几天
        // MONTH is zero-based, and 31 slots per month keep values distinct and increasing by date
        // though not consecutive across months; year 1, month index 0, day 1 gives
        // (12+0)*31+1=373.
        int month1 = (year * 12 + month) * 31 + day;
        return month1;
    }

    /**
     * 指定日期(yyyy-MM-dd)按 (年*12+月份)*31+日 计算的数值，解析失败时使用当前日期
     *
     * @param date
     */

    public static int getDaysByYear(String date) {
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
        Calendar a = Calendar.getInstance();
        try {
            // A parse failure leaves the current date in the Calendar, matching getDaysByNow.
            a.setTime(input.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int year = a.get(Calendar.YEAR);
        int month = a.get(Calendar.MONTH); //月份
        int day = a.get(Calendar.DATE); //所在的月的第几天
        int month1 = (year * 12 + month) * 31 + day;
        return month1;
    }


    /**
     * 把字节数格式化为B/KB/MB/GB/TB，保留两位小数
     *
     * @param num
     * @return
     */
    public static String formatFileSize(double num) {

        double result = 0;

        // Negative input returns "0KB" rather than a byte count.
        if (num < 0) {
            return "0KB";
        }
        result = num / 1024.0;

        if (result < 1) { //B

            // Below 1024 the raw double is concatenated, so 512 prints "512.0B".
            return num + "B";

        }

        double result1 = result / 1024.0;

        if (result1 < 1) {  //KB
            // Rounding mode 4 is ROUND_HALF_UP, and Double.toString feeds the shortest decimal
            // text; 1536 bytes gives "1.50KB".
            return new BigDecimal(Double.toString(result)).setScale(2, 4).toPlainString() + "KB";
        }

        double result2 = result1 / 1024.0;

        if (result2 < 1) {  //MB
            return new BigDecimal(Double.toString(result1)).setScale(2, 4).toPlainString() + "MB";
        }

        double result3 = result2 / 1024.0;

        if (result3 < 1) {  //GB
            return new BigDecimal(Double.toString(result2)).setScale(2, 4).toPlainString() + "GB";
        }

        // This branch passes the double straight to BigDecimal, rounding its exact binary value;
        // there is no larger unit, so bigger sizes show as thousands of TB.
        return new BigDecimal(result3).setScale(2, 4).toPlainString() + "TB";

    }


    //反馈日志时间
    public static String formatReportTime() {
        long time = System.currentTimeMillis();
        // Compact timestamp without separators in the default time zone, so values sort correctly
        // as text.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(new Date(time));
    }


    public static Date strToDateLong(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Parses as UTC+8 regardless of the device zone; on failure the exception is printed and
        // the current time is returned instead.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        Date strtodate = new Date();
        try {
            strtodate = formatter.parse(strDate);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        return strtodate;
    }

    //转换整形
    public static Spannable getIntMoney(long mChange) {
        DecimalFormat df = new DecimalFormat("#");
        // A long is already whole, so "#" just prints its digits; the half-size span covers only
        // the trailing unit, so 50 gives "¥50元" with the last character halved.
        String text = "¥" + df.format(mChange);
        String text1 = text + "元";

        Spannable spannableString = new SpannableString(text1);
        RelativeSizeSpan sizeSpan2 = new RelativeSizeSpan(.5f);
        spannableString.setSpan(sizeSpan2, text.length(), spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * 不同字体颜色
     *
     * @param textView
     * @param content
     */
    public static void setDifferentColor(TextView textView, String content, String color, int start, int end) {

        // start must not exceed end and both must lie within content, or setSpan throws
        // IndexOutOfBoundsException; Color.parseColor throws IllegalArgumentException for an
        // unrecognized color string.
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor(color));//设置文本颜色
        spannableString.setSpan(blackSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//对start到end之间的字符改变颜色
        StyleSpan bs = new StyleSpan(Typeface.BOLD);//设置字体样式
        spannableString.setSpan(bs, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//对start到end之间的字符加粗
        textView.setText(spannableString);
    }

    /**
     * 判断字符串是否为空或空字符串
     *
     * @param paramString
     * @return
     */
    public static boolean isStringEmpty(String paramString) {
        // Null and zero-length strings count as empty, but whitespace-only strings do not, unlike
        // in isVoid.
        if (paramString == null || TextUtils.isEmpty(paramString)) {
            return true;
        } else {
            return false;
        }
    }


    public static int getRandomNumber(int maxValue, int minValue) {
        Random random = new Random();
        // Both bounds are inclusive: nextInt gives 0 to max-min, then min is added, so (10, 3)
        // yields 3 to 10; maxValue below minValue makes the bound non-positive and nextInt throws.
        int result = random.nextInt(maxValue - minValue + 1) + minValue;
        return result;
    }


    public static boolean isListNotEmpty(List<?> list) {
        // Null returns false before size is called.
        if (list != null && list.size() > 0 && !list.isEmpty()) {
            return true;
        }
        return false;
    }
}
