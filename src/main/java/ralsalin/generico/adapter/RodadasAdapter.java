/*
 * Binds Rodadas matches to rows showing the venue, start time or live clock, date, both crests,
 * the score and team names. Whether a match is live or has started comes from
 * TabelaPageFragment.temJogoNaRodada and jaTeveJogo, both checked against the TEMPO_PLACAR_INI to
 * TEMPO_PLACAR_FIM window. The score stays blank until jaTeveJogo is true. One fade-in animation,
 * loaded in the constructor, is shared by every row.
 */
package ralsalin.generico.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.fragment.TabelaPageFragment;
import ralsalin.generico.model.Rodadas;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class RodadasAdapter extends BaseAdapter {

	private Context context;
	private List<Rodadas> rodadasList;
	private LayoutInflater inflater;
	private Animation animFadein;

	public RodadasAdapter(Context context, List<Rodadas> rodadasList) {
		this.context = context;
		this.rodadasList = rodadasList;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.animFadein = AnimationUtils.loadAnimation(context, R.anim.fadein);
	}

	public void setRodadasList(List<Rodadas> rodadasList){
		this.rodadasList = rodadasList;
	}

    public List<Rodadas> getRodadasList() {return rodadasList;}

	@Override
	public int getCount() {
		return rodadasList.size();
	}

	@Override
	public Rodadas getItem(int position) {
		return rodadasList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

		if (view == null) {
			view = inflater.inflate(R.layout.cell_rodadas, null);
            holder = new ViewHolder();
			holder.tvLocal = (TextView) view.findViewById(R.id.tvLocal);
			holder.tvHorario = (TextView) view.findViewById(R.id.tvHorario);
			holder.tvData = (TextView) view.findViewById(R.id.tvData);
			holder.imgBrasao1 = (SimpleDraweeView) view.findViewById(R.id.imgBrasao1);
			holder.imgBrasao2 = (SimpleDraweeView) view.findViewById(R.id.imgBrasao2);
			holder.tvPlacar1 = (TextView) view.findViewById(R.id.tvPlacar1);
			holder.tvPlacar2 = (TextView) view.findViewById(R.id.tvPlacar2);
			holder.tvTime1 = (TextView) view.findViewById(R.id.tvTime1);
			holder.tvTime2 = (TextView) view.findViewById(R.id.tvTime2);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Rodadas item = getItem(position);

		holder.tvLocal.setText(item.LocalJogo);

		String momento;
		
		// isJogando drives both the clock text and the animation choice below, so it is computed
		// once per bind.
		boolean isJogando = TabelaPageFragment.temJogoNaRodada(item, Constantes.TEMPO_PLACAR_INI, Constantes.TEMPO_PLACAR_FIM);
		boolean temMomento = false;
		
		// A live match with a positive Momento shows "FT" for 999 and "HT" for 998, or period and
		// minute otherwise, e.g. Periodo 2 and Momento 34 give "2T - 34". A live match without a
		// minute shows "--:--". Otherwise 'h' in Hora becomes ':', so "16h00" shows "16:00".
		if (item.Momento > 0 && isJogando){
			
			if (item.Momento == 999){
				momento = "FT";
			}else if (item.Momento == 998){
				momento = "HT";
			}else{
				momento = String.valueOf(item.Periodo) + "T" +  " - " + String.valueOf(item.Momento);
			}
			holder.tvHorario.setText(momento);
			temMomento = true;
			
		}else{
			if (isJogando){
				holder.tvHorario.setText("--:--");
			}else if (item.Hora != null){
				holder.tvHorario.setText(item.Hora.replace('h', ':'));
			}else{
				holder.tvHorario.setText("");
			}
		}
		
		// Only the first nine characters of the date are shown. A null or shorter date is blanked,
		// which also keeps substring within bounds.
		if (item.Data != null && item.Data.length() >= 9){
			holder.tvData.setText(item.Data.substring(0, 9));
		}else{
			holder.tvData.setText("");
		}

		// A crest with a null or empty URL is cleared, so a recycled row never shows the previous
		// match's crest.
		if (item.UrlEscudoMandante != null && !item.UrlEscudoMandante.isEmpty()){
			Uri uri = Uri.parse(item.UrlEscudoMandante);
			holder.imgBrasao1.setImageURI(uri);
		}else{
			holder.imgBrasao1.setImageURI((Uri) null);
		}
		if (item.UrlEscudoVisitante != null && !item.UrlEscudoVisitante.isEmpty()){
			Uri uri = Uri.parse(item.UrlEscudoVisitante);
			holder.imgBrasao2.setImageURI(uri);
		}else{
			holder.imgBrasao2.setImageURI((Uri) null);
		}
		
		if (!TabelaPageFragment.jaTeveJogo(item, Constantes.TEMPO_PLACAR_INI, Constantes.TEMPO_PLACAR_FIM)){
			holder.tvPlacar1.setText("");
			holder.tvPlacar2.setText("");
		}else{
			holder.tvPlacar1.setText(item.PlacarMandante + "");
			holder.tvPlacar2.setText(item.PlacarVisitante + "");
		}
		
		holder.tvTime1.setText(item.NomeMandante);
		holder.tvTime2.setText(item.NomeVisitante);
		
		// Score fields fade in while the match is live and Momento is not 999. The clock fades
		// only when it shows a minute or "HT", not "--:--". Every other case sets null, so a
		// recycled row stops animating.
		if (isJogando && item.Momento != 999){
			holder.tvPlacar1.setAnimation(animFadein);
			holder.tvPlacar2.setAnimation(animFadein);
			if (temMomento){
				holder.tvHorario.setAnimation(animFadein);
			}else{
				holder.tvHorario.setAnimation(null);
			}
		}else{
			holder.tvPlacar1.setAnimation(null);
			holder.tvPlacar2.setAnimation(null);
			holder.tvHorario.setAnimation(null);
		}
		
		return view;
	}

    static class ViewHolder {
        TextView tvLocal;
        TextView tvHorario;
        TextView tvData;
        SimpleDraweeView imgBrasao1;
        SimpleDraweeView imgBrasao2;
        TextView tvPlacar1;
        TextView tvPlacar2;
        TextView tvTime1;
        TextView tvTime2;
    }
}
