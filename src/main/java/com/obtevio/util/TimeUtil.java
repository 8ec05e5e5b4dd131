package com.obtevio.util;

import com.obtevio.database.Keyed;
import com.obtevio.database.UserProfile;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Util class for timestamp.
 * 
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Quick sort implement.
     * 
     * @param vector the objects to be sorted.
     * @param leftIndex the start index.
     * @param rightIndex the end index (exclusive).
     * @param order sort order. -1 indicate
     * descending order, 1 indicate ascending order.
     * @param keyType the type of the key. 0 indicate
     * String, 1 indicate long.
     */
    public static void quickSort(final Vector vector, final int leftIndex, 
            final int rightIndex, final int order, final int keyType) {
        // Sorts the half-open range from leftIndex up to rightIndex. Elements must be Keyed, with
        // String keys for keyType 0 and Long keys for keyType 1.
        int left = leftIndex;
        int right = rightIndex - 1;

        // Empty ranges return here. A one-element range passes once with no swap and recurses into
        // two empty ranges.
        if (left >= rightIndex) {
            return;
        }

        // The pivot starts at the midpoint; for example, indexes 0 and 5 give 2.
        int sepIndex = (leftIndex + rightIndex) / 2;

        while (true) {
            while (left < sepIndex) {
                if (compareKeys((Keyed) vector.elementAt(left),
                        (Keyed) vector.elementAt(sepIndex), order, keyType) > 0) {
                    break;
                } else {
                    left++;
                }
            }
            while (right > sepIndex) {
                if (compareKeys((Keyed) vector.elementAt(sepIndex),
                        (Keyed) vector.elementAt(right), order, keyType) > 0) {
                    break;
                } else {
                    right--;
                }
            }
            if (left >= right) {
                break;
            }
            swap(vector, left, right);
            // When a swap moves the pivot itself, sepIndex follows it, so the pivot ends at
            // sepIndex and both recursive calls leave it out.
            if (left == sepIndex) {
                sepIndex = right;
            } else if (sepIndex == right) {
                sepIndex = left;
            }
        }

        quickSort(vector, leftIndex, sepIndex,  order, keyType);
        quickSort(vector, sepIndex + 1, rightIndex, order, keyType);
    }

    /**
     * Implement the comparison function. The order
     * parameter can change the order and make the
     * sort method support both ascending and descending order.
     * 
     * @param item1 the first object to be compared.
     * @param item2 the second object to be compared.
     * @param order the order.
     * @param keyType the type of the key.
     * @return the comparison result.
     */
    private static long compareKeys(Keyed item1, Keyed item2,
            final int order, final int keyType) {
        switch (keyType) {
            case 0:
                final String key1 = (String) item1.key();
                final String key2 = (String) item2.key();
                // Multiplying by order flips the sign, so -1 sorts descending.
                return order * key1.compareTo(key2);
            case 1:
                final Long l1 = (Long) item1.key();
                final Long l2 = (Long) item2.key();
                // The result is a long so the key difference is not cut to int. With order -1 and
                // keys 5 and 3, the result is -2.
                return order * (l1 - l2);
            default:
        }
        // Unknown key types compare equal. No element then compares greater, so no swaps occur.
        return 0;
    }

    /**
     * Swap two elements in the vector.
     * 
     * @param vector the data.
     * @param index1 index of object 1.
     * @param index2 index of object 2.
     */
    private static void swap(final Vector vector, final int index1,
            final int index2) {
        Object o1 = vector.elementAt(index1);
        vector.setElementAt(vector.elementAt(index2), index1);
        vector.setElementAt(o1, index2);
    }

    /**
     * Calculate the date object from timestamp.
     * 
     * @param stampValue timestamp value.
     * @return date.
     */
    public static String formatDate(final long stampValue) {
        String str = "";
        Date date = new Date(stampValue);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The offset is applied before any field is read, so the date it produces reflects the
        // shifted hour.
        applyTimezoneOffset(calendar);

        str += calendar.get(Calendar.YEAR);
        str += '-';

        // Calendar months start at 0, so January gives 0 and prints as "01".
        str += twoDigits(calendar.get(Calendar.MONTH) + 1);
        str += '-';

        str += twoDigits(calendar.get(Calendar.DAY_OF_MONTH));
        return str;
    }

    /**
     * Calculate the date-time object from timestamp.
     * 
     * @param stampValue timestamp value.
     * @return date-time.
     */
    public static String formatTime(final long stampValue) {
        String str = "";
        Date date = new Date(stampValue);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        applyTimezoneOffset(calendar);

        str += twoDigits(calendar.get(Calendar.HOUR_OF_DAY));
        str += ':';

        str += twoDigits(calendar.get(Calendar.MINUTE));
        return str;
    }

    /**
     * User may be in different time zone, we need fix
     * from this situation.
     * 
     * @param calendar the base calendar.
     */
    private static void applyTimezoneOffset(Calendar calendar) {
        if (UserProfile.getInstance().isTimezoneFix()) {

            // The offset is counted in whole hours added to the hour of day. For example, hour 10
            // with offset -2 gives 8.
            int hoursOfDay = calendar.get(Calendar.HOUR_OF_DAY)
                    + UserProfile.getInstance().getTimezoneOffset();

            // the calendar rolls hours past 23 (or below 0) into the day itself
            calendar.set(Calendar.HOUR_OF_DAY, hoursOfDay);
        }
    }

    /**
     * Add a leading 0 for one digital number.
     * 
     * @param n one digital number.
     * @return two digital string, such as '08'.
     */
    private static String twoDigits(final int n) {
        if (n < 10) {
            return "0" + n;
        } else {
            return "" + n;
        }
    }

    /**
     * Output log in console.
     * 
     * @param log the debug log.
     */
    public static void log(final String log) {
        System.out.println(log);
    }

}
