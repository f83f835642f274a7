/*
 * JPA entity whose fresh instances already carry the key "global", so a newly built object and the
 * stored row share one identity.
 */
package com.zaldavan.sword.monitor.collectionConfig.model.entity;

import com.zaldavan.sword.core.kernel.base.dataElement.AbsPersistObject;
import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 数据采集全局设置实体类（表中只有一行）：总开关，默认关闭；总体采集频率，默认60秒
 */
@Entity
@Table(name = "monitor_collection_global_setting")
public class MonitorCollectionGlobalSettingEntity extends AbsPersistObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Every instance shares this key value unless setId changes it.
	 */
	@Id
	private String id = "global";
	private String enable = "N";
	/**
	 * freq is a primitive int, so it can never be null, and nothing here rejects zero or negative
	 * values.
	 */
	private int freq = 60;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public int getFreq() {
		return freq;
	}

	public void setFreq(int freq) {
		this.freq = freq;
	}
}
