/*
 * Loads exception message texts from properties files into one shared Properties table and answers
 * code lookups against it, acting as a component manager that is also exposed as an MXBean. start
 * reads its configuration parameters, passes defaults to static setters on the exception classes,
 * builds the exclusion set, then calls loadExceptionInfo and registers itself. loadExceptionInfo
 * gathers candidate files from three sources into one sorted set. It then loads only the files
 * whose last-modified time differs from the one remembered in exceptionFileVersion.
 * clearExceptionInfo empties both maps, so reload re-reads everything while startHotSwap re-reads
 * only changed files; state is 1 while loading, 2 after a successful load and 3 after clearing.
 */
package com.zaldavan.sword.core.kernel.platform.component.exception;

import com.zaldavan.sword.core.kernel.base.annotation.ComponentManager;
import com.zaldavan.sword.core.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.core.kernel.base.exception.ISwordExceptionManagerMXBean;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.exception.SwordBizCheckedException;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.component.config.SwordConfig;
import com.zaldavan.sword.core.kernel.platform.component.manager.SwordPlatformMXBeanManager;
import com.zaldavan.sword.core.kernel.utils.SwordFileUtils;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.container.SwordURL;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.dom4j.Element;

/**
 * 异常组件管理器
 */
@ComponentManager
public class SwordExceptionManager extends AbsSwordComponentManager implements ISwordExceptionManagerMXBean {

    private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordExceptionManager.class);

    /**
     * Remembers the last-modified time seen for each loaded file URL; a file is read again only
     * when its current time differs from the stored one.
     */
    private final Map<URL, Long> exceptionFileVersion = new LinkedHashMap<URL, Long>();

    /**
     * Merged message table: every loaded file adds its keys here, and a key defined in several
     * files keeps the value from the file loaded last.
     */
    private Properties exceptionInfo = new Properties();

    /**
     * Stays null until start receives a non-empty excludes parameter, and while it is null
     * isExcludes answers false for every name.
     */
    private Set<String> excludes = null;

    @Override
    public synchronized void start(Map<String, String> parameter) throws SwordBaseCheckedException {
        // start does its work only when state is 3; in any other state it returns at once without
        // reading parameters.
        if (state != 3) {
            return;
        }

        // 获取系统业务包名称过滤
        String bizExceptionFilter = parameter.get("package");
        if (bizExceptionFilter != null && !"".equals(bizExceptionFilter)) {
            SwordServerContext.setBizExceptionFilter(bizExceptionFilter);
        }

        // 获取系统默认平台码
        String defaultPlatformMessageCode = parameter.get("defaultPlatformMessageCode");
        if (defaultPlatformMessageCode != null && !"".equals(defaultPlatformMessageCode)) {
            SwordBaseCheckedException.setDefaultPlatformMessageCode(defaultPlatformMessageCode);

        }

        // 获取系统默认领域码
        String defaultDomainMessageCode = parameter.get("defaultDomainMessageCode");
        if (defaultDomainMessageCode != null && !"".equals(defaultDomainMessageCode)) {
            SwordBizCheckedException.setDefaultDomainMessageCode(defaultDomainMessageCode);

        }
        // 获取最大的异常计数
        String maxExceptionCount = parameter.get("maxExceptionCount");
        if (maxExceptionCount != null) {
            // A non-numeric value makes Integer.parseInt throw NumberFormatException out of start
            // before any file is loaded.
            setMaxExceptionCount(Integer.parseInt(maxExceptionCount));
        }

        // 获取排除项
        String excludes = parameter.get("excludes");
        if (excludes != null && !excludes.equals("")) {
            // Values are split on commas without trimming, so "a, b" stores "a" and " b", and
            // isExcludes matches only exact strings.
            String[] excludeList = excludes.split(",");
            this.excludes = new HashSet<String>(excludeList.length);
            for (String exclude : excludeList) {
                this.excludes.add(exclude);
            }
        }

        // 加载异常消息定义文件
        loadExceptionInfo();

        // Registration happens only after loading succeeds; if loadExceptionInfo throws, the bean
        // is not registered and the memo is not set.
        SwordPlatformMXBeanManager.registerMBean(null, "ExceptionManager", this);

        setMemo("异常组件管理器：用于管理系统异常信息");

    }

    @Override
    public synchronized void stop() throws SwordBaseCheckedException {
        this.clearExceptionInfo();
    }

    @Override
    public synchronized void reload() throws SwordBaseCheckedException {
        // The properties and file versions are emptied before loading, so every file is read again.
        this.clearExceptionInfo();
        this.loadExceptionInfo();

    }

    @Override
    public synchronized void loadExceptionInfo() throws SwordBaseCheckedException {

        // Only the successful path below sets state to 2, so state stays 1 if an exception
        // escapes.
        state = 1;

        try {
            // A sorted set, so a URL found by more than one source is loaded once, and files are
            // loaded in the order that SwordURL defines.
            TreeSet<SwordURL> exceptionFiles = new TreeSet<SwordURL>();
            SwordConfig swordConfig = SwordConfig.getInstance();
            Element exceptionsElement = swordConfig.getSwordConfigElementByName("exceptions");
            List<Element> properties = exceptionsElement.elements("properties");
            ClassLoader cl = SwordExceptionManager.class.getClassLoader();
            for (Element ele : properties) {
                String url = ele.attributeValue("url");

                // Configured urls are resolved as class-path resources; a name that resolves to
                // nothing is skipped without a message.
                URL u = cl.getResource(url);
                if (u != null) {
                    exceptionFiles.add(new SwordURL(u));
                }
            }

            // The filter always returns false, so listFiles yields no entries; it is used only to
            // add matching files in the root directory to exceptionFiles. Here a name such as
            // exception.properties qualifies.
            new File(SwordFileUtils.getSwordRootPath()).listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String fileName = pathname.getName();
                    if (fileName.startsWith("exception") && fileName.endsWith("properties")) {
                        try {
                            exceptionFiles.add(new SwordURL(SwordFileUtils.getFileURL(pathname)));
                        } catch (SwordBaseCheckedException e) {
                            log.error(e);
                        }
                    }

                    return false;
                }
            });
            for (URL url : SwordFileUtils.getConfigURLs()) {
                SwordURL swordURL = new SwordURL(url);
                // The pattern needs a directory separator and at least one character between
                // "exception" and ".properties": /conf/exception-biz.properties matches, but
                // /conf/exception.properties does not.
                if (!exceptionFiles.contains(swordURL) && url.getFile().matches(".+/exception.+\\.properties")) {
                    exceptionFiles.add(swordURL);
                }
            }

            for (SwordURL exceptionFileURL : exceptionFiles) {
                Long oldVersion = exceptionFileVersion.get(exceptionFileURL.url);
                long currentVersion = SwordFileUtils.getLastModified(exceptionFileURL.url, false);
                // After clearExceptionInfo the map is empty, so every file counts as changed.
                // Properties.load only adds or overwrites keys, so a key removed from a changed
                // file stays in exceptionInfo until the next clear.
                if (oldVersion == null || oldVersion.longValue() != currentVersion) {
                    exceptionFileVersion.put(exceptionFileURL.url, currentVersion);
                    log.info("加载异常配置文件" + exceptionFileURL.url);
                    try (InputStream in = exceptionFileURL.url.openStream()) {
                        exceptionInfo.load(in);
                    }
                }
            }


        } catch (Exception ex) {
            // Any failure, including a missing exceptions element or an unreadable file, is
            // printed and rethrown as one wrapped checked exception.
            ex.printStackTrace();
            throw new SwordBaseCheckedException(2000010028, ex);
        }

        state = 2;
    }

    @Override
    public void clearExceptionInfo() {
        // Setting state to 3 here is what lets a later start call proceed.
        state = 3;
        exceptionInfo.clear();
        exceptionFileVersion.clear();
    }

    @Override
    public void startHotSwap() throws SwordBaseCheckedException {
        this.loadExceptionInfo();
    }

    /**
     * 根据平台异常拼接码查询当前对应的异常信息
     *
     * @param exceptionCode 平台异常码
     * @return 当前平台异常拼接码对应的异常消息
     */
    @Override
    public String queryExceptionInfo(String exceptionCode) {
        if (exceptionCode == null) {
            return null;
        }
        // Returns null for an unknown code as well as for a null argument.
        return exceptionInfo.getProperty(exceptionCode);
    }

    @Override
    public boolean isExcludes(String c) {
        if (this.excludes == null) {
            return false;
        }
        return this.excludes.contains(c);
    }

    /**
     * 查询当前JVM 所记录的最后可用的异常信息
     *
     * @return 当前工程所存储的最后的异常信息
     */
    @Override
    public String queryLastExceptions() {
        // This method and the three after it hold no state of their own; they forward to static
        // methods of ExceptionInfos.
        return ExceptionInfos.queryLastExceptions();
    }

    @Override
    public void setMaxExceptionCount(int maxExceptionCount) {
        ExceptionInfos.setMaxExceptionCount(maxExceptionCount);
    }

    @Override
    public int getMaxExceptionCount() {
        return ExceptionInfos.getMaxExceptionCount();
    }

    @Override
    public void clearLastExceptions() {
        ExceptionInfos.clearLastExceptions();
    }
}
