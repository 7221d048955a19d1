package app.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds;

import com.velmerex.list.NoshList.ManageResourceNew;

import java.util.Arrays;
import java.util.Comparator;

public class SectionedGridAdapter extends RecyclerView.Adapter {
	/**
	 * 	Wraps another adapter and inserts section header views at given positions of its data.
		Header views span the full width of the grid; all other calls are delegated to the wrapped adapter,
		translating between outer (grid) and inner (wrapped adapter) positions.
	 */
    private final Context context;
    private int itemLayoutRes;
	private RecyclerView.Adapter wrappedAdapter;
	/**
	 * Starts true and changes only when the wrapped adapter sends a notification. Until then
	 * headers are counted even if the wrapped adapter is empty.
	 */
	private boolean hasContent = true;
	/**
	 * Maps each header's outer position to its SectionEntry. setSections() adds the keys in
	 * ascending order, so valueAt(i) walks headers in position order; the early-exit loops in the
	 * position translations rely on that order.
	 */
	private SparseArray sectionHeaders = new SparseArray();

	public SectionedGridAdapter(final Context context, int itemLayoutRes, final RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
	   this.itemLayoutRes = itemLayoutRes;
	   this.wrappedAdapter = baseAdapter;
	   this.context = context;
		
	   /**
	    * Forwards the change notifications of the wrapped adapter, translated to outer positions.
	    */
	   baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
	   	@Override
	   	public void onChanged() {
			// Recomputed on every notification so the headers disappear along with the last
			// wrapped item.
			hasContent = wrappedAdapter.getItemCount() > 0;
	   		notifyDataSetChanged();
	   	}
	
	   	@Override
	   	public void onItemRangeChanged(int positionStart, int itemCount) {
			hasContent = wrappedAdapter.getItemCount() > 0;
	   		notifyItemRangeChanged(toOuterPosition(positionStart), itemCount);
	   	}
	
	   	@Override
	   	public void onItemRangeInserted(int positionStart, int itemCount) {
			hasContent = wrappedAdapter.getItemCount() > 0;
	   		notifyItemRangeInserted(toOuterPosition(positionStart), itemCount);
	   	}
	
	   	@Override
	   	public void onItemRangeRemoved(int positionStart, int itemCount) {
			hasContent = wrappedAdapter.getItemCount() > 0;
	   		notifyItemRangeRemoved(toOuterPosition(positionStart), itemCount);
	   	}
	   });
	
	   // The RecyclerView must already have a GridLayoutManager set; anything else fails this
	   // cast.
	   final GridLayoutManager layoutManager = (GridLayoutManager)recyclerView.getLayoutManager();
	
	   /**
	    * Section headers take the full span, wrapped items take one span.
	    */
	   layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
	   	@Override
	   	public int getSpanSize(int position) {
	   		return isHeader(position) ? layoutManager.getSpanCount() : 1;
	   	}
	   });
	}

	private boolean isHeader(int position) {
		return sectionHeaders.get(position) != null;
	}

	/**
	 * Adds one for each header starting at or before the item. With headers at start indexes 0 and
	 * 3 (outer positions 0 and 4), inner 2 becomes 3 and inner 3 becomes 5.
	 */
	public int toOuterPosition(int innerPosition) {
		int outerPos = innerPosition;
		for (int i = 0; i < sectionHeaders.size() && ((SectionEntry) sectionHeaders.valueAt(i)).startIndex <= innerPosition; i++) {
			outerPos++;
		}
		return outerPos;
	}

	/**
	 * Returns -1 for a header. Otherwise it subtracts one for each header at or before the
	 * position; with the headers above, outer 5 becomes 3 and outer 3 becomes 2.
	 */
	public int toInnerPosition(int outerPosition) {
		if (isHeader(outerPosition)) {
			return -1;
		}
		int innerPos = outerPosition;
		for (int i = 0; i < sectionHeaders.size() && ((SectionEntry) sectionHeaders.valueAt(i)).outerPosition <= outerPosition; i++) {
			innerPos--;
		}
		return innerPos;
	}
	
	/**
	 * Sorts the sections by start index and records each header at its outer position.
	 * Unless ignoreAdditions is set, the headers shown before are announced as removed and every
	 * new header as an inserted item; otherwise the whole data set is reported as changed.
	 */
	public void setSections(SectionEntry[] sections, boolean ignoreAdditions) {
		// Each call replaces all headers, the last one removed first. The caller's array is sorted in place.
		for (int i = sectionHeaders.size() - 1; i >= 0 && ignoreAdditions == false; i--) notifyItemRemoved(sectionHeaders.keyAt(i));
		sectionHeaders.clear();
		Arrays.sort(sections, new Comparator() {
			public int compareByStart(SectionEntry one, SectionEntry two) {
				return one.startIndex == two.startIndex ? 0 : (one.startIndex < two.startIndex ? -1 : 1);
			}
			@Override
			public int compare(Object a, Object b) {
				return compareByStart((SectionEntry) a, (SectionEntry) b);
			}
		});
		// With start indexes 0 and 3, the headers land at outer positions 0 and 4.
		int offset = 0; // offset positions for the headers we're adding
		for (SectionEntry section : sections) {
			// Entries with the same start index get consecutive outer positions, so both headers
			// sit before the same item.
			section.outerPosition = section.startIndex + offset;
			sectionHeaders.append(section.outerPosition, section);
			offset++;
			// Headers are announced in ascending order of their final positions, which stays
			// consistent because every earlier header sits before the current one.
			if (ignoreAdditions == false) notifyItemInserted(section.outerPosition);
		}
		if (ignoreAdditions == true) notifyDataSetChanged();
	}
	
	// The total number of items is the sum of the wrapped adapter's items and the header views; nothing is shown while the wrapped adapter is empty.
	@Override
	public int getItemCount() {
		return hasContent ? wrappedAdapter.getItemCount() + sectionHeaders.size() : 0;
	}

	/**
	 * Header ids count down from Integer.MAX_VALUE; item ids come from the wrapped adapter.
	 */
	@Override
	public long getItemId(int position) {
		if (isHeader(position)) {
			// The first header gets Integer.MAX_VALUE, the second MAX_VALUE - 1, and so on.
			// Wrapped item ids have to stay clear of that range.
			return Integer.MAX_VALUE - sectionHeaders.indexOfKey(position);
		} else {
			return wrappedAdapter.getItemId(toInnerPosition(position));
		}
	}

	/**
	 * View type 0 is reserved for headers, so the wrapped adapter's view types are shifted up by one.
	 */
	@Override
	public int getItemViewType(int position) {
		return isHeader(position) ? 0 : wrappedAdapter.getItemViewType(toInnerPosition(position)) + 1;
	}

	/**
	 * Headers are filled from their SectionEntry; the first header also shows an action that opens the section notes.
	 * Other positions are translated with toInnerPosition() and bound by the wrapped adapter.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (isHeader(position)) {
			HeaderViewHolder vh = (HeaderViewHolder)holder;
			vh.headerText.setText(((SectionEntry) sectionHeaders.get(position)).title);
			vh.dateText.setText(((SectionEntry) sectionHeaders.get(position)).subtitle);
			vh.timeText.setText(((SectionEntry) sectionHeaders.get(position)).detail);
			vh.noteText.setText(((SectionEntry) sectionHeaders.get(position)).label);
			vh.statusText.setText(((SectionEntry) sectionHeaders.get(position)).line);
			vh.countText.setText(((SectionEntry) sectionHeaders.get(position)).note);			
			vh.actionText.setText(((SectionEntry) sectionHeaders.get(position)).action);
			// Only a header at outer position 0 shows the section-notes action, and it needs
			// context to be a ManageResourceNew. Visibility is set in both branches because
			// holders are recycled.
			if (position == 0) {
				vh.actionText.setVisibility(View.VISIBLE);	
				vh.actionText.setOnClickListener(new View.OnClickListener() { 

					@Override 
			       	public void onClick(View v) { 
						((ManageResourceNew)context).openSectionNotes();
					}
				});
			}
			else {
				vh.actionText.setVisibility(View.GONE);
			}
			
			if (((SectionEntry) sectionHeaders.get(position)).showSubtitle) {
				vh.dateText.setVisibility(View.VISIBLE);
			}
			else {
				vh.dateText.setVisibility(View.GONE);
			}
					
			if (((SectionEntry) sectionHeaders.get(position)).showDetail) {
				vh.timeText.setVisibility(View.VISIBLE);
			}
			else {
				vh.timeText.setVisibility(View.GONE);
			}
			
			if (((SectionEntry) sectionHeaders.get(position)).showStatus) {
				vh.statusText.setVisibility(View.VISIBLE);
			}
			else {
				vh.statusText.setVisibility(View.GONE);
			}
			
			if (((SectionEntry) sectionHeaders.get(position)).showLabel) {
				vh.noteText.setVisibility(View.VISIBLE);
			}
			else {
				vh.noteText.setVisibility(View.GONE);
			}
		
		} else {
			wrappedAdapter.onBindViewHolder(holder, toInnerPosition(position));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType == 0 -> header view type
		if (viewType == 0) {
			// Headers use the layout passed to the constructor, which must contain all the
			// header_* views.
			View itemView = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
			return new HeaderViewHolder(itemView);
		} else {
			// Reverses the +1 shift applied in getItemViewType().
			return wrappedAdapter.onCreateViewHolder(parent, viewType - 1);
		}
	}

	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		TextView headerText;
		TextView dateText;
		TextView timeText;
		TextView noteText;
		TextView statusText;	
		TextView countText;
		TextView actionText;          
	
		HeaderViewHolder(View view) {
			super(view);
			headerText = (TextView)view.findViewById(ResourceIds.header_title);
			dateText = (TextView)view.findViewById(ResourceIds.header_subtitle);
			timeText = (TextView)view.findViewById(ResourceIds.header_detail);
			noteText = (TextView)view.findViewById(ResourceIds.header_label);
			statusText = (TextView)view.findViewById(ResourceIds.header_status);	
			countText = (TextView)view.findViewById(ResourceIds.header_note);
			actionText = (TextView)view.findViewById(ResourceIds.header_action);          
		}
	}
	
	public static class SectionEntry {
		String title;
		String subtitle;	
	   	String detail;
	   	String line;  
	   	String note;
		String action;
		String label;
		int outerPosition;
		int startIndex;
		boolean showSubtitle, showDetail, showStatus, showLabel;
	
	   	/**
	   	 * The argument order differs from the field order: label and showLabel come last.
	   	 * outerPosition is filled in later by setSections().
	   	 */
	   	public SectionEntry(int startIndex, String title, String subtitle, String detail, String line, String note, String action, boolean showSubtitle, boolean showDetail, boolean showStatus, String label, boolean showLabel) {
	       	this.startIndex = startIndex;
			this.title = title;
			this.subtitle = subtitle;
	       	this.line = line;
	       	this.detail = detail;
	       	this.note = note;
			this.action = action;
			this.label = label;
			this.showSubtitle = showSubtitle;
			this.showDetail = showDetail;
			this.showStatus = showStatus;
			this.showLabel = showLabel;
	   	}
	}	
}
