/*
 * Places one check box in an etched pane and registers it as the lgsys option. It is a type 0
 * ConfigItem, which reports "1" when checked and "0" otherwise.
 */
package NorviRix.AllSectionInfo;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import zenvedex.comp.DbaPanel;
import zenvedex.locale.LocaleManager;
import zenvedex.resource.DBAResourceBundle;
import zenvedex.resource.HelpResourceBundle;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Log system tab: the switch of the log system file (lgsys).
 */
public class NewLogSystemPanel extends DbaPanel
{
    private DBAResourceBundle res = new DBAResourceBundle("configproperties.NorviRixRes", LocaleManager.getLocale());
    private JCheckBox dbLgsysCheckBox = new JCheckBox(res.getString("Enable_Log_System"));

    public NewLogSystemPanel(HelpResourceBundle helpres, String helpid, boolean isRunTime)
    {
        super(helpres, helpid);
        JPanel pane = new JPanel(new XYLayout());
        pane.setBorder(BorderFactory.createEtchedBorder());
        pane.add(dbLgsysCheckBox, new XYConstraints(15, 10, -1, -1));
        setLayout(new BorderLayout());
        add(pane, BorderLayout.CENTER);
    }

    /**
     * The state is passed on to the check box, which the panel's own setEnabled would not reach.
     */
    public void setEnabled(boolean flag)
    {
        super.setEnabled(flag);
        dbLgsysCheckBox.setEnabled(flag);
    }

    public void addComponents(Vector ht)
    {
        // With the default "0", a missing or blank server value shows the box unchecked. Saving
        // takes saveChange's integer branch and writes 0 or 1.
        ht.add(new ConfigItem("lgsys", dbLgsysCheckBox, "0", (short) 0));
    }
}
