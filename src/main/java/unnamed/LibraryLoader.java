/*
 * Loads a native library once per process, copying it out of the app's APK when the system loader
 * cannot find it. loadLibrary first tries System.loadLibrary; on UnsatisfiedLinkError it picks a
 * file under files/libso, deletes any old copy, extracts the lib/<abi>/ entry and loads it by
 * absolute path. Loaded names go into a static list used only inside the synchronized loadLibrary,
 * so repeated calls return true at once.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LibraryLoader {
  /**
   * Only grows; each name is added once, after a successful load.
   */
  private static List<String> loadedLibraries = new ArrayList<>();


  /**
   * Returns null without a context or files directory; the result of mkdirs is ignored.
   */
  private static File getLibDir(Context context){
    if (context == null || context.getFilesDir() == null)
      return null;
    File libDir = new File(context.getFilesDir(),"libso");
    if (!libDir.exists())
      FileUtils.mkdirs(libDir.getAbsolutePath());
    return libDir;
  }

  // Copies the library out of the APK; returns null on success, otherwise an error message.
  private static String extractLibrary(Context context,String libName,File targetFile){
    ZipFile apkFile = null;
    InputStream entryStream = null;
    FileOutputStream outputStream = null;
    try {
      ApplicationInfo applicationInfo = context.getApplicationInfo();
      apkFile = new ZipFile(new File(applicationInfo.sourceDir), ZipFile.OPEN_READ);
      // For libName "foo" on arm64-v8a this is "lib/arm64-v8a/libfoo.so".
      String entryName = "lib/" + Build.CPU_ABI + "/" + System.mapLibraryName(libName);
      ZipEntry entry = apkFile.getEntry(entryName);
      if (entry == null){
        // Falls back to the ABI text before the first dash, so "armeabi-v7a" becomes
        // "lib/armeabi/libfoo.so"; an ABI without a dash, such as "x86", gives the same name
        // again.
        int dashIndex = Build.CPU_ABI.indexOf('-');
        String fallbackName = "lib/" + Build.CPU_ABI.substring(0,dashIndex > 0 ? dashIndex : Build.CPU_ABI.length()) + "/" + System.mapLibraryName(libName);
        entry = apkFile.getEntry(fallbackName);
        if (entry == null){
          return "Library entry not found:" + fallbackName;
        }
      }
      targetFile.createNewFile();
      entryStream = apkFile.getInputStream(entry);
      outputStream = new FileOutputStream(targetFile);
      byte[] buffer = new byte[16384];
      while (true) {
        int read = entryStream.read(buffer);
        if (read <= 0)
          break;
        outputStream.write(buffer, 0, read);
      }
      FileUtils.chmod(targetFile.getAbsolutePath(), 493);
      return null;
    } catch (Throwable throwable){
      return throwable.getMessage();
    } finally {
      FileUtils.closeQuietly(outputStream);
      FileUtils.closeQuietly(entryStream);
      FileUtils.closeQuietly(apkFile);
    }
  }


  /**
   * Returns false when no target file can be chosen, extraction reports an error, the extracted
   * copy fails to load, or the first load throws anything other than UnsatisfiedLinkError.
   */
  public static synchronized boolean loadLibrary(Context context,String libName){
    try {
      if (loadedLibraries.contains(libName))
        return true;
      System.loadLibrary(libName);
      loadedLibraries.add(libName);
    } catch (UnsatisfiedLinkError linkError){
      File libFile = getLibFile(context, libName);
      if (libFile == null)
        return false;
      // An old copy is removed so extraction always writes a fresh file.
      if (libFile.exists())
        libFile.delete();
      if (extractLibrary(context, libName, libFile) != null){
        return false;
      }
      try {
        System.load(libFile.getAbsolutePath());
        loadedLibraries.add(libName);
          return true;
      } catch (Throwable loadError) {
        return false;
      }
    } catch (Throwable throwable){
      return false;
    }
    return true;
  }


  private static File getLibFile(Context context,String libName) {
    String fileName = System.mapLibraryName(libName);
    File libDir = getLibDir(context);
    if (libDir != null)
      return new File(libDir,fileName);
    return null;
  }
}
