package com.galvodor.whereami.utilities.genericAdapter;

/**
 * Defines an item which can have a separate identifier
 */
/*package*/
interface IIdentifyable<T> {
    /**
     * Sets a custom identifier to the {@link IIdentifyable} element
     */
    T withIdentifier(long identifier);

    /**
     * @return a custom set identfier, or -1 if none is provided
     */
    long getIdentifier();
}
