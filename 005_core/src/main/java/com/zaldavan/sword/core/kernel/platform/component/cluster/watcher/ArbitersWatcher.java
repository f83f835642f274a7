/*
 * Reacts to child changes under the arbiters node by re-reading the children, picking the lowest
 * sorted name as the arbiter and printing it with its stored session id. Every event type is also
 * logged.
 */
package com.zaldavan.sword.core.kernel.platform.component.cluster.watcher;

import java.util.Collections;
import java.util.List;

import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;

/**
 * 
 * 监控仲裁者节点事件，取排序后的第一个子节点作为仲裁者 ARBITERS WATCHER
 * 
 */
public class ArbitersWatcher implements Watcher {
	private ZooKeeper zk;

	public ArbitersWatcher(ZooKeeper zk) {
		this.zk = zk;
	}

	@Override
	public void process(WatchedEvent event) {
		if (Watcher.Event.EventType.NodeChildrenChanged.equals(event.getType())) {
			String path;
			try {
				path = event.getPath();
				// A ZooKeeper watch fires once, so passing this re-arms the watcher for the next
				// change.
				List<String> members = zk.getChildren(path, this);
				if (members != null && members.size() > 0) {
					// Sequential suffixes are zero-padded, so string order matches creation order,
					// e.g. arbiter_0000000003 before arbiter_0000000010.
					Collections.sort(members);
					String arbiter = members.get(0);

					byte[] bytes = zk.getData(path + "/" + arbiter, false, null);
					String content = new String(bytes);
					System.out.println(arbiter + " ： " + content);
				}
			} catch (KeeperException | InterruptedException e) {
				e.printStackTrace();
			}

		}

		System.out.println(event.getPath() + " 触发了：" + event.getType() + " 事件");

	}

}
