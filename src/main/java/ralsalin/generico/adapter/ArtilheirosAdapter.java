/*
 * Binds a list of Artilheiros records to rows showing the player name, a crest loaded from a URL
 * by a SimpleDraweeView, and the goal count. The inflater is fetched once in the constructor. Each
 * inflated row keeps a ViewHolder in its tag, so recycled rows skip the findViewById lookups.
 */
package ralsalin.generico.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.model.Artilheiros;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ArtilheirosAdapter extends BaseAdapter {

	private Context context;
	private List<Artilheiros> artilheirosList;
	private LayoutInflater inflater;

	public ArtilheirosAdapter(Context context, List<Artilheiros> artilheirosList) {
		this.context = context;
		this.artilheirosList = artilheirosList;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return artilheirosList.size();
	}

	@Override
	public Artilheiros getItem(int position) {
		return artilheirosList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		
		// A null view means there is no row to recycle, so a new one is inflated and its three
		// child views are cached in a holder set as its tag. Otherwise the tag already holds the
		// holder made when that row was first inflated.
		if (view == null) {
			view = inflater.inflate(R.layout.cell_artilheiros, null);
            holder = new ViewHolder();
            holder.tvJogador = (TextView) view.findViewById(R.id.tvJogador);
            holder.imgBrasao = (SimpleDraweeView) view.findViewById(R.id.imgBrasao);
            holder.tvGols = (TextView) view.findViewById(R.id.tvGols);
            view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		Artilheiros artilheiros = getItem(position);
        holder.tvJogador.setText(artilheiros.Nome);
		
		// Null or empty crest URLs are not parsed; they clear the image a recycled row still shows.
		if (artilheiros.UrlEscudo != null && !artilheiros.UrlEscudo.isEmpty()){
			Uri uri = Uri.parse(artilheiros.UrlEscudo);
            holder.imgBrasao.setImageURI(uri);
		} else {
            holder.imgBrasao.setImageURI((Uri) null);
		}

        // Appending "" turns the int into text, because setText given a bare int would treat it as
        // a string resource id.
        holder.tvGols.setText(artilheiros.Gols + "");

		return view;
	}

    static class ViewHolder {
        TextView tvJogador;
        SimpleDraweeView imgBrasao;
        TextView tvGols;
    }
}
