/*
 * Contract for getting compilers, optionally tied to a parent class loader, and for building class
 * loaders over directory contents.
 */
package com.zenriza.engine.common.compiler.impl;

import com.zenriza.engine.core.common.compiler.TorrimexJavaCompiler;

public interface TorrimexJavaCompilerFactory {

   public TorrimexJavaCompiler newCompiler();
   
   public TorrimexJavaCompiler newCompiler(ClassLoader parent);

   public ClassLoader createClassLoaderFromDir(ClassLoader parent, String dir, boolean deep, String... extensions) throws Exception ;

}
