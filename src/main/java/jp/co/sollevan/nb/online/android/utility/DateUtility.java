/*
 * Decides whether a stored day is earlier than today by parsing both strings with the default date
 * format of the device's locale.
 */
package jp.co.sollevan.nb.online.android.utility;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;

public class DateUtility {

    public static boolean dateComparison(String today, String loadDay) {
        if (TextUtils.isEmpty(loadDay)) return true;
        // If either string fails to parse, flg stays 0, so the result is false, the same as for
        // equal dates.
        int flg = 0;
        try {
            flg = DateFormat.getDateInstance().parse(today).compareTo(DateFormat.getDateInstance().parse(loadDay));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (flg > 0) {
            return true;
        } else {
            return false;
        }
    }
}
