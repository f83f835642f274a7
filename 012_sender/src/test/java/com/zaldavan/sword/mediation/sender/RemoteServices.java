/*
 * Test services that the mediation tests call across servers. Each result or exception message
 * ends in "@" and the name of the server that ran it, so a test can tell whether a call stayed
 * local or went remote. remote_jms_record and remote_ejb_recorded share the static list, so a
 * message sent one way is checked by a call made the other way.
 */
package com.zaldavan.sword.mediation.sender;

import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.utils.SwordSessionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Services of the mediation tests; each answer names the server that ran it. */
@ServiceContainer
public class RemoteServices {

    /** What remote_jms_record received on this server. */
    static final List<String> recorded = new CopyOnWriteArrayList<String>();

    @Service(serviceName = "remote_ws_echo")
    public String wsEcho(String text, int times) {
        // Example: ("ab", 3) on server S gives "ababab@S"; times 0 gives "@S", and a negative
        // times makes String.repeat throw IllegalArgumentException.
        return text.repeat(times) + "@" + SwordServerContext.getServerName();
    }

    @Service(serviceName = "remote_ws_fail")
    public void wsFail(String why) throws SwordBaseCheckedException {
        throw new SwordBaseCheckedException(why + "@" + SwordServerContext.getServerName());
    }

    /** Reads the caller's system context and answers in it. */
    @Service(serviceName = "remote_ws_context")
    public String wsContext(String key) {
        SwordSessionUtils.putTempDataIntoSystemContext("answeredBy", SwordServerContext.getServerName());
        // The put runs first, so asking for key "answeredBy" returns the server's own name twice,
        // e.g. "S@S"; other keys read whatever the caller's context carried.
        return SwordSessionUtils.getTempDataIntoSystemContext(key) + "@" + SwordServerContext.getServerName();
    }

    @Service(serviceName = "remote_ejb_echo")
    public String ejbEcho(String text, int times) {
        return text.repeat(times) + "@" + SwordServerContext.getServerName();
    }

    @Service(serviceName = "remote_ejb_fail")
    public void ejbFail(String why) throws SwordBaseCheckedException {
        throw new SwordBaseCheckedException(why + "@" + SwordServerContext.getServerName());
    }

    @Service(serviceName = "remote_ejb_recorded")
    public ArrayList<String> ejbRecorded() {
        // Hands back a copy as an ArrayList, so the caller gets a snapshot that later records do
        // not change.
        return new ArrayList<String>(recorded);
    }

    @Service(serviceName = "remote_jms_record")
    public void jmsRecord(String text) {
        recorded.add(text + "@" + SwordServerContext.getServerName());
    }

    @Service(serviceName = "local_echo")
    public String localEcho(String text) {
        return text + "@" + SwordServerContext.getServerName();
    }
}
