/*
 * A polling thread. Every checkCapacity seconds it calls startHotSwap on each listed component
 * manager that implements the hot-swap listener and then, when enabled, runs a class scanner
 * hot-swap pass. It registers itself by name in the shared checker map so the manager can stop it.
 * Stopping sets a flag that is checked before and after each cycle. If the thread dies from an
 * uncaught exception, the handler logs it and starts a replacement with the same settings.
 */
package com.zaldavan.sword.core.kernel.platform.component.hotswap;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.hotswap.ISwordHotSwapEventListener;
import com.zaldavan.sword.core.kernel.platform.SwordClassScanner;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.component.classloader.SwordClassLoaderManager;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SwordHotSwapChecker extends Thread {
	private final static SwordLogUtils log = SwordLogUtils.getLogger(SwordHotSwapChecker.class);

	private final Map<String, SwordHotSwapChecker> checkerList;
	private final List<String> checkList;

	private boolean interrupted = false;

	private final int checkCapacity;

	private final boolean checkHotSwapJarVersion;

	public SwordHotSwapChecker(String name, int checkCapacity, List<String> checkList, Map<String, SwordHotSwapChecker> checkerList, boolean checkHotSwapJarVersion) {
		super(name);

		this.checkerList = checkerList;
		this.checkCapacity = checkCapacity;
		this.checkList = checkList;

		// Jar checking is on only when requested and more than one class loader is registered.
		this.checkHotSwapJarVersion = checkHotSwapJarVersion && SwordClassLoaderManager.getAllClassLoader().size() > 1;
	}

	@Override
	public void run() {
		log.info("开始启动热部署检查器" + getName() + ",检查周期(秒):" + checkCapacity);
		// 增加检查器缓存
		checkerList.put(getName(), this);

		// 设置维护线程异常处理
		setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				Map<String, Object> infoParams = new HashMap<String, Object>();
				infoParams.put("p0", SwordHotSwapChecker.this.getName());
				log.error(new SwordBaseCheckedException(2000010022, infoParams, e));
				interrupt();

				SwordHotSwapChecker checker = new SwordHotSwapChecker(SwordHotSwapChecker.this.getName(), SwordHotSwapChecker.this.checkCapacity, SwordHotSwapChecker.this.checkList, SwordHotSwapChecker.this.checkerList,
					SwordHotSwapChecker.this.checkHotSwapJarVersion);
				checker.setDaemon(true);
				checker.start();
			}
		});

		for(;;) {
			if(interrupted) {
				log.info("检测到退出信号，停止" + getName() + "热部署检查器");
				return;
			}

			try {
				// Sleeps before the first check, so the first pass runs one period after start; 60
				// means 60000 ms.
				Thread.sleep(checkCapacity * 1000);
			} catch(InterruptedException ex) {
				throw new RuntimeException(ex.getMessage(), ex);
			}

			for(String managerName : checkList) {
				ISwordHotSwapEventListener listener = null;
				Object manager = SwordComponentRef.componentManagerIndexer.get(managerName);
				// A name whose manager is missing or is not a listener is skipped on every cycle.
				if(manager instanceof ISwordHotSwapEventListener)
					listener = (ISwordHotSwapEventListener) manager;
				else
					continue;

				try {
					listener.startHotSwap();
				} catch(SwordBaseCheckedException ex) {
					// A checked failure in one listener is logged, and the loop moves on to the
					// next.
					log.error(ex);
				}
			}

			if(checkHotSwapJarVersion) {
				// 核心热部署监听，仅在存在多个类加载器时才启动
				SwordClassScanner classScanner = new SwordClassScanner();
				classScanner.startHotSwap();
			}

			if(interrupted) {
				log.info("检测到退出信号，停止热部署检查器" + getName());
				return;
			}

		}
	}

	@Override
	public void interrupt() {
		// Only sets the flag, so the thread stops at its next check, which can be up to a full
		// period later.
		interrupted = true;
	}
}
