/*
 * Cell editor for directory paths: the text field from DefaultCellEditor gets a browse button
 * inside it, and a directory chosen there is written into the field and committed at once.
 */
package dalravia.tableCell;

import zenvedex.textField.CharField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * Edits a table cell holding a directory path: the path is typed, or chosen with the "..."
 * button, starting in startDir. Paths are at most maxLength bytes.
 */
public class PhysicalEditor extends DefaultCellEditor implements ActionListener
{
    private Component owner = null;
    private String startDir = null;

    public PhysicalEditor(Component owner, String startDir, int maxLength)
    {
        super(new CharField(maxLength, true));
        this.owner = owner;
        this.startDir = startDir;
        JTextField field = (JTextField) getComponent();
        JButton browseButton = new JButton("...");
        // Narrow side margins keep the button from widening the text field it sits in.
        browseButton.setMargin(new Insets(0, 2, 0, 2));
        // The field shows a text cursor, so the button sets the default arrow for itself.
        browseButton.setCursor(Cursor.getDefaultCursor());
        browseButton.addActionListener(this);
        field.setLayout(new BorderLayout());
        field.add(browseButton, BorderLayout.EAST);
    }

    public void actionPerformed(ActionEvent e)
    {
        JFileChooser chooser = new JFileChooser(startDir);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION)
        {
            ((JTextField) getComponent()).setText(chooser.getSelectedFile().getPath());
            // Commits the chosen path to the table right away; if the chooser is cancelled, the
            // field keeps its text and editing goes on.
            stopCellEditing();
        }
    }
}
