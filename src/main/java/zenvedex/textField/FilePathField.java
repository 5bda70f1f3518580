package zenvedex.textField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import zenvedex.comp.DbaFileFilter;

/**
 * A path: a text field with a browse button beside it that opens a file chooser. Action
 * listeners hear of every change the user makes, typed (on each key release) or chosen.
 */
public class FilePathField extends JPanel {

    private JTextField textField = new JTextField();
    private JButton browseButton = new JButton("...");
    private Component owner;
    private String title;
    private boolean directoryOnly;
    private DbaFileFilter[] filters;

    /**
     * @param owner         the parent of the file chooser
     * @param path          the path shown at first; null for none
     * @param title         the title of the file chooser
     * @param directoryOnly true to choose directories, false to choose files
     */
    public FilePathField(Component owner, String path, String title, boolean directoryOnly) {
        // A null path leaves the field empty; with no title, the chooser keeps its default title.
        this(owner, title, directoryOnly, new DbaFileFilter[0]);
        textField.setText(path);
    }

    /**
     * @param filter the file type offered by the file chooser
     */
    public FilePathField(Component owner, boolean directoryOnly, DbaFileFilter filter) {
        this(owner, null, directoryOnly, new DbaFileFilter[] {filter});
    }

    /**
     * @param filters the file types offered by the file chooser, the first chosen at first
     */
    public FilePathField(Component owner, boolean directoryOnly, DbaFileFilter[] filters) {
        this(owner, null, directoryOnly, filters);
    }

    private FilePathField(Component owner, String title, boolean directoryOnly, DbaFileFilter[] filters) {
        super(new BorderLayout());
        this.owner = owner;
        this.title = title;
        this.directoryOnly = directoryOnly;
        this.filters = filters;
        // Narrow side margins so "..." fits in the 22-pixel width.
        browseButton.setMargin(new Insets(0, 2, 0, 2));
        browseButton.setPreferredSize(new Dimension(22, 20));
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browse();
            }
        });
        // Fires on every key release, including arrow and shift keys that change nothing, so
        // listeners may hear the same text more than once. setText fires nothing.
        textField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                fireActionPerformed();
            }
        });
        add(textField, BorderLayout.CENTER);
        add(browseButton, BorderLayout.EAST);
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    /**
     * Overridden because JPanel.setEnabled does not disable the children.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
        browseButton.setEnabled(enabled);
    }

    /**
     * Key events come from the text field, where the typing is.
     */
    public synchronized void addKeyListener(KeyListener l) {
        // Listeners added here get no key events from the browse button.
        textField.addKeyListener(l);
    }

    public void addActionListener(ActionListener l) {
        // Kept in this panel's own list, so events reach listeners with this panel as source, not
        // the text field.
        listenerList.add(ActionListener.class, l);
    }

    private void fireActionPerformed() {
        // The command string carries the current text.
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, textField.getText());
        ActionListener[] listeners = (ActionListener[])listenerList.getListeners(ActionListener.class);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].actionPerformed(e);
        }
    }

    /**
     * Opens the file chooser at the path in the field; a path chosen there replaces the text.
     */
    private void browse() {
        // A new chooser each time; it opens in the default directory unless the field names an
        // existing path.
        JFileChooser chooser = new JFileChooser();
        if (title != null) {
            chooser.setDialogTitle(title);
        }
        if (directoryOnly) {
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        // The "All Files" filter stays in the list beside these.
        for (int i = 0; i < filters.length; i++) {
            chooser.addChoosableFileFilter(filters[i]);
        }
        if (filters.length > 0) {
            chooser.setFileFilter(filters[0]);
        }
        // Trimmed so surrounding blanks do not hide an existing path; an empty field gives a path
        // that does not exist.
        File current = new File(textField.getText().trim());
        if (current.exists()) {
            chooser.setSelectedFile(current);
        }
        // showOpenDialog is modal; Cancel or closing the chooser changes nothing and fires
        // nothing.
        if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
            textField.setText(chooser.getSelectedFile().getPath());
            fireActionPerformed();
        }
    }
}
