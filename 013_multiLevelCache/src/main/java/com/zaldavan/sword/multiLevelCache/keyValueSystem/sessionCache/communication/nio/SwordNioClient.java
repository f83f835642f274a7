/*
 * A Netty-based client that sends serialized request objects to one server over a single channel.
 * For synchronous requests it blocks until the matching response arrives or five seconds pass.
 * start must run before sendMessage or disconnect, because it builds the bootstrap and the
 * connection future they use. Requests are fired into the channel's own pipeline, where the inner
 * handler writes them out, and responses coming back are matched by message id. The caller threads
 * and the handler share the locks map, which marks a waiting caller per message id, and the idx
 * map, which hands that caller its response.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.nio;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.utils.SwordSessionUtils;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.container.SwordSocketRequest;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.container.SwordSocketResponse;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.socket.nio.NioClientBossPool;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.channel.socket.nio.NioWorkerPool;
import org.jboss.netty.handler.codec.serialization.ClassResolvers;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;
import org.jboss.netty.handler.execution.ExecutionHandler;

/**
 * 基于Netty的Socket客户端，支持同步和异步调用.
 */
public class SwordNioClient {
    /**
	 * 响应消息map
	 */
	private final Map<String, SwordSocketResponse> idx = new ConcurrentHashMap<String, SwordSocketResponse>();
	/**
	 * 锁集合map
	 */
	private final Map<String, String> locks = new ConcurrentHashMap<String, String>();
	/**
	 * 客户端启动器
	 */
	private ClientBootstrap client;
	
	/**
	 * 表示异步I/O操作的结果。
	 */
	private ChannelFuture future;

	private InetSocketAddress socketAddress;

	/**
	 * Bytes in one megabyte, used to turn maxObjectSize into the decoder's byte limit.
	 */
	private final int M1 = 1024 * 1024;
	
	/**
	 * 最大消息大小，单位为M.
	 */
	private int maxObjectSize = 10;
	
	/**
	 * 执行处理器，在线程池中执行后续处理器
	 */
	private ExecutionHandler executionHandler;
	
	/**
	 * 连接服务器的地址
	 */
	private final String host;
	/**
	 * 服务器端口号
	 */
	private final int port;
	/**
	 * Boss线程池，负责建立连接。
	 */
	private NioClientBossPool bossPool;
	/**
	 * 工作线程池，以作业线程的方式处理连接上的读写事件。
	 */
	private NioWorkerPool workerPool;
	
	/**
	 * A maxObjectSize of zero or less keeps the default of 10 megabytes. The pools and execution
	 * handler are only stored here and are first used when start builds the channel factory.
	 */
	public SwordNioClient(final NioClientBossPool bossPool, final NioWorkerPool workerPool,
			final ExecutionHandler executionHandler, final String host, final int port,
			final int maxObjectSize) {
		this.host = host;
		this.port = port;
		this.bossPool = bossPool;
		this.workerPool = workerPool;
		this.executionHandler = executionHandler;
		if (maxObjectSize > 0) {
			this.maxObjectSize = maxObjectSize;
		}
	}

	/**
	 * 启动服务器客户端.
	 * 
	 * @throws SwordBaseCheckedException
	 *             启动过程中发生错误时，抛出相关异常.
	 */
	public void start() throws SwordBaseCheckedException {
		socketAddress = new InetSocketAddress(host, port);
		client = new ClientBootstrap(new NioClientSocketChannelFactory(bossPool, workerPool));
		client.setPipelineFactory(new ChannelPipelineFactory() {

			public ChannelPipeline getPipeline() throws Exception {
				// Pipeline order is the decoder, capped at maxObjectSize*M1 bytes (10 gives
				// 10485760), then the encoder, then the execution handler so later handlers run on
				// its executor, then the handler that shares idx and locks with this client.
				return Channels.pipeline(
						new ObjectDecoder(maxObjectSize * M1, ClassResolvers.softCachingResolver(Thread.currentThread()
								.getContextClassLoader())),
						new ObjectEncoder(), executionHandler,
						new ClientChannelHandler(idx, locks));
			}
		});
		client.setOption("child.tcpNoDelay", Boolean.TRUE);
		client.setOption("child.keepAlive", Boolean.TRUE);
		// Blocks until the connect attempt finishes. A failure's cause is rethrown as a checked
		// exception; otherwise the future's channel is used by every later send and by disconnect.
		future = client.connect(socketAddress).awaitUninterruptibly();
		if (future.getCause() != null) {
			throw new SwordBaseCheckedException("连接远程服务器" + host + ":" + port + "时发生错误", future.getCause());
		}
	}

	/**
	 * 获取服务器地址.
	 * 
	 * @return 服务器地址.
	 */
	public String getHost() {
		return host;
	}

	/**
	 * 获取服务器端口.
	 * 
	 * @return 服务器端口.
	 */
	public int getPort() {
		return port;
	}

	/**
	 * 关闭客户端连接.
	 */
	public void disconnect() {
		try {
			future.getChannel().close().awaitUninterruptibly();
		} finally {
			// Runs even if closing the channel fails, releasing the channel factory's external
			// resources and then the bootstrap's.
			client.getFactory().releaseExternalResources();
			client.releaseExternalResources();
		}
	}

	/**
	 * 客户端处理器.
	 */
	private static class ClientChannelHandler extends SimpleChannelHandler {
		private final Map<String, SwordSocketResponse> idx;
		private final Map<String, String> locks;

		/**
		 * 构造函数，传入Socket参数Map.
		 * 
		 * @param idx
		 *            保存返回消息的Map.
		 * @param locks
		 *            用于同步操作的Map.
		 */
		public ClientChannelHandler(final Map<String, SwordSocketResponse> idx, final Map<String, String> locks) {
			this.idx = idx;
			this.locks = locks;
		}

		/**
		 * 消息接收事件.
		 */
		@Override
		public void messageReceived(final ChannelHandlerContext ctx, final MessageEvent event) throws Exception {
			Object msg = event.getMessage();
			if (msg != null && msg instanceof SwordSocketResponse) {
				SwordSocketResponse response = (SwordSocketResponse) msg;
				// 将服务器端返回的sessionID设置到当前线程.
				SwordSessionUtils.setSessionID(response.getSessionId());
				String messageId = response.getMessageId();
				// A lock exists only while syncCall waits on this id, and its value is the same
				// String instance that syncCall synchronizes and waits on, so notifyAll wakes that
				// caller.
				String lock = locks.get(messageId);
				if (lock != null) {
					synchronized (lock) {
						// Rechecked under the lock: if the caller already timed out and removed
						// its entry, the response is dropped rather than left behind in idx.
						if (locks.containsKey(messageId)) {
							idx.put(messageId, response);
							lock.notifyAll();
						}
					}
				} else if (response.getException() != null) {
					// 无同步等待者时，抛出服务器执行过程中的异常.
					throw response.getException();
				}
			} else if (msg != null && msg instanceof SwordSocketRequest) {
				SwordSocketRequest request = (SwordSocketRequest) msg;
				// Records the id of the request being sent, so exceptionCaught can answer that
				// caller when an error is reported on the open channel.
				ctx.setAttachment(request.getMessageId());
				// Requests reach this handler because syncCall and asyncCall fire them upstream
				// into this channel's pipeline, and writing them here sends them downstream
				// through the encoder to the server.
				ctx.getChannel().write(msg);
			}
		}

		/**
		 * 异常处理事件.
		 */
		@Override
		public void exceptionCaught(final ChannelHandlerContext ctx, final ExceptionEvent event) throws Exception {
			// When the channel is closed, every waiting caller is woken; each then finds nothing
			// in idx, so syncCall returns null.
			if (!event.getChannel().isOpen()) {
				for (String lock : locks.values()) {
					synchronized (lock) {
						lock.notifyAll();
					}
				}
			} else {
				String messageId = (String) ctx.getAttachment();
				if (messageId != null) {
					// On an open channel, the caller of the last request written through this
					// handler gets an empty response with a null value, so it wakes now instead of
					// after the five-second wait.
					SwordSocketResponse response = new SwordSocketResponse();
					response.setMessageId(messageId);
					response.setResponseValue(null);

					String lock = locks.get(messageId);
					if (lock != null) {
						synchronized (lock) {
							// The stored lock value equals its key, so this checks the same entry
							// as messageId.
							if (locks.containsKey(lock)) {
								idx.put(messageId, response);
								lock.notifyAll(); // 唤醒同步线程
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 发送消息，根据请求选择同步或异步调用.
	 * 
	 * @param request
	 *            请求消息.
	 * @return 返回结果
	 * @throws SwordBaseCheckedException
	 *             发送过程中发生错误时抛出该异常.
	 */
	public SwordSocketResponse sendMessage(final SwordSocketRequest request) throws SwordBaseCheckedException {
		// The choice follows the request's own flag; only the synchronous path can return a
		// non-null response.
		if (request.isSyncCall()) {
			return syncCall(request);
		} else {
			return asyncCall(request);
		}
	}

	/**
	 * 同步调用.
	 * 
	 * @param req
	 *            请求消息.
	 * @return SwordSocketResponse 返回结果
	 * @throws SwordBaseCheckedException
	 *             发送过程中发生错误时抛出该异常.
	 */
	private SwordSocketResponse syncCall(final SwordSocketRequest req) throws SwordBaseCheckedException {
		String messageId = req.getMessageId();
		SwordSocketResponse res = null;
		// A closed channel yields null at once, without sending anything.
		if (!future.getChannel().isOpen()) {
			return null;
		}
		// The lock is registered and the request fired while this thread holds messageId's
		// monitor. The handler must take the same monitor to store and notify, so it cannot
		// deliver before wait begins, and the notification is not lost.
		synchronized (messageId) {
			try {
				locks.put(messageId, messageId);
				Channels.fireMessageReceived(future.getChannel(), req);
				// Waits at most 5000 ms; a timeout, or a wake-up with no stored response, leaves
				// res null.
				messageId.wait(5000);
			} catch (InterruptedException e) {
				throw new SwordBaseCheckedException("远程调用时发生错误", e);
			} finally {
				// Removing the lock first, still under the monitor, stops the handler from storing
				// a late response; idx.remove then takes whatever arrived, or null.
				locks.remove(messageId);
				res = idx.remove(messageId);
			}
		}
		return res;
	}

	/**
	 * 异步调用.
	 * 
	 * @param req
	 *            请求消息体.
	 * @return SwordSocketResponse 返回结果
	 * @throws SwordBaseCheckedException
	 *             发送过程中发生错误时抛出该异常.
	 */
	private SwordSocketResponse asyncCall(final SwordSocketRequest req) throws SwordBaseCheckedException {
		// The request is sent only while the channel is open, and null is returned either way; any
		// reply reaches the handler with no waiter registered.
		if (future.getChannel().isOpen()) {
			Channels.fireMessageReceived(future.getChannel(), req);
		}
		return null;
	}
}
