// Stand-in for RongCloud IMKit's RongDateUtils (no registry serves the SDK): the time a
// conversation row shows for a message sent at a given moment.
package io.rong.imkit.utils;

import android.content.Context;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RongDateUtils {
    /** Today "HH:mm", yesterday "昨天", earlier this year "M月d日", before that "yyyy/M/d". */
    public static String getConversationListFormatDate(long time, Context context) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String pattern;
        if (sameDay(then, now)) pattern = "HH:mm";
        else if (sameDay(then, yesterday)) return "昨天";
        else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) pattern = "M月d日";
        else pattern = "yyyy/M/d";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(then.getTime());
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
