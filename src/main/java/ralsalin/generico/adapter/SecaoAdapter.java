package ralsalin.generico.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list made of sections: each section is a header row (getHeaderView) followed by the rows of its
 * own adapter.
 */
public abstract class SecaoAdapter extends BaseAdapter {

	private final List<String> secoes = new ArrayList<String>();
	private final List<Adapter> adapters = new ArrayList<Adapter>();

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter adapter) {
		secoes.add(caption);
		adapters.add(adapter);
	}

	public void clear() {
		secoes.clear();
		adapters.clear();
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : adapters) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	/**
	 * The caption for a header row, else the section adapter's item for that row.
	 */
	@Override
	public Object getItem(int position) {
		for (int i = 0; i < adapters.size(); i++) {
			int tamanho = adapters.get(i).getCount() + 1;
			if (position == 0) {
				return secoes.get(i);
			}
			if (position < tamanho) {
				return adapters.get(i).getItem(position - 1);
			}
			position -= tamanho;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are not recycled: the sections, and with them the row layouts, change while the list
	 * shows this adapter.
	 */
	@Override
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !(getItem(position) instanceof String);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < adapters.size(); i++) {
			int tamanho = adapters.get(i).getCount() + 1;
			if (position == 0) {
				return getHeaderView(secoes.get(i), i, convertView, parent);
			}
			if (position < tamanho) {
				return adapters.get(i).getView(position - 1, convertView, parent);
			}
			position -= tamanho;
		}
		return null;
	}
}
