package com.dranomex.weblogger.yammer.comparator;

import com.dranomex.weblogger.yammer.bean.YammerPostInfo;

import java.util.Comparator;

/**
 * Comparatore dei messaggi di Yammer in base all'id della discussione.
 *
 */
public class YammerPostInfoComparator implements Comparator<YammerPostInfo> {

    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(YammerPostInfo o1, YammerPostInfo o2) {
        // Sorts ascending by thread id. Comparing boxed values avoids the overflow that
        // subtracting two large ids could cause.
        return Integer.valueOf(o1.getThreadId()).compareTo(Integer.valueOf(o2.getThreadId()));
    }
}
