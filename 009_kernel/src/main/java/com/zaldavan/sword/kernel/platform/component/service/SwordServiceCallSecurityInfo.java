/*
 * Immutable pair of compiled regular expressions, one matching a call source and one matching its
 * permitted destinations, fixed at construction.
 */
package com.zaldavan.sword.kernel.platform.component.service;

import java.util.regex.Pattern;

public class SwordServiceCallSecurityInfo
{
    public final Pattern source;
    public final Pattern perimitDestination;


    public SwordServiceCallSecurityInfo(Pattern source, Pattern perimitDestination)
    {
        this.source = source;
        this.perimitDestination = perimitDestination;
    }
}
