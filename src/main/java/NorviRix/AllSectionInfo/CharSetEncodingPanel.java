/*
 * Lays out two labelled combo boxes at fixed coordinates and hands them to the configuration code
 * as type 8 ConfigItem entries. The lists are static and shared by every instance. Each combo box
 * takes a toArray copy when the panel is built, so later changes to a list reach only panels built
 * afterwards.
 */
package NorviRix.AllSectionInfo;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import zenvedex.comp.DbaPanel;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;
import zenvedex.resource.HelpResourceBundle;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Character set tab: the client character set (clilcode) and the character set of error
 * messages (errlcode). The first, empty entry of each list leaves the setting as it is.
 */
public class CharSetEncodingPanel extends DbaPanel
{
    /**
     * Index 0 must stay the empty string. ConfigItem.saveChange skips a combo box left at index 0,
     * and initComponent selects index 0 when no entry matches the server's value.
     */
    public static ArrayList charSetArrayList = new ArrayList(Arrays.asList(new String[] {
        "", "ASCII", "BIG5", "EUCJP", "EUCKR", "GB2312", "GBK", "LATIN1", "SJIS", "UTF8"}));
    public static ArrayList errCharSetArrayList = new ArrayList(Arrays.asList(new String[] {
        "", "ASCII", "BIG5", "EUCJP", "EUCKR", "GB2312", "GBK", "LATIN1", "SJIS", "UTF8"}));

    private DBAResourceBundle res = new DBAResourceBundle("configproperties.NorviRixRes", LocaleManager.getLocale());
    private JLabel clilcodeLabel = new JLabel(res.getString("Client_Character_Set"));
    private JComboBox clilcodeComboBox = new JComboBox(charSetArrayList.toArray());
    private JLabel errlcodeLabel = new JLabel(res.getString("Error_Message_Character_Set"));
    private JComboBox errlcodeComboBox = new JComboBox(errCharSetArrayList.toArray());

    public CharSetEncodingPanel(HelpResourceBundle helpres, String helpid, boolean isRunTime)
    {
        super(helpres, helpid);
        JPanel pane = new JPanel(new XYLayout());
        pane.setBorder(BorderFactory.createEtchedBorder());
        pane.add(clilcodeLabel, new XYConstraints(15, 15, -1, -1));
        pane.add(clilcodeComboBox, new XYConstraints(250, 12, 150, -1));
        pane.add(errlcodeLabel, new XYConstraints(15, 50, -1, -1));
        pane.add(errlcodeComboBox, new XYConstraints(250, 47, 150, -1));
        setLayout(new BorderLayout());
        add(pane, BorderLayout.CENTER);
    }

    /**
     * Disabling the panel also disables each label and combo box, because Swing's setEnabled does
     * not pass down to contained components.
     */
    public void setEnabled(boolean flag)
    {
        super.setEnabled(flag);
        clilcodeLabel.setEnabled(flag);
        clilcodeComboBox.setEnabled(flag);
        errlcodeLabel.setEnabled(flag);
        errlcodeComboBox.setEnabled(flag);
    }

    public void addComponents(Vector ht)
    {
        // The default "" selects the empty entry for an unset keyword. Matching ignores case, so a
        // server value of "utf8" selects UTF8, and saving writes it as a character value.
        ht.add(new ConfigItem("clilcode", clilcodeComboBox, "", (short) 8));
        ht.add(new ConfigItem("errlcode", errlcodeComboBox, "", (short) 8));
    }
}
