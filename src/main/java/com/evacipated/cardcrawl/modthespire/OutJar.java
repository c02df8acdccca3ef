/*
 * Serializes every class the pool reports for the output jar and writes them into one jar file.
 * dumpJar turns each CtClass into a path and bytecode pair held in a FilePathAndBytes, then hands
 * the whole list to JarHandler.writeOut. writeOut writes one jar entry per pair, in list order. A
 * class whose bytecode cannot be produced is left out rather than stopping the dump.
 */
package com.evacipated.cardcrawl.modthespire;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javassist.CannotCompileException;
import javassist.CtClass;

class OutJar {
    public static void dumpJar(MTSClassPool pool, String outPath) throws SecurityException, IllegalArgumentException, IOException {
        Set<CtClass> classes = pool.getOutJarClasses();
        List<FilePathAndBytes> pathAndBytesList = new ArrayList<>();
        for (CtClass ctClass : classes) {
            try {
                String clzName = ctClass.getName();
                byte[] bytes = ctClass.toBytecode();
                // Class names become jar paths by turning dots into slashes, so com.a.B becomes
                // com/a/B.class; a nested class keeps its $ in the name.
                String clzPath = clzName.replaceAll("\\.", "/") + ".class";
                pathAndBytesList.add(new FilePathAndBytes(clzPath, bytes));
            } catch (IOException | CannotCompileException e) {
                // A class that fails toBytecode is dropped from the jar, and the remaining classes
                // are still written.
                continue;
            }
        }
        JarHandler jarHandler = new JarHandler();
        jarHandler.writeOut(outPath, pathAndBytesList);
    }

    public static class JarHandler{
        public void writeOut(String path, List<FilePathAndBytes> pathAndBytesList) throws IOException {
            File outFile = new File(path);
            // Creating the stream creates or truncates the file at path before any entry is
            // written.
            JarOutputStream jos = new JarOutputStream(new FileOutputStream(outFile));
            try {

                for (FilePathAndBytes pathAndBytes : pathAndBytesList) {
                    String clzPath = pathAndBytes.path;
                    byte[] bytes = pathAndBytes.bytes;
                    // putNextEntry also closes the previous entry, so each pair's bytes land in an
                    // entry of their own.
                    jos.putNextEntry(new JarEntry(clzPath));
                    jos.write(bytes);
                }
            } catch (Exception e) {
                try {
                    System.out.println(e);
                    jos.putNextEntry(new JarEntry("stub"));
                } catch (Exception ex) {
                    System.out.println(ex);
                    jos.putNextEntry(new JarEntry("stub"));
                }
                // The stub entry only lets the jar close; the caller still gets the failure.
                throw e;
            }finally {
                // Closing in finally finishes the jar's directory and releases the file, even when
                // writing an entry has failed.
                jos.close();
            }
        }
    }

    public static class FilePathAndBytes{
        public String path;
        public byte[] bytes;
        public FilePathAndBytes(String path, byte[] bytes){
            this.path = path;
            this.bytes = bytes;
        }
    }
}
