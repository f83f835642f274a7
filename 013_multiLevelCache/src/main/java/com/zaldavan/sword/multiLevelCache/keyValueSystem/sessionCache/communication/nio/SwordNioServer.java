/*
 * A Netty 3 socket server that binds to the local IP and the given port, reads Java-serialized
 * objects from each connection, passes each SwordSocketRequest to the request handler and writes
 * the response back only for synchronous calls. The boss pool accepts connections, the worker pool
 * does socket I/O, and the execution handler sits ahead of the request-handling stage in every
 * pipeline. start must run before shutdown, because shutdown uses the bootstrap that start
 * creates. The size limit is read each time a pipeline is built, so a later setMaxObjectSize call
 * only affects connections opened after it.
 */
package com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.nio;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.component.utils.SystemUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordSessionUtils;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.container.SwordSocketRequest;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.container.SwordSocketResponse;
import com.zaldavan.sword.multiLevelCache.keyValueSystem.sessionCache.communication.handler.IRequestHandler;

import java.net.InetSocketAddress;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.socket.nio.NioServerBossPool;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.channel.socket.nio.NioWorkerPool;
import org.jboss.netty.handler.codec.serialization.ClassResolver;
import org.jboss.netty.handler.codec.serialization.ClassResolvers;
import org.jboss.netty.handler.codec.serialization.ObjectDecoder;
import org.jboss.netty.handler.codec.serialization.ObjectEncoder;
import org.jboss.netty.handler.execution.ExecutionHandler;

/**
 * 基于Netty的Socket服务器，将收到的请求交给请求处理器处理.
 */
public class SwordNioServer {
	/**
	 * 服务器启动器.
	 */
	private ServerBootstrap server;
	
	/**
	 * 端口
	 */
	private int port;
	/**
	 * 处理器
	 */
	private IRequestHandler requestHandler = null;
	
	/**
	 * Bytes per megabyte; multiplied by maxObjectSize to give the decoder's byte limit, e.g. the
	 * default 10 gives 10,485,760 bytes.
	 */
	private final int M1 = 1024 * 1024;
	
	/**
	 * 最大消息大小，单位为M.
	 */
	private int maxObjectSize = 10;
	
	private ExecutionHandler executionHandler = null;
	/**
	 * Boss线程池，负责接受连接。
	 */
	private NioServerBossPool bossPool;
	/**
	 * 工作线程池，以作业线程的方式处理连接上的读写事件。
	 */
	private NioWorkerPool workerPool;
	
	/**
	 * 构造Socket服务器.
	 */
	public SwordNioServer(final NioServerBossPool bossPool, final NioWorkerPool workerPool,
			final ExecutionHandler executionHandler, final int port,
			final IRequestHandler requestHandler, final int maxObjectSize) {
		this.bossPool = bossPool;
		this.workerPool = workerPool;
		this.executionHandler = executionHandler;
		this.port = port;
		this.requestHandler = requestHandler;
		// Zero or negative values keep the default of 10.
		if (maxObjectSize > 0) {
			this.maxObjectSize = maxObjectSize;
		}
	}

	/**
	 * 启动服务器.
	 * 
	 * @throws SwordBaseCheckedException
	 *             启动过程中发生错误时抛出该异常
	 */
	public void start() throws SwordBaseCheckedException {
		server = new ServerBootstrap(new NioServerSocketChannelFactory(bossPool, workerPool));
		// 设置管道工厂.
		server.setPipelineFactory(new ChannelPipelineFactory() {

			public ChannelPipeline getPipeline() throws Exception {
				// A new resolver is built for every accepted connection, using the context class
				// loader of the thread that builds the pipeline.
				final ClassResolver resolver = ClassResolvers.softCachingResolver(Thread.currentThread()
						.getContextClassLoader());
				return Channels.pipeline(
						new ObjectDecoder(maxObjectSize * M1, new ClassResolver() {
							// 只反序列化平台自身及java.lang/util/math/sql的类(含其数组)；其他类抛出SecurityException(ClassNotFoundException会使解码器改用默认加载)，通道将关闭
							public Class<?> resolve(final String className) throws ClassNotFoundException {
								// Strips leading array brackets and the L of object arrays, so
								// "[[Ljava.lang.String;" becomes "java.lang.String;" and the
								// element class is checked, while a primitive array such as "[I"
								// reduces to "I".
								String name = className.replaceFirst("^\\[+L?", "");
								// A name of length one is a primitive element code left by the
								// strip above, so it passes the filter.
								if (name.length() > 1 && !name.startsWith("com.zaldavan.sword.") && !name.startsWith("java.lang.")
										&& !name.startsWith("java.util.") && !name.startsWith("java.math.") && !name.startsWith("java.sql.")) {
									throw new SecurityException("不允许反序列化的类: " + className);
								}
								// The full original name, brackets included, is resolved, so
								// arrays load as arrays.
								return resolver.resolve(className);
							}
						}),
						new ObjectEncoder(), executionHandler, new ServerChannelHandler());
			}
		});
		// The child. prefix applies these options to accepted connection sockets, not to the
		// listening socket.
		server.setOption("child.tcpNoDelay", Boolean.TRUE);
		server.setOption("child.keepAlive", Boolean.TRUE);
		// 只监听本机地址(即服务器对外公布的IP:port中的IP)，不监听全部网卡
		server.bind(new InetSocketAddress(SystemUtils.getLocalIP(), port));
	}

	/**
	 * 关闭服务器.
	 * 
	 * @throws SwordBaseCheckedException
	 *             关闭过程中发生错误时抛出该异常.
	 */
	public void shutdown() throws SwordBaseCheckedException {
		// Releases the channel factory's resources; if start was never called, server is null and
		// this throws NullPointerException.
		server.releaseExternalResources();
	}

	/**
	 * 最大消息大小，单位为M.
	 * 
	 * @return 最大消息大小，单位为M.
	 */
	public int getMaxObjectSize() {
		return maxObjectSize;
	}

	/**
	 * 设置最大消息大小.
	 * 
	 * @param maxObjectSize
	 *            消息大小，单位为M.
	 */
	public void setMaxObjectSize(final int maxObjectSize) {
		this.maxObjectSize = maxObjectSize;
	}

	/**
	 * 服务器端的SimpleChannelHandler.
	 * 
	 */
	private class ServerChannelHandler extends SimpleChannelHandler {

		private final SwordLogUtils log = SwordLogUtils.getLogger(ServerChannelHandler.class);

		/**
		 * 消息达到事件.
		 */
		@Override
		public void messageReceived(final ChannelHandlerContext ctx, final MessageEvent event) throws Exception {
			Object msg = event.getMessage();
			// Any other message type is silently dropped; the instanceof test alone already
			// rejects null.
			if (msg != null && msg instanceof SwordSocketRequest) {
				SwordSocketRequest request = (SwordSocketRequest) msg;
				// 将客户端的sessionID覆盖服务线程的sessionID.
				SwordSessionUtils.setSessionID(request.getSessionId());
				SwordSocketResponse response = requestHandler.processRequest(request);
				// Asynchronous requests are still processed, but nothing is written back.
				if (request.isSyncCall()) {
					event.getChannel().write(response);
				}
			}
		}

		/**
		 * 异常处理方法.
		 */
		@Override
		public void exceptionCaught(final ChannelHandlerContext ctx, final ExceptionEvent event) throws Exception {
			log.error("Socket服务器执行过程中发生异常，通道将关闭", event.getCause());
			// Any failure, including a SecurityException from the class filter, closes the
			// connection.
			event.getChannel().close();
		}
	}
}
