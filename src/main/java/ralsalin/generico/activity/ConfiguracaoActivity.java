/*
 * Builds the notification settings screen from an XML preference resource and fills two
 * multi-select team lists at run time. onCreate takes team names from the application's shared
 * team list. It sorts them ignoring accents and case, then passes the same sorted array to
 * populaPreferenceList for both the goal and the match preferences. Each entry is shown by name
 * and stored by its position in that sorted array.
 */
package ralsalin.generico.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import ralsalin.generico.R;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.model.TimeBrasao;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConfiguracaoActivity extends PreferenceActivity {
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference hierarchy must be inflated here first, or the findPreference lookups
        // below find nothing to fill.
        addPreferencesFromResource(R.xml.notificacao);

        ArrayList<String> timeListTodos = new ArrayList<>();
        AppGlobal appGlobal = ((AppGlobal)getApplicationContext());
        List<TimeBrasao> timeBrasaoList = appGlobal.getTimeBrasao();
        for(TimeBrasao timeBrasao : timeBrasaoList){
            timeListTodos.add(timeBrasao.Time);
        }
        // Sorting happens before the arrays are built, so the stored index values below follow
        // this alphabetical order.
        Collections.sort(timeListTodos, new Comparator<String>() {
            @Override
            public int compare(String t1, String t2) {
                // NFD splits accented letters into a base letter plus combining marks, and the
                // regex drops the marks. For example "Grêmio" compares as "Gremio", so it sorts
                // among the plain G names rather than after Z.
                String t1Conv = Normalizer.normalize(t1, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                String t2Conv = Normalizer.normalize(t2, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                return t1Conv.compareToIgnoreCase(t2Conv);
            }
        });
        String[] timeListSort = timeListTodos.toArray(new String[timeListTodos.size()]);
        MultiSelectListPreferencex prefTimesGol = (MultiSelectListPreferencex) this.findPreference("prefTimesGol");
        MultiSelectListPreferencex prefTimesPartida = (MultiSelectListPreferencex) this.findPreference("prefTimesPartida");
        populaPreferenceList (prefTimesGol, timeListSort);
        populaPreferenceList (prefTimesPartida, timeListSort);
    }


    /**
     * Skips a null preference, so a missing key in the XML leaves the screen working. An empty
     * name array gives empty entry arrays.
     */
    private void populaPreferenceList(MultiSelectListPreferencex listPreference, String [] nomes){
        if (listPreference != null) {
            CharSequence[] values = new String[nomes.length];
            CharSequence[] entryValues = new String[nomes.length];
            int i=0;
            for (String nomeTime : nomes) {
                values[i] = nomeTime;
                // The stored value is the team's position in the sorted list, not its name. If the
                // team list changes, a saved "3" can point to a different team.
                entryValues[i] = Integer.toString(i);
                i++;
            }
            listPreference.setEntries(values);
            listPreference.setEntryValues(entryValues);
        }
    }

}
