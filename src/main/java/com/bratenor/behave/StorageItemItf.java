package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.WfUnknownItf;

import java.io.IOException;

/** Interface that must be implemented in order
 * to store objects into storage.
 *
 */
public interface StorageItemItf extends WfUnknownItf
{
  /** This method writes all the object properties
   * to the given file object.
   * Each object must be able to write himself and logically
   * it care more easy for the object to write "private" parts.
   * 
   * @param file A WfBinFileWriter object that can write sequential
   * to the storage file.
   */
  public void ToFile(WfBinFileWriter file) throws IOException;
  
  /** This method loads an object from the given file object.
   * The returned object shall be usable.
   * 
   * @param file A file object from which the object should
   * read the data. Sequential read.
   * 
   * @throws IOException for any kind of problem.
   */
  public void FromFile(WfBinFileReader file) throws IOException;
}
