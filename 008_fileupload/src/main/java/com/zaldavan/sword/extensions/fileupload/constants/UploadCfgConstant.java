/*
 * Configuration keys and integer defaults sit beside a single static Properties object, which
 * setConfig replaces and getConfig returns, and which is null until setConfig has been called. No
 * locking is applied, so every caller shares whatever instance was passed in last.
 */
package com.zaldavan.sword.extensions.fileupload.constants;

import java.util.Properties;

/**
 * <hr>
 * Title: UploadCfgConstant
 * <p>
 * Description: 类描述 - 上传文件配置常量
 * 
 */
public class UploadCfgConstant {

    /**
     * Holds the exact reference given to setConfig, not a copy, so later changes to that
     * Properties object show through getConfig.
     */
    private static Properties Config;

    public static final String Key_TargetRoot = "targetRoot";

    public static final String Key_TempPathRoot = "tempPathRoot";

    public static final String Key_SimpleRoot = "simpleRoot";

    public static final String Key_TraditionalOrNot = "traditionalOrNot";

    public static final String Key_RunMode = "mode";

    public static final String Key_openBufferPool = "openBufferPool";
    
    public static final String Key_searchHistoryFromDb = "searchHistoryFromDb";
    
    public static final String Key_searchSnapshotFromDb = "searchSnapshotFromDb";

    public static final String Key_UPTaskGroupPoolSize = "groupPoolSize";

    public static final String Key_SimpleTaskPoolSize = "simpleTaskPoolSize";
    
    public static final String Key_SpeedLimited = "speedLimited";
    
    /**
     * Fallback sizes; for example, Default_SimplePoolSize is 10 while Default_PoolSize is 4.
     */
    public static final int Default_PoolSize = 4;

    public static final int Default_SimplePoolSize = 10;
    
    public static final int Default_SpeedLimited = 100;

    /**
     * 功能说明:获取配置文件属性
     * 
     * @return
     */
    public static Properties getConfig() {

        return Config;
    }

    /**
     * 功能说明:设置属性文件
     *
     * @param config 配置属性
     */
    public static void setConfig(Properties config) {

        Config = config;
    }
}
