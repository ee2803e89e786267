/*
 * Keeps class files produced by an in-memory compile and turns them into Class objects on demand.
 * addClassFile indexes each file twice: by package, for getClassFiles, which the compiler's file
 * manager asks when listing a package, and by qualified name, for findClass. findClass caches
 * every class it resolves in _classes. It defines a class from stored bytes when it has them and
 * otherwise uses the superclass lookup.
 */
package com.zenriza.engine.common.compiler.impl;

import com.zenriza.engine.core.common.compiler.TorrimexJavaCompiler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.JavaFileObject;

public class TorrimexJavaCompilerClassLoaderImpl
      extends
	         com.zenriza.engine.core.common.compiler.TorrimexJavaCompiler.CompilerClassLoader {

   Map<String, List<JavaFileObject>> map = new HashMap<>();

   public TorrimexJavaCompilerClassLoaderImpl(ClassLoader parent) {
      super(new ClassLoader(parent) {
         @Override
         protected Class<?> findClass(String name) throws ClassNotFoundException {
            return super.findClass(name);
         }
      });
      
   }

   public void addClassFile(String qualifiedName, JavaFileObject classFile) {
      String[] pc = TorrimexJavaCompilerTools.extractPackageAndClassName(qualifiedName);
      String packageName = pc[0];
      // A name with no dot, such as "Foo", gets a null package from extractPackageAndClassName, so
      // it is grouped under the empty-string key.
      if (packageName == null) {
         packageName = "";
      }
      List<JavaFileObject> list = map.get(packageName);
      if (list == null) {
         list = new ArrayList<>();
         map.put(packageName, list);
      }
      list.add(classFile);
      classeFiles.put(qualifiedName, classFile);
   }

   @Override
   public Iterable<JavaFileObject> getClassFiles(String packageName) {
      // Returns null for a package with no stored files; JavaCompilerManager.list treats that as
      // "not here" and tries the next library.
      return map.get(packageName);
   }

   Map<String, JavaFileObject> classeFiles = new HashMap<>();
   Map<String, Class<?>> _classes = new HashMap<>();

   @Override
   public Class<?> findClass(String name) throws ClassNotFoundException {

      Class<?> clazz = _classes.get(name);
      if (clazz != null) {
         return clazz;
      }

      JavaFileObject f = classeFiles.get(name);
      if (f != null) {
         // The cast requires every stored file to be a JavaCompiledFile, which is what compile
         // passes in.
         byte[] b = ((TorrimexJavaCompilerImpl.JavaCompiledFile) f).getBytes();
         clazz = defineClass(name, b, 0, b.length);
         _classes.put(name, clazz);
         return clazz;
      } else {
         // Names without stored bytes go to the superclass lookup; if that throws, nothing is
         // cached.
         clazz = super.findClass(name);
         _classes.put(name, clazz);
         return clazz;
      }
   }

}
