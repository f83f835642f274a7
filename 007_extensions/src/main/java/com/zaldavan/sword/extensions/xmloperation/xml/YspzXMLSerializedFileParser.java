/*
 * Reads serialized record files in the export format, a series of XMLDataVO lists ended by a
 * marker object, through the same class filter the background service uses. parseFile merges every
 * list from one file into a single list. main prints that list's size for each file in a directory
 * given as the first argument.
 */
package com.zaldavan.sword.extensions.xmloperation.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

public class YspzXMLSerializedFileParser {
    /**
     * Stops at YspzXMLManageService.EOFObject; exceptions propagate to the caller, and the stream
     * is closed in finally.
     */
    public static List<XMLDataVO> parseFile(String filePath) throws Exception {
        ObjectInputStream in = null;
        List<XMLDataVO> xmlList = new ArrayList();
        try {
            List<XMLDataVO> vos = null;
            Object obj = null;
            in = openRecordStream(filePath);
            while (!((obj = in.readObject()) instanceof YspzXMLManageService.EOFObject)) {
                vos = (List) obj;
                xmlList.addAll(vos);
            }
        } finally {
            if (in != null)
                in.close();
        }
        return xmlList;
    }

    /**
     * Allows only XMLDataVO's package and the java.lang, java.util, java.sql and java.math
     * packages; array descriptors are checked by their element class, and primitive arrays are let
     * through.
     */
    private static ObjectInputStream openRecordStream(String path) throws IOException {
        return new ObjectInputStream(new FileInputStream(path)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                int i = 0;
                while (i < name.length() && name.charAt(i) == '[') {
                    i++;
                }
                if (i > 0) {
                    if (name.charAt(i) != 'L') {
                        return super.resolveClass(desc);
                    }
                    name = name.substring(i + 1, name.length() - 1);
                }
                if (!isRecordClass(name)) {
                    throw new InvalidClassException(desc.getName(), "class not permitted in record file");
                }
                return super.resolveClass(desc);
            }
        };
    }

    private static boolean isRecordClass(String name) {
        String own = XMLDataVO.class.getName();
        own = own.substring(0, own.lastIndexOf('.') + 1);
        return name.startsWith(own) || name.startsWith("java.lang.") || name.startsWith("java.util.")
                || name.startsWith("java.sql.") || name.startsWith("java.math.");
    }

    /**
     * Each file is fully deserialized just to count its records, so one unreadable file ends the
     * whole run.
     */
    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        for (File f : dir.listFiles())
            System.out.println("文件:" + f.getPath() + " 记录数：" + parseFile(f.getAbsolutePath()).size());
    }
}
