package com.zenriza.engine.core.common.compiler;

import javax.tools.JavaFileObject;

/**
 * Compiles Java sources in memory and hands back a class loader for the compiled classes.
 */
public interface TorrimexJavaCompiler {

   public void addClassSource(String packageName, String className, String src) throws Exception;

   public void addOption(String s);

   public void setParentClassLoader(ClassLoader parent);

   public ClassLoader compile() throws Exception;

   /**
    * Class loader of compiled classes: it gives their class files to a later compilation.
    */
   public abstract class CompilerClassLoader extends ClassLoader {

      protected CompilerClassLoader(ClassLoader parent) {
         super(parent);
      }

      public abstract Iterable<JavaFileObject> getClassFiles(String packageName);
   }
}
