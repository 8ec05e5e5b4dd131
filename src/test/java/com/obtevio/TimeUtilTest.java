package com.obtevio;

import static org.junit.Assert.assertEquals;

import com.obtevio.database.UserProfile;
import com.obtevio.util.TimeUtil;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class TimeUtilTest {

    @Test
    public void timezoneFixMovesALateMessageToTheNextDayOnce() {
        // A UTC default zone makes the result the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        UserProfile.updateProfile(null, null, (byte) 1, true);
        UserProfile.setTimezoneOffset((byte) 8);
        Calendar utc = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so the time is exactly 20:00 UTC.
        utc.clear();
        utc.set(2026, Calendar.DECEMBER, 10, 20, 0);
        long date = utc.getTime().getTime();
        // 20:00 UTC plus the offset of 8 hours is 04:00 on 11 December, one day later.
        assertEquals("2026-12-11", TimeUtil.formatDate(date));
        assertEquals("04:00", TimeUtil.formatTime(date));
    }
}
