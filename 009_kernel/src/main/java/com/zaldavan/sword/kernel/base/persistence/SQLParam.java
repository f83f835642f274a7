/*
 * Collects everything needed to run one SQL statement: positional bind values in listParam, plus
 * an optional data source name, ORDER BY columns, a page request, macro strings and procedure
 * parameter directions. Callers add values in placeholder order, so the position in listParam is
 * the binding position. The typed addParam and addXxxParam overloads turn a null argument into a
 * NullParamType that carries a java.sql.Types code, so a null still takes up its slot. The four
 * optional lists and the page request stay null until first set, and clearParams resets everything
 * except the data source.
 */
package com.zaldavan.sword.kernel.base.persistence;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.paramtype.BlobParamType;
import com.zaldavan.sword.kernel.base.persistence.paramtype.ClobParamType;
import com.zaldavan.sword.kernel.base.persistence.paramtype.NullParamType;
import com.zaldavan.sword.kernel.base.persistence.paramtype.OrderByParam;
import com.zaldavan.sword.kernel.base.persistence.paramtype.PageParam;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SQL参数对象
 * 
 */
public class SQLParam
{

  /**
   * 过程参数类型
   * 
   */
  public enum ProcedureParameterType
  {
    /** 输入参数 */
    In,
    /** 输出参数 */
    Out,
    /** 输入输出参数 */
    InOut
  }

  /**
   * SwordSQL marks a statement as dynamic when its text contains this marker.
   */
  public static final String MACRO_PARAMETER = "#macroparam#";
  /**
   * 指定具体的数据源
   */
  private String dataSource = null;

  /**
   * Holds the bind values in order; index 0 is the first placeholder.
   */
  private List<Object> listParam = null;
  /** 排序参数 */
  private List<OrderByParam> orderByParams = null;
  private PageParam pageParam = null;
  // 宏参数
  private List<String> macroParam = null;

  /**
   * When used, it is filled in the same call order as listParam, one direction per parameter.
   */
  private List<ProcedureParameterType> procedureParamterType;

  /**
   * 构造器
   */
  public SQLParam()
  {
    // Delegates with a starting capacity of 10; the list still grows past that.
    this(10);
  }

  /**
   * 构造器
   * 
   * @param initCountParam 初使化参数个数
   */
  public SQLParam(int initCountParam)
  {
    listParam = new ArrayList<Object>(initCountParam);
  }

  /**
   * 获取指定的数据源
   * 
   * @return
   */
  public String getDataSource()
  {
    return dataSource;
  }

  /**
   * 指定执行SQL代码所用的数据源
   * 
   * @param dataSource
   */
  public void setDataSource(String dataSource)
  {
    this.dataSource = dataSource;
  }

  /**
   * 每次调取addNullXXXXParam时都创建一个新的对象
   * 
   * @param type
   */
  public void addNullParam(int type)
  {
    // The type code tells later binding code which SQL type to use for the null, because a bare
    // null carries no type.
    listParam.add(new NullParamType(type));
  }

  // ***********************NOT NULL********************

  /**
   * 不能为空
   * 
   * @param obj
   */
  public void addParam(Object obj)
  {
    // Overload choice uses the static type, so a null held in an Object variable arrives here and
    // throws instead of becoming a typed null.
    if (obj == null)
      throw new IllegalArgumentException("SQL参数对象不能为空，可用NullType对象代替");
    listParam.add(obj);

  }

  /**
   * 为空时添加空参数
   * 
   * @param obj
   */
  public void addParam(Boolean obj)
  {
    // A null Boolean is stored as a CHAR-typed null, not as a boolean type code.
    if (null == obj)
    {
      addNullParam(java.sql.Types.CHAR);
    }
    else
    {
      listParam.add(obj);
    }
  }

  public void addParam(Byte obj)
  {
    if (null == obj)
    {
      addNullParam(java.sql.Types.TINYINT);
    }
    else
    {
      listParam.add(obj);
    }
  }

  public void addParam(Short obj)
  {
    if (null == obj)
    {
      addNullParam(java.sql.Types.SMALLINT);
    }
    else
    {
      listParam.add(obj);
    }
  }

  public void addParam(Integer obj)
  {
    if (null == obj)
    {
      addNullParam(java.sql.Types.INTEGER);
    }
    else
    {
      listParam.add(obj);
    }
  }

  public void addParam(String obj)
  {
    if (null == obj)
    {
      addNullParam(java.sql.Types.VARCHAR);
    }
    else
    {
      listParam.add(obj);
    }
  }

  public void addParam(Long obj)
  {
    if (null == obj)
    {
      addNullParam(java.sql.Types.BIGINT);
    }
    else
    {
      listParam.add(obj);
    }
  }

  public void addParam(Float obj)
  {
    if (null == obj)
    {
      addNullParam(java.sql.Types.FLOAT);
    }
    else
    {
      listParam.add(obj);
    }
  }

  public void addParam(Double obj)
  {
    if (null == obj)
    {
      addNullParam(java.sql.Types.DOUBLE);
    }
    else
    {
      listParam.add(obj);
    }
  }

  public void addParam(BigDecimal obj)
  {
    if (null == obj)
    {
      addNullParam(java.sql.Types.DECIMAL);
    }
    else
    {
      listParam.add(obj);
    }
  }

  /**
   * 时间将是 java.sql.Timestamp 类型
   * 
   * @param obj
   */
  public void addParam(Date obj)
  {
    // A null java.util.Date becomes a TIMESTAMP null; a java.sql.Date argument picks the more
    // specific overload below and gets a DATE null.
    if (null == obj)
    {
      addNullParam(java.sql.Types.TIMESTAMP);
    }
    else
    {
      listParam.add(obj);
    }

  }

  /**
   * 时间将是 java.sql.Date 类型
   * 
   * @param obj
   */
  public void addParam(java.sql.Date obj)
  {
    if (null == obj)
    {
      addNullParam(java.sql.Types.DATE);
    }
    else
    {
      listParam.add(obj);
    }
  }

  /**
   * blob 参数值
   * 
   * @param value byte
   */
  public void addBlobParam(byte[] value)
  {
    // Null byte arrays and streams both become a BLOB-typed null rather than an empty
    // BlobParamType.
    if (null == value)
    {
      addNullBlobParam();
    }
    else
    {
      listParam.add(new BlobParamType(value));
    }
  }

  /**
   * blob 参数值
   * 
   * @param is
   */
  public void addBlobParam(InputStream is)
  {
    if (null == is)
    {
      addNullBlobParam();
    }
    else
    {
      listParam.add(new BlobParamType(is));
    }
  }

  /**
   * 添加空的blob数据
   */
  public void addNullBlobParam()
  {
    addNullParam(java.sql.Types.BLOB);
  }

  /**
   * clob
   * 
   * @param value
   * @param cset Character Set
   * @throws SwordBaseCheckedException
   */
  public void addClobParam(String value, String cset)
      throws SwordBaseCheckedException
  {
    if (null == value)
    {
      addNullClobParam();
    }
    else
    {
      listParam.add(new ClobParamType(value, cset));
    }
  }

  /**
   * clob
   * 
   * @param value
   * @throws SwordBaseCheckedException
   */
  public void addClobParam(String value) throws SwordBaseCheckedException
  {
    if (null == value)
    {
      addNullClobParam();
    }
    else
    {
      // Defaults the charset to UTF-8; ClobParamType then measures the length in bytes of that
      // encoding.
      addClobParam(value, "UTF-8");
    }
  }

  /**
   * clob
   * 
   * @param reader
   * @param length 不确定大小
   */
  public void addClobParam(Reader reader, int length)
  {
    // The int length widens to long and reaches the same ClobParamType constructor as the long
    // overload.
    if (null == reader)
    {
      addNullClobParam();
    }
    else
    {
      listParam.add(new ClobParamType(reader, length));
    }
  }

  /**
   * clob
   * 
   * @param reader
   * @param length 确定大小
   */
  public void addClobParam(Reader reader, long length)
  {
    if (null == reader)
    {
      addNullClobParam();
    }
    else
    {
      listParam.add(new ClobParamType(reader, length));
    }
  }

  /**
   * 添加空的clob数据
   */
  public void addNullClobParam()
  {
    addNullParam(java.sql.Types.CLOB);
  }

  /**
   * 根据位置返回相应的参数，位置从零开始
   * 
   * @param index
   * @return
   */
  public Object get(int index)
  {
    // Zero-based; an index outside 0..getCountParams()-1 throws IndexOutOfBoundsException from the
    // list.
    return listParam.get(index);
  }

  /**
   * 返回参数个数
   * 
   * @return
   */
  public int getCountParams()
  {
    return listParam.size();
  }

  public void addOrderByParam(OrderByParam orderByParam)
  {
    // Created lazily, so getOrerByParams returns null, not an empty list, until the first column
    // is added.
    if (orderByParams == null)
    {
      orderByParams = new ArrayList<OrderByParam>(2);
    }
    orderByParams.add(orderByParam);
  }

  /**
   * 返回排序参数
   * 
   * @return
   */
  public List<OrderByParam> getOrerByParams()
  {
    return orderByParams;
  }

  /**
   * 获取分页查询参数
   * 
   * @return
   */
  public PageParam getPageParam()
  {
    return pageParam;
  }

  /**
   * 设置分页参数
   * 
   * @param pageParam
   */
  public void setPageParam(PageParam pageParam)
  {
    this.pageParam = pageParam;
  }

  /**
   * 获取宏参数
   * 
   * @return
   */
  public List<String> getMacroParam()
  {
    return macroParam;
  }

  /**
   * 增加宏参数
   * 
   * @param macroParam
   */
  public void addMacroParam(String macroParam)
  {
    // Lazy like the order-by list; getMacroParam returns null until a macro is added.
    if (this.macroParam == null)
    {
      this.macroParam = new ArrayList<String>(5);
    }
    this.macroParam.add(macroParam);
  }

  /**
   * 增加Procedure/Function参数
   * 
   * @param type
   */
  public void addProcedureParamterType(ProcedureParameterType type)
  {
    if (procedureParamterType == null)
    {
      // The starting capacity is the number of bind values already added.
      procedureParamterType = new ArrayList<ProcedureParameterType>(
          listParam.size());
    }
    procedureParamterType.add(type);
  }

  /**
   * 获取Procedure/Function参数类型
   * 
   * @return
   */
  public List<ProcedureParameterType> getProcedureParameterTypes()
  {
    return procedureParamterType;
  }

  /**
   * 移除CWQueryParam参数
   * 
   * @param idx
   * @return Object
   */
  public Object removeQueryParam(int idx)
  {
    // Removes by position; every later parameter shifts down one index, which changes its binding
    // position.
    return listParam.remove(idx);
  }

  /**
   * 清空参数
   */
  public void clearParams()
  {
    listParam.clear();
    // dataSource is left unchanged, so a reused SQLParam keeps pointing at the same data source.
    this.pageParam = null;
    if (this.macroParam != null)
    {
      this.macroParam.clear();
      this.macroParam = null;
    }
    if (this.procedureParamterType != null)
    {
      this.procedureParamterType.clear();
      this.procedureParamterType = null;
    }
    if (this.orderByParams != null)
    {
      this.orderByParams.clear();
      this.orderByParams = null;
    }
  }

  @Override
  public String toString()
  {

    // Prints pageParam as "null" when no page request is set, instead of calling its getters.
    return "SQL中参数为：" + listParam.toString() + ";宏参数为："
        + macroParam + ";分页参数为:"
        + (pageParam == null ? "null" : "页码" + pageParam.getPageIndex()
            + ",页大小" + pageParam.getPageSize());
  }
}
