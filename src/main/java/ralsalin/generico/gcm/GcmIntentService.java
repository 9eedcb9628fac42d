/*
 * Handles incoming GCM pushes on the IntentService worker thread. For a message-type push with
 * non-empty extras, it checks a fixed series of extra keys in order and acts only on the first one
 * that is present and non-empty, using Gson to parse JSON payloads. Depending on the key, it
 * updates shared static settings, saves the base URL to preferences, posts UI work (toasts,
 * scoreboard refresh) to a Handler, or shows a system notification. The wake lock from the
 * broadcast receiver is released in a finally block around this dispatch.
 */
package ralsalin.generico.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import ralsalin.generico.R;
import ralsalin.generico.activity.MainDrawerActivity;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.fragment.RodadasFragment;
import ralsalin.generico.fragment.TabelaPageFragment;
import ralsalin.generico.model.GcmConfig;
import ralsalin.generico.model.MensagemGcm;
import ralsalin.generico.model.PlacarGcm;
import ralsalin.generico.model.ServerGcm;
import ralsalin.generico.model.TaskPlacarJogo;
import ralsalin.generico.model.TipoGcm;
import ralsalin.generico.util.Arquivo;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GcmIntentService extends IntentService
{

	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	/**
	 * Every notification uses this single id, so each new notification replaces the one already
	 * shown.
	 */
	public static final int NOTIFICATION_ID = 1;
	public static final String TAG = "GCM";
	private AppGlobal appGlobal;
	/**
	 * Created when the service is constructed, so it is bound to that thread's looper. Runnables
	 * posted to it run there, not on the onHandleIntent worker thread.
	 */
	private Handler mHandler = new Handler();

	public GcmIntentService()
	{
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		try
		{
			// Later steps call AppGlobal methods, so a failed cast ends handling right here.
			appGlobal = (AppGlobal) getApplicationContext();
		} catch (Exception e)
		{
			Log.d(TAG, "Falha appGlobal");
			return;
		}

		try
		{
			if (!extras.isEmpty())
			{ // has effect of unparcelling Bundle
				if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
				{
					Log.i(TAG, "Received: " + extras.toString());

					GsonBuilder gsonBuilder = new GsonBuilder();
					Gson gson = gsonBuilder.create();

					GcmConfig gcmConfig = new GcmConfig();
					// Set by the first key that is present, which skips every later check; the
					// order of the blocks below sets their priority.
					boolean achou = false;
					String listaTipo = null;

					listaTipo = extras.getString("PlacarGcm");
					if (listaTipo != null && !listaTipo.isEmpty())
					{
						// An anonymous TypeToken subclass keeps the generic List<PlacarGcm> type,
						// which a plain class literal would lose to erasure.
						Type collectionType = new TypeToken<List<PlacarGcm>>()
						{
						}.getType();
						List<PlacarGcm> listas = gson.fromJson(listaTipo, collectionType);
						if (listas != null)
						{
							gcmConfig.PlacarGcmList = listas;
							// The list goes into both the local GcmConfig and the shared AppGlobal
							// instance, so other components can read the latest scoreboard.
							AppGlobal.getInstance().PlacarGcmList = listas;
							mHandler.post(new ExibirPlacar(this, listas));

						}
						// Set even when parsing returns null, so a present but unparseable
						// PlacarGcm still stops the other keys from being checked.
						achou = true;
					}

					if (!achou)
					{
						listaTipo = extras.getString("ServerGcm");
						if (listaTipo != null && !listaTipo.isEmpty())
						{
							Type collectionType = new TypeToken<List<ServerGcm>>()
							{
							}.getType();
							List<ServerGcm> listas = gson.fromJson(listaTipo, collectionType);
							if (listas != null)
							{
								Log.i(TAG, "ServerGcm: " + listas.get(0).UrlBase);
								gcmConfig.ServerGcmList = listas;
								// Only the first server entry's UrlBase is used. It is saved under
								// the preference key url_base before atualizarBaseUrl is called.
								Constantes.URL_BASE = gcmConfig.ServerGcmList.get(0).UrlBase;
								Arquivo.gravarPreference(this, "url_base", Constantes.URL_BASE);
								Constantes.atualizarBaseUrl();
							}
							achou = true;
						}
					}

					if (!achou)
					{
						// Carries the base URL as a plain string rather than JSON, and is handled
						// the same way as the ServerGcm branch.
						String urlBase = extras.getString("ServerUrlBase");
						if (urlBase != null && !urlBase.isEmpty())
						{
							Log.i(TAG, "urlBase: " + urlBase);
							Constantes.URL_BASE = urlBase;
							Arquivo.gravarPreference(this, "url_base", Constantes.URL_BASE);
							Constantes.atualizarBaseUrl();
							achou = true;
						}
					}

					if (!achou)
					{
						listaTipo = extras.getString("MensagemGcm");
						if (listaTipo != null && !listaTipo.isEmpty())
						{
							// Unlike the list payloads, this one is a single JSON object; its
							// routing is done in tratarMensagemGcm.
							Type collectionType = new TypeToken<MensagemGcm>()
							{
							}.getType();
							MensagemGcm msgGcm = gson.fromJson(listaTipo, collectionType);
							if (msgGcm != null)
							{
								Log.i(TAG, "MensagemGcm: " + msgGcm.Descricao);
								gcmConfig.MensagemControle = msgGcm;
								tratarMensagemGcm(gcmConfig.MensagemControle);
							}
							achou = true;
						}
					}

					if (!achou)
					{
						listaTipo = extras.getString("TaskPlacarJogo");
						if (listaTipo != null && !listaTipo.isEmpty())
						{
							Type collectionType = new TypeToken<TaskPlacarJogo>()
							{
							}.getType();
							TaskPlacarJogo placarJogo = gson.fromJson(listaTipo, collectionType);
							if (placarJogo != null)
							{
								Log.i(TAG, "TaskPlacarJogo Ativo: " + placarJogo.Ativo + " - tempo: " + placarJogo.TempoLeitura);
								gcmConfig.TaskPlacarJogo = placarJogo;
								// Copies the server's Ativo flag and TempoLeitura value into the
								// static settings that control scoreboard reading.
								Constantes.PLACAR_POR_SERVER = placarJogo.Ativo;
								Constantes.TEMPO_PLACAR_RODADA = placarJogo.TempoLeitura;
							}
							achou = true;
						}
					}

					if (!achou)
					{
						String twitter = extras.getString("TwitterGcm");
						if (twitter != null && !twitter.isEmpty())
						{
							Log.i(TAG, "TwitterGcm: " + twitter);
							// Writes to a static field of TabelaPageFragment, so the change is
							// seen wherever that configApp is read.
							TabelaPageFragment.configApp.NomeTwitter = twitter;
							achou = true;
						}
					}

					if (!achou)
					{
						String msg = extras.getString("MensagemToast");
						if (msg != null && !msg.isEmpty())
						{
							Log.i(TAG, "MensagemToast: " + msg);
							mHandler.post(new DisplayToast(this, msg));
							achou = true;
						}
					}

					if (!achou)
					{
						// The last key checked. A match against the team preference is only
						// logged; this branch shows no notification and does not set achou.
						String time = extras.getString("AlertaGol");
						if (time != null && !time.isEmpty())
						{
							Log.i(TAG, "AlertaGol: " + time);
							if (validarTimeAlerta(time))
							{
								Log.i(TAG, "AlertaGol exibe");
							}
						}
					}
				}
			}
		} finally
		{
			// Release the wake lock provided by the WakefulBroadcastReceiver.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	/**
	 * IsToast wins over tipoGcm. Otherwise OUTROS shows Descricao as it is, and the other types
	 * split Descricao on '|' and show a notification only when the matching AppGlobal permission
	 * check passes. Any exception, such as a missing '|' part or a non-numeric count, is logged
	 * and the message is dropped.
	 */
	private void tratarMensagemGcm(MensagemGcm mensagemControle)
	{
		try
		{
			if (mensagemControle.IsToast)
			{
				mHandler.post(new DisplayToast(this, mensagemControle.Descricao));
			} else if (mensagemControle.tipoGcm == TipoGcm.OUTROS)
			{
				sendNotification(mensagemControle.Descricao);
			} else if (mensagemControle.tipoGcm == TipoGcm.AVISO_JOGO && appGlobal.permiteAvisoJogoDia())
			{
				// Descricao is "count|a|b". For example, "2|A|B" gives qtde 2, so the plural
				// jogos_do string is used and the text reads hoje_tem 2 jogos_do A B. A count of 1
				// picks jogo_do instead.
				String[] msgs = mensagemControle.Descricao.split("\\|");
				int qtde = Integer.parseInt(msgs[0]);
				if (qtde == 1)
				{
					sendNotification(String.format("%s %d %s %s %s", getString(R.string.hoje_tem), qtde, getString(R.string.jogo_do), msgs[1], msgs[2]).trim());
				} else
				{
					sendNotification(String.format("%s %d %s %s %s", getString(R.string.hoje_tem), qtde, getString(R.string.jogos_do), msgs[1], msgs[2]).trim());
				}
			} else if (mensagemControle.tipoGcm == TipoGcm.ALERTA_GOL)
			{
				// Descricao is "team|text". The team in msgs[0] decides permission, and msgs[1] is
				// added after the goool string.
				String[] msgs = mensagemControle.Descricao.split("\\|");
				if (appGlobal.permiteAlertaGol(msgs[0]))
				{
					sendNotification(getString(R.string.goool) + " " + msgs[1]);
				}
			} else if (mensagemControle.tipoGcm == TipoGcm.INICIO_PARTIDA)
			{
				String[] msgs = mensagemControle.Descricao.split("\\|");
				// The notification is shown if either team in "home|away" passes
				// permiteInicioPartida, and it reads inicia_jogo home x away.
				if (appGlobal.permiteInicioPartida(msgs[0]) || appGlobal.permiteInicioPartida(msgs[1]))
				{
					sendNotification(getString(R.string.inicia_jogo) + " " + String.format("%s x %s", msgs[0], msgs[1]));
				}
			}
		} catch (Exception ex)
		{
			Log.d(TAG, "Falha tratarMensagemGcm: " + ex.getMessage());
		}
	}

	//Posting the message to Display
	public class DisplayToast implements Runnable
	{
		/**
		 * Runnable that carries one toast text to the Handler's thread.
		 */
		private final Context mContext;
		String mText;

		public DisplayToast(Context mContext, String text)
		{
			this.mContext = mContext;
			mText = text;
		}

		public void run()
		{
			try
			{
				// The toast is shown only while the fragment returned by
				// TabelaPageFragment.newInstance() reports that it is resumed; otherwise the text
				// is dropped.
				if (TabelaPageFragment.newInstance().isResumed())
				{
					Toast.makeText(mContext, mText, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e)
			{
				Log.e(TAG, "GcmSrvice DisplayToast: " + e.getMessage());
			}
		}
	}

	/**
	 * Runnable that carries the parsed scoreboard list to the Handler's thread.
	 */
	public class ExibirPlacar implements Runnable
	{
		private final Context mContext;
		List<PlacarGcm> mPlacarGcmList;

		public ExibirPlacar(Context mContext, List<PlacarGcm> listas)
		{
			this.mContext = mContext;
			mPlacarGcmList = listas;
		}

		public void run()
		{
			try
			{
				// The list reaches the fragment only when RodadasFragment.newInstance() reports
				// that it is resumed; failures are logged and ignored.
				if (RodadasFragment.newInstance().isResumed())
				{
					RodadasFragment.newInstance().atualizarTelaMomentoJogosGcm(mPlacarGcmList);
				}

			} catch (Exception e)
			{
				Log.e(TAG, "GcmService ExibirPlacar: " + e.getMessage());
			}
		}
	}

	// Post a notification showing the given message.
	private void sendNotification(String msg)
	{
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(this, MainDrawerActivity.class);
		// Tapping the notification opens MainDrawerActivity. Both the request code and the flags
		// are 0.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		// BigTextStyle lets long messages expand. The light blinks green 300 ms on and 300 ms off,
		// and the vibrate pattern waits 100 ms, then vibrates 250 ms. It plays the default sound
		// and auto-cancels when tapped.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this).setSmallIcon(R.drawable.soccer).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)).setContentTitle(getString(R.string.app_name))
						.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setLights(Color.GREEN, 300, 300).setVibrate(new long[] { 100, 250 }).setDefaults(Notification.DEFAULT_SOUND)
						.setAutoCancel(true);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Reads the prefTimesGol preference, with "" as the default, turns every non-digit into ';',
	 * splits on ';', and looks for an exact string match. For example, "[12, 34]" becomes
	 * ";12;;34;", which gives "", "12", "", "34", so "34" matches. An empty preference yields only
	 * "", which no non-empty team matches.
	 */
	private boolean validarTimeAlerta(String time)
	{
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String timesSelecionados = sharedPrefs.getString("prefTimesGol", "");
		timesSelecionados = timesSelecionados.replaceAll("[^\\d]", ";");
		String[] times = timesSelecionados.split(";");
		boolean exibeAlerta = false;
		for (String timeSel : times)
		{
			Log.d("TimeAlerta", timeSel);
			if (time.equals(timeSel))
			{
				exibeAlerta = true;
				break;
			}
		}
		return exibeAlerta;
	}


}
