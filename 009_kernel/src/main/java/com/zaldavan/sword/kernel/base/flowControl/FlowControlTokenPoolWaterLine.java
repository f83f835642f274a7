/*
 * A lock-guarded token count: decline blocks the caller on a condition until the count is positive
 * and then takes one token, and riseFull sets the count to a given level and wakes every waiting
 * thread. Both methods share one fair ReentrantLock, so a thread blocked in decline only resumes
 * after some other thread calls riseFull.
 */
package com.zaldavan.sword.kernel.base.flowControl;

import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 令牌池-流量控制水池类
 */
public class FlowControlTokenPoolWaterLine {
	/**
	 * 日志处理类
	 */
	public static final SwordLogUtils log = SwordLogUtils.getLogger(FlowControlTokenPoolWaterLine.class);
	// 可重入锁
	private ReentrantLock lock=new ReentrantLock(true);
	/**
	 * 取空通告
	 */
	private final Condition emptyCondition = lock.newCondition();
	/**
	 * 当前水位
	 */
	private int position = 0;
	
	/**
	 * 水池取水,水位为空时等待注水
	 * @return	取水是否成功  true表示请求成功, false表示请求失败 
	 */
	protected boolean decline(){
		// 加锁(加锁后只有本线程才能操作lock，其他线程必须等到本线程执行完后才能操作lock)
		lock.lock();
		try{
			// 若水池没有水了表示该线程不能继续执行，需要等待水池补满水后才能触发线程
			while(position<=0){
				log.info(Thread.currentThread().toString()+"等待中");
				// await releases the lock while waiting, which lets riseFull get in; the while
				// loop re-checks because signalAll wakes every waiter, but only as many as the new
				// level can take a token.
				emptyCondition.await();
			}
			--position;
		}catch (InterruptedException e) {
			e.printStackTrace();
			return false;//线程被中断，也返回false
		}finally{
			lock.unlock();
		}
		return true;
	}
	
	/**
	 * 水池进水,水池注水完成
	 * @param fullPositon 注满后的水位
	 */
	protected void riseFull(int fullPositon){
		try{
			// 加锁(加锁后只有本线程才能操作lock，其他线程必须等到本线程执行完后才能操作lock)
			lock.lock();
			position=fullPositon;
			emptyCondition.signalAll();
		}finally{
			lock.unlock();
		}
	}
	/**
	 * 获取当前水位
	 * @return 当前水位
	 */
	public int getPosition(){
		return position;
	}
}
