/*
 * On a child change under memberShip, re-reads and re-watches the children and prints each member
 * name with its data, which SwordClusterManager writes as the server's local IP. Any event is then
 * logged.
 */
package com.zaldavan.sword.core.kernel.platform.component.cluster.watcher;

import java.util.List;

import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;

/**
 * 
 * 
 *         MEMBER SHIP WATCHER
 */
public class MemberShipWatcher implements Watcher {
	private ZooKeeper zk;

	public MemberShipWatcher(ZooKeeper zk) {
		this.zk = zk;
	}

	@Override
	public void process(WatchedEvent event) {
		if (Watcher.Event.EventType.NodeChildrenChanged.equals(event.getType())) {
			String path;
			try {
				path = event.getPath();
				// Re-registering is needed here because a ZooKeeper watch is spent after one
				// notification.
				List<String> members = zk.getChildren(path, this);

				for (String m : members) {
					byte[] bytes = zk.getData(path + "/" + m, false, null);
					String content = new String(bytes);
					System.out.println(m + " ： " + content);
				}
			} catch (KeeperException | InterruptedException e) {
				e.printStackTrace();
			}

		}

		System.out.println(event.getPath() + " 触发了：" + event.getType() + " 事件");
	}

}
