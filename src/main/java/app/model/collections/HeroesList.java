package app.model.collections;

import com.dorrefen.bk.model.server.Hero;

/**
 * The heroes of the game data ("Hero" entries).
 */
public final class HeroesList extends AbstractModelList<Hero> {
    public HeroesList(int size) {
        super(size);
    }

    public Hero getHero(int id) {
        return findById(id);
    }
}
