/*
 * View that receives each public habitat type mapped to its selected flag.
 */
package com.dorrefen.bk.ui.main.habitatselect;

import com.dorrefen.bk.model.habitat.PublicHabitat;

import java.util.Map;

import mvp.MvpView;

interface HabitatTypesView extends MvpView {
    void setHabitatTypes(Map<PublicHabitat.Type.PublicType, Boolean> habitats);
}
