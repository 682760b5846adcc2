/*
 * Reads, copies and writes whole files through RandomAccessFile, treating each byte as one char in
 * 0..255. The static methods share no state.
 */
package org.mitre.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class Files {
  public static final Files INSTANCE = new Files();

  public static Files getInstance() {
    return INSTANCE;
  }
  /**
   * The array is sized from the file length cast to int. Each byte becomes the char with the same
   * unsigned value, so multi-byte text yields one char per byte.
   */
  public static StringBuffer readFully(File file) throws IOException {
    int fileLength = (int)file.length();
    byte[] contentBytes = new byte[fileLength];
    RandomAccessFile raf = new RandomAccessFile(file, "r");
    try { raf.readFully(contentBytes); } finally { raf.close(); }
    StringBuffer contentBuffer = new StringBuffer(fileLength);
    for(int c = 0; c < fileLength; c++) {
      char tchar = (char)(contentBytes[c] & 0xFF);
      // Filter any carriage-returns.
      if(tchar != '\r') {
        contentBuffer.append(tchar);
      }
    }
    return contentBuffer;
  }

  /**
   * Builds a copy of the original file in the given destination directory.
   * Return true if the copy was successful, otherwise return false.
   */
  public static boolean copy(File original, File destination) throws IOException {
    if(original == null || !original.exists()) return false;
    if(destination == null || !destination.exists() || !destination.isDirectory()) return false;
    // The copy keeps the original's name. Missing inputs return false, while I/O errors still
    // propagate.
    File file = new File(destination, original.getName());
    try (RandomAccessFile raf = new RandomAccessFile(file, "rw"); InputStream cis = new FileInputStream(original)) {
      // An older, longer file of the same name is cut to nothing first.
      raf.setLength(0);
      for(int read = cis.read(); read != -1; read = cis.read()) {
        raf.write(read);
      }
    }
    return true;
  }

  /**
   * writeBytes keeps only the low byte of each char. Without overwrite, an existing file is
   * written from position zero and keeps any longer old tail.
   */
  public static void writeFile(File outFile, String contents, boolean overwrite) throws IOException {
    if(overwrite && outFile.exists()) {
      outFile.delete();
    }
    RandomAccessFile raf = null;
    try {
      raf = new RandomAccessFile(outFile, "rw");
      raf.writeBytes(contents);
      raf.close();
    }
    catch(IOException ioe) {
      // If the open failed, raf is still null. That close then throws and is swallowed, and the
      // first exception is rethrown.
      try { raf.close(); } catch(Throwable t) {}
      throw ioe;
    }
  }

  private Files() {}
}
