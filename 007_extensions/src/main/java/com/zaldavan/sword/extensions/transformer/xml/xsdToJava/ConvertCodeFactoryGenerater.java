/*
 * Builds the source of a factory class that maps an XSD file name to a new instance of the
 * matching generated converter, then prints the number of cases and the class to standard output.
 * main writes fixed helper methods and the head of a switch. scanDir walks the compiled class tree
 * under the given directory, and processClass adds one case for each class that extends
 * AbsObjectToXml. The emitted helpers repeat getXmlbh, getXmlbbh and getIndex below, so the
 * generated lookup computes the same key as the one used here for the case labels.
 */
package com.zaldavan.sword.extensions.transformer.xml.xsdToJava;

import java.io.File;
import java.io.FileFilter;

/**
 * 将XSD生成的Java代码模板生成转换代码的工厂类
 * 
 * 
 */
public class ConvertCodeFactoryGenerater
{
    private static StringBuilder code = new StringBuilder();

    private static File rootDir; // 主目录

    private static int count = 0;

    public static void main(String[] args) throws Exception
    {
        if (args.length == 0)
        {
            throw new Exception("请指定扫描的目录");
        }
        rootDir = new File(args[0]);

        code.append("public class XMLGeneraterFactory{\n");
        code.append("private static String getXmlbh(String file){\n");
        code.append("int start = file.indexOf(\"_\") + 1;\n");
        code.append("int end = file.lastIndexOf(\"_\");\n");
        code.append("return file.substring(start, end);}\n");
        code.append("private static String getXmlbbh(String file){\n");
        code.append("int start = file.lastIndexOf(\"_\") + 2;\n");
        code.append("int end = file.lastIndexOf(\".\");");
        code.append("return file.substring(start, end);}\n");
        code.append("private static String getIndex(String file){\n");
        code.append("file = file.toUpperCase();\n");
        code.append("return getXmlbh(file)+getXmlbbh(file);\n");
        code.append("}\n");

        code.append("public static ").append(AbsObjectToXml.class.getName())
                .append(" getConvert(String file){\n");
        // Cases switch on the hash of the key rather than on the string itself; both sides derive
        // the key with getIndex.
        code.append("switch(getIndex(file).hashCode()){\n");
        scanDir(rootDir);
        code.append("}\n");

        code.append("return null;\n");
        code.append("}\n");
        code.append("}\n");

        System.out.println(count);
        System.out.println(code);
    }

    private static void scanDir(File dir) throws Exception
    {
        if (!dir.exists())
        {
            throw new Exception("目录" + dir + "不存在");
        }

        // The filter is used only for its side effects: it recurses into directories and processes
        // class files. It always returns false, so the returned array is empty and is ignored.
        dir.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File fileOrDir)
            {
                // Hidden entries and names containing a dollar sign, such as nested class files,
                // are skipped.
                if (fileOrDir.isHidden()
                        || fileOrDir.getName().indexOf("$") != -1)
                {
                    return false;
                }

                if (fileOrDir.isFile()
                        && fileOrDir.getName().endsWith(".class"))
                {
                    processClass(fileOrDir);
                }
                else if (fileOrDir.isDirectory())
                {
                    // A failure in a subdirectory is printed, and the walk carries on with the
                    // remaining entries.
                    try
                    {
                        scanDir(fileOrDir);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    private static void processClass(File file)
    {
        // The class name is the path relative to rootDir, without the six-character ".class"
        // suffix.
        String className = file.getAbsolutePath().substring(
                rootDir.getAbsolutePath().length() + 1,
                file.getAbsolutePath().length() - 6);
        // The file separators become dots, e.g. a/B becomes a.B.
        className = className.replace(File.separatorChar, '.');
        AbsObjectToXml tools = null;
        try
        {
            // Class.forName uses this class's loader, so the scanned directory must be reachable
            // on the class path; newInstance needs a public no-argument constructor.
            Object obj = Class.forName(className).newInstance();
            if (!(obj instanceof AbsObjectToXml))
            {
                return;
            }
            tools = (AbsObjectToXml) obj;
        }
        catch (Exception ex)
        {
            System.err.println("初始化类" + className + "时发生错误:" + ex.getMessage());
            return;
        }

        String index = tools.getXSDFileName();
        index = getIndex(index);

        code.append("//").append(tools.getXSDFileName()).append("\n");
        code.append("case ").append(index.hashCode()).append(" : {\n");
        code.append("\treturn new ").append(tools.getClass().getName())
                .append("();\n");
        code.append("}\n");
        count++;
    }

    private static String getXmlbh(String file)
    {
        int start = file.indexOf("_") + 1;
        int end = file.lastIndexOf("_");
        return file.substring(start, end);
    }

    private static String getXmlbbh(String file)
    {
        int start = file.lastIndexOf("_") + 2;
        int end = file.lastIndexOf(".");
        return file.substring(start, end);
    }

    /**
     * Example: "X_ab_V12.xsd" becomes "X_AB_V12.XSD". getXmlbh takes the text between the first
     * and the last underscore, "AB". getXmlbbh skips the last underscore and the next character,
     * then reads up to the last dot, "12". The key is "AB12". A name without an underscore makes
     * substring throw.
     */
    private static String getIndex(String file)
    {
        file = file.toUpperCase();
        return getXmlbh(file) + getXmlbbh(file);
    }
}
