/*
 * Approves an async marking only when both the execution time and the wait between finishing and
 * fetching the result are at least 50, and the smaller of the two is at least one sixteenth of the
 * larger.
 */
package com.zaldavan.sword.core.kernel.platform.component.service.async.analysiser;

public class SingleCostAnalysiser extends AbsSwordServiceCallCostAnalysiser {

    public boolean analysis(String parentService,
                              String serviceName,
                              long startTime,
                              long endTime,
                              long getResultTime) {
        if (parentService == null) {
            return false;
        }
        long standard = 50;
        long execTime = endTime - startTime;
        long getResultIntervalTime = getResultTime - endTime;

        if (execTime < standard || getResultIntervalTime < standard) {
            return false;
        }
        if (execTime >= getResultIntervalTime) {
            // Shifting right by 4 divides by 16: exec 800 with interval 60 passes because 60 >=
            // 50, while exec 1000 with interval 60 fails because 60 < 62.
            if (getResultIntervalTime >= (execTime >> 4)) {
                return true;
            }
        } else {
            if (execTime >= (getResultIntervalTime>>4)) {
                return true;
            }
        }

        return false;
    }
}
