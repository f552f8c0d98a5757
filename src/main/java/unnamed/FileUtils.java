/*
 * Static helpers that close streams and zip files while ignoring close errors, create directory
 * trees and set file modes through a reflective call.
 */
package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class FileUtils
{
  public static void closeQuietly(Closeable closeable)
  {
    if (closeable == null) {
      return;
    }
    try
    {
      closeable.close();
      return;
    }
    catch (IOException ignored) {}
  }

  public static void closeQuietly(ZipFile zipfile)
  {
    if (zipfile == null) {
      return;
    }
    try
    {
      zipfile.close();
      return;
    }
    catch (IOException ignored) {}
  }

  /**
   * mode is a Unix permission value, e.g. 493 is octal 0755.
   */
  public static void chmod(String file,int mode)
  {
    ReflectInvoker.invokeStatic("android.os.FileUtils",file, mode, -1, -1);
  }

  /**
   * Returns false if the directory already exists or could not be made.
   */
  public static boolean mkdirs(String s)
  {
    return new File(s).mkdirs();
  }
}
