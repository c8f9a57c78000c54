/*
 * Entry contract for hero lists: sort order, title, icon, a boxed level that may be null, and a
 * count.
 */
package com.dorrefen.bk.ui.main.heroes.overview;

import com.dorrefen.bk.model.ListItem;
import com.dorrefen.bk.model.Named;

public interface HeroListItem extends ListItem, Named {

    int getOrder();

    String getTitle();

    int getIconRes();

    Integer getLevel();

    int getCount();

}
