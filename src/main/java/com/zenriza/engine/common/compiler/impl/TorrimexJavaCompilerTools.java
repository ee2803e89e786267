/*
 * Static helpers for the compiler: joining and splitting qualified names, building a javac
 * classpath string from a class loader chain, and collecting file URLs from a directory tree into
 * a URLClassLoader.
 */
package com.zenriza.engine.common.compiler.impl;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class TorrimexJavaCompilerTools {

   static String computeClassName(String packageName, String className) {
      return (packageName != null && !packageName.isEmpty()) ? packageName + "."
            + className : className;
   }

   static String getClassPathFromURLClassLoader(ClassLoader cl, boolean deep)
         throws Exception {

      StringBuffer r = new StringBuffer();

      // The current directory is always the first entry, and each later entry is prefixed with a
      // separator.
      r.append(".");

      _getClassPath(r, cl, deep);

      return r.toString();
   }

   private static void _getClassPath(StringBuffer r, ClassLoader cl,
         boolean deep) throws Exception {
      if (cl != null) {
         if (cl instanceof URLClassLoader) {
            URLClassLoader u = (URLClassLoader) cl;
            URL[] urls = u.getURLs();
            String separator = System.getProperty("path.separator");

            for (URL url : urls) {
               // Converting through toURI works only for file: URLs; any other scheme makes the
               // File constructor throw IllegalArgumentException.
               File f = new File(url.toURI());
               r.append(separator).append(f.getAbsolutePath());
            }

         } else if (cl == ClassLoader.getSystemClassLoader()) {
            for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
               r.append(File.pathSeparator).append(new File(path).getAbsolutePath());
            }
         }

         // Recurses until the bootstrap parent (null), so entries are appended child first and
         // parent last.
         if (deep) {
            _getClassPath(r, cl.getParent(), deep);
         }

      }

   }

   static List<URL> getURLsFromDir(File dir, boolean deep, String... extensions)
         throws Exception {

      List<URL> r = new ArrayList<>();

      // A path that is not a directory yields an empty list rather than an error.
      if (!dir.isDirectory()) {
         return r;
      }

      File[] files = dir.listFiles();
      for (File file : files) {

         if (file.isFile()) {
            boolean add = true;
            // Matching is a plain suffix test, so ".jar" matches "lib.jar". A null or empty
            // extensions array accepts every file. Subdirectories are entered only when deep is
            // true.
            if (extensions != null && extensions.length > 0) {
               add = false;
               for (String e : extensions) {
                  if (file.getName().endsWith(e)) {
                     add = true;
                     break;
                  }
               }
            }
            if (add) {
               r.add(file.toURI().toURL());
            }
         } else if (deep) {
            r.addAll(getURLsFromDir(file, deep, extensions));
         }

      }

      return r;
   }

   static URLClassLoader createURLClassLoaderFromDir(ClassLoader parent,
         File dir, boolean deep, String... extensions) throws Exception {

      // Unlike getURLsFromDir, this treats a path that is not a directory as an error.
      if (!dir.isDirectory()) {
         throw new Exception(Messages.getString("TorrimexJavaCompilerTools.0") //$NON-NLS-1$
               + dir.getName() + Messages.getString("TorrimexJavaCompilerTools.1")); //$NON-NLS-1$
      }

      List<URL> litems = getURLsFromDir(dir, deep, extensions);
      URL[] urls = new URL[litems.size()];
      litems.toArray(urls);

      if (parent != null) {
         return new URLClassLoader(urls, parent);
      } else {
         // With no parent given, the URLClassLoader(URL[]) constructor uses the system class
         // loader as its parent.
         return new URLClassLoader(urls);
      }

   }

   static String[] extractPackageAndClassName(String qualifiedName) {
      String[] r = new String[2];

      // Splits at the last dot: "a.b.Foo" gives ["a.b", "Foo"], and "Foo" gives [null, "Foo"].
      int index = qualifiedName.lastIndexOf(".");
      if (index == -1) {
         r[0] = null;
         r[1] = qualifiedName;
      } else {
         r[0] = qualifiedName.substring(0, index);
         r[1] = qualifiedName.substring(index + 1);
      }

      return r;
   }

}
