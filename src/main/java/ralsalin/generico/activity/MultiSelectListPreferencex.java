/*
 * Turns the saved String into ticks when the dialog opens, tracks each tick in marcados while it
 * is open, and on OK writes the ticked entry values back as one String.
 */
package ralsalin.generico.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list preference whose dialog lets several entries be ticked. The ticked entry values are saved
 * as one String in List form, for example "[12, 34]".
 */
public class MultiSelectListPreferencex extends ListPreference {

    private boolean[] marcados = new boolean[0];

    public MultiSelectListPreferencex(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        CharSequence[] valores = getEntryValues();
        // Each non-digit becomes ';', so "[12, 34]" gives ";12;;34;", which splits to "", "12",
        // "", "34"; only entry values made of digits alone can match.
        List<String> salvos = Arrays.asList(getValue() == null ? new String[0] : getValue().replaceAll("[^\\d]", ";").split(";"));
        marcados = new boolean[valores.length];
        for (int i = 0; i < valores.length; i++) {
            marcados[i] = salvos.contains(valores[i].toString());
        }
        builder.setMultiChoiceItems(getEntries(), marcados, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                marcados[which] = isChecked;
            }
        });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (!positiveResult) {
            return;
        }
        List<CharSequence> selecionados = new ArrayList<CharSequence>();
        for (int i = 0; i < marcados.length; i++) {
            if (marcados[i]) {
                selecionados.add(getEntryValues()[i]);
            }
        }
        // With nothing ticked this gives "[]"; if the change listener refuses the value, nothing
        // is saved.
        String valor = selecionados.toString();
        if (callChangeListener(valor)) {
            setValue(valor);
        }
    }
}
