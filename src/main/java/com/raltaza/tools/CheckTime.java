package com.raltaza.tools;

/**
 * Remembers when a list's data was loaded. DataOverTime(true) stamps now and returns true.
 * DataOverTime(false) returns true (and stamps now) when nothing was stamped yet or the stamp is
 * more than 3 minutes old; otherwise false.
 */
public class CheckTime {
    long dataTime = 0;

    public boolean DataOverTime(boolean again) {
        long now = System.currentTimeMillis();
        if (again || dataTime == 0 || now - dataTime > 180000L) {
            dataTime = now;
            return true;
        }
        return false;
    }
}
