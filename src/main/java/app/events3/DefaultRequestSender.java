package app.events3;

import android.util.Pair;

import app.callback2.ResultCallback;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DefaultRequestSender implements RequestSender {

	/**
	 * Each present action becomes a parameter named start, abandon, skip or acknowledge, holding
	 * its joined ids. Absent lists are left out. The habitat id is always added as a string.
	 */
	private Map buildParams(OwnedHabitat habitat, EventBatch batch) {
		Map params = new HashMap(5);

		List entries = new ArrayList(4);
		entries.add(batch.getStartEntry());
		entries.add(batch.getAbandonEntry());
		entries.add(batch.getSkipEntry());
		entries.add(batch.getAcknowledgeEntry());

		for(Pair entry : (List<Pair>) entries) {
			if (entry != null) {
				params.put(entry.first, entry.second);
			}
		}

		params.put("habitatID", String.valueOf(habitat.getId2()));
		return params;
	}

	@Override
	public void send(ServerRequestHandler handler, OwnedHabitat habitat, EventBatch batch, ResultCallback onSuccess, ResultCallback onError) {
		// Without a handler nothing is sent and neither callback runs.
		if (handler != null) {

			Map params = buildParams(habitat, batch);

			handler.requestWithCallbacks(NetworkApi.trackableEventBatch(params), onSuccess, onError);

		}
	}
}
