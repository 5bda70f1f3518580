/*
 * Stand-in for the engine's native tape library "JdmTape" (reached through JNI in the product).
 * A tape device is a file named by the device field: a backup writes the queued files into it as
 * one archive, and the reading calls list the archive and take files out of it.
 */
package zenvedex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

/**
 * Archive layout: the text "JDMTAPE" and the number of entries, then per entry its name on tape,
 * its source path, its length and its bytes (DataOutputStream encoding).
 */
public class JdmTape
{
    public static final int ERR_DEVICE = 10001;
    public static final int ERR_NO_SESSION = 10003;
    public static final int ERR_NO_FILE = 10004;
    public static final int ERR_WRITE = 10005;
    public static final int ERR_READ = 10006;

    private static final String MAGIC = "JDMTAPE";

    private String device;
    private Vector names = new Vector();
    private Vector paths = new Vector();

    /** Starts a backup session on device for database db. */
    public int beginBackupTape(String device, String db, int count)
    {
        File f = new File(device).getAbsoluteFile();
        if (f.isDirectory() || !f.getParentFile().isDirectory())
            return ERR_DEVICE;
        this.device = device;
        names.clear();
        paths.clear();
        return 0;
    }

    /** Queues file path to be written under name. */
    public int prepareTapeFile(String name, String path)
    {
        if (device == null)
            return ERR_NO_SESSION;
        if (!new File(path).isFile())
            return ERR_NO_FILE;
        names.addElement(name);
        paths.addElement(path);
        return 0;
    }

    /** Writes the queued files to the device as one archive. */
    public int writeToTape()
    {
        if (device == null)
            return ERR_NO_SESSION;
        try
        {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(device));
            try
            {
                out.writeUTF(MAGIC);
                out.writeInt(names.size());
                for (int i = 0; i < names.size(); i++)
                {
                    byte[] b = Files.readAllBytes(new File((String) paths.elementAt(i)).toPath());
                    out.writeUTF((String) names.elementAt(i));
                    out.writeUTF((String) paths.elementAt(i));
                    out.writeLong(b.length);
                    out.write(b);
                }
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            return ERR_WRITE;
        }
        return 0;
    }

    /** Releases the device (a file needs nothing more than being there). */
    public int ejectTape(String device)
    {
        return new File(device).isDirectory() ? ERR_DEVICE : 0;
    }

    /** A tape is loaded when the device file can be written. */
    public int loadBackupTape(String device)
    {
        File f = new File(device).getAbsoluteFile();
        return (f.exists() ? f.canWrite() : f.getParentFile().canWrite()) ? 0 : ERR_DEVICE;
    }

    public int endBackupTape()
    {
        device = null;
        names.clear();
        paths.clear();
        return 0;
    }

    public String getError(int rc)
    {
        switch (rc)
        {
            case 0 :
                return "";
            case ERR_DEVICE :
                return "The tape device cannot be used";
            case ERR_NO_SESSION :
                return "No tape session was begun";
            case ERR_NO_FILE :
                return "A file to back up does not exist";
            case ERR_WRITE :
                return "Writing to tape " + device + " failed";
            case ERR_READ :
                return "The tape cannot be read";
            default :
                return "Tape error " + rc;
        }
    }

    /* reading calls, for the tape restore */

    /**
     * The entries of the archive on device in the order written, each a String[] {name on tape,
     * source path}; null when the device holds no archive.
     */
    public Vector listTapeFiles(String device)
    {
        Vector v = new Vector();
        try
        {
            DataInputStream in = new DataInputStream(new FileInputStream(device));
            try
            {
                if (!in.readUTF().equals(MAGIC))
                    return null;
                for (int i = in.readInt(); i > 0; i--)
                {
                    v.addElement(new String[] {in.readUTF(), in.readUTF()});
                    in.skipNBytes(in.readLong());
                }
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            return null;
        }
        return v;
    }

    /** Writes entry index (0-based, as listed) of the archive on device to dest; 0 = ok. */
    public int extractTapeFile(String device, int index, String dest)
    {
        try
        {
            DataInputStream in = new DataInputStream(new FileInputStream(device));
            try
            {
                if (!in.readUTF().equals(MAGIC) || index < 0 || index >= in.readInt())
                    return ERR_READ;
                for (int i = 0; i < index; i++)
                {
                    in.readUTF();
                    in.readUTF();
                    in.skipNBytes(in.readLong());
                }
                in.readUTF();
                in.readUTF();
                byte[] b = new byte[(int) in.readLong()];
                in.readFully(b);
                File f = new File(dest).getAbsoluteFile();
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), b);
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            return ERR_READ;
        }
        return 0;
    }
}
