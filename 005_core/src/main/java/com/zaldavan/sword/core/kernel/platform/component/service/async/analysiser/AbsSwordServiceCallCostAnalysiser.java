/*
 * Turns the timing of a call from one service into another into a lasting "asynchronous" marking.
 * analysisCost passes the start, end and result-fetch times to the subclass's analysis. When
 * analysis approves, the pair is stored in SwordASyncServiceInfo under the key "parent->child".
 * doIt later looks up the same key to tell whether that pair was marked.
 */
package com.zaldavan.sword.core.kernel.platform.component.service.async.analysiser;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.service.async.analysiser.ISwordServiceCallCostAnalysiser;
import com.zaldavan.sword.core.kernel.platform.component.service.SwordASyncServiceInfo;

abstract class AbsSwordServiceCallCostAnalysiser implements ISwordServiceCallCostAnalysiser {

    public final void analysisCost(String parentService,
                                   String serviceName,
                                   long startTime,
                                   long endTime,
                                   long getResultTime) {
        if (analysis(parentService,serviceName,startTime,endTime,getResultTime)) {
            putASyncService(parentService,serviceName);
        }
    }

    abstract boolean analysis(String parentService,
                              String serviceName,
                              long startTime,
                              long endTime,
                              long getResultTime);

    private final void putASyncService(String parentService,String serviceName) {
        // The buffer size is both name lengths plus 2 for the "->" separator; for example, "A" and
        // "B" give the key "A->B".
        String name = new StringBuilder(parentService.length() +2 + serviceName.length()) .append(parentService) .append("->") .append(serviceName) .toString();
        SwordASyncServiceInfo.putASyncService(name);
    }

    public final boolean doIt(String parentService,String serviceName) throws SwordBaseCheckedException {
        // A call with no parent service is never reported as asynchronous, and this check also
        // keeps parentService.length() from being called on null.
        if (parentService == null) {
            return false;
        }
        // The key must be built exactly as in putASyncService, or marked pairs would never be
        // found.
        return SwordASyncServiceInfo.isASyncService(
                new StringBuilder(parentService.length() +2 + serviceName.length()) .append(parentService) .append("->") .append(serviceName) .toString());
    }
}
