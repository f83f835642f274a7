/*
 * Serves the server-info monitor page under the container "monitor/serverInfo". Its services list
 * the machine's IPv4 addresses, show license details for either the running server or an uploaded
 * file, replace the license, and list which known platform components are registered. Two private
 * helpers do the conversion: one flattens interfaces into one row per address, and the other
 * copies a SwordInfo into a SwordInfoVo. showNewFile turns an upload id into a local path and
 * previews that file. upgradeLicense takes a path straight from the request. Every handler except
 * upgradeLicense creates its response without passing the request.
 */
package com.zaldavan.sword.monitor.serverInfo.service;

import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.component.config.Ipv4NetInterfaceInfo;
import com.zaldavan.sword.core.kernel.platform.component.config.ServerMachineInfo;
import com.zaldavan.sword.core.kernel.platform.component.config.SwordInfo;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.extensions.fileupload.util.UploadUtil;
import com.zaldavan.sword.monitor.serverInfo.model.Ipv4NetInterfaceInfoVo;
import com.zaldavan.sword.monitor.serverInfo.model.SwordComponentsVo;
import com.zaldavan.sword.monitor.serverInfo.model.SwordInfoVo;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 展示服务器相关信息的service */
@ServiceContainer("monitor/serverInfo")
public class ServerInfoService {
    private static final SwordLogUtils logger = SwordLogUtils.getLogger(ServerInfoService.class);

    /**
     * 将list<Ipv4NetInterfaceInfo>
     *类型的数据结构转换为前端展示
     *的Ipv4NetInterfaceInfoVo
     *，每一个Ipv4NetInterfaceInfoVo
     *对象都只对应一个ip与一个host
     */
    private List<Ipv4NetInterfaceInfoVo> convertIpv4NetInterfaceInfoToVo(List<Ipv4NetInterfaceInfo> allInter) {
        // The output has one row per IP address, not one per interface. For example, an interface
        // with two entries in its ip map produces two rows that repeat its mac and name. An
        // interface with an empty map produces none, and an empty input list gives an empty
        // result.
        List<Ipv4NetInterfaceInfoVo> allInterVo = new ArrayList<Ipv4NetInterfaceInfoVo>();
        for (Ipv4NetInterfaceInfo inter : allInter) {
            Iterator<String> iter = inter.getIpMap().keySet().iterator();
            while (iter.hasNext()) {
                Ipv4NetInterfaceInfoVo interVo = new Ipv4NetInterfaceInfoVo();
                String ip = iter.next();
                // The looked-up value is cast to String, so a value of any other type in the ip
                // map would throw ClassCastException.
                String hostName = (String) inter.getIpMap().get(ip);
                interVo.setIp(ip);
                interVo.setHostName(hostName);
                interVo.setMac(inter.getMac());
                interVo.setName(inter.getName());
                allInterVo.add(interVo);
            }
        }
        return allInterVo;
    }

    /**
     * 根据传入参数获取服务器证书信息
     * @param filePath 为证书文件路径
     */
    private SwordInfoVo getSwordInfo(String filePath) {
        SwordInfo info;
        // A null path selects the license of the running server. Any other value loads SwordInfo
        // from that file path.
        if (filePath == null) {
            info = SwordInfo.getInstance(); // 获取默认的Info对象
            logger.debug("传入参数为null，返回当前服务器的证书信息");
        } else {
            info = SwordInfo.getInstance(filePath); // 获取Info对象
            logger.debug("传入参数为{}", filePath);
        }
        SwordInfoVo infoVo = new SwordInfoVo();
        // 运行模式
        String runningModel = null;
        // The checks run in the order product, develop, test, and the first match wins. If no mode
        // matches, runningModel stays null and the vo carries null.
        if (SwordServerContext.isProductMode()) { // 判断sword运行模式是否为生产模式
            runningModel = "生产模式";
        } else if (SwordServerContext.isDevelopMode()) { // 判断sword运行模式是否为开发模式
            runningModel = "开发模式";
        } else if (SwordServerContext.isTestMode()) { // 判断sword运行模式是否为测试模式
            runningModel = "测试模式";
        }
        // 许可证是否合法
        if (info.hasLicense()) { // 判断是否含有license
            infoVo.setIsLegalLicense(true); // info.hasLicense()：如果返回的是true说明有证书，false说明证书非法
        } else {
            infoVo.setIsLegalLicense(false);
        }
        infoVo.setSwordInfoMacAddress(info.getMacAddress()); // 证书绑定的mac地址
        infoVo.setSwordInfoOrgRootName(info.getOrgRootName()); // 根机构名称
        // The value is stored as text, so a maximum of 500 becomes "500".
        infoVo.setSwordInfoMaxUser(String.valueOf(info.getMaxUser())); // 最大用户数
        // Only the keys, which are component names, go into the vo. The map's values are not
        // copied.
        Map<String, String> components = info.getAllowedComponents(); // sword允许的组件
        Iterator<String> it = components.keySet().iterator();
        while (it.hasNext()) {
            String name = it.next();
            infoVo.getSwordInfoComponents().add(name);
        }
        infoVo.setRunningModel(runningModel); // 运行模式
        // Stores the argument unchanged, which is null when the running server's license is shown.
        infoVo.setFilePath(filePath); // 当前展示的目标文件路径
        return infoVo;
    }

    /** 展示服务器机器的网络信息 */
    @Service("getIpv4NetInterfaceInfo")
    public ISwordResponse getIpv4NetInterfaceInfo(ISwordRequest req) {
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(null);
        // Reads the machine's IPv4 interfaces on every call, then turns them into flat rows for
        // display.
        List<Ipv4NetInterfaceInfo> allInter = ServerMachineInfo.getAllIpv4InterfaceInfo();
        List<Ipv4NetInterfaceInfoVo> allInterVo = convertIpv4NetInterfaceInfoToVo(allInter);
        res.setModel(allInterVo);
        return res;
    }

    /**
     * 获取服务器软件此时证书信息
     */
    @Service("getSwordInfo")
    public ISwordResponse getSwordInfo(ISwordRequest req) {
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(null);
        // A typed String variable is needed here because getSwordInfo is overloaded. A bare null
        // literal would be ambiguous between the String and ISwordRequest versions and would not
        // compile.
        String nullStr = null;
        SwordInfoVo infoVo = getSwordInfo(nullStr);
        res.setModel(infoVo);
        return res;
    }

    /**
     * 展示上传的证书文件信息
     */
    @Service("showNewFile")
    public ISwordResponse showNewFile(ISwordRequest req) {
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(null);
        // "fid" identifies an uploaded file. UploadUtil resolves it to the path where the file is
        // stored locally.
        String fid = req.getData("fid");
        String filePath = null;
        // 获取上传文件的路径
        try {
            filePath = UploadUtil.queryLocalFilePath(fid);
        } catch (IOException e) {
            logger.error("根据fid:{}获取文件名失败", fid);
            e.printStackTrace();
            return res;
        }
        // 依照路径获取到Info对象，并进行展示
        if (filePath != null && !"".equals(filePath)) {
            SwordInfoVo infoVo = getSwordInfo(filePath);
            res.setModel(infoVo);
        }
        return res;
    }

    /**
     * 用新上传证书替换服务器证书
     */
    @Service("upgradeLicense")
    public ISwordResponse upgradeLicense(ISwordRequest req) {
        // Unlike the other handlers in this class, this one passes the request when creating the
        // response.
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(req);
        String filePath = req.getData("filePath");
        JSONObject JSONResult = new JSONObject();

        // The result of SwordInfo.upgrade alone decides the reply. The model is a JSON object with
        // a single key "status", set to either "success" or "fail".
        if (SwordInfo.upgrade(filePath)) {
            // 新证书生效成功，返回 status="success"
            JSONResult.put("status", "success");
            logger.info("新证书生效成功");
        } else {
            // 新证书生效失败，返回 status="fail"
            JSONResult.put("status", "fail");
            logger.info("新证书生效失败");
        }
        res.setModel(JSONResult);
        return res;
    }

    /**
     * 获取sword服务器内置的组件类型
     */
    @Service("getComponets")
    public ISwordResponse getComponets(ISwordRequest req) {
        ISwordResponse res = SwordResponseFactory.createSwordResponseInstance(null);
        /** sword组件信息对象的键值（key）是组件的路径信息，而值（value）就是相应的组件信息vo对象 */
        Map<String, SwordComponentsVo> componentsVoMap = new HashMap<String, SwordComponentsVo>();
        SwordComponentsVo componentsVoTemp = null;

        // 1、  com.zaldavan.sword.core.components.persistence.component.SwordPersistenceComponentManager (持久化组件)
        componentsVoTemp = new SwordComponentsVo();
        // Each of the seven entries below uses a new vo object, so no two keys share one.
        componentsVoTemp.setSwordComponentsName("Sword持久化组件");
        // 以url参数形式指定sword的组件
        componentsVoTemp.setSwordComponentsUrl("dbMonitor");
        componentsVoMap.put("com.zaldavan.sword.core.components.persistence.component.SwordPersistenceComponentManager", componentsVoTemp);

        // 2、  com.zaldavan.sword.core.kernel.platform.component.service.SwordServiceManager (服务管理组件)
        componentsVoTemp = new SwordComponentsVo();
        componentsVoTemp.setSwordComponentsName("Sword服务管理组件");
        // 以url参数形式指定sword的组件
        componentsVoTemp.setSwordComponentsUrl("");
        componentsVoMap.put("com.zaldavan.sword.core.kernel.platform.component.service.SwordServiceManager", componentsVoTemp);

        // 3、  com.zaldavan.sword.core.kernel.platform.component.threadPool.SwordThreadPoolManager (本地线程池管理器)
        componentsVoTemp = new SwordComponentsVo();
        componentsVoTemp.setSwordComponentsName("Sword本地线程池管理器");
        // 以url参数形式指定sword的组件
        componentsVoTemp.setSwordComponentsUrl("");
        componentsVoMap.put("com.zaldavan.sword.core.kernel.platform.component.threadPool.SwordThreadPoolManager", componentsVoTemp);

        // 4、  com.zaldavan.sword.core.components.cache.SwordCacheComponentManager (多级数据缓存组件)
        componentsVoTemp = new SwordComponentsVo();
        componentsVoTemp.setSwordComponentsName("Sword多级数据缓存组件");
        // 以url参数形式指定sword的组件
        componentsVoTemp.setSwordComponentsUrl("cacheMonitor");
        componentsVoMap.put("com.zaldavan.sword.core.components.cache.SwordCacheComponentManager", componentsVoTemp);

        // 5、  com.zaldavan.sword.core.components.nosql.SwordNosqlComponentManager (SwordNoSQL组件)
        componentsVoTemp = new SwordComponentsVo();
        componentsVoTemp.setSwordComponentsName("SwordNoSQL组件");
        // 以url参数形式指定sword的组件
        componentsVoTemp.setSwordComponentsUrl("");
        componentsVoMap.put("com.zaldavan.sword.core.components.nosql.SwordNosqlComponentManager", componentsVoTemp);

        // 6、  com.zaldavan.sword.core.kernel.platform.component.time.SwordTimeManager (时间管理组件)
        componentsVoTemp = new SwordComponentsVo();
        componentsVoTemp.setSwordComponentsName("Sword时间管理组件");
        // 以url参数形式指定sword的组件
        componentsVoTemp.setSwordComponentsUrl("");
        componentsVoMap.put("com.zaldavan.sword.core.kernel.platform.component.time.SwordTimeManager", componentsVoTemp);

        // 7、  com.zaldavan.sword.core.components.scheduler.SwordSchedulerComponentManager (定时器组件)
        componentsVoTemp = new SwordComponentsVo();
        componentsVoTemp.setSwordComponentsName("Sword定时器组件");
        // 以url参数形式指定sword的组件
        componentsVoTemp.setSwordComponentsUrl("");
        componentsVoMap.put("com.zaldavan.sword.core.components.scheduler.SwordSchedulerComponentManager", componentsVoTemp);

        // 按已注册的组件管理器类名查找以上组件信息，组成list<SwordComponentsVo>对象
        Iterator<String> it = SwordComponentRef.componentManagerIndexer.keySet().iterator();
        List<SwordComponentsVo> voResults = new ArrayList<SwordComponentsVo>();
        while (it.hasNext()) {
            String name = it.next();
            AbsSwordComponentManager manager = (AbsSwordComponentManager) SwordComponentRef.componentManagerIndexer.get(name);
            // The lookup uses the exact runtime class name. A manager of any other class,
            // including a subclass of one listed above, finds no entry.
            SwordComponentsVo componentsVo = componentsVoMap.get(manager.getClass().getName());
            // 不在上表中的组件（如性能监控组件）不展示
            if (componentsVo == null) {
                continue;
            }
            logger.debug("组件名称：{}，组件跳转地址：{}", componentsVo.getSwordComponentsName(), componentsVo.getSwordComponentsUrl());
            // The table holds one vo per class. If two indexer keys point to managers of the same
            // listed class, that same vo is added to the list twice.
            voResults.add(componentsVo);
        }
        // The list is empty when none of the listed managers is registered.
        res.setModel(voResults);
        return res;
    }

}
