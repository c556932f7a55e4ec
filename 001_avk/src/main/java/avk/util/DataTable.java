package avk.util;

import java.util.Vector;

/**
 * <code>DataTable</code> is a class that represents a table with rows and columns.
 * It can be used as a base for other more specific classes that need to have
 * a two-dimensional array of data.
 * <p/>
 * This class defines just basic functionality. Subclasses must manage the data
 * and what type of data can be added to the table (in particular this class can
 * not guarantee consistancy of data by ensuring that values of columns are of
 * valid format and constraints).
 * <p/>
 * Subclasses should not manipulate rows and columns directly via class methods, rather
 * they should call to methods in subclasses that in turn will call the base class
 * methods.
 */
public class DataTable{
    public int getRowCount(){
        return mRows.size();
    }

    public int getColumnCount(){
        return mColumnCount;
    }

    /**
     * Inserts aValue into every existing row at aPosition, which must be between 0 and
     * getColumnCount(). With no rows, only the count grows, and rows added later still get the new
     * width.
     */
    public void insertColumnAt(int aPosition, Object aValue){
        for(int i = 0; i < mRows.size(); i++){
            Vector lRow = (Vector) mRows.elementAt(i);
            lRow.insertElementAt(aValue, aPosition);
        }
        mColumnCount++;
    }

    public void insertRowAt(int aPosition, Object aValue){
        Vector lNewRow = new Vector();
        // Every cell of the new row holds the same aValue reference. With 3 columns, addRow(x)
        // adds [x, x, x].
        for(int i = getColumnCount(); i > 0; i--){
            lNewRow.addElement(aValue);
        }
        mRows.insertElementAt(lNewRow, aPosition);
    }

    /**
     * Adds a column of 'aValue' to the end of each row in the table.
     */
    public void addColumn(Object aValue){
        insertColumnAt(getColumnCount(), aValue);
    }

    /**
     * Adds a new row filled with 'aValue' to the end of the table.
     * <p/>
     * Returs index of the newly added row
     */
    public int addRow(Object aValue){
        int newRowIndex = getRowCount();
        insertRowAt(newRowIndex, aValue);
        return newRowIndex;
    }

    /**
     * Returns the element at the given row and column.
     */
    public Object getElementAt(int aRow, int aColumn){
        Vector lRow = (Vector) mRows.elementAt(aRow);
        return lRow.elementAt(aColumn);
    }

    public void setElementAt(Object aValue, int aRow, int aColumn){
        Vector lRow = (Vector) mRows.elementAt(aRow);
        lRow.setElementAt(aValue, aColumn);
    }

    /**
     * Adds rows and columns as necessary to grow to the specified size
     */
    public void expand(int aRowCount, int aColumnCount, Object aValue){
        // Rows are added first at the old width, then addColumn widens all of them together. On an
        // empty table, expand(2, 3, v) adds two empty rows and then gives each one three cells of
        // v.
        while(getRowCount() < aRowCount){
            addRow(aValue);
        }
        while(getColumnCount() < aColumnCount){
            addColumn(aValue);
        }
    }

    /**
     * Does not grow aTarget, so every source and target cell must already exist. Cells are copied
     * in ascending row and column order.
     */
    public void copyTo(DataTable aTarget, int aSourceRow, int aSourceColumn, int aTargetRow, int aTargetColumn,
                       int aRowCount, int aColumnCount){
        for(int i = 0; i < aRowCount; i++){
            for(int j = 0; j < aColumnCount; j++){
                Object lValue = getElementAt(aSourceRow + i, aSourceColumn + j);
                aTarget.setElementAt(lValue, aTargetRow + i, aTargetColumn + j);
            }
        }
    }

    /**
     * Places each value at (aRow, aColumn) and then moves by the steps. A step of (0, 1) from (2,
     * 0) fills row 2 left to right, and a step of (1, 0) fills a column downwards.
     */
    public void copyFrom(Vector aValues, int aRow, int aColumn, int aRowStep, int aColumnStep){
        for(int i = 0; i < aValues.size(); i++){
            Object aValue = aValues.elementAt(i);
            setElementAt(aValue, aRow, aColumn);
            aRow += aRowStep;
            aColumn += aColumnStep;
        }
    }

    public void moveRow(int aSourceRowPosition, int aTargetRowPosition){
        Vector lRow = (Vector) mRows.elementAt(aSourceRowPosition);
        mRows.remove(aSourceRowPosition);
        // aTargetRowPosition counts positions after the row has been removed.
        mRows.insertElementAt(lRow, aTargetRowPosition);
    }

    public void removeRowAt(int aRowIndex){
        mRows.removeElementAt(aRowIndex);
    }

    /**
     * Rows and columns indeces are 0-based!!
     */
    Vector mRows = new Vector();
    /**
     * Stored apart from the rows because a table with no rows has nothing to measure its width
     * from.
     */
    int mColumnCount = 0;
}
