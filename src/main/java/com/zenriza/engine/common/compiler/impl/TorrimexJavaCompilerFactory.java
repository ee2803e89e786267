package com.zenriza.engine.common.compiler.impl;

import com.zenriza.engine.core.common.compiler.TorrimexJavaCompiler;

public interface TorrimexJavaCompilerFactory {

   public TorrimexJavaCompiler newCompiler();
   
   public TorrimexJavaCompiler newCompiler(ClassLoader parent);

   public ClassLoader createClassLoaderFromDir(ClassLoader thisCL, String strProcessorLib, boolean b, String... args) throws Exception ;

}
