package com.aldavio.deployment.gui.common;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;

/**
 * The {@link StandardPanel} A standardized panel for PSB
 * 
 */
public class StandardPanel
        extends JPanel
{

    /**
     * Component version field.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Variable that holds the row count on the grid.
     */
    protected int rows;

    /**
     * Variable that holds the columns count on the grid.
     */
    protected int columns;

    /**
     * Variable that holds current row position on the grid.
     */
    private int currentRowPos;

    /**
     * Variable that holds current column position on the grid.
     */
    private int currentColPos;

    /**
     * Variable that holds the status of the grid which indicates whether the
     * grid is completely used up.
     */
    private boolean isSpaceAvailable;

    /**
     * Main constructor for the panel.
     * 
     * @param rows
     *            the number of rows in the grid.
     * @param columns
     *            the number of columns in the grid.
     */
    public StandardPanel(int rows, int columns)
    {
        this(null, rows, columns);
    }

    /**
     * Another constructor that builds a titled border panel.
     * 
     * @param title
     *            Panel title.
     * @param rows
     *            the number of rows in the grid.
     * @param columns
     *            the number of columns in the grid.
     */
    public StandardPanel(String title, int rows, int columns)
    {
        super(new GridBagLayout());
        if (StringUtils.isNotBlank(title))
        {
            setBorder(BorderFactory.createTitledBorder(title));
        }

        this.rows = rows;
        this.columns = columns;
        currentRowPos = 0;
        currentColPos = 0;
        // Components fill the grid left to right, row by row. Once the last row is complete, every
        // further add throws.
        isSpaceAvailable = true;
    }

    /**
     * Add component into the panel at default bounds and with defaults
     * grid-bag-constraints.
     * 
     * @param component
     *            the component to be added.
     */
    @Override
    public Component add(Component component)
            throws IllegalArgumentException
    {
        return add(component, 1);
    }

    /** Adds component into panel at default bounds. */
    @Override
    public Component add(Component component, int columnSpan)
            throws IllegalArgumentException
    {
        // This overrides Container.add(Component, int), so here the int is a column span, not a
        // z-order index. weightx defaults to the share of columns spanned: 2 of 4 columns gives
        // 0.5.
        return add(component, columnSpan, (double) columnSpan / columns);
    }

    /** Adds component into panel at default bounds. */
    public Component add(Component component, double weightx)
            throws IllegalArgumentException
    {
        // Places the component in a single-column cell with no vertical weight.
        return add(component, weightx, 0d);
    }

    /** Adds component into panel at default bounds. */
    public Component add(Component component, double weightx, double weighty)
            throws IllegalArgumentException
    {
        return add(component, 1, weightx, weighty);
    }

    /**
     * Adds component into panel at default bounds with specified grid-bag
     * constraints' weights.
     * 
     * @param component
     *            the component to be added.
     * @param columnSpan
     *            port on the grid in which the grid-bag-constraints of the
     *            component will be set.
     * @param weightx
     *            the weight x of grid back layout.
     * @param weighty
     *            the weight y of grid back layout.
     */
    public Component add(Component component, int columnSpan, double weightx,
            double weighty)
            throws IllegalArgumentException
    {
        return add(component, columnSpan, weightx, weighty, null);
    }

    /** Adds component into panel at default bounds. */
    public Component add(Component component, int columnSpan, double weightx,
            double weighty, Insets insets)
            throws IllegalArgumentException
    {
        // Throws once the last row is complete. Components already added stay in place.
        if (isSpaceAvailable())
        {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridx = currentColPos;
            gbc.gridy = currentRowPos;
            gbc.weightx = weightx;
            gbc.weighty = weighty;
            // The span is clamped before use so the constraint and the position advance agree.
            columnSpan = findBestColumnSpan(columnSpan);
            gbc.gridwidth = columnSpan;
            // Set default insets.
            gbc.insets = new Insets(2, 2, 2, 2);
            if (insets != null)
            {
                // Insets passed in replace the 2-pixel default entirely.
                gbc.insets = insets;
            }
            super.add(component, gbc);
            modifyPositions(columnSpan);
        }
        else
        {
            throw new IllegalArgumentException("Not enough space available.");
        }
        return component;
    }

    /**
     * Checks whether enough space for components should be laid on the grid.
     * 
     * @return true if enough space exists to lay components.
     */
    private boolean isSpaceAvailable()
    {
        return isSpaceAvailable;
    }

    /**
     * Sets capacity status of the grid.
     */
    private void setSpaceAvailable(boolean isSpaceAvailable)
    {
        this.isSpaceAvailable = isSpaceAvailable;
    }

    /**
     * Finds the best column space according to box's remaining space.
     * 
     * @param columnSpan
     *            caller method's column span parameter.
     * @return acceptible column span.
     */
    private int findBestColumnSpan(int columnSpan)
    {
        // Spans below 1 become 1. Spans past the end of the row are cut to the columns left, so
        // with 4 columns, starting at column 3 with span 3 gives 1.
        if (columnSpan <= 0)
        {
            columnSpan = 1;
        }
        else if (columnSpan > columns - currentColPos)
        {
            columnSpan = columns - currentColPos;
        }
        return columnSpan;
    }

    /** Refreshes column and/or row of the current position. */
    private void modifyPositions(int columnSpan)
    {
        // The row wraps as soon as a component reaches the last column. With 3 columns, spans of 1
        // and then 2 end the row, and the next add starts at column 0 of the following row.
        if (currentColPos + columnSpan < columns)
        {
            currentColPos += columnSpan;
        }
        else
        {
            currentRowPos++;
            // This is checked only when a row completes, so with rows of 0 or less one full row
            // can still be added.
            if (currentRowPos >= rows)
            {
                setSpaceAvailable(false);
            }
            currentColPos = 0;
        }
    }
}
