/*
 * Registers with Google Cloud Messaging on a new thread, because register blocks on the network,
 * then sends the id to the server together with R.integer.campeonato. The caller's callback runs
 * on the UI thread only if registration succeeded; a failure at the server is only logged.
 */
package ralsalin.generico.gcm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import ralsalin.generico.R;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.HttpControleClient;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Obtains the push registration id off the UI thread, sends it to the server (url_registrar) and
 * hands it to the caller on the UI thread.
 */
public class GcmFutebol {
	private static final String TAG = "GCM";

	public interface OnEndRegistroId {
		void registroId(String id);
	}

	public void registrar(final Activity activity, final OnEndRegistroId onEndRegistroId) {
		final Context context = activity.getApplicationContext();
		final String senderId = context.getString(R.string.gcm_sender_id);
		final int campeonato = context.getResources().getInteger(R.integer.campeonato);

		new Thread(new Runnable() {
			@Override
			public void run() {
				final String id;
				try {
					id = GoogleCloudMessaging.getInstance(context).register(senderId);
				} catch (Exception e) {
					Log.d(TAG, "Falha registrar: " + e.getMessage());
					// The callback is then never called.
					return;
				}

				// This thread has no Looper, so HttpControleClient.get uses its synchronous
				// client, and the request has finished, whether it succeeded or failed, before the
				// callback is posted.
				HttpControleClient.get(String.format(Constantes.url_registrar, campeonato, id), null, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Log.d(TAG, "Registrado no servidor");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Log.d(TAG, "Falha registrando no servidor: " + statusCode);
					}
				});

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onEndRegistroId.registroId(id);
					}
				});
			}
		}).start();
	}
}
