/*
 * Keeps a fixed-length list of display cells, read and replaced by index.
 */
package app.waitlist;

import java.util.ArrayList;
import java.util.Collections;

public class ItemTable {
	public class Cell {
		private String title;
		private String subtitle;
		private Boolean enabled;
		private boolean flagged;
		private String hint;
		private Boolean visible;
        private ArrayList choices;
        private ArrayList options;

		public String getSubtitle() {
			return subtitle;
		}
		public boolean isEnabled() {
			return enabled;
		}
		public boolean isFlagged() {
			return flagged;
		}
		public String getHint() {
			return hint;
		}
		public String getTitle() {
			return title;
		}
		void setSubtitle(String subtitle) {
			this.subtitle = subtitle;
		}

		void setEnabled(Boolean enabled) {
			this.enabled = enabled;
		}
		void setHint(String hint) {
			this.hint = hint;
		}
		void setTitle(String title) {
			this.title = title;
		}
    }

    private ArrayList items;

    ItemTable(int length) {
        // Collections.nCopies repeats a single reference, so every slot starts as the same Cell,
        // and a setter called through getCell(i) before setCell(i, ...) shows at every index not
        // yet replaced.
        this.items = new ArrayList(Collections.nCopies(length, newCell()));
    }
    /**
     * An out-of-range index is caught and printed, which leaves the table unchanged and tells the
     * caller nothing.
     */
    void setCell(int index, Cell cell) {
        try {
            this.items.set(index, cell);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

    }
    public Cell getCell(int index) {
        return (Cell)this.items.get(index);
    }
    /**
     * Cell is a non-static inner class, so it can only be built through an ItemTable. The defaults
     * give empty strings and enabled false, so isEnabled never unboxes a null for a fresh cell.
     */
    Cell newCell() {
        Cell cell = new Cell();
        cell.choices = null;
        cell.enabled = false;
        cell.subtitle = "";
        cell.title = "";
        cell.options = null;
        cell.flagged = false;
        cell.visible = false;
        cell.hint = "";
        return cell;
    }
    @Override
    public String toString() {
        return items.toString();
    }
}
