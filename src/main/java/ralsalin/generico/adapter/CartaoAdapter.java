/*
 * Shows LanceCartao card events as rows with a card image, period, minute, team and player.
 * setLista only swaps the list reference the adapter reads. The rows change when the list is
 * redrawn, for example after notifyDataSetChanged.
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
import ralsalin.generico.model.LanceCartao;

import java.util.List;

public class CartaoAdapter extends BaseAdapter {

	private Context context;
	private List<LanceCartao> lanceCartaoList;
	private LayoutInflater inflater;

	public CartaoAdapter(Context context, List<LanceCartao> lanceCartaoList) {
		this.context = context;
		this.lanceCartaoList = lanceCartaoList;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    public void setLista(List<LanceCartao> lanceCartaoList){
    	this.lanceCartaoList = lanceCartaoList;
    }

	@Override
	public int getCount() {
		return lanceCartaoList.size();
	}

	@Override
	public LanceCartao getItem(int position) {
		return lanceCartaoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		
		if (view == null) {
			view = inflater.inflate(R.layout.cell_cartao, null);
		}
		
		LanceCartao lanceCartao = getItem(position);
		
		ImageView imgCartao = (ImageView) view.findViewById(R.id.imgCartao);
		// Only the exact code "A" picks cartao_a, and any other value, including "a", gets
		// cartao_v. CartaoTipo must not be null, since equals is called on it.
		if (lanceCartao.CartaoTipo.equals("A")){
			imgCartao.setImageResource(R.drawable.cartao_a);
		}else{
			imgCartao.setImageResource(R.drawable.cartao_v);
		}
		
		TextView tvPeriodo = (TextView) view.findViewById(R.id.tvPeriodo);
		// Every "tempo" in the period becomes "T", so "1 tempo" shows as "1 T".
		tvPeriodo.setText(lanceCartao.Periodo.replace("tempo", "T"));
		
		TextView tvMomento = (TextView) view.findViewById(R.id.tvMomento);
		// A one-character minute gets a leading zero, so "7" shows as "07". Longer values are
		// shown as given.
		tvMomento.setText(lanceCartao.Momento.length() == 1 ? "0" + lanceCartao.Momento : lanceCartao.Momento);
		
		TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
		tvTime.setText(lanceCartao.NomeTime);
		
		TextView tvJogador = (TextView) view.findViewById(R.id.tvJogador);
		tvJogador.setText(lanceCartao.Jogador);
		
		return view;
	}
}
