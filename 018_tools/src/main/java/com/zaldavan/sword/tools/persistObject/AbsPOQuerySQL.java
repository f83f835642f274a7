/*
 * Turns the tableOwners system property into a comma-joined owner list while recording each
 * owner's template choice and upper-cased name in POClassFileGenerator's shared static
 * collections. Subclasses supply initSQL.
 */
package com.zaldavan.sword.tools.persistObject;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

abstract class AbsPOQuerySQL
{
  
  /**
   * 获取系统属性tableOwners： 数据库用户,数据库用户:模板名;数据库用户:模板名<br>
   * @return 以","分割的数据库用户
   */
  final String getTableOwners() {
    String tableOwners = System.getProperty("tableOwners");
    
    if (tableOwners == null) {
      return null;
    }
    
    StringBuilder sb = new StringBuilder();
    
    // Example: "a,b:T;c" puts a and b under template T, records A, B and C, and returns "a,b,c".
    for (String tableOwner : tableOwners.split(";")) {
      String[] s = tableOwner.split(":");
      // The owner group goes into the result as written, quotes included; only the map entries are
      // unquoted.
      sb.append(s[0].trim()).append(",");
      
      for (String owner : s[0].split(",")) {
        owner = owner.trim();
        //去掉owner两端的单引号
        if(owner.startsWith("'") && owner.endsWith("'")){
          owner = owner.substring(1, owner.length() - 1);
        }
        // A template is taken only when the entry has exactly one colon.
        if (s.length == 2) { //使用指定的模板
          POClassFileGenerator.templateFiles.put(owner, s[1]);
        }
        POClassFileGenerator.hasNotTablesUser.add(owner.toUpperCase());
      }
    }
    sb.setLength(sb.length() - 1);
    
    return sb.toString();
  }
  
  public abstract void initSQL() throws SwordBaseCheckedException;
}
