/*
 * Joins this process to a ZooKeeper-coordinated cluster. The private constructor builds the node
 * paths from the cluster name, then init connects with a GlobleWatcher, ensures /sword and
 * /sword/<clusterName> exist, and registers the server. Registration adds two nodes: an ephemeral
 * memberShip child named by the session id and holding the local IP, and an ephemeral sequential
 * arbiters child holding the session id. A MemberShipWatcher and an ArbitersWatcher are set on the
 * two parents first. getInstance keeps one shared instance, so the first call's arguments decide
 * the cluster for the process.
 */
package com.zaldavan.sword.core.kernel.platform.component.cluster;

import com.zaldavan.sword.core.kernel.platform.component.cluster.watcher.ArbitersWatcher;
import com.zaldavan.sword.core.kernel.platform.component.cluster.watcher.GlobleWatcher;
import com.zaldavan.sword.core.kernel.platform.component.cluster.watcher.MemberShipWatcher;
import com.zaldavan.sword.core.kernel.platform.component.utils.SystemUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;

/**
 * 
 * SWORD CLUSTER MANAGER
 * 
 */
public class SwordClusterManager {
	private String clusterName;
	private String connectString;
	private int sessionTimeout;
	private ZooKeeper zk;

	private String rootPath = "/sword";
	private String groupPath = null;
	private String memberShipPath = null;

	/**
	 * Filled from the live session in init before registration; it names this server's memberShip
	 * node, so session 42 gives /sword/clusterName1/memberShip/42.
	 */
	private long sessionID = 0l;

	private static SwordClusterManager instance = null;

	/**
	 * 
	 * 私有构造器，不能直接使用原因是要保证单例
	 * 
	 * @param clusterName
	 * @param connectString
	 * @param sessionTimeout
	 * @throws Exception
	 */
	private SwordClusterManager(String clusterName, String connectString, int sessionTimeout) throws Exception {
		this.clusterName = clusterName;
		this.connectString = connectString;
		this.sessionTimeout = sessionTimeout;

		// For clusterName1 this yields /sword/clusterName1 and /sword/clusterName1/memberShip.
		// Both must be set before init, because every ZooKeeper call uses them.
		this.groupPath = rootPath + "/" + this.clusterName;
		this.memberShipPath = groupPath + "/memberShip";

		init();
	}

	/**
	 * 
	 * 初始化环境
	 * 
	 * @throws IOException
	 * @throws KeeperException
	 * @throws InterruptedException
	 */
	private void init() throws IOException, KeeperException, InterruptedException {
		/**
		 * 1、先获取zookeeper实例，并进行初始化
		 */
		Watcher watcher = new GlobleWatcher();
		// Created first because every later step in init calls through this.zk.
		this.zk = new ZooKeeper(this.connectString, this.sessionTimeout, watcher);

		/**
		 * 2、创建根目录/sword ； /sword/clusterName1 一个Group目录
		 * 
		 */
		createClusterGroup();
		/**
		 * 3、同级子节点下创建一个子节点，用于表示自身机器的IP。这个路径起名叫做member-ship
		 * 
		 * 4、在内容节点上注册一个对成员变化事件的watcher
		 * 
		 */
		sessionID = zk.getSessionId();
		registerCurServerToCluster();

		String clientStr = zk.toString();
		StringTokenizer token = new StringTokenizer(clientStr);
		Map<String, String> info = new HashMap<String, String>();
		while (token.hasMoreElements()) {
			String temp = token.nextToken();
			String[] kv = temp.split(":");
			info.put(kv[0], kv[1]);
		}

		String local = info.get("local");
	}

	/**
	 * 
	 * 创建根目录/sword，以及根节点下以当前集群名称命名的分组节点（clusterName1,clusterName2,……）
	 * 
	 */
	private void createClusterGroup() throws KeeperException, InterruptedException {
		// 创建根目录
		Stat stat = zk.exists(this.rootPath, false);
		// Parents are persistent so they outlive this session. The root is handled first because
		// ZooKeeper cannot create a child whose parent is missing.
		if (stat == null) {
			zk.create(this.rootPath, null, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
		}

		stat = zk.exists(this.groupPath, false);
		if (stat == null) {
			zk.create(this.groupPath, null, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
		}

	}

	/**
	 * 
	 * 将当前的服务器注册到集群的服务组中
	 * 
	 * @throws InterruptedException
	 * @throws KeeperException
	 */
	private void registerCurServerToCluster() throws KeeperException, InterruptedException {
		String localIP = SystemUtils.getLocalIP();
		Stat stat = zk.exists(this.memberShipPath, false);
		if (stat == null) {
			zk.create(this.memberShipPath, null, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
		}
		// The children watch is set before this server's own node is created, so that create
		// already fires NodeChildrenChanged on the MemberShipWatcher.
		zk.getChildren(this.memberShipPath, new MemberShipWatcher(zk));

		// An ephemeral node is removed when this session ends, so a stopped server drops out of
		// memberShip and the watcher sees the change.
		zk.create(this.memberShipPath + "/" + this.sessionID, localIP.getBytes(), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);

		String arbiterPath = this.groupPath + "/arbiters";
		stat = zk.exists(arbiterPath, false);
		if (stat == null) {
			zk.create(arbiterPath, null, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
		}

		zk.getChildren(arbiterPath, new ArbitersWatcher(zk));

		// ZooKeeper appends a zero-padded counter to arbiter_, so names sort in creation order and
		// ArbitersWatcher treats the lowest as the arbiter.
		zk.create(arbiterPath + "/arbiter_", String.valueOf(sessionID).getBytes(), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL_SEQUENTIAL);
	}

	public static SwordClusterManager getInstance(String clusterName, String connectString, int sessionTimeout) {
		// If the constructor throws, the exception is only printed and null is returned. The field
		// stays null, so the next call tries again with its own arguments.
		if (instance == null) {
			try {
				instance = new SwordClusterManager(clusterName, connectString, sessionTimeout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		SwordClusterManager.getInstance("clusterName1", "10.12.10.95:2181", 5000);
	}

}
