/*
 * Empty marker interface; alarm events implement it through AbsSwordAlarmEvent.
 */
package com.zaldavan.sword.monitor.runtime.event;

public interface ISwordEvent {

}
