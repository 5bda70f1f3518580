package ElreMex;

import zenvedex.textField.IntegerField;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Edits a table cell holding a whole number; the cell gets the typed text.
 */
public class IntegerFieldEditor extends DefaultCellEditor
{
    /**
     * Right-aligned like IntegerFieldRenderer, so a number keeps its place when editing starts.
     */
    public IntegerFieldEditor()
    {
        super(new IntegerField());
        ((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
    }
}
