package com.galvanix.openitemsdk.helpers.communication;

/**
 * A person whose vaccination status is known.
 */
public interface IVaccinatedDisplayItem {

    boolean isVaccinated();
}
