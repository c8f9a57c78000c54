package app.tournament;

import androidx.annotation.NonNull;

import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

/**
 * Loads tournament data.
 */
public interface TournamentRequester {

  /**
   * Gets available tournaments
   *
   * @param netHandlerFactory request factory
   * @param callback callback to handle tournaments
   */
  void loadTournaments(@NonNull RxNetHandlerFactory netHandlerFactory,
      @NonNull ResultCallback callback);
}
