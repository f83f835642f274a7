/*
 * Derives a short module name from a class name, either given directly or taken from the current
 * thread's stack, by joining two package segments chosen by prefix rules. Blank names, and names
 * with at most two segments, give undefinedModule.
 */
package com.zaldavan.sword.core.kernel.utils.clazz;

/**
 * 获取CSS 模块名称
 */
public class SwordModuleName {
  /**
   * CSS包标识如：com.zaldavan.xxx
   */
  public static final String CSS_PACKAGE_PREFIX = "com.zaldavan";
  /**
   * SWORD包标识如：com.zaldavan.sword.xxx
   */
  public static final String SWORD_PACKAGE_PREFIX = "sword";

  private static final String UNDEFINED_MODULE_NAME = "undefinedModule";

  /**
   * 通过堆栈信息获取类名称
   * 
   * @return
   */
  private static String getClassNameFromThreadStack() {
    String className = null;
    Thread t = Thread.currentThread();
    StackTraceElement[] stackTrace = t.getStackTrace();
    String callClass = null;
    // Frames run from the top of the stack down, and frames of java.lang.Thread and of this class
    // are skipped. The first remaining class is taken as the direct caller, and the first later
    // class that differs from it is returned. So when B calls a method of A that calls
    // getCallerModuleName, the result is B.
    for (StackTraceElement element : stackTrace) {
      className = element.getClassName();
      //过滤跳过
      if ("java.lang.Thread".equals(className)
          || SwordModuleName.class.getName().equals(className)) {
        continue;
      }
      if (callClass == null) {
        callClass = className;
      } else if (!callClass.equals(className)) {
        return className;
      }
    }
    // When no differing class follows, the class of the last frame examined is returned.
    return className;
  }

  /**
   * 获取项目名称
   * 
   * @return
   */
  private static String getProjectName() {
    return null;// 不使用项目名称
  }

  private static boolean isCssCaller() {
    return false;
  }

  private static boolean isSwordCaller() {
    return false;
  }

  /**
   * 获取调用类所属项目
   * 
   * @return
   */
  private static String getCallerPrjectName() {
    return null;
  }

  public static String getCallerModuleName() {
    String className = getClassNameFromThreadStack();
    return getClassModuleName(className);
  }

  public static String getClassModuleName(String className) {
    String moduleName = UNDEFINED_MODULE_NAME;
    if (className == null || "".equals(className.trim())) {
      return moduleName;
    }
    String[] elements = className.split("\\.");
    int packageLength = elements.length;
    // Outside the CSS_PACKAGE_PREFIX, the first two segments are joined, so org.example.Foo gives
    // orgexample.
    if (packageLength > 2) {
      if (className.startsWith(CSS_PACKAGE_PREFIX)) {
        // com.zaldavan.sword.a.b.C gives "ab"; with only four parts, com.zaldavan.sword.C gives "swordC".
        if (SWORD_PACKAGE_PREFIX.equals(elements[2])) {
          //com.zaldavan.sword.xx.xx(.xx)*
          if (packageLength > 4) {
            moduleName = new StringBuilder().append(elements[3]).append(elements[4]).toString();
          } else {
            moduleName = new StringBuilder(elements[2]).append(elements[3]).toString();
          }
        } else if(packageLength>3){
          //com.zaldavan.xx.xx(xx)+
          moduleName = new StringBuilder(elements[2]).append(elements[3]).toString();
        }else{
          // A class directly in the prefix package has three segments, so it gives its simple
          // class name, since elements[2] is the last segment.
          moduleName = elements[2];
        }
      } else {
        //xxx.xx+
        moduleName = new StringBuilder(elements[0]).append(elements[1]).toString();
      }
    }
    return moduleName;
  }

  public static String getClassModuleName(Class<?> clazz) {
    String className = clazz.getName();
    return getClassModuleName(className);
  }

}
