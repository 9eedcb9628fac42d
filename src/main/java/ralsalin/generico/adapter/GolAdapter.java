/*
 * Shows LanceGol goal events as rows with a goal icon, period, minute, team and scorer. setLista
 * only replaces the list reference. The rows change when the list is redrawn, for example after
 * notifyDataSetChanged.
 */
package ralsalin.generico.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.model.LanceGol;

import java.util.List;

public class GolAdapter extends BaseAdapter {

	private Context context;
	private List<LanceGol> lanceGolList;
	private LayoutInflater inflater;

	public GolAdapter(Context context, List<LanceGol> lanceGolList) {
		this.context = context;
		this.lanceGolList = lanceGolList;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    public void setLista(List<LanceGol> lanceGolList){
    	this.lanceGolList = lanceGolList;
    }

	@Override
	public int getCount() {
		return lanceGolList.size();
	}

	@Override
	public LanceGol getItem(int position) {
		return lanceGolList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		
		if (view == null) {
			view = inflater.inflate(R.layout.cell_gols, null);
		}
		
		LanceGol lanceGol = getItem(position);
		
		ImageView imgGol = (ImageView) view.findViewById(R.id.imgGol);
		// Contra picks the own-goal icon. Both branches set an image, so a recycled row never
		// keeps the previous goal's icon.
		if (lanceGol.Contra){
			imgGol.setImageResource(R.drawable.gol_contra);
		}else{
			imgGol.setImageResource(R.drawable.gol);
		}
		
		TextView tvPeriodo = (TextView) view.findViewById(R.id.tvPeriodo);
		// Each "tempo" in the period becomes "T", e.g. "2 tempo" shows as "2 T".
		tvPeriodo.setText(lanceGol.Periodo.replace("tempo", "T"));
		
		TextView tvMomento = (TextView) view.findViewById(R.id.tvMomento);
		// A one-character minute is zero-padded, so "9" becomes "09". Longer minutes pass through
		// unchanged.
		tvMomento.setText(lanceGol.Momento.length() == 1 ? "0" + lanceGol.Momento : lanceGol.Momento);
		
		TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
		tvTime.setText(lanceGol.NomeTime);
		
		TextView tvJogador = (TextView) view.findViewById(R.id.tvJogador);
		tvJogador.setText(lanceGol.Autor);
		
		return view;
	}
}
