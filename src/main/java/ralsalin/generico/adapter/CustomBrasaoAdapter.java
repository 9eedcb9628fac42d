/*
 * Fills a grid with team crests taken from the list held by the AppGlobal application object
 * rather than from a constructor argument. Each cell only shows a crest image loaded from the
 * item's URL.
 */
package ralsalin.generico.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ralsalin.generico.R;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.model.TimeBrasao;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CustomBrasaoAdapter extends BaseAdapter {

	private Context context;
	private List<TimeBrasao> timeBrasaoList;
	private LayoutInflater inflater;

	public CustomBrasaoAdapter(Context context) {
		this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The application object must be an AppGlobal or this cast throws. The list is fetched
		// once here, and the adapter keeps that reference for all later calls.
		AppGlobal appGlobal = (AppGlobal) context.getApplicationContext();
		timeBrasaoList = appGlobal.getTimeBrasao();
	}

	@Override
	public int getCount() {
		return timeBrasaoList.size();
	}

	@Override
	public TimeBrasao getItem(int position) {
		return timeBrasaoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {

		if (view == null) {
			view = inflater.inflate(R.layout.cell_grid_brasao, null);
		}

		SimpleDraweeView imgBrasao = (SimpleDraweeView) view.findViewById(R.id.imgBrasao);

		TimeBrasao item = getItem(position);

		// Rows with a null or empty crest URL clear the image a recycled cell still shows.
		if (item.UrlEscudo != null && !item.UrlEscudo.isEmpty()){
			Uri uri = Uri.parse(item.UrlEscudo);
			imgBrasao.setImageURI(uri);
		} else {
			imgBrasao.setImageURI((Uri) null);
		}
		
		return view;
	}
}
