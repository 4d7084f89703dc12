/*
 * Builds table rows from plain Java objects by calling getters chosen per column through
 * reflection, and writes edits back through matching setters. Each ColumnData names an object
 * class and accessor. addRow reads one cell per column from the first object in the row whose
 * exact class matches. It stores the values in data and keeps the source objects at the same index
 * in objectList. Row insertion events are posted later on the event thread, while deletion events
 * are delivered on it before deleteRows returns.
 */
package com.aldavio.deployment.gui.common;

import com.indigo.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ObjectTableModel extends AbstractTableModel 
{
  private static final long serialVersionUID = 1L;
  /**
   * Replaced by the constructor argument, which is held by reference.
   */
  private List<ColumnData> columns = new Vector<ColumnData>(); 
  /**
   * data and objectList are parallel: index i in both refers to the same table row, so every add
   * and remove must touch both.
   */
  private List<Object[]> data = new Vector<Object[]>();
  private List<List<Object>> objectList = new ArrayList<List<Object>>();
  
  /**
   * Starts with an empty column list for subclasses to fill through addColumn.
   */
  protected ObjectTableModel() 
  {
    this(new ArrayList<ColumnData>());
  }
  
  public ObjectTableModel(List<ColumnData> columns)
  {
    if (columns == null) 
    {
      throw new IllegalArgumentException("column cannot be null");
    }
    this.columns = columns;
  }

  /**
   * Fires no event, and rows added earlier keep arrays sized to the old column count, so columns
   * are added before any rows.
   */
  protected void addColumn(ColumnData column) 
  {
    columns.add(column);
  }
  
  /**
   * Returns the list of source objects for a model row, the one later searched by setValueAt.
   */
  public List<Object> getObjects(int row)
  {
    return objectList.get(row);
  }
  
  /**
   * Example: with columns getName on Person and getCity on Address and row [person, address], the
   * cells become person.getName() and address.getCity(). A column whose class matches no object
   * stays null, and subclasses do not match because the class test is exact.
   */
  private void addRow(List<Object> row) 
  {
    Object[] rowArray = new Object[columns.size()];
    int index = 0;
    for (ColumnData colData : columns) 
    {
      if (JComponent.class.isAssignableFrom(colData.objectClass))
      {
        // Component columns store the shared placeholder itself, so every row holds the same
        // instance for that column.
        rowArray[index] = colData.dummyPlaceHolder;
      }
      else
      {
        for (int i = 0; i < row.size(); i++)
        {
          Object field = row.get(i);
          if (colData.objectClass == field.getClass()) 
          {
            try 
            {
              Method method = null;
              if (colData.arguments == null) 
              {
                method = colData.objectClass.getMethod(colData.getter);
              } 
              else
              {
                method = colData.objectClass.getMethod(colData.getter, colData.arguments);
              }
              method.setAccessible(true);
              // For columns built without arguments, argumentValues is null, which Method.invoke
              // treats as an empty argument list.
              Object propertyValue = method.invoke(field, colData.argumentValues);

              if (colData.formatter != null)
              {
                propertyValue = colData.formatter.format(propertyValue);
              }
              
              rowArray[index] = propertyValue;
              break;
            }
            catch (Exception e)
            {
              Log.error(ObjectTableModel.class.getName(), "addRow", "Unable to add row to the table model", e);
              // The row is dropped entirely, with nothing added to data or objectList, so the two
              // lists stay aligned.
              return;
            }
          }
        }
      }
      index++;
    }
    data.add(rowArray);
    objectList.add(row);
  }

  /**
   * Each bean becomes a one-element row, so a column picks it up only when its objectClass equals
   * the bean's class.
   */
  public void addSingleBeanRows(final List<? extends Object> rows)
  {
    if (rows != null && rows.size() > 0)
    {
      final int rowWillBeAddedAtIndex = data.size();
      for (Object rowBean : rows)
      {
        List<Object> list = new ArrayList<Object>();
        list.add(rowBean);
        addRow(list);
      }
      // Counts only rows that addRow actually stored. Example: 5 existing rows, 3 beans with one
      // failing gives rowsAdded 2 and an insert event for rows 5 to 6.
      final int rowsAdded = data.size() - rowWillBeAddedAtIndex;
      Runnable task = new Runnable()
      {
        public void run()
        {
          if (rowsAdded > 0)
          {
            fireTableRowsInserted(rowWillBeAddedAtIndex, rowWillBeAddedAtIndex + rowsAdded - 1);
          }
        }
      };
      // Posted to the event thread, so listeners learn of the rows after this method has returned
      // and the rows are already readable.
      SwingUtilities.invokeLater(task);
    }
  }
  
  /**
   * Copies the array into a list and hands it to the list overload.
   */
  public void addRows(List<Object>[] rows)
  {
    if (rows != null && rows.length > 0) 
    {
      List<List<Object>> list = new ArrayList<List<Object>>();
      for (List<Object> row : rows)
      {
        list.add(row);
      }
      addRows(list);
    }
  }
  
  public void addRows(final List<List<Object>> rows) 
  {
    if (rows != null && !rows.isEmpty())
    {
      final int rowWillBeAddedAtIndex = data.size();
      for (List<Object> row : rows)
      {
        addRow(row);
      }
      final int rowsAdded = data.size() - rowWillBeAddedAtIndex;
      Runnable task = new Runnable()
      {
        public void run()
        {
          if (rowsAdded > 0)
          {
            fireTableRowsInserted(rowWillBeAddedAtIndex, rowWillBeAddedAtIndex + rowsAdded - 1);
          }
        }
      };
      SwingUtilities.invokeLater(task);
    }
  }
  
  public void deleteRows(int[] index)
  {
    deleteRows(index, true);
  }

  /**
   * A null or empty index array clears every row. Otherwise each given row is removed once, even
   * if its index appears several times.
   */
  private void deleteRows(final int[] index, boolean fireEvents)
  {
    if (index != null && index.length > 0)
    {
      List<Object> rowsToBeRemoved = new Vector<Object>(index.length);
      List<Object> objectsToBeRemoved = new Vector<Object>(index.length);
      for (int i : index)
      {
        rowsToBeRemoved.add(data.get(i));
        objectsToBeRemoved.add(objectList.get(i));
      }
      // Object arrays compare by identity, so only the exact row arrays collected above are
      // removed from data.
      data.removeAll(rowsToBeRemoved);
      Arrays.sort(index);
      // Removing from the highest index down keeps lower indexes valid. Example: {4,1,4} sorts to
      // {1,4,4}, removes 4, skips the duplicate 4, then removes 1.
      for (int k = index.length - 1; k >= 0; k--)
      {
        if (k == index.length - 1 || index[k] != index[k + 1])
        {
          objectList.remove(index[k]);
        }
      }
      
      // Sorts the caller's array in place; one event per row is then reported from the highest
      // index down.
      Arrays.sort(index);
      if (fireEvents) 
      {
        Runnable task = new Runnable()
        {
          public void run()
          {
            for (int k = index.length - 1; k >= 0; k--)
            {
              if (k == index.length - 1 || index[k] != index[k + 1])
              {
                fireTableRowsDeleted(index[k], index[k]);
              }
            }
          }
        };
        
        // Runs directly on the event thread; otherwise invokeAndWait blocks the caller until
        // listeners have seen the deletions.
        if (SwingUtilities.isEventDispatchThread())
        {
          task.run();
        }
        else
        {
          try
          {
            SwingUtilities.invokeAndWait(task);
          }
          catch (InterruptedException e)
          {
            // Restores the interrupt flag that invokeAndWait cleared before logging.
            Thread.currentThread().interrupt();
            Log.logException(5, e);
          }
          catch (InvocationTargetException e)
          {
            Log.logException(5, e);
          }
        }
      }
    }
    else
    {
      // The size is captured before clearing so the event can report rows 0 to size-1.
      final int size = data.size();
      if (size > 0) 
      {
        data.clear();
        objectList.clear();
        if (fireEvents) 
        {
          Runnable task = new Runnable()
          {
            public void run()
            {
              fireTableRowsDeleted(0, size-1);
            }
          };
          
          if (SwingUtilities.isEventDispatchThread())
          {
            task.run();
          }
          else
          {
            try
            {
              SwingUtilities.invokeAndWait(task);
            }
            catch (InterruptedException e)
            {
              Thread.currentThread().interrupt();
              Log.logException(5, e);
            }
            catch (InvocationTargetException e)
            {
              Log.logException(5, e);
            }
          }
        }
      }      
    }
  }
  
  /**
   * Formatter columns report the formatter's class because the stored cells hold formatted values,
   * not raw getter results.
   */
  public Class<?> getColumnClass(int columnIndex)
  {
    ColumnData colData = columns.get(columnIndex);
    if (colData.formatter != null)
    {
      return colData.formatter.getColumnClass();
    }
    return colData.columnClass;
  }

  public int getRowCount() 
  {
    return data.size();
  }

  public int getColumnCount() 
  {
    return columns.size();
  }

  public String getColumnName(int column)
  {
    return columns.get(column).colName;
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
    return data.get(rowIndex)[columnIndex];
  }
  
  /**
   * Writes the cell even when the setter later fails, and fires no change event itself.
   */
  public void setValueAt(Object value, int rowIndex, int columnIndex)
  {
    try
    {
      boolean setValue = false;
      // Null is always written; any other value is written only when it differs by equals from the
      // current cell.
      if (value == null) 
      {
        setValue = true;
      }
      else if (!value.equals(getValueAt(rowIndex, columnIndex)))
      {
        setValue = true;
      }
      if (setValue)
      {
        data.get(rowIndex)[columnIndex] = value;
        ColumnData colData = columns.get(columnIndex);
        if (colData.setter != null) 
        {
          // The setter must take exactly the getter's return type. With a formatter, the edited
          // value is parsed back to that type before the call.
          Method m = colData.objectClass.getMethod(colData.setter, new Class[] {colData.columnClass});
          List<Object> objects = objectList.get(rowIndex);
          // Like addRow, only the first object whose exact class is objectClass receives the new
          // value.
          for (Object obj : objects)
          {
            if (obj.getClass().equals(colData.objectClass))
            {
              if (colData.formatter != null)
              {
                value = colData.formatter.parse(value);
              }
              m.setAccessible(true);
              m.invoke(obj, new Object[] {value});
              break;
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      Log.error(ObjectTableModel.class.getName(), "setValueAt", "Unable to set value at row = " + rowIndex + ", column = " + columnIndex, e); //$NON-NLS-1$
    }
  }

  /**
   * Only columns with a derived setter name are editable, which excludes "#" properties and
   * component columns.
   */
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return columns.get(columnIndex).setter != null;
  }
  
  /**
   * Describes one column: its header, the object class it reads from, the accessor names and
   * optional arguments, or a placeholder component.
   */
  public static class ColumnData
  {
    public final String colName;
    public final Class<?> columnClass;
    public final Class<?> objectClass;
    final String getter;
    final String setter;
    final Class<?>[] arguments;
    final Object[] argumentValues;
    final JComponent dummyPlaceHolder;
    private Formatter formatter;
    
    public ColumnData(String colName, Class<?> objectClass) 
    {
      this(colName, objectClass, null);
    }
    
    public ColumnData(String colName, Class<?> objectClass, String property) throws IllegalArgumentException
    {
      this(colName, objectClass, property, null, null);
    }
        
    /**
     * When property is null the column name is used. "Name" yields getName and setName, while
     * "#size" calls size() and leaves the column read-only. The getter is resolved here only to
     * learn the column class; any lookup failure becomes an IllegalArgumentException.
     */
    public ColumnData(String colName, Class<?> objectClass, String property, Class<?>[] arguments, Object[] argumentValues) throws IllegalArgumentException
    {
      this.colName = colName;
      this.objectClass = objectClass;
      this.arguments = arguments;
      this.argumentValues = argumentValues;
      dummyPlaceHolder = null;
      formatter  = null;
      
      try 
      {
        if (property == null)
        {
          property = colName;
        }
        
        if (!property.startsWith("#")) //$NON-NLS-1$
        {
          getter = "get" + property; //$NON-NLS-1$
          setter = "set" + property; //$NON-NLS-1$
        }
        else
        {
          getter = property.substring(1);
          setter = null;
        }
        Method method = null;
        if (arguments == null) 
        {
          method = objectClass.getMethod(getter);
        }
        else
        {
          method = objectClass.getMethod(getter, arguments);
        }
        columnClass = method.getReturnType();
      }
      catch (Exception e) 
      {
        throw new IllegalArgumentException("Unable to determine the type", e);
      }
    }

    /**
     * The placeholder supplies both the column class and the object class, and addRow stores it in
     * every row for ObjectTable to render.
     */
    public ColumnData(String colName, JComponent dummyObject)
    {
      this.colName = colName;
      this.columnClass = dummyObject.getClass();
      this.objectClass = columnClass;
      dummyPlaceHolder = dummyObject;
      getter = null;
      setter = null;
      arguments = null;
      argumentValues = null;
      formatter  = null;
    }

    public void setFormatter(Formatter formatter)
    {
      this.formatter = formatter;
    }
    
    public Formatter getFormatter()
    {
      return formatter;
    }
    
    /**
     * format converts a getter result for display, parse converts an edited value back for the
     * setter, and getColumnClass names the type that format produces.
     */
    public interface Formatter
    {
      public Object format(Object value);
      
      public Object parse(Object value);
      
      public Class<?> getColumnClass();
    }
  }
}
