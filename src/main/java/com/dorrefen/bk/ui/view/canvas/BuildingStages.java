package com.dorrefen.bk.ui.view.canvas;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.map.BuildingProvider;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import galvodex.GalvoDex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The building areas of the castle view, read from the stage plist (BuildingStageOfExpansion): one
 * BuildingViewArea per entry, in the plist's order, each with its presentations.
 */
public class BuildingStages implements BuildingProvider, Iterable<BuildingViewArea> {

    private final List<BuildingViewArea> areas;

    /** A null collection gives an empty provider (no areas). */
    public BuildingStages(@Nullable Collection<BuildingViewArea> areas) {
        this.areas = areas != null ? new ArrayList<>(areas) : Collections.emptyList();
    }

    /**
     * Reads the areas from the plist root: an array of area dictionaries, or a dictionary whose
     * values are area dictionaries or arrays of them.
     */
    public static BuildingStages fromPlist(NSObject root) {
        List<BuildingViewArea> areas = new ArrayList<>();
        addAreas(root, areas);
        return new BuildingStages(areas);
    }

    private static void addAreas(NSObject object, List<BuildingViewArea> areas) {
        if (object instanceof NSArray) {
            for (NSObject entry : ((NSArray) object).getArray()) {
                addAreas(entry, areas);
            }
        } else if (object instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary) object;
            if (dictionary.containsKey("baseIdentifier")) {
                areas.add(GalvoDex.extractFrom(dictionary).into(new BuildingViewArea()));
            } else {
                for (NSObject value : dictionary.values()) {
                    addAreas(value, areas);
                }
            }
        }
    }

    @NonNull
    @Override
    public Iterator<BuildingViewArea> iterator() {
        return areas.iterator();
    }

    @Override
    public Iterator<BuildingViewArea> areaIterator() {
        return areas.iterator();
    }

    @Override
    public Iterator<BuildingViewPresentation> presentationIterator() {
        List<BuildingViewPresentation> presentations = new ArrayList<>();
        for (BuildingViewArea area : areas) {
            if (area.buildingViewPresentationArray != null) {
                Collections.addAll(presentations, area.buildingViewPresentationArray);
            }
        }
        return presentations.iterator();
    }

    @Override
    public int size() {
        return areas.size();
    }

    @Override
    public BuildingViewArea findArea(String buildingName) {
        for (BuildingViewArea area : areas) {
            if (area.baseIdentifier != null && area.baseIdentifier.equals(buildingName)) {
                return area;
            }
        }
        return null;
    }

    /** The areas whose habitatType is the type's id. */
    @Override
    public BuildingProvider forType(PublicHabitat.Type.PublicType type) {
        List<BuildingViewArea> matching = new ArrayList<>();
        for (BuildingViewArea area : areas) {
            if (type != null && area.habitatType == type.id) {
                matching.add(area);
            }
        }
        return new BuildingStages(matching);
    }
}
