/*
 * A token pool for one priority level. Its capacity is a percentage share of a total token count,
 * and a FlowControlTokenPoolWaterLine holds the live count. fillFullPool resets the water line to
 * the capacity. popToken first waits up to the timeout for this pool's own fair lock and then
 * takes a token from the water line while still holding that lock, so at most one caller per pool
 * is blocked inside the water line at a time.
 */
package com.zaldavan.sword.kernel.base.flowControl;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

public class SwordFlowControlTokenPool {
	/**
	 * 令牌锁
	 */
	private final ReentrantLock lock=new ReentrantLock(true);
	/**
	 * 令牌级别
	 */
	private String priority;
	/**
	 * 流控优先级比例
	 */
	private int percent;
	/**
	 * 令牌容量
	 */
	private int capacity = 0;
	/**
	 * 令牌水源
	 */
	private FlowControlTokenPoolWaterLine waterLine = new FlowControlTokenPoolWaterLine();
	
	public SwordFlowControlTokenPool(String priority, int percent, int totalTokenCount) {
		super();
		this.priority = priority;
		this.percent = percent;
		// The result is rounded to the nearest integer: a total of 100 at 33 percent gives 33.0,
		// so 33; a total of 10 at 25 percent gives 2.5, which Math.round turns into 3.
		this.capacity = (int)Math.round(totalTokenCount*percent/100.0);
	}
	public int getCapacity() {
		return capacity;
	}
	public void setCapacity(int capacity) {
		// Does not change percent or the current water level; the new value takes effect at the
		// next fillFullPool.
		this.capacity = capacity;
	}
	public FlowControlTokenPoolWaterLine getWaterLine() {
		return waterLine;
	}
	public void setWaterLine(FlowControlTokenPoolWaterLine waterLine) {
		this.waterLine = waterLine;
	}
	public String getPriority() {
		return priority;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public int getPercent() {
		return percent;
	}
	public void setPercent(int percent) {
		this.percent = percent;
	}

	/**
	 * 填充满令牌池水位
	 */
	public void fillFullPool() {
		this.waterLine.riseFull(capacity);
	}
	/**
	 * 方法调用时获取令牌
	 * @param timeout 申请令牌等待时间
	 * @param unit 时间单位(SECONDS:秒 MILLISECONDS:毫秒)
	 * @throws TimeoutException 超时异常
	 * @throws InterruptedException 中断异常
	 */
	public void popToken(long timeout,TimeUnit unit) throws TimeoutException, InterruptedException{
		//申请获取锁
		if(lock.tryLock(timeout, unit)){
			//取出令牌
			this.waterLine.decline();
			//释放锁
			lock.unlock();
		}else{
			//申请获取锁超时
			throw new TimeoutException("超时");
		}
	}
}
