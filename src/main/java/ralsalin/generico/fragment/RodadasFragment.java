/*
 * Shows the matches of one championship round, or every match of the user's favourite team, in a
 * list, and keeps their live time and scores current. The full match list comes from
 * TabelaPageFragment.getRodadasList(). getRodadaAtual or getRodadasPorTime filter it into
 * rodadasList, and atualizarTela binds that list either to one RodadasAdapter or, when the matches
 * carry more than one Grupo, to a SecaoAdapter with one section per group. Live data arrives two
 * ways: a Timer task polls the live-status URL through getTempoRodadas, and
 * atualizarTelaMomentoJogosGcm receives pushed PlacarGcm lists. Both paths write Momento, Periodo
 * and scores into the shared Rodadas objects, persist them to tudo.json and post atualizarTela to
 * the UI thread. The integer tag on btnMeuTime switches between round view and team view.
 */
package ralsalin.generico.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import ralsalin.generico.R;
import ralsalin.generico.activity.EventoViewPage;
import ralsalin.generico.adapter.CustomBrasaoAdapter;
import ralsalin.generico.adapter.RodadaGridAdapter;
import ralsalin.generico.adapter.RodadasAdapter;
import ralsalin.generico.adapter.SecaoAdapter;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.controler.HttpControleClient;
import ralsalin.generico.model.BrasileiraoTudo;
import ralsalin.generico.model.MomentoJogos;
import ralsalin.generico.model.PlacarGcm;
import ralsalin.generico.model.Rodadas;
import ralsalin.generico.model.TimeBrasao;
import ralsalin.generico.util.Arquivo;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Only one instance is handed out through newInstance, so live-score callers that reach it through
 * the static field all update the same fragment.
 */
public class RodadasFragment extends Fragment {


	/**
	 * Filled lazily by newInstance and never cleared here, so it keeps pointing at the first
	 * fragment created.
	 */
	public static RodadasFragment rodadasFragment;
	private static final String TAG = "Rodadas";


	/**
	 * One adapter per group section, rebuilt on every grouped redraw. Setting it to null forces
	 * the next grouped redraw to rebind secaoAdapter to the list.
	 */
	private List<RodadasAdapter> gruposAdapter;

	/**
	 * Holds sections only while the grouped layout is shown; the flat layout clears it. The item
	 * click listener relies on getCount() to tell which layout is bound.
	 */
	private SecaoAdapter secaoAdapter;
	private ImageButton btnMeuTime, btnRodadaAnt, btnRodadaProx;
	private Button btnRodadaAtual;
	private ListView listView;
	private RodadasAdapter adapterRodada;
	/**
	 * The matches currently displayed: one round, or every match of the favourite team when the
	 * filter is on.
	 */
	private List<Rodadas> rodadasList;
	/**
	 * Every match of the championship, as obtained from TabelaPageFragment. Live updates change
	 * its elements in place, and salvarBrasileiraoTudo persists it.
	 */
	private List<Rodadas> rodadasListTodas;

	/**
	 * Latest live status parsed from the server. A null or empty list makes both server-side
	 * update methods return at once.
	 */
	private List<MomentoJogos> momentoJogosList;
	private Drawable backColorMeuTime;
	private ProgressDialog pDialog;
	/**
	 * The match opened in EventoViewPage from a list click. onStart copies scores returned from
	 * that screen into it, then clears it.
	 */
	private Rodadas rodadaPlacar;

	/**
	 * Reset to false at the start of each score pass and set to true by the UI-thread runnables
	 * once they have redrawn. atualizarTelaExterna reads it to avoid a second redraw.
	 */
	private boolean atualizouTelaRodadasPlacar;
	/**
	 * True until the first score pass finishes. No goal sound or toast is raised on that pass,
	 * because the stored scores may lag behind the feed.
	 */
	private boolean primeiraVez;

	/**
	 * Championship index captured at creation. atualizarTelaExterna compares it with AppGlobal to
	 * detect a championship switch and reset the round state.
	 */
	private int cp_atual;
	/**
	 * Becomes true in inicializaVariaveis. Until the view exists, atualizarTelaExterna returns
	 * without touching views.
	 */
	boolean criado = false;

    private boolean isJogoRolando;
    /**
     * Set once the first push list arrives and never reset here. While it is false, the timer
     * polls the server on every tick.
     */
    private boolean isAtualizandoPorGcm;
	/**
	 * Time of the last push list. The timer subtracts it from the current time to decide whether
	 * pushes have gone quiet.
	 */
	private Date ultimaExecPlacarGcm;
	/**
	 * True between onStop and onStart. The timer task checks it to skip all work while the
	 * fragment is not visible.
	 */
	private boolean emStop;
	private Timer timer;
	
	/**
	 * Values stored as the tag of btnMeuTime. Every getTag() read casts to int, so the tag must be
	 * set before any of those reads.
	 */
	private static final int TIME_FILTRADO = 1;
	private static final int TIME_NAO_FILTRADO = 2;
	/**
	 * Round chosen from the match dates when the view is built. Arrow and grid navigation change
	 * rodadaAtual but not this value, which feeds the grid adapter, the event screen and the
	 * timer's live-game check.
	 */
	private int rodadaOficial;
	/**
	 * Round being displayed; 0 means it has not been computed yet, and showRodada and
	 * atualizarTelaExterna then recompute it.
	 */
	private int rodadaAtual;
	/**
	 * True only while atualizarTelaExterna runs, so score passes triggered by it never play the
	 * goal sound.
	 */
	private boolean isTelaExterna;

	/**
	 * Lazy singleton with no arguments bundle. A fragment recreated by the framework does not go
	 * through this method and does not replace the static field.
	 */
	public static RodadasFragment newInstance() {
		if (rodadasFragment == null) {
			rodadasFragment = new RodadasFragment();
		}
		return rodadasFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isAtualizandoPorGcm = false;
		// Must be set before the timer is scheduled, because the task subtracts it without a null
		// check. Because isAtualizandoPorGcm starts false, the timer polls the server from the
		// first tick anyway.
		ultimaExecPlacarGcm = Calendar.getInstance().getTime();
        cp_atual = AppGlobal.getInstance().cp_atual;
        timer = new Timer();
        TimerTempoRodadas timerTempoRodadas = new TimerTempoRodadas();
        // The task runs on the Timer's own background thread, first after 1000 ms and then every
        // TEMPO_PLACAR_RODADA ms until onDestroy. Anything it triggers that touches views has to go
        // through runOnUiThread.
        timer.schedule(timerTempoRodadas, 1000, Constantes.TEMPO_PLACAR_RODADA);
	}
	
	/**
	 * Resets the per-view state. It runs on every onCreateView and again when the championship
	 * changes.
	 */
	private void inicializaVariaveis() {
		criado = true;
		primeiraVez = true;
		momentoJogosList = new ArrayList<MomentoJogos>();
        atualizouTelaRodadasPlacar = false;
        isTelaExterna = false;
	}
	
	/**
	 * Needs rodadasListTodas to be filled already. It aligns the displayed round with the
	 * date-based official round.
	 */
	private void inicializaRodada() {
        rodadaAtual = getProximaRodada();        
        rodadaOficial = rodadaAtual;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_rodadas, container,
				false);

		listView = (ListView) rootView.findViewById(R.id.listView);

		inicializaVariaveis();
		// Forces the next grouped redraw to set secaoAdapter on the newly inflated ListView.
		gruposAdapter = null;        
		btnRodadaAnt = (ImageButton) rootView.findViewById(R.id.btnRodadaAnt);
		btnRodadaProx = (ImageButton) rootView.findViewById(R.id.btnRodadaProx);
		btnRodadaAtual = (Button) rootView.findViewById(R.id.btnRodada);
		btnMeuTime = (ImageButton) rootView.findViewById(R.id.btnMeuTime);

        // Starts unfiltered on each new view. The tag must exist before getRodadaAtual runs below,
        // since unboxing a null tag would throw.
        btnMeuTime.setTag(TIME_NAO_FILTRADO);
		// Kept so that filtrarTime can restore the original look when the team filter is turned
		// off.
		backColorMeuTime = btnMeuTime.getBackground();

		// A single listener serves all four header buttons and dispatches on the view id.
		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(final View v) {
				switch (v.getId()) {
					case R.id.btnRodada:
							showRodadaGrid();
						break;
					case R.id.btnRodadaAnt:
						showRodadaAnterior();
						break;
					case R.id.btnRodadaProx:
						showRodadaProxima();
						break;
					case R.id.btnMeuTime:
						showMeuTime(true);
						break;
				}
			}
		};
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is read from whichever adapter atualizarTela bound: secaoAdapter
				// when it has sections, otherwise the flat rodadasList.
				if (secaoAdapter.getCount() > 0)
					rodadaPlacar = (Rodadas) secaoAdapter.getItem(position);
				else
					rodadaPlacar = rodadasList.get(position);

				// jaTeveJogo is only consulted when the match is not live, so at most one of the
				// two flags is true.
				boolean isJogando = TabelaPageFragment.temJogoNaRodada(rodadaPlacar, Constantes.TEMPO_PLACAR_INI, Constantes.TEMPO_PLACAR_FIM);
				boolean isJaTeveJogo = false;
				if (!isJogando) {
					isJaTeveJogo = TabelaPageFragment.jaTeveJogo(rodadaPlacar, Constantes.TEMPO_PLACAR_INI, Constantes.TEMPO_PLACAR_FIM);
				}				
				// A link of null, the literal text "null" or an empty string counts as no link.
				// Without a link, the match opens only if it is live or already played.
				if (isJogando || isJaTeveJogo || (rodadaPlacar.UrlConfronto != null && !rodadaPlacar.UrlConfronto.equals("null") && !rodadaPlacar.UrlConfronto.isEmpty())) {
					Intent intent;
					intent = new Intent(getActivity(),
							EventoViewPage.class);
					intent.putExtra("time_mandante", rodadaPlacar.NomeMandante);
					intent.putExtra("time_visitante", rodadaPlacar.NomeVisitante);
					intent.putExtra("placar_mandante", rodadaPlacar.PlacarMandante);
					intent.putExtra("placar_visitante", rodadaPlacar.PlacarVisitante);
					intent.putExtra("url", rodadaPlacar.UrlConfronto);
					intent.putExtra("hora", rodadaPlacar.Hora);
					intent.putExtra("dataOriginal", rodadaPlacar.DataOriginal);
					// The official round is passed, not the displayed one, so the event screen
					// receives the date-based round even after the user has navigated away from
					// it.
					intent.putExtra("rodadaOficial", rodadaOficial);
					intent.putExtra("position", position);
					intent.putExtra("jogando", isJogando);

					startActivity(intent);
				} else {
					// Cleared so that onStart does not copy returned scores into a match whose
					// event screen was never opened.
					rodadaPlacar = null;
					exibeMsgInformacao(getActivity().getString(R.string.sem_evento), getActivity().getString(R.string.informacao));					
				}
			}
		});

		// If a favourite team is stored, its crest replaces the icon on the filter button.
		String nomeTime = (String) Arquivo.obterPreference(getActivity(), "nome_time", "");
		if (!nomeTime.isEmpty()) {
			AppGlobal appGlobal = (AppGlobal) getActivity().getApplicationContext();
			TimeBrasao timeBrasao = appGlobal.getTimeBrasao(nomeTime);
			if (timeBrasao != null && timeBrasao.UrlEscudo != null && !timeBrasao.UrlEscudo.isEmpty()) {
				// A throwaway drawee view fetches the crest by URI, and its current drawable is
				// copied onto the plain ImageButton.
				SimpleDraweeView imgTime = new SimpleDraweeView(getActivity());
				imgTime.setImageURI(Uri.parse(timeBrasao.UrlEscudo));
				
				btnMeuTime.setImageDrawable(imgTime.getDrawable());				
			}
		}

		// Section headers use lances_grupo_view showing the section caption, and a recycled
		// convertView is reused when the list offers one.
		secaoAdapter = new SecaoAdapter() {

			@Override
			protected View getHeaderView(final String caption,
					final int index, View convertView, final ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.lances_grupo_view,
							null);
				}

                TextView tvGrupoView = (TextView) convertView
						.findViewById(R.id.tvGrupoView);

				tvGrupoView.setText(caption);
				
				return convertView;
			}
		};

		btnRodadaAnt.setOnClickListener(clickListener);
		btnRodadaProx.setOnClickListener(clickListener);
		btnRodadaAtual.setOnClickListener(clickListener);
		btnMeuTime.setOnClickListener(clickListener);

		// Both lists start empty so later code never iterates null. If TabelaPageFragment has no
		// data yet, the screen stays empty until atualizarTelaExterna fills it.
		rodadasListTodas = new ArrayList<Rodadas>();
		rodadasList = new ArrayList<Rodadas>();
		rodadaPlacar = null;
		
		if (TabelaPageFragment.getRodadasList().size() > 0) {
			rodadasListTodas = TabelaPageFragment.getRodadasList();
			inicializaRodada();
			rodadasList = getRodadaAtual(rodadaAtual);
			atualizarTela();
		}
		
		// A rebuilt view resumes the timer's work even if onStop ran earlier.
		emStop = false;
		
		return rootView;
	}

	@Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // The menu is cleared before inflating so this fragment's items are not added on top of
        // items that are already there.
        menu.clear();
    	inflater.inflate(R.menu.menu_rodadas, menu);

        MenuItem mItem;
        mItem = menu.findItem(R.id.action_avaliacao);
        // The rating item is hidden while the stored usage count num_usou is at or below
        // TabelaPageFragment's usage counter.
        int num_usou = (int) Arquivo.obterPreference(getActivity(), "num_usou", 0);
        if (mItem != null) {
            if (num_usou <= TabelaPageFragment.getContadorUso(getActivity()))
            	mItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_updateLista:
			try {
				// The one-slot array is only a type hint: toArray returns a larger array when
				// there are more fragments, and the slots it leaves empty are null, hence the null
				// check.
				Fragment fragments[] = new Fragment[1];
				fragments =  getFragmentManager().getFragments().toArray(fragments);		

				for (Fragment f : fragments) {
					if (f != null) {
						// Fragments are matched by simple class name, and each
						// ClassificadosFragment found is asked to reload its list.
						if (f.getClass().getSimpleName().equals(ClassificadosFragment.class.getSimpleName()))
							((ClassificadosFragment) f).atualizarListaExterna();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "onOptionsItemSelected ClassificadosFragment: " + e.getMessage());
			}
			break;
		case R.id.action_avaliacao:
            // The table fragment is looked up by its class name used as the tag. Nothing happens
            // if it is not attached.
            TabelaPageFragment tabelaPageFragment = ((TabelaPageFragment)getActivity().getSupportFragmentManager().findFragmentByTag(TabelaPageFragment.class.getName()));
            if (tabelaPageFragment != null)
                tabelaPageFragment.showAvaliacao(getActivity());
            break;
		case R.id.action_meu_time_favorito:
            // The explanation for the favourite-team menu is shown once only; the stored flag
            // suppresses it later.
            boolean show_msg = (boolean) Arquivo.obterPreference(getActivity(), "show_msg_meu_time", false);
            if (!show_msg) {
            	exibeMsgInformacao(getActivity().getString(R.string.show_msg_meu_time), getActivity().getString(R.string.informacao));
                Arquivo.gravarPreference(getActivity(), "show_msg_meu_time", true);
            }
           	// With false, nomeTime stays empty inside showMeuTime, so the team picker always opens
           	// from this menu item.
           	showMeuTime(false);
            break;
            
        default:
        	return super.onOptionsItemSelected(item);
		}

		return true;
	}

    /**
     * Redraws using the current mode. In team view the round number is ignored and all of the
     * team's matches are shown.
     */
    private void showRodada() {
    	if (rodadaAtual == 0)
    		rodadaAtual = getProximaRodada();
    	
    	if ((int) btnMeuTime.getTag() == TIME_FILTRADO) {
    		String nomeTime = (String) Arquivo.obterPreference(getActivity(), "nome_time", "");
    		rodadasList = getRodadasPorTime(nomeTime);
    	} else
    		rodadasList = getRodadaAtual(rodadaAtual);
    	
    	atualizarTela();
	}

    /**
     * Does nothing in team view. Past the last round the value is clamped back without a redraw:
     * with 38 rounds, Next on 38 sets 39 and then returns to 38.
     */
    private void showRodadaProxima() {
    	if ((int) btnMeuTime.getTag() != TIME_FILTRADO) {
	    	rodadaAtual++;
	    	if (rodadaAtual > TabelaPageFragment.getConfigApp().getNumRodadas())
	    		rodadaAtual = TabelaPageFragment.getConfigApp().getNumRodadas();
	    	else
				showRodada();
    	}
	}
    
    /**
     * Mirror of showRodadaProxima: Previous on round 1 goes to 0, is reset to 1, and the screen
     * stays as it is.
     */
    private void showRodadaAnterior() {
        if ((int) btnMeuTime.getTag() != TIME_FILTRADO) {
            rodadaAtual--;
	    	if (rodadaAtual <= 0)
	    		rodadaAtual = 1;
	    	else
				showRodada();
        }
	}

    /**
     * Shows a grid of all rounds; grid position p selects round p + 1, so position 0 is round 1.
     */
    private void showRodadaGrid() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View convertView = getActivity().getLayoutInflater().inflate(R.layout.custom_grid, null);
        alertDialog.setView(convertView);
        alertDialog.setTitle(getString(R.string.rodadas));
        GridView lv = (GridView) convertView.findViewById(R.id.grid_view);
        final AlertDialog alertDialogControl = alertDialog.create();
        // The adapter receives the official round, not the displayed one.
        final RodadaGridAdapter adapter = new RodadaGridAdapter(getActivity(), rodadaOficial);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alertDialogControl.dismiss();
                rodadaAtual = position + 1;
                showRodada();
            }
        });

        alertDialogControl.show();
    }
    
    /**
     * With true and a stored team, toggles the filter for that team. Otherwise it opens the crest
     * picker so the user can choose or change the favourite team.
     */
    private void showMeuTime(boolean opcaofiltrarTime) {
        final Boolean filtrarTime = opcaofiltrarTime;
        // A one-element array so that the click listener can write the chosen name.
        final String[] nomeTime = {""};
        if (opcaofiltrarTime)
        	   nomeTime[0] = (String) Arquivo.obterPreference(getActivity(), "nome_time", "");

        if (nomeTime[0].isEmpty()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

            View convertView = getActivity().getLayoutInflater().inflate(R.layout.custom_grid_brasao, null);
            alertDialog.setView(convertView);
            alertDialog.setTitle(getActivity().getString(R.string.time_favorito));
            GridView lv = (GridView) convertView.findViewById(R.id.grid_view);
            final AppGlobal appGlobal = (AppGlobal) getActivity().getApplicationContext();

            final AlertDialog alertDialogControl = alertDialog.create();

            final CustomBrasaoAdapter adapter = new CustomBrasaoAdapter(getActivity());
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked position indexes appGlobal.getTimeBrasao() directly, so the grid
                    // adapter has to list the crests in that same order.
                    String nomeTimeClick = appGlobal.getTimeBrasao().get(position).Time;
                    nomeTime[0] =  nomeTimeClick;
                    Arquivo.gravarPreference(getActivity(), "nome_time", nomeTimeClick);
                    
    				SimpleDraweeView imgTime = new SimpleDraweeView(getActivity());
    				imgTime.setImageURI(Uri.parse(appGlobal.getTimeBrasao().get(position).UrlEscudo));
    				
    				btnMeuTime.setImageDrawable(imgTime.getDrawable());
                    
                    // Forcing the tag to unfiltered makes filtrarTime turn the filter on for the
                    // new team instead of toggling it off. For example, if the filter is on for
                    // team A and team B is picked, the list now shows B's matches.
                    if ((int) btnMeuTime.getTag() == TIME_FILTRADO || filtrarTime) {
                    	btnMeuTime.setTag(TIME_NAO_FILTRADO);
                    	filtrarTime(nomeTimeClick);
                    }
                    alertDialogControl.dismiss();
                }
            });

        	alertDialogControl.show();
        } else if (!nomeTime[0].isEmpty())
        	filtrarTime(nomeTime[0]);
    }
    
	/**
	 * A plain informational dialog whose only button closes it.
	 */
	private void exibeMsgInformacao(String msg, String titulo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(titulo);
		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                }
                        });
		builder.create().show();
	}

   /**
    * Toggles the filter based on the tag. Turning it on shows the one-time hint, colours the
    * button and lists the team's matches; turning it off restores the background and the current
    * round.
    */
   private void filtrarTime(String nomeTime) {
    	if ((int) btnMeuTime.getTag() == TIME_NAO_FILTRADO) {
	        boolean show_msg = (boolean) Arquivo.obterPreference(getActivity(), "show_msg_time_filtro", false);
	        if (!show_msg) {
	        	exibeMsgInformacao(getActivity().getString(R.string.show_msg_time_filtro), getActivity().getString(R.string.informacao));
	            Arquivo.gravarPreference(getActivity(), "show_msg_time_filtro", true);
	        }
	        
	    	btnMeuTime.setTag(TIME_FILTRADO);
	    	btnMeuTime.setBackgroundColor(getResources().getColor(R.color.time_filtrado));
	    	
	    	rodadasList = getRodadasPorTime(nomeTime);
	    	atualizarTela();
    	} else {
    		btnMeuTime.setTag(TIME_NAO_FILTRADO);
    		btnMeuTime.setBackgroundDrawable(backColorMeuTime);
    		rodadasList = getRodadaAtual(rodadaAtual);
    		atualizarTela();
    	}
    }

    /**
     * Chooses between the flat and the sectioned layout. Only the first match's Grupo decides
     * whether groups are computed at all; if it is null or empty, grupos stays null and the list
     * is shown flat.
     */
    private void atualizarTela() {
    	Log.d(TAG, "atualizarTela Rodadas 1");
    	String primeiro_grupo = "";
    	String grupos[] = null;
    	if (rodadasList.size() > 0)
    		primeiro_grupo = rodadasList.get(0).Grupo;
    	
    	if (primeiro_grupo != null && !primeiro_grupo.isEmpty())
    		grupos = getGrupos(rodadasList);

		// A single group is shown flat as well. Clearing secaoAdapter here keeps the item click
		// listener reading from rodadasList.
		if (grupos == null || grupos.length == 1) {
			secaoAdapter.clear();
			if (adapterRodada == null) {
				adapterRodada = new RodadasAdapter(getActivity(), rodadasList);
                listView.setAdapter(adapterRodada);
			} else if (listView.getAdapter() != adapterRodada)
                listView.setAdapter(adapterRodada);

			
			// The same adapter is reused and only its list is swapped, so the list keeps its
			// adapter between rounds.
			adapterRodada.setRodadasList(rodadasList);
        	adapterRodada.notifyDataSetChanged();

		} else {
			grupos = getGrupos(rodadasList);

			boolean isNovoAdapter = false;
			if (gruposAdapter == null) {
				gruposAdapter = new ArrayList<RodadasAdapter>();
				isNovoAdapter = true;
			}
			gruposAdapter.clear();
			secaoAdapter.clear();

		
			// This is always true right after the clear above, so the sections are rebuilt from
			// scratch on each grouped redraw.
			if (secaoAdapter.getCount() == 0) {
				SimpleDateFormat fmtGrupo;
                String grupoSecao;
				// The pattern uses the default locale for the weekday abbreviation.
				fmtGrupo = new SimpleDateFormat("EEE dd/MM");
				Calendar c = Calendar.getInstance();
				String grupoSplit[] = grupos[0].split("/");
				boolean isGrupoData = false;
				// Captions are reformatted only when the first group looks like dd/MM/yyyy: three
				// slash-separated parts and exactly 10 characters. That one check decides for
				// every group.
				if (grupoSplit.length == 3 && grupos[0].length() == 10)
					isGrupoData = true;
				
				for (String grupo : grupos) {
					grupoSecao = grupo;
					
					if (isGrupoData) {
						try {
							grupoSplit = grupo.split("/");
							// Parts are day, month and year, and Calendar months start at 0, hence
							// the - 1. A part that is not a number throws, and that group keeps
							// its raw caption.
							c.set(Integer.valueOf(grupoSplit[2]), Integer.valueOf(grupoSplit[1])-1, Integer.valueOf(grupoSplit[0]));
							grupoSecao = fmtGrupo.format(c.getTime());
						} catch (Exception e) {
							Log.d(TAG, "falha formatando grupo: " + e.getMessage());
						}
					}
					RodadasAdapter grupo_adapter = new RodadasAdapter(
							getActivity(),
							getGrupoRodadas(grupo, rodadasList));
					
					gruposAdapter.add(grupo_adapter);
					secaoAdapter.addSection(grupoSecao, grupo_adapter);
				}
				
				// The list is rebound only when it is new or when the flat adapter is still
				// attached.
				if (isNovoAdapter || listView.getAdapter() != secaoAdapter) {
					listView.setAdapter(secaoAdapter);
				}
			}
			
			// Each group adapter gets its own list back and is then told to redraw.
			for (RodadasAdapter _adapter : gruposAdapter) {
				_adapter.setRodadasList(_adapter.getRodadasList());
				_adapter.notifyDataSetChanged();
			}
			
			secaoAdapter.notifyDataSetChanged();
		}
		
		// Team view hides round navigation and disables the round picker, since the list spans
		// every round.
		if ((int) btnMeuTime.getTag() == TIME_FILTRADO) {
			btnRodadaAtual.setText(getActivity().getString(R.string.rodadas).toUpperCase());
			btnRodadaAnt.setVisibility(View.INVISIBLE);
			btnRodadaProx.setVisibility(View.INVISIBLE);
			btnRodadaAtual.setEnabled(false);
		} else {
			// Without configured round names the button reads "Rodada N". Otherwise the name list
			// is indexed from zero, so round 1 uses index 0.
			if (null == TabelaPageFragment.getConfigApp().NomesRodada)
				btnRodadaAtual.setText(getActivity().getString(R.string.rodada) + " "
						+ rodadaAtual);
			else
				btnRodadaAtual.setText(TabelaPageFragment.getConfigApp().getNomeRodada(rodadaAtual - 1));
			btnRodadaAnt.setVisibility(View.VISIBLE);
			btnRodadaProx.setVisibility(View.VISIBLE);
			btnRodadaAtual.setEnabled(true);			
		}
		

    	Log.d(TAG, "atualizarTela Rodadas 2");
    }

  	/**
  	 * Returns the distinct non-empty Grupo values in the order they are first seen. indexOf scans
  	 * the list for each match, which is fine for the size of a round.
  	 */
  	private String[] getGrupos(final List<Rodadas> _rodadasList) {
		List<String> grupos = new ArrayList<String>();

		for (Rodadas rodada : _rodadasList) {
			if (rodada.Grupo != null && !rodada.Grupo.equals("")) {
				if (grupos.indexOf(rodada.Grupo) == -1)
					grupos.add(rodada.Grupo);
			}
		}
		
		return grupos
				.toArray(new String[grupos.size()]);
	}

    /**
     * Keeps the matches whose Grupo exactly equals the given group, in their original order.
     */
    private List<Rodadas> getGrupoRodadas(final String grupo, final List<Rodadas> _rodadasList) {
    	List<Rodadas> retRodadasList = new ArrayList<Rodadas>();
    	
    	for(Rodadas rodada : _rodadasList) {
    		if (rodada.Grupo.equals(grupo)) {
    			retRodadasList.add(rodada);
    		}
    	}
    	
    	return retRodadasList;
    }
    
	/**
	 * Public refresh entry point. It reloads the full match list from TabelaPageFragment, applies
	 * the latest live status without sound and redraws once.
	 */
	public void atualizarTelaExterna() {
		Log.d(TAG, "atualizarTelaExterna Rodadas 1");
		if (!criado || getActivity() == null)
			return;

		isTelaExterna = true;
		try {
			rodadasListTodas = TabelaPageFragment.getRodadasList();
	    	// A championship switch resets the view state and recomputes both rounds before the
	    	// list is filtered.
	    	if (cp_atual != AppGlobal.getInstance().cp_atual) {
	    		inicializaVariaveis();
	    		inicializaRodada();
	    		cp_atual = AppGlobal.getInstance().cp_atual;
	    	}
	    	if (rodadaAtual == 0)
	    		rodadaAtual = getProximaRodada();            

	    	rodadasList = getRodadaAtual(rodadaAtual);
	    	// The argument is the flag's current value, which is normally false here, so this pass
	    	// usually only updates data and leaves redrawing to the steps below.
	    	atualizarTelaMomentoJogos(atualizouTelaRodadasPlacar);

	    	atualizarTelaPlacarMomento(false);
	    	// The direct redraw is skipped when a score pass has already redrawn through its
	    	// UI-thread runnable and set the flag.
	    	if (!atualizouTelaRodadasPlacar)
	    		atualizarTela();
		} finally {
			// Always reset, even if an exception escapes, so later timer-driven passes can play
			// sounds again.
			atualizouTelaRodadasPlacar = false;
			isTelaExterna = false;			
		}

		Log.d(TAG, "atualizarTelaExterna Rodadas 2");
	}

 	
  	/**
  	 * In team view the round argument is ignored and the stored team's matches are returned
  	 * instead.
  	 */
  	private List<Rodadas> getRodadaAtual (int _rodadaAtual) {
  		List<Rodadas> rodadasListAtual = new ArrayList<Rodadas>();
   		if ((int) btnMeuTime.getTag() == TIME_FILTRADO) {
    		String nomeTime = (String) Arquivo.obterPreference(getActivity(), "nome_time", "");
    		rodadasListAtual = getRodadasPorTime(nomeTime);
    	} else {
	    	for(Rodadas rodada : rodadasListTodas) {
	    		if (rodada.Rodada == _rodadaAtual)
	    			rodadasListAtual.add(rodada);
	    	}
    	}
		
		
		return rodadasListAtual;
	}

	/**
	 * Picks the round of the first match dated today, or else the first one dated after today,
	 * following the list order. If every dated match is in the past, it falls back to the last
	 * dated round read, but only when the final element itself had a date; otherwise it uses the
	 * configured number of rounds.
	 */
	private int getProximaRodada() {
		DateFormat formatDATA = new SimpleDateFormat("dd-MM-yyyy");
		Date dataHoje = new Date();
	    
	   	// Formatting and then parsing again drops the time of day, so compareTo can test for the
	   	// same calendar day.
	   	String dt = formatDATA.format(dataHoje);   
		try {  
			dataHoje = formatDATA.parse(dt);  
		} catch (ParseException e) {
			Log.e(TAG, "dataHoje", e);
		}
	
    	int rodadaProx = 0;
   		try {
    		int rodadaLida = 0;
    		boolean pulou = false;
    		for(Rodadas rodada : rodadasListTodas) {
    			try {
        			pulou = true;
    				if (rodada.DataOriginal != null && !rodada.DataOriginal.isEmpty()) {
    					rodadaLida = rodada.Rodada;
    					pulou = false;
    					Date dataOriginal = formatDATA.parse(rodada.DataOriginal);  
    	                
    	                if (dataOriginal.compareTo(dataHoje) == 0) {
    	                    rodadaProx = rodada.Rodada;
    	                    return rodadaProx;
    	                } else if (dataOriginal.after(dataHoje)) {
    	                	rodadaProx = rodada.Rodada;
    	                	break;	    	                	
    	                }
    				}
    			} catch (Exception e) {
    				Log.e(TAG, "DataOriginal", e);
    			}
    		}
    		// For example, if all matches are past and the last one, in round 38, is dated,
    		// rodadaLida is 38 and pulou is false, so 38 is returned.
    		if (rodadaProx == 0 && rodadaLida > 0 && !pulou)
    			rodadaProx = rodadaLida;
    		if (rodadaProx == 0)
    			rodadaProx = TabelaPageFragment.getConfigApp().getNumRodadas();
    		if (rodadaProx > 0)
    			return rodadaProx;
    	} catch (Exception e) {
    		Log.e(TAG, "getProximaRodada1", e);
    	}
    	
    	try {
	    	// Reached only when the configured round count is not positive or something threw. An
	    	// empty list makes get(-1) throw, and round 1 is used.
	    	rodadaProx = rodadasListTodas.get(rodadasListTodas.size() - 1).Rodada;
    	} catch (Exception e) {
    		Log.e(TAG, "getProximaRodada2" , e);
    		rodadaProx = 1;
    	}
    	
    	return rodadaProx;
	}

    /**
     * Matches the home or the away team by exact name. An empty name selects only matches whose
     * team name is empty.
     */
    private List<Rodadas> getRodadasPorTime (String nomeTime) {
    	List<Rodadas> rodadasListAtual = new ArrayList<Rodadas>();
		for(Rodadas rodada : rodadasListTodas) {
			if ((rodada.NomeMandante != null && rodada.NomeMandante.equals(nomeTime))
                    || (rodada.NomeVisitante != null && rodada.NomeVisitante.equals(nomeTime))) {
				rodadasListAtual.add(rodada);
			}
		}
		return rodadasListAtual;
	}
    
   	/**
   	 * Reads tudo.json, replaces its match list with the current in-memory list, writes it back and
   	 * republishes it to TabelaPageFragment. An empty file leaves everything unchanged, and any
   	 * failure is only logged.
   	 */
   	private void salvarBrasileiraoTudo() {
    	GsonBuilder builder = new GsonBuilder();
    	Gson gson = builder.create();

		Type type = new TypeToken<BrasileiraoTudo>() {
		}.getType();
		
		String jsonTudo;
		try {
			jsonTudo = Arquivo.LerArquivoInterno(getActivity(), "tudo.json");
			if (!jsonTudo.isEmpty()) {
				BrasileiraoTudo brasileiraoTudo = gson
						.fromJson(jsonTudo, type);
				brasileiraoTudo.RodadaLista = rodadasListTodas;
				if (brasileiraoTudo.RodadaLista.size() != 60) {
					Log.e(TAG, "salvarBrasileiraoTudo " + brasileiraoTudo.RodadaLista.size());
				}				
				jsonTudo = gson.toJson(brasileiraoTudo, type);				
				Arquivo.SalvarArquivoInterno(getActivity(), "tudo.json",
						jsonTudo);
				
				TabelaPageFragment.setRodadasList(brasileiraoTudo.RodadaLista);
			}
		} catch (Exception e) {
			Log.d(TAG, "Falha salvarBrasileiraoTudo: " + e.getMessage());
		}
	}
    
	/**
	 * Requests the live status for this championship asynchronously. On success it replaces
	 * momentoJogosList and applies it with a redraw, provided the fragment is still attached.
	 */
	private void getTempoRodadas() {

		FragmentActivity frag = getActivity();
		if (frag == null)
			return;

		String url = String.format(Constantes.url_tempo_rodadas, getActivity()
				.getResources().getInteger(R.integer.campeonato));
		HttpControleClient.get(url, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(final int statusCode,
							final Header[] headers, final byte[] responseBody) {
						Log.d(TAG, "onSuccess getTempoRodadas");
						// The body is decoded with the platform default charset.
						String json = new String(responseBody);
						if (setTempoRodadasFromJson(json))
							if (getActivity() != null)
								atualizarTelaMomentoJogos(true);
					}

					@Override
					public void onFailure(final int statusCode,
							final Header[] headers,
							final byte[] responseBody, final Throwable error) {
						String response = "";

						if (responseBody != null && responseBody.length != 0) {
							response = new String(responseBody);
						}

						Log.e(TAG,
								"onFailure getTempoRodadas" + " statusCode: "
										+ statusCode + " Response: " + response,
								error);
					}					
				});
	}

    /**
     * Replaces momentoJogosList with the parsed list. It returns false for null or empty input or
     * a parse error, leaving the previous list in place. The JSON literal null yields a null list
     * and returns true; atualizarTelaMomentoJogos then stops at its null check.
     */
    public boolean setTempoRodadasFromJson(String json) {
		boolean ret = false;
		
    	if (json != null && !json.isEmpty()) {  
    		GsonBuilder builder = new GsonBuilder();
    		Gson gson = builder.create();
    		Type type = new TypeToken<List<MomentoJogos>>() {}.getType();
			
    		try {
    			momentoJogosList = gson.fromJson(json, type);
    			
    			ret = true;
    		} catch (Exception e) {
    			if (e.getMessage() != null)
    				Log.d(TAG, "Falha setTempoRodadasFromJson: " + e.getMessage());
    		}
    	}
    	return ret;
	} 

    /**
     * Copies the match time and period from the feed into every matching match, then updates the
     * scores through atualizarTelaPlacarMomento.
     */
    private void atualizarTelaMomentoJogos(boolean _atualizaTela) {
    	if (momentoJogosList == null || momentoJogosList.size() == 0)
    		return;

    	// Counts down once per matched match, so the outer loop stops once each feed entry has
    	// been used.
    	int countJogos = momentoJogosList.size();
    	boolean atualizou = false;
		for(Rodadas rodada : rodadasListTodas) {
			if (countJogos == 0)
				break; // JA ATUALIZOU TODOS OS JOGOS
			
			for (MomentoJogos momentoJogos : momentoJogosList) {
				// A game without a link (null UrlConfronto) matches no entry.
				if (rodada.UrlConfronto != null && rodada.UrlConfronto.equals(momentoJogos.UrlConfronto)) {
					// Accepted values are 990 and above, or at most 99 when the period is positive
					// or the time is not negative. For example, 45 is applied, 500 is ignored, and
					// -1 is applied only with a positive period.
					if (momentoJogos.Momento >= 990 
							|| (momentoJogos.Momento >= 990 && momentoJogos.Momento <= 999)
							|| ((momentoJogos.Momento <= 99 && (momentoJogos.P > 0 || momentoJogos.Momento >= 0)))) { 
						rodada.Momento = momentoJogos.Momento;
						rodada.Periodo = momentoJogos.P;
						atualizou = true;
					}
					// The count drops even when the value is rejected, because the entry has still
					// been matched to its match.
					--countJogos;
					break;
				}
			}
		}
		
		// If the score pass finds no match, it returns false and saves nothing, so the match times
		// are saved here instead.
		if (atualizou) {
			boolean salvouTudo = atualizarTelaPlacarMomento(true);
			if (!salvouTudo)
				salvarBrasileiraoTudo();

			// Views may only be changed on the UI thread. The redraw happens only when the caller
			// asks for it.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (_atualizaTela)
						atualizarTela();
				}
			});			
		} else // caso os placares estejam atualizados, no caso de mudanca de fragmento
			atualizarTelaPlacarMomento(true);
    }
    
    /**
     * Copies live scores into the matching matches and detects goals. A side counts as scoring
     * when its new score is above 0 and differs from the stored one. For example, stored 1-0 and
     * new 2-0 marks a home goal, and the home team's name goes into the toast.
     */
    private boolean atualizarTelaPlacarMomento(boolean _tocarSom) {
    	atualizouTelaRodadasPlacar = false;
    	
    	if (momentoJogosList == null || momentoJogosList.size() == 0)
    		return false;
    	
    	// Refreshes triggered by atualizarTelaExterna never play a sound, whatever the caller
    	// passed.
    	if (isTelaExterna)
    		_tocarSom = false;

    	int countPlacar = momentoJogosList.size();
    	boolean gol = false;
    	boolean golMandante = false;
    	boolean golVisitante = false;
    	boolean achou = false;
    	String golTime = "";
    	
		for(Rodadas rodada : rodadasListTodas) {
			if (countPlacar == 0)
				break; // JA ATUALIZOU TODOS OS PLACARES
			
			for (MomentoJogos momentoJogos : momentoJogosList) {
				if (rodada.UrlConfronto != null && rodada.UrlConfronto.equals(momentoJogos.UrlConfronto)) {
					// Once golMandante is true it stays true for the rest of the loop, so a goal
					// in any match is remembered. golTime keeps the first scoring team found.
					if (!golMandante && (rodada.PlacarMandante == momentoJogos.PlacarMandante || momentoJogos.PlacarMandante <= 0)) {
						golMandante = false;
					} else {
						golMandante = true;
					}
					if (!golVisitante && (rodada.PlacarVisitante == momentoJogos.PlacarVisitante || momentoJogos.PlacarVisitante <= 0)) {
						golVisitante = false;
					} else {
						golVisitante = true;
					}
					
					if (!gol && !golMandante && !golVisitante) {
						gol = false;
					} else {
						gol = true;
					}
					
					if (golMandante && golTime.isEmpty())
						golTime = rodada.NomeMandante;
					if (golVisitante && golTime.isEmpty())
						golTime = rodada.NomeVisitante;					

					rodada.PlacarMandante = momentoJogos.PlacarMandante;
					rodada.PlacarVisitante = momentoJogos.PlacarVisitante;
					
					achou = true;
					--countPlacar;
					break;
				}
			}
		}
		// No matching match means nothing changed, and the caller saves the match times itself.
		if (!achou)
			return false;

		// The displayed list is filtered again so that it reflects the new scores.
		rodadasList = getRodadaAtual(rodadaAtual);

		salvarBrasileiraoTudo();
		
		// The first pass only synchronises the stored scores without announcing goals.
		if (gol && !primeiraVez) {
			if (_tocarSom)
				Arquivo.tocarSom(getActivity(), "gol.mp3");
			
				final String finalGolTime = golTime;
				final boolean final_tocarSom = _tocarSom;
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (final_tocarSom)
							Toast.makeText(getActivity(), "Gooooool do "+ finalGolTime + " !!!", Toast.LENGTH_SHORT).show();
						
						// The flag is set inside the runnable so it records that the redraw has
						// really happened.
						atualizouTelaRodadasPlacar = true;
						atualizarTela();
					}
				});
		}
		
		// Cleared after the first pass, whether or not any scores changed.
		primeiraVez = false;
		
		// runOnUiThread runs at once when already on the UI thread, which sets the flag and skips
		// this second redraw. From a background thread the flag is normally still false here, and
		// a plain redraw is posted.
		if (!atualizouTelaRodadasPlacar) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					atualizouTelaRodadasPlacar= true;
					atualizarTela();
				}
			});
		}
	
    	// True whenever some match was matched, even if no score changed.
    	return true;
    }
    
    /**
     * Push counterpart of atualizarTelaMomentoJogos. The timestamp and flag are updated even for
     * an empty list, so the timer keeps treating the push channel as active.
     */
    public void atualizarTelaMomentoJogosGcm(List<PlacarGcm> placarGcmList) {
    	isAtualizandoPorGcm = true;
    	ultimaExecPlacarGcm = Calendar.getInstance().getTime();
    	if (placarGcmList == null || placarGcmList.size() == 0)
    		return;
    	
    	// Stops the server fallback until the timer sees 60 seconds without a push.
    	Constantes.PLACAR_POR_SERVER = false; // PASSA A ENTENDER QUE O GCM ESTA FUNCIONANDO

    	int countJogos = placarGcmList.size();
    	boolean atualizou = false;
		for(Rodadas rodada : rodadasListTodas) {
			if (countJogos == 0)
				break; // JA ATUALIZOU TODOS OS JOGOS
			
			for (PlacarGcm placarGcm : placarGcmList) {
				if (rodada.UrlConfronto != null && rodada.UrlConfronto.equals(placarGcm.Url)) {
					// Applies the same accepted range as the server path to the push fields, which
					// arrive as strings. A field that is not a number throws NumberFormatException
					// here.
					if (Integer.valueOf(placarGcm.Tempo) >= 990 
							|| (Integer.valueOf(placarGcm.Tempo) >= 990 && Integer.valueOf(placarGcm.Tempo) <= 999)
							|| ((Integer.valueOf(placarGcm.Tempo) <= 99 
								&& (Integer.valueOf(placarGcm.Periodo) > 0 || Integer.valueOf(placarGcm.Tempo) >= 0)))) { 
						rodada.Momento = Integer.valueOf(placarGcm.Tempo);
						rodada.Periodo = Integer.valueOf(placarGcm.Periodo);
						atualizou = true;
					}
					--countJogos;
					break;
				}
			}
		}
		
		// Unlike the server path, a redraw is always posted when any match time was applied.
		if (atualizou) {
			boolean salvouTudo = atualizarTelaPlacarMomentoGcm(placarGcmList, true);
			if (!salvouTudo)
				salvarBrasileiraoTudo();

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					atualizarTela();
				}
			});			
		} else {// caso os placares estejam atualizados, no caso de mudanca de fragmento
			atualizarTelaPlacarMomentoGcm(placarGcmList, true);
		}
    }
   
    /**
     * Push counterpart of atualizarTelaPlacarMomento: Placar1 is read as the home score and
     * Placar2 as the away score. The goal detection, saving and redraw rules are the same.
     */
    private boolean atualizarTelaPlacarMomentoGcm(List<PlacarGcm> placarGcmList, boolean _tocarSom) {
    	atualizouTelaRodadasPlacar = false;
    	
    	if (placarGcmList == null || placarGcmList.size() == 0)
    		return false;

    	int countPlacar = placarGcmList.size();
    	boolean gol = false;
    	boolean golMandante = false;
    	boolean golVisitante = false;
    	boolean achou = false;
    	String golTime = "";
    	
		for(Rodadas rodada : rodadasListTodas) {
			if (countPlacar == 0)
				break; // JA ATUALIZOU TODOS OS PLACARES
			
			for (PlacarGcm placarGcm : placarGcmList) {
				if (rodada.UrlConfronto != null && rodada.UrlConfronto.equals(placarGcm.Url)) {
					if (!golMandante && (rodada.PlacarMandante == Integer.valueOf(placarGcm.Placar1) || Integer.valueOf(placarGcm.Placar1) <= 0)) {
						golMandante = false;
					} else {
						golMandante = true;
					}
					if (!golVisitante && (rodada.PlacarVisitante == Integer.valueOf(placarGcm.Placar2) || Integer.valueOf(placarGcm.Placar2)<= 0)) {
						golVisitante = false;
					} else {
						golVisitante = true;
					}
					
					if (!gol && !golMandante && !golVisitante) {
						gol = false;
					} else {
						gol = true;
					}
					
					if (golMandante && golTime.isEmpty())
						golTime = rodada.NomeMandante;
					if (golVisitante && golTime.isEmpty())
						golTime = rodada.NomeVisitante;					

					rodada.PlacarMandante = Integer.valueOf(placarGcm.Placar1);
					rodada.PlacarVisitante = Integer.valueOf(placarGcm.Placar2);
					
					achou = true;
					--countPlacar;
					break;
				}
			}
		}
		if (!achou)
			return false;

		rodadasList = getRodadaAtual(rodadaAtual);

		salvarBrasileiraoTudo();
		
		if (gol && !primeiraVez) {
			if (_tocarSom)
				Arquivo.tocarSom(getActivity(), "gol.mp3");
			
				final String finalGolTime = golTime;
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (_tocarSom)
							Toast.makeText(getActivity(), "Gooooool do "+ finalGolTime + " !!!", Toast.LENGTH_SHORT).show();
						
						atualizouTelaRodadasPlacar = true;
						atualizarTela();
					}
				});
		}
		
		primeiraVez = false;
		
		if (!atualizouTelaRodadasPlacar) {
			getActivity().runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					atualizouTelaRodadasPlacar= true;
					atualizarTela();
				}
			});
		}
	
    	return true;
    }
    

    
    /**
     * Asks the user to pick one of two teams and sends option 1 or 2 with an empty match link.
     * Confirming with no team selected only shows a toast.
     */
    private void showTorcida(String titulo) {
        final View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_torcida, null);

        final RadioButton rdbTime1 = (RadioButton) customView.findViewById(R.id.rdbTime1);

        final RadioButton rdbTime2 = (RadioButton) customView.findViewById(R.id.rdbTime2);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(customView);
        builder.setTitle(titulo);        
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
                	if (rdbTime1.isChecked())
                		enviarTorcida(1, "");
                	else if (rdbTime2.isChecked())
                		enviarTorcida(2, "");
                	else
                        Toast.makeText(getActivity(), "Nenhum time foi selecionado", Toast.LENGTH_LONG).show();
                }
        });
        
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shows a progress dialog and sends the chosen team option for this championship. onFinish,
     * which the library calls after either outcome, closes the dialog and shows the sent
     * confirmation on the UI thread.
     */
    private void enviarTorcida(int timeOp, String urlConfronto) {
   	       
		FragmentActivity frag = getActivity();
		if (frag == null)
			return;
		
		showProgress();		
		
		final String url = String.format(Constantes.url_torcida
				, getActivity().getResources().getInteger(R.integer.campeonato)
				, timeOp, urlConfronto);
		HttpControleClient.get(url, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(final int statusCode,
							final Header[] headers, final byte[] responseBody) {						
						Log.d(TAG, "onSuccess enviarTorcida");
                        FragmentActivity contextFrag = getActivity();
                        if (contextFrag == null)
                        	return;
                        }


					@Override
					public void onFailure(final int statusCode,
							final Header[] headers,
							final byte[] responseBody, final Throwable error) {
						String response = "";

						if (responseBody != null && responseBody.length != 0) {
							response = new String(responseBody);
						}
						Log.e(TAG,
								"onFailure enviarTorcida" + " statusCode: "
										+ statusCode + " Response: " + response,
								error);					}
					@Override
					public void onFinish() {
						Log.d(TAG, "onFinish enviarTorcida");
                        FragmentActivity contextFrag = getActivity();
                        if (contextFrag != null) {
                            contextFrag.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {						
                                    if (pDialog != null)
                                            pDialog.dismiss();
                                    pDialog = null;
                                    Toast.makeText(contextFrag, contextFrag.getString(R.string.torcida_enviada), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
					}					
				});
    }   
    
    /**
     * Replaces pDialog with a new indeterminate dialog that the user can cancel; enviarTorcida's
     * onFinish dismisses it.
     */
    private void showProgress() {
        Log.d(TAG, "showProgress");
        pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle(getActivity().getString(R.string.atualizando));
        pDialog.setMessage(getActivity().getString(R.string.aguarde_sem_ponto));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(true);
        pDialog.show();
    }
    
	/**
	 * When returning from the event screen, scores it left in TabelaPageFragment's object store
	 * are copied into the opened match. Only a returned away score triggers a redraw. A push list
	 * that arrived while away is then applied and cleared.
	 */
	@Override
		public void onStart() {
			super.onStart();
			emStop = false;
			if (rodadaPlacar != null) {
				Object valor = TabelaPageFragment.getObject("placar_mandante");
				if (valor != null)
					rodadaPlacar.PlacarMandante = (int) valor;

				valor = TabelaPageFragment.getObject("placar_visitante");
				if (valor != null) {
					rodadaPlacar.PlacarVisitante = (int) valor;
					atualizarTela();
				}
				rodadaPlacar = null;
			}
			
	    	if (AppGlobal.getInstance().PlacarGcmList != null) {
	    		atualizarTelaPlacarMomentoGcm(AppGlobal.getInstance().PlacarGcmList, true);
	    		AppGlobal.getInstance().PlacarGcmList = null;
	    	}
		}
	
		/**
		 * Pauses the timer's work without cancelling it, so polling resumes on onStart.
		 */
		@Override
		public void onStop() {
			super.onStop();
			emStop = true;
		}

		/**
		 * A cancelled Timer cannot take new tasks; a new fragment lifecycle gets a fresh one in
		 * onCreate.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			timer.cancel();
		}
		
    /**
     * Runs on the Timer's own thread. It decides each tick whether to poll the server for live
     * status.
     */
    class TimerTempoRodadas extends TimerTask {
    	@Override
        public void run() {
            if (!emStop && rodadasListTodas != null) {
            	// For example, a last push 90000 ms ago gives 90 seconds, which is over 60, and
            	// turns the server fallback on.
            	long diffInMis = Calendar.getInstance().getTimeInMillis() - ultimaExecPlacarGcm.getTime();
            	if (TimeUnit.MILLISECONDS.toSeconds(diffInMis) > 60) // CASO O GCM NÃO TENHA RODADO HÁ MAIS DE 60 SEGUNDOS, É FEITO PELO SERVER
            		Constantes.PLACAR_POR_SERVER = true;
            	
            	// Polls while the server fallback is on or no push list has arrived yet.
            	if (Constantes.PLACAR_POR_SERVER || !isAtualizandoPorGcm) {
	          		isJogoRolando = TabelaPageFragment.temJogoAgora(rodadaOficial, Constantes.TEMPO_PLACAR_INI, Constantes.TEMPO_PLACAR_FIM); // ATUALIZA SE TIVER JOGO AGORA
	              	if (!isJogoRolando) {
	    	            for(Rodadas rodada : rodadasListTodas) {
	    	        		// The official round found no live game, so each match's round is
	    	        		// checked with the other window arguments until one reports a game. A
	    	        		// round is checked once per match it contains.
	    	        		isJogoRolando = TabelaPageFragment.temJogoAgora(rodada.Rodada, -10, -10); // ATUALIZA SE TIVER JOGO AGORA
	    	        		if (isJogoRolando)
	    	        			break;
	    	            }
	              	}
	
	                // The constant set to "S" keeps polling even when no game is live.
	                if (isJogoRolando || Constantes.CONTINUAR_LENDO_PLACAR.equals("S"))
	                	getTempoRodadas();
            	}
            }
            
        }
    }
}
