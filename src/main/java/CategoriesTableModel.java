import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * A row for each category of the default CategoryMap: a check box that tells, and sets, whether
 * the shown paper is in that category, and the category's name.
 */
public class CategoriesTableModel extends AbstractTableModel {

    private Paper paper;

    public CategoriesTableModel() {
        // Categories added to the map, as with Add Category..., show at once.
        CategoryMap.defaultCategoryMap().addChangeListener( new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                fireTableDataChanged();
            }
        } );
    }

    /**
     * shows the given paper, or none when it is null, and adds its categories to the map.
     */
    public void setPaper(Paper aPaper) {
        paper = aPaper;
        if ( paper != null ) CategoryMap.defaultCategoryMap().addCategoriesOf( paper );
        fireTableDataChanged();
    }

    private String categoryAt(int row) {
        return (String) CategoryMap.categories().get(row);
    }

    public int getRowCount() {
        return CategoryMap.categories().size();
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        return column == 0 ? "In" : "Category";
    }

    public Class getColumnClass(int column) {
        return column == 0 ? Boolean.class : String.class;
    }

    public boolean isCellEditable(int row, int column) {
        return column == 0 && paper != null;
    }

    public Object getValueAt(int row, int column) {
        String category = categoryAt(row);
        if ( column == 1 ) return category;
        return Boolean.valueOf( paper != null && paper.isInCategory( category ) );
    }

    public void setValueAt(Object value, int row, int column) {
        paper.setIsInCategory( categoryAt(row), Boolean.TRUE.equals(value) );
        fireTableCellUpdated( row, column );
    }
}
