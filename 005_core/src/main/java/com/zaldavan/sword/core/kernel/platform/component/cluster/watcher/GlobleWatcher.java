/*
 * Session-level watcher given to the ZooKeeper constructor; it only prints each event's path and
 * type.
 */
package com.zaldavan.sword.core.kernel.platform.component.cluster.watcher;

import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;

/**
 * 
 * 
 *         GLOBLE WATCHER
 */
public class GlobleWatcher implements Watcher {

	@Override
	public void process(WatchedEvent event) {
		System.out.println(event.getPath() + " 触发了：" + event.getType() + " 事件");
	}

}
