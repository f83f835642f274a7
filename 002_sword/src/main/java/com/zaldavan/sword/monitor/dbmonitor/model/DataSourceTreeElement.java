/*
 * Tree node for data source listings whose ordering comes from parent links. compareTo uses level
 * and ancestor to walk both nodes' ancestor chains, then sorts by the first pair of ancestors that
 * differ. The child constructor copies the parent's id into pId and keeps the parent reference,
 * while the root constructor leaves parent null.
 */
package com.zaldavan.sword.monitor.dbmonitor.model;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;

/**
 * 数据源树的一个节点（项目 - 多数据源 - 物理数据源）；排序时子节点紧跟父节点，同级按sortId排列
 */
public class DataSourceTreeElement implements IValueObject, Comparable<DataSourceTreeElement> {
  private static final long serialVersionUID = 1L;

  /**
   * Transient, so Java serialization drops it, and a node rebuilt that way counts as a root when
   * compared.
   */
  private transient DataSourceTreeElement parent;
  private String pId;
  private String id;
  private String name;
  private int sortId;
  private String physicDsName;

  /**
   * 根节点.
   * @param pId 父节点id
   * @param id 节点id
   * @param name 显示名
   * @param sortId 同级排序号
   */
  public DataSourceTreeElement(String pId, String id, String name, int sortId) {
    this.pId = pId;
    this.id = id;
    this.name = name;
    this.sortId = sortId;
  }

  /**
   * parent的子节点.
   */
  public DataSourceTreeElement(DataSourceTreeElement parent, String id, String name, int sortId) {
    this(parent.getId(), id, name, sortId);
    this.parent = parent;
  }

  public String getpId() {
    return pId;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public int getSortId() {
    return sortId;
  }

  public String getPhysicDsName() {
    return physicDsName;
  }

  public void setPhysicDsName(String physicDsName) {
    this.physicDsName = physicDsName;
  }

  private int level() {
    return parent == null ? 0 : parent.level() + 1;
  }

  private DataSourceTreeElement ancestor(int level) {
    DataSourceTreeElement e = this;
    while (e.level() > level) {
      e = e.parent;
    }
    return e;
  }

  @Override
  public int compareTo(DataSourceTreeElement o) {
    // Example: take roots A (sortId 1) and B (sortId 2), with child A1 under A. Comparing A1 with
    // B compares A with B, so A1 comes before B. Comparing A with A1 ties at level 0, so the
    // shallower A comes first.
    int level = Math.min(level(), o.level());
    for (int i = 0; i <= level; i++) {
      DataSourceTreeElement a = ancestor(i);
      DataSourceTreeElement b = o.ancestor(i);
      if (a != b) {
        return a.sortId != b.sortId ? Integer.compare(a.sortId, b.sortId) : a.id.compareTo(b.id);
      }
    }
    return Integer.compare(level(), o.level());
  }
}
