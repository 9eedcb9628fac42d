/*
 * Adapts a list of Galeria records to grid cells, each showing the app name and an icon decoded
 * from the record's raw image bytes. The grid pulls data through getCount, getItem and getView.
 * The adapter keeps the list passed in by reference, so later changes to that list show on the
 * next redraw.
 */
package ralsalin.generico.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.model.Galeria;

import java.util.List;

public class AppGridAdapter extends BaseAdapter {

	private Context context;
	private List<Galeria> listGaleria;

	public AppGridAdapter(Context context, List<Galeria> listGaleria) {
		this.listGaleria = listGaleria;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listGaleria.size();
	}

	@Override
	public Galeria getItem(int position) {
		return listGaleria.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (view == null) {
			view = inflater.inflate(R.layout.row_galeria, null);
		}

		TextView tvNome = (TextView) view.findViewById(R.id.grid_text);
		ImageView imgIcon = (ImageView) view.findViewById(R.id.grid_image);

		Galeria galeria = getItem(position);
		tvNome.setText(galeria.App);
		
		// The bytes are decoded again on every bind, even for a recycled cell. If they are not a
		// decodable image, decodeByteArray returns null and the icon is left empty.
		Bitmap bmp = BitmapFactory.decodeByteArray(galeria.ImagemByte, 0, galeria.ImagemByte.length);
		imgIcon.setImageBitmap(bmp);

		return view;
	}
}
