package ralrovik.interfaceGraphique;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionListener;

import ralrovik.graphe.Serie;

/**
 * This class extends a JPanel and implements ListDataListener and ListSelectionModel, 
 * allowing it to display the Series of a SEDListModel.<br>
 * SED list items represent each Serie. 
 * This class needs a ListSelectionModel. Indeed, user can choose when
 * an item is selected. 
 * It can also be scrolled, to manipulate a large amount of Series.
 */
public class SEDJList extends JPanel implements Scrollable, ListDataListener, ListSelectionModel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * One shared listener instance serves every item, so intervalRemoved can detach exactly the
	 * object it attached.
	 */
	private final MouseListener mouseListener = new SEDJListItemMouseListener();
	private final KeyListener keyListener = new SEDJListItemKeyListener(this);
	private final ListSelectionModel selectionModel = new DefaultListSelectionModel();
	private SEDListModel lstSed;
	
	/**
	 * -1 means no item is focused. This value is kept separately from the model's lead and anchor
	 * indices.
	 */
	private int current = -1; // current focused item.

	/**
	 * Create a new JList using a SEDListModel
	 * @param lst The SEDListModel to use
	 */
	public SEDJList(SEDListModel lst) {
		this.lstSed = lst;
		
		// lst must not be null.
		this.lstSed.addListDataListener(this);
		
		// Multiple-interval mode is the default; the mouse listener also handles the
		// single-interval and single-selection modes.
		this.selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		this.setOpaque(false);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}
	
	/**
	 * Indicates the current focused item.
	 * @param index The index to test.
	 * @return true if index is the current focused item.
	 */
	public final boolean isCurrent(int index) {
		if(index == current)
			return true;
		else
			return false;
	}

	@Override
	public Dimension getPreferredSize() {
		// Each item is given SEDJListItem.HEIGHT (20) pixels, the same step as
		// getScrollableUnitIncrement. Example: 7 items give a preferred height of 140.
		return new Dimension((int)super.getPreferredSize().getWidth(), this.getComponentCount() * SEDJListItem.HEIGHT);
	}

	/**
	 * Returns the SEDListModel attached to the list.
	 * @return	The SEDListModel currently attached to the JList.
	 */
	public final SEDListModel getListModel() {
		return this.lstSed;
	}

	/**
	 * Attaches a new SEDListModel to the list, detaching the previous one.
	 * @param model The new SEDListModel to be used.
	 */
	public final void setListModel(SEDListModel model) {
		if(this.lstSed != null) {
			this.lstSed.removeListDataListener(this);
			this.lstSed = null;
		}
		
		this.lstSed = model;
		// model must not be null; it is used here without a check.
		this.lstSed.addListDataListener(this);
	}
	
	/**
	 * Like JList.getSelectedIndex.
	 * It returns the smallest selected cell index; 
	 * the selection when only a single item is selected in the list. 
	 * When multiple items are selected, 
	 * it is simply the smallest selected index. 
	 * Returns -1 if there is no selection.	 
	 * @return the smallest selected cell index.
	 */
	public int getSelectedIndex() {
		return this.getMinSelectionIndex();
	}

	/**
	 * Like JList.getSelectedValue.
	 * It returns one of the following: 
	 * the selected value, when only a single item is selected 
	 * in the list; when multiple items are selected, 
	 * it is simply the smallest selected value; or null if there is no selection.
	 * @return the first selected element in the JList.
	 */
	public Serie getSelectedValue()
	{
		if(this.isSelectionEmpty())
			return null;
		
		// Only the lowest selected index is read, even when several are selected.
		return (Serie)this.lstSed.getElementAt(this.getMinSelectionIndex());
	}

	/**
	 * Like JList.getSelectedIndices.
	 * It returns an array of all of the selected indices, in increasing order.
	 * @return an array composed of selected indices, in increasing order.
	 */
	public int[] getSelectedIndices() {
		ArrayList<Integer> lstIndices = new ArrayList<Integer>();
		
		// Scans every model index, so the result is always in increasing order; an empty selection
		// gives an empty array.
		for(int i = 0; i < this.lstSed.getSize(); i++) {
			if(this.isSelectedIndex(i))
				lstIndices.add(i);
		}
		
		int[] indices = new int[lstIndices.size()];
		
		for (int i = 0; i < indices.length; i++) {
			indices[i] = lstIndices.get(i);
		}
		
		return indices;
	}

	/**
	 * Like JList.getSelectedValues.
	 * It returns an array of all of the selected values, 
	 * in increasing order based on their indices.
	 * @return an array composed of selected elements, in increasing order.
	 */
	public Serie[] getSelectedValues() {
		ArrayList<Serie> lstValues = new ArrayList<Serie>();
		
		for(int i = 0; i < this.lstSed.getSize(); i++) {
			if(this.isSelectedIndex(i))
				lstValues.add((Serie)this.lstSed.getElementAt(i));
		}
		
		Serie[] values = new Serie[lstValues.size()];
		
		for (int i = 0; i < values.length; i++)
			values[i] = lstValues.get(i);
				
		return values;
	}
	
	/**
	 * Starts renaming the selected item, when exactly one item is selected.
	 */
	public void triggerRenameSelectedValue() {
		// The child component at the selected index is taken as that index's item, so component
		// order must match model order.
		if(this.getSelectedIndices().length != 1)
			return;
		
		((SEDJListItem)this.getComponent(this.getSelectedIndex())).triggerRename();
	}

	/**
	 * Indicates the preferred size of the scrollable viewport.
	 * @return The preferred size.
	 */
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	/**
	 * Indicates a step to perform when the user scrolls by a block.
	 * @return The number of pixels to scroll. 
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation,
			int direction) {
		// Three rows, matching the 3-item jump of PAGE_UP and PAGE_DOWN.
		return 3 * SEDJListItem.HEIGHT;
	}

	/**
	 * Indicates a step to perform when the user clicks on one of the scroll arrows.
	 * @return The number of pixels to scroll. 
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation,
			int direction) {
		return SEDJListItem.HEIGHT;
	}

	/**
	 * Return true if a viewport should always force the height of this Scrollable to match the height of the viewport.
	 * @return True if a viewport should force the Scrollables height, else false
	 */
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	/**
	 * Return true if a viewport should always force the width of this Scrollable to match the width of the viewport.
	 * @return  True if a viewport should force the Scrollables width, else false
	 */
	public boolean getScrollableTracksViewportWidth() {
		// Width follows the viewport, so there is no horizontal scrolling; height does not, so the
		// list scrolls vertically.
		return true;
	}
	
	/**
	 * Notifies the selection listeners that an item changed, 
	 * by deselecting and reselecting it.
	 * @param index The index of the item edited.
	 */ 
	public void fireContentsChanged(int index) {
		// Deselecting then reselecting fires two selection events even though the final state is
		// unchanged; the add also moves the anchor and lead to index.
		this.selectionModel.removeSelectionInterval(index, index);
		this.selectionModel.addSelectionInterval(index, index);
	} 

	/**
	 * Does nothing.
	 */
	@Override
	public void contentsChanged(ListDataEvent evt) { 
	}

	/**
	 * Listener implementation of ListDataListener.
	 * This method is called by the SEDListModel when a Serie is added.
	 * The source of the ListDataEvent is the added Serie. 
	 * It appends a new item for it and registers the list's mouse, key and 
	 * selection listeners on that item.
	 * If at most one item was selected, the new item gets selected.
	 * @param evt ListDataEvent whose source is the added Serie.
	 */
	@Override
	public void intervalAdded(ListDataEvent evt) {	
		// The new item always goes last and takes the component count before the add as its index;
		// the interval carried by the event is not used.
		int index = this.getComponentCount();
		// True when exactly one index is selected, and also when nothing is selected, because both
		// bounds are then -1 and -1 - -1 = 0.
		boolean toSelect = this.getMaxSelectionIndex() - this.getMinSelectionIndex() == 0;
		
		Serie serie = (Serie)evt.getSource();
		
		SEDJListItem addedItem = (SEDJListItem)this.add(new SEDJListItem(this, serie, index));
		if(addedItem != null) {
			// The load listener is registered only when the SED has a source; removal at
			// intervalRemoved tests the same condition so the two stay paired.
			if(serie != null && serie.getSED() != null && serie.getSED().getSource() != null)
				serie.getSED().addSEDLoadListener(addedItem);
			
			addedItem.addMouseListener(this.mouseListener);
			addedItem.addKeyListener(this.keyListener);
			this.addListSelectionListener(addedItem);
		}
	
		if(toSelect) {
			this.setSelectionInterval(index, index);
		}
	}

	/**
	 * Listener implementation of ListDataListener. This method is called by the
	 * SEDListModel when Series are removed. The ListDataEvent contains
	 * the interval of the removed Series.
	 * 
	 * @param evt
	 *            ListDataEvent containing interval removed data.
	 */
	@Override
	public void intervalRemoved(ListDataEvent evt) {
		
		boolean selected = false;

		// Walks the removed range from its top end down, so removing component i never shifts the
		// components still waiting to be removed. Example: removing 2..4 takes 4, then 3, then 2.
		for(int i = evt.getIndex1(); i >= evt.getIndex0(); i--) {
			SEDJListItem itemToRemove = (SEDJListItem)this.getComponent(i);
			
			itemToRemove.removeMouseListener(this.mouseListener);
			itemToRemove.removeKeyListener(this.keyListener);
			this.removeListSelectionListener(itemToRemove);
			
			Serie serie = itemToRemove.getSerie();
			if(serie != null)
				serie.releaseAutoColor();
			
			if(serie != null && serie.getSED() != null && serie.getSED().getSource() != null)
				serie.getSED().removeSEDLoadListener(itemToRemove);
						
			// The selection state is read before this index is cleared from the selection two
			// lines below.
			selected = selected || this.isSelectedIndex(i);
			
			this.remove(i);
			// The selected items after this one move up with their index.
			this.removeIndexInterval(i, i);
		}
		
		// Renumbers every item from index0 on, so each item's index again equals its position
		// among the components.
		if(evt.getIndex0() >= 0) {
			for(int i = evt.getIndex0(); i < this.getComponentCount(); i++) {
				((SEDJListItem)this.getComponent(i)).setIndex(i);
			}
		}
		
		// If a removed item was selected, the selection moves to the item now at index0 (the first
		// one after the range), or else to the one just before it. Nothing is selected when the
		// list is empty. Example: 5 items, 3..4 removed while selected, 3 left, so index 2 is
		// selected.
		if(selected) {
			if(this.getComponentCount() > 0) {
				if(evt.getIndex0() < this.getComponentCount())
					this.addSelectionInterval(evt.getIndex0(), evt.getIndex0());
				else if(evt.getIndex0() > 0)
					this.addSelectionInterval(evt.getIndex0() - 1, evt.getIndex0() - 1);
			}
		}
		
		this.repaint();
	}

	/**
	 * This method is part of the ListSelectionModel interface. 
	 * It registers a listener on the selection changes.
	 * @param listener ListSelectionListener 
	 */
	public final void addListSelectionListener(ListSelectionListener listener) {
		this.selectionModel.addListSelectionListener(listener);
	}

	/**
	 * This method is part of the ListSelectionModel interface. 
	 * It adds the indices from index0 to index1, inclusive, to the selection.
	 * @param index0 one end of the interval.
	 * @param index1 other end of the interval.
	 */
	public final void addSelectionInterval(int index0, int index1) {
		this.selectionModel.addSelectionInterval(index0, index1);
	}

	/**
	 * This method is part of the ListSelectionModel interface. 
	 * It sets the {@code valueIsAdjusting} property of the ListSelectModel.
	 * @param valueIsAdjusting true to indicate a change is being made.
	 */
	public final void setValueIsAdjusting(boolean valueIsAdjusting) {
		this.selectionModel.setValueIsAdjusting(valueIsAdjusting);
	}
	/**
	 * This method clears the selection and the current item.
	 */
	public final void clearSelection() {
		this.current = -1;
		this.selectionModel.clearSelection();
	}
	
	/**
	 * This method is part of the ListSelectionModel interface. 
	 * It returns the first "pivot" index, or -1. See setAnchorSelectionIndex.
	 * @return the anchor index of the ListSelectModel.
	 */
	public final int getAnchorSelectionIndex() {
		return this.selectionModel.getAnchorSelectionIndex();
	}
	
	/**
	 * This method is part of the ListSelectionModel interface. 
	 * It returns the lead selection index, or -1. See setLeadSelectionIndex.
	 * @return the lead index of the ListSelectModel.
	 */
	public final int getLeadSelectionIndex() {
		return this.selectionModel.getLeadSelectionIndex();
	}
	
	/**
	 * This method is part of the ListSelectionModel interface. 
	 * It returns the higher selected index, or -1. See getMinSelectionIndex.
	 * @return the maximum index of the ListSelectModel.
	 */
	public final int getMaxSelectionIndex() {
		return this.selectionModel.getMaxSelectionIndex();
	}
	
	/**
	 * This method is part of the ListSelectionModel interface. 
	 * It returns the lowest selected index, or -1. See getMaxSelectionIndex.
	 * @return the minimum index of the ListSelectModel.
	 */
	public final int getMinSelectionIndex() {
		return this.selectionModel.getMinSelectionIndex();
	}
	
	/**
	 * This method is part of the ListSelectionModel interface. 
	 * It returns the {@code selectionMode} property of the ListSelectModel.
	 * @return the mode to indicates if multiple items can be selected.
	 */
	public final int getSelectionMode() {
		return this.selectionModel.getSelectionMode();
	}
	
	/**
	 * This method is part of the ListSelectionModel interface. 
	 * It gets the {@code valueIsAdjusting} property of the ListSelectModel.
	 * @return true to indicate if a change is being made.
	 */
	public final boolean getValueIsAdjusting() {
		return this.selectionModel.getValueIsAdjusting();
	}

	/**
	 * This method is part of the ListSelectionModel interface. 
	 * It inserts length indices beginning with index, into the ListSelectModel.
	 * @param index the index where the insertion happens.
	 * @param length the number of indices to insert.
	 * @param before true if the indices are inserted before index, false if after.
	 */
	public final void insertIndexInterval(int index, int length, boolean before) {
		this.selectionModel.insertIndexInterval(index, length, before);
	}
	
	/**
	 * This method is part of the ListSelectionModel interface. 
	 * It checks whether an index is selected.
	 * @param index the index of the serie to check into the list.
	 * @return true if index is selected.
	 */
	public final boolean isSelectedIndex(int index) {
		return this.selectionModel.isSelectedIndex(index);
	}
	
	/**
	 * This method is part of the ListSelectionModel interface. 
	 * It tests whether the selection is empty.
	 * @return true if no index is selected.
	 */
	public final boolean isSelectionEmpty() {
		return this.selectionModel.isSelectionEmpty();
	}

	/**
	 * This method is part of the ListSelectionModel interface. 
	 * It removes the indices from index0 to index1, inclusive, from the ListSelectModel.
	 * @param index0 the beginning index from which we remove indices from the list.
	 * @param index1 the ending index from which we remove indices from the list.
	 */
	public final void removeIndexInterval(int index0, int index1) {
		this.selectionModel.removeIndexInterval(index0, index1);
	}

	/**
	 * This method is part of the ListSelectionModel interface. 
	 * It removes a ListSelectionListener from the ListSelectModel.
	 */
	public final void removeListSelectionListener(ListSelectionListener x) {
		this.selectionModel.removeListSelectionListener(x);
	}
	
	/**
	 * This method is part of the ListSelectionModel interface. 
	 * It removes the indices from index0 to index1, inclusive, from the selection.
	 */
	public final void removeSelectionInterval(int index0, int index1) {
		this.selectionModel.removeSelectionInterval(index0, index1);
	}

	/**
	 * This method is part of the ListSelectionModel interface. 
	 * It sets the value of the "pivot" or anchor index.
	 */
	public final void setAnchorSelectionIndex(int index) {
		this.selectionModel.setAnchorSelectionIndex(index);
	}
	
	/**
	 * This method is part of the ListSelectionModel interface. 
	 * It sets the value of the lead index.
	 */
	public final void setLeadSelectionIndex(int index) {
		this.selectionModel.setLeadSelectionIndex(index);
	}
	
	/**
	 * This method is part of the ListSelectionModel interface. 
	 * It sets the selection to be the set of indices starting at 
	 * index0 and ending at index1, inclusive.
	 */
	public final void setSelectionInterval(int index0, int index1) {		

		// Only a single-index selection inside the component range moves the current item; range
		// selections leave current as it was.
		if(index0 == index1) { 
			// The current index is updated here so that it stays consistent 
			// with the selection, whatever triggered it.
			if(index0 >= 0 && index0 < this.getComponentCount())
				this.current = index0;
		}
		
		this.selectionModel.setSelectionInterval(index0, index1);
	}
	
	/**
	 * This method selects the given Serie alone, if it belongs to the list.
	 * @param s The Serie to select.
	 */
	public final void setSelectedValue(Serie s) {
		// indexOf gives a negative index for a Serie that is not in the model; the selection is
		// then left untouched.
		int index = this.lstSed.indexOf(s);
		
		if(index < 0 || index >= this.lstSed.getSize())
			return;
		
		this.setSelectionInterval(index, index);
	}

	/**
	 * This method is part of the ListSelectionModel interface. 
	 * It sets the ListSelectModel so several different items can be selectable at a time.
	 * It can be a one selection or a multiple selection interval. 
	 */
	public final void setSelectionMode(int selectionMode) {
		this.selectionModel.setSelectionMode(selectionMode);
	}
	
	// INNER CLASS LISTENERS OF SEDJList.
	
	/**
	 * Internal class used by SEDJList to handle mouse events on its own childs.
	 */
	protected final class SEDJListItemMouseListener extends MouseAdapter 
	{
		/**
		 * Called when a selected item is clicked using CTRL modifier. 
		 * Unselects from the lowest selected index to index, or from index to the 
		 * highest selected index, whichever side is shorter.
		 * @param index The clicked index.
		 */
		private void removeAllSelected(int index) {
			// Example: selection 2..8, click on 4. lowDiff is 2 and upDiff is 4, so 2..4 is
			// removed. A tie removes the lower side.
			int lowDiff = index - SEDJList.this.getMinSelectionIndex();
			int upDiff = SEDJList.this.getMaxSelectionIndex() - index;
			
			if(lowDiff <= upDiff)
				SEDJList.this.removeSelectionInterval(SEDJList.this.getMinSelectionIndex(), index);
			else
				SEDJList.this.removeSelectionInterval(index, SEDJList.this.getMaxSelectionIndex());
		}
		
		/**
		 * Called when a SEDJListItem is clicked by mouse on the SEDJList component.
		 */
		@Override
		public void mouseClicked(MouseEvent evt) {
			SEDJListItem item = (SEDJListItem)evt.getSource();
			int index = item.getIndex();
			int oldCurrent = SEDJList.this.current;
			
			// current is updated before the switch, so the Shift branches use oldCurrent as the
			// start of the range.
			SEDJList.this.current = index;
			
			switch(SEDJList.this.selectionModel.getSelectionMode()) {
				case ListSelectionModel.SINGLE_INTERVAL_SELECTION:
					
					if(evt.isControlDown()) {
						
						if(SEDJList.this.isSelectedIndex(index))
							this.removeAllSelected(index);
						else if(index == SEDJList.this.getMaxSelectionIndex() + 1
								|| index == SEDJList.this.getMinSelectionIndex() - 1)
							SEDJList.this.addSelectionInterval(index, index);
						else
							SEDJList.this.setSelectionInterval(index, index);
						
					} else if(evt.isShiftDown()) {
						if(oldCurrent <= index)
							SEDJList.this.setSelectionInterval(oldCurrent, index);
						else
							SEDJList.this.setSelectionInterval(index, oldCurrent);
					} else
						SEDJList.this.setSelectionInterval(index, index);
				
					break;

				case ListSelectionModel.MULTIPLE_INTERVAL_SELECTION:
					
					if(evt.isControlDown()) {
						if(SEDJList.this.isSelectedIndex(index))
							SEDJList.this.removeSelectionInterval(index, index);
						else
							SEDJList.this.addSelectionInterval(index, index);
					} else if(evt.isShiftDown()) {
						if(oldCurrent <= index)
							SEDJList.this.setSelectionInterval(oldCurrent, index);
						else
							SEDJList.this.setSelectionInterval(index, oldCurrent);
					} else
						SEDJList.this.setSelectionInterval(index, index);
					
					break;

				default:
					
					// In single-selection mode, a Ctrl-click on the selected item clears the
					// selection and resets current to -1.
					if(evt.isControlDown() && SEDJList.this.isSelectedIndex(index))
						SEDJList.this.clearSelection();
					else
						SEDJList.this.setSelectionInterval(index, index);
				
					break;
			}
			
			SEDJList.this.repaint();
			// The click is passed on to the list, so mouse listeners registered on the list hear
			// clicks on an item, as SEDJListItemKeyListener does for keys.
			evt.setSource(SEDJList.this);
			SEDJList.this.processMouseEvent(evt);
		}
	};
	
	/**
	 * Internal class used by SEDJList to handle key events.
	 */
	protected final class SEDJListItemKeyListener implements KeyListener 
	{
		private final  SEDJList lst;
		
		/**
		 * contructor. Inject the SEDJList reference for event process.
		 * @param lst A reference to the SEDJList.
		 */
		public SEDJListItemKeyListener(SEDJList lst) {
			super();
			this.lst = lst;
		}

		/**
		 * Sets the SEDJList as source of the KeyEvent.
		 * @param evt the KeyEvent to modify. Must not be null.
		 * @return the modified event.
		 */
		private KeyEvent modifyEvent(KeyEvent evt) {
			// The source is changed on the event object itself; no copy is made.
			evt.setSource(this.lst);
			return evt;
		}

		/**
		 * Called when a button is pressed on the SED List. 
		 * Add multiple selection possibilities:
		 * <br/> ctrl+A => select all, up or down arrow => move the selector, 
		 * <br/> ctrl or shift with an arrow key => extend the selection from the current item, 
		 * capture also page, begin and end keys.
		 * Fire this event on parent component to ensure listener triggering.
		 * @param evt a KeyEvent describing the button pressed. 
		 */
		@Override
		public void keyPressed(KeyEvent evt) {
			// On Ctrl+A the current item becomes the last one, because the range selection below
			// does not update current. With no items, current becomes -1.
			if(evt.isControlDown() && evt.getKeyCode() == KeyEvent.VK_A) {
				this.lst.current = this.lst.getComponentCount() - 1;
				this.lst.setSelectionInterval(0, this.lst.current);
			} else if(!this.lst.isSelectionEmpty() && !evt.isAltDown() 
						&& !evt.isAltGraphDown() && !evt.isMetaDown()) {
				int index0, index1;
				int oldCurrent = this.lst.current;
				
				if(evt.getKeyCode() == KeyEvent.VK_DOWN)
					this.lst.current = oldCurrent + 1;
				else if(evt.getKeyCode() == KeyEvent.VK_UP)
					this.lst.current = oldCurrent - 1;
				else if(evt.getKeyCode() == KeyEvent.VK_HOME)
					this.lst.current = 0;
				else if(evt.getKeyCode() == KeyEvent.VK_END)
					this.lst.current = this.lst.getComponentCount() - 1;
				else if(evt.getKeyCode() == KeyEvent.VK_PAGE_UP) {
					// Page keys move three items and are clamped to the ends. Up, Down, Home and
					// End are not clamped here; an out-of-range result is rolled back below.
					// Example: current 0 with UP gives -1, restored to 0.
					this.lst.current = oldCurrent - 3;
					if(this.lst.current < 0)
						this.lst.current = 0;
				} else if(evt.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
					this.lst.current = oldCurrent + 3;
					if(this.lst.current >= this.lst.getComponentCount())
						this.lst.current = this.lst.getComponentCount() - 1;
				}
				
				if(this.lst.current >= 0 && this.lst.current < this.lst.getComponentCount())
				{
					// Ctrl or Shift adds the span between the old and new current item without
					// dropping the existing selection. Example: old 2, PAGE_DOWN gives 5, so 2..5
					// are added.
					if(evt.isControlDown() || evt.isShiftDown())
					{
						index0 = Math.min(this.lst.current, oldCurrent);
						index1 = Math.max(this.lst.current, oldCurrent);
						this.lst.addSelectionInterval(index0, index1);
					}
					else
						this.lst.setSelectionInterval(this.lst.current, this.lst.current);
				}
				else
					this.lst.current = oldCurrent;
			}
			
			// The event is re-sourced to the list and processed by it, so key listeners registered
			// on the list receive keys typed on an item.
			SEDJList.this.processKeyEvent(this.modifyEvent(evt));
		}

		/**
		 * Called when a button set is released on the SED List. Just propagate the event.
		 * Fire this event on parent component to ensure listener triggering.
		 */
		@Override
		public void keyReleased(KeyEvent evt) {
			SEDJList.this.processKeyEvent(this.modifyEvent(evt));
		}

		/**
		 * Called when a button is typed on the SED List. Just propagate the event.
		 * Fire this event on parent component to ensure listener triggering.
		 */
		@Override
		public void keyTyped(KeyEvent evt) {
			SEDJList.this.processKeyEvent(this.modifyEvent(evt));
		}
	};

	/**
	 * Unchecks every item whose Serie is not in the given series.
	 * @param series The Series to keep checked.
	 */
	public void drawOnly(Vector<Serie> series) {
		// Every child is cast to SEDJListItem, so the panel must hold only items. series must not
		// be null.
		for (Component c:this.getComponents()){
			SEDJListItem item = (SEDJListItem)c;
			if(!series.contains(item.getSerie())){
				item.setChecked(false);
			}
		}
	}
}
