/*
 * Binds a list of LanceSubstituicao records to list rows inflated from cell_substituicao, filling
 * period, moment, team, player and the Por field. getCount, getItem and getItemId all read the
 * same backing list, and setLista can replace that list.
 */
package ralsalin.generico.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.model.LanceSubstituicao;

import java.util.List;

public class SubstituicaoAdapter extends BaseAdapter {

    private Context context;
    private List<LanceSubstituicao> lanceSubstituicaoList;
    private LayoutInflater inflater;

    public SubstituicaoAdapter(Context c, List<LanceSubstituicao> List) {
        context = c;
        lanceSubstituicaoList = List;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the reference. Rows already on screen keep their old text until the list view is
     * told that the data changed.
     */
    public void setLista(List<LanceSubstituicao> lst){
        lanceSubstituicaoList = lst;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when the list view passes one, so a layout is inflated only for
        // new rows. Every field is rewritten below, so no stale text carries over.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.cell_substituicao, null);
        }

        LanceSubstituicao item = getItem(position);

        TextView tvPeriodo = (TextView) view.findViewById(R.id.tvPeriodo);
        // A Periodo of "1 tempo" is shown as "1 T".
        tvPeriodo.setText(item.Periodo.replace("tempo", "T"));

        TextView tvMomento = (TextView) view.findViewById(R.id.tvMomento);
        // Pads a one-character moment with a leading zero, so "7" shows as "07" and "45" is
        // unchanged.
        tvMomento.setText(item.Momento.length() == 1 ? "0" + item.Momento : item.Momento);

        TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
        tvTime.setText(item.NomeTime);

        TextView tvJogador = (TextView) view.findViewById(R.id.tvJogador);
        tvJogador.setText(item.Jogador);

        TextView tvPor = (TextView) view.findViewById(R.id.tvPor);
        tvPor.setText(item.Por);

        return view;
    }

    @Override
    public int getCount() {
        return lanceSubstituicaoList.size();
    }

    @Override
    public LanceSubstituicao getItem(int position) {
        return lanceSubstituicaoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id only points to the same record while the
        // list is unchanged.
        return position;
    }
}
