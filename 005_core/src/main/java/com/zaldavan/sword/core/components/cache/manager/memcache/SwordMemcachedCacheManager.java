/*
 * Builds an xmemcached client from a map of string settings, registers a management bean for it,
 * and serves named cache pools that all share that client. start must run first: it fills builder,
 * client, the pool map and the config snapshot that the other methods read. The local-repository
 * methods find a pool by name in cachePoolManager and delegate put, get and remove to it; get and
 * set call registerPool when the name is absent. getConfig and getStatus turn the saved settings
 * and the live server statistics into ConfigItem lists sorted by property, each with a description
 * for display.
 */
package com.zaldavan.sword.core.components.cache.manager.memcache;

import com.zaldavan.sword.core.components.cache.SwordMemcachedManagerMXBean;
import com.zaldavan.sword.core.components.cache.manager.AbsSwordCacheManager;
import com.zaldavan.sword.core.kernel.base.dataElement.ConfigItem;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.multiLevelCache.ISwordCachePool;
import com.zaldavan.sword.core.kernel.platform.component.manager.SwordPlatformMXBeanManager;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.utils.SwordDateUtils;
import com.google.code.yanf4j.core.impl.StandardSocketOption;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientBuilder;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.auth.AuthInfo;
import net.rubyeye.xmemcached.command.BinaryCommandFactory;
import net.rubyeye.xmemcached.command.TextCommandFactory;
import net.rubyeye.xmemcached.exception.MemcachedException;
import net.rubyeye.xmemcached.impl.ElectionMemcachedSessionLocator;
import net.rubyeye.xmemcached.impl.KetamaMemcachedSessionLocator;
import net.rubyeye.xmemcached.transcoders.CompressionMode;
import net.rubyeye.xmemcached.transcoders.Transcoder;
import net.rubyeye.xmemcached.utils.AddrUtil;

/**
 * Function: memcache缓存管理器
 */
public class SwordMemcachedCacheManager extends AbsSwordCacheManager {
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordMemcachedCacheManager.class);
	
	/**
	 * Filled at the end of a successful start and read only by getConfig, so getConfig returns an
	 * empty list until then; HashMap accepts null values, so keys absent from cacheInfo are stored
	 * with null.
	 */
	private Map<String,String> config = new HashMap<String,String>();

	/**
	 * Kept after start so createCachePoolObject can build a separate client when client is null.
	 */
	private MemcachedClientBuilder builder;
	/**
	 * Shared by every pool created while it is set, and also handed to the management bean and
	 * used by getStatus.
	 */
	private MemcachedClient client;

	/**
	 * Set in start from "maxTries": 10 when the key is missing or empty, while a non-numeric value
	 * throws NumberFormatException out of start.
	 */
	private int maxTries = 0;

	private int timeout;
	/**
	 * Holds the parsed or default pool size; start also uses it as the initial capacity of the
	 * pool map.
	 */
	private int poolSize;

	// 对List进行排序操作
	private void SortConfigItemList(List<ConfigItem> list) {
		Collections.sort(list, new Comparator<ConfigItem>() {
			@Override
			public int compare(ConfigItem o1, ConfigItem o2) {
				// Ordering is String.compareTo on property names, which is case-sensitive, so
				// "bytes" sorts before "cas_hits" and any upper-case name sorts before lower-case
				// ones.
				return o1.getProperty().compareTo(o2.getProperty());
			}
		});
	}

	@Override
	public void start(Map<String, String> cacheInfo) throws SwordBaseCheckedException {
		// The base class runs before any field here is assigned; name and nextCacheManagerName,
		// saved into config later, are not set in this method.
		super.start(cacheInfo);
		// The four numbers succeed or fail together: Integer.parseInt(null) also throws
		// NumberFormatException, so one missing or bad key resets all four, e.g. timeout "30" with
		// poolSize "abc" ends with timeout 60 and poolSize 200.
		try{
			this.maxTime = Integer.parseInt(cacheInfo.get("maxTime"));
	        this.timeout =Integer.parseInt(cacheInfo.get("timeout"));
	        this.limitTime = Integer.parseInt(cacheInfo.get("limitTime"));
	        this.poolSize = Integer.parseInt(cacheInfo.get("poolSize"));
		}
		catch(java.lang.NumberFormatException ex){
			//强制转换属性出现错误，使用默认属性
			this.maxTime = 65566;
	        this.timeout =60;//memcach的超时时间
	        this.limitTime = 1000;
	        this.poolSize = 200;
		}
		this.memo = cacheInfo.get("memo");
		// The servers string is parsed here for the client and split again below for credentials,
		// so both must read it the same way.
		builder = new XMemcachedClientBuilder(AddrUtil.getAddressMap(cacheInfo.get("servers")));

		// 如果用户名密码不为空则进行验证操作
		String user = cacheInfo.get("user");
		String password = cacheInfo.get("password");
		// Credentials are attached only when both user and password are non-empty, and every
		// server gets the same pair.
		if (user != null && !user.equals("") && password != null && !password.equals("")) {
			// The pattern splits on a run of spaces or on one comma, so "a:11211 b:11211" yields
			// two addresses.
			String[] servers = cacheInfo.get("servers").split(" +|,");
			for (String server : servers) {
				builder.addAuthInfo(AddrUtil.getOneAddress(server), AuthInfo.typical(user, password));
			}
		}

		// 设置客户与服务器通信协议
		String protocol = cacheInfo.get("protocol");
		// Any value other than Binary or Text, in any letter case, leaves the builder's default
		// command factory in place.
		if (protocol != null && !"".equals(protocol)) {
			if (protocol.equalsIgnoreCase("Binary")) {
				builder.setCommandFactory(new BinaryCommandFactory());
			} else if (protocol.equalsIgnoreCase("Text")) {
				builder.setCommandFactory(new TextCommandFactory());
			}
		}

		// 设置客户端的分布策略
		String sessionLocatorMode = cacheInfo.get("sessionLocatorMode");
		// An empty or unrecognised value matches neither branch and keeps the builder's default
		// locator.
		if (sessionLocatorMode != null) {
			if (sessionLocatorMode.equalsIgnoreCase("Election")) {
				builder.setSessionLocator(new ElectionMemcachedSessionLocator());
			} else if (sessionLocatorMode.equalsIgnoreCase("Ketama")) {
				builder.setSessionLocator(new KetamaMemcachedSessionLocator());
			}
		}

		// 设置最大尝试次数
		String maxTriesCount = cacheInfo.get("maxTries");
		if (maxTriesCount != null && !maxTriesCount.equals(""))
			this.maxTries = Integer.parseInt(maxTriesCount);
		else
			this.maxTries = 10;

		// 设置压缩模式
		String compressMode = cacheInfo.get("compressMode");
		// CompressionMode.valueOf matches the exact enum constant name; an unknown name throws
		// IllegalArgumentException, which start does not catch.
		if (compressMode != null && !"".equals(compressMode)) {
			Transcoder<?> transcoder = builder.getTranscoder();
			if (transcoder != null) {
				transcoder.setCompressionMode(CompressionMode.valueOf(compressMode));
				builder.setTranscoder(transcoder);
			}
		}

		// 设置连接是否重连
		builder.setEnableHealSession(Boolean.parseBoolean(cacheInfo.get("healSession")));

		// 设置空闲连接超时时间
		String sessionIdleTimeout = cacheInfo.get("sessionIdleTimeout");
		// The setting is given in seconds and stored in milliseconds, e.g. "30" becomes 30000.
		if (sessionIdleTimeout != null && !"".equals(sessionIdleTimeout)) {
			builder.getConfiguration().setSessionIdleTimeout(Integer.parseInt(sessionIdleTimeout) * 1000);
		}

		// 设置是否自动转移或者故障转移到备份设备
		builder.setFailureMode(Boolean.parseBoolean(cacheInfo.get("autoFailover")));
		// 设置排队无应答时最大操作数
		String maxQueuedNoReplyOperations = cacheInfo.get("maxQueuedNoReplyOperations");
		if (maxQueuedNoReplyOperations != null && !maxQueuedNoReplyOperations.equals("")) {
			builder.setMaxQueuedNoReplyOperations( Integer.parseInt(maxQueuedNoReplyOperations));
		}

		// 设置每个服务器连接个数
		String poolSize = cacheInfo.get("poolSize");
		// This local shadows the field: the builder gets the raw string, while the field keeps the
		// parsed value or 200, so an absent key leaves the builder's own default connection count
		// in place.
		if (poolSize != null && !poolSize.equals("")) {
			builder.setConnectionPoolSize(Integer.parseInt(poolSize));
		}
		// 设置增强的网络性能选项
		builder.setSocketOption(StandardSocketOption.SO_RCVBUF, 32 * 1024 * 10);
		// Receive and send buffers are both 32 * 1024 * 10 = 327,680 bytes.
		builder.setSocketOption(StandardSocketOption.SO_SNDBUF, 32 * 1024 * 10);
		// Setting TCP_NODELAY to false leaves Nagle's algorithm on, so small writes may be
		// coalesced.
		builder.setSocketOption(StandardSocketOption.TCP_NODELAY, false);

		// Everything from build onward, including a bad mergeFactor or opTimeout number, surfaces
		// as SwordBaseCheckedException 2000070005; parse errors earlier in start propagate as they
		// are.
		try {
			// 获取memcache客户端实体
			client = builder.build();

			// 设置合并请求数
			String mergeFactor = cacheInfo.get("mergeFactor");
			if (mergeFactor != null && !"".equals(mergeFactor)) {
				client.setMergeFactor(Integer.parseInt(mergeFactor));
			}

			// 设置操作超时时间
			String opTimeout = cacheInfo.get("opTimeout");
			if (opTimeout != null && !"".equals(opTimeout)) {
				client.setOpTimeout(Integer.parseInt(opTimeout));
			}

			// 设置优化合并缓存
			String optimizeMergeBuffer = cacheInfo.get("optimizeMergeBuffer");
			if (optimizeMergeBuffer != null && !"".equals(optimizeMergeBuffer)) {
				client.setOptimizeMergeBuffer(Boolean.parseBoolean(optimizeMergeBuffer));
			}
			
			String useNSCache = cacheInfo.get("useNSCache");
		} catch (Exception ex) {
			throw new SwordBaseCheckedException(2000070005,ex);
		}
		
		
		//mbean register
		SwordPlatformMXBeanManager.registerMBean(null, "MemcachedServer",
				this.getName(), new SwordMemcachedManagerMXBean(this, client));	
		
		//初始化一级内存池
		cachePoolManager = new ConcurrentHashMap<String,ISwordCachePool>(this.poolSize,(float) 0.5);
		
		//保存配置信息
		config.put("name", this.name);
		config.put("nextCacheManagerName", this.nextCacheManagerName);
		// maxTime and limitTime are assigned earlier in this method, by parse or default, so
		// toString has a value here.
		config.put("maxTime", this.maxTime.toString());
		config.put("timeout", String.valueOf(this.timeout));
		config.put("limitTime", this.limitTime.toString());
		config.put("memo", this.memo);
		
		// This records the field value, which can differ from what the builder received from the
		// raw "poolSize" string.
		config.put("poolSize", String.valueOf(this.poolSize));
		
		// The remaining entries are copied as given, so what getConfig reports is the raw input,
		// not what the builder applied.
		config.put("servers", cacheInfo.get("servers"));
		config.put("user", cacheInfo.get("user"));
		config.put("password", cacheInfo.get("password"));
		config.put("protocol", cacheInfo.get("protocol"));
		config.put("sessionLocatorMode", cacheInfo.get("sessionLocatorMode"));
		config.put("compressMode", cacheInfo.get("compressMode"));
		config.put("healSession", cacheInfo.get("healSession"));
		config.put("sessionIdleTimeout", cacheInfo.get("sessionIdleTimeout"));
		config.put("autoFailover", cacheInfo.get("autoFailover"));
		config.put("maxQueuedNoReplyOperations", cacheInfo.get("maxQueuedNoReplyOperations"));
		config.put("mergeFactor", cacheInfo.get("mergeFactor"));
		config.put("opTimeout", cacheInfo.get("opTimeout"));
		config.put("optimizeMergeBuffer", cacheInfo.get("optimizeMergeBuffer"));
		
		//启动完成
		log.info(this.getName()+"缓存已启动");
	}

	/**
	 * The pool always receives the manager's own maxTime and timeout fields.
	 */
	@Override
	public ISwordCachePool createCachePoolObject(String poolName, int initialCapacity,int maxTime) throws SwordBaseCheckedException {
		MemcachedClient tempClient = this.client;
		// When no shared client exists, a new one is built from the saved builder for this pool
		// alone; it is not stored in client, so each such call builds its own.
		if (tempClient == null){
			try {
				tempClient = builder.build();
			} catch (Exception ex) {
				throw new SwordBaseCheckedException(2000070005,ex);
			}
		}
		return new SwordMemcachedCachePool(this,tempClient,poolName,this.maxTime,this.timeout);
	}

	/**
	 * Returns true only when a pool was found or registered, value is non-null, and reading the
	 * key back yields an equal value; a null value or a failed registration, which is only
	 * printed, returns false.
	 */
	@Override
	public boolean setLocalReposity(String poolName, Object keys, Object value, Integer exp) {
		ISwordCachePool cachePool=null;
		if(cachePoolManager.containsKey(poolName)){
			cachePool=cachePoolManager.get(poolName);
		}else{
			try {
				cachePool= registerPool(poolName,0);
			} catch (SwordBaseCheckedException e) {
				e.printStackTrace();
			}
		}		
	if(cachePool!=null){
		cachePool.put(keys, value, exp);
	}
	
		// Reading the key back after the put is what produces the result, so a pool that drops or
		// changes the entry reports false.
		return cachePool != null && value != null && value.equals(cachePool.get(keys));

	}

	/**
	 * Returns null alike for a missing key and for a pool that could not be found or registered.
	 */
	@Override
	public Object getFromLocalReposity(String poolName,Object keys) {
	Object result =null;
	ISwordCachePool myPool=null;
		if(cachePoolManager.containsKey(poolName)){
			myPool = cachePoolManager.get(poolName);
		}else{
			try {
				myPool= registerPool(poolName,0);
			} catch (SwordBaseCheckedException e) {
				e.printStackTrace();
			}
		}
		
		if(myPool!=null){
			result = myPool.get(keys);
			if(result!=null){
				return result;
			}else return null;
		}
		
		return null;

	}

	/**
	 * Unlike get and set, a missing pool is not registered here, and the result stays true when no
	 * pool exists under that name.
	 */
	@Override
	public boolean removeFromLocalReposity(String poolName,Object key) {
		boolean isSuccess=true;
		ISwordCachePool myPool = cachePoolManager.get(poolName);
		if(myPool!=null){
			isSuccess = myPool.remove(key);
		}
		
		return isSuccess;


	}
	
	// 获取Memcached缓存服务配置参数
	@Override
	public List<ConfigItem> getConfig() {
		List<ConfigItem> voResults = new ArrayList<ConfigItem>();
		ConfigItem configItem = null;
		
		// HashMap iteration order is not defined, which is why the list is sorted before
		// returning.
		for(Map.Entry<String, String> entry : config.entrySet()){
			configItem = new ConfigItem();
			configItem.setProperty(entry.getKey());
			configItem.setValue(entry.getValue());
			
			String description = null;
			String property = configItem.getProperty();
			// Properties with no branch keep a null description; "memo", for example, is saved by
			// start but has none here.
			if("name".equals(property)){
				description = "名称";
			}else if("nextCacheManagerName".equals(property)){
				description = "下一级缓存管理器名称";
			}else if("maxTime".equals(property)){
				description = "item有效期默认的时间（秒）";
			}else if("timeout".equals(property)){
				description = "memcach的超时时间";
			}else if("limitTime".equals(property)){
				description = "数据在缓存中存放位置的阈值(如果超过该值，则将数据放入下级缓存)";
			}else if("poolSize".equals(property)){
				description = "cachePool的容量大小";
			}else if("servers".equals(property)){
				description = "服务器的IP:端口号";
			}else if("user".equals(property)){
				description = "用户名";
			}else if("password".equals(property)){
				description = "密码";
			}else if("protocol".equals(property)){
				description = "xmemcached的协议，可选项：Binary 或 Text";
			}else if("sessionLocatorMode".equals(property)){
				description = "客户端的分布策略，可选项：Election（选举散列）或Ketama（一致性哈希）";
			}else if("compressMode".equals(property)){
				description = "压缩模式";
			}else if("healSession".equals(property)){
				description = "启用或者禁止连接修复（当连接意外断开的时候，默认是禁止）";
			}else if("sessionIdleTimeout".equals(property)){
				description = "Session超时时长（秒）";
			}else if("autoFailover".equals(property)){
				description = "自动故障转移设置";
			}else if("maxQueuedNoReplyOperations".equals(property)){
				description = "最大排队无应答时操作数";
			}else if("mergeFactor".equals(property)){
				description = "合并请求数";
			}else if("opTimeout".equals(property)){
				description = "操作超时时间";
			}else if("optimizeMergeBuffer".equals(property)){
				description = "优化合并缓存";
			}
			configItem.setDescription(description);
			
			// 密码不写入日志
			log.debug("SwordMemcachedCacheManager配置信息为，属性：{}，值：{}，描述：{}"
					,configItem.getProperty(),"password".equals(property) ? "******" : configItem.getValue(),configItem.getDescription());
			
			voResults.add(configItem);
		}
		
		// After a normal start this counts the 20 keys written there.
		log.info("SwordMemcachedCacheManager返回了{}个配置属性",voResults.size());
		
		//排序
		SortConfigItemList(voResults);
		return voResults;
	}

	// 获取Memcached缓存服务状态指标
	@Override
	public Map<String, List<ConfigItem>> getStatus() {
		// Results are keyed by "host:port" of each server; when fetching statistics fails, the
		// error is only logged and an empty map is returned.
		Map<String, List<ConfigItem>> voResults = new HashMap<String, List<ConfigItem>>();
		Map<InetSocketAddress, Map<String, String>> stats = null;
		try {
			stats = client.getStats();
		} catch (MemcachedException | InterruptedException | TimeoutException e) {
			SwordBaseCheckedException ex = new SwordBaseCheckedException(2000070007, e);
			log.error("memcached获取状态失败", ex);
		}
		
		// stats stays null only when getStats threw, so the loop runs over servers that actually
		// answered.
		if(stats != null){
			for(Map.Entry<InetSocketAddress, Map<String, String>> entry : stats.entrySet()){
				InetSocketAddress address = entry.getKey();
				Map<String, String> addressStats = entry.getValue();
				
				//访问地址
				String addressStr = address.getHostString() + ":" + address.getPort();
				
				List<ConfigItem> configItemList = new ArrayList<ConfigItem>();;
				ConfigItem configItem = null;
				// Each server's statistics become their own list, described and sorted separately
				// from the other servers.
				for(Map.Entry<String, String> addressStatsEntry : addressStats.entrySet()){
					configItem = new ConfigItem();
					configItem.setProperty(addressStatsEntry.getKey());
					configItem.setValue(addressStatsEntry.getValue());
					
					String description = null;
					String property = configItem.getProperty();
					if("delete_hits".equals(property)){
						description = "delete命令命中次数";
					}else if("bytes".equals(property)){
						description = "系统存储缓存对象所使用的存储空间(字节)";
					}else if("total_items".equals(property)){
						description = "服务器启动以后存储的items总数量";
					}else if("rusage_system".equals(property)){
						description = "进程的累计系统时间";
					}else if("listen_disabled_num".equals(property)){
						description = "失效的监听数";
					}else if("evictions".equals(property)){
						description = "为获取空闲内存而删除的items数";
					}else if("version".equals(property)){
						description = "版本号";
					}else if("pointer_size".equals(property)){
						description = "当前操作系统的指针大小（多为32bit或64bit）";
					}else if("time".equals(property)){
						// The raw value is read as a number and replaced by
						// SwordDateUtils.parseString's text; a non-numeric value throws
						// NumberFormatException, which this method does not catch.
						long time = Long.valueOf(addressStatsEntry.getValue());
						String timeText = SwordDateUtils.parseString(time);
						configItem.setValue(timeText);
						description = "Memcached服务器所在主机当前系统的时间";
					}else if("incr_hits".equals(property)){
						description = "incr命令命中次数";
					}else if("threads".equals(property)){
						description = "线程数";
					}else if("limit_maxbytes".equals(property)){
						description = "分配给memcache的内存大小（字节）";
					}else if("bytes_read".equals(property)){
						description = "总读取字节数（请求字节数）";
					}else if("curr_connections".equals(property)){
						description = "服务器当前打开的连接数量";
					}else if("get_misses".equals(property)){
						description = "get命令未命中次数（获取数据失败的次数）";
					}else if("bytes_written".equals(property)){
						description = "总发送字节数（结果字节数）";
					}else if("connection_structures".equals(property)){
						description = "服务器分配的连接构造数";
					}else if("cas_hits".equals(property)){
						description = "cas命令命中次数";
					}else if("delete_misses".equals(property)){
						description = "delete命令未命中次数";
					}else if("total_connections".equals(property)){
						description = "服务器启动以后打开的连接的总数量";
					}else if("rusage_user".equals(property)){
						description = "进程的累计用户时间";
					}else if("cmd_flush".equals(property)){
						description = "flush命令请求次数";
					}else if("uptime".equals(property)){
						description = "Memcached服务器已经运行的时间（秒）";
					}else if("pid".equals(property)){
						description = "Memcached进程ID";
					}else if("cas_badval".equals(property)){
						description = "使用擦拭的次数";
					}else if("get_hits".equals(property)){
						description = "get命令命中次数（获取数据成功的次数）";
					}else if("curr_items".equals(property)){
						description = "Memcached当前存储的items数量";
					}else if("cas_misses".equals(property)){
						description = "cas命令未命中次数";
					}else if("accepting_conns".equals(property)){
						description = "Memcached服务器是否达到过最大连接（0/1）";
					}else if("cmd_get".equals(property)){
						description = "get命令（获取）总请求次数";
					}else if("cmd_set".equals(property)){
						description = "set命令（保存）总请求次数";
					}else if("incr_misses".equals(property)){
						description = "incr命令未命中次数";
					}else if("decr_misses".equals(property)){
						description = "decr命令未命中次数";
					}else if("decr_hits".equals(property)){
						description = "decr命令命中次数";
					}else if("conn_yields".equals(property)){
						description = "连接操作主动放弃次数";
					}else if("auth_cmds".equals(property)){
						description = "memcached接受到所有的授权命令";
					}else if("auth_errors".equals(property)){
						description = "memcached接受到的所有失败的授权命令";
					}
					// Statistic names with no branch keep a null description, so any statistic the
					// server reports is still listed.
					configItem.setDescription(description);
					
					log.debug("SwordMemcachedCacheManager，{}状态信息，属性：{}，值：{}，描述：{}"
							,addressStr,configItem.getProperty(),configItem.getValue(),configItem.getDescription());
					
					configItemList.add(configItem);
				}
				
				//排序
				SortConfigItemList(configItemList);
				
				log.info("SwordMemcachedCacheManager，{}，返回了{}个状态信息",addressStr,configItemList.size());
				
				//保存
				voResults.put(addressStr, configItemList);
			}
			
			log.info("SwordMemcachedCacheManager，返回了{}个不同IP地址的服务器状态信息",voResults.size());
			
			// Both returns give back the same map, which is empty when no statistics were
			// obtained.
			return voResults;
		}
		return voResults;
	}
}
