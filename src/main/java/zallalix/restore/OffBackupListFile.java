/*
 * Keeps a text list of offline backup history paths in memory, alongside a list file on disk. The
 * constructor loads only lines ending in dmOffBK.his; appendHisPath adds to both file and list,
 * while removeExistHisPath edits the list and then rewrites the whole file from it. Path matching
 * ignores case on Windows and is exact elsewhere.
 */
package zallalix.restore;

import zenvedex.GuiUt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class OffBackupListFile {
  private String listFilePath = null;
  private ArrayList records = null;
  private File listFile = null;
  
  public OffBackupListFile(String listFilePath){
    this.listFile = new File(listFilePath);
    this.listFilePath = listFilePath;
    records = new ArrayList();
    BufferedReader br = null;
    try{
      // A missing or unreadable file is only reported by stack trace, leaving records empty or
      // partly filled.
      br = new BufferedReader(new InputStreamReader(new FileInputStream(this.listFilePath)));
      String aLine = null;
      while((aLine=br.readLine())!=null){
          if(aLine.endsWith("dmOffBK.his")){
          records.add(aLine);
        }
      }
    }catch (FileNotFoundException e2) {
      e2.printStackTrace();
    }catch (IOException ee) {
      ee.printStackTrace();
    }finally{
      try {
        if (br!= null){
          br.close();
        }
      }catch (IOException ee){
        ee.printStackTrace();
      }
    }
  }
  
  /**
   * First and last follow the order of lines in the file; both return null when no path was
   * loaded.
   */
  public String getFirstHisPath(){
    if(records.size()>0){
      return (String)records.get(0);
    }
    return null;
  }
  
  public String getLastHisPath(){
    if(records.size()>0){
      return (String)records.get(records.size()-1);
    }
    return null;
  }
  
  public int getHisCount(){
    return records.size();
  }
  
  public void appendHisPath(String newPath){
    if((newPath==null)||(newPath.length()<0)){
      return;
    }
    BufferedWriter bw = null;
    try{
      // The line is appended to the file and to records, so a later rewrite keeps it.
      bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.listFilePath, true)));
      bw.write(newPath);
      bw.newLine();
      bw.flush();
      // The path joins records only after the write and flush succeed, so a failed write leaves
      // the list unchanged.
      records.add(newPath);
    }catch (FileNotFoundException e2) {
      e2.printStackTrace();
    }catch (IOException ee) {
      ee.printStackTrace();
    }finally{
      try {
        if(bw!=null){
          bw.close();
        }
      }catch (IOException ee){
        ee.printStackTrace();
      }
    }
  }
  
  /**
   * Returns the internal list itself, so a caller's changes reach the next rewrite of the file.
   */
  public ArrayList getAllHisPath(){
    return this.records;
  }
  
  public void removeExistHisPath(String hisPath){
    // The loop runs backwards, so a removal skips no entry and adjacent duplicates all go.
    for(int i=this.records.size()-1;i>=0;i--){
      String record = (String)this.records.get(i);
      if(GuiUt.isWindows()){
        if(hisPath.equalsIgnoreCase(record)){
          this.records.remove(i);
        }
      }else{
        if(hisPath.equals(record)){
          this.records.remove(i);
        }
      }
    }
    
    BufferedWriter bw = null;
    try{
      // Opened without append, this truncates the file; lines dropped at load, those not ending in
      // dmOffBK.his, are lost for good, and the file is rewritten even when nothing matched.
      bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.listFilePath)));
      String record = null;
      for(int j=0;j<this.records.size();j++){
        record = (String)this.records.get(j);
        bw.write(record);
        bw.newLine();
      }
      bw.flush();
    }catch (FileNotFoundException e2) {
      e2.printStackTrace();
    }catch (IOException ee) {
      ee.printStackTrace();
    }finally {
      try {
        if(bw!=null){
          bw.close();
        }
      }catch (IOException ee){
        ee.printStackTrace();
      }
    }
     
  }
  
  public boolean isHisPathExist(String hisPath){
    String aLine = null;
    for(int i=0;i<this.records.size();i++){
      aLine = (String)this.records.get(i);
      if(GuiUt.isWindows()){
        // Stops at the first match, using the same case rule as removal.
        if(aLine.equalsIgnoreCase(hisPath)){
          return true;
        }
      }else{
        if(aLine.equals(hisPath)){
          return true;
        }
      }
    }
    return false;
  }
  
  public boolean isExist(){
    // Checks the disk at call time; the constructor never creates the file.
    return this.listFile.exists();
  }
}
