/*
 * Compiles Java sources held as strings entirely in memory with the platform javac and returns a
 * class loader over the result. Callers add sources and options, then call compile. compile wraps
 * the standard file manager in JavaCompilerManager, which serves sources from the sources map,
 * captures each generated class in a byte buffer, and lists packages from compiler class loaders
 * found in the parent chain. After a successful compile, each captured class is registered with a
 * new TorrimexJavaCompilerClassLoaderImpl, which is returned. Sources and options are not cleared,
 * so a later compile call includes everything added so far.
 */
package com.zenriza.engine.common.compiler.impl;

import com.zenriza.engine.core.common.compiler.TorrimexJavaCompiler;
import com.drarara.xdi.logging.Log4j2Writer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

class TorrimexJavaCompilerImpl implements TorrimexJavaCompiler {

   TorrimexJavaCompilerImpl(ClassLoader parent) {
      this.parentClassLoader = parent;
   }

   private class JavaSourceFile extends SimpleJavaFileObject {

      String source;

      /**
       * The URI is built from the name as given plus ".java"; addClassSource passes the
       * unqualified class name, so "Foo" becomes "Foo.java".
       */
      public JavaSourceFile(String className, String src) throws URISyntaxException {
         super(
               new URI(className + JavaFileObject.Kind.SOURCE.extension),
               JavaFileObject.Kind.SOURCE);
         this.source = src;
      }

      @Override
      public String getCharContent(boolean ignoreEncodingErrors) {
         return source;
      }

   }

   /**
    * Keyed by the qualified name from computeClassName; for example, ("a.b", "Foo") becomes
    * "a.b.Foo". Adding the same name again replaces the earlier source.
    */
   private Map<String, JavaSourceFile> sources = new HashMap<>();

   private class JavaCompilerManager
         extends
            ForwardingJavaFileManager<JavaFileManager> {

      /**
       * Every output file javac asks for, keyed by qualified name; compile registers all of them
       * once the task succeeds.
       */
      Map<String, JavaCompiledFile> bytesClasses = new HashMap<>();

      public ClassLoader classLoader;

      /**
       * Kept in the order they are found, walking from the parent outward; list uses the first one
       * that knows the package.
       */
      List<CompilerClassLoader> libs = new ArrayList<>();

      @Override
      public String inferBinaryName(Location l, javax.tools.JavaFileObject f) {
         // A compiled file's name ends in ".class", as built in its constructor, so dropping six
         // characters turns "a.b.Foo.class" into "a.b.Foo".
         if (f instanceof TorrimexJavaCompilerImpl.JavaCompiledFile) {
            String name = f.getName();
            // strip the ".class" suffix
            name = name.substring(0, name.length() - 6);
            return name;
         }
         return super.inferBinaryName(l, f);
      }

      @Override
      public Iterable<JavaFileObject> list(Location location, String packageName,
            Set<javax.tools.JavaFileObject.Kind> kinds, boolean recurse)
            throws IOException {

         // The first library with files for the package answers the listing on its own, whatever
         // location or kinds are asked for. Only when none has that package does the standard
         // manager list it.
         for (CompilerClassLoader lib : libs) {
            Iterable<JavaFileObject> iterable = lib.getClassFiles(packageName);
            if (iterable != null) {
               return iterable;
            }
         }

         return super.list(location, packageName, kinds, recurse);
      }

      protected JavaCompilerManager(JavaFileManager fileManager) {
         super(fileManager);
      }

      @Override
      public FileObject getFileForInput(Location location, String packageName,
            String relativeName)
            throws IOException {
         // Input files come only from the in-memory sources; a name that was never added yields
         // null.
         return sources.get(TorrimexJavaCompilerTools.computeClassName(packageName,
               relativeName));
      }

      @Override
      public JavaFileObject getJavaFileForOutput(Location location,
            String qualifiedName, JavaFileObject.Kind kind, FileObject outputFile)
            throws IOException {
         JavaCompiledFile c;
         try {

            // Each request makes a new empty buffer and replaces any earlier entry with the same
            // name.
            c = new JavaCompiledFile(qualifiedName);
         } catch (URISyntaxException e) {
            throw new IOException(e);
         }
         bytesClasses.put(qualifiedName, c);
         return c;
      }

      @Override
      public ClassLoader getClassLoader(Location location) {
         // Returns the loader that compile assigns before the task runs; it is null until then.
         return classLoader;
      }
   }

   public void addClassSource(String packageName, String className, String src)
         throws Exception {

      if (className == null || className.isEmpty()) {
         throw new Exception(Messages.getString("TorrimexJavaCompilerImpl.0")); //$NON-NLS-1$
      }
      if (src == null || src.isEmpty()) {
         throw new Exception(Messages.getString("TorrimexJavaCompilerImpl.1")); //$NON-NLS-1$
      }

      JavaSourceFile jsf = new JavaSourceFile(className, src);
      sources.put(TorrimexJavaCompilerTools.computeClassName(packageName, className), jsf);
   }

   class JavaCompiledFile
         extends
            SimpleJavaFileObject {

      /**
       * Returns a copy of the bytes written so far, which lets a class compiled earlier be read as
       * a library when its loader is a later compiler's parent.
       */
      @Override
      public InputStream openInputStream() throws IOException {
         if (bytes != null)
            return new ByteArrayInputStream(bytes.toByteArray());
         return null;
      }

      private ByteArrayOutputStream bytes = new ByteArrayOutputStream();

      public JavaCompiledFile(String qualifiedName) throws URISyntaxException {
         super(new URI(qualifiedName + ".class"), Kind.CLASS); //$NON-NLS-1$
      }

      @Override
      public OutputStream openOutputStream() {
         return bytes;
      }

      public byte[] getBytes() {
         return bytes.toByteArray();
      }

      public int size() {
         return bytes.size();
      }

   }

   List<String> options = new ArrayList<>();

   ClassLoader parentClassLoader;

   /**
    * Options persist across compile calls; compile copies them so that the classpath entries it
    * adds do not pile up.
    */
   public void addOption(String s) {
      options.add(s);
   }

   public void setParentClassLoader(ClassLoader parent) {
      parentClassLoader = parent;

   }

   public ClassLoader compile() throws Exception {

      JavaCompilerManager manager = null;
      try {

         // This returns null on a runtime that has no javac, and compile then stops with an error.
         JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
         if (compiler == null) {
            throw new Exception(Messages.getString("TorrimexJavaCompilerImpl.2")); //$NON-NLS-1$
         }
         List<String> myOptions = new ArrayList<>(options);

         DiagnosticCollector<JavaFileObject> diagnostics =
               new DiagnosticCollector<JavaFileObject>();
         StandardJavaFileManager standardFileManager =
               compiler.getStandardFileManager(diagnostics, null, null);

         manager = new JavaCompilerManager(standardFileManager);

         // Builds the classpath from the parent loader's URLs. For example, with a URLClassLoader
         // over /lib/x.jar whose parent is the system loader, the result on a Unix-like system is
         // ".:/lib/x.jar:" followed by the java.class.path entries.
         if (initClassPathFromClassLoader) {
            if (parentClassLoader != null) {
               String classPath = TorrimexJavaCompilerTools
                     .getClassPathFromURLClassLoader(parentClassLoader, initClassPathFromClassLoaderDeeply);

               myOptions.add("-classpath");
               myOptions.add(classPath);
               // The verbose output goes to the writer passed to getTask.
               myOptions.add("-verbose");
               
               // collect in-memory compiled libraries from the class loader chain
               ClassLoader p = parentClassLoader;
               while (p != null) {
                  if (p instanceof CompilerClassLoader) {
                     manager.libs.add((CompilerClassLoader) p);
                  }
                  // When not deep, only the direct parent is checked for in-memory libraries.
                  if (initClassPathFromClassLoaderDeeply) {
                     p = p.getParent();
                  } else {
                     p = null;
                  }
               }

               

            }
         }

         // Each compile makes a new loader on top of parentClassLoader, which may be null.
         TorrimexJavaCompilerClassLoaderImpl classLoader =
               new TorrimexJavaCompilerClassLoaderImpl(parentClassLoader);
         // Assigned before getTask so that the manager's getClassLoader has a loader while the
         // task runs.
         manager.classLoader = classLoader;

         try (Writer writer = new Log4j2Writer(getClass().getName());) {

            JavaCompiler.CompilationTask task =
                  compiler.getTask(writer, manager, diagnostics, myOptions, null,
                        sources.values());

            if (!task.call()) {
               // The message includes every diagnostic collected, errors and warnings alike.
               throw new Exception(Messages.getString("TorrimexJavaCompilerImpl.3") //$NON-NLS-1$
                     + diagnostics.getDiagnostics().toString());
            }
         }

         for (Map.Entry<String, JavaCompiledFile> entry : manager.bytesClasses
               .entrySet()) {

            // A zero-size buffer means javac opened the output but wrote nothing; compile aborts
            // instead of registering an empty class.
            if (entry.getValue().size() == 0) {
               throw new Exception(Messages.getString("TorrimexJavaCompilerImpl.4") //$NON-NLS-1$
                     + entry.getKey() + Messages.getString("TorrimexJavaCompilerImpl.5")); //$NON-NLS-1$ //$NON-NLS-2$
            }

            classLoader.addClassFile(entry.getKey(), entry.getValue());

         }

         return classLoader;
      } finally {
         // Runs on success and on failure; closing the forwarding manager also closes the standard
         // file manager it wraps.
         if (manager != null) {
            manager.close();
         }
      }

   }
   
   /**
    * Both flags default to true, so by default compile walks the whole parent chain for classpath
    * entries and libraries.
    */
   boolean initClassPathFromClassLoader = true;
   boolean initClassPathFromClassLoaderDeeply = true;
  
}
