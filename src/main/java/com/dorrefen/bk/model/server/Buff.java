package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.AbstractModelObject;

import app.errors.PlistConverter;

import java.math.BigDecimal;

import galvodex.Extract;

import app.support.StringKeys;

public class Buff extends AbstractModelObject {

    /** the type of the buff*/
    @Extract
    public int type;
    /** the gold amount which is needed to buy the buff*/
    @Extract
    public int goldAmount;
    /** the percentage value of the buff*/
    @Extract
    public BigDecimal percentage;
    /** the targets of the buff*/
    @Extract
    public String[] targetArray = new String[0];
    /** the area of the buff*/
    @Extract
    public String area;
    /** the order of the buff */
    @Extract
    public int order;
    /** the habitat types on wich the buff takes affect*/
    @Extract
    public int[] habitatTypeArray = new int[0];
    /** a life time of a buff in seconds*/
    @Extract
    public int lifetimeInSeconds;
    @Extract
    public String resource;
    
    private int resourceId = -1;

    private int descriptionId = -1;

    @Override
    public NSObject toPlist() {
        NSDictionary root = (NSDictionary) super.toPlist();
        
        root.put("lifetimeInSeconds", NSObject.wrap(lifetimeInSeconds));
        root.put("type", NSObject.wrap(type));
        root.put("goldAmount", NSObject.wrap(goldAmount));
        // The BigDecimal is split into unscaled digits and scale, the pair Buff$$ModelExtractor
        // reads back; 12.5 becomes "125" with scale 1. percentage must be non-null here.
        root.put("percentageInt", NSObject.wrap(percentage.unscaledValue().toString()));
        root.put("percentageScale", NSObject.wrap(percentage.scale()));
        root.put("targetArray", PlistConverter.toObjectArray(targetArray));
        root.put("area", NSObject.wrap(area));
        root.put("order", NSObject.wrap(order));
        root.put("habitatTypeArray", PlistConverter.toArray(habitatTypeArray));
        root.put("resource", NSObject.wrap(resource));
        
        return root;
    }

    @Override
    protected void loadConfig() {
        final String processedString = ResourceManager.getInstance().getProcessedString(this.identifier);
        resourceId = ResourceManager.getInstance().getDrawableId("buff_" + processedString);
        descriptionId = ResourceManager.getInstance().getStringIdOrDefault(processedString + "_benefit", StringKeys.defaultBuffBenefit);
        // The name, as an alliance banner's (AllianceBuff): the string named by the identifier (0: the identifier).
        nameResId = ResourceManager.getInstance().getStringIdOrDefault(processedString, 0);
    }
    
    /**
     * Loads the config on first use if it is not yet loaded.
     */
    public int getBuffId() {
    	if (!isLoaded()) {
    		loadConfig();
    	}
    	return resourceId;
    }

    /** String id of the buff's benefit text ("<key>_benefit", formatted with its percentage); the default benefit text when there is none. */
    public int getTitleKey() {
        if (!isLoaded()) {
            loadConfig();
        }
        return descriptionId;
    }

    @Override
    public boolean isLoaded() {
        // A resourceId of -1 marks a buff whose config has not been loaded.
        return super.isLoaded() && resourceId != -1;
    }
}
