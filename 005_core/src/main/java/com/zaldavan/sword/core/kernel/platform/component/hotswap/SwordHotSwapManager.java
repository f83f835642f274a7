/*
 * Component manager that starts hot-swap polling threads from its start parameters. There is one
 * default checker for every hot-swap-capable component not listed as independent, plus one checker
 * for each independent entry with its own period. All checkers register in a shared map, and
 * stop() sets each one's stop flag and then empties the map.
 */
package com.zaldavan.sword.core.kernel.platform.component.hotswap;

import com.zaldavan.sword.core.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.hotswap.ISwordHotSwapEventListener;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.component.classloader.SwordClassLoaderManager;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SwordHotSwapManager extends AbsSwordComponentManager {
	private final static SwordLogUtils log = SwordLogUtils.getLogger(SwordHotSwapManager.class);

	private final Map<String, SwordHotSwapChecker> checkerList = new HashMap<String, SwordHotSwapChecker>();

	@Override
	public void start(Map<String, String> parameter) throws SwordBaseCheckedException {
		log.info("启动热部署管理器{}", parameter.get("name"));

		String checkCapacity = parameter.get("defaultCheckCapacity");
		// A missing or empty defaultCheckCapacity means 60 seconds; a non-numeric value makes
		// parseInt throw NumberFormatException.
		if(checkCapacity == null || "".equals(checkCapacity))
			// 默认为60秒
			checkCapacity = "60";

		int defaultCheckCapacity = Integer.parseInt(checkCapacity);

		startChecker(defaultCheckCapacity, parameter.get("independence"));
	}

	private void startChecker(int defaultCheckCapacity, String independence) throws SwordBaseCheckedException {
		List<String> checkList = null;
		SwordHotSwapChecker checker = null;

		// 默认热部署检查器
		checkList = new LinkedList<String>();

		for(String managerName : SwordComponentRef.allComponentName) {
			// Exclusion is a substring test for the name followed by #, e.g. independence
			// "lock#30" keeps lock out of the default list.
			if(SwordComponentRef.componentManagerIndexer.get(managerName) instanceof ISwordHotSwapEventListener && (independence == null || independence.indexOf(managerName + "#") == -1))
				checkList.add(managerName);
		}

		// Jar scanning is requested when any class loader is registered; the checker then also
		// requires more than one.
		checker = new SwordHotSwapChecker("DefaultHotSwapChecker", defaultCheckCapacity, checkList, checkerList, !SwordClassLoaderManager.getAllClassLoader().isEmpty());
		checker.setDaemon(true);
		checker.start();

		if(independence != null && !"".equals(independence)) {
			// 独立检查器列表
			String[] infoList = independence.split(",");

			for(String info : infoList) {
				// 组件名#周期,组件名1#周期1,...,组件名n#周期n
				String[] config = info.split("#");
				if(config.length != 2) {
					Map<String, Object> infoParams = new HashMap<String, Object>();
					infoParams.put("p0", info);
					// A bad entry aborts start, but the default checker and any earlier
					// independent checkers are already running.
					throw new SwordBaseCheckedException(2000010020, infoParams);
				}

				// 判断是否存在指定组件
				if(!SwordComponentRef.componentManagerIndexer.containsKey(config[0])) {
					Map<String, Object> infoParams = new HashMap<String, Object>();
					infoParams.put("p0", config[0]);
					throw new SwordBaseCheckedException(2000010021, infoParams);
				}

				// Period "0" leaves the component with no checker at all, since it was also
				// excluded from the default list.
				if("0".equals(config[1])) {
					// 不启动热部署检查器
					log.debug("不启动组件{}的热部署检查器", config[0]);
					continue;
				}

				checkList = new LinkedList<String>();
				checkList.add(config[0]);
				checker = new SwordHotSwapChecker(config[0] + "HotSwapChecker", Integer.parseInt(config[1]), checkList, checkerList, false);
				checker.setDaemon(true);
				checker.start();
			}

		}
	}

	@Override
	public void stop() throws SwordBaseCheckedException {
		for(SwordHotSwapChecker checker : checkerList.values()) {
			checker.interrupt();
		}

		// Clearing drops the references; each thread ends on its own at its next flag check.
		checkerList.clear();
	}

	@Override
	public void reload() throws SwordBaseCheckedException {
	}
}
