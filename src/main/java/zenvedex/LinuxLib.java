/*
 * Collects unixODBC data source names from odbc.ini files and tries a connection to each through
 * the JDBC-ODBC bridge. getUnixOdbcDSNs reads the user's ~/.odbc.ini first. It then reads
 * /etc/odbc.ini, or /usr/local/etc/odbc.ini only when /etc/odbc.ini is missing. parseINIFile adds
 * each section name once, so a name found in several files keeps its first place. main connects to
 * every name with user SYSADM and an empty password, printing the URL and catalog.
 */
package zenvedex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class LinuxLib
{

    /**
     * Each name is tried separately; a failed connection is printed inside testConnect, so the
     * loop continues with the next name.
     */
    public static void main(String[] args)
    {
        Vector dsnNames = getUnixOdbcDSNNames();
        for (int i = 0; i < dsnNames.size(); i++)
        {
            testConnect((String) dsnNames.get(i), "SYSADM", "");
        }
    }
    
    /**
     * Builds the URL from the DSN's name, driver and database; name "db1", driver "X" and database
     * "d" give "jdbc:odbc:db1;DRIVER={X};DATABASE=d".
     */
    private static void testConnect(LinuxDSN dsn, String userName,
            String passWord)
    {
        try
        {
            // If the bridge class cannot be loaded, the ClassNotFoundException is printed and no
            // connection is tried.
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
            String dsnUrl = "jdbc:odbc:" + dsn.getDsnName()
            
            + ";" + "DRIVER=" + "{" + dsn.getDriver() + "}" + ";" + "DATABASE="
                    + dsn.getDatabase();
            System.out.println(dsnUrl);
            Connection conn = DriverManager.getConnection(dsnUrl, userName,
                    passWord);
            String catalog = conn.getCatalog();
            System.out.println(catalog);
            conn.close();
            
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Uses the bare name, so "db1" gives "jdbc:odbc:db1", and the driver's own DSN settings apply.
     */
    private static void testConnect(String dsn, String userName, String passWord)
    {
        String dsnUrl;
        try
        {
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
            dsnUrl = "jdbc:odbc:" + dsn;
            System.out.println(dsnUrl);
            Connection conn = DriverManager.getConnection(dsnUrl, userName,
                    passWord);
            String catalog = conn.getCatalog();
            System.out.println(catalog);
            conn.close();
            
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Same names in the same order as getUnixOdbcDSNs, copied into a Vector.
     */
    public static Vector getUnixOdbcDSNNames()
    {
        ArrayList unixOdbcDSNs = getUnixOdbcDSNs();
        Vector dsnNames = new Vector(Arrays.asList(unixOdbcDSNs.toArray()));
        return dsnNames;
    }
    
    /**
     * Absent files are skipped, so the result is empty when no odbc.ini exists.
     */
    public static ArrayList getUnixOdbcDSNs()
    {
        ArrayList dsnNames = new ArrayList();
        String usrHome = System.getProperties().getProperty("user.home");
        File usrODBCINI = new File(usrHome + "/.odbc.ini");
        if (usrODBCINI.exists())
        {
            parseINIFile(dsnNames, usrODBCINI);
        }
        File sysODBCINI = new File("/etc/odbc.ini");
        if (sysODBCINI.exists())
        {
            parseINIFile(dsnNames, sysODBCINI);
        }
        else
        {
            sysODBCINI = new File("/usr/local/etc/odbc.ini");
            if (sysODBCINI.exists())
            {
                parseINIFile(dsnNames, sysODBCINI);
            }
        }
        return dsnNames;
        
    }
    
    /**
     * Adds section names to dsnNames in file order. Read errors are printed, and names gathered
     * before the error stay in the list.
     */
    private static void parseINIFile(ArrayList dsnNames, File fileName)
    {
        try
        {
            // The reader is closed once the whole file is read.
            FileInputStream fis = new FileInputStream(fileName);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bf = new BufferedReader(isr);
            String line = null;
            int preIndex = -1;
            int sufIndex = -1;
            String dsnName = null;
            while ((line = bf.readLine()) != null)
            {
                preIndex = line.indexOf("[");
                sufIndex = line.indexOf("]", preIndex);
                // Any line with a "]" after a "[" counts as a section header; text between them
                // becomes the name, and for "[]" that name is empty and is skipped.
                if (preIndex != -1 && sufIndex != -1)
                {
                    dsnName = line.substring(preIndex + 1, sufIndex);
                }
                
                // dsnName is reset after each add or skip, so a header name is handled once, on
                // its own line.
                if (dsnName != null && dsnName.length() > 0)
                {
                    // A name already present, from an earlier line or an earlier file, is reported
                    // and dropped.
                    if (!dsnNames.contains(dsnName))
                    {
                        dsnNames.add(dsnName);
                        dsnName = null;
                    }
                    else
                    {
                        System.out.println("Omit DSN name: \"" + dsnName
                                + "\" in config file "
                                + fileName.getAbsolutePath() + " .");
                        dsnName = null;
                    }
                }
            }
            bf.close();
        }
        catch (FileNotFoundException e)
        {
            System.out.println("Can not get " + fileName + " file.");
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
}
