/*
 * Default factory, reachable through the shared INSTANCE; each newCompiler call returns a fresh
 * compiler, and directory loaders are built by TorrimexJavaCompilerTools.
 */
package com.zenriza.engine.common.compiler.impl;

import com.zenriza.engine.core.common.compiler.TorrimexJavaCompiler;

import java.io.File;

public class TorrimexJavaCompilerFactoryImpl implements TorrimexJavaCompilerFactory {
   
   public static TorrimexJavaCompilerFactory INSTANCE = new TorrimexJavaCompilerFactoryImpl();

   @Override
   public TorrimexJavaCompiler  newCompiler() {
      // With a null parent, compile adds no classpath option and collects no in-memory libraries.
      return new TorrimexJavaCompilerImpl(null);
   }

   @Override
   public TorrimexJavaCompiler newCompiler(ClassLoader parent) {
      return new TorrimexJavaCompilerImpl(parent);
   }

   @Override
   public ClassLoader createClassLoaderFromDir(ClassLoader parent, String dir, boolean deep, String... extensions) throws Exception {
      return TorrimexJavaCompilerTools.createURLClassLoaderFromDir(parent, new File(dir), deep, extensions);
   }
   
}
