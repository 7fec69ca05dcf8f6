/*
 * Saves any Serializable object graph to a file path with Java object serialization and reads it
 * back. saveObject first creates missing parent directories through openOrCreatDir and reports
 * success as a boolean. readObject returns null when the file is missing or reading fails, so
 * callers must check for null and cast the result.
 */
package com.torrono.imusic.kalaok.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectIO
{
    /**
     * Returns true only after writeObject and the stream close both succeed; null data, a null or
     * empty path, or a directory that cannot be created give false without writing.
     */
    public static boolean saveObject(Object data, String path)
    {
        boolean re = false;
        if (data != null && path != null && path.length() > 0)
        {
            String parent = new File(path).getParent();
            // A path with no parent part, such as a bare file name, skips directory creation.
            if (parent == null || openOrCreatDir(parent))
            {
                try
                {
                    FileOutputStream fout = new FileOutputStream(path);
                    try
                    {
                        ObjectOutputStream oos = new ObjectOutputStream(fout);
                        oos.writeObject(data);
                        oos.close();
                        re = true;
                    }
                    finally
                    {
                        // Closing fout in finally releases the file even when the
                        // ObjectOutputStream cannot be built or written.
                        fout.close();
                    }
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {

                }
            }
        }
        return re;
    }

    /**
     * Returns true whenever the path already exists, even as a plain file, otherwise the result of
     * mkdirs, which also creates missing ancestors.
     */
    public static boolean openOrCreatDir(String sPath)
    {
        File file = new File(sPath);
        if (!file.isDirectory())
        {

        }
        if (!file.exists())
        {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * Any failure, including an unknown class or a corrupt stream, is printed and yields null, the
     * same as a missing file.
     */
    public static Object readObject(String path)
    {
        Object obj = null;
        File file = new File(path);
        if (file.exists())
        {
            try
            {
                FileInputStream fis = new FileInputStream(path);
                try
                {
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    obj = ois.readObject();
                    ois.close();
                }
                finally
                {
                    fis.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return obj;
    }

}
