/*
 * Loads a habitat's reports as Element objects: loadObjects delegates to loadElements, which
 * fetches each id through getHabitatReport and collects the ones found into an ArrayList in id
 * order. getObjectClass reports Element.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.loader.ContentLoader2;

import java.util.ArrayList;
import java.util.List;

class HabitatClosure9 extends ContentLoader2 {
    final Habitat habitat;

    HabitatClosure9(Habitat habitat) {
        this.habitat = habitat;
    }

    @Override
    public Object loadObjects(Database database, String[] ids) {
        return loadElements(database, ids);
    }

    public List<Element> loadElements(Database database, String[] ids) {
        List<Element> elements;
        // Null ids or a null database give an empty list, never null.
        if (ids == null || database == null) {
            elements = new ArrayList<>(0);
        } else {
            elements = new ArrayList<>(ids.length);
            String[] idArray = ids;
            int length = idArray.length;
            int i = 0;
            while (i < length) {
                Element element = database.getHabitatReport(idArray[i]);
                // Ids with no report are skipped, so the list can be shorter than ids.
                if (element != null) {
                    elements.add(element);
                }
                i++;
            }
        }
        return elements;
    }

    @Override
    public Class getObjectClass() {
        return Element.class;
    }
}
