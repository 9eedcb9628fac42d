/*
 * Renders a standings table: each Classificados row gets a rank, crest, club name and stat
 * columns, plus a movement arrow and a text colour chosen by its place. Rank and colour come from
 * the row's index, not from a field, so the list must already be in table order. setLista replaces
 * the list, and getClassificados returns the same reference the adapter reads. Holders cached in
 * row tags spare recycled rows fourteen findViewById calls.
 */
package ralsalin.generico.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.model.Classificados;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ClassificadosAdapter extends BaseAdapter {

	private Context context;
	private List<Classificados> classificadosList;
	private LayoutInflater inflater;

	public ClassificadosAdapter(Context context, List<Classificados> classificadosList) {
		this.context = context;
		this.classificadosList = classificadosList;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    public void setLista(List<Classificados> classificadosList){
    	this.classificadosList = classificadosList;
    }
    
    public List<Classificados> getClassificados(){
    	return classificadosList;
    }

	@Override
	public int getCount() {
		return classificadosList.size();
	}

	@Override
	public Classificados getItem(int position) {
		return classificadosList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

		// A row is inflated and its holder built only when there is nothing to recycle. A recycled
		// row's tag holds its holder.
		if (view == null) {
			view = inflater.inflate(R.layout.cell_classificados, null);
			holder = new ViewHolder();
            holder.tvRank = (TextView) view.findViewById(R.id.tvRank);
            holder.imgBrasao = (SimpleDraweeView) view.findViewById(R.id.imgBrasao);
            holder.tvClube = (TextView) view.findViewById(R.id.tvClube);
            holder.tvPG = (TextView) view.findViewById(R.id.tvPG);
            holder.tvJ = (TextView) view.findViewById(R.id.tvJ);
            holder.tvV = (TextView) view.findViewById(R.id.tvV);
            holder.tvE = (TextView) view.findViewById(R.id.tvE);
            holder.tvD = (TextView) view.findViewById(R.id.tvD);
            holder.tvGP = (TextView) view.findViewById(R.id.tvGP);
            holder.tvGC = (TextView) view.findViewById(R.id.tvGC);
            holder.tvSG = (TextView) view.findViewById(R.id.tvSG);
            holder.tvPerc = (TextView) view.findViewById(R.id.tvPerc);
            holder.tvVariacao = (TextView) view.findViewById(R.id.tvVariacao);
            holder.imgVariacao = (ImageView) view.findViewById(R.id.imgVariacao);
            view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		Classificados classificados = getItem(position);

        // Rank is the zero-based index plus one, so index 0 shows "1". The "" keeps setText from
        // reading the int as a resource id.
        holder.tvRank.setText((position + 1) +  "");

		// Null or empty crest URLs are not parsed; they clear the image a recycled row still shows.
		if (classificados.UrlEscudo != null && !classificados.UrlEscudo.isEmpty()){
			Uri uri = Uri.parse(classificados.UrlEscudo);
            holder.imgBrasao.setImageURI(uri);
		} else {
            holder.imgBrasao.setImageURI((Uri) null);
		}
		
		holder.tvClube.setText(classificados.Nome);
        holder.tvPG.setText(classificados.PontosGanho +  "");
        holder.tvJ.setText(classificados.Jogos +  "");
        holder.tvV.setText(classificados.Vitoria +  "");
        holder.tvE.setText(classificados.Empate +  "");
        holder.tvD.setText(classificados.Derrota +  "");
        holder.tvGP.setText(classificados.GolsPro +  "");
        holder.tvGC.setText(classificados.GolsContra +  "");
        holder.tvSG.setText(classificados.SaldoGols +  "");
        holder.tvPerc.setText(classificados.Aproveitamento +  "");
        // Only the size of Variacao is printed, because the arrow image gives the direction. For
        // example, -2 shows "2" with time_desceu, and 0 shows "0" with time_manteve.
        holder.tvVariacao.setText(Math.abs(classificados.Variacao) +  "");
        if (classificados.Variacao > 0){
            holder.imgVariacao.setImageResource(R.drawable.time_subiu);
        }else if (classificados.Variacao < 0){
            holder.imgVariacao.setImageResource(R.drawable.time_desceu);
        }else{
            holder.imgVariacao.setImageResource(R.drawable.time_manteve);
        }

        // With N equal to VAGAS_LIBERTADORES, indices 0 to N-1 get time_classificado and the last
        // N indices get time_nao_classificado. The top test runs first, so with N of 4 and 6 rows,
        // indices 0-3 are top and 4-5 bottom. The else resets the colour a recycled row would
        // otherwise keep.
        if (position <= Constantes.VAGAS_LIBERTADORES-1){
            holder.tvRank.setTextColor(context.getResources().getColor(R.color.time_classificado));
            holder.tvClube.setTextColor(context.getResources().getColor(R.color.time_classificado));
        }else if (position >= classificadosList.size() - Constantes.VAGAS_LIBERTADORES){
            holder.tvRank.setTextColor(context.getResources().getColor(R.color.time_nao_classificado));
            holder.tvClube.setTextColor(context.getResources().getColor(R.color.time_nao_classificado));
        }else{
            holder.tvRank.setTextColor(context.getResources().getColor(R.color.classif_texto_cell));
            holder.tvClube.setTextColor(context.getResources().getColor(R.color.classif_texto_cell));
        }
		
		return view;
	}

    /**
     * Holds one inflated row's child views so getView can rebind them without searching the view
     * tree. There is one instance per row view, kept as its tag.
     */
    static class ViewHolder {
        TextView tvRank;
        SimpleDraweeView imgBrasao;
        TextView tvClube;
        TextView tvPG;
        TextView tvJ;
        TextView tvV;
        TextView tvE;
        TextView tvD;
        TextView tvGP;
        TextView tvGC;
        TextView tvSG;
        TextView tvPerc;
        TextView tvVariacao;
        ImageView imgVariacao;
    }
}
