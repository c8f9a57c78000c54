package app.events3;

import app.callback2.ResultCallback;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.net.ServerRequestHandler;

public interface RequestSender {

	/**
	 * Implementations report the outcome through onSuccess or onError.
	 */
	void send(ServerRequestHandler handler, OwnedHabitat habitat, EventBatch batch, ResultCallback onSuccess, ResultCallback onError);

}
