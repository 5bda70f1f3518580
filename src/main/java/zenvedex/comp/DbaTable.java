/*
 * A JTable that installs typed cell editors built on the project's text fields and moves editing
 * to the next editable cell when Tab is typed. The constructors run jbInit, which caches the row,
 * column and column-model selection objects, adds a focus listener, and installs default editors
 * for String and Integer columns. editCellAt gives the editor component focus and selects its
 * text. The focus listener peeks at the next queued event; for a typed Tab it calls advanceEdit,
 * which stops the edit and selects the next editable cell through setSelectedCell. The per-column
 * setUp methods look up their column by index in getColumnModel(), so that column must already
 * exist.
 */
package zenvedex.comp;

import zenvedex.GuiUt;
import zenvedex.textField.BigIntField;
import zenvedex.textField.BigSerialField;
import zenvedex.textField.BinaryField;
import zenvedex.textField.CharField;
import zenvedex.textField.DecimalField;
import zenvedex.textField.DoubleField;
import zenvedex.textField.FloatField;
import zenvedex.textField.IntegerField;
import zenvedex.textField.SmallintField;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Renderers are only replaced when a column or type has no DefaultTableCellRenderer, so an
 * alignment set elsewhere is kept.
 */
public class DbaTable extends JTable

{
    /**
     * Row selection model cached by jbInit; a model set later with setSelectionModel is not seen
     * here, because this reference is never refreshed.
     */
    private DefaultListSelectionModel rlmodel = null;
    /**
     * Column selection model taken from the column model in jbInit; advanceEdit reads its lead
     * index as the current column.
     */
    private DefaultListSelectionModel clmodel = null;
    private TableColumnModel tcmodel = null;
    /**
     * Only the most recent listener passed to addRowSelectionListener is kept; advanceEdit calls
     * it directly on the JDK13 path.
     */
    private ListSelectionListener rowlistener = null;
    /**
     * Hash code of the last event peeked in this_focusGained, so a focus gain that sees the same
     * pending event again does nothing; starts at 0.
     */
    private int lasthashcode = 0;
    /**
     * Row and column of the last editCellAt call, -1 before any call; used with the editing row
     * and column to skip a repeated request.
     */
    private int current_row = -1;
    private int current_col = -1;

    /** Constructs a table which is initialized with the given data model.
     */
    public DbaTable(TableModel dm) {
        // The JTable constructor builds the column and selection models that jbInit casts and
        // caches.
        super(dm);
        try {
            // An exception from jbInit is printed and swallowed, so construction still succeeds,
            // but the cached models may stay null and later calls that use them would then fail.
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * With the default empty model there are no columns, so the per-column setUp methods need a
     * model with columns set first.
     */
    public DbaTable() {
        super();
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * The casts throw ClassCastException if the table's selection models are not
     * DefaultListSelectionModel; the constructor catches it.
     */
    private void jbInit() throws Exception {
        // Selection models
        rlmodel = (DefaultListSelectionModel)getSelectionModel();
        tcmodel =  getColumnModel();
        clmodel = (DefaultListSelectionModel)tcmodel.getSelectionModel();
        // Tab handling starts here: focus returning to the table triggers the check for a pending
        // typed Tab.
        this.addFocusListener(
            new java.awt.event.FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    this_focusGained(e);
                }
            }
        );

        /**
         * set up default editors and its renderer
         */
        setUpCharEditor();
        // JTable picks a default editor by the column class, so columns reporting String or
        // Integer use the CharField and IntegerField editors unless a column sets its own.
        setUpIntegerEditor();
    }

    /**
     * Delegates unchanged; advanceEdit calls editingStopped(null) and so passes through here.
     */
    public void editingCanceled(ChangeEvent e) {
        super.editingCanceled(e);
    }
    
    public void editingStopped(ChangeEvent e) {
        super.editingStopped(e);
    }
    
    /**
     * Returns the result of JTable's editCellAt, except for a repeated request on the cell already
     * being edited.
     */
    public boolean editCellAt(int row, int col) {
        // Avoid duplicate editcellAt
        if (current_col == col &&
            current_row == row &&
            getEditingColumn() == col &&
            getEditingRow() == row) {
            // Example: while cell (2,3) is being edited, a second editCellAt(2,3) returns true at
            // once, so the editor is not restarted and its typed text is kept.
            return true;
        }

        // The position is stored before the edit is tried, so it is updated even when the cell
        // turns out not to be editable.
        current_col = col;
        current_row = row;

        boolean result = super.editCellAt(row, col);

        // Focus to an editing component
        Component c = getEditorComponent();
        // No editor component is present when no edit is active, for example when the cell cannot
        // be edited; the result of super is returned as is.
        if (c == null) {
            return result;
        }
        // Focus to a editing component
        c.requestFocus();
        
        // select all for JTextComponent
        if (c instanceof JTextComponent) {
            ((JTextComponent)c).selectAll();
        }


        // Make the table the next focusable component of the editing component
        // so that focus traversal returns to the table.
        if (c instanceof JComponent) {
           ((JComponent)c).setNextFocusableComponent(this);
        }
        // Before returning, the editor gets focus and, for text components, all of its text is
        // selected so that typing replaces the old value.
        return result;
    }

    public void addRowSelectionListener(ListSelectionListener listener) {
        rlmodel.addListSelectionListener(listener);
        // The field is overwritten on every call, while the model keeps every listener added.
        rowlistener = listener;
    }
    
    public void addColumnSelectionListener(ListSelectionListener listener) {
        // This overload listens to the column selection model; the one below listens to the column
        // model itself.
        clmodel.addListSelectionListener(listener);
    }

    public void addColumnSelectionListener(TableColumnModelListener listener) {
        tcmodel.addColumnModelListener(listener);
    }
    
    public void setSelectedRow(int row) {
        // Replaces the row selection with the single row, which also makes it the lead index that
        // advanceEdit reads.
        setRowSelectionInterval(row, row);
    }

    public void setSelectedColumn(int col) {
        setColumnSelectionInterval(col, col);

    }
    
    public void setSelectedCell(int row, int col) {
        // Sets row and column separately; advanceEdit uses this to move the lead to the next cell
        // to edit.
        setRowSelectionInterval(row, row);
        setColumnSelectionInterval(col, col);
    }
    
    /**
     * Name: setUpIntegerEditorStr(), setUpIntegerEditorStr(int index), 
     *       setUpIntegerEditorStr(int index, IntegerField f)
     * Explanation:
     *      Set up an Integer editor whose value is returned as a String.
     *      A negative index sets up the default Integer editor.
     */
    public void setUpIntegerEditorStr() {
        // An index of -1 takes the default-editor branch for all Integer columns.
        IntegerField field = new IntegerField();
        setUpIntegerEditorStr(-1, field);
    }
    public void setUpIntegerEditorStr(int index) {
        IntegerField field = new IntegerField();
        setUpIntegerEditorStr(index, field);
    }
    /**
     * A negative index installs the editor as the Integer default; any other index installs it
     * only on that view column.
     */
    public void setUpIntegerEditorStr(int index, IntegerField f) {
        final IntegerField field = f;
        field.setHorizontalAlignment(SwingConstants.RIGHT);
        DefaultCellEditor editor = new DefaultCellEditor(field) {
                                           public Object getCellEditorValue() {
                                               // The editor gives back text, not a number: a value
                                               // of 42 becomes "42", and a null value becomes "".
                                               Integer temp = (Integer)field.getValue();
                                               return new String(temp == null ? ""
                                                                              : temp.toString());
                                           }
                                       };
        TableCellRenderer renderer = null;
        TableColumn column = null;
        // The renderer read here decides whether a right-aligned one is installed below.
        if (index < 0) {
            this.setDefaultEditor(Integer.class, editor);
            renderer = this.getDefaultRenderer(Integer.class);
        } else {
            column = getColumnModel().getColumn(index);
            column.setCellEditor(editor);
            renderer = column.getCellRenderer();
        }

        if (renderer instanceof DefaultTableCellRenderer) {
            // An existing DefaultTableCellRenderer is kept as it is, so its alignment is not
            // changed.
            return;
        }

        /**
         * Cell Renderer
         */
        DefaultTableCellRenderer d_renderer = new DefaultTableCellRenderer();
        d_renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // On the column branch a column with no renderer of its own (getCellRenderer returns null)
        // gets the new right-aligned renderer.
        if (index < 0) {
            this.setDefaultRenderer(Integer.class, d_renderer);
        } else {
            if (column != null) {
                column.setCellRenderer(d_renderer);
            }
        }
    }
    /**
     * Name: setUpIntegerEditor()
     * Explanation:
     *      Setup Integer editor and renderer as doing default.
     *      Here, the editor returns the value of the field
     *      rather than its text.
     */
    public void setUpIntegerEditor() {
        // Unlike setUpIntegerEditorStr, this editor hands back the field's value object itself
        // rather than its text.
        IntegerField field = new IntegerField(0, 5);
        field.setHorizontalAlignment(SwingConstants.RIGHT);
        DefaultCellEditor editor = new DefaultCellEditor(field) {
                                           public Object getCellEditorValue() {
                                               return field.getValue();
                                           }
                                       };
        // Replaces the Integer default editor that jbInit installed, or any set earlier.
        this.setDefaultEditor(Integer.class, editor);
        TableCellRenderer renderer = this.getDefaultRenderer(Integer.class);

        if (renderer instanceof DefaultTableCellRenderer) {
            return;
        }
        /**
         * Cell Renderer
         */
        DefaultTableCellRenderer d_renderer = new DefaultTableCellRenderer();
        d_renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        this.setDefaultRenderer(Integer.class, d_renderer);
    }
    /**
     * Name: setUpIntegerEditor(int index)
     */
    public void setUpIntegerEditor(int index) {
        // Per-column form of setUpIntegerEditor; the editor returns the field's value object.
        setUpIntegerEditor(index, new IntegerField(5));
    }
    public void setUpIntegerEditor(int index, IntegerField f) {
        final IntegerField field = f;
        field.setHorizontalAlignment(SwingConstants.RIGHT);
        DefaultCellEditor editor = new DefaultCellEditor(field) {
                                           public Object getCellEditorValue() {
                                               return field.getValue();
                                           }
                                       };
        // The index is a view column index into the column model; it must name an existing column.
        TableColumn column = getColumnModel().getColumn(index);
        column.setCellEditor(editor);

        /**
         * Cell Renderer
         */
        TableCellRenderer renderer = column.getCellRenderer();
        // A column with its own DefaultTableCellRenderer keeps it; a null renderer is replaced by
        // a right-aligned one.
        if (renderer instanceof DefaultTableCellRenderer) {
            return;
        }
        DefaultTableCellRenderer d_renderer = new DefaultTableCellRenderer();
        d_renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        column.setCellRenderer(d_renderer);
    }

    /**
     * Name: setUpBigIntEditor(int index)
     */
    public void setUpBigIntEditor(int index) {
        final BigIntField field = new BigIntField();
        field.setHorizontalAlignment(SwingConstants.RIGHT);
        DefaultCellEditor editor = new DefaultCellEditor(field) {
                                           public Object getCellEditorValue() {
                                               // The field value is cast to Long and returned as
                                               // text, with null becoming "".
                                               Long temp = (Long)field.getValue();
                                               return new String(temp == null ? ""
                                                                              : temp.toString());
                                           }
                                       };
        TableColumn column = getColumnModel().getColumn(index);
        column.setCellEditor(editor);
        /**
         * Cell Renderer
         */
        TableCellRenderer renderer = column.getCellRenderer();
        if (renderer instanceof DefaultTableCellRenderer) {
            return;
        }
        DefaultTableCellRenderer d_renderer = new DefaultTableCellRenderer();
        d_renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        column.setCellRenderer(d_renderer);
    }
    
    /**
     * Name: setUpBigSerialEditor(int index)
     */
    public void setUpBigSerialEditor(int index) {
        final BigSerialField field = new BigSerialField();
        field.setHorizontalAlignment(SwingConstants.RIGHT);
        DefaultCellEditor editor = new DefaultCellEditor(field) {
                                           public Object getCellEditorValue() {
                                               // Same conversion as setUpBigIntEditor: the Long
                                               // value becomes text, null becomes "".
                                               Long temp = (Long)field.getValue();
                                               return new String(temp == null ? ""
                                                                              : temp.toString());
                                           }
                                       };
        TableColumn column = getColumnModel().getColumn(index);
        column.setCellEditor(editor);
        /**
         * Cell Renderer
         */
        TableCellRenderer renderer = column.getCellRenderer();
        if (renderer instanceof DefaultTableCellRenderer) {
            return;
        }
        DefaultTableCellRenderer d_renderer = new DefaultTableCellRenderer();
        d_renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        column.setCellRenderer(d_renderer);
    }
    
    /**
     * Name: setUpShortEditor(int index)
     */

    public void setUpShortEditor(int index) {
        SmallintField field = new SmallintField();
        setUpShortEditor(index, field);
    }
    /**
     * Returns the SmallintField value object; setUpShortEditorStr is the text-returning variant.
     */
    public void setUpShortEditor(int index, SmallintField f) {
        final SmallintField field = f;
        field.setHorizontalAlignment(SwingConstants.RIGHT);
        DefaultCellEditor editor = new DefaultCellEditor(field) {
                                           public Object getCellEditorValue() {
                                               return field.getValue();
                                           }
                                       };
        TableColumn column = getColumnModel().getColumn(index);
        column.setCellEditor(editor);
        /**
         * Cell Renderer
         */
        TableCellRenderer renderer = column.getCellRenderer();

        // Keeps a DefaultTableCellRenderer already on the column; otherwise installs a
        // right-aligned one.
        if (renderer instanceof DefaultTableCellRenderer) {
            return;
        }

        /**
         * Cell Renderer
         */
        DefaultTableCellRenderer d_renderer = new DefaultTableCellRenderer();
        d_renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        column.setCellRenderer(d_renderer);
    }
    /**
     * Name: setUpShortEditorStr(int index)
     * Explanation:
     *      The editor returns the text of the field.
     */
    public void setUpShortEditorStr(int index) {
        SmallintField field = new SmallintField();
        setUpShortEditorStr(index, field);
    }
    public void setUpShortEditorStr(int index, SmallintField f) {
        final SmallintField field = f;
        field.setHorizontalAlignment(SwingConstants.RIGHT);
        DefaultCellEditor editor = new DefaultCellEditor(field) {
                                           public Object getCellEditorValue() {
                                               // Returns the raw text of the field with no parsing,
                                               // so a partial entry is passed on as typed.
                                               return field.getText();
                                           }
                                       };
        TableColumn column = getColumnModel().getColumn(index);
        column.setCellEditor(editor);
        /**
         * Cell Renderer
         */
        TableCellRenderer renderer = column.getCellRenderer();
        if (renderer instanceof DefaultTableCellRenderer) {
            return;
        }
        DefaultTableCellRenderer d_renderer = new DefaultTableCellRenderer();
        d_renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        column.setCellRenderer(d_renderer);
    }
    /**
     * Name: setUpDecimalEditorStr(int index, DecimalField f)
     */
    public void setUpDecimalEditorStr(int index, DecimalField f) {
        /**
         * Cell Editor
         */
        final DecimalField field = f;
        field.setHorizontalAlignment(SwingConstants.RIGHT);
        DefaultCellEditor editor = new DefaultCellEditor(field) {
                                           public Object getCellEditorValue() {
                                               // The field value is cast to String; a null value
                                               // becomes "".
                                               String temp = (String)field.getValue();
                                               return new String(temp == null ? ""
                                                                              : temp);
                                           }
                                       };
        TableColumn column = getColumnModel().getColumn(index);
        column.setCellEditor(editor);
        /**
         * Cell Renderer
         */
        TableCellRenderer renderer = column.getCellRenderer();
        if (renderer instanceof DefaultTableCellRenderer) {
            return;
        }
        DefaultTableCellRenderer d_renderer = new DefaultTableCellRenderer();
        d_renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        column.setCellRenderer(d_renderer);
    }
    
    /**
     * Name: setUpDoubleEditor(int index)
     */
    public void setUpDoubleEditor(int index) {
        /**
         * Cell editor
         */
        final DoubleField field = new DoubleField(5);
        field.setHorizontalAlignment(SwingConstants.RIGHT);
        DefaultCellEditor editor = new DefaultCellEditor(field) {
                                           public Object getCellEditorValue() {
                                               // The editor returns the DoubleField value object
                                               // unchanged.
                                               return field.getValue();
                                           }
                                   };
        TableColumn column = getColumnModel().getColumn(index);
        column.setCellEditor(editor);
        /**
         * Cell Renderer
         */
        TableCellRenderer renderer = column.getCellRenderer();
        if (renderer instanceof DefaultTableCellRenderer) {
            return;
        }
        DefaultTableCellRenderer d_renderer = new DefaultTableCellRenderer();
        d_renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        column.setCellRenderer(d_renderer);
    }

    /**
     * Name: setUpFloatEditor(int index)
     */
    public void setUpFloatEditor(int index) {
        /**
         * Cell editor
         */
        final FloatField field = new FloatField(5);
        field.setHorizontalAlignment(SwingConstants.RIGHT);
        DefaultCellEditor editor = new DefaultCellEditor(field) {
                                           public Object getCellEditorValue() {
                                               // The editor returns the FloatField value object
                                               // unchanged.
                                               return field.getValue();
                                           }
                                   };
        TableColumn column = getColumnModel().getColumn(index);
        column.setCellEditor(editor);        
        /**
         * Cell Renderer
         */
        TableCellRenderer renderer = column.getCellRenderer();
        if (renderer instanceof DefaultTableCellRenderer) {
            return;
        }
        DefaultTableCellRenderer d_renderer = new DefaultTableCellRenderer();
        d_renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        column.setCellRenderer(d_renderer);
    }
    
    /**
     * Name: setUpBinaryEditor(int index)
     */
    public void setUpBinaryEditor(int index) {
        // No alignment or renderer is set here; only the column's editor changes.
        final BinaryField field = new BinaryField(5);
        DefaultCellEditor editor = new DefaultCellEditor(field) {
                                       public Object getCellEditorValue() {
                                           return field.getValue();
                                       }
                                   };
                                   
        TableColumn column = getColumnModel().getColumn(index);
        column.setCellEditor(editor);        
    }

    /**
     * Name: setUpCharEditor(int index, CharField f)
     * Explanation:
     *      Set up CharField editor as argument of an instance of subclass of CharField.
     */
    public void setUpCharEditor(int index, CharField f) {
        final CharField field = f;
        // Only the editor is installed; the column's renderer and alignment are left as they are.
        DefaultCellEditor editor = new DefaultCellEditor(field) {
                                           public Object getCellEditorValue() {
                                               return field.getValue();
                                           }
                                       };
        TableColumn column = getColumnModel().getColumn(index);
        column.setCellEditor(editor);
    }
    
    /**
     * Name: setUpCharEditor(int index)
     * Explanation:
     *      Set up CharField editor as argument of an instance of CharField.
     */
    public void setUpCharEditor(int index) {
        // Uses a fresh CharField; pass a subclass instance to the two-argument form for other
        // behaviour.
        setUpCharEditor(index, new CharField());
    }
    
    /**
     * Name: setUpCharEditor()
     * Explanation:
     *      Set up default editor of an CharField.
     */
    public void setUpCharEditor() {
        final CharField field = new CharField();
        DefaultCellEditor editor = new DefaultCellEditor(field) {
                                           public Object getCellEditorValue() {
                                               return field.getValue();
                                           }
                                       };
        // Becomes the editor for every column whose class is String and which has no editor of its
        // own.
        this.setDefaultEditor(String.class, editor);
    }


    public boolean isManagingFocus() {
        // Reporting false lets Tab take part in focus traversal rather than being kept by the
        // table, which this_focusGained relies on.
        return false;
    }

    private void advanceEdit() {
        int rowIndex = rlmodel.getLeadSelectionIndex();
        int columnIndex = clmodel.getLeadSelectionIndex();
        // Advances only when the cell being edited is also the lead-selected cell, so a Tab typed
        // while editing some other cell does nothing.
        if (isEditing() && (getEditingRow() == rowIndex) && (getEditingColumn() == columnIndex)) {
            advanceEdit(rowIndex, columnIndex);
        }
    }

    /**
     * Stops the current edit, then selects the next editable cell to the right, or failing that
     * the first editable cell of the next row.
     */
    private void advanceEdit(int rowIndex, int columnIndex) {
        // stop edit
        editingStopped(null);
        // Columns are counted in the view, as isCellEditable and the selection take view indexes.
        int columnCount = getColumnCount();
        int rowCount = getModel().getRowCount();
        // Example: with 4 columns and an edit at (1,2), only column 3 is tried in row 1; if it is
        // not editable, row 2 is scanned from column 0.
        for (int i = columnIndex + 1; i < columnCount; i++) {
            if (isCellEditable(rowIndex, i)) {
                setSelectedCell(rowIndex, i);
                return;
            }       
        }
        // no further cell is editable in this row
        if ((rowIndex + 1) >= rowCount) { // row is last.
            // On the last row with no editable cell to the right, the edit has been stopped and
            // the selection stays where it was.
            return;
        }
        // select the first editable cell of the next row
        for (int i = 0; i < columnCount; i++) {
            if (isCellEditable(rowIndex + 1, i)) {
                setSelectedCell(rowIndex + 1, i);
                // Only the first editable cell is selected; if the next row has none, the
                // selection does not change.
                break;
            }
        }
        // Reached only when moving past the end of a row; the registered row listener is called
        // directly with a null event, so it must accept null.
        if ((GuiUt.getJavaVersion().indexOf(GuiUt.JDK13) >= 0) && 
            (rowlistener != null)) { // JDK 1.3
            rowlistener.valueChanged(null);
        }
    }
    
    void this_focusGained(FocusEvent e) {
        // Avoiding duplicate event using the event's hash code
        EventQueue eq = getToolkit().getSystemEventQueue();
        // peekEvent looks at the next queued event without removing it, so the key event is still
        // delivered normally afterwards.
        AWTEvent lastEvent = eq.peekEvent();
        if (lastEvent == null) {
            return;
        }
        if (lasthashcode == lastEvent.hashCode()) {
            return;
        }
        // The hash code is recorded before the type check, so any peeked event, key or not, counts
        // as seen.
        lasthashcode = lastEvent.hashCode();

        if (lastEvent.getID() != KeyEvent.KEY_TYPED) {
            return;
        }
        KeyEvent keyEvent = (KeyEvent)lastEvent;
        // For KEY_TYPED events the key code is VK_UNDEFINED, so in practice the key character '\t'
        // is what matches.
        if (keyEvent.getKeyCode() == KeyEvent.VK_TAB || 
            keyEvent.getKeyChar() == '\t') {
            advanceEdit();
        }
    }

    /**
     * Action listener whose handler only reads the event source into locals; it changes no table
     * state.
     */
    private class Listener implements java.awt.event.ActionListener  {
        public void actionPerformed(ActionEvent e) {
            Object o = e.getSource();
            int u = 0;
        }
    }
}
