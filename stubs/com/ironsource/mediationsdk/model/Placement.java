/*
 * Stand-in for the ironSource mediation SDK in this project: the placement a rewarded video was
 * shown for, given with its reward and click callbacks.
 */
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String placementName;

    /**
     * Only the name here; the SDK's placement also carries the reward's name and amount.
     */
    public Placement(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }
}
