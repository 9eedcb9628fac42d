/*
 * Builds the labels for a grid of round buttons and shades rounds that come before the official
 * round. The constructor reads the labels once, from NomesRodada in the config returned by
 * TabelaPageFragment.getConfigApp(). Without that config it falls back to fifteen labels.
 */
package ralsalin.generico.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.fragment.TabelaPageFragment;

import java.util.ArrayList;
import java.util.List;

public class RodadaGridAdapter extends BaseAdapter {

	private Context context;
	private int rodadaOficial;
    private LayoutInflater inflater;
	private List<String> listNumeros;

	public RodadaGridAdapter(Context context, int rodadaOficial) {
		this.context = context;
		this.rodadaOficial = rodadaOficial;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listNumeros = new ArrayList<String>();
        // A name of two or more space-separated words whose last word parses as an int is cut to
        // that word, so "Rodada 12" becomes "12". Single words and non-numeric endings stay whole,
        // and so does an ending of "-1", since -1 marks a failed parse.
        if (TabelaPageFragment.getConfigApp() != null && TabelaPageFragment.getConfigApp().NomesRodada != null) {
        	for (String nome : TabelaPageFragment.getConfigApp().NomesRodada) {
                String[] valor = nome.split(" ");
                if (valor.length >= 2) {
                	int num = -1;
					try {
						num = Integer.parseInt(valor[valor.length-1].trim());
					} catch (Exception e) {
					}
                	if (num != -1){
                		nome = valor[valor.length-1].trim();
                	}
                }
				listNumeros.add(nome);
        	}
        } else {
            for (int i = 1; i <= 15; i++) {
            	// %2d pads to width two with a space, so 1 gives " 1" and 10 gives "10".
            	listNumeros.add(String.format("%2d", i));
            }
        }
	}

	@Override
	public int getCount() {
		return listNumeros.size();
	}

	@Override
	public String getItem(int position) {
		return listNumeros.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {

		if (view == null) {
			view = inflater.inflate(R.layout.cell_grid_rodadas, null);
		}
		
		TextView tvNumero = (TextView) view.findViewById(R.id.tvNumero);
		tvNumero.setText(getItem(position));

		LinearLayout layCard = (LinearLayout) view.findViewById(R.id.layCard);
		// Positions are zero-based and rounds one-based. With rodadaOficial 5, positions 0-3 get
		// the off shape and position 4 onward the on shape.
		if (position+1 < rodadaOficial){
			layCard.setBackgroundResource(R.drawable.button_shape_off);
		}else{
			layCard.setBackgroundResource(R.drawable.button_shape_on);
		}
		
		return view;
	}
}
