/*
 * Shows a sortable JIDE table that paints any JComponent found in the underlying model as the cell
 * itself instead of using a normal renderer. During construction it installs an auto-filter
 * header, which filters every column except JComponent-typed ones. It also adds a header popup
 * menu that offers column auto-resize and column chooser entries.
 */
package com.aldavio.deployment.gui.common;

import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.AutoResizePopupMenuCustomizer;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.IFilterableTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class ObjectTable extends SortableTable
{
  private static final long serialVersionUID = 1L;
  
  public ObjectTable(TableModel model)
  {
    super(model);
    // Runs during the superclass construction chain of any subclass, so an override executes
    // before the subclass's own field initializers.
    addAutoFilterHeader(model);
  }
  
  public TableCellRenderer getCellRenderer(int row, int column)
  {
    int modelColumn = convertColumnIndexToModel(column);
    // The view row is mapped back through the sorting and filtering wrappers to the row in the
    // innermost model, which getActualTableModel then reads directly.
    int modelRow = TableModelWrapperUtils.getActualRowAt(getModel(), row);
    Object object = TableModelWrapperUtils.getActualTableModel(getModel()).getValueAt(modelRow, modelColumn);

    if (object instanceof JComponent)
    {
      // A new renderer is built on each call and hands back the stored component unchanged, so
      // selection and focus do not alter how that cell is painted.
      return new CustomRenderer((JComponent) object);
    }
    
    return super.getCellRenderer(row, column);
  }

  /**
   * Ignores every argument and always returns the component it was built with.
   */
  private class CustomRenderer implements TableCellRenderer
  {
    private JComponent component;

    public CustomRenderer(JComponent component)
    {
      this.component = component;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      return component;
    }
  }

  protected void addAutoFilterHeader(TableModel tableModel)
  {
    // The overridden factory wraps the model in a FilterableTableModel whose autofilter is limited
    // to non-component columns.
    AutoFilterTableHeader _header = new AutoFilterTableHeader(this)
    {
      protected IFilterableTableModel createFilterableTableModel(TableModel model)
      {
        return new FilterableTableModel(model)
        {
          private static final long serialVersionUID = 7072186511643823323L;

          public boolean isColumnAutoFilterable(int column)
          {
            // Uses the declared column class, so for ObjectTableModel a component column reports
            // its placeholder's class and is excluded here.
            return !JComponent.class.isAssignableFrom(model.getColumnClass(column));
          }
        };
      }
    };

    _header.setAutoFilterEnabled(true);
    _header.setAllowMultipleValues(true);
    _header.setShowFilterIcon(true);
    _header.setShowFilterName(true);
    _header.setShowFilterNameAsToolTip(true);
    _header.setShowSortArrow(true);
    _header.setShowFilterIcon(true);

    // The header must be set before the popup installer below is attached to this table.
    setTableHeader(_header);
    setRowSelectionAllowed(true);

    TableHeaderPopupMenuInstaller installer = new TableHeaderPopupMenuInstaller(this);
    installer.addTableHeaderPopupMenuCustomizer(new AutoResizePopupMenuCustomizer());
    installer.addTableHeaderPopupMenuCustomizer(new TableColumnChooserPopupMenuCustomizer());
  }
}
