package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.model.game.UnitList;

public class UnitOrders extends OrderList<UnitOrder> {

	public UnitOrders() {
    	super();
    }
    
    public UnitOrders(int capacity) {
    	super(capacity);
    }

    /**
     * Looks over the Orderlist and returns a UnitOrder if the passed Unit/UnitType matches
     * 
     * @param unit the unit type to look for
     * @return a UnitOrder if the passed Unit/UnitType matches
     */
    public UnitOrder getOrderByUnit(Unit unit) {
    	for (UnitOrder order : this) {
			// Matches the order key against the unit's primaryKey. Null orders are not skipped
			// here, unlike in OrderList.
			if (order.getPrimaryKey() == unit.primaryKey) return order;
		}
        return null;
    }
    
    /**
     * Filter out all inactive items 
     */
	public UnitOrders filterActive() {
		// Returns a new list; this list is left unchanged.
		UnitOrders result = new UnitOrders();
        for (final UnitOrder order : this) {
            if (order.isActive()) {
            	result.addOrder(order);
            }
        }
		return result;
	}

	/**
	 * Filter out all not queued items 
	 */
	public UnitOrders filterQueued() {
		UnitOrders result = new UnitOrders();
        for (final UnitOrder order : this) {
            if(order.isQueued()) {
            	result.addOrder(order);
            }
        }
		return result;
	}
    
    /**
     * Total amount of units in all orders
     */
    public int getTotalAmount() {
        int count = 0;
        for (final UnitOrder order : this) {
            count += order.getAmount();
        }
        return count;
    }
    
    /**
     * Get the cost for speeding up all unit orders.
     * 
     * @param allUnitTypes	a reference to all unitTypes
     * @return	the cost for speeding up all unit orders
     */
	public int getSpeedupCost(UnitList allUnitTypes) {
		int cost = 0;
		// Orders whose unit type can't be resolved add nothing. Queued orders cost amount ×
		// buildSpeedupCost. All others cost double that. Example: 3 units at 10 queued give 30;
		// not queued they give 60.
		for (UnitOrder unitOrder : this) {
			Unit unitType = unitOrder.getUnit(allUnitTypes);
			if(unitType != null)  {
				final int amount = unitOrder.getAmount();
				int speedupCost = amount * unitType.buildSpeedupCost;
				if(unitOrder.isQueued()) {
					cost += speedupCost;
				} else {
					cost += speedupCost * 2;
				}
			}
		}
		return cost;
	}
}
