/*
 * Deprecated started-event listener whose handler does nothing.
 */
package com.zaldavan.sword.mediation.sender.route;

import com.zaldavan.sword.kernel.base.component.ISwordStartedEventListener;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Map;

@Deprecated
public class SwordRemoteRouteInfoListener implements ISwordStartedEventListener {

    /**
     * Ignores its parameters and never throws, so registering it has no effect.
     */
    public void startedEvent(Map<String, String> parameter)
            throws SwordBaseCheckedException {
    }

}
