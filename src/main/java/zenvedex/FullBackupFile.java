package zenvedex;

/**
 * One file of a full or differential backup in the backup history: logical name, backup file
 * and database file. The names come from fixed-size buffers; each keeps its text up to the
 * first NUL, trimmed.
 */
public class FullBackupFile
{
  private String logicalFile = null;
  private String backupFile = null;
  private String physicalFile = null;

  public FullBackupFile(String logicalFile, String backupFile, String physicalFile)
  {
    // cut calls indexOf on its argument, so none of the three names may be null.
    this.logicalFile = IncBackupFile.cut(logicalFile);
    this.backupFile = IncBackupFile.cut(backupFile);
    this.physicalFile = IncBackupFile.cut(physicalFile);
  }

  public String getLogicalFile()
  {
    return logicalFile;
  }

  public String getBackupFile()
  {
    return backupFile;
  }

  public String getPhysicalFile()
  {
    return physicalFile;
  }
}
