/*
 * Checks the in-memory Java compiler made by the factory's INSTANCE. Sources added with
 * addClassSource are compiled by compile() into a class loader, and run instantiates the resulting
 * classes and calls them through IntSupplier. The tests check that a second compiler whose parent
 * is the first loader can use the earlier classes, and that sources can use classes on the
 * application class path. They also check that an empty class name, a null source and a syntax
 * error are refused, and that createClassLoaderFromDir collects files by suffix, with or without
 * subfolders.
 */
package com.zenriza.engine.common.compiler.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenriza.engine.core.common.compiler.TorrimexJavaCompiler;

import java.io.File;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.IntSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TorrimexJavaCompilerTest {

   /**
    * Loads the class by binary name and calls its no-argument constructor. The cast works because
    * java.util.function.IntSupplier comes from the platform and is the same class in every loader.
    */
   private static int run(ClassLoader cl, String name) throws Exception {
      return ((IntSupplier) cl.loadClass(name).getDeclaredConstructor().newInstance()).getAsInt();
   }

   @Test
   void compilesInMemoryAndLaterCompilationsSeeEarlierClasses() throws Exception {
      TorrimexJavaCompiler first = TorrimexJavaCompilerFactoryImpl.INSTANCE.newCompiler(getClass().getClassLoader());
      first.addClassSource("p", "A", "package p; public class A { public static int twice(int x) { return 2 * x; } }");
      // A and B go into one compile, so B can call A without a package-qualified name.
      first.addClassSource("p", "B", "package p; public class B implements java.util.function.IntSupplier {"
            + " public int getAsInt() { return A.twice(21); } }");
      ClassLoader firstLoader = first.compile();
      // B returns A.twice(21), which is 2 * 21 = 42.
      assertEquals(42, run(firstLoader, "p.B"));

      // The first loader is the parent here, so q.C can call p.A, giving 2 * 5 = 10.
      TorrimexJavaCompiler second = TorrimexJavaCompilerFactoryImpl.INSTANCE.newCompiler(firstLoader);
      second.addClassSource("q", "C", "package q; public class C implements java.util.function.IntSupplier {"
            + " public int getAsInt() { return p.A.twice(5); } }");
      assertEquals(10, run(second.compile(), "q.C"));
   }

   @Test
   void compilesAgainstTheApplicationClassPath() throws Exception {
      TorrimexJavaCompiler c = TorrimexJavaCompilerFactoryImpl.INSTANCE.newCompiler(ClassLoader.getSystemClassLoader());
      c.addClassSource("r", "D", "package r; public class D implements java.util.function.IntSupplier { public int getAsInt() {"
            + " return com.zenriza.engine.common.monitoring.EngineStatusGlobalVar.getStringEngineStatus(2).length(); } }");
      // The status string for code 2 is expected to have seven characters, which shows that the
      // generated class linked against application classes.
      assertEquals(7, run(c.compile(), "r.D"));
   }

   @Test
   void refusesBadInput() throws Exception {
      TorrimexJavaCompiler c = TorrimexJavaCompilerFactoryImpl.INSTANCE.newCompiler();
      assertEquals(Messages.getString("TorrimexJavaCompilerImpl.0"),
            assertThrows(Exception.class, () -> c.addClassSource("p", "", "class X {}")).getMessage());
      assertEquals(Messages.getString("TorrimexJavaCompilerImpl.1"),
            assertThrows(Exception.class, () -> c.addClassSource("p", "X", null)).getMessage());
      // A null package is accepted. The syntax error only shows up at compile time, in a message
      // that starts with TorrimexJavaCompilerImpl.3 and names the class.
      c.addClassSource(null, "Broken", "public class Broken { int x = ; }");
      String message = assertThrows(Exception.class, c::compile).getMessage();
      assertTrue(message.startsWith(Messages.getString("TorrimexJavaCompilerImpl.3")) && message.contains("Broken"), message);
   }

   @Test
   void createsClassLoaderFromDir(@TempDir Path dir) throws Exception {
      // Layout: a.jar and b.txt at the top, and c.jar inside sub.
      Files.createFile(dir.resolve("a.jar"));
      Files.createFile(dir.resolve("b.txt"));
      Files.createDirectories(dir.resolve("sub"));
      Files.createFile(dir.resolve("sub/c.jar"));
      ClassLoader parent = getClass().getClassLoader();
      // With recursion on and the ".jar" suffix, the loader holds a.jar and sub/c.jar, which are 2
      // URLs, and it keeps the given parent.
      URLClassLoader deep = (URLClassLoader) TorrimexJavaCompilerFactoryImpl.INSTANCE.createClassLoaderFromDir(parent, dir.toString(), true, ".jar");
      assertEquals(2, deep.getURLs().length);
      assertEquals(parent, deep.getParent());
      // Without recursion and without a suffix argument, the loader is also expected to hold two
      // URLs.
      URLClassLoader flat = (URLClassLoader) TorrimexJavaCompilerFactoryImpl.INSTANCE.createClassLoaderFromDir(parent, dir.toString(), false);
      assertEquals(2, flat.getURLs().length);

      File missing = dir.resolve("missing").toFile();
      Exception e = assertThrows(Exception.class,
            () -> TorrimexJavaCompilerFactoryImpl.INSTANCE.createClassLoaderFromDir(parent, missing.getPath(), true));
      // The message puts the last path element, "missing", between TorrimexJavaCompilerTools.0 and
      // TorrimexJavaCompilerTools.1, not the full path.
      assertEquals(Messages.getString("TorrimexJavaCompilerTools.0") + "missing" + Messages.getString("TorrimexJavaCompilerTools.1"), e.getMessage());
   }
}
