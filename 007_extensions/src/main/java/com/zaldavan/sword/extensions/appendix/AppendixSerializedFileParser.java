/*
 * Reads files of Java-serialized appendix records back into a list, admitting only whitelisted
 * classes. parseFile reads List batches through a filtering ObjectInputStream until the
 * AppendixService.EOFObject sentinel, and main runs it over a directory and prints each record
 * count.
 */
package com.zaldavan.sword.extensions.appendix;

import com.zaldavan.sword.extensions.appendix.vo.AppendixVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

public class AppendixSerializedFileParser {

    /**
     * @param args
     *            参数中包含有需要获取记录数的文件路径
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        // args[0] must name a directory, and every entry in it must be such a file.
        File dir = new File(args[0]);
        File[] files = dir.listFiles();
        for (File f : files) {
            System.out.println("文件:" + f.getPath() + " 记录数：" + parseFile(f.getAbsolutePath()).size());
        }
    }

    @SuppressWarnings("unchecked")
    public static List<AppendixVO> parseFile(String filePath) throws Exception {
        ObjectInputStream in = null;
        List<AppendixVO> attachmentList = new ArrayList<AppendixVO>();
        try {
            Object obj = null;
            in = new ObjectInputStream(new FileInputStream(filePath)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // This runs before any class is loaded, so an unlisted class stops the read
                    // with InvalidClassException.
                    if (!isAllowedClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "不支持的数据类型");
                    }
                    return super.resolveClass(desc);
                }
            };
            // A file that lacks the sentinel ends in EOFException, and every other object must be
            // a List.
            while (!((obj = in.readObject()) instanceof AppendixService.EOFObject)) {
                List<AppendixVO> vos = (List<AppendixVO>) obj;
                attachmentList.addAll(vos);
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return attachmentList;
    }

    private static boolean isAllowedClass(String name) {
        String n = name;
        // Array names unwrap to their element type: "[[Ljava.lang.String;" becomes
        // java.lang.String, while "[B" leaves the primitive code B and passes at once.
        if (n.startsWith("[")) {
            while (n.startsWith("[")) {
                n = n.substring(1);
            }
            if (n.length() == 1) {
                return true;
            }
            if (n.startsWith("L") && n.endsWith(";")) {
                n = n.substring(1, n.length() - 1);
            }
        }
        // java.sql.Date matches by exact name, and the appendix prefix also covers the vo
        // subpackage and the nested sentinel class.
        return n.startsWith("java.lang.") || n.startsWith("java.util.") || n.equals("java.sql.Date")
                || n.startsWith("com.zaldavan.sword.extensions.appendix.");
    }
}
